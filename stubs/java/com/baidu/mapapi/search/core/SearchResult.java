package com.baidu.mapapi.search.core;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): the outcome of a search.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
