/*
 * A single check that reports whether an object is a type section.
 */
package com.renviro.acnp2018.Util;

public interface Type {
	boolean isTypeSection();
}
