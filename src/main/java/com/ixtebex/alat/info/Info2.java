/*
 * Holds one request's title, problem text, lxfs, time and an int state, each with a getter and a
 * setter.
 */
package com.ixtebex.alat.info;

/**
 * One on-site service request of the user (ServeShangMen list, ServeJson); state 1 is
 * shown with the state_ badge, anything else with state.
 */
public class Info2 {

	private String title;
	private String problem;
	private String lxfs;
	private String time;
	/**
	 * state is an int, so it defaults to 0. An unset request therefore shows the state badge,
	 * since only 1 selects state_.
	 */
	private int state;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getLxfs() {
		return lxfs;
	}

	public void setLxfs(String lxfs) {
		this.lxfs = lxfs;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
