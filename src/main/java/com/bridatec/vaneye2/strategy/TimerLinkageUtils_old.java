/*
 * Builds older-style schedule strings with fields in the order second, minute, hour, day, month,
 * week, plus an optional year in parentheses at the end. As in the newer builders, each field
 * keeps a default until its argument passes a lower bound, and the wrappers pass -1 for the fields
 * they leave open. Here an unset day defaults to ?, and an unset year is left out entirely. Three
 * arithmetic helpers split a count of seconds into hours, minutes and seconds. The last method
 * writes a fixed-shape string from a date and from hour and minute ranges without calling the
 * general builders.
 */
package com.bridatec.vaneye2.strategy;

/**
 * 定时器联动工具包
 * <p/>
 * <ul>
 * <li>通过年月日的组合转换输出为EpLink指定的定时属性值</li> example :<code>0 * * 12-15 ? (*)</code>，
 * 备注：括号内为可选项
 * <p/>
 * <li>通过周时间的组合转换输出为EpLink指定的定时属性值</li> example :<code>0 * 16,7 ? * *</code>
 * </ul>
 */
public class TimerLinkageUtils_old extends EpConstants {
	public static final String TIMER_EP_ID_VAL = "-FFFFFFFFFFFF";
	public static final String TIMER_ACCESS_ID_VAL = "-999";
	public static int TIMER_DP_ID_VAL = -1;

	public static final String TASK_BEGIN_TIME = "task_begin_time";
	public static final String TASK_END_TIME = "task_end_time";
	public static final String EXECUTE_TIME = "execute_time";

	/**
	 * 输入年 周 月 日 时 分 秒最终将返回：=秒 分 时 日 月 周 （年） 支持单独选择某项(即其他项为不限) 周和月日参数输入-1表示不限制
	 */
	public static String getPointInTimeByYearWeekMonthDayHourMinute(int year,
			int week, int month, int day, int hour, int minute, int second) {
		StringBuilder sb = new StringBuilder();
		// Year defaults to empty rather than *, so an unset year adds nothing to the output.
		String _year = "";
		String _month = " *";
		String _hour = " *";
		String _minute = " *";
		// Second defaults to "0" with no leading space because it is the first field, so a
		// point-in-time string fires at second zero unless a second is given.
		String _second = "0";

		String _week = " *";
		String _day = " ?";

		if (year > 1978) {
			_year = " (" + year + ")";
		}
		if (month >= 1) {
			_month = " " + month;
		}
		if (hour >= 0) {
			_hour = " " + hour;
		}
		if (minute >= 0) {
			_minute = " " + minute;
		}
		if (second >= 0) {
			_second = " " + second;
		}

		// 周和月日都选端情况
		if (week >= 1 && day >= 1) {
			_week = " " + week;
			_day = " " + day;
		} else if (week >= 1 && day < 1) {
			// 选择周情况
			_week = " " + week;
			// Whichever of week and day is not chosen becomes ?, so only one of them carries a
			// value unless both are set.
			_day = " ?";
		} else if (week < 1 && day >= 1) {
			// 选择月情况
			_week = " ?";
			_day = " " + day;
		}

		sb.append(_second).append(_minute).append(_hour).append(_day)
				.append(_month).append(_week).append(_year);

		return sb.toString();
	}

