/*
 * Covers the time-condition screen and the deletion of timed tasks. The first three tests open
 * CommonSelectTimeConditionActivity with a start of 06:45 and drive its repetition or period
 * popups. They submit, then decode the returned LinkageCondition, whose desc holds a TimeBean as
 * JSON. The last test saves a timed task through CreateLinkageUtil and deletes it from
 * TimingLinkageManageActivity. It then polls the cloud's mode list until it is empty. The helpers
 * run in order: open, popup while choosing, submit, and last plan to read the result.
 */
package com.bridatec.vaneye2.strategy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.msg.MessageSettingsActivity;
import com.bridatec.vaneye2.msg.TimingLinkageManageActivity;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The time and repetition pickers that timed tasks and time conditions are set with; timed tasks deleted. */
@RunWith(RobolectricTestRunner.class)
public class TimedTaskJobTest {

	/**
	 * The start of 06:45 set here is what the workday test's execute_time string expects, so
	 * changing it changes that assertion.
	 */
	private CommonSelectTimeConditionActivity open() {
		TimeParamBean plan = new TimeParamBean();
		plan.setStartHour(6);
		plan.setStartMinute(45);
		// The plan goes in under the "timeBean" extra, the key the activity reads its starting
		// values from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSelectTimeConditionActivity.class);
		intent.putExtra("timeBean", plan);
		return Robolectric.buildActivity(CommonSelectTimeConditionActivity.class, intent).setup().get();
	}

	private static PopupWindow popup() {
		// The popup is shown from the main looper's queue, so the queue is drained before asking
		// for the latest window; without it the call can return an older popup or none.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static LinkageCondition submit(Activity activity) {
		// Submitting must finish with RESULT_OK; the condition then travels in the result intent
		// under "time-condition".
		activity.findViewById(R.id.submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (LinkageCondition) shadowOf(activity).getResultIntent().getSerializableExtra("time-condition");
	}

	private static TimeBean plan(LinkageCondition c) {
		// The condition's desc is the TimeBean serialised as JSON, so parsing it back shows the
		// chosen type and weekdays.
		return FastJsonTools.createJsonBean(c.getDesc(), TimeBean.class);
	}

	@Test
	public void workdaysRepeatTheTaskMondayToFriday() {
		CommonSelectTimeConditionActivity activity = open();
		activity.findViewById(R.id.repetition_layout).performClick();
		// repetition1 is the workday entry; clicking it closes the popup and writes the label,
		// which shows only after the looper is idled.
		popup().getContentView().findViewById(R.id.repetition1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("工作日", ((TextView) activity.findViewById(R.id.repetition_content)).getText().toString());

		LinkageCondition c = submit(activity);
		// Type 2 is what both weekday tests expect for a repeat on set weekdays.
		assertEquals(2, plan(c).getType());
		// The weekdays are numbered with Sunday as 1, so Monday to Friday are 2 to 6.
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5, 6)), plan(c).getWeeks());
		// The second arg carries the schedule in cron form: second 0, minute 45, hour 6, any day
		// of month, every month, weekdays 2 to 6.
		assertEquals("0 45 6 ? * 2,3,4,5,6", ((LinkageConditionArgsTypeData) c.getArgs().get(1)).getData().get("execute_time"));
	}

	@Test
	public void chosenWeekdaysAreStoredSundayAsOne() {
		CommonSelectTimeConditionActivity activity = open();
		activity.findViewById(R.id.repetition_layout).performClick();
		// repetition2 opens a second popup listing single days, fetched again through popup().
		popup().getContentView().findViewById(R.id.repetition2).performClick();
		PopupWindow days = popup();
		ListView list = (ListView) days.getContentView().findViewById(R.id.dr_listview);
		// rows run Monday to Sunday: pick Saturday and Sunday
		((CheckBox) list.getAdapter().getView(5, null, list).findViewById(R.id.status)).setChecked(true);
		((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.status)).setChecked(true);
		// Confirming reads the checkboxes of the rows the adapter made; the label lists the days
		// in row order, Saturday before Sunday.
		days.getContentView().findViewById(R.id.dr_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("周六，周日", ((TextView) activity.findViewById(R.id.repetition_content)).getText().toString());

		TimeBean bean = plan(submit(activity));
		assertEquals(2, bean.getType());
		// Saturday is stored as 7 and Sunday as 1, the same numbering as the workday test.
		assertEquals(new HashSet<Integer>(Arrays.asList(7, 1)), bean.getWeeks());
	}

	@Test
	public void aPeriodMustEndAfterItStarts() {
		CommonSelectTimeConditionActivity activity = open();
		// The time-type popup's interval1 entry switches the screen from a single time to a start
		// and end period.
		activity.findViewById(R.id.time_type_layout).performClick();
		popup().getContentView().findViewById(R.id.interval1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the wheels now read 00:00 to 00:01, and the plan keeps what they show; the end turned back to 00:00
		((CycleWheelView) activity.findViewById(R.id.end_minute)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.submit).performClick();
		// The toast text is the period error; the test fails if submitting an end equal to the
		// start gives no toast or another one.
		assertEquals("时间段选择结束时间必须比开始时间大", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** A timed task deleted from the message settings' list goes from the cloud with its mode. */
	@Test
	public void aDeletedTimedTaskLeavesNoMode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The returned token is what the mode-list queries below are made with.
		String token = CloudSession.signIn(context);
		// saved as a timing reservation saves it: its mode, then its rule
		TimeParamBean plan = new TimeParamBean();
		plan.setStartHour(7);
		// A one-element array lets the anonymous listener write back: 0 means no answer yet, -1
		// failure, anything else the new linkage id.
		final int[] id = {0};
		new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId, String srcData, String type) {
				id[0] = linkageId;
			}

			@Override
			public void onFailedComplete(int linkageId, String errorMessage) {
				id[0] = -1;
			}
		}, context).createModifyModeLinkage("起床", new ArrayList<ModeAction>(), new ArrayList<ModeAlert>(), 0, 0, 0,
				"anonymity_linkage:ep1:time:起床#" + ConstructTimeConditionUtil.construct_time_desc(plan),
				Arrays.asList(ConstructTimeConditionUtil.construct_time_condition(context, plan)), null);
		// Waits until either callback has set the id. A failure also ends the wait, so the next
		// line is what checks that a mode was made.
		CloudSession.await(() -> id[0] != 0);
		// Exactly one mode must exist before deleting, so the empty list below can only come from
		// the delete.
		assertEquals(1, JSON.parseArray(CloudSession.get("mode/mode_list?user_token=" + token)).size());

		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
		settings.findViewById(R.id.timing_linkage_manage).performClick();
		TimingLinkageManageActivity timed = Robolectric.buildActivity(TimingLinkageManageActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) timed.findViewById(R.id.listView);
		// The list fills asynchronously from the cloud, so it is polled until the task's single
		// row is there.
		CloudSession.await(() -> list.getAdapter().getCount() == 1);
		// the row's swipe menu holds its delete button
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		// The wait on an empty mode list is the check itself: the mode was removed along with the
		// task.
		CloudSession.await(() -> JSON.parseArray(CloudSession.get("mode/mode_list?user_token=" + token)).isEmpty());
	}
}
