/*
 * Binds a list of linkage summaries to list rows. Each row shows a task name, a time of day with a
 * morning or afternoon label, a one-off date or weekly repeat text, and an on/off toggle. getView
 * splits each summary's desc on '#' into a task part and a JSON time condition, parses the JSON
 * into a TimeBean and fills a recycled ViewHolder. Flipping a row's toggle calls
 * modifyLinkageProperty, which sets the enable flag on that summary's own property at once and
 * sends a modify request. On failure or exception it restores the old flag and calls
 * notifyDataSetChanged, so the rows redraw from the list.
 */
package com.bridatec.vaneye2.funheater.adapters;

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
import com.bridatec.vaneye2.funheater.util.FunFeaterConstant;
import com.bridatec.vaneye2.funheater.util.FunFeaterUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class FunFeaterLinkageAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<LinkageSummary> linkageSummaries;
	/**
	 * Reassigned at the start of every getView call, so it only refers to the row being bound
	 * during that call.
	 */
	ViewHolder holder = null;

	public FunFeaterLinkageAdapter(Context context,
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.air_cleaner_linkage_item,null);
			holder = new ViewHolder();
			// ViewUtils.inject fills the @ViewInject fields from the inflated row, and the holder
			// is kept as the view's tag so a recycled row skips the id lookups.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LinkageSummary linkageSummary = linkageSummaries.get(position);

		String desc = linkageSummary.getDesc();
		System.out.println("desc ------- > "+desc);
		// desc must contain at least one '#', or reading desc_array[1] throws; for example
		// "x:y:air_change_open#{...}" gives the task part "x:y:air_change_open" and the JSON time
		// condition.
		String [] desc_array = desc.split("#");
		String task = desc_array[0];
		String time_condition = desc_array[1];

		// The third ':'-separated field is the task flag and must exist; the four known flags map
		// to indices 0 to 3 of fun_feater_task_names, and any other value is shown unchanged.
		String [] task_array = task.split(":");
		if(FunFeaterConstant.AIR_HEATING_OPEN.equals(task_array[2])){
			task = FunFeaterConstant.fun_feater_task_names[0];
		}else if(FunFeaterConstant.AIR_HEATING_CLOSE.equals(task_array[2])){
			task = FunFeaterConstant.fun_feater_task_names[1];
		}else if(FunFeaterConstant.AIR_CHANGE_OPEN.equals(task_array[2])){
			task = FunFeaterConstant.fun_feater_task_names[2];
		}else if(FunFeaterConstant.AIR_CHANGE_CLOSE.equals(task_array[2])){
			task = FunFeaterConstant.fun_feater_task_names[3];
		}else{
			task = task_array[2];
		}
		holder.task.setText(task);


		TimeBean timeBean = FastJsonTools.createJsonBean(
				time_condition, TimeBean.class);
		try {
			// Round-tripping through "HH:mm" pads the numbers, so hour 7 and minute 5 become
			// "07:05"; if formatting throws, the row keeps whatever text it already showed.
			String hm = ConstructTimeConditionUtil.get_format_date_str(
					"HH:mm",
					timeBean.getHourSingle() + ":" + timeBean.getMinuteSingle(),
					"HH:mm");
			holder.hour_minute.setText(hm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hours 0 to 11 get the first label and 12 upward get the second.
		if (timeBean.getHourSingle() < 12) {
			holder.mor_after.setText("上午");
		} else {
			holder.mor_after.setText("下午");
		}

		// Type 1 shows a single date and type 2 shows the weekly repeat text; any other type
		// leaves week_ymd as it was.
		if (timeBean.getType() == 1) {
			try {
				String yyyy_mm_dd = ConstructTimeConditionUtil
						.get_format_date_str("yyyy年mm月dd日",
								timeBean.getYear() + "-" + timeBean.getMonth()
										+ "-" + timeBean.getDay(), "yyyy-mm-dd");
				holder.week_ymd.setText(yyyy_mm_dd + "（单次）");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (timeBean.getType() == 2) {
			String repetition = FunFeaterUtil.get_repetition_desc_by_week(timeBean.getWeeks());
			holder.week_ymd.setText(repetition + "（重复）");
		}

		// Sets the toggle from the stored enable flag before this row's listener is attached
		// below.
		if (linkageSummary.getProperty().isEnable()) {
			holder.toggle_button.setToggleOn();
		} else {
			holder.toggle_button.setToggleOff();
		}

		// A new listener is set on each bind so that it captures this position's summary instead
		// of the one the recycled view showed before.
		holder.toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				modifyLinkageProperty(on, context, linkageSummary);
			}
		});
		return convertView;
	}
	
	/**
	 * Sets enable on the summary's own property object, so the list data reflects the new state
	 * before the server answers; a failed request rolls it back.
	 */
	protected void modifyLinkageProperty(boolean checked, final Context context,
			LinkageSummary linkage_summary) {
		// A null summary is replaced by a fresh one with an empty BaseProperty, so the property
		// calls below have an object to work on.
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		
		List<LinkageProperty> linkagePropertyList=new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty =new LinkageProperty();
		final LinkageSummary summary = linkage_summary;
		// The old flag is saved before the change so that both failure callbacks can restore it.
		final boolean previous = summary.getProperty().isEnable();
		linkage_summary.getProperty().setEnable(checked);
		// The request carries the summary's own property object, so the list data already shows
		// the new flag while the request is pending.
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);
		
		LinkagePropertyModifyRequest linkagePropertyModifyRequest= new LinkagePropertyModifyRequest(AccountSP.getInstance(context).getToken(), linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// The context is cast to Activity here, so callers must supply an Activity context
				// or this callback throws ClassCastException.
				TokenExpired.isUserTokenExpired((Activity) context, code);
				summary.getProperty().setEnable(previous);
				// Redrawing resets the row's toggle from the restored flag.
				FunFeaterLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestException(ApiException e) {
				summary.getProperty().setEnable(previous);
				FunFeaterLinkageAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onLinkagePropertyModifySuccess() {
				
			}
		});
		linkagePropertyModifyRequest.build();
	}
	
	public class ViewHolder {
		/** 任务名称 */
		@ViewInject(R.id.task)
		TextView task;
		/** 上下午 */
		@ViewInject(R.id.mor_after)
		TextView mor_after;
		/** 时分 */
		@ViewInject(R.id.hour_minute)
		TextView hour_minute;
		/** 周年月日 */
		@ViewInject(R.id.week_ymd)
		TextView week_ymd;
		/** 开关按钮 */
		@ViewInject(R.id.toggle_button)
		ToggleButton toggle_button;
	}
}
