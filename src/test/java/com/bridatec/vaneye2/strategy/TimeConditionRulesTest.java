/*
 * Unit checks on ConstructTimeConditionUtil. construct_time_condition turns a TimeParamBean plan
 * into a LinkageCondition: its data carries a cron-style execute_time and its desc holds TimeBean
 * JSON. get_time_param_bean_by_ls turns that TimeBean back into a plan. construct_time_desc,
 * get_content_by_weeks and getWorkdayString render plans and weekday sets as text. A last test
 * checks the week, month and day start times given by the wifisocket package's
 * ConstructTimeConditionUtil.
 */
package com.bridatec.vaneye2.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

/** The time conditions that the time pickers build, and reading them back. */
@RunWith(RobolectricTestRunner.class)
public class TimeConditionRulesTest {

	/**
	 * Every plan shares the same start (7:30), end (9:05) and day fields; only the reservation
	 * type, the interval type and the weekdays vary. As the tests below show, (0,0) is once at a
	 * point, (1,0) weekly at a point, (0,1) a daily period and (1,1) a weekly period.
	 */
	private static TimeParamBean plan(int reservation, int interval, Integer... weeks) {
		TimeParamBean p = new TimeParamBean();
		p.setResevationType(reservation);
		p.setIntervalType(interval);
		p.setWeeks(new HashSet<Integer>(Arrays.asList(weeks)));
		p.setStartHour(7);
		p.setStartMinute(30);
		p.setEndHour(9);
		p.setEndMinute(5);
		p.setYear(2026);
		p.setMonth(12);
		p.setDay(14);
		return p;
	}

	private static Map<String, Object> data(LinkageCondition c) {
		// args[1] of a time condition is the data map; args[0] is the self element checked in the
		// first test.
		return ((LinkageConditionArgsTypeData) c.getArgs().get(1)).getData();
	}

	@Test
	public void onceAtAPointRunsOnThatDayAndReadsBack() {
		LinkageCondition c = ConstructTimeConditionUtil.construct_time_condition(null, plan(0, 0));
		LinkageConditionArgsTypeSelf self = (LinkageConditionArgsTypeSelf) c.getArgs().get(0);
		assertEquals("-FFFFFFFFFFFF", self.getData().getEp_id());
		assertEquals("-999", self.getData().getAccess_id());
		// The fields are seconds, minutes, hour, day of month, month and "?" for weekday: 0, 30
		// and 7 from the start time, 14 and 12 from plan()'s day and month.
		assertEquals("0 30 7 14 12 ?", data(c).get("execute_time"));
		// A once-at-a-point plan has no end, so -1 is stored.
		assertEquals(-1, data(c).get("task_end_time"));

		TimeBean bean = FastJsonTools.createJsonBean(c.getDesc(), TimeBean.class);
		// Desc types seen across these tests: 0 daily period, 1 once at a point, 2 weekly point, 3
		// weekly period.
		assertEquals(1, bean.getType());
		TimeParamBean back = ConstructTimeConditionUtil.get_time_param_bean_by_ls(bean);
		assertEquals(0, back.getResevationType());
		assertEquals(0, back.getIntervalType());
		assertEquals(7, back.getStartHour());
		assertEquals(30, back.getStartMinute());
		assertEquals(14, back.getDay());
	}

	@Test
	public void weeklyPointRunsOnTheChosenWeekdays() {
		// The weekdays are passed out of order to show that the cron field comes out sorted.
		LinkageCondition c = ConstructTimeConditionUtil.construct_time_condition(null, plan(1, 0, 6, 2, 4, 3, 5));
		// Day of month is "?" and month "*", with the chosen weekdays in ascending order.
		assertEquals("0 30 7 ? * 2,3,4,5,6", data(c).get("execute_time"));
		TimeBean bean = FastJsonTools.createJsonBean(c.getDesc(), TimeBean.class);
		assertEquals(2, bean.getType());
		TimeParamBean back = ConstructTimeConditionUtil.get_time_param_bean_by_ls(bean);
		assertEquals(1, back.getResevationType());
		assertEquals(0, back.getIntervalType());
		// Reads back as the same set whatever order the days were given in.
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5, 6)), back.getWeeks());
		// a linkage's desc keeps the plan after "#"
		assertEquals(bean.getWeeks(), FastJsonTools.createJsonBean(
				ConstructTimeConditionUtil.construct_time_desc(plan(1, 0, 2, 3, 4, 5, 6)), TimeBean.class).getWeeks());
	}

	@Test
	public void periodsMapToTheirTypesAndKeepStartAndEnd() {
		TimeBean daily = FastJsonTools.createJsonBean(
				ConstructTimeConditionUtil.construct_time_condition(null, plan(0, 1)).getDesc(), TimeBean.class);
		TimeBean weekly = FastJsonTools.createJsonBean(
				ConstructTimeConditionUtil.construct_time_condition(null, plan(1, 1, 1, 7)).getDesc(), TimeBean.class);
		// Both period plans keep their start and end in the TimeBean; the weekly one reads back
		// below as 7 to 9:05.
		assertEquals(0, daily.getType());
		assertEquals(3, weekly.getType());
		TimeParamBean back = ConstructTimeConditionUtil.get_time_param_bean_by_ls(weekly);
		assertEquals(1, back.getResevationType());
		assertEquals(1, back.getIntervalType());
		assertEquals(7, back.getStartHour());
		assertEquals(9, back.getEndHour());
		assertEquals(5, back.getEndMinute());
		// only point plans go into a linkage's desc
		assertEquals("", ConstructTimeConditionUtil.construct_time_desc(plan(0, 1)));
		assertFalse(ConstructTimeConditionUtil.construct_time_desc(plan(0, 0)).isEmpty());
	}

	@Test
	public void weekdaysReadMondayFirstAndWorkdaysByName() {
		// The set {7, 1, 2} prints in the order 2, 7, 1: taking java.util.Calendar's numbering,
		// Monday comes first and Sunday last.
		assertEquals("周一，周六，周日",
				ConstructTimeConditionUtil.get_content_by_weeks(new HashSet<Integer>(Arrays.asList(7, 1, 2))));
		// Exactly {2, 3, 4, 5, 6} prints as one workday word; any other set, such as {3, 4}, is
		// printed day by day.
		assertEquals("工作日",
				ConstructTimeConditionUtil.getWorkdayString(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5, 6))));
		assertEquals("周二，周三", ConstructTimeConditionUtil.getWorkdayString(new HashSet<Integer>(Arrays.asList(3, 4))));
	}

	@Test
	public void historyPeriodsStartAtMidnightOfTodayMondayAndTheFirst() throws Exception {
		Date now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil.getNowWeekBegin());
		// The week start must land on a Monday at hour 0, no later than now and less than seven
		// days before it.
		assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertTrue(!c.getTime().after(now) && now.getTime() - c.getTimeInMillis() < 7L * 24 * 3600 * 1000);
		c.setTime(com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil.getNowMonthBegin());
		// The month start must fall on day 1.
		assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
		c.setTime(com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil.getNowDayBegin());
		// The day start must fall on today's day of month at minute 0.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.MINUTE));
	}
}
