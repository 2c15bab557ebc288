/*
 * Shows each linkage rule of a light dimmer as one list row and lets the user switch the rule on
 * or off. getView splits the rule's description on '#'. The third ':'-separated token of the first
 * part picks a power label. The second part is JSON read into a TimeBean, which gives the time, a
 * before/after-noon label, and either a one-off date or a weekly repeat text. The row's toggle
 * mirrors the rule's enable flag, and each toggle goes to modifyLinkageProperty. That method
 * changes the summary at once and restores it through notifyDataSetChanged if the request fails.
 */
package com.bridatec.vaneye2.light.dimmer.adapters;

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
import com.bridatec.vaneye2.light.dimmer.util.LightDimmerConstant;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LightDimmerLinkageAdapter extends BaseAdapter{
	/**
	 * One holder field is shared by all rows; getView reassigns it on every call before touching
	 * any view.
	 */
	ViewHolder holder =null;
	private Context context;
	private LayoutInflater mInflater;
	private List<LinkageSummary> linkageSummaries;
	/**
	 * Labels are picked by index in getView: 0 for CLOSE_POWER, 1 for OPEN_POWER_30, 2 for
	 * OPEN_POWER_60 and 3 for OPEN_POWER_100.
	 */
	private String[] task_names = new String[]{"关灯","开灯亮度30%","开灯亮度60%","开灯亮度100%"};
	
	public LightDimmerLinkageAdapter(Context context,
			List<LinkageSummary> linkageSummaries) {
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes show after
		// notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows reuse their tagged holder, so only fresh rows pay for inflation and
		// injection.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.robot_sweeper_linkage_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		// The description must hold at least one '#' and at least three ':'-separated tokens
		// before it, or the index reads below throw; for example "a:b:powertrue60#{...}" gives the
		// third label.
		String[] desc_array = linkageSummary.getDesc().split("#");
		String[] task_array = desc_array[0].split(":");
		if(LightDimmerConstant.CLOSE_POWER.equals(task_array[2])){
			holder.task.setText(task_names[0]);
		}else if(LightDimmerConstant.OPEN_POWER_30.equals(task_array[2])){
			holder.task.setText(task_names[1]);
		}else if(LightDimmerConstant.OPEN_POWER_60.equals(task_array[2])){
			holder.task.setText(task_names[2]);
		}else if(LightDimmerConstant.OPEN_POWER_100.equals(task_array[2])){
			holder.task.setText(task_names[3]);
		}
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1], TimeBean.class);
		try {
			// Hour and minute are joined as plain ints, so 7 and 5 become "7:5", and handed on
			// with "HH:mm" as both input and output pattern.
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm",timeBean.getHourSingle() +":" +timeBean.getMinuteSingle(), "HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The split is at hour 12, so 11 gets the first label and 12 the second.
		if(timeBean.getHourSingle()<12){
			holder.mor_after.setText("上午");
		}else{
			holder.mor_after.setText("下午");
		}
		// Type 1 shows a single date and type 2 a weekly repeat; any other type leaves week_ymd as
		// it was.
		if(timeBean.getType() == 1){
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", timeBean.getYear() +"-" +timeBean.getMonth() +"-" +timeBean.getDay(), "yyyy-mm-dd") +"（单次）");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(timeBean.getType() == 2){
			Set<Integer> temp = timeBean.getWeeks();
			// Seven days get the every-day text. Five days without 1 or 7, such as {2,3,4,5,6},
			// get the fixed workday text. Every other set is described by get_content_by_weeks.
			if(temp.size() == 7){
				holder.week_ymd.setText("每天（重复）");
			}else if(temp.size() == 5){
				if(temp.contains(1) || temp.contains(7)){
					holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks()) +"（重复）");
				}else{
					holder.week_ymd.setText("工作日（重复）");
				}
			}else {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks()) +"（重复）");
			}
		}
		
		if(linkageSummary.getProperty().isEnable()){
			holder.toggle_button.setToggleOn();
		}else{
			holder.toggle_button.setToggleOff();
		}
		
		// The listener is set again on each bind so that a recycled row acts on the summary it now
		// shows, not the one it showed before.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				
				modifyLinkageProperty(on,context,linkageSummary);
				
			}
		});
		
		return convertView;
	}
	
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
	
	/**
	 * Sends one enable/disable change for a single linkage rule; the summary's property is set
	 * before the request, so the local state already shows the new value; a failed request puts
	 * the old value back.
	 */
	protected void modifyLinkageProperty(boolean checked,final Context context,LinkageSummary linkage_summary) {
		
		// A null summary is replaced by an empty one with a fresh BaseProperty, so the calls below
		// have an object to work on.
		if(linkage_summary == null){
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		
		String token = AccountSP.getInstance(context).getToken();
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		
		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// The old flag is captured before setEnable, so both failure callbacks can restore it.
		final boolean previous = summary.getProperty().isEnable();
		linkage_summary.getProperty().setEnable(checked);
		// The summary's own property object goes into the request, not a copy of it.
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		
		new LinkagePropertyModifyRequest(token, linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// The context is cast to Activity here, so the adapter has to be built with an
				// Activity context.
				TokenExpired.isUserTokenExpired((Activity)context, code);
				summary.getProperty().setEnable(previous);
				// Redrawing the rows makes the toggle show the restored value again.
				LightDimmerLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestException(ApiException e) {
				summary.getProperty().setEnable(previous);
				LightDimmerLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onLinkagePropertyModifySuccess() {
			}
		}).build();
		
	}
	
	

}
