/*
 * Shows each linkage summary as one list row with a task name, a time, a morning or afternoon
 * label, a date or weekday text and an on/off toggle. Each row's data comes from the summary's
 * desc string: the part before "#" holds a colon-separated task flag, and the part after it is
 * JSON read into a TimeBean. Flipping a toggle calls modifyLinkageProperty, which changes the
 * summary's property in place and sends it to the server. A failed request restores the flag and
 * redraws the list.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.BaseProperty;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkagePropertyModifyRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.kpl.alarmhost.KPLAlarmhostTimingReservationActivity;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KPLAlarmHostLinkageAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	ViewHolder holder = null;
	private Context context;
	private List<LinkageSummary> linkageSummaries;
	private LayoutInflater mInflater;

	public KPLAlarmHostLinkageAdapter(Context context,
			List<LinkageSummary> linkageSummaries) {
		super();
		this.context = context;
		this.linkageSummaries = linkageSummaries;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return linkageSummaries.size();
	}

	@Override
	public Object getItem(int position) {
		return linkageSummaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.robot_sweeper_linkage_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		// desc must contain "#", and its first part must have at least three ":"-separated fields,
		// or indexing throws; for example "a:b:3#{...}" gives the task flag "3" and the JSON
		// "{...}".
		String[] desc_array = linkageSummary.getDesc().split("#");
		String[] task_array = desc_array[0].split(":");
		holder.task.setText(KPLAlarmhostTimingReservationActivity
				.get_task_name_by_flag(task_array[2]));
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1],
				TimeBean.class);
		try {
			// Builds the unpadded hour and minute, for example 7 and 5 give "7:5", and formats it
			// with the HH:mm pattern on both sides. On a ParseException the recycled view keeps
			// the previous row's text.
			holder.hour_minute
					.setText(ConstructTimeConditionUtil.get_format_date_str(
							"HH:mm", timeBean.getHourSingle() + ":"
									+ timeBean.getMinuteSingle(), "HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Hours 0 to 11 get the morning label (上午); 12 and later get the afternoon label (下午).
		if (timeBean.getHourSingle() < 12) {
			holder.mor_after.setText("上午");
		} else {
			holder.mor_after.setText("下午");
		}
		// Type 1 shows one calendar date and type 2 shows a weekly repeat; any other type leaves
		// week_ymd as a recycled view last set it.
		if (timeBean.getType() == 1) {// 单次
			try {
				holder.week_ymd
						.setText(ConstructTimeConditionUtil
								.get_format_date_str(
										"yyyy年mm月dd日",
										timeBean.getYear() + "-"
												+ timeBean.getMonth() + "-"
												+ timeBean.getDay(),
										"yyyy-mm-dd") + "（单次）");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (timeBean.getType() == 2) {// 重复
			Set<Integer> temp = timeBean.getWeeks();
			// All seven days show as every day; five days without 1 and 7, such as {2,3,4,5,6},
			// show as workdays; any other set is turned into day names by the util.
			if (temp.size() == 7) {
				holder.week_ymd
						.setText("每天（重复）");
			} else if (temp.size() == 5 && !temp.contains(1)
					&& !temp.contains(7)) {
				holder.week_ymd.setText("工作日（重复）");
			} else {
				holder.week_ymd.setText(ConstructTimeConditionUtil
						.get_content_by_weeks(timeBean.getWeeks()) + "（重复）");
			}
		}
		// The toggle is set from the stored enable flag before this row's listener is attached.
		if (linkageSummary.getProperty().isEnable()) {
			holder.toggle_button.setToggleOn();
		} else {
			holder.toggle_button.setToggleOff();
		}
		// The listener captures this row's summary, so a recycled view toggles the item it is now
		// showing, not the one it showed before.
		holder.toggle_button
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						modifyLinkageProperty(on, context, linkageSummary);
					}
				});
		return convertView;
	}

	/**
	 * Sets the enable flag on the summary's own property object in place and sends it as a
	 * one-element modify request; a failed request puts the old flag back and redraws the row. A
	 * null summary is sent with a fresh property and a default rule id.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,
			LinkageSummary linkage_summary) {
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// Saved before the flag is changed, so the failure callbacks can put it back.
		final boolean previous = summary.getProperty().isEnable();
		// The property object is shared with the summary in the adapter's list, so the row already
		// reflects the new state before the server answers.
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		new LinkagePropertyModifyRequest(
				AccountSP.getInstance(context).getToken(),
				linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errcode, String errmsg) {
						// This cast requires the adapter's context to be an Activity.
						TokenExpired
								.isUserTokenExpired((Activity) context, errcode);
						// Restores the flag, then redraws so getView resets the toggle from
						// isEnable.
						summary.getProperty().setEnable(previous);
						KPLAlarmHostLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onRequestException(ApiException e) {
						// Rolls back the same way as onRequestFailed, but does not check for an
						// expired token.
						summary.getProperty().setEnable(previous);
						KPLAlarmHostLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onLinkagePropertyModifySuccess() {
					}
				}).build();
	}

	/**
	 * Each field is filled by ViewUtils.inject from the view with the matching id in the row
	 * layout.
	 */
	public class ViewHolder {
		@ViewInject(R.id.task)
		TextView task;
		@ViewInject(R.id.mor_after)
		TextView mor_after;
		@ViewInject(R.id.hour_minute)
		TextView hour_minute;
		@ViewInject(R.id.week_ymd)
		TextView week_ymd;
		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;
	}
}
