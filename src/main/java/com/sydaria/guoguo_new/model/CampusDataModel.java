/*
 * Holds one parsed page of campus news: a total count, the list of SchoolNewsInfo entries and a
 * list of PhotoUrl pictures, each reached through plain getters and setters.
 */
package com.sydaria.guoguo_new.model;

import java.util.List;

public class CampusDataModel {
    private Integer totalcount;// 校园资讯数量
    private List<SchoolNewsInfo> result;
    private List<PhotoUrl> Piclist;//图片

    public Integer getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(Integer totalcount) {
        this.totalcount = totalcount;
    }

    public List<SchoolNewsInfo> getResult() {
        return result;
    }

    public void setResult(List<SchoolNewsInfo> result) {
        this.result = result;
    }

    public List<PhotoUrl> getPiclist() {
        return Piclist;
    }

    /**
     * Stores into the capitalised field Piclist.
     */
    public void setPiclist(List<PhotoUrl> piclist) {
        Piclist = piclist;
    }
}
