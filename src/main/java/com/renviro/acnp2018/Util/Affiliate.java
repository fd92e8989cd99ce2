/*
 * Lets an implementing type report, through isSection, whether it counts as a section.
 */
package com.renviro.acnp2018.Util;

public interface Affiliate {

    public boolean isSection();

}
