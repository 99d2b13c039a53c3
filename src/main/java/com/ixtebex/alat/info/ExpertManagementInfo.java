/*
 * Holds one category entry built by ExportManagmentJson. agro_ico stores the full image URL the
 * parser builds, and any field whose key was missing stays null.
 */
package com.ixtebex.alat.info;

public class ExpertManagementInfo {
	private String agro_ico;
	private String agro_id;
	private String agro_name;

	public void setAgro_ico(String agro_ico) {
		this.agro_ico = agro_ico;
	}

	public void setAgro_id(String agro_id) {
		this.agro_id = agro_id;
	}

	public void setAgro_name(String agro_name) {
		this.agro_name = agro_name;
	}

	public String getAgro_ico() {
		return agro_ico;
	}

	public String getAgro_id() {
		return agro_id;
	}

	public String getAgro_name() {
		return agro_name;
	}

}
