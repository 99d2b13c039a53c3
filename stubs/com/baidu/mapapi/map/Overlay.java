package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something added to a map, until removed.
 */
public abstract class Overlay {

	private final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
