/*
 * Serializable holder for one course, so a CourseInfo can be put into an Intent or a Bundle as an
 * extra. Every field is a String, and the getters and setters read and write it unchanged.
 */
package com.sydaria.guoguo_new.model;

import java.io.Serializable;

public class CourseInfo implements Serializable {

    /**
     * Each field stays null until its setter runs, with no parsing or checks.
     */
    private String id;
    private String vid;
    private String name;
    private String imageUrl;
    private String clickCnt;
    private String deployTime;
    private String uu;
    private String vu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClickCnt(String clickCnt) {
        this.clickCnt = clickCnt;
    }

    public void setDeployTime(String deployTime) {
        this.deployTime = deployTime;
    }

    public void setUu(String uu) {
        this.uu = uu;
    }

    public String getVu() {
        return vu;
    }

    public void setVu(String vu) {
        this.vu = vu;
    }
}
