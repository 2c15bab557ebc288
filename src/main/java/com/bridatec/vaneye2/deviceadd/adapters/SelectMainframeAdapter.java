package com.bridatec.vaneye2.deviceadd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bridatec.configsdk.GatewayBroadcast;

import java.util.List;

/**
 * The gateways to pick from before devices are added; the gateway with the given id is checked.
 */
public class SelectMainframeAdapter extends BaseAdapter {

	public interface SelectMainframeCallBack {
		void callBack(int position, boolean isSelect);
	}

	private final Context context;
	private final List<GatewayBroadcast> gateways;
	private final String selectedId;
	private final SelectMainframeCallBack callBack;

	public SelectMainframeAdapter(Context context, List<GatewayBroadcast> gateways, String selectedId,
			SelectMainframeCallBack callBack) {
		this.context = context;
		this.gateways = gateways;
		this.selectedId = selectedId;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return gateways.size();
	}

	@Override
	public Object getItem(int position) {
		return gateways.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
					parent, false);
		}
		CheckedTextView item = (CheckedTextView) convertView;
		String id = gateways.get(position).getId();
		final boolean selected = id != null && id.equalsIgnoreCase(selectedId);
		item.setText(id);
		item.setChecked(selected);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.callBack(position, !selected);
				}
			}
		});
		return convertView;
	}
}
