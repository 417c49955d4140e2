package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a point of interest tapped on the map
 * (the stand-in map shows none).
 */
public class MapPoi {
}
