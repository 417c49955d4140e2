/*
 * Replacement of the AndBase library class com.ab.util.AbDateUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

/**
 * Date helpers.
 */
public class AbDateUtil {

	/** Gregorian rule: every 4th year, but not every 100th unless every 400th. */
	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
}
