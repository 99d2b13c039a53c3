package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stublocation.LastKnownFix;

/**
 * Stand-in for the Baidu location SDK's LocationClient: after start() it hands the registered
 * listeners, on the main thread, the newest last known position of Android's LocationManager
 * (gps and network when the option opens GPS, else network), once, or every scanSpan ms while
 * started when scanSpan is 1000 or more, with the address Android's Geocoder finds for it. With no
 * known position no fix is delivered.
 */
public class LocationClient {

	private final LastKnownFix fixes;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			Location fix = option.openGps
					? fixes.newest(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
					: fixes.newest(LocationManager.NETWORK_PROVIDER);
			// With no fix, Baidu's client still calls its listeners with an error location type,
			// but here they are not called.
			if (fix != null) {
				BDLocation location = new BDLocation(fix, fixes.address(fix));
				// a copy, as a listener may unregister itself while called
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		fixes = new LastKnownFix(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}
}
