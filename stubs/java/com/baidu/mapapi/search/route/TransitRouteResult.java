package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt); the app asks only for driving routes.
 */
public class TransitRouteResult extends SearchResult {
}
