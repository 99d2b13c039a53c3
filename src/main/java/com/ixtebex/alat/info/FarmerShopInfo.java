/*
 * Holds one station's id, name, image url, phone, distance, address, coordinates and introduction
 * as strings. Every field has a getter and a setter except address, which can be set but not read
 * back here.
 */
package com.ixtebex.alat.info;

/**
 * One nearby service station (StationListJson); distance is a number of metres as text.
 */
public class FarmerShopInfo {

	private String id;
	private String shopname;
	private String shopimgshow;
	private String phonenum;
	/**
	 * distance is text, so comparing stations needs a numeric parse. For example, "1500" must
	 * become 1500 before it is compared with "900", because as text "1500" sorts before "900".
	 */
	private String distance;
	private String address;
	/**
	 * latitude and longitude are also text and need parsing before numeric use.
	 */
	private String latitude;
	private String longitude;
	private String introduction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopimgshow() {
		return shopimgshow;
	}

	public void setShopimgshow(String shopimgshow) {
		this.shopimgshow = shopimgshow;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
