/*
 * Builds a value-picking dialog for one linkage data point. The constructor inflates the layout
 * and, for each field in the point's schema, asks CommonLinkageUtils for a dialog type. That type
 * decides whether the dialog shows a list of fixed values or a comparison radio group with a 0–100
 * seek bar. In list mode init_dp_values fills dp_values, which DpValueAdapter renders as a
 * single-choice list; in slider mode the listeners map progress back into the field's min..max
 * range. Each pick is reported at once through ISelectDpValue, as a boolean or as a method/value
 * string pair with the unused part passed as an empty string.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.CommonDesc;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDpValue;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CommonLinkageDpValueDialog {
	private Context context;
	private Dialog dialog;
	ListView listView;
	private CommonLinkageDp dp;
	DpValueAdapter adapter;
	/**
	 * Shared by the adapter and both setup paths; init_dp_values and show_rdiogroup_seekbar_dialog
	 * each clear it first, so only the last path run decides its contents.
	 */
	List<CommonLinkageDpValue> dp_values = new ArrayList<CommonLinkageDpValue>();

	TextView seek_progress_txt;
	SeekBar seekBar;
	RadioGroup value_group;
	RadioButton value_button0;
	RadioButton value_button1;
	RadioButton value_button2;
	View value_layout;
	/**
	 * Slider bounds in field units. They are set in show_rdiogroup_seekbar_dialog and read again
	 * by the progress listener, so they must be assigned before the seek bar can move.
	 */
	int max;
	int min;
	/***
	 * 当前dialog中dp的值被选中时的回调
	 */
	ISelectDpValue call_back;

	class DpValueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dp_values.size();
		}

		@Override
		public Object getItem(int position) {
			return dp_values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.strategy_pop_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.pop_name);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.pop_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The label comes from CommonDesc for Boolean or Integer values; any other value type
			// leaves the row text empty.
			final CommonLinkageDpValue value = dp_values.get(position);
			String value_desc = "";
			if (value.getValue() instanceof Boolean) {
				boolean state = (Boolean) value.getValue();
				value_desc = CommonDesc.getInstance().getCmdDesc(dp.getEp_type(),
						state, dp.getDpInfo().getId());
			} else if (value.getValue() instanceof Integer) {
				Integer state = (Integer) value.getValue();
				value_desc = CommonDesc.getInstance().getCmdDesc(dp.getEp_type(),
						state, dp.getDpInfo().getId());
			}
			holder.name.setText(value_desc);
			if (value.isIs_selected()) {
				holder.selected
						.setBackgroundResource(R.drawable.dialog_checked);
			} else {
				holder.selected
						.setBackgroundResource(R.drawable.dialog_unchecked);
			}
			// A new listener is bound on every getView, so it always refers to the value at the
			// current position, even when a recycled row is reused.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the row that is already selected does nothing, so re-tapping never
					// fires the callback twice.
					if (!value.isIs_selected()) {
						for (int i = 0; i < dp_values.size(); i++) {
							if (i != position) {
								dp_values.get(i).setIs_selected(false);
							} else {
								dp_values.get(i).setIs_selected(true);
							}
						}
						// Selection is kept in the model objects rather than the views, so a
						// refresh is needed to redraw every row's checked icon.
						DpValueAdapter.this.notifyDataSetChanged();
						
						if(value.getValue() instanceof Boolean){
							call_back.select_bool((Boolean) value.getValue());
						}else if(value.getValue() instanceof Integer){
							// Integer choices are sent with an empty method, so the receiver keeps
							// whatever comparison it already had.
							call_back.select_value("",value.getValue().toString());
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView name;
			private ImageView selected;
		}

	}

	/**
	 * The whole view is built here, so dp must already carry dpInfo with a schema; the dialog is
	 * not shown until show() is called.
	 */
	public CommonLinkageDpValueDialog(CommonLinkageDp dp, Context context,ISelectDpValue call_back) {
		this.dp = dp;
		this.context = context;
		this.call_back = call_back;
		dialog = new Dialog(context, R.style.common_linkage_dp_value_dialog);
		set_content_view();
	}

	private void set_content_view() {
		dialog.setContentView(R.layout.common_linkage_dp_value_dialog);
		value_layout = dialog.findViewById(R.id.value_layout);
		View dialog_close = dialog.findViewById(R.id.dialog_close);
		dialog_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		Map<String, BaseField> fieldmMap = dp.getDpInfo().getSchema()
				.getDPFieldMap();
		// A null field map leaves only the inflated layout and the close button wired.
		if (fieldmMap != null) {
			for (Entry<String, BaseField> entry : fieldmMap.entrySet()) {
				String key = entry.getKey();
				BaseField baseField = entry.getValue();

				int ep_type = dp.getEp_type();
				int dp_id = dp.getDpInfo().getId();
				// 0-- listview 1--value select 2--value bar
				int dialog_type = CommonLinkageUtils.get_dialog_type(baseField,
						ep_type, dp_id);
				// Type 0 is a fixed-value list. Type 1 is a radio group plus seek bar using the
				// field's own unit. Type 2 is a seek bar alone labelled in percent.
				if (dialog_type == 0) {
					int data_type =CommonLinkageUtils.get_listview_data_type(baseField, ep_type, dp_id);
					init_dp_values(data_type,dp_id);
					show_listview_select_dialog();
				} else if (dialog_type == 1) {
					show_rdiogroup_seekbar_dialog(baseField,0);
				} else if (dialog_type == 2) {
					show_rdiogroup_seekbar_dialog(baseField, 1);
				}
			}
		}
	}

	/**
	 * Type 0 builds boolean rows and type 1 builds integer rows from CommonLinkageUtils; any other
	 * type leaves the list empty. For example, a selected dp whose select is false marks only the
	 * false row as checked.
	 */
	public void init_dp_values(int type,int dp_id) {
		dp_values.clear();
		switch (type) {
		case 0:
			// add init bool data
			boolean isOpen = false;
			boolean isClose = false;
			if (dp.isSelected()) {
				// When the dp is selected, its select must hold a Boolean here, or the cast fails.
				boolean value = (Boolean) dp.getSelect();
				if (value) {
					isOpen = true;
				} else {
					isClose = true;
				}
			}
			// The air-conditioner type offers only the false row; other types offer true then
			// false.
			if(dp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE){
				dp_values.add(new CommonLinkageDpValue(false, isClose));
			}else{
				dp_values.add(new CommonLinkageDpValue(true, isOpen));
				dp_values.add(new CommonLinkageDpValue(false, isClose));
			}
			break;
		case 1:
			// add init int values
			Integer vaules[] = (Integer[]) CommonLinkageUtils.get_value_array_by_eptype(dp.getEp_type(),dp_id);
			for (int i = 0; i <vaules.length; i++) {
				dp_values.add(new CommonLinkageDpValue(vaules[i], false));
			}
			if (dp.isSelected()) {
				for (CommonLinkageDpValue temp : dp_values) {
					// Both sides are parsed from their string forms, so a select stored as the
					// String "3" or the Integer 3 both match the value 3.
					Integer x = Integer.valueOf(temp.getValue().toString());
					Integer y = Integer.valueOf(dp.getSelect().toString());
					if (x.intValue() == y.intValue()) {
						temp.setIs_selected(true);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void show_listview_select_dialog() {
		// Hiding value_layout leaves only the list visible.
		value_layout.setVisibility(View.GONE);
		listView = (ListView) dialog.findViewById(R.id.listView);
		adapter = new DpValueAdapter();
		listView.setAdapter(adapter);
	}

	public void show_rdiogroup_seekbar_dialog(BaseField baseField,int type) {
		dp_values.clear();
		seek_progress_txt = (TextView) dialog
				.findViewById(R.id.seek_progress_txt);
		seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		value_group = (RadioGroup) dialog.findViewById(R.id.value_group);
		value_button0 = (RadioButton) dialog.findViewById(R.id.value_button0);
		value_button1 = (RadioButton) dialog.findViewById(R.id.value_button1);
		value_button2 = (RadioButton) dialog.findViewById(R.id.value_button2);
		String unit_temp;
		max = ((ValueField)baseField).getMax();
		min = ((ValueField)baseField).getMin();
		//ep_type为100100003且dp id为6、8、10、12时，取值范围缩小100倍
		if(dp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE && (dp.getDpInfo().getId() == 6 || dp.getDpInfo().getId() == 8|| dp.getDpInfo().getId() == 10|| dp.getDpInfo().getId() == 12 )){
			// Integer division, for example max 3000 becomes 30 and min 1600 becomes 16.
			min /= 100;
			max /= 100;
		}
		
		unit_temp = ((ValueField)baseField).getUnit();
		if(type == 1){
			unit_temp = "%";
		}
		final String unit = unit_temp;
		if(type == 1){
			value_group.setVisibility(View.GONE);
		}else{
			value_group.setVisibility(View.VISIBLE);
		}
		// Progress always runs 0..100 and is mapped linearly onto min..max. The default position
		// is where 0 falls on that scale; with min 16 and max 30 that is -114, which ProgressBar
		// clamps to its lower bound.
		seekBar.setMax(100);
		seek_progress_txt.setText(0+unit);
		seekBar.setProgress((int)((0-min)*100.0f/(max-min)));
		// Methods "<", "=" and ">" restore radio buttons 0, 1 and 2.
		if(dp.isSelected()){
			String method = dp.getMethod();
			if("=".equals(method)){
				value_button1.setChecked(true);
			}else if("<".equals(method)){
				value_button0.setChecked(true);
			}else if(">".equals(method)){
				value_button2.setChecked(true);
			}
			seek_progress_txt.setText(dp.getSelect()+unit);
			// select is expected to be an Integer. A null select falls back to the midpoint 50.
			// For min 16, max 30 and select 23: (23-16)*100/14 = 50.
			Integer select = (Integer) dp.getSelect();
			int progress = 50;
			if(select != null){
				progress = (int)((select-min)*100.0f/(max-min));
			}
			seekBar.setProgress(progress);
		}
		// Both listeners are installed after the saved state is restored, so restoring the radio
		// button and progress does not fire the callback.
		value_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(arg1 == value_button0.getId()){
					call_back.select_value("<", "");
				}else if(arg1 == value_button1.getId()){
					call_back.select_value("=", "");
				}else if(arg1 == value_button2.getId()){
					call_back.select_value(">", "");
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Multiplication comes before division in integer math, for example progress 50
				// with min 16 and max 30 gives 16+14*50/100 = 23.
				int temp = min + (max - min)*progress/100;
				seek_progress_txt.setText(temp+unit);
				call_back.select_value("", temp+"");
			}
		});
		
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
	/***
	 * dp的值设置成功后的回调接口
	 */
	public interface ISelectDpValue{
		void select_bool(Boolean result);
		/**
		 * method is "<", "=", ">" or empty, and result is a decimal string or empty; each call
		 * fills only one of them.
		 */
		void select_value(String method,String result);
	}
}
