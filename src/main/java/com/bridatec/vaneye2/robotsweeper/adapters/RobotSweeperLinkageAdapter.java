/*
 * Binds each timed plan to a list row showing its power action, time of day, half-day label, date
 * or weekday repetition and an enable switch. getView splits the plan description: the part before
 * "#" carries the task flag in its third colon field, and the part after is a TimeBean JSON.
 * Toggling the switch calls modifyLinkageProperty with that row's summary. The adapter reads the
 * caller's list directly, so changes the caller makes there show on the next redraw.
 */
package com.bridatec.vaneye2.robotsweeper.adapters;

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
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RobotSweeperLinkageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	
	private List<LinkageSummary> linkageSummaries;
	
	/**
	 * Label for "powertrue" at index 0 and for "powerfalse" at index 1.
	 */
	private String [] task_names = {"打开","关闭"};
	
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	ViewHolder holder = null;
	
	public RobotSweeperLinkageAdapter(Context context,List<LinkageSummary> linkageSummaries)
	{
		this.context = context;
		// Keeps the caller's list itself, so the activity's clear, add and remove are what
		// getCount and getView see.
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
		// The id is the list position, so it shifts when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			// Holder views are injected once per new row and cached in the tag; recycled rows
			// reuse them.
			convertView = mInflater.inflate(R.layout.robot_sweeper_linkage_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		
		String[] desc_array = linkageSummary.getDesc().split("#");
		String [] task_array = desc_array[0].split(":");
		
		// A flag matching neither value leaves the task text from the plan this recycled row
		// showed before.
		if("powertrue".equals(task_array[2])){
			
			holder.task.setText(task_names[0]);
		}
		else if ("powerfalse".equals(task_array[2])) {
			
			holder.task.setText(task_names[1]);
		}
		
		// Requires the description to contain "#", with the time JSON after it.
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1],
				TimeBean.class);
		
		try {
			// Reformats hour and minute through "HH:mm" so single digits are padded, e.g. hour 9
			// and minute 5 become "09:05".
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm", timeBean.getHourSingle() + ":"+ timeBean.getMinuteSingle(), "HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Hours 0 to 11 take the first label and 12 to 23 the second; hour_minute stays in 24-hour
		// form.
		if (timeBean.getHourSingle() < 12) {
			holder.mor_after.setText("上午");
		} else {
			holder.mor_after.setText("下午");
		}
		
		// Type 1 is a single date and type 2 a weekly repeat; any other type leaves week_ymd as
		// the recycled row had it.
		if(timeBean.getType() == 1)
		{
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", timeBean.getYear() + "-"+ timeBean.getMonth() + "-"
						+ timeBean.getDay(), "yyyy-mm-dd")+"（单次）");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if(timeBean.getType() == 2)
		{
			Set<Integer> temp = timeBean.getWeeks();
			if(temp.size() == 7){
				
				holder.week_ymd.setText("每天（重复）");
			}
			else if(temp.size() == 5 && !temp.contains(1) && !temp.contains(7))
			{
				holder.week_ymd.setText("工作日（重复）");
			}
			else{
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks())+"（重复）");
			}
		}
		
		// The switch shows the stored enable flag, and the listener set next is bound to this
		// row's summary, replacing the one for the row's previous plan.
		if(linkageSummary.getProperty().isEnable()){
			holder.toggle_button.setToggleOn();
		}
		else{
			holder.toggle_button.setToggleOff();
		}
		
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on, context, linkageSummary);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Sends the enable flag for one plan; the local summary is changed first, and a failed request
	 * puts the old flag back and redraws the row.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,
			LinkageSummary linkage_summary) {
		// A null summary is replaced with a new one holding an empty property, so the calls below
		// have objects to work on.
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();

		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		final boolean previous = summary.getProperty().isEnable();
		// The flag is written to the same property object the request carries, so the server
		// receives the new value.
		linkage_summary.getProperty().setEnable(checked);

		linkageProperty.setProperty(linkage_summary.getProperty());
		// The rule id is sent as a string.
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));

		linkagePropertyList.add(linkageProperty);

		new LinkagePropertyModifyRequest(AccountSP.getInstance(context)
				.getToken(), linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String result_code,
							String result_description) {
						// Its result is not used; the flag is restored whether or not the token
						// expired.
						TokenExpired.isUserTokenExpired((Activity) context,
								result_code);
						summary.getProperty().setEnable(previous);
						RobotSweeperLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onRequestException(ApiException e) {
						summary.getProperty().setEnable(previous);
						RobotSweeperLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onLinkagePropertyModifySuccess() {
					}
				}).build();
	}
	
	/**
	 * Views of one row, filled by ViewUtils.inject from the ids in the annotations.
	 */
	public class ViewHolder{
		
		@ViewInject(R.id.task)
		TextView task;
		
		@ViewInject(R.id.hour_minute)
		TextView hour_minute;
		
		@ViewInject(R.id.mor_after)
		TextView mor_after;
		
		@ViewInject(R.id.week_ymd)
		TextView week_ymd;
		
		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;
		
	}

}
