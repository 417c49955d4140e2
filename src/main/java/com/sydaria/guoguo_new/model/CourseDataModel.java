/*
 * Holds course data: a list of PhotoUrl pictures and a list of columns, each column with its own
 * CourseInfo list.
 */
package com.sydaria.guoguo_new.model;

import java.util.List;

public class CourseDataModel {

    private List<PhotoUrl> picsilider;
    private List<Column> columnlist;

    public List<PhotoUrl> getPicsilider() {
        return picsilider;
    }

    public List<Column> getColumnlist() {
        return columnlist;
    }

    /** One column of courses. */
    public static class Column {

        /**
         * Null until something fills it, since nothing here sets it.
         */
        private List<CourseInfo> list;

        public List<CourseInfo> getList() {
            return list;
        }
    }
}
