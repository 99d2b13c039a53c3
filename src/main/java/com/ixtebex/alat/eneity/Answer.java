/*
 * Plain data holder for one answer. It adds the answerer's name, avatar, text, five extra picture
 * fields, creation time and vote counts to the inherited Question fields. Every field is a string
 * and starts null.
 */
package com.ixtebex.alat.eneity;

/**
 * A group row of a question's detail: row 0 holds the question, the later rows its answers; the
 * question's fields come from Question.
 */
public class Answer extends Question {

	private String q_id;
	/**
	 * This field shadows Question's private form_user_id. setForm_user_id here overrides
	 * Question's setter, so calling it on an Answer fills this field and leaves the parent's copy
	 * null.
	 */
	private String form_user_id;
	private String username;
	private String user_header_pic;
	/**
	 * pic2 to pic6 shadow Question's fields in the same way, and only here do they get getters.
	 * pic1 is not redeclared, so getPic1 and setPic1 work on Question's field.
	 */
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	/**
	 * create_dt is separate from the inherited insert_dt, and each has its own accessors.
	 */
	private String create_dt;
	private String answer;
	private String user_id;
	/**
	 * Vote counts are kept as strings, so any arithmetic on them needs parsing first.
	 */
	private String agree_count;
	private String disagree_count;

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	/**
	 * Reads this class's field. Question offers no getter for its own copy.
	 */
	public String getForm_user_id() {
		return form_user_id;
	}

	public void setForm_user_id(String form_user_id) {
		this.form_user_id = form_user_id;
	}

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

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public String getPic5() {
		return pic5;
	}

	public void setPic5(String pic5) {
		this.pic5 = pic5;
	}

	public String getPic6() {
		return pic6;
	}

	public void setPic6(String pic6) {
		this.pic6 = pic6;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAgree_count() {
		return agree_count;
	}

	public void setAgree_count(String agree_count) {
		this.agree_count = agree_count;
	}

	public String getDisagree_count() {
		return disagree_count;
	}

	public void setDisagree_count(String disagree_count) {
		this.disagree_count = disagree_count;
	}
}
