/*
 * Serializable record of one video, made of public fields only: its file path, size, duration,
 * title and publish status.
 */
package com.sydaria.guoguo_new.model;

import java.io.Serializable;

public class VideoEntity implements Serializable {
    public int ID;
    public String filePath;             // 视频路径
    public int size;                    // 视频大小
    public int duration;                // 视频时长
    public String title;                // 视频标题
    public boolean status;              // 发布状态
}
