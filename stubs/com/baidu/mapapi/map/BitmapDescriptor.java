package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, which the map
 * stand-in does not draw.
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
