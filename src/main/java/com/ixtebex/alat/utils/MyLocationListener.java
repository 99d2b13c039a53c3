/*
 * Called by the Baidu location client for each fix. Every call rewrites the stored coordinates, so
 * readers always see the latest fix rather than a history.
 */
package com.ixtebex.alat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Keeps the latest Baidu fix in the "loginname" preferences, where the other screens read it:
 * latitude, lontitude (sic), province, city and district, all as text.
 */
public class MyLocationListener implements BDLocationListener {

	private Context context;

	public MyLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		SharedPreferences preferences = context.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Concatenating with "" turns the double into its decimal text, so 39.9 becomes "39.9";
		// readers must parse it back.
		editor.putString("latitude", location.getLatitude() + "");
		editor.putString("lontitude", location.getLongitude() + "");
		// A fix without an address keeps the stored one (AskFragment and ServiceFragment also
		// store province and city).
		if (location.getProvince() != null) {
			editor.putString("province", location.getProvince());
			// Only the province is tested; city and district are stored as delivered alongside it.
			editor.putString("city", location.getCity());
			editor.putString("district", location.getDistrict());
		}
		// commit writes synchronously on the calling thread before returning, unlike apply.
		editor.commit();
	}
}
