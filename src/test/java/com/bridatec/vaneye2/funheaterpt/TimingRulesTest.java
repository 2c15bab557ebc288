/*
 * Plain JUnit checks, run without Robolectric, of three PTFunFeater helpers: the text for a set of
 * weekdays, the task name for a timing flag, and the order WeekComparator gives. Days are numbered
 * with 1 as Sunday and 7 as Saturday.
 */
package com.bridatec.vaneye2.funheaterpt;

import static org.junit.Assert.assertEquals;

import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterConstant;
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterUtil;
import com.bridatec.vaneye2.funheaterpt.util.WeekComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** How the bathroom heater's timers are named and their days described and ordered. */
public class TimingRulesTest {

	/**
	 * Builds the day set the helpers take; with no arguments the set is empty, which has a
	 * description of its own.
	 */
	private static HashSet<Integer> days(Integer... d) {
		return new HashSet<Integer>(Arrays.asList(d));
	}

	@Test
	public void repetitionDescriptions() {
		assertEquals("只执行一次", PTFunFeaterUtil.get_repetition_desc_by_week(days()));
		// Days 2 to 6 are Monday to Friday in this numbering, so this exact set gets a single word
		// rather than a list.
		assertEquals("工作日", PTFunFeaterUtil.get_repetition_desc_by_week(days(2, 3, 4, 5, 6)));
		assertEquals("每天", PTFunFeaterUtil.get_repetition_desc_by_week(days(1, 2, 3, 4, 5, 6, 7)));
		// five days that take in a weekend day are listed, Sunday (1) last
		assertEquals("周一，周二，周三，周四，周日", PTFunFeaterUtil.get_repetition_desc_by_week(days(1, 2, 3, 4, 5)));
	}

	@Test
	public void taskNames() {
		assertEquals("干燥", PTFunFeaterUtil.get_task_name_by_flag(PTFunFeaterConstant.TIMING_DRY));
		assertEquals("待机", PTFunFeaterUtil.get_task_name_by_flag(PTFunFeaterConstant.TIMING_STANDBY));
		// an unknown rule property reads as the first task
		assertEquals("取暖", PTFunFeaterUtil.get_task_name_by_flag("unknown"));
	}

	@Test
	public void sundayLast() {
		List<Integer> d = new ArrayList<Integer>(Arrays.asList(1, 7, 2, 4));
		Collections.sort(d, new WeekComparator());
		// WeekComparator sorts 1, 7, 2, 4 into 2, 4, 7, 1: ascending, except that 1 (Sunday) moves
		// to the end.
		assertEquals(Arrays.asList(2, 4, 7, 1), d);
	}
}
