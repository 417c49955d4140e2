/*
 * Process-wide playback source settings in public static fields; any code may read or overwrite
 * them, and all start empty except the type.
 */
package com.sydaria.aliplayer;

/**
 * 播放参数：当前播放源（vid + STS 临时凭证，或地址），由播放页面写入、读出。
 */
public class PlayParameter {
    /**
     * 播放源类型："vidsts"（vid + STS 凭证）或 "localSource"（地址播放）
     */
    public static String PLAY_PARAM_TYPE = "vidsts";
    public static String PLAY_PARAM_VID = "";
    public static String PLAY_PARAM_AK_ID = "";
    public static String PLAY_PARAM_AK_SECRE = "";
    public static String PLAY_PARAM_SCU_TOKEN = "";
    public static String PLAY_PARAM_URL = "";
}
