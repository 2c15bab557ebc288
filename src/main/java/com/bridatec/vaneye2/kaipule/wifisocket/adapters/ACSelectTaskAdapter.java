/*
 * Shows task names as rows with a radio button and highlights the row whose label equals
 * task_name, ignoring case. A click anywhere on a row reports that row's position and the button's
 * current checked state to the callback, which decides what selection means.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.adapters;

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
	public interface ALSelectTaskCallBack{
		void callBack(int position,boolean ischecked);
	}
	private Context context;
	private List<String> datas;

	private String task_name;
	private ALSelectTaskCallBack callBack;
	public ACSelectTaskAdapter(Context context, List<String> datas,String task_name, ALSelectTaskCallBack callBack) {
		super();
		this.context = context;
		this.datas = datas;
		this.task_name = task_name;
		this.callBack = callBack;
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
		View view = LayoutInflater.from(context).inflate(R.layout.wifi_socket_select_task_item, null);
		final TextView name = (TextView) view.findViewById(R.id.name);
		final RadioButton status = (RadioButton) view.findViewById(R.id.status);
		name.setText(datas.get(position));
		// task_name must be non-null for this comparison; a row that does not match keeps the
		// layout's default text colour.
		if (task_name.equalsIgnoreCase(datas.get(position))) {
			name.setTextColor(Color.parseColor("#ff905e"));
		}
		
		// The listener sits on the whole row, not on the radio button, so tapping the label also
		// reports the position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.callBack(position,status.isChecked());
			}
		});
		return view;
	}
}
