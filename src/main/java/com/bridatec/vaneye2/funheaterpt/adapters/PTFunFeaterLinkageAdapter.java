/*
 * Renders each linkage summary as a row showing the task name, time, AM or PM, a one-off date or
 * weekly days, and an enable toggle. getView splits the description at "#": the part before it
 * carries the task flag after its second colon, and the part after it is the TimeBean JSON. The
 * adapter keeps the caller's list reference rather than a copy. Flipping a toggle calls
 * modifyLinkageProperty, which changes the summary's enable flag, sends a property modify request
 * and, on failure, restores the old flag and redraws the rows.
 */
package com.bridatec.vaneye2.funheaterpt.adapters;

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
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterConstant;
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class PTFunFeaterLinkageAdapter extends BaseAdapter {

	private Context context;
	private List<LinkageSummary> linkageSummaries;
	private LayoutInflater mInflater;
	/**
	 * One holder field is reused for every getView call and is reassigned each time, either to a
	 * new holder or to the one tagged on a recycled row.
	 */
	ViewHolder holder = null;

	public PTFunFeaterLinkageAdapter(Context context,
			List<LinkageSummary> linkageSummaries) {
		super();
		this.context = context;
		this.linkageSummaries = linkageSummaries;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.air_cleaner_linkage_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final LinkageSummary linkageSummary = linkageSummaries.get(position);

		String desc = linkageSummary.getDesc();
		System.out.println("desc ------- > " + desc);
		// A description without "#" or with fewer than three colon-separated parts before it
		// throws here. An unknown task flag is shown raw.
		String[] desc_array = desc.split("#");
		String[] task_array = desc_array[0].split(":");
		if ("TIMING_WARM".equals(task_array[2]))
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[0]);
		else if ("TIMING_DRY".equals(task_array[2]))
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[1]);
		else if ("TIMING_AIR_CHANGE".equals(task_array[2]))
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[2]);
		else if ("TIMING_STANDBY".equals(task_array[2]))
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[3]);
		else
			holder.task.setText(task_array[2]);

		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1], TimeBean.class);
		try {

			// Hour 7 and minute 5 give the string "7:5", which is passed with "HH:mm" as both the
			// input and output pattern. If this throws, the stack trace is printed and a recycled
			// row keeps its previous time text.
			holder.hour_minute.setText(ConstructTimeConditionUtil
					.get_format_date_str("HH:mm", 
							new StringBuilder(String.valueOf(timeBean.getHourSingle())).append(":")
							.append(timeBean.getMinuteSingle()).toString(), 
							"HH:mm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Hour 12 and later show 下午 and hours 0 to 11 show 上午.
		if(timeBean.getHourSingle() < 12)
			holder.mor_after.setText("上午");
		else
			holder.mor_after.setText("下午");
		
		// Type 1 shows a single date with the suffix "（单次）" and type 2 shows weekdays with "（重复）".
		// Any other type leaves week_ymd untouched, so a recycled row keeps its old text.
		if(timeBean.getType() == 1) {
			try {
				holder.week_ymd.setText(new StringBuilder(String.valueOf(ConstructTimeConditionUtil
						.get_format_date_str( "yyyy年mm月dd日", 
								new StringBuilder(String.valueOf(timeBean.getYear()))
								.append("-")
								.append(timeBean.getMonth())
								.append("-")
								.append(timeBean.getDay()).toString(), 
								"yyyy-mm-dd"))).append("（单次）").toString()
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(timeBean.getType() == 2) {
			String weekDesc = PTFunFeaterUtil.get_repetition_desc_by_week(timeBean.getWeeks());
			holder.week_ymd.setText(
					new StringBuilder(String.valueOf(weekDesc)).append("（重复）").toString());
		}
			
	
		if(linkageSummary.getProperty().isEnable()) {
			holder.toggle_button.setToggleOn();
		} else {
			holder.toggle_button.setToggleOff();
		}
		
		// The listener is set again on every bind, so a recycled row's toggle acts on the summary
		// now shown at this position.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				
				modifyLinkageProperty(on, context, linkageSummary);
			}
		});
		return convertView;
	}
	/**
	 * A null summary is replaced by a blank one with a fresh BaseProperty, so the request still
	 * goes out. The enable value is saved in previous before it is changed, so the failure paths
	 * can restore it. Only one LinkageProperty is sent, and it carries the rule id as a string.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,
			LinkageSummary linkage_summary) {
		if(null == linkage_summary) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
			
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		final boolean previous = summary.getProperty().isEnable();
		// The summary's own property is changed before the request goes out, so the local state
		// shows the new value until a failed request puts the old one back.
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		LinkagePropertyModifyRequest request = new LinkagePropertyModifyRequest(
				AccountSP.getInstance(context).getToken(), linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// The cast needs context to be an Activity. After the flag is restored,
						// notifyDataSetChanged rebinds the rows so the toggle shows the old state
						// again.
						TokenExpired.isUserTokenExpired((Activity) context, code);
						summary.getProperty().setEnable(previous);
						PTFunFeaterLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onRequestException(ApiException e) {
						// An exception restores the flag the same way but skips the token expiry
						// check.
						summary.getProperty().setEnable(previous);
						PTFunFeaterLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onLinkagePropertyModifySuccess() {
					}
				});
		request.build();
	}
	/**
	 * Fields are filled by ViewUtils.inject from the row layout's ids and the holder is stored as
	 * the row view's tag for reuse.
	 */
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
