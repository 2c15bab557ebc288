/*
 * Builds a dialog that lets the user pick a value for one linkage data point, either from a list
 * of options or through a comparison radio group and a 0–100 seek bar. The constructor inflates
 * the layout and, for each field in the point's schema, asks CommonLinkageUtils which mode to
 * show. Mode 0 fills dp_values and binds DpValueAdapter to the list view; modes 1 and 2 set up the
 * radio group and seek bar, and mode 2 hides the radio group. The point's current selection is
 * shown pre-checked. Choices go back through ISelectDpValue as a boolean or as a method/value
 * string pair.
 */
package com.bridatec.vaneye2.electriccurtain;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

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

public class CommonLinkageDpValueDialog {

	//list model dialog
	ListView listView;
	/**
	 * Reads dp_values live, so every change to that list followed by notifyDataSetChanged shows up
	 * in the rows.
	 */
	DpValueAdapter adapter;
	//数值列表，包括boolean类型提供选择的数值
	List<CommonLinkageDpValue> dp_values = new ArrayList<CommonLinkageDpValue>();
	
	//value_group dialog
	View value_layout ;
	//回调对象
	ISelectDpValue call_back;
    //dp point类型，对应有不同的提供类型
    private CommonLinkageDp dp;
    //context
    private Context context ;
    //Dialog
    private Dialog dialog;
    
