/*
 * Plain holder for one expert's descriptive fields. Every string starts null and both flags start
 * false until a setter runs, and no method checks or converts values.
 */
package com.ixtebex.alat.info;

public class ExpertInfo {

	private String name;
	private String work;
	private String job;
	private String division;
	private String zhiCheng;
	/**
	 * The flag is written through setApply but read through getIsApply, and isZhuanJia likewise
	 * pairs setZhuanJia with getIsZhuanJia, so the names differ between reading and writing.
	 */
	private boolean isApply;
	private boolean isZhuanJia;
	private String introduction;

	public String getDivision() {
		return division;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getJob() {
		return job;
	}

	public String getName() {
		return name;
	}

	public String getWork() {
		return work;
	}

	public String getZhiCheng() {
		return zhiCheng;
	}

	public boolean getIsApply() {
		return isApply;
	}

	public boolean getIsZhuanJia() {
		return isZhuanJia;
	}

	public void setApply(boolean isApply) {
		this.isApply = isApply;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setJob(String job) {
		this.job = job;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setWork(String work) {
		this.work = work;
	}


	public void setZhiCheng(String zhiCheng) {
		this.zhiCheng = zhiCheng;
	}


	public void setZhuanJia(boolean isZhuanJia) {
		this.isZhuanJia = isZhuanJia;
	}

}
