package stublocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * Part of the location SDK stand-ins (Baidu's LocationClient, AMap's LocationManagerProxy): the
 * newest last known position that Android's LocationManager has for the given providers, and the
 * address Android's Geocoder finds for it.
 */
public class LastKnownFix {

	private final LocationManager locationManager;
	private final Geocoder geocoder;

	public LastKnownFix(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	/** The newest of the providers' last known positions, or null when none has one. */
	public Location newest(String... providers) {
		Location newest = null;
		for (String provider : providers) {
			Location fix;
			try {
				// Only the cached last position is read and no new fix is asked for, while the
				// Baidu and AMap SDKs run their own positioning.
				fix = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no location permission: no fix
				fix = null;
			} catch (IllegalArgumentException e) {
				// no such provider on this device
				fix = null;
			}
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest;
	}

	public Address address(Location fix) {
		try {
			List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
