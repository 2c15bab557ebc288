/*
 * Converts timer settings between the TimeParamBean used by the editing screens and the forms the
 * linkage server stores, and supplies the display helpers those screens use.
 * construct_time_condition maps the reservation type (by day or by week) and the interval type
 * (point or period) to a TimeBean type code from 0 to 3. It stores that bean's JSON as the
 * condition value and adds execute-time data. get_time_param_bean_by_ls reverses the mapping from
 * a stored summary or bean. The remaining static methods fill wheel pickers, name weekdays and
 * tasks, compare times, and format or shift dates; the constant name arrays are the only shared
 * state.
 */
package com.bridatec.vaneye2.aircleaner.util;

import android.content.Context;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageConditionTime;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.strategy.TimerLinkageUtils_old;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConstructTimeConditionUtil {


    /**
     * Builds the timer condition from the settings. The value is the JSON of a TimeBean whose type
     * code encodes the case: point daily is 1, period daily is 0, point weekly is 2 and period
     * weekly is 3. The args hold the timer self element followed by a data map with begin, execute
     * and end times. A combination outside these four keeps the placeholder value and gets no
     * execute_time entry.
     */
    public static LinkageCondition construct_time_condition(Context context, TimeParamBean time_param) {
        Map<String, Object> data_map = new HashMap<String, Object>();
        String comparator = "=";
        String value = "timer dp定时condition";
        Set<Integer> week = time_param.getWeeks();
        int hourStart = time_param.getStartHour();
        int minuteStart = time_param.getStartMinute();
        int hourEnd = time_param.getEndHour();
        int minuteEnd = time_param.getEndMinute();
        int year = time_param.getYear();
        int month = time_param.getMonth();
        int day = time_param.getDay();
        // The begin time is the wall-clock milliseconds at construction, so building the same
        // settings twice gives conditions that differ in this field.
        data_map.put("task_begin_time", System.currentTimeMillis());
//        time_desc时间类型(0-时间段内每天，1-时间点每天，2-时间点每周，3-时间段每周)
        if (time_param.getResevationType() == 0 && time_param.getIntervalType() == 0) {
            data_map.put("execute_time", TimerLinkageUtils_old.getPointInTimeByYearMonthDayHourMinute(0, time_param.getMonth(), time_param.getDay(), time_param.getStartHour(), time_param.getStartMinute()));
            TimeBean timeBean = new TimeBean(1, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            value = FastJsonTools.createJsonString(timeBean);
        } else if (time_param.getResevationType() == 0 && time_param.getIntervalType() == 1) {
            data_map.put("execute_time", TimerLinkageUtils_old.getPeriodsOfTimeByYearMonthDayHourMinute(year,
                month, day, time_param.getStartHour(), time_param.getEndHour(), time_param.getStartMinute(), time_param.getEndMinute()));
            TimeBean timeBean = new TimeBean(0, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            value = FastJsonTools.createJsonString(timeBean);
        } else if (time_param.getResevationType() == 1 && time_param.getIntervalType() == 0) {
            // The weekly cases copy the weekday set into an int array in the set's iteration
            // order, without sorting, for the TimerLinkageUtils_old helpers.
            int[] days = new int[time_param.getWeeks().size()];
            int i = 0;
            for (Integer d : time_param.getWeeks()) {
                days[i] = d;
                i++;
            }
            data_map.put("execute_time",
                TimerLinkageUtils_old.getPointInTimeByYearWeekMonthDayHourMinute(days, time_param.getStartHour(), time_param.getStartMinute()));
            TimeBean timeBean = new TimeBean(2, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            value = FastJsonTools.createJsonString(timeBean);
        } else if (time_param.getResevationType() == 1 && time_param.getIntervalType() == 1) {
            int[] days = new int[time_param.getWeeks().size()];
            int i = 0;
            for (Integer d : time_param.getWeeks()) {
                days[i] = d;
                i++;
            }
            data_map.put("execute_time", TimerLinkageUtils_old.getPeriodsOfTimeByYearWeekMonthDayHourMinute(days, time_param.getStartHour(),
                time_param.getEndHour(), time_param.getStartMinute(), time_param.getEndMinute()));
            TimeBean timeBean = new TimeBean(3, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            value = FastJsonTools.createJsonString(timeBean);
        }
        // The same -1 end time is stored for every case.
        data_map.put("task_end_time", -1);
        LinkageConditionArgsTypeData args_data = new LinkageConditionArgsTypeData(data_map);
        // The "-FFFFFFFFFFFF" element id is the marker CreateETLinkageUtil.getTimerSelfData
        // searches an arg's string form for to recognise a timer condition.
        LinkageConditionElement element = new LinkageConditionElement("-999", "-FFFFFFFFFFFF", TimerLinkageUtils_old.TIMER_DP_ID_VAL);
        LinkageConditionArgsTypeSelf args_self = new LinkageConditionArgsTypeSelf(element);
        List<Object> args = new ArrayList<Object>();
        args.add(args_self);
        args.add(args_data);
        // The interval type is handed to the condition separately from the JSON value.
        LinkageConditionTime cond_time = new LinkageConditionTime(comparator, value, args, time_param.getIntervalType());
        return cond_time;
    }

    /**
     * Returns the same TimeBean JSON that construct_time_condition uses as its value, but only for
     * point-in-time settings (daily type 1, weekly type 2); period settings return the empty
     * string.
     */
    public static String construct_time_desc(TimeParamBean time_param) {
        TimeBean timeBean = null;
        Set<Integer> week = time_param.getWeeks();
        int hourStart = time_param.getStartHour();
        int minuteStart = time_param.getStartMinute();
        int hourEnd = time_param.getEndHour();
        int minuteEnd = time_param.getEndMinute();
        int year = time_param.getYear();
        int month = time_param.getMonth();
        int day = time_param.getDay();
        String time_desc = "";
        if (time_param.getResevationType() == 0 && time_param.getIntervalType() == 0) {
            timeBean = new TimeBean(1, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            time_desc = FastJsonTools.createJsonString(timeBean);
        } else if (time_param.getResevationType() == 1 && time_param.getIntervalType() == 0) {
            timeBean = new TimeBean(2, week, hourStart, minuteStart, hourStart, minuteStart, hourEnd, minuteEnd, year, month, day);
            time_desc = FastJsonTools.createJsonString(timeBean);
        }
        return time_desc;
    }

//    预约类型0按天预约，1按周预约
//    时间类型0固定时间，1时间段

    public static void init_CycleWheelView(CycleWheelView view, int type) {
        // Type 0 gives 24 hour labels, type 1 gives 60 minute labels, and type 2 gives one blank
        // label for a separator column; any other type passes null to setLabels.
        List<String> labels = null;
        if (type == 0) {
            labels = init_hours();
        } else if (type == 1) {
            labels = init_minutes();
        } else if (type == 2) {
            labels = init_devide();
        }
        view.setLabels(labels);
        try {
            // A failure to set the five-row wheel size is only printed, and configuration carries
            // on with the remaining settings.
            view.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        // The separator column does not wrap, while the hour and minute wheels cycle so the last
        // label is followed by the first.
        if (type == 2) {
            view.setCycleEnable(false);
        } else {
            view.setCycleEnable(true);
        }
        // Every wheel starts at position 30 whatever its type or label count.
        view.setSelection(30);
        view.setAlphaGradual(0.6f);
//          设置分割线颜色和宽度
        view.setDivider(0xFF00b6ff, 2);
        view.setSolid(0xFFFFFFFF, 0xFFFFFFFF);
//          设置labels颜色
        view.setLabelColor(0xFFc5c5c5);
//          设置选中的label颜色
        view.setLabelSelectColor(0xFF000000);
    }

    /**
     * Builds zero-padded two-digit labels "00" to "23", so a label's index equals the hour it
     * shows.
     */
    public static List<String> init_hours() {
        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        return hours;
    }

    /**
     * Builds zero-padded labels "00" to "59", so the index equals the minute value.
     */
    public static List<String> init_minutes() {
        List<String> minutes = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        return minutes;
    }

    public static List<String> init_devide() {
        List<String> hours = new ArrayList<String>();
        hours.add("");
        return hours;
    }

    /**
     * Weekday labels are stored Sunday first; getWeekName takes positions 1 to 7 with 1 for Sunday
     * and subtracts one. WEEKS_ANOTHER holds alternative wording in the same order.
     */
    public static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    public static final String[] WEEKS_ANOTHER = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getWeekName(int position) {
        // A position outside 1 to 7 throws ArrayIndexOutOfBoundsException.
        return WEEKS[position - 1];
    }

    public static String getWeekNameAnother(int position) {
        return WEEKS_ANOTHER[position - 1];
    }

    public static String getWorkdayString(Set<Integer> workdays) {
        String workday_str = "";
        // Collapses only the exact set {2,3,4,5,6} into the single workday label. Any other set,
        // even one with Saturday added, keeps the joined list.
        workday_str = get_content_by_weeks(workdays);
        if (workday_str.equals("周一，周二，周三，周四，周五")) {
            workday_str = "工作日";
        }
        return workday_str;
    }

    /**
     * Sorts the days, joins their names with full-width commas and moves Sunday (1) to the end so
     * the list reads Monday first. For example, {1,2,6} gives the Monday, Friday and Sunday labels
     * in that order. The trailing comma is cut by substring, so an empty set makes substring(0,
     * -1) throw.
     */
    public static String get_content_by_weeks(Set<Integer> workdays) {
        String workday_str = "";
        String workday_sunday = "";
        List<Integer> list_num = new ArrayList<Integer>(workdays);
        Collections.sort(list_num);
        for (Integer i : list_num) {
            if (i == 1) {
                workday_sunday += "" + getWeekName(i) + "，";
            } else {
                workday_str += "" + getWeekName(i) + "，";
            }
        }
        workday_str += workday_sunday;
        workday_str = workday_str.substring(0, workday_str.length() - 1);
        return workday_str;
    }

    //    时间段选择
    public static boolean time_compare(int h1, int m1, int h2, int m2) {
        // Converts both times to minutes since midnight and returns true only when the second is
        // strictly later. For example, 8:30 against 9:00 gives 510 and 540, which is true. Equal
        // times give false, and so does a span past midnight such as 23:00 to 01:00.
        int min1 = h1 * 60 + m1;
        int min2 = h2 * 60 + m2;
        return min2 - min1 > 0;
    }

    /**
     * The "yyyy-MM-dd" date a submitted timer stores: ymd, except that a one-off timer (type 0)
     * whose screen does not show the one-off option keeps its own stored date when that lies later.
     */
    public static String stored_date(TimeParamBean time_param, boolean one_off_shown, String ymd) {
        // ymd must have three numeric dash-separated parts, or parsing throws. Packing
        // year*10000+month*100+day keeps dates ordered because month and day stay below 100.
        String[] ymds = ymd.split("-");
        boolean later = time_param.getYear() * 10000 + time_param.getMonth() * 100 + time_param.getDay()
                > Integer.valueOf(ymds[0]) * 10000 + Integer.valueOf(ymds[1]) * 100 + Integer.valueOf(ymds[2]);
        // The bean's own date is joined from plain ints, so single-digit months and days come back
        // unpadded, unlike a yyyy-MM-dd ymd.
        return time_param.getResevationType() == 0 && !one_off_shown && later
                ? time_param.getYear() + "-" + time_param.getMonth() + "-" + time_param.getDay() : ymd;
    }

    public static long time_diff(Date bDate, Date rDate) {
        long subValue = 0;
        long b = bDate.getTime();
        long r = rDate.getTime();
        // Counts whole hours from bDate to rDate. Integer division truncates toward zero, so 90
        // minutes gives 1 and minus 90 minutes gives -1.
        subValue = (r - b) / (1000 * 60 * 60);
        return subValue;
    }

    public static long time_diff_day(Date bDate, Date rDate) {
        long subValue = 0;
        long b = bDate.getTime();
        long r = rDate.getTime();
        // Counts elapsed 24-hour blocks, not calendar days, so late evening to the next morning
        // gives 0. The product 86,400,000 still fits in an int.
        subValue = (r - b) / (1000 * 60 * 60 * 24);
        return subValue;
    }

    public static String get_today_date(String pattern) {
        Date today = new Date();
        return get_format_date(pattern, today);
    }

    public static String get_format_date(String pattern, Date date) {
        // Uses the default locale and time zone; a fresh SimpleDateFormat per call means no
        // formatter instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date get_format_date(String pattern, String datestr) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(datestr);
    }

    public static String get_format_date_str(String pattern, String datestr, String datepattern) throws Exception {
        // Parses datestr with datepattern and renders the result with pattern; a string that does
        // not match datepattern throws ParseException.
        SimpleDateFormat sdf1 = new SimpleDateFormat(datepattern);
        SimpleDateFormat sdf2 = new SimpleDateFormat(pattern);
        return sdf2.format(sdf1.parse(datestr));
    }

    //    仅适合yyyy-MM-dd格式
    public static String get_pre_or_after_date(String current_date, int positon) throws ParseException {
        Calendar c = Calendar.getInstance();
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(current_date);
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so the day may overflow into the next or previous month.
        // For example, day 31 plus 1 becomes the 1st of the following month, and a negative
        // positon moves backwards.
        c.set(Calendar.DATE, day + positon);
        String preDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return preDate;
    }

    public static Date get_pre_or_after_date(Date current_date, int positon) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(current_date);
        int day = c.get(Calendar.DATE);
        // The same month rollover applies here, and the time of day is kept.
        c.set(Calendar.DATE, day + positon);
        return c.getTime();
    }

    public static TimeParamBean get_time_param_bean_by_ls(Object linkageSummary) {
        TimeParamBean timeParamBean = new TimeParamBean();
        TimeBean timeBean = null;
        // Accepts a LinkageSummary whose desc holds TimeBean JSON after the first "#", or a
        // TimeBean directly. Any other object, including null, yields a bean with default values.
        // A desc without "#" throws ArrayIndexOutOfBoundsException.
        if(linkageSummary instanceof LinkageSummary){
            LinkageSummary s = (LinkageSummary) linkageSummary;
            String[] talk_times = s.getDesc().split("#");
            timeBean = FastJsonTools.createJsonBean(talk_times[1], TimeBean.class);
        }else if(linkageSummary instanceof TimeBean){
            timeBean = (TimeBean)linkageSummary;
        }else{
            return timeParamBean;
        }
        // Inverts the codes written by construct_time_condition: point types 1 and 2 read the
        // single hour and minute, while period types 0 and 3 read the start pair. An unknown type
        // leaves reservation, interval and start unset but still copies the fields below.
        if (timeBean.getType() == 0) {
            timeParamBean.setResevationType(0);
            timeParamBean.setIntervalType(1);
            timeParamBean.setStartHour(timeBean.getHourStart());
            timeParamBean.setStartMinute(timeBean.getMinuteStart());
        } else if (timeBean.getType() == 1) {
            timeParamBean.setResevationType(0);
            timeParamBean.setIntervalType(0);
            timeParamBean.setStartHour(timeBean.getHourSingle());
            timeParamBean.setStartMinute(timeBean.getMinuteSingle());
        } else if (timeBean.getType() == 2) {
            timeParamBean.setResevationType(1);
            timeParamBean.setIntervalType(0);
            timeParamBean.setStartHour(timeBean.getHourSingle());
            timeParamBean.setStartMinute(timeBean.getMinuteSingle());
        } else if (timeBean.getType() == 3) {
            timeParamBean.setResevationType(1);
            timeParamBean.setIntervalType(1);
            timeParamBean.setStartHour(timeBean.getHourStart());
            timeParamBean.setStartMinute(timeBean.getMinuteStart());
        }
        timeParamBean.setDay(timeBean.getDay());
        timeParamBean.setEndHour(timeBean.getHourEnd());
        timeParamBean.setEndMinute(timeBean.getMinuteEnd());
        timeParamBean.setMonth(timeBean.getMonth());
        timeParamBean.setYear(timeBean.getYear());
        Set<Integer> weeks = timeBean.getWeeks();
        timeParamBean.setWeeks(weeks);
        return timeParamBean;
    }


    static String[] task_names = new String[]{"开机", "开机自动模式", "开机睡眠模式", "关机"};
    static String[] kpl_task_names = new String[]{"打开", "关闭"};

    public static String get_task_name_by_flag(String task_flag) {
        // Unknown or null flags fall back to index 0, the same name that "powertrue" maps to.
        String task_name = task_names[0];
        if ("powertrue".equals(task_flag)) {
            task_name = task_names[0];
        } else if ("modeauto".equals(task_flag)) {
            task_name = task_names[1];
        } else if ("modesleep".equals(task_flag)) {
            task_name = task_names[2];
        } else if ("powerfalse".equals(task_flag)) {
            task_name = task_names[3];
        }
        return task_name;
    }

    public static String get_kpl_task_name_by_flag(String task_flag) {
        // Unknown or null flags fall back to the first name, as "powertrue" does.
        String task_name = kpl_task_names[0];
        if ("powertrue".equals(task_flag)) {
            task_name = kpl_task_names[0];
        } else if ("powerfalse".equals(task_flag)) {
            task_name = kpl_task_names[1];
        }
        return task_name;
    }

}
