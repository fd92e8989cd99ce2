/*
 * Type that always reports itself as a type section and holds a string section value.
 */
package com.renviro.acnp2018.Util;

public class TypeSection implements Type {

	private String section;

	@Override
	public boolean isTypeSection() {
		return true;
	}


	public String getTypeSection() {
		return section;
	}

	public void setTypeSection(String section) {
		this.section = section;
	}

}
