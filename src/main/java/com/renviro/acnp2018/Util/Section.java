/*
 * Affiliate whose isSection always returns true, holding one section character.
 */
package com.renviro.acnp2018.Util;

public class Section implements Affiliate {
	private char section;

	@Override
	public boolean isSection() {
		return true;
	}

	public char getSection() {
		return section;
	}

	public void setSection(char section) {
		this.section = section;
	}

}
