/*
 * Date-to-text helpers built on SimpleDateFormat with the default locale and time zone. Every call
 * creates its own formatter, so calls on different threads share none. All other methods pass
 * through format(pattern, millis).
 */
package com.telritra.btfimobilelite.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil 
{
	private static final String DISPLAY_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(String pattern, long millis)
	{
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	// test time as shown on the result screens
	public static String format(long millis)
	{
		return format(DISPLAY_PATTERN, millis);
	}

	public static String formatNow(String pattern)
	{
		return format(pattern, System.currentTimeMillis());
	}

	// time label of a signal sample
	public static String now()
	{
		return formatNow("HH:mm:ss");
	}

	// stamp for file names
	public static String getTimeStamp()
	{
		return formatNow("yyyyMMddHHmmss");
	}
}
