/*
 * Binds each CommonLinkageActionEp to a row showing the device name, an online or offline icon,
 * and a checkbox. Tapping the checkbox reports the row position to the Callback. Changing the
 * selection in the model is left to that callback.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;

import java.util.List;

/**
 * EP选择适配器(基础数据)
 */
public class SelectActionEpAdapter extends BaseAdapter {

	private List<CommonLinkageActionEp> ep_datas;
	private LayoutInflater mInflater;
	ViewHolder holder = null;
	/**
	 * Receives the row position when a row's checkbox is tapped.
	 */
	Callback callback;

	public SelectActionEpAdapter(List<CommonLinkageActionEp> ep_datas,Context context, Callback callback) {
		this.ep_datas = ep_datas;
		this.callback = callback;
		mInflater = LayoutInflater.from(context);
	}

	public interface Callback {
		/**
		 * This adapter always passes true as state, whatever the checkbox shows after the tap.
		 */
		void callback(int position, boolean state);
	}

	@Override
	public int getCount() {
		return ep_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return ep_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_linkage_select_ep_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonLinkageActionEp actionEp = ep_datas.get(position);
		final EPointFunction.EPSummaryWithAppId ep = actionEp.getEpSummaryWithAppId();

		// An empty or missing alias falls back to the device id.
		final String nickName = ep.mSummary.getEpStatus().getAlias();
		if ("".equals(nickName) || nickName == null) {
			holder.name.setText(ep.mSummary.getEpId());
		} else {
			holder.name.setText(nickName);
		}

		// The icon is chosen by device type, with a separate offline variant when the device is
		// not online.
		if (ep.mSummary.getEpStatus().isOnline()) {
			holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(ep.mSummary.getEpType()));
		} else {
			holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(ep.mSummary.getEpType()));
		}

		// The checked state is taken from the model on every bind, so a recycled row does not keep
		// the previous item's state.
		holder.status.setChecked(actionEp.isSelected());

		// Rebound on each getView so the listener captures this row's position.
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callback.callback(position, true);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.strategy_conditions_layout)
		View strategy_conditions_layout;
		@ViewInject(R.id.strategy_conditions_icon)
		ImageView icon;
		@ViewInject(R.id.strategy_conditions_name)
		TextView name;
		@ViewInject(R.id.strategy_conditions_settings)
		ImageView settings;
		@ViewInject(R.id.strategy_conditions_checked)
		CheckBox status;
	}

}
