package com.sydaria.guoguo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class TimeUtils {

	/** e.g. 2017-08-01 */
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** e.g. 2017年08月01日 */
	public static final SimpleDateFormat DATE_FORMAT_DATE_NIAN = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	/** timeInMillis (epoch ms) in dateFormat. */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		synchronized (dateFormat) {
			return dateFormat.format(new Date(timeInMillis));
		}
	}

	/** The current time as digits, e.g. "20170801093015" (used for file names). */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * Calendar days from date (the start of a day) to today: 0 for today, 1 for yesterday, also
	 * across the end of a year. Rounded, so a day that a clock change lengthens still counts once.
	 */
	public static int daysBeforeToday(Date date) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return (int) Math.round((today.getTimeInMillis() - date.getTime()) / 86400000.0);
	}

	/** Age in whole years today: one year less until this year's birthday is reached. */
	public static int age(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return years;
	}

	/**
	 * A date picked as "2015年3月8日" in the server's form "2015-03-08"; text in another form is
	 * returned unchanged.
	 */
	public static String convertYMDTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(time);
			return getTime(date.getTime(), DATE_FORMAT_DATE);
		} catch (ParseException e) {
			return time;
		}
	}
}
