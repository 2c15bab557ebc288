/*
 * Binds a list of linkage summaries to rows that show a scheduled task's name, its time with a
 * morning or afternoon label, its single date or repeat days, and an enable switch. Each row's
 * text is parsed from the summary's description string. Flipping the switch sends a
 * property-modify request for that one linkage. The adapter edits the list's own summary objects
 * before the request, then rolls the flag back and redraws when the request fails or throws.
 */
package com.bridatec.vaneye2.device.mfresh.adapters;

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
import com.bridatec.vaneye2.device.mfresh.util.MFreshConstant;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MFreshLinkageAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	
	private Context context;
	/**
	 * The caller's list object is kept, not copied, and getCount, getItem and getView read it
	 * directly, so changes to it show after notifyDataSetChanged.
	 */
	private List<LinkageSummary> linkageSummaries;
	/**
	 * Scratch slot for the holder of the row being bound; each getView call overwrites it before
	 * using it.
	 */
	ViewHolder holder = null;
	public MFreshLinkageAdapter(Context context, List<LinkageSummary> linkageSummaries){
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
	 * Reuses convertView with the ViewHolder stored in its tag and injects fields only on first
	 * inflation; every field is then rebound, because a recycled row still carries another item's
	 * text and listener.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.robot_sweeper_linkage_item, null);
			holder = new ViewHolder();			
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder ) convertView.getTag();
		}

		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		// The description holds two parts joined by '#': the first is colon-separated with the
		// task flag in its third field, and the second is JSON for the time. For example, a first
		// part ending in ':timing_mode_auto' shows 智能模式. A description without '#', or with fewer
		// than three colon fields, throws ArrayIndexOutOfBoundsException.
		String[] desc_array = linkageSummary.getDesc().split("#");
		String[] task_array = desc_array[0].split(":");
		holder.task.setText(MFreshConstant.get_task_name_by_flag(task_array[2]));
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1], TimeBean.class);
		try {
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm",timeBean.getHourSingle()+":"+timeBean.getMinuteSingle(),"HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Hours 0 to 11 get 上午 and 12 onward get 下午, so 12:30 shows 下午.
		if(timeBean.getHourSingle() <12)
			holder.mor_after.setText("上午");
		else
			holder.mor_after.setText("下午");
		if(timeBean.getType() == 1){//单次
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", timeBean.getYear()+"-"+timeBean.getMonth()+"-"+timeBean.getDay(),"yyyy-mm-dd")+"（单次）");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(timeBean.getType() == 2){//重复
			// Seven days show 每天, exactly five that leave out both 1 and 7 show 工作日, and any other
			// set is spelled out by get_content_by_weeks.
			Set<Integer> temp = timeBean.getWeeks();
			if(temp.size() == 7){
				holder.week_ymd.setText("每天（重复）");
			}else if( temp.size() == 5 && !temp.contains(1) && !temp.contains(7))
				holder.week_ymd.setText("工作日（重复）");
			else
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks())+"（重复）");
		}
		if(linkageSummary.getProperty().isEnable())
			holder.toggle_button.setToggleOn();
		else
			holder.toggle_button.setToggleOff();
		
		// Set on every bind so that a recycled row's listener acts on this position's summary, not
		// the one it showed before.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on, context,linkageSummary);
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		@ViewInject(R.id.mor_after)
		TextView mor_after;

		@ViewInject(R.id.hour_minute)
		TextView hour_minute;

		@ViewInject(R.id.week_ymd)
		TextView week_ymd;

		@ViewInject(R.id.task)
		TextView task;
		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;
	}
	/**
	 * Wraps the summary's property, with the new enable flag and the rule id as a string, into a
	 * one-item list and sends it with the stored account token. A null summary is replaced by a
	 * fresh one holding an empty BaseProperty. The context must be an Activity, because the
	 * failure callback casts it.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,LinkageSummary linkage_summary) {
		if(linkage_summary == null){
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();

		// This changes the object held in the adapter's list. The row goes back to the old state if
		// the request fails.
		final boolean previous = linkage_summary.getProperty().isEnable();
		final LinkageSummary summary = linkage_summary;
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		new LinkagePropertyModifyRequest(AccountSP.getInstance(context).getToken(), linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String errorCode, String errorMessage) {
				// Hands the activity and the error code to TokenExpired before the rollback.
				TokenExpired.isUserTokenExpired((Activity)context, errorCode);
				// Restores the flag saved before the tap and redraws, so the switch returns to its
				// earlier state.
				summary.getProperty().setEnable(previous);
				MFreshLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				exception.printStackTrace();
				summary.getProperty().setEnable(previous);
				MFreshLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onLinkagePropertyModifySuccess() {
				
			}
		}).build();
	}

}
