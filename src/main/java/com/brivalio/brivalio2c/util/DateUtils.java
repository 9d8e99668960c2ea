package com.brivalio.brivalio2c.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** Default pattern of getStrTime; its first 11 characters are the date, the next 6 hour and minute. */
	private static final String DEFAULT_PATTERN = "yyyy年MM月dd日HH时mm分ss秒";

	/** Start (00:00:00.000) of the day that is dayOffset days from the day of time. */
	public static Calendar getMorning(long time, int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** End (23:59:59.999) of the day that is dayOffset days from the day of time. */
	public static Calendar getNight(long time, int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c;
	}

	/** Formats time with pattern, or with the default pattern when pattern is null. */
	public static String getStrTime(String pattern, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
		return sdf.format(new Date(time));
	}

	/** A short time for lists: the clock time for today, the date for other days. */
	public static String getStrTime(long time) {
		long morning = getMorning(System.currentTimeMillis(), 0).getTimeInMillis();
		if (time >= morning && time < morning + 24 * 60 * 60 * 1000L) {
			return getStrTime("HH:mm", time);
		}
		return getStrTime("yyyy-MM-dd", time);
	}

	/** Time to the minute, as shown above chat messages. */
	public static String getStrTimemm(long time) {
		return getStrTime("yyyy-MM-dd HH:mm", time);
	}

	/** Milliseconds of a date and time given field by field (month from 1). */
	public static long CalendarByTimes(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}
}
