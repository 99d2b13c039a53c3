/*
 * Has the same shape as City one level up: childCity stays raw text and must be parsed into City
 * objects by whoever reads it.
 */
package com.ixtebex.alat.eneity;

/**
 * A province of the region picker; childCity is the JSON text of its cities.
 */
public class Province {

	private String code;
	private String name;
	private String childCity;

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

	public String getChildCity() {
		return childCity;
	}

	public void setChildCity(String childCity) {
		this.childCity = childCity;
	}
}
