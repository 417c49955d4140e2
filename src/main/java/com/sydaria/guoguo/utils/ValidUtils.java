package com.sydaria.guoguo.utils;

/**
 * Input checks.
 */
public class ValidUtils {

	/** A mainland mobile number: 11 digits starting with 13–19, e.g. 13800000000. */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
