package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: the state of a map, nothing rendered. It keeps the
 * map type, the centre and zoom the status updates set, the "my location" data, the overlays
 * added (until removed) and the map click listener.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target;
	private float zoom = 12;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		zoom += update.zoomBy;
	}

	/** Nothing is drawn, so the change is made at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData myLocationData) {
		this.myLocationData = myLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}
}
