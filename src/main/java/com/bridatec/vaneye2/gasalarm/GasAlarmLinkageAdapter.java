/*
 * Binds each timed linkage rule to a list row showing its task label, time of day, date or weekly
 * repetition, and an enable toggle. getView splits the rule's description string on '#' into a
 * task part and a JSON time part, then fills a ViewHolder cached on the row view. Flipping the
 * toggle calls modifyLinkageProperty, which updates the rule's enable flag locally at once and
 * sends it to the server. If the request fails, it restores the old value and redraws the list.
 */
package com.bridatec.vaneye2.gasalarm;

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

public class GasAlarmLinkageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the owning activity; rows read it by position, and modifyLinkageProperty changes
	 * its items' properties in place.
	 */
	private List<LinkageSummary> linkageSummaries;

	private LayoutInflater mInflater;

	public GasAlarmLinkageAdapter(Context context,
			List<LinkageSummary> linkageSummaries) {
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
	
	/**
	 * Reassigned on every getView call, so it refers only to the row being bound during that call.
	 */
	ViewHolder	holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled row views keep their holder in the tag, so each row view is inflated and
		// injected only once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.air_cleaner_linkage_item, null);
			
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		
		final String desc = linkageSummary.getDesc();
		System.out.println("desc ------- > " + desc);
		String[] desc_array = desc.split("#");
		
		// The task part is colon-separated, and its third field holds the rule's task flag.
		String[] task_array = desc_array[0].split(":");
		
		if(PTFunFeaterConstant.TIMING_WARM.equals(task_array[2])){
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[0]);
		}else if(PTFunFeaterConstant.TIMING_DRY.equals(task_array[2])){
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[1]);
		}else if(PTFunFeaterConstant.TIMING_AIR_CHANGE.equals(task_array[2])){
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[2]);
		}else if(PTFunFeaterConstant.TIMING_STANDBY.equals(task_array[2])){
			holder.task.setText(PTFunFeaterConstant.pt_fun_feater_task_names[3]);
		}else{
			holder.task.setText(task_array[2]);
		}
		
		holder.task.setText("关闭燃气阀");
		// The second '#' segment is parsed as JSON into the schedule's time fields.
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1], TimeBean.class);
		
		try {
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm", new StringBuilder(String.valueOf(timeBean.getHourSingle())).append(":").append(timeBean.getMinuteSingle()).toString(), "HH:mm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hours 0–11 show the morning label and hours from 12 on show the afternoon label; for
		// example, 9 gives 上午 and 14 gives 下午.
		if(timeBean.getHourSingle() < 12){
			holder.mor_after.setText("上午");	
		}else{
			holder.mor_after.setText("下午");
		}
		
		// Type 1 is a one-time date shown with the single-run suffix, and type 2 is a weekly
		// schedule shown with the repeat suffix. Any other type leaves the field as the recycled
		// view had it.
		if(timeBean.getType() == 1){
			try {
				holder.week_ymd.setText(new StringBuilder(String.valueOf(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", new StringBuilder(String.valueOf(timeBean.getYear())).append("-").append(timeBean.getMonth()).append("-").append(timeBean.getDay()).toString(), "yyyy-mm-dd"))).append("（单次）").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(timeBean.getType() == 2){
			String weekDesc = PTFunFeaterUtil.get_repetition_desc_by_week(timeBean.getWeeks());
			holder.week_ymd.setText(new StringBuilder(String.valueOf(weekDesc)).append("（重复）").toString());
		}
		
		if(linkageSummary.getProperty().isEnable()){
			holder.toggle_button.setToggleOn();
		}else{
			holder.toggle_button.setToggleOff();
		}
		
		// The listener is set anew on each bind, so the callback acts on this position's summary.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on,context,linkageSummary);
			}
		});

		return convertView;
	}
	
	/**
	 * 修改定时信息
	 * 
	 * @param checked
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context, LinkageSummary linkage_summary) {
		// A null summary is replaced by an empty one with a fresh property, so the request is
		// still built.
		if (null == linkage_summary) { 
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		} 
		
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>(); 
		LinkageProperty linkageProperty = new LinkageProperty();
		
		final LinkageSummary summary = linkage_summary;
		// The prior enable value is captured before the change so that the failure callbacks can
		// roll the row back.
		final boolean previous = summary.getProperty().isEnable();
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		
		linkagePropertyList.add(linkageProperty); 
		// On success the local change is kept; on failure or exception the callback restores
		// previous and calls notifyDataSetChanged to redraw the toggle.
		new LinkagePropertyModifyRequest( AccountSP.getInstance(context).getToken(),linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener( ) {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onLinkagePropertyModifySuccess() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				// The context must be an Activity for this cast to succeed.
				TokenExpired.isUserTokenExpired((Activity) context, code);
				summary.getProperty().setEnable(previous);
				GasAlarmLinkageAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onRequestException(ApiException apiException) {
				summary.getProperty().setEnable(previous);
				GasAlarmLinkageAdapter.this.notifyDataSetChanged();
			}
		} ).build( );
		
	}

	/**
	 * ViewUtils.inject fills these fields from the item layout's view ids.
	 */
	public class ViewHolder{
		@ViewInject(R.id.task)
		TextView task;
		
		@ViewInject(R.id.hour_minute)
		TextView hour_minute;
		
		@ViewInject(R.id.week_ymd)
		TextView week_ymd;
		
		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;
		
		@ViewInject(R.id.mor_after)
		TextView mor_after;
	}

}
