package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: the description of something to add to a map,
 * which BaiduMap.addOverlay turns into an Overlay.
 */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
