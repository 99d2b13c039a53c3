package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a good fix, copied from Android's
 * LocationManager, with the address parts Android's Geocoder gives for it (null when it gives
 * none): province = admin area, city = locality, district = sub-locality, address = street.
 */
public class AMapLocation extends Location {

	/**
	 * Always code 0, so no failed fix is ever reported, unlike AMap's.
	 */
	private final AMapLocException exception = new AMapLocException(0);
	private final Address address;

	AMapLocation(Location fix, Address address) {
		super(fix);
		this.address = address;
	}

	public AMapLocException getAMapException() {
		return exception;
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

	public String getAddress() {
		return address == null ? null : address.getThoroughfare();
	}
}
