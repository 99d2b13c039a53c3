/*
 * Holds one question's id, text, asker and expert ids, answer count, location fields, coordinates,
 * time, six picture fields and a read flag, all as strings that start null. Several fields have
 * setters only. Answer extends this class and overrides some of those setters.
 */
package com.ixtebex.alat.eneity;

/**
 * One question row of the question lists (QuestionAdapter).
 */
public class Question {

	private String id;
	private String question;
	/**
	 * This field is write-only here. Answer overrides setForm_user_id, so on an Answer this field
	 * stays null.
	 */
	private String form_user_id;
	private String expert_id;
	/**
	 * The answer count is a string, so callers must parse it to do arithmetic.
	 */
	private String answer_count;
	private String sheng;
	private String shi;
	private String qu;
	private String addr;
	/**
	 * lat and lon have setters only; nothing in this class reads them back.
	 */
	private String lat;
	private String lon;
	private String insert_dt;
	private String pic1;
	/**
	 * Only pic1 has a getter here. Answer overrides setPic2 to setPic6 with its own fields, so on
	 * an Answer these five stay null.
	 */
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	/**
	 * isRead has a setter but no getter.
	 */
	private String isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setForm_user_id(String form_user_id) {
		this.form_user_id = form_user_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

	public String getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(String answer_count) {
		this.answer_count = answer_count;
	}

	public String getSheng() {
		return sheng;
	}

	public void setSheng(String sheng) {
		this.sheng = sheng;
	}

	public String getShi() {
		return shi;
	}

	public void setShi(String shi) {
		this.shi = shi;
	}

	public String getQu() {
		return qu;
	}

	public void setQu(String qu) {
		this.qu = qu;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setInsert_dt(String insert_dt) {
		this.insert_dt = insert_dt;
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

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
