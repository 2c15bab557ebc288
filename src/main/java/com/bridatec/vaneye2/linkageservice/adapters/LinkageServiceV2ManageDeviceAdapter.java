package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.List;

public class LinkageServiceV2ManageDeviceAdapter extends BaseAdapter {

	private List<EPSummaryWithAppId> epSummaryWithAppIds;

	private LayoutInflater mInflater;

	ViewHolder holder = null;
	
	/**
	 * "2" selects the deleted-device text for missing devices and any other value the no-device
	 * text; the constructor overwrites this default.
	 */
	private String status = "1";
	
	private boolean editable = false;
	
	private Context context;
	
	public LinkageServiceV2ManageDeviceAdapter(Context context,
			List<EPSummaryWithAppId> epSummaryWithAppIds,
			String status,boolean editable) {

		this.context = context;
		
		this.epSummaryWithAppIds = epSummaryWithAppIds;
		
		this.status = status;
		
		this.editable = editable;

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, so each arrow picks up the new
	 * flag.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;

		notifyDataSetChanged();
	}

	public int getCount() {
		return epSummaryWithAppIds.size();
	}

	public Object getItem(int position) {
		return epSummaryWithAppIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linkage_service_v2_manage_device_item, null);

			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EPSummaryWithAppId epSummaryWithAppId = epSummaryWithAppIds.get(position);
		
		// The type string is parsed with Integer.valueOf, so a null or non-numeric type throws.
		holder.ep_type.setText(EpConstants.getDesc(Integer.valueOf(epSummaryWithAppId.mSummary.getEpType())));
		
		String alias = epSummaryWithAppId.mSummary.getEpStatus().getAlias();
		// For a missing device alias is replaced by placeholder text, which also flows into the
		// name line below while that line stays hidden.
		if(!isExistEp(epSummaryWithAppId.mSummary.getEpId())){
			
			if("2".equals(status)){
				alias = "该设备已删除";
			}else{
				alias = "暂无设备";
			}
			holder.none.setText(alias);
			holder.name.setTextColor(Color.parseColor("#999999"));
			
			// GONE, unlike INVISIBLE, frees the space of the id and name lines so the placeholder
			// takes their place.
			holder.ep_id.setVisibility(View.GONE);
			
			holder.name.setVisibility(View.GONE);
			
			holder.none.setVisibility(View.VISIBLE);
			
		}else{
			holder.name.setTextColor(Color.parseColor("#00aaee"));
			
			holder.ep_id.setVisibility(View.VISIBLE);
			
			holder.name.setVisibility(View.VISIBLE);
			
			holder.none.setVisibility(View.GONE);
		}
		
		// The non-short-circuit | evaluates both sides; "".equals(null) is false, so a null alias
		// still reaches the id fallback without error.
		if(alias == null | "".equals(alias)) {
			holder.name.setText(epSummaryWithAppId.mSummary.getEpId());
		} else {
			holder.name.setText(alias);
		}
		
		// isExistEp runs a second full scan here, and its result matches the earlier call unless
		// the device list changes in between.
		if(!isExistEp(epSummaryWithAppId.mSummary.getEpId())){
			holder.ep_id.setText("");
		}else{
			
			holder.ep_id.setText(epSummaryWithAppId.mSummary.getEpId());
		}
		
		// INVISIBLE keeps the arrow's space, so the text does not shift when editing is toggled.
		if(editable){
			holder.arrow.setVisibility(View.VISIBLE);
		}else{
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Scans the whole list with a case-insensitive match, e.g. "AB12" matches "ab12"; an empty
	 * list gives false, and a null ep_id throws on the first comparison.
	 */
	private boolean isExistEp(String ep_id){
		
		boolean isExist = false;
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(context).getEPointList();
		for(EPSummaryWithAppId temp:listEp){
			
			if(ep_id.equalsIgnoreCase(temp.mSummary.getEpId())){
				isExist = true;
			}
		}
		return isExist;
	}
	
	public class ViewHolder {
		@ViewInject(R.id.item)
		View item;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.ep_id)
		TextView ep_id;
		@ViewInject(R.id.arrow)
		View arrow;
		@ViewInject(R.id.ep_type)
		TextView ep_type;
		@ViewInject(R.id.none)
		TextView none;
	}
}
