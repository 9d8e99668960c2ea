/*
 * Holds one store service tag whose seven values are all set in the constructor. Only displayName,
 * description, backgroundColor and abbreviation have getters; the fields are package-private, so
 * other classes of this package can read or change them directly. It is Serializable, so it can
 * travel inside a Serializable extra.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;

/**
 * A service tag of a store (insurance, delivery, ...)
 * 
 */
public class StoreSupportBean implements Serializable {

	private static final long serialVersionUID = 1L;
	String id;// tag id
	String pictures;// icon
	String displayName;// name shown
	String supportCode;// tag code
	String description;// description
	String backgroundColor;// background colour
	String abbreviation;// short label

	/**
	 * Seven positional strings in field order; swapping two of them compiles without error.
	 */
	public StoreSupportBean(String id, String pictures, String displayName,
			String supportCode, String description, String backgroundColor,
			String abbreviation) {
		this.id = id;
		this.pictures = pictures;
		this.displayName = displayName;
		this.supportCode = supportCode;
		this.description = description;
		this.backgroundColor = backgroundColor;
		this.abbreviation = abbreviation;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

}
