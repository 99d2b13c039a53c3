package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a good fix, copied from Android's
 * LocationManager. There is no reverse geocoding, so the address parts are null.
 */
public class AMapLocation extends Location {

	private final AMapLocException exception = new AMapLocException(0);

	AMapLocation(Location fix) {
		super(fix);
	}

	public AMapLocException getAMapException() {
		return exception;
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

	public String getAddress() {
		return null;
	}
}
