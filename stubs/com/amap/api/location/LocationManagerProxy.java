package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stublocation.LastKnownFix;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (old API): requestLocationData
 * hands the listener, on the main thread, the last known position of Android's LocationManager
 * (for "lbs": the network provider, and gps too if enabled; any other provider by its name),
 * once when minTime is not positive, else every minTime ms, with the address Android's Geocoder
 * finds for it. With no known position nothing is delivered. destroy() drops the requests made
 * so far; later ones work again.
 */
public class LocationManagerProxy {

	private static final String LBS = "lbs";

	private final LastKnownFix fixes;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> requests = new ArrayList<Runnable>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		fixes = new LastKnownFix(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * minDistance is ignored here, while AMap's only reports moves of at least that many metres.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable request = new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownLocation(provider);
				if (fix != null) {
					listener.onLocationChanged(new AMapLocation(fix, fixes.address(fix)));
				}
				if (minTime > 0) {
					handler.postDelayed(this, minTime);
				}
			}
		};
		requests.add(request);
		handler.post(request);
	}

	public void destroy() {
		for (Runnable request : requests) {
			handler.removeCallbacks(request);
		}
		requests.clear();
	}

	private Location lastKnownLocation(String provider) {
		String[] providers;
		if (!LBS.equals(provider)) {
			providers = new String[] { provider };
		} else if (gpsEnable) {
			providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		} else {
			providers = new String[] { LocationManager.NETWORK_PROVIDER };
		}
		return fixes.newest(providers);
	}
}
