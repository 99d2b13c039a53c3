/*
 * Plain data holder for station and product records: parsers fill it through the setters and
 * screens read it back through the getters. No method converts, validates or combines values. Each
 * setter stores its argument as given and each getter returns the stored field, so a null passed
 * to a setter comes back as null despite the empty-string start.
 */
package com.ixtebex.alat.info;

/**
 * One service station (StationStateJson) or one product of a station (ProductsMessageJson).
 * Strings start as "", not null: callers parse getProducts() as JSON and log the picture paths.
 */
public class ServiceInfo {

	/**
	 * The fields from id to create_dt describe a station; all of them, coordinates and dates
	 * included, are kept as text exactly as received.
	 */
	private String id = "";
	private String name = "";
	private String intro = "";
	private String province = "";
	private String city = "";
	private String region = "";
	private String addr = "";
	private String phone = "";
	private String owner_name = "";
	private String owner_pic = "";
	private String ststion_pic_small = "";
	private String station_pic = "";
	/**
	 * checked is kept as a string flag; no code here interprets its value.
	 */
	private String checked = "";
	private String lon = "";
	private String lat = "";
	/**
	 * Raw text of the station's product list; nothing here parses or checks it, so malformed text
	 * only surfaces when a caller parses it.
	 */
	private String products = "";
	private String create_dt = "";
	/**
	 * The pro_ fields describe a single product and are independent of the station fields above;
	 * setting one group leaves the other at its current value.
	 */
	private String pro_id = "";
	private String pro_name = "";
	private String pro_intro = "";
	/**
	 * Price stays text, so formatting, rounding and numeric comparison are up to the caller.
	 */
	private String pro_price = "";
	/**
	 * Five fixed picture slots instead of a list; a slot that was never set reads back as an empty
	 * string rather than null.
	 */
	private String pro_pic1 = "";
	private String pro_pic2 = "";
	private String pro_pic3 = "";
	private String pro_pic4 = "";
	private String pro_pic5 = "";
	private String pro_checked = "";
	private String pro_create_dt = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_pic() {
		return owner_pic;
	}

	public void setOwner_pic(String owner_pic) {
		this.owner_pic = owner_pic;
	}

	public void setStstion_pic_small(String ststion_pic_small) {
		this.ststion_pic_small = ststion_pic_small;
	}

	public String getStation_pic() {
		return station_pic;
	}

	public void setStation_pic(String station_pic) {
		this.station_pic = station_pic;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * Returns the stored text unchanged; on an object whose setter never ran it is the empty
	 * string, not a JSON array, so parsing it needs its own empty check.
	 */
	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getPro_id() {
		return pro_id;
	}

	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getPro_intro() {
		return pro_intro;
	}

	public void setPro_intro(String pro_intro) {
		this.pro_intro = pro_intro;
	}

	public String getPro_price() {
		return pro_price;
	}

	public void setPro_price(String pro_price) {
		this.pro_price = pro_price;
	}

	public String getPro_pic1() {
		return pro_pic1;
	}

	public void setPro_pic1(String pro_pic1) {
		this.pro_pic1 = pro_pic1;
	}

	public String getPro_pic2() {
		return pro_pic2;
	}

	public void setPro_pic2(String pro_pic2) {
		this.pro_pic2 = pro_pic2;
	}

	public String getPro_pic3() {
		return pro_pic3;
	}

	public void setPro_pic3(String pro_pic3) {
		this.pro_pic3 = pro_pic3;
	}

	public String getPro_pic4() {
		return pro_pic4;
	}

	public void setPro_pic4(String pro_pic4) {
		this.pro_pic4 = pro_pic4;
	}

	public String getPro_pic5() {
		return pro_pic5;
	}

	public void setPro_pic5(String pro_pic5) {
		this.pro_pic5 = pro_pic5;
	}

	public void setPro_checked(String pro_checked) {
		this.pro_checked = pro_checked;
	}

	public void setPro_create_dt(String pro_create_dt) {
		this.pro_create_dt = pro_create_dt;
	}
}
