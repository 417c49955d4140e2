/*
 * Read-only picture entry with four String fields (id, title, picUrl, picJumpurl), exposed through
 * getters only.
 */
package com.sydaria.guoguo_new.model;

public class PhotoUrl {

    private String id;
    private String title;
    private String picUrl;
    private String picJumpurl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicJumpurl() {
        return picJumpurl;
    }
}
