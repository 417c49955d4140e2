/*
 * Read-only news entry with five String fields (id, title, summary, deployTime, coverImg), exposed
 * through getters only, each null until filled.
 */
package com.sydaria.guoguo_new.model;

public class SchoolNewsInfo {

    private String id;
    private String title;
    private String summary;
    private String deployTime;
    private String coverImg;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDeployTime() {
        return deployTime;
    }

    public String getCoverImg() {
        return coverImg;
    }
}
