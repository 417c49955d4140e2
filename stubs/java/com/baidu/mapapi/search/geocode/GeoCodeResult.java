package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt); the app asks only for reverse geocoding.
 */
public class GeoCodeResult extends SearchResult {
}
