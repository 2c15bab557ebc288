/*
 * Binds a list of linkage condition data points to rows, each showing a description, a selection
 * checkbox and a value button. getView reads one CommonLinkageConditionDp per row and takes its
 * description from CommonDesc, falling back to the data point's own description. It then sets the
 * value button's visibility, the checkbox background and the value text from the device type, the
 * data point id and the kinds of fields in the schema's field map. Taps on the value button go to
 * the ISelectDp given at construction, with the row position as an index into the same list.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.CommonDesc;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionDp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectConditionDpAdapter extends BaseAdapter {
	/**
	 * Backing list held by reference; getCount and getItem read it live, so changes to it only
	 * appear after notifyDataSetChanged.
	 */
	private List<CommonLinkageConditionDp> dp_datas;
	private LayoutInflater mInflater;
	private ISelectDp selectDp;

	public SelectConditionDpAdapter(List<CommonLinkageConditionDp> dp_datas,
			Context context, ISelectDp selectDp) {
		this.dp_datas = dp_datas;
		this.selectDp = selectDp;
		this.mInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {

		@ViewInject(R.id.dp_desc)
		TextView dp_desc;
		@ViewInject(R.id.status)
		CheckBox status;
		@ViewInject(R.id.valueBtn)
		TextView valueBtn;
	}

	@Override
	public int getCount() {
		return dp_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return dp_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Shared field reassigned at the start of every getView, so it only refers to the row
	 * currently being bound; nothing should rely on it between calls.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is created and injected only for a new row; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.common_linkage_select_dp_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonLinkageConditionDp conditionDp = dp_datas.get(position);
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema() == null);
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPFieldKeys());
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPFieldMap());
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPFields());
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPMethodMap());
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPMethods());
		System.out.println("------- > "
				+ conditionDp.getDpInfo().getSchema().getDPMethodsNames());
		holder.status.setChecked(conditionDp.isSelected());
		// A non-empty description from CommonDesc for this device type and data point id takes
		// precedence; a null or empty one falls back to the data point's own description.
		String dp_desc = CommonDesc.getInstance().getDpDesc(
				conditionDp.getEp_type(), conditionDp.getDpInfo().getId());
		if (TextUtils.isEmpty(dp_desc))
			dp_desc = conditionDp.getDpInfo().getDescription();
		holder.dp_desc.setText(dp_desc);

		// valueBtn visibility and checkbox style depend on the device type
		if (conditionDp.getEp_type() == EpConstants.SHOCK_SENSOR_EPTYPE
				|| conditionDp.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE
				|| conditionDp.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open
				|| conditionDp.getEp_type() == EpConstants.DY_WaterHeater_EPTYPE
				|| conditionDp.getEp_type() == EpConstants.DY_WaterHeater_EPTYPE_Open) {
			holder.valueBtn.setVisibility(View.INVISIBLE);
			holder.status
					.setBackgroundResource(R.drawable.selector_linkage_checkbox);
		} else {
			holder.valueBtn.setVisibility(View.VISIBLE);
			holder.status
					.setBackgroundResource(R.drawable.selector_btn_chechbox);
		}

		// These id-specific overrides run after the device-type rule above, so a gas stove's data
		// point 9 or 10 hides the value button even though the earlier else branch showed it; the
		// field loop below can still change both again.
		if (conditionDp.getEp_type() == EpConstants.DY_GasStove_EPTYPE) {
			if (conditionDp.getDpInfo().getId() == 9
					|| conditionDp.getDpInfo().getId() == 10) {
				holder.valueBtn.setVisibility(View.INVISIBLE);
				holder.status
						.setBackgroundResource(R.drawable.selector_btn_chechbox);
			}
		} else if (conditionDp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE) {
			// Id 19 or id 1 of the air conditioner hides the value button.
			if (conditionDp.getDpInfo().getId() == 19
					| conditionDp.getDpInfo().getId() == 1) {
				holder.valueBtn.setVisibility(View.INVISIBLE);
				holder.status
						.setBackgroundResource(R.drawable.selector_btn_chechbox);
			}
		}

		// The current choice for this row, null when nothing has been picked; each field branch
		// below falls back to its own default in that case.
		Object select_value = conditionDp.getSelect();
		Map<String, BaseField> DPFieldMap = conditionDp.getDpInfo().getSchema()
				.getDPFieldMap();
		// Every field in the map writes to the same valueBtn, so with several fields the text and
		// visibility come from the last one in the map's iteration order; a null map leaves
		// whatever text the recycled row already had.
		if (DPFieldMap != null)
			for (Iterator iterator = DPFieldMap.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator
						.next();
				BaseField baseField = (BaseField) entry.getValue();
				if (baseField instanceof BooleanField) {
					boolean value = false;
					if (select_value != null) {
						// A non-null selection must be a Boolean here, otherwise the cast throws
						// ClassCastException; null shows the text for false.
						value = (Boolean) conditionDp.getSelect();
					}
					holder.valueBtn.setText(CommonDesc.getInstance()
							.getCmdDesc(conditionDp.getEp_type(), value,
									conditionDp.getDpInfo().getId()));
				} else if (baseField instanceof FactorField) {
					// Factor fields always show the value button, overriding any earlier hiding
					// for this row's device type or id.
					holder.valueBtn.setVisibility(View.VISIBLE);
					holder.status
							.setBackgroundResource(R.drawable.selector_btn_chechbox);

					// Default used when nothing is selected, chosen by device type and id: an air
					// conditioner's data point 2 defaults to 2, type 111100010's data point 1
					// defaults to 3, and anything else stays 0.
					int value = 0;
					if (conditionDp.getEp_type() == 111100010) { // 百页窗 默认值
						if (conditionDp.getDpInfo().getId() == 1) {
							value = 3;
						}

					} else if (conditionDp.getEp_type() == EpConstants.GASALARM
							|| conditionDp.getEp_type() == EpConstants.HW_COALARM_EPTYPE
							|| conditionDp.getEp_type() == EpConstants.HW_COALARM_EPTYPE_Open
							|| conditionDp.getEp_type() == EpConstants.GASALARM_SY) {
						if (conditionDp.getDpInfo().getId() == 1) {
							value = 0;
						}
					} else if (conditionDp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE) {
						if (conditionDp.getDpInfo().getId() == 2) {
							value = 2;
						}
					}

					// A selection replaces the default by parsing its string form, so a selection
					// of "4" or 4 both give 4; text that is not an integer throws
					// NumberFormatException.
					if (select_value != null) {
						value = Integer.valueOf(conditionDp.getSelect()
								.toString());
					}
					holder.valueBtn.setText(CommonDesc.getInstance()
							.getCmdDesc(conditionDp.getEp_type(), value,
									conditionDp.getDpInfo().getId()));
				} else if (baseField instanceof StringField) {
					// string fields show no value
					holder.valueBtn.setText("");
				} else if (baseField instanceof TriggerField) {
					// Trigger fields hide the button and use the plain checkbox style, whatever
					// the earlier rules set.
					holder.valueBtn.setVisibility(View.INVISIBLE);
					holder.status
							.setBackgroundResource(R.drawable.selector_btn_chechbox);
				} else if (baseField instanceof ValueField) {

					// Value fields start at 0, or at 3 for PT_FUN_HEATER, and a selection only
					// replaces that when it is an Integer; a selection of any other type is
					// ignored rather than parsed.
					int value = 0;
					if (conditionDp.getEp_type() == EpConstants.PT_FUN_HEATER) {// 遥控器
						// 默认关闭
						value = 3;
					}

					if (select_value != null) {
						if (select_value instanceof Integer) {
							value = (Integer) select_value;
						}
					}

					// Each device type listed below gets its text from CommonDesc.getCmdDesc with
					// this value; the shock sensor sets no new text, and unlisted types show the
					// number followed by the field's unit.
					if (conditionDp.getEp_type() == EpConstants.SHOCK_SENSOR_EPTYPE) {
						// no value text for this type
					} else if (conditionDp.getEp_type() == EpConstants.PT_CHA_ZUO) {

						holder.status
								.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));

					} else if (conditionDp.getEp_type() == EpConstants.ELECTRIC_CURTAIN) {
						holder.status
								.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));
					} else if (conditionDp.getEp_type() == EpConstants.PT_FUN_HEATER) {// 遥控器

						holder.status
								.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));
					} else if (conditionDp.getEp_type() == 111100010) { // 百页窗
						holder.status
								.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));
					} else if (conditionDp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE) {
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));

					} else if (conditionDp.getEp_type() == EpConstants.CURTAIN_ZS_EPTYPE) {
						holder.valueBtn
								.setText(CommonDesc.getInstance()
										.getCmdDesc(
												conditionDp.getEp_type(),
												value,
												conditionDp.getDpInfo()
														.getId()));
					} else {
						// For example, a value of 25 with unit "%" shows "25%".
						holder.valueBtn.setText((new StringBuilder(value+"")).append(((ValueField)baseField).getUnit()).toString());
					}
				}
			}

		// A new listener is attached on every bind so the captured position matches the row now
		// shown; a recycled view would otherwise report the position it was first bound for.
		holder.valueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("value is click ------- > ");
				selectDp.select_callback(position);
			}
		});
		return convertView;
	}

	/**
	 * Receives the index into dp_datas of the row whose value button was tapped.
	 */
	public interface ISelectDp {

		/**
		 * ValueField 等需要输入参数触发
		 * 
		 * @param position
		 */
		public void select_callback(int position);
	}

}
