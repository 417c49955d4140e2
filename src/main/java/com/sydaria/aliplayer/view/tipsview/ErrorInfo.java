/*
 * Error states of the playback screen: none, or no network connection.
 */
package com.sydaria.aliplayer.view.tipsview;

/**
 * 播放页面的错误状态
 */
public enum ErrorInfo {
    Normal,
    UnConnectInternet
}
