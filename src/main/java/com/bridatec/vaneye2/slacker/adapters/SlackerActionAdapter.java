package com.bridatec.vaneye2.slacker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.util.List;
import java.util.Map;

/**
 * The actions of a quick linkage, one row a device with what it does. type 2 is the paired
 * open/close linkage of the three-tap screen, whose devices open on one and close on the other.
 */
public class SlackerActionAdapter extends BaseAdapter {

	public static final int TYPE_OPEN_CLOSE = 2;

	private List<ModeAction> actions;
	private Context context;
	private int type;

	public SlackerActionAdapter(List<ModeAction> actions, Context context, int type) {
		this.actions = actions;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.slacker_action_item, parent, false);
		}
		ModeAction action = actions.get(position);
		String epId = action.getDest().getEp_id();
		String alias = UtilCollection.getEpAliasByID(context.getApplicationContext(), epId);
		((TextView) convertView.findViewById(R.id.name)).setText(alias == null || alias.length() == 0 ? epId : alias);
		((TextView) convertView.findViewById(R.id.action)).setText(type == TYPE_OPEN_CLOSE ? "打开/关闭" : actionText(action.getCmd()));
		return convertView;
	}

	/** {"control":1} or {"power":true} reads 打开, {"control":2} or {"power":false} 关闭; else the values. */
	private static String actionText(String cmd) {
		Map<String, Object> map = FastJsonTools.createJsonBean(cmd, Map.class);
		if (map == null || map.isEmpty()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value))) {
				text.append("打开");
			} else if (Boolean.FALSE.equals(value) || "2".equals(String.valueOf(value)) || "0".equals(String.valueOf(value))) {
				text.append("关闭");
			} else {
				text.append(entry.getKey()).append(" ").append(value);
			}
		}
		return text.toString();
	}
}
