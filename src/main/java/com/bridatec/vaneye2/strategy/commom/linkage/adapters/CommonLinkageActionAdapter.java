/*
 * Binds each linkage action entry to a list row showing the device name, an online or offline icon
 * and a comma-joined summary of its data points with any delay. getView reuses rows through a
 * ViewHolder kept in the row tag and filled by xUtils injection. It reads the entry's
 * EPSummaryWithAppId for the name, type and status, and asks the CommonDesc singleton for the
 * wording of each point and command. Tapping the delete icon passes the row position to the
 * IOperationActionCallBack given at construction.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.CommonDesc;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.widget.MyTimeActionAddDialog;

import java.util.List;

/**
 * 动作适配器
 *
 */
public class CommonLinkageActionAdapter extends BaseAdapter {

	private Context context;

	private List<CommonLinkageEp> datas;

	private LayoutInflater mInflater;

	/**
	 * Receives the position of the row whose delete icon was tapped.
	 */
	IOperationActionCallBack operationConditionCallBack;

	ViewHolder holder = null;

	private MyTimeActionAddDialog mMyTimeActionAddDialog;

	private boolean isDelayTimePopShowing = false;

	public class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.icon)
		ImageView icon;
		@ViewInject(R.id.desc)
		TextView desc;
		@ViewInject(R.id.delete)
		ImageView delete;
		@ViewInject(R.id.timeActionLayout)
		View timeActionLayout;
		@ViewInject(R.id.timeActionDesc)
		TextView timeActionDesc;
	}

	/**
	 * The list is held by reference, so later changes to it show only after the caller refreshes
	 * the adapter.
	 */
	public CommonLinkageActionAdapter(List<CommonLinkageEp> datas,
			Context context, IOperationActionCallBack operationConditionCallBack) {
		this.datas = datas;
		this.context = context;
		this.operationConditionCallBack = operationConditionCallBack;
		mInflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so an item's id changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is being reused, so a fresh row is inflated and its
		// holder injected and tagged; otherwise the saved holder is taken back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.common_linkage_condition_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Object obj = datas.get(position);

		// Only CommonLinkageActionEp entries fill in the name, icon and text.
		if (obj instanceof CommonLinkageActionEp) {
			final CommonLinkageActionEp temp = (CommonLinkageActionEp) obj;
			EPointFunction.EPSummaryWithAppId ep = temp.getEpSummaryWithAppId();
			String alias = ep.mSummary.getEpStatus().getAlias();
			Logger.info("显示别名", alias+"=====================");
			// A null or empty alias falls back to the raw endpoint id.
			if (TextUtils.isEmpty(alias)) {
				holder.name.setText(ep.mSummary.getEpId());
			} else {
				holder.name.setText(alias);
			}
			if (ep.mSummary.getEpStatus().isOnline()) {
				holder.icon.setImageResource(VaneyeApp
						.getDeviceBlackIconResource(ep.mSummary.getEpType()));
			} else {
				holder.icon
						.setImageResource(VaneyeApp
								.getDeviceBlackIconResource_unline(ep.mSummary
										.getEpType()));
			}

			String dp_desc = "";
			// With an ep type of -1 no points are read, so dp_desc stays empty and the row shows
			// 设备不存在.
			if (ep.mSummary.getEpType() != -1) {
				for (CommonLinkageDp conditionDp : temp.getCommonLinkageDps()) {
					Object value = conditionDp.getSelect();
					String dp_desc_time ="";
					// The delay is given in seconds: 75 gives m=1 and s=15, shown as "1分15秒后执行";
					// 30 gives "30秒后执行"; zero or below adds nothing.
					if(conditionDp.getDelay_time() <= 0) {
						dp_desc_time = "";
					}else {
						int m=conditionDp.getDelay_time()/60;
						int s=conditionDp.getDelay_time()%60;
						if(m != 0) {
							dp_desc_time = m+"分"+s+"秒"+"后执行";
						}else{
							dp_desc_time = s+"秒"+"后执行";
						}
					}
					// The delay text goes right after the point name and before the command
					// wording.
					dp_desc += CommonDesc.getInstance().getDpDesc(
							conditionDp.getEp_type(),
							conditionDp.getDpInfo().getId())+dp_desc_time;
					// Boolean, Integer and String values each get the command wording plus a
					// comma. Any other value, null included, adds only the comma, so each point's
					// text ends in exactly one comma.
					if (value instanceof Boolean || value instanceof Integer) {
						dp_desc += CommonDesc
								.getInstance()
								.getCmdDesc(conditionDp.getEp_type(), value,
										conditionDp.getDpInfo().getId()) + ",";
					} else if (value instanceof String) {
						dp_desc += CommonDesc
								.getInstance()
								.getCmdDesc(conditionDp.getEp_type(), value,
										conditionDp.getDpInfo().getId()) + ",";
					} else {
						dp_desc += ",";
					}
				}
			}
			if (TextUtils.isEmpty(dp_desc)) {
				holder.desc.setText("设备不存在");
			} else {
				// Dropping the last character removes the final comma, so "A,B," becomes "A,B".
				holder.desc.setText(dp_desc.substring(0, dp_desc.length() - 1));
			}
		}

		// The listener is set again on each bind, so a reused row reports its current position.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				operationConditionCallBack.delete(position);
			}
		});

		return convertView;
	}

	public interface IOperationActionCallBack {
		public void delete(int pos);

	}

}
