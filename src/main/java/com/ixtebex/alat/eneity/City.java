/*
 * Holds a city's code and name plus its districts as unparsed text, so turning childArea into Area
 * objects is left to the caller.
 */
package com.ixtebex.alat.eneity;

/**
 * A city of the region picker; childArea is the JSON text of its districts.
 */
public class City {

	private String code;
	private String name;
	private String childArea;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildArea() {
		return childArea;
	}

	public void setChildArea(String childArea) {
		this.childArea = childArea;
	}
}
