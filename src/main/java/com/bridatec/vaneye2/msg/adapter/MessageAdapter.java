/*
 * Binds stored BMessage records to message list rows, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the content and time, a type label and an icon. Type 1 gets
 * the system label and icon; any other type gets a device icon looked up from the message's
 * endpoint type, with a generic message icon when the lookup gives the unknown-device icon. The
 * caller's list is held by reference, so the caller's changes appear once the list is redrawn.
 */
package com.bridatec.vaneye2.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.msg.bean.BMessage;
import com.bridatec.vaneye2.utils.IconUtils;

import java.util.List;

/**
 * 
 * 消息列表适配器
 * 
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Caches the four child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView ivIconB;
		TextView tvMessageType;
		TextView tvMessageTime;
		TextView tvMessageContent;
	}

	private LayoutInflater inflater;
	private List<BMessage> items;

	public MessageAdapter(Context context, List<BMessage> msgs) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = msgs;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_messages, null);

			holder.ivIconB = (ImageView) convertView.findViewById(R.id.ivIconB);
			holder.tvMessageType = (TextView) convertView.findViewById(R.id.tvMessageType);
			holder.tvMessageTime = (TextView) convertView.findViewById(R.id.tvMessageTime);
			holder.tvMessageContent = (TextView) convertView.findViewById(R.id.tvMessageContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		BMessage msg = items.get(position);
		holder.tvMessageContent.setText(msg.getContent());
		holder.tvMessageTime.setText(msg.getTime());
		
		// 1: 系统消息, 2: 设备消息
		if (msg.getMsgType() == 1){
			holder.tvMessageType.setText("系统消息");
		}else if (msg.getMsgType() == 2) {
			holder.tvMessageType.setText("设备消息");
		}
		
		// Every type other than 1, including 2, takes the device icon path.
		if (msg.getMsgType() == 1){
			holder.ivIconB.setImageResource(R.drawable.msg_sys);

		}else{
			int res = IconUtils.getDeviceBlackIconResource(msg.getEptype());

			// The unknown-device icon is swapped for the generic device message icon.
			if (res == R.drawable.vane_device_unknow) {
				res = R.drawable.msg_dev;
			}

			holder.ivIconB.setImageResource(res);

		}
			
		return convertView;
	}
}
