/*
 * Lists task names as clickable rows and colours the row whose text matches the current task name,
 * ignoring case. A tap passes the row position and its radio button's state to the callback.
 */
package com.bridatec.vaneye2.aircleaner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.util.List;

public class ACSelectTaskAdapter extends BaseAdapter {

	private Context context;
	private List<String> datas;
	private ALSelectTaskCallBack callBack;
	private String task_name;
	
	public ACSelectTaskAdapter(Context context,List<String> datas,String task_name,ALSelectTaskCallBack callBack){
		this.context=context;
		this.datas=datas;
		this.task_name=task_name;
		this.callBack=callBack;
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
		// A new row is inflated on each call and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.air_cleaner_select_task_item, null);

		
		TextView name = (TextView) view.findViewById(R.id.name);
		final RadioButton status = (RadioButton) view.findViewById(R.id.status);
	
		name.setText(datas.get(position));
		// Only the matching row gets the highlight colour; the others keep the layout's default,
		// and the radio button's checked state is not set here.
		if(task_name.equalsIgnoreCase(datas.get(position))){
			name.setTextColor(Color.parseColor("#ff905e"));
		}
		
		// The listener is on the whole row, not the radio button, so the reported state is
		// whatever the button holds when the row is tapped.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				callBack.callBack(position,status.isChecked());
			}
			
		});
		
		return view;
	}
	
	
	public interface ALSelectTaskCallBack{
		public void callBack(int position,boolean isChecked);
	}
}