	/**
	 * 输入周 时 分最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPointInTimeByYearWeekMonthDayHourMinute(
			int[] weeks, int hour, int minute) {
		StringBuilder sb = new StringBuilder();
		String _year = "";
		String _week = " *";
		String _month = " *";
		String _day = " ?";
		String _hour = " *";
		String _minute = " *";
		String _second = "0";

		if (hour >= 0) {
			_hour = " " + hour;
		}
		if (minute >= 0) {
			_minute = " " + minute;
		}
		// An empty array keeps week as * and day as ?. Example: {2,4} with hour 7 and minute 15
		// gives "0 15 7 ? * 2,4".
		if (weeks.length > 0) {
			for (int i = 0; i < weeks.length; i++) {
				if (i == 0) {
					_week = " ";
				}
				_week += weeks[i];
				if (i != weeks.length - 1) {
					_week += ",";
				}
			}
			_day = " ?";
		}

		sb.append(_second).append(_minute).append(_hour).append(_day)
				.append(_month).append(_week).append(_year);

		return sb.toString();
	}

	/**
	 * 输入年 周 月 日 时 分 秒满足需求这条件便能启动相应（1978 - 2099 6-7 10-11 10-12 1-5 18-19 7-9 10-12 13-14
	 * 0-1）
	 */
	public static String getPeriodsOfTimeByYearWeekMonthDayHourMinute(
			int yearStart, int yearEnd, int weekStart, int weekEnd,
			int monthStart, int monthEnd, int dayStart, int dayEnd,
			int hourStart, int hourEnd, int minuteStart, int minuteEnd,
			int secondStart, int secondEnd) {
		StringBuilder sb = new StringBuilder();
		String _year = "";
		String _month = " *";
		String _hour = " *";
		// Second defaults to * here, not 0, so a period string covers every second of the matched
		// minutes.
		String _second = "*";

		String _week = " *";
		String _day = " ?";

		if (yearStart > 1978 && yearEnd > yearStart) {
			// The year, or the year range, is wrapped in parentheses, as in the point-in-time
			// builder.
			_year = " (" + yearStart + "-" + yearEnd + ")";
		} else if (yearStart > 1978) {
			_year = " (" + yearStart + ")";
		}

		if (monthStart >= 1 && monthEnd > monthStart) {
			_month = " " + monthStart + "-" + monthEnd;
		} else if (monthStart >= 1) {
			_month = " " + monthStart;
		}

		if (hourStart >= 0 && hourEnd > hourStart) {
			_hour = " " + hourStart + "-" + hourEnd;
		} else if (hourStart >= 0) {
			_hour = " " + hourStart;
		}

		// Minute is written as start-end whenever minuteStart is at least 0, even if minuteEnd is
		// not larger, unlike hour and second, which fall back to a single value.
		String _minute = minuteStart >= 0 ? " " + minuteStart + "-" + minuteEnd : " *";

		if (secondStart >= 0 && secondEnd > secondStart) {
			_second = " " + secondStart + "-" + secondEnd;
		} else if (secondStart >= 0) {
			_second = " " + secondStart;
		}

		// 周和月日都选端情况
		if (weekStart >= 1 && dayStart >= 1) {
			if (weekEnd > weekStart) {
				_week = " " + weekStart + "-" + weekEnd;
			} else {
				_week = " " + weekStart;
			}

			if (dayEnd > dayStart) {
				_day = " " + dayStart + "-" + dayEnd;
			} else {
				_day = " " + dayStart;
			}
		} else if (weekStart >= 1 && dayStart < 1) {
			// 选择周情况
			_day = " ?";

			if (weekEnd > weekStart) {
				_week = " " + weekStart + "-" + weekEnd;
			} else {
				_week = " " + weekStart;
			}
		} else if (weekStart < 1 && dayStart >= 1) {
			// 选择月情况
			_week = " ?";
			if (dayEnd > dayStart) {
				_day = " " + dayStart + "-" + dayEnd;
			} else {
				_day = " " + dayStart;
			}
		}

		// Example: hours 8 to 18 and minutes 0 to 30, with every other argument -1, give "* 0-30
		// 8-18 ? * *".
		sb.append(_second).append(_minute).append(_hour).append(_day)
				.append(_month).append(_week).append(_year);

		return sb.toString();
	}

	/**
	 * 输入周 时 时 分 分最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPeriodsOfTimeByYearWeekMonthDayHourMinute(
			int[] weekStart, int hourStart, int hourEnd, int minuteStart,
			int minuteEnd) {
		StringBuilder sb = new StringBuilder();
		String _year = "";
		String _week = " *";
		String _month = " *";
		String _day = " ?";
		String _hour = " *";
		String _second = "*";

		if (hourStart >= 0 && hourEnd > hourStart) {
			_hour = " " + hourStart + "-" + hourEnd;
		} else if (hourStart >= 0) {
			_hour = " " + hourStart;
		}

		// Here minute is always written as a start-end range, with no sign check on either value.
		String _minute = " " + minuteStart + "-" + minuteEnd;

		// Weeks are joined with commas as given, and day stays ? whenever any week is listed.
		if (weekStart.length > 0) {
			for (int i = 0; i < weekStart.length; i++) {
				if (i == 0) {
					_week = " ";
				}

				_week += weekStart[i];

				if (i != weekStart.length - 1) {
					_week += ",";
				}
			}
			_day = " ?";
		}

		sb.append(_second).append(_minute).append(_hour).append(_day)
				.append(_month).append(_week).append(_year);

		return sb.toString();
	}

	/**
	 * 单个取值字段
	 */
	public static String getPointInTime(int time) {
		StringBuilder sb = new StringBuilder();

		// These three fragment helpers behave as in the newer format: " 5", " 1-5" and " 0/15".
		sb.append(" ").append(time);

		return sb.toString();
	}

