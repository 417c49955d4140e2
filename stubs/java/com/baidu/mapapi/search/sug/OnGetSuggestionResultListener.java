package com.baidu.mapapi.search.sug;

/**
 * A stand-in for the Baidu SDK interface (a host, not rebuilt).
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
