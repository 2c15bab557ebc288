/*
 * Binds a list of linkage summaries to rows that show a task label, a trigger time, a single date
 * or repeating weekdays, and an on/off toggle. getView splits each summary's desc into a
 * colon-separated task part and a time JSON parsed into a TimeBean, then fills a recycled
 * ViewHolder. Toggling a row calls modifyLinkageProperty, which sets enable on that same summary
 * object before sending the change, so the list and the row agree. On failure the old value is
 * restored and the whole list redrawn.
 */
package com.bridatec.vaneye2.camera.timing;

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
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class CameraLinkageAdapter extends BaseAdapter {
	private Context context;
	private List<LinkageSummary> linkageSummaries;
	private LayoutInflater mInflater;
	/**
	 * Set by each getView call to the holder of the row being bound; it only means something
	 * within that call.
	 */
	ViewHolder holder = null;
	/**
	 * Labels indexed 0 to 3 for the keys powertrue, modeauto, modesleep and powerfalse in getView.
	 */
	private String[] task_names = new String[] { "开机", "开机自动模式", "开机睡眠模式",
			"关机" };

	public CameraLinkageAdapter(Context context,
			List<LinkageSummary> linkageSummaries) {
		this.context = context;
		this.linkageSummaries = linkageSummaries;
		this.mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its injected holder as its tag, so inflation and
		// injection happen once per row view.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.air_cleaner_linkage_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		String desc = linkageSummary.getDesc();
		System.out.println("desc ------- > " + desc);
		// desc holds the task part and the time JSON, separated by '#'
		String[] desc_array = desc.split("#");

		// The key is field 2, so the task part needs at least three colon-separated fields; e.g.
		// a:b:modeauto picks task_names[1].
		String[] task_array = desc_array[0].split(":");

		// Known keys map to fixed labels in task_names order; any other key shows field 3, or the key
		// itself when there is none (a gas-alarm timer is anonymity_linkage:<ep>:time#...).
		if ("powertrue".equals(task_array[2])) {
			holder.task.setText(task_names[0]);
		} else if ("modeauto".equals(task_array[2])) {
			holder.task.setText(task_names[1]);
		} else if ("modesleep".equals(task_array[2])) {
			holder.task.setText(task_names[2]);
		} else if ("powerfalse".equals(task_array[2])) {
			holder.task.setText(task_names[3]);
		} else {
			holder.task.setText(task_array[task_array.length > 3 ? 3 : 2]);
		}

		// desc_array[1] exists only when desc contains '#'; the parsed TimeBean drives every time
		// field below.
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1],
				TimeBean.class);
		try {
			// Hour and minute are joined as H:M text and passed through get_format_date_str with
			// HH:mm patterns; a thrown exception is only logged, leaving the view's previous text.
			holder.hour_minute.setText(ConstructTimeConditionUtil
					.get_format_date_str(
							"HH:mm",
							timeBean.getHourSingle() + ":"
									+ timeBean.getMinuteSingle(), "HH:mm"));

		}  catch (Exception e) {
			e.printStackTrace();
		}

		// Hours 0 to 11 get the first label and 12 and above the second, so hour 12 shows the
		// afternoon label.
		if (timeBean.getHourSingle() < 12) {
			holder.mor_after.setText("上午");
		} else
			holder.mor_after.setText("下午");

		// Type 1 shows a one-off date built as year-month-day and type 2 the weekday description;
		// with any other type week_ymd keeps whatever it held.
		if (timeBean.getType() == 1) {
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil
						.get_format_date_str("yyyy年mm月dd日", timeBean.getYear()
								+ "-" + timeBean.getMonth() + "-"
								+ timeBean.getDay(), "yyyy-mm-dd")
						+ "（单次）");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (timeBean.getType() == 2) {
			String weekDesc = ConstructTimeConditionUtil
					.getWorkdayString(timeBean.getWeeks());
			holder.week_ymd.setText(weekDesc + "（重复）");
		}

		// The toggle mirrors the stored enable flag, which modifyLinkageProperty may have changed
		// or rolled back.
		if (linkageSummary.getProperty().isEnable()) {
			holder.toggle_button.setToggleOn();
		} else {
			holder.toggle_button.setToggleOff();
		}

		// Each bind installs a new listener capturing this row's summary, so a recycled view never
		// toggles the summary it showed before.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on, context, linkageSummary);
			}
		});

		return convertView;
	}

	/**
	 * Sets enable on the summary held by the list, so the row shows the new state until a failed
	 * request puts the old one back; the request carries only this rule.
	 */
	protected void modifyLinkageProperty(boolean checked, Context context,
			LinkageSummary linkage_summary) {
		// A null summary gets an empty one with a fresh property so the calls below don't fail;
		// its change then reaches no row in the list.
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// Captured before the change so either failure path can put it back.
		final boolean previous = summary.getProperty().isEnable();
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		new LinkagePropertyModifyRequest(
				AccountSP.getInstance(context).getToken(), linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String status, String err) {
						// The cast requires the context passed in to be an Activity.
						TokenExpired.isUserTokenExpired((Activity)context, status);
						// Restoring and notifying redraws the row so the toggle returns to its old
						// position.
						summary.getProperty().setEnable(previous);
						CameraLinkageAdapter.this.notifyDataSetChanged();

					}

					@Override
					public void onRequestException(ApiException e) {
						summary.getProperty().setEnable(previous);
						CameraLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onLinkagePropertyModifySuccess() {
					}
				}).build();
	}

	public class ViewHolder {

		@ViewInject(R.id.task)
		TextView task;

		@ViewInject(R.id.week_ymd)
		TextView week_ymd;

		@ViewInject(R.id.hour_minute)
		TextView hour_minute;

		@ViewInject(R.id.mor_after)
		TextView mor_after;

		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;

	}
}
