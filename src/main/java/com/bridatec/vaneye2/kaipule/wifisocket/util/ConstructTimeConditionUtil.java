/*
 * Derives period starts by formatting today as text and parsing it back, which drops the time of
 * day; the two re-format helpers convert a date string from one pattern to another.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The time helpers of the socket, alarm host and chart screens: those of
 * com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil, plus the starts of the current
 * day, week and month for history queries.
 */
public class ConstructTimeConditionUtil extends com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil {

	/** Today at 00:00. */
	public static Date getNowDayBegin() throws ParseException {
		return get_format_date("yyyy-MM-dd", get_today_date("yyyy-MM-dd"));
	}

	/** Monday of this week at 00:00. */
	public static Date getNowWeekBegin() throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(getNowDayBegin());
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Sunday (1) belongs to the week that began six days before
		int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		return get_pre_or_after_date(c.getTime(), -back);
	}

	/** The first of this month at 00:00. */
	public static Date getNowMonthBegin() throws ParseException {
		// Appends the first day to the current year-month text and reads the result with the full
		// day pattern.
		return get_format_date("yyyy-MM-dd", get_today_date("yyyy-MM") + "-01");
	}

	/** Re-formats a date text read with datepattern into pattern; the socket screens catch its ParseException. */
	public static String get_format_date_str(String pattern, String datestr, String datepattern) throws ParseException {
		// Builds a new SimpleDateFormat for each parse and format; a text that does not fit
		// datepattern throws ParseException.
		return new SimpleDateFormat(pattern).format(new SimpleDateFormat(datepattern).parse(datestr));
	}

	/** Re-formats a date text read with datepattern into pattern. */
	public static String formatDateTime(String pattern, String datestr, String datepattern) throws Exception {
		// Gives the same result but is declared to throw Exception.
		return get_format_date_str(pattern, datestr, datepattern);
	}
}
