package com.sollevo.speedtestnet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Formats a time in milliseconds with the given pattern; 0 stands for now.
	 */
	public static String timeMillisToString(long timeMillis, String pattern) {
		long time = timeMillis == 0 ? System.currentTimeMillis() : timeMillis;
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
