/*
 * A static no-argument method, setParams, returns without doing anything.
 */
package com.sydaria.guoguo_new.utils;

public class AliSettingUtils {


    public static final void setParams(){

    }
}
