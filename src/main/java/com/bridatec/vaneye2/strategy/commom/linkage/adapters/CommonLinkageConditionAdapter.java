/*
 * Binds each linkage condition entry to a list row showing the device name, an online or offline
 * icon and a space-separated summary of its trigger points. getView reuses rows through a tag-held
 * ViewHolder filled by xUtils injection, and reads the entry's EPSummaryWithAppId and the
 * CommonDesc singleton to build the text. For gas and CO alarm types, the word true is stripped
 * from an emergency-call condition. The delete icon hands the row position to the
 * IOperationConditionCallBack given at construction.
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
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.CommonDesc;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;

import java.util.List;

/**
 * 条件适配器
 *
 */
public class CommonLinkageConditionAdapter extends BaseAdapter {

	private List<CommonLinkageEp> datas;

	private LayoutInflater mInflater;

	/**
	 * Receives the position of the row whose delete icon was tapped.
	 */
	IOperationConditionCallBack operationConditionCallBack;

	ViewHolder holder = null;

	public class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.icon)
		ImageView icon;
		@ViewInject(R.id.desc)
		TextView desc;
		@ViewInject(R.id.delete)
		ImageView delete;
	}

	/**
	 * The context is used only to get the inflater, and the list is held by reference.
	 */
	public CommonLinkageConditionAdapter(List<CommonLinkageEp> datas,
			Context context,
			IOperationConditionCallBack operationConditionCallBack) {
		this.datas = datas;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the holder from a recycled row, and injects a new one only for a freshly inflated
		// row.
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

		// Only CommonLinkageConditionEp entries fill in the row's name, icon and text.
		if (obj instanceof CommonLinkageConditionEp) {
			final CommonLinkageConditionEp temp = (CommonLinkageConditionEp) obj;
			EPointFunction.EPSummaryWithAppId ep = temp.getEpSummaryWithAppId();
			String alias = ep.mSummary.getEpStatus().getAlias();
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
			// An ep type of -1 leaves dp_desc empty, which shows 设备不存在.
			if (ep.mSummary.getEpType() != -1) {
				for (CommonLinkageDp conditionDp : temp.getCommonLinkageDps()) {
					Object value = conditionDp.getSelect();
					dp_desc += CommonDesc.getInstance().getDpDesc(
							conditionDp.getEp_type(),
							conditionDp.getDpInfo().getId());
					// Boolean, Integer and String values get the command wording and two spaces.
					// Any other value adds only the point name, with no separator before the next
					// point.
					if (value instanceof Boolean || value instanceof Integer) {
						dp_desc += CommonDesc
								.getInstance()
								.getCmdDesc(conditionDp.getEp_type(), value,
										conditionDp.getDpInfo().getId())
								+ "  ";
					}
					if (value instanceof String) {
						dp_desc += CommonDesc
								.getInstance()
								.getCmdDesc(conditionDp.getEp_type(), value,
										conditionDp.getDpInfo().getId())
								+ "  ";
					}
				}
			}
			// Unlike the action list, the trailing spaces are not trimmed.
			if (TextUtils.isEmpty(dp_desc)) {
				holder.desc.setText("设备不存在");
			} else {
				holder.desc.setText(dp_desc);
				//这几类设备的紧急呼叫状态不显示 true
				if ((ep.mSummary.getEpType() == EpConstants.GASALARM || ep.mSummary
						.getEpType() == EpConstants.HW_COALARM_EPTYPE || ep.mSummary.getEpType() == EpConstants.HW_COALARM_EPTYPE_Open)
						&& dp_desc.contains("紧急呼叫") && dp_desc.contains("true")) {
					// replace removes every occurrence of "true" in the text, not only the one
					// after 紧急呼叫.
					holder.desc.setText(dp_desc.replace("true", ""));
				}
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

	public interface IOperationConditionCallBack {
		public void delete(int pos);

	}

}
