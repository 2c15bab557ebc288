/*
 * Shows the bills for the user's services, one row per bill, or a single placeholder row when
 * there are none. getCount returns the size, or 1 when the list is empty, and sets isNetError from
 * the network state. getView reads that flag to pick the no-network or the no-data placeholder.
 * Each bill row shows the bound device's description, the comma-joined SKU values and a status
 * label chosen by the bill's status code.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOwnBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDesc;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

import java.util.List;

/**
 * 联动服务 服务消费清单 ListView Adapter
 *
 */
public class LinkageServiceOwnBillAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<LinkageServiceOwnBill> own_bills_list;

	/**
	 * Set to true by getCount only when the list is empty and the device has no network.
	 */
	private boolean isNetError = false;

	public LinkageServiceOwnBillAdapter(Context context,
			List<LinkageServiceOwnBill> own_bills_list) {
		this.context = context;
		this.own_bills_list = own_bills_list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Example: 0 bills give 1 row for the placeholder; 4 bills give 4.
		int count = (own_bills_list.size() == 0 ? 1 : own_bills_list.size());
		if (own_bills_list.size() == 0) {
			if (!CUtil.isNetworkConnected(context)) {
				isNetError = true;
			} else {
				isNetError = false;
			}
		} else {
			isNetError = false;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return own_bills_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (own_bills_list.size() != 0) {
			// Reuses only views tagged with a ViewHolder; a placeholder view has no tag, so it is
			// replaced.
			if (convertView == null
					|| ((ViewHolder) convertView.getTag()) == null) {
				convertView = mInflater.inflate(
						R.layout.linkage_service_own_bill_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinkageServiceOwnBill lsog = own_bills_list.get(position);
			// An empty description falls back to 未绑定设备 (no device bound).
			if(!TextUtils.isEmpty(lsog.getEpDesc())){
				holder.own_bill_ep_desc.setText(lsog.getEpDesc());
			}
			else{
				holder.own_bill_ep_desc.setText("未绑定设备");
			}
			String desc = "";
			// Joins the SKU values with commas, without the trailing one; for example, values A
			// and B give "类型：A,B".
			for (LinkageServiceSkuDesc skuDesc : lsog.getSkuDesc()) {
				desc += skuDesc.getValue() + ",";
			}
			if (!"".equals(desc)) {
				desc = desc.substring(0, desc.length() - 1);
			}
			holder.own_bill_sku_desc.setText("类型：" + desc);
			// Status "1" or "5" forces the unbound-device text and hides the status. "3" (expired)
			// and "4" (closed) show in orange. "2" shows the remaining count plus its unit in
			// grey, for example remainder 5 and unit 次 give 剩余5次. Any other code leaves the status
			// view unchanged.
			if("1".equals(lsog.getStatus()) || "5".equals(lsog.getStatus())){
				holder.own_bill_ep_desc.setText("未绑定设备");
				holder.own_bill_status.setVisibility(View.GONE);
			}
			else if("3".equals(lsog.getStatus())){
				holder.own_bill_status.setVisibility(View.VISIBLE);
				holder.own_bill_status.setText("已过期");
				holder.own_bill_status.setTextColor(Color.parseColor("#ff4d00"));
			}
			else if("4".equals(lsog.getStatus())){
				holder.own_bill_status.setVisibility(View.VISIBLE);
				holder.own_bill_status.setText("已关闭");
				holder.own_bill_status.setTextColor(Color.parseColor("#ff4d00"));
			}
			else if("2".equals(lsog.getStatus())){
				holder.own_bill_status.setVisibility(View.VISIBLE);
				holder.own_bill_status.setText("剩余"+lsog.getRemainderNum()+lsog.getChargeUnit());
				holder.own_bill_status.setTextColor(Color.parseColor("#979797"));
			}
		} else {
			// The placeholder is inflated fresh on each call and is not given a tag.
			convertView = mInflater.inflate(
					R.layout.linkage_service_no_data_item, null);
			TextView tvNoDataIcon = (TextView) convertView
					.findViewById(R.id.tvNoDataIcon);
			if (isNetError) {
				tvNoDataIcon.setText(context.getResources().getString(R.string.common_no_net));
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_net_error, 0, 0);
			} else {
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_no_data, 0, 0);
				tvNoDataIcon.setText(context.getResources().getString(R.string.group_no_data));
			}
		}
		return convertView;
	}

	public class ViewHolder {

		@ViewInject(R.id.own_bill_ep_desc)
		TextView own_bill_ep_desc;
		@ViewInject(R.id.own_bill_sku_desc)
		TextView own_bill_sku_desc;
		@ViewInject(R.id.own_bill_status)
		TextView own_bill_status;
		@ViewInject(R.id.item)
		RelativeLayout item;
	}

	/**
	 * Holder of the bill row most recently bound; getView sets it before filling the row.
	 */
	ViewHolder holder = null;
}
