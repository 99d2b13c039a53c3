/*
 * Holds one message's id, sender id, text, optional picture and creation time, all as strings.
 */
package com.ixtebex.alat.eneity;

/**
 * One message of an answer thread (AnswerActivity, ChatAdapter).
 */
public class Chat {

	private String id;
	private String user_id;
	private String text;
	/**
	 * create_dt is write-only in this class: it has a setter but no getter.
	 */
	private String create_dt;
	private String pic1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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
}
