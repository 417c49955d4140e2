/*
 * Central table of shared values: broadcast intent action strings that senders and receivers must
 * match exactly, server base URLs, keys for special chat list items and account events, a local
 * image directory, and three static Fragment slots. Everything is static, so there is one copy per
 * process. Fields declared without final, including the URLs and most action strings, can be
 * reassigned at runtime, and every reader then sees the new value.
 */
package com.sydaria.guoguo.utils;

import android.support.v4.app.Fragment;

public class Constant {
	public static String CON_ACTION = "android.intent.CONNECT_WIFI";

	/**
	 * These action names mean nothing to the platform itself; a broadcast only reaches receivers
	 * registered with the identical string, so both sides should read the value from here.
	 */
	public static String ACTION_SELECT_CLASS="com.jiacheng.guoguo.SELECT_CLASS";
	public static String ACTION_UPDATE_CLASS="android.intent.UPDATE_CLASS";
	public static String ACTION_RETURN_CLASS="android.intent.UPDATE_RETURN_CLASS";
	public static String ACTION_UPDATE_HELP="android.intent.UPDATE_HELP";
	public static String ACTION_UPDATE_ORDER="android.intent.UPDATE_ORDER";
	public static String ACTION_UPDATE_ORDER_PAY_STATE="android.intent.UPDATE_ORDER_PAY_STATE";
	public static String ACTION_MOVEALL_MYRECIVER="android.intent.MOVEALL_MYRECIVER";
	public static String ACTION_UPDATE_REMARK="com.jiacheng.guoguo.UPDATE_REMARK";
	public static String ACTION_CLASS_DATAREFRESH="com.jiacheng.guoguo.CLASS_DATAREFRESH";
	public static String ACTION_CAMPUS_DATAREFRESH="com.jiacheng.guoguo.CAMPUS_DATAREFRESH";
	public static String ACTION_FROM_MSG_COUNT="com.jiacheng.guoguo.FROM_MSG_COUNT";
	public static String ALIYUN_PLAYER = "aliyun_player";
	public static String ACTION_UPDATE_PHOTO="android.intent.UPDATE_PHOTO";
	public final static String  ACTION_NAV_POINT="com.jiacheng.guoguo.service.MapGetNavService";
	public static String ACTION_UPDATE_DEVICE_PHOTO = "android.intent.UPDATE_DEVICE_PHOTO";

	public static String ACTION_UPDATE_TEACHER = "android.intent.UPDATE_TEACHER";
	public static String ACTION_UPDATE_TEACHER_NUM = "android.intent.UPDATE_TEACHER_NUM";

	public static String ACTION_UPDATE_PARENT = "android.intent.UPDATE_PARENT";
	public static String ACTION_UPDATE_PARENT_NUM = "android.intent.UPDATE_PARENT_NUM";

	public static String ACTION_UPDATE_HELP_NUM = "android.intent.UPDATE_HELP_NUM";
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static String API_URL = "http://apps.edu-platform.example:8080";

	/**
	 * Same host as API_URL plus a trailing slash; pick whichever gives a single slash when joined
	 * with the path being appended.
	 */
	public static String API_URL2 = "http://apps.edu-platform.example:8080/";

	public static String IMAGE_URL = "http://download.edu-platform.example/";

	public static String IMAGE_URL2 = "http://download.edu-platform.example/";

	public static String IMAGE_KLXZ_URL = "http://apps.edu-platform.example/jfx-web";

	public static String VIDEO_KLXZ_URL = "http://apps.edu-platform.example/jfx-web";

	/**
	 * These static slots keep a fragment reference for the whole process until set back to null,
	 * so that fragment stays reachable even after its screen is gone.
	 */
	public static Fragment backFragment = null;

	public static Fragment currFragment = null;

	public static Fragment homeSelectFragment = null;

	public static final int PHOTO_TAP_CODE = 101;

	//聊天室
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";

	/**
	 * Absolute path inside the app's private data directory; the two literals are joined at
	 * compile time into one constant.
	 */
	public static final String IMAGE_PATH = "/data/data/com.sydaria.guoguo/" +
			"image/";

	// account being removed from cloud platform
	public static final String ACCOUNT_REMOVED = "account_removed";
	// account being login in other phone
	public static final String ACCOUNT_CONFLICT = "conflict";

	public static final String CONTACT_CHANGER = "contact_changed";


}
