/*
 * Holds one follow-up's id, author, avatar, answer id, text, time and six pictures as strings.
 * Only answer_id, zhuiwen and pic1 can be read back; the other fields have setters but no getter
 * here.
 */
package com.ixtebex.alat.eneity;

/**
 * A follow-up question under an answer; an empty one stands for the footer row of a group.
 */
public class Zhuiwen {

	private String id;
	private String username;
	private String user_header_pic;
	private String answer_id;
	private String user_id;
	/**
	 * Every field starts null, so an instance on which no setter was called returns null from
	 * every getter. That is how the empty footer instance reads.
	 */
	private String zhuiwen;
	private String create_dt;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUser_header_pic(String user_header_pic) {
		this.user_header_pic = user_header_pic;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getZhuiwen() {
		return zhuiwen;
	}

	public void setZhuiwen(String zhuiwen) {
		this.zhuiwen = zhuiwen;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public void setPic5(String pic5) {
		this.pic5 = pic5;
	}

	public void setPic6(String pic6) {
		this.pic6 = pic6;
	}
}
