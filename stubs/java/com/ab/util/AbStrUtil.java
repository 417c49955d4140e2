/*
 * Replacement of the AndBase library class com.ab.util.AbStrUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

/**
 * String helpers.
 */
public class AbStrUtil {

	/**
	 * Pads every one-digit number of a date or time text to two digits,
	 * e.g. "9:5" gives "09:05" and "2015-3-8 7:30" gives "2015-03-08 07:30".
	 */
	public static String dateTimeFormat(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		int n = dateTime.length();
		while (i < n) {
			char c = dateTime.charAt(i);
			if (Character.isDigit(c)) {
				int start = i;
				while (i < n && Character.isDigit(dateTime.charAt(i))) {
					i++;
				}
				if (i - start == 1) {
					out.append('0');
				}
				out.append(dateTime, start, i);
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}
}
