package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
 * Only scanSpan and openGps change what the stand-in does; the other settings are taken and
 * ignored.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	// ms between fixes; below 1000 there is a single fix
	int scanSpan;
	boolean openGps;

	public void setLocationMode(LocationMode locationMode) {
	}

	/**
	 * Ignored, so fixes stay in Android's WGS84 degrees whatever type is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}
}
