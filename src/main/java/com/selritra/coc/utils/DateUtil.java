package com.selritra.coc.utils;

import android.content.Context;

import com.selritra.coc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Millisecond units for the counts below: MINUTE is 60000, HOUR 3600000, DAY 86400000.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * How long ago timeMillis was, seen at nowMillis: under a minute, minutes, hours, days up to a
	 * week, then the date.
	 */
	public static String getDisplaytime(long timeMillis, long nowMillis, Context context) {
		// A timeMillis after nowMillis gives a negative ago, which is under MINUTE and so shows as
		// just now.
		long ago = nowMillis - timeMillis;
		if (ago < MINUTE) {
			return context.getString(R.string.just_now);
		} else if (ago < HOUR) {
			return context.getString(R.string.minutes_ago, (int) (ago / MINUTE));
		} else if (ago < DAY) {
			return context.getString(R.string.hours_ago, (int) (ago / HOUR));
		} else if (ago < 7 * DAY) {
			// Counts round down: 47 hours shows 1 day, and 6 days 23 hours still shows 6 days.
			return context.getString(R.string.days_ago, (int) (ago / DAY));
		}
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
	}
}
