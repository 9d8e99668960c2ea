/*
 * A mutable triple of badge colour, short label and full name, with a toString for logging.
 */
package com.brivalio.brivalio2c.bean;

/**
 * One support badge of a store: colour, short label and full name.
 * 
 */
public class Welfare {
	private String backgroundColor;
	private String abbreviation;
	private String displayName;

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Prints every field even when null, e.g.
	 * [backgroundColor=#f00,abbreviation=Ins,displayName=null].
	 */
	public String toString() {
		return "[backgroundColor=" + backgroundColor + ",abbreviation="
				+ abbreviation + ",displayName=" + displayName + "]";
	}
}
