package com.baidu.mapapi.search.sug;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a keyword to complete, in a city.
 */
public class SuggestionSearchOption {
    String city;
    String keyword;

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
