package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: nothing is rendered. It keeps the centre the status
 * updates set and the map click listener; the other settings and overlays are taken and ignored.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private LatLng target;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public void setMapType(int mapType) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
	}

	/** Nothing is drawn, so the change is made at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData myLocationData) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		return options.createOverlay();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		// Kept but never called, as the blank view takes no map taps.
		onMapClickListener = listener;
	}
}
