/*
 * Result of GetUpDateInfoJson.isNeedUpdate. tip and updateUrl are set only when the server version
 * differs, so they stay null when no update is needed.
 */
package com.ixtebex.alat.info;

public class UpdateInfo {

	private boolean  isNeedUpDate;
	private String tip;
	private String updateUrl;

	public String getTip() {
		return tip;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean getIsNeedUpdate() {
		return isNeedUpDate;
	}

	public void setNeedUpDate(boolean isNeedUpDate) {
		this.isNeedUpDate = isNeedUpDate;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
