package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt).
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
