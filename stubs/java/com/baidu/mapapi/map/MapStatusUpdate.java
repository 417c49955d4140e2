package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a change of the map status.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
