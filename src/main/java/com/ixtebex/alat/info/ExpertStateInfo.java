/*
 * Holds the expert profile as seventeen string fields, each with a getter and a setter and no
 * logic, so every value starts null and nothing is validated.
 */
package com.ixtebex.alat.info;

/**
 * The user's expert profile and application status (ExpertJson); user_type is "1",
 * "10", "11" or "99".
 */
public class ExpertStateInfo {

	private String tname;
	/**
	 * The four status values are strings, so comparisons must use equals rather than a numeric
	 * test.
	 */
	private String user_type;
	private String intro;
	private String pic1;
	private String pic2;
	private String zhicheng;
	/**
	 * type and typeName are set separately, and nothing here keeps them consistent with each
	 * other.
	 */
	private String type;
	private String typeName;
	private String post;
	private String unit;
	/**
	 * jifen is a string; parse it before doing arithmetic with it.
	 */
	private String jifen;
	private String addr;
	/**
	 * province, city and region are stored as separate strings next to addr, and nothing here
	 * joins them.
	 */
	private String province;
	private String city;
	private String region;
	/**
	 * Coordinates are kept as text and may be null, so they must be parsed to numbers before any
	 * numeric use.
	 */
	private String lat;
	private String lon;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getZhicheng() {
		return zhicheng;
	}

	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
