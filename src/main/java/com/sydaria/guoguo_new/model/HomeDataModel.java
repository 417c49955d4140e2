/*
 * Holds the home screen's data: three top-level Strings (code, rdk, m5), a SchoolNewsInfo list,
 * and an Info block.
 */
package com.sydaria.guoguo_new.model;

import com.sydaria.guoguo_new.adapter.model.BookInfo;
import java.util.List;

public class HomeDataModel {

    private String code;
    private String rdk;
    private String m5;
    private Info info;
    private List<SchoolNewsInfo> schoolAndTeacher;

    public String getCode() {
        return code;
    }

    public String getRdk() {
        return rdk;
    }

    public String getM5() {
        return m5;
    }

    public Info getInfo() {
        return info;
    }

    public List<SchoolNewsInfo> getSchoolAndTeacher() {
        return schoolAndTeacher;
    }

    /**
     * Nested under info. It holds three lists: PhotoUrl pictures, VersionInfo label-value pairs
     * and BookInfo entries. Each list getter returns null if its list was never filled.
     */
    public static class Info {

        private List<PhotoUrl> piclist;
        private List<VersionInfo> versionlist;
        private List<BookInfo> payedlist;

        public List<PhotoUrl> getPiclist() {
            return piclist;
        }

        public List<VersionInfo> getVersionlist() {
            return versionlist;
        }

        public List<BookInfo> getPayedlist() {
            return payedlist;
        }
    }
}
