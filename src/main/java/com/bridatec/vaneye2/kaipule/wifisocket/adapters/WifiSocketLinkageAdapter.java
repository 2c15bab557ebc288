/*
 * Renders each linkage rule summary as a row showing its power action, time, AM/PM label and
 * one-off date or repeat description, plus an enable toggle. All of this except the toggle is
 * parsed from the summary's desc string: the part before "#" is colon-separated with the action at
 * index 2, and the part after is JSON read into a TimeBean. Flipping the toggle calls
 * modifyLinkageProperty, which sets the enable flag locally and sends a modify request with the
 * account token. On failure or exception it restores the previous flag and calls
 * notifyDataSetChanged so the toggle is redrawn from the model.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.adapters;

import static com.bridatec.vaneye2.kaipule.wifisocket.util.WifiSocketConstant.CLOSE_POWER;
import static com.bridatec.vaneye2.kaipule.wifisocket.util.WifiSocketConstant.OPEN_POWER;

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

public class WifiSocketLinkageAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<LinkageSummary> linkageSummaries;
	/**
	 * Index 0 is shown for OPEN_POWER and index 1 for CLOSE_POWER.
	 */
	private String[] task_names = {"打开","关闭"};
	/**
	 * One holder field is shared across getView calls and reassigned on each call from either a
	 * fresh inject or the recycled view's tag.
	 */
	ViewHolder holder = null;
	public WifiSocketLinkageAdapter(Context context,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.wifi_socket_linkage_item, null);
			holder =new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LinkageSummary linkageSummary = linkageSummaries.get(position);
		// desc must hold at least one "#" and its first part at least three colon fields; for
		// "x:y:powertrue#{...}", task_array[2] is "powertrue" and desc_array[1] is the JSON.
		String[] desc_array = linkageSummary.getDesc().split("#");
		String[] task_array = desc_array[0].split(":");
		// If the action matches neither constant, the task label is not set in this call.
		if(OPEN_POWER.equals(task_array[2])){
			holder.task.setText(task_names[0]);
		}else if (CLOSE_POWER.equals(task_array[2])) {
			holder.task.setText(task_names[1]);
		}
		TimeBean timeBean = FastJsonTools.createJsonBean(desc_array[1],TimeBean.class);
		//设置时：分
		try {
			// Unpadded text such as "9:5" is built from hour 9 and minute 5 and passed with
			// "HH:mm" as both input and output pattern; a parse failure only prints the trace.
			holder.hour_minute.setText(ConstructTimeConditionUtil.get_format_date_str("HH:mm", timeBean.getHourSingle()+":"+timeBean.getMinuteSingle(), "HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//设置上下午
		if(timeBean.getHourSingle()<12){
			holder.mor_after.setText("上午");
		}else {
			holder.mor_after.setText("下午");
		}
		//设置日期  单次 重复 ...
		if (timeBean.getType() == 1) {
			try {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_format_date_str("yyyy年mm月dd日", timeBean.getYear()+"-"+timeBean.getMonth()+"-"+timeBean.getDay(), "yyyy-mm-dd")+"（单次）");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if (timeBean.getType() == 2) {
			Set<Integer> temp = timeBean.getWeeks();
			// Seven days give the every-day label; five days without 1 and 7, such as {2,3,4,5,6},
			// give the workday label; every other set is listed by get_content_by_weeks.
			if (temp.size() == 7) {
				holder.week_ymd.setText("每天（重复）");
			}else if (temp.size() == 5) {
				if (!temp.contains(1)&&!temp.contains(7)) {
					holder.week_ymd.setText("工作日（重复）");
				}else {
					holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks())+"（重复）");
				}
			}else {
				holder.week_ymd.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeBean.getWeeks())+"（重复）");
			}
		}
		if (linkageSummary.getProperty().isEnable()) {
			holder.toggle_button.setToggleOn();
		}else {
			holder.toggle_button.setToggleOff();
		}
		
		// The anonymous listener captures this row's final linkageSummary, so the toggle updates
		// the rule bound on this call.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on, context,linkageSummary);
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
	 * Sends the new enable flag for a single rule; the local summary's property changes before the
	 * request and is restored if the request fails or ends with an exception.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,LinkageSummary linkage_summary) {
		// A null summary is replaced with an empty one that has a fresh BaseProperty, so the
		// request can still be built.
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// The old flag is captured before the flag is changed, so both error callbacks can put it
		// back.
		final boolean previous = summary.getProperty().isEnable();
		// The summary held in the adapter's list is changed directly, so later redraws show the
		// new state before the server answers.
		linkage_summary.getProperty().setEnable(checked);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		
		LinkagePropertyModifyRequest linkagePropertyModifyRequest = new LinkagePropertyModifyRequest(AccountSP.getInstance(context).getToken(), linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String error, String errdesc) {
				// context is cast to Activity here, so this path needs an Activity context.
				TokenExpired.isUserTokenExpired((Activity) context, error);
				summary.getProperty().setEnable(previous);
				// A redraw is needed because the toggle was already flipped on screen; rebinding
				// sets it from the restored flag.
				WifiSocketLinkageAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onRequestException(ApiException apiException) {
				apiException.printStackTrace();
				summary.getProperty().setEnable(previous);
				WifiSocketLinkageAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onLinkagePropertyModifySuccess() {
			}
		});
		linkagePropertyModifyRequest.build();
	}
}
