package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi: a place of interest tapped on the map. The stand-in
 * map shows none.
 */
public class MapPoi {
}
