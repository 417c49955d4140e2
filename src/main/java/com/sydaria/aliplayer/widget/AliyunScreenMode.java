/*
 * Player size modes; the player view maps landscape to Full, all else Small.
 */
package com.sydaria.aliplayer.widget;

/**
 * 播放器显示模式：小屏 / 全屏
 */
public enum AliyunScreenMode {
    Small,
    Full
}