	/**
	 * 区间字段
	 */
	public static String getPeriodsOfTime(int timeStart, int timeEnd) {
		StringBuilder sb = new StringBuilder();

		sb.append(" ").append(timeStart).append("-").append(timeEnd);

		return sb.toString();
	}

	/**
	 * 从0开始按步长取值的字段
	 * 
	 * @param time
	 *            步长
	 */
	public static String getIntervalsOfTime(int time) {
		StringBuilder sb = new StringBuilder();

		sb.append(" 0/").append(time);

		return sb.toString();
	}

	/**
	 * 输入时 分最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPointInTimeByHourMinute(int hour, int minute) {
		// Second is -1, so it keeps its default "0", and week and day stay at * and ?.
		String time = getPointInTimeByYearWeekMonthDayHourMinute(-1, -1, -1,
				-1, hour, minute, -1);

		return time;
	}

	/**
	 * 输入年 月 日 时 分最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPointInTimeByYearMonthDayHourMinute(int year,
			int month, int day, int hour, int minute) {
		String time = getPointInTimeByYearWeekMonthDayHourMinute(year, -1,
				month, day, hour, minute, -1);

		return time;
	}

	/**
	 * 输入周 时最终将返回：=秒 分 时 日 月 周 （年）
	 * 
	 * @param week
	 *            周
	 * @param hour
	 *            时
	 */
	public static String getPointInTimeByHourWeek(int week, int hour) {
		// Minute -1 keeps *, and second stays 0, so the string fires at second 0 of each minute in
		// that hour on that week value.
		String time = getPointInTimeByYearWeekMonthDayHourMinute(-1, week, -1,
				-1, hour, -1, -1);

		return time;
	}

	/**
	 * 输入 时 时 分 分最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPeriodsOfTimeByHourMinute(int hourStart,
			int hourEnd, int minuteStart, int minuteEnd) {
		// Both second bounds are -1, so the leading field stays *, which covers the whole matched
		// minutes.
		String time = getPeriodsOfTimeByYearWeekMonthDayHourMinute(-1, -1, -1,
				-1, -1, -1, -1, -1, hourStart, hourEnd, minuteStart, minuteEnd,
				-1, -1);

		return time;
	}

	/**
	 * 输入 周 时 时 最终将返回：=秒 分 时 日 月 周 （年）
	 */
	public static String getPeriodsOfTimeByHourWeek(int week, int hourStart,
			int hourEnd) {
		String time = getPeriodsOfTimeByYearWeekMonthDayHourMinute(-1, -1,
				week, -1, -1, -1, -1, -1, hourStart, hourEnd, -1, -1, -1, -1);

		return time;
	}

	// 将秒数拆分为小时、分钟和秒

	public static int getHours(int seconds) {
		// Whole hours by integer division: 3725 seconds gives 1.
		int hours = seconds / 60 / 60;

		return hours;
	}

	public static int getMinutes(int seconds) {
		// The seconds left after whole hours, counted in whole minutes: 3725 % 3600 = 125, and 125
		// / 60 = 2.
		int minutes = seconds % (60 * 60) / 60;

		return minutes;
	}

	public static int getSeconds(int seconds) {
		// 3725 % 60 = 5. Java's remainder keeps the sign of the dividend, so a negative input
		// yields zero or negative parts from all three helpers.
		int s = seconds % 60;

		return s;
	}

	/**
	 * 将日期和时、分区间转换为：* 分 时 日 月 ?
	 */
	public static String getPeriodsOfTimeByYearMonthDayHourMinute(int year,
			int month, int day, int hourStart, int hourEnd, int minuteStart,
			int minuteEnd) {
		String result;
		// 年没用上，忽略
		result = "* " + minuteStart + "-" + minuteEnd + " " + hourStart + "-"
				+ hourEnd + " " + day + " " + month + " ?";

		return result;
	}
}
