/*
 * Shows air-cleaner linkage rules as list rows. Each rule's desc string is decoded into a task
 * label, a time, a morning or afternoon label and a date or repeat-days line, and a toggle shows
 * the rule's enable flag. Flipping the toggle calls modifyLinkageProperty, which writes the new
 * flag into the cached summary and sends a property-modify request. On failure or exception it
 * restores the old flag and refreshes the list. The summaries list comes from the caller and is
 * changed in place.
 */
package com.bridatec.vaneye2.aircleaner.adapters;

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
import com.bridatec.vaneye2.aircleaner.util.AirCleanerConstant;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class AirCleanerLinkageAdapter extends BaseAdapter {

	/**
	 * Labels indexed in the same order as the four task codes checked in getView.
	 */
	private String []task_names={"开机","开机自动模式","开机睡眠模式","关机"};
	private Context context;
	private List<LinkageSummary> linkageSummaries;
	private LayoutInflater mInflater;
	ViewHolder holder =null;

	public AirCleanerLinkageAdapter(Context context, List<LinkageSummary> linkageSummaries){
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

		// Rows are recycled: a newly inflated view gets its widgets injected into a ViewHolder
		// stored as its tag, and later calls take the holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.air_cleaner_linkage_item, null);
			holder=new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		
		
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		
		String desc=linkageSummary.getDesc();
		System.out.println("desc ------- > "+desc);
		// desc must contain a '#'. The part before it is colon-separated with the task code third,
		// and the part after it is TimeBean JSON. Fewer pieces throw
		// ArrayIndexOutOfBoundsException. For example, a desc of a:b:powertrue#{...} gives
		// task_array[2] = powertrue and the label 开机.
		String [] desc_array=desc.split("#");
		
		String [] task_array=desc_array[0].split(":");
		
		if(AirCleanerConstant.OPEN_POWER.equals(task_array[2])){
			holder.task.setText(task_names[0]);
		}else if(AirCleanerConstant.OPEN_POWER_AUTO.equals(task_array[2])){
			holder.task.setText(task_names[1]);
		}else if(AirCleanerConstant.OPEN_POWER_SLEEP.equals(task_array[2])){
			holder.task.setText(task_names[2]);
		}else if(AirCleanerConstant.CLOSE_POWER.equals(task_array[2])){
			holder.task.setText(task_names[3]);
		}else{
			// An unknown task code is shown as its raw text.
			holder.task.setText(task_array[2]);
		}
		
		TimeBean timeBean =FastJsonTools.createJsonBean(desc_array[1],TimeBean.class);
		
		try {
			// Hour and minute are joined as H:m and reformatted to zero-padded HH:mm. A parse
			// failure only prints the stack trace and leaves the earlier text.
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm", timeBean.getHourSingle()+":"+timeBean.getMinuteSingle(), "HH:mm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hours 0 to 11 count as morning, and 12 and above as afternoon.
		if(timeBean.getHourSingle()<12){
			holder.mor_after.setText("上午");
		}else{
			holder.mor_after.setText("下午");
		}
		// Type 1 is a one-off date and type 2 a weekly repeat; any other type sets no text on
		// week_ymd.
		if(timeBean.getType()==1){
			
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", timeBean.getYear()+"-"+timeBean.getMonth()+"-"+timeBean.getDay(), "yyyy-mm-dd")+"（单次）");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(timeBean.getType()==2){
			
			String week_desc=ConstructTimeConditionUtil.getWorkdayString(timeBean.getWeeks());
			holder.week_ymd.setText(week_desc+"（重复）");
			
		}
		
		if(linkageSummary.getProperty().isEnable()){
			holder.toggle_button.setToggleOn();
		}else{
			holder.toggle_button.setToggleOff();
		}
		
		// The listener captures this row's summary, so the request targets the rule bound at this
		// position.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on,context,linkageSummary);
			}
		});

		
		return convertView;
	}
	
	/**
	 * 启用或停用联动规则
	 * 
	 * @param checked
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context, LinkageSummary linkage_summary) {

		// A null summary is replaced by an empty one with a fresh BaseProperty, so the calls below
		// have a property to read and write.
		if (null == linkage_summary) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}

		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();

		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// The old flag is kept so the failure callbacks can restore it.
		final boolean previous = summary.getProperty().isEnable();
		// This changes the cached summary's enable flag before the request is sent, so the list
		// shows the new state until a failed request puts the old one back.
		linkage_summary.getProperty().setEnable(checked);// 打开或关闭
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));

		linkagePropertyList.add(linkageProperty);

		// The request carries the user's token and a one-element list. Its outcome arrives only
		// through the listener below.
		new LinkagePropertyModifyRequest(AccountSP.getInstance(context).getToken(), linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// context must be an Activity here, because it is cast for the
						// token-expiry check.
						TokenExpired.isUserTokenExpired((Activity) context, code);
						summary.getProperty().setEnable(previous);
						// Refreshing redraws the toggle from the restored flag.
						AirCleanerLinkageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onRequestException(ApiException e) {
						// An exception restores the flag the same way but skips the token check.
						summary.getProperty().setEnable(previous);
						AirCleanerLinkageAdapter.this.notifyDataSetChanged();
					}

					// Nothing is needed on success, because the new flag was written before
					// sending.
					@Override
					public void onLinkagePropertyModifySuccess() {

					}

				}).build();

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
}
