package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something added to a map; nothing is drawn, so
 * removing it changes nothing.
 */
public abstract class Overlay {

	public void remove() {
	}
}
