/*
 * Holds one expert list entry. GetZhuanJiaInfoJson fills trueName, picName, acc_id and distance,
 * and the other fields keep null, or 0 for zhuanjiaNum, unless set elsewhere.
 */
package com.ixtebex.alat.info;

public class ZhuanJiaInfo {

	private String user_header_pic;
	private String id;
	private String trueName;
	/**
	 * When GetZhuanJiaInfoJson builds it, this holds a complete avatar URL with the server path
	 * prefixed, not a bare file name.
	 */
	private String picName;
	private String acc_id;
	/**
	 * Already formatted text from GetZhuanJiaInfoJson.getDistance. It stays null when the source
	 * entry lacked a coordinate or had an empty one, so display code must allow null.
	 */
	private String distance;
	private String username;
	private String type_name;
	private String answer_num;
	private String agree_count;
	private int zhuanjiaNum;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_header_pic() {
		return user_header_pic;
	}

	public void setUser_header_pic(String user_header_pic) {
		this.user_header_pic = user_header_pic;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswer_num() {
		return answer_num;
	}

	public void setAnswer_num(String answer_num) {
		this.answer_num = answer_num;
	}

	public String getAgree_count() {
		return agree_count;
	}

	public void setAgree_count(String agree_count) {
		this.agree_count = agree_count;
	}

	public int getZhuanjiaNum() {
		return zhuanjiaNum;
	}

	public void setZhuanjiaNum(int zhuanjiaNum) {
		this.zhuanjiaNum = zhuanjiaNum;
	}

	public String getAcc_id() {
		return acc_id;
	}

	public String getDistance() {
		return distance;
	}

	public String getPicName() {
		return picName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setAcc_id(String acc_id) {
		this.acc_id = acc_id;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

}
