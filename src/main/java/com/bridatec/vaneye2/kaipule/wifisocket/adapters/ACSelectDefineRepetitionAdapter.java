/*
 * Lists repetition days as checkable rows, and a row starts checked when its label matches the
 * name of any week number in the shared weeks set. Toggling a row's checkbox recolours its label
 * and reports a week number and the new checked state to the caller's callback. The adapter only
 * reads the set, so any change to it is up to the callback. Row position maps to week number as
 * 0..5 to 2..7 and 6 to 1.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.adapters;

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
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;

import java.util.List;
import java.util.Set;

public class ACSelectDefineRepetitionAdapter extends BaseAdapter {
	private Context context;
	private List<String> datas;

	public interface ALSelectDRCallBack{
		void callBack(int week ,boolean isChecked);
	}
	private ALSelectDRCallBack callBack;
	/**
	 * Week numbers currently chosen, read by isSelected on every getView call to decide each row's
	 * initial state.
	 */
	private Set<Integer> weeks;

	public ACSelectDefineRepetitionAdapter(Context context,
			List<String> datas, ALSelectDRCallBack callBack, Set<Integer> weeks) {
		super();
		this.context = context;
		this.datas = datas;
		this.callBack = callBack;
		this.weeks = weeks;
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
		View view = LayoutInflater.from(context).inflate(R.layout.wifi_socket_select_define_repetition_item, null);
		final TextView name = (TextView) view.findViewById(R.id.name);
		final CheckBox status = (CheckBox) view.findViewById(R.id.status);
		name.setText(datas.get(position));
		// Checked state and colour are set before the listener is attached, so this initial
		// setChecked does not fire the callback.
		if (isSelected(datas.get(position))) {
			status.setChecked(true);
			name.setTextColor(Color.parseColor("#ff905e"));
		}else {
			status.setChecked(false);
			name.setTextColor(Color.parseColor("#666666"));
		}
		
		status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Colour follows the new state at once, matching what getView would draw for a
				// selected or unselected day.
				if (isChecked) {
					name.setTextColor(Color.parseColor("#ff905e"));
				}else {
					name.setTextColor(Color.parseColor("#666666"));
				}
				// list position -> week number (the last item maps to 1)
				callBack.callBack(position==6?1:(position+2), status.isChecked());
			}
		});
		return view;
	}
	
	/**
	 * Every entry in weeks is checked with no early exit, and a label matches if it equals either
	 * name ConstructTimeConditionUtil gives for that week number; an empty set yields false.
	 */
	private boolean isSelected(String weekstr){
		boolean isSelected = false;
		for (int week : weeks) {
			if (weekstr.equals(ConstructTimeConditionUtil.getWeekName(week))||weekstr.equals(ConstructTimeConditionUtil.getWeekNameAnother(week))) {
				isSelected = true;
			}
		}
		return isSelected;
	}
	
	
}
