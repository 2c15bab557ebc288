/*
 * Binds linkage condition devices to rows that each show a name, a device icon and a selection
 * checkbox. Each row takes the device summary from CommonLinkageConditionEp and shows its alias
 * or, if the alias is empty or null, its endpoint id. It then picks the online or offline icon for
 * the device type. Checkbox taps go to the Callback given at construction, together with the row
 * position.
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
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;

import java.util.List;

public class SelectConditionEpAdapter extends BaseAdapter {
	private List<CommonLinkageConditionEp> ep_datas;
	private LayoutInflater mInflater;
	Callback callback;
	public SelectConditionEpAdapter(List<CommonLinkageConditionEp> ep_datas,
			Context context,
			Callback callback
			) {
		super();
		this.ep_datas = ep_datas;
		this.callback = callback;
		this.mInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		@ViewInject(R.id.strategy_conditions_icon)
		ImageView icon;
		@ViewInject(R.id.strategy_conditions_name)
		TextView name;
		@ViewInject(R.id.strategy_conditions_checked)
		CheckBox status;
		@ViewInject(R.id.strategy_conditions_settings)
		ImageView settings;
		
		@ViewInject(R.id.strategy_conditions_layout)
		View strategy_conditions_layout;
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
	
	/**
	 * Shared field reassigned on every getView; it refers only to the row being bound.
	 */
	ViewHolder holder = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_linkage_select_ep_item,null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonLinkageConditionEp conditionEp = ep_datas.get(position);
		
	EPointFunction.EPSummaryWithAppId ep = 	conditionEp.getEpSummaryWithAppId();
	String alias = ep.mSummary.getEpStatus().getAlias();
	// The empty check comes first but null is still handled, since "".equals(null) is false and
	// the null test then matches.
	if("".equals(alias) || alias==null)
		holder.name.setText(ep.mSummary.getEpId());
	else
		holder.name.setText(alias);
	
	if(ep.mSummary.getEpStatus().isOnline())
		holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(ep.mSummary.getEpType()));
	else
		holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(ep.mSummary.getEpType()));
		// The checked state is reset from the model on each bind, so a recycled view does not keep
		// the previous row's check.
		holder.status.setChecked(conditionEp.isSelected());
		
		holder.status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Always passes true rather than the checkbox's new checked state, so the receiver
				// gets only the position from this call and must work out the selection change
				// itself.
				callback.callback(position, true);
				
			}
		});
		
		return convertView;
	}
	
	public interface Callback{
		public void callback(int position,boolean selected);
	}

}
