/*
 * Holds the picture, name, count and price of one order item as plain strings, with no parsing or
 * validation.
 */
package com.ixtebex.alat.info;

public class OrderChildInfo {

	private String orderChildImg;
	private String orderChildName;
	/**
	 * Count and price are kept as text, so any arithmetic needs parsing by the caller, and a null
	 * value means the setter was never called.
	 */
	private String orderChildCount;
	private String orderChildPrice;

	public String getOrderChildImg() {
		return orderChildImg;
	}

	public void setOrderChildImg(String orderChildImg) {
		this.orderChildImg = orderChildImg;
	}

	public String getOrderChildName() {
		return orderChildName;
	}

	public void setOrderChildName(String orderChildName) {
		this.orderChildName = orderChildName;
	}

	public String getOrderChildCount() {
		return orderChildCount;
	}

	public void setOrderChildCount(String orderChildCount) {
		this.orderChildCount = orderChildCount;
	}

	public String getOrderChildPrice() {
		return orderChildPrice;
	}

	public void setOrderChildPrice(String orderChildPrice) {
		this.orderChildPrice = orderChildPrice;
	}

}
