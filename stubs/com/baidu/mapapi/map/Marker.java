package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Marker: an image at a point of the map.
 */
public class Marker extends Overlay {
}
