/*
 * Read-only pair of label and value Strings, exposed only through getters.
 */
package com.sydaria.guoguo_new.model;

public class VersionInfo {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
