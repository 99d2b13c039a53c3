package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix, taken as it is from Android's
 * LocationManager (no coordinate conversion), with the address parts Android's Geocoder gives for
 * it (null when it gives none): province = admin area, city = locality, district = sub-locality.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final Address address;

	BDLocation(Location fix, Address address) {
		// These are Android's WGS84 degrees, while Baidu's gives the coordinate type that
		// setCoorType names.
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		this.address = address;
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
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}
}
