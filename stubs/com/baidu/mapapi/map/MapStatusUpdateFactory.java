package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes map status changes.
 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
