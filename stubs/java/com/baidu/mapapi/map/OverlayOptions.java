package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): describes an overlay to add.
 */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
