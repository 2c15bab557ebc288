/*
 * Lists day-of-week names with a checkbox each, checking a row when its name matches a week number
 * in the given set, and reports every checkbox change to the callback as a week number. The
 * adapter keeps no selection of its own. The set is only read while rows are built, so the caller
 * must update it and refresh the list for changes to show.
 */
package com.bridatec.vaneye2.aircleaner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;

import java.util.List;
import java.util.Set;

public class ACSelectDefineRepetitionAdapter extends BaseAdapter {

	private Context context;
	private List<String> datas;
	private ALSelectDRCallBack callBack;
	/**
	 * Week numbers already chosen; each is turned back into a name through the util class to test
	 * a row.
	 */
	private Set<Integer> weeks;
	
	public ACSelectDefineRepetitionAdapter(Context context,List<String> datas,ALSelectDRCallBack callBack,Set<Integer> weeks){
		this.context=context;
		this.datas=datas;
		this.callBack=callBack;
		this.weeks=weeks;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each listener is
		// attached to a fresh checkbox.
		View view = LayoutInflater.from(context).inflate(R.layout.air_cleaner_select_define_repetition_item, null);

		
		final TextView name = (TextView) view.findViewById(R.id.name);
		final CheckBox status = (CheckBox) view.findViewById(R.id.status);
	
		name.setText(datas.get(position));
		if(isSelected(datas.get(position))){
			status.setChecked(true);
			name.setTextColor(Color.parseColor("#ff905e"));
		}else{
			status.setChecked(false);
			name.setTextColor(Color.parseColor("#666666"));
		}
		
	    // Example of the mapping used in the callback: row 0 reports 2, row 5 reports 7 and row 6
	    // reports 1.
	    status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					name.setTextColor(Color.parseColor("#ff905e"));
				}else{
					name.setTextColor(Color.parseColor("#666666"));
				}
				// 列表从周一开始，换算成周日为1的星期值
				callBack.callBack(position==6?1:position+2,status.isChecked());
			}
	    });
	    
		return view;
	}
	
	/**
	 * True when the row label equals either name form for any number in weeks. The loop does not
	 * stop at the first match, and an empty set gives false.
	 */
	private boolean isSelected(String week){
		boolean isSelected=false;
		for(int i:weeks){
			
			if(week.equals(ConstructTimeConditionUtil.getWeekName(i)) || week.equals(ConstructTimeConditionUtil.getWeekNameAnother(i))){
				isSelected=true;
				
			}
			
		}
		
		return isSelected;
	}
	
	public interface ALSelectDRCallBack{
		public void callBack(int position,boolean isChecked);
	}
}
