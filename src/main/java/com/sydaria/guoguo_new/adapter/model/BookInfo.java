/*
 * Holds one book entry's display fields as a plain bean, filled by one of four constructors and
 * read or changed through getters and setters. Each constructor sets only its own subset of
 * fields, so the ones it skips stay null, and the no-argument form leaves every field null.
 */
package com.sydaria.guoguo_new.adapter.model;

public class BookInfo {

    private String grade;

    private String level;

    private String paystate;

    private String name;

    private Integer resid;

    public BookInfo() {
    }

    /**
     * Fills only name and resid; grade, level, paystate and stateResid stay null.
     */
    public BookInfo(String name, Integer resid) {
        this.name = name;
        this.resid = resid;
    }

    private Integer stateResid;

    /**
     * The only constructor that sets level and paystate; the three-argument form below leaves both
     * null.
     */
    public BookInfo(String grade, String level, String paystate, Integer resid,Integer stateResid) {
        this.grade = grade;
        this.level = level;
        this.paystate = paystate;
        this.resid = resid;
        this.stateResid = stateResid;
    }

    public BookInfo(String grade, Integer resid, Integer stateResid) {
        this.grade = grade;
        this.resid = resid;
        this.stateResid = stateResid;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPaystate() {
        return paystate;
    }

    public void setPaystate(String paystate) {
        this.paystate = paystate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResid() {
        return resid;
    }

    public void setResid(Integer resid) {
        this.resid = resid;
    }
}
