package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix, taken as it is from Android's
 * LocationManager (no coordinate conversion). There is no reverse geocoding, so the address
 * parts are null.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}
