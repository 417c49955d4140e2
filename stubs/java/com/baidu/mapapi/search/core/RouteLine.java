package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a route made of steps.
 */
public class RouteLine<T> {
    private final List<T> steps = new ArrayList<T>();

    public List<T> getAllStep() {
        return steps;
    }
}