	public CommonLinkageDpValueDialog(CommonLinkageDp dp,Context context,ISelectDpValue call_back) {
		this.dp = dp;
		this.context = context;
		this.call_back = call_back;
		dialog = new Dialog(context, R.style.common_linkage_dp_value_dialog);
		// The content is built here, so show() can be called straight after construction.
		set_content_view();
	}
	// dialog content view
	private void set_content_view() {
		dialog.setContentView(R.layout.common_linkage_dp_value_dialog);
		value_layout = dialog.findViewById(R.id.value_layout);
		
		//close dialog
		View dialog_close = dialog.findViewById(R.id.dialog_close);
		dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only dismisses the dialog and sends nothing to call_back.
				CommonLinkageDpValueDialog.this.dismiss();
			}
		});
		
		// All fields write to the same views and to dp_values, so with several fields each pass
		// overwrites what the previous one set up.
		Map<String, BaseField> fieldmMap = this.dp.getDpInfo().getSchema()
				.getDPFieldMap();
		if (fieldmMap != null) {
			for (Map.Entry<String /*field key*/, BaseField> entry : fieldmMap
					.entrySet()) {
				String key = entry.getKey();
				BaseField baseField = entry.getValue();
				int ep_type = this.dp.getEp_type();
				int dp_id = this.dp.getDpInfo().getId();

				// 0 selects list mode, 1 the radio group plus seek bar, 2 the seek bar alone; any
				// other value leaves the dialog unchanged for that field.
				int dialog_type = CommonLinkageUtils.get_dialog_type(baseField, ep_type, dp_id);
				if(dialog_type == 0){
					//显示listView选择模式
					final int data_type = CommonLinkageUtils
							.get_listview_data_type(baseField, ep_type, dp_id);
					//初始化选择项目
					init_dp_values(data_type);
					show_listview_select_dialog();

				}else if(dialog_type == 1){
					//显示rdioGroup数值设置模式
					show_rdiogroup_seekbar_dialog(baseField,0);
				}else if(dialog_type == 2){
					//显示seekbar数值设置模式
					show_rdiogroup_seekbar_dialog(baseField,1);
				}	
			}
		}
	}

	/*
	 * 提供select选择的option
	 *             选择的类型 eg:open/close  0-100
	 */
	public void init_dp_values(int type) {
		// Cleared first so that repeated calls do not stack options.
		dp_values.clear();
		switch (type) {
		case 0: // Boolean 类型
			boolean isOpen = false;
			boolean isClose = false;
			if(this.dp.isSelected()){
				// In boolean mode a selected point must hold a Boolean, or this cast throws.
				boolean value = (Boolean) this.dp.getSelect();
				if(value){
					isOpen=true;
				}else{
					isClose=true;
				}
			}
			// Exactly two options, true then false; when the point is selected, the one matching
			// its value starts checked.
			CommonLinkageDpValue open = new CommonLinkageDpValue(true,isOpen);
			CommonLinkageDpValue close = new CommonLinkageDpValue(false,isClose);
			dp_values.add(open);
			dp_values.add(close);
			break;
		case 1:
			// The options come from the point's endpoint type, and the returned array must really
			// be an Integer[] for this cast to succeed.
			Integer[] array = (Integer[]) CommonLinkageUtils.get_value_array_by_eptype(this.dp.getEp_type());
			for (int i = 0; i < array.length; i++) {
				CommonLinkageDpValue dp_value = new CommonLinkageDpValue(array[i], false);
				dp_values.add(dp_value);
			}
			
			if(this.dp.isSelected()){
				for (CommonLinkageDpValue temp : dp_values) {
						Integer x = (Integer) temp.getValue();
						Integer y = (Integer) this.dp.getSelect();
						// Every option equal to the stored integer is marked; a null selection
						// marks none.
						if(y != null && x.intValue() == y.intValue()){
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
		// List mode hides the value controls, leaving only the list visible.
		value_layout.setVisibility(View.GONE);
		listView = (ListView)dialog.findViewById(R.id.listView);
		adapter = new DpValueAdapter();
		listView.setAdapter(adapter);
		
	}	
	
	TextView seek_progress_txt;
    SeekBar seekBar;
    // radio button
    RadioGroup value_group;
    RadioButton value_button0, value_button1, value_button2;
	
	public void show_rdiogroup_seekbar_dialog(BaseField baseField,int type) {
		// No list is used in this mode, so the options are dropped.
		dp_values.clear();
		seek_progress_txt = (TextView) dialog.findViewById(R.id.seek_progress_txt);
        seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // radio button
        value_group = (RadioGroup) dialog.findViewById(R.id.value_group);
        value_button0 = (RadioButton) dialog.findViewById(R.id.value_button0);
        value_button1 = (RadioButton) dialog.findViewById(R.id.value_button1);
        value_button2 = (RadioButton) dialog.findViewById(R.id.value_button2);
		
        //FIXME 判断是否为Bound类型
        final int max,min;
        final String unit;
        max = ((ValueField)baseField).getMax();
        min = ((ValueField)baseField).getMin();
        String unit_temp = ((ValueField)baseField).getUnit();

        if (type == 1) {
			// Seek-bar-only mode always shows a percent sign, whatever unit the field declares.
			unit_temp = "%";
		}

		unit = unit_temp;
        
        //set view
        if(type==1){
            value_group.setVisibility(View.GONE);
        }else{
            value_group.setVisibility(View.VISIBLE);
        }
        // The bar always runs 0–100 as a percentage of min..max; before any selection it is placed
        // where 0 falls, e.g. min -50 and max 50 give progress 50.
        seekBar.setMax(100);
        seek_progress_txt.setText(0+unit);
        //进度条的progress值大小
        seekBar.setProgress((int) (((0-min)*100.0F)/(max-min)));
        

		// The saved state is restored before the listeners below are attached, so pre-checking a
		// button or moving the bar here sends nothing to call_back.
		if(this.dp.isSelected()){
			String method = this.dp.getMethod();
			// The mapping "<" to button0, "=" to button1 and ">" to button2 matches the one in the
			// radio listener below.
			if("=".equals(method)){
				value_button1.setChecked(true);
			}else if("<".equals(method)){
				value_button0.setChecked(true);
			}else if(">".equals(method)){
				value_button2.setChecked(true);
			}
			seek_progress_txt.setText(this.dp.getSelect()+unit);
			Integer select = this.dp.getSelect() instanceof Integer ? (Integer)this.dp.getSelect() : null;
			// With no stored value the bar goes to 50, and a non-Integer value keeps the current
			// position; an Integer overrides both, e.g. select 30 with min 0 and max 60 gives
			// progress 50.
			int progress = this.dp.getSelect() == null ? 50 : seekBar.getProgress();
			if(select!=null){
				progress = (int) (((select-min)*100.0F)/(max-min));
			}
			seekBar.setProgress(progress);
		}
        
        //value_group
        value_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                 // Each radio button reports only a comparison method, with an empty value.
                 if (checkedId == value_button0.getId()) {
                 	call_back.select_value("<","");
 				}else if(checkedId == value_button1.getId()){
 					call_back.select_value("=","");
 				}else if( checkedId == value_button2.getId()){
 					call_back.select_value(">","");
 				} 
            }
        });
        //seekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            // The value is min + (max-min)*progress/100 in integer arithmetic, e.g. min 10, max
            // 30, progress 50 gives 20. It fires for any progress change, whether or not the user
            // made it, and reports the value with an empty method.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                //得到实际的值
                int temp = min + ((((max-min)*progress)/100));
                seek_progress_txt.setText(temp+unit);
				call_back.select_value("",""+temp);
            }
        });
	}
	
	
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	class DpValueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Used only in list mode, where dp_values holds the options built by init_dp_values.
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				// A row is inflated only when the list offers no recycled view.
				view = LayoutInflater.from(context).inflate(R.layout.strategy_pop_item, null);
				holder.name = (TextView) view.findViewById(R.id.pop_name);
				holder.selected = (ImageView) view.findViewById(R.id.pop_selected);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			//获取当前条目的值
			final CommonLinkageDpValue value = dp_values.get(position);

			
			String name = "";
			if(value.getValue() instanceof Boolean){
				boolean state = (Boolean)value.getValue();
				// Labels come from CommonDesc, keyed by endpoint type, value and data point id;
				// values that are neither Boolean nor Integer get an empty label.
				name = CommonDesc.getInstance().getCmdDesc(dp.getEp_type(), state, dp.getDpInfo().getId());
				
			}else if(value.getValue() instanceof Integer){
				Integer state = (Integer)value.getValue();
				name = CommonDesc.getInstance().getCmdDesc(dp.getEp_type(), state, dp.getDpInfo().getId());
			}
			holder.name.setText(name);

			if (value.isIs_selected()) {
				holder.selected.setBackgroundResource(R.drawable.dialog_checked);
			} else {
				holder.selected
						.setBackgroundResource(R.drawable.dialog_unchecked);
			}

			// The listener captures this row's value and position, so it is rebuilt on every bind.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already-selected option does nothing; tapping another selects it
					// alone and clears every other option.
					if (value.isIs_selected() == false) {//选中其他的Option，替换
						for (int i = 0; i < dp_values.size(); i++) {
							if (i != position) {
								dp_values.get(i).setIs_selected(false);
							}else{
								dp_values.get(i).setIs_selected(true);
							}
						}
						
						// Checkmarks are redrawn before the choice is reported.
						DpValueAdapter.this.notifyDataSetChanged();
						if(value.getValue() instanceof Boolean){
							call_back.select_bool((Boolean)value.getValue());
						}else if(value.getValue() instanceof Integer){
							call_back.select_value("",value.getValue().toString());
						}
						return;
					}
				}
			});

			return view;
		}

		class ViewHolder {

			private TextView name;

			private ImageView selected;

		}

	}
	
	/**
	 * select_bool carries boolean options; select_value carries a method, a value or both as
	 * strings, where the radio buttons send only a method and the seek bar and integer options
	 * send only a value.
	 */
	public interface ISelectDpValue{
		public void select_bool(Boolean value);
		public void select_value(String method,String value);
	}
}
