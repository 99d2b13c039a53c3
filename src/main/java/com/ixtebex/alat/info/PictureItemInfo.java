/*
 * Twelve fields with plain getters and setters, except imgnums and qr_id, which have setters only.
 */
package com.ixtebex.alat.info;

/**
 * One picture question (qt_ fields) or one reply to it (qr_ fields). Fields start null:
 * AskDetilsAdapter decides what a row shows by which of them are null.
 */
public class PictureItemInfo {

	private String qt_id;
	private String content;
	private String time;
	private String name;
	/**
	 * Three separate image fields, each starting null until its setter is called.
	 */
	private String img;
	private String img1;
	private String img2;
	/**
	 * imgnums is an int defaulting to 0, so it cannot take part in the null test the class comment
	 * describes. It has a setter but no getter.
	 */
	private int imgnums;
	/**
	 * qr_id is write-only here: it has a setter and no getter.
	 */
	private String qr_id;
	private String qr_content;
	private String qr_time;
	private String qr_userid;

	public String getQt_id() {
		return qt_id;
	}

	public void setQt_id(String qt_id) {
		this.qt_id = qt_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public void setImgnums(int imgnums) {
		this.imgnums = imgnums;
	}

	public void setQr_id(String qr_id) {
		this.qr_id = qr_id;
	}

	public String getQr_content() {
		return qr_content;
	}

	public void setQr_content(String qr_content) {
		this.qr_content = qr_content;
	}

	public String getQr_time() {
		return qr_time;
	}

	public void setQr_time(String qr_time) {
		this.qr_time = qr_time;
	}

	public String getQr_userid() {
		return qr_userid;
	}

	public void setQr_userid(String qr_userid) {
		this.qr_userid = qr_userid;
	}
}
