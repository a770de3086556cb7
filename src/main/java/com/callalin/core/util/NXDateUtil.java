/*
 * Gives the default time zone's current UTC offset in minutes, daylight saving included; UTC+9
 * gives 32400000 / 60000 = 540.
 */
package com.callalin.core.util;

import java.util.TimeZone;

public class NXDateUtil {

	// minutes from UTC, now
	public static int getCurrentTimeZoneOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}
}
