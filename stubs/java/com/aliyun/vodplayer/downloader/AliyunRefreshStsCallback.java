package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

/**
 * A stand-in for the Aliyun VOD SDK interface (a host, not rebuilt): supplies fresh play
 * credentials for a vid.
 */
public interface AliyunRefreshStsCallback {
    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript);
}
