/*
 * Binds each CommonLinkageActionDp in the list to one row showing the data point's description,
 * its chosen value and its delay before running. The description comes from CommonDesc first, then
 * from the "desc" entry in the schema JSON, then from the data point's own description. The value
 * text and which checkbox background is used depend on the field types in the schema's field map
 * and on the device type. Tapping the value reports the row position through ISelectDp. Tapping
 * the clock opens a NormalDialog for "run now" or "delay"; choosing a delay opens
 * MyTimeActionAddDialog, which writes seconds into the list item and re-renders through
 * notifyDataSetChanged.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.utils.NormalDialog;
import com.bridatec.vaneye2.widget.MyTimeActionAddDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dp选择适配器(基础数据)
 */
public class SelectActionDpAdapter extends BaseAdapter {

	/**
	 * The list is held by reference and its items are edited in place. Delay times set in the
	 * dialogs are written straight into these objects.
	 */
	private List<CommonLinkageActionDp> dp_datas;

	/**
	 * Receives the row position when that row's value text is tapped.
	 */
	private ISelectDp selectDp;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it points at the holder of the row bound most recently.
	 */
	ViewHolder holder = null;

	/**
	 * Kept in a field so the cancel and confirm listeners built inside its own init callback can
	 * dismiss it.
	 */
	private NormalDialog dialog;
	/**
	 * Delay choice in the time dialog: 1 means run now, 2 means delayed. It is set when the dialog
	 * opens and when an image is tapped, and read on confirm. It is shared by every row.
	 */
	int type = 0;

	public SelectActionDpAdapter(List<CommonLinkageActionDp> dp_datas,Context context, ISelectDp selectDp) {
		this.dp_datas = dp_datas;
		this.selectDp = selectDp;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public interface ISelectDp {
		void select_callback(int position);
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

	private MyTimeActionAddDialog mMyTimeActionAddDialog;

	/**
	 * Recycles convertView when one is given. It then fills the row from the item at position and
	 * wires the value and clock listeners again, so each listener captures this row's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_linkage_select_dp_item, null);
			holder = new ViewHolder();
			// Fills the @ViewInject fields of the holder from the inflated row. The tag lets later
			// calls reuse the holder without a second lookup.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommonLinkageActionDp actionDp = dp_datas.get(position);
		System.out.println("------- > "+actionDp.getDpInfo().getSchema() == null);
		
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPFieldKeys());
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPFieldMap());
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPFields());
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPMethodMap());
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPMethods());
		System.out.println("------- > "+actionDp.getDpInfo().getSchema().getDPMethodsNames());
		
		holder.status.setChecked(actionDp.isSelected());

		holder.clock_layout.setVisibility(View.VISIBLE);

		// The lookup is keyed by device type and data point id. An empty result falls through to
		// the schema JSON below.
		String desc = CommonDesc.getInstance().getDpDesc(actionDp.getEp_type(),actionDp.getDpInfo().getId());

		if (TextUtils.isEmpty(desc)) {
			try {
				// Parses the schema string, takes its "fields" object, and parses the entry for
				// each field key. Each pass replaces fiedlObj2, so "desc" is read from the last
				// key in iteration order. A JSONException, for example from a missing "desc", is
				// printed and leaves desc unchanged.
				JSONObject jobj = new JSONObject(actionDp.getDpInfo().getSchema().getSchemaStr());
				String fieldStr = jobj.optString("fields");
				JSONObject fiedlObj = new JSONObject(fieldStr);
				JSONObject fiedlObj2 = null;
				
				for (String key: actionDp.getDpInfo().getSchema().getDPFieldKeys()) {
					fiedlObj2 = new JSONObject(fiedlObj.optString(key));
				}
				if (fiedlObj2 != null) {
					desc = fiedlObj2.getString("desc");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Last fallback when neither CommonDesc nor the schema gave any text.
		if(TextUtils.isEmpty(desc)){
			desc = actionDp.getDpInfo().getDescription();
		}
		holder.dp_desc.setText(desc);

		// Per-type defaults: these three types hide the value text and use the linkage checkbox
		// selector. The field-map loop below may override both.
		if (actionDp.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE
				|| actionDp.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open
				|| actionDp.getEp_type() == EpConstants.DY_GasStove_EPTYPE) {
			holder.valueBtn.setVisibility(View.INVISIBLE);
			holder.status.setBackgroundResource(R.drawable.selector_linkage_checkbox);
		} else {
			holder.valueBtn.setVisibility(View.VISIBLE);
			holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
		}

		
		// A null selection means no value has been picked yet, and each field branch then uses its
		// own default.
		Object select_value = actionDp.getSelect();
		
		//设备的属性值是否是空
		if(actionDp.getDpInfo().getSchema().getDPFieldMap() != null){
			
			// Runs once per schema field. With several fields, each later entry overwrites the
			// visibility, background and text set by earlier ones.
			for (Map.Entry<String, BaseField> entry : actionDp.getDpInfo().getSchema().getDPFieldMap().entrySet()) {
				BaseField baseField = entry.getValue();
				
				// A Boolean field defaults to false when nothing is selected. For PT air
				// conditioners with id 19 or 1 the value is hidden, but its text is still set.
				if (baseField instanceof BooleanField) {
					holder.valueBtn.setVisibility(View.VISIBLE);
					holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
					

					boolean fac_value = false;
					if(select_value != null){
						fac_value = (Boolean) actionDp.getSelect();
					}
					
					if(actionDp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE
						&& (actionDp.getDpInfo().getId() == 19 | actionDp.getDpInfo().getId() == 1 )){
						
						holder.valueBtn.setVisibility(View.INVISIBLE);
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
					}
					
					holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),fac_value, actionDp.getDpInfo().getId()));
					
				}else if (baseField instanceof FactorField) {
					holder.valueBtn.setVisibility(View.VISIBLE);
					holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);

					
					int fac_value = 0;
					if(actionDp.getEp_type() == EpConstants.PT_AirCondition_EPTYPE
						&& actionDp.getDpInfo().getId() == 2){
						fac_value = 2;
					}
					if(select_value != null){
						fac_value = Integer.valueOf(actionDp.getSelect().toString());
					}

					holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),fac_value, actionDp.getDpInfo().getId()));

				} else if (baseField instanceof StringField) {
					holder.valueBtn.setVisibility(View.VISIBLE);
					holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
					holder.valueBtn.setText(select_value != null ? select_value.toString() : "");

				} else if (baseField instanceof TriggerField) {
					holder.valueBtn.setVisibility(View.INVISIBLE);
					holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
					
				} else if (baseField instanceof ValueField) {
					holder.valueBtn.setVisibility(View.VISIBLE);
					
					// The default is 0, or 3 for PT_FUN_HEATER. A selection replaces either
					// default. The background is set inside each device-type branch below.
					int value = 0;
					if (actionDp.getEp_type() == EpConstants.PT_FUN_HEATER) {
						value = 3;
					}
					if(select_value != null){
						value = (Integer) actionDp.getSelect();
					}
					
					if (actionDp.getEp_type() == EpConstants.JMS_AIR_CLEANER_EPTYPE) {
						holder.status.setBackgroundResource(R.drawable.selector_linkage_checkbox);
						holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));

					}else if (actionDp.getEp_type() == EpConstants.ELECTRIC_CURTAIN) {
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));

					}else if(actionDp.getEp_type() == EpConstants.PT_FUN_HEATER){
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));
						
					}else if(actionDp.getEp_type() == EpConstants.PT_CLOSESTOOL){
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));
						
					}else if(actionDp.getEp_type() == EpConstants.CURTAIN_ZS_EPTYPE){
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));

					}else if(actionDp.getEp_type() == EpConstants.CURTAIN_KE_EPTYPE || 
							actionDp.getEp_type() == EpConstants.CURTAIN_JLM_EPTYPE||
							actionDp.getEp_type() == EpConstants.CURTAIN_JLM_V2_EPTYPE){
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						
						
						// For these types ids 1 and 3 show the value; any other id shows no
						// text.
						if(actionDp.getDpInfo().getId() == 1){
							holder.valueBtn.setText(CommonDesc.getInstance().getCmdDesc(actionDp.getEp_type(),value, actionDp.getDpInfo().getId()));
							
						}else if(actionDp.getDpInfo().getId() == 3){
							// The raw value is shown as a percentage; for example, 40 becomes
							// "40%".
							holder.valueBtn.setText(value + "%");
						}else{
							holder.valueBtn.setText("");
						}
					}else{
						holder.status.setBackgroundResource(R.drawable.selector_btn_chechbox);
						// Any other device type shows the number followed by the field's unit; for
						// example, 25 with unit "%" shows "25%".
						holder.valueBtn.setText(value + ((ValueField)baseField).getUnit());
					}
					
				}
			}
		}

		holder.valueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("value is click ------- > ");
				selectDp.select_callback(position);
			}
		});
		// A zero or negative delay means run now. Otherwise it is split into minutes and seconds:
		// 125 gives 2 and 5, shown as "2分5秒后执行", while 45 gives "45秒后执行".
		if (actionDp.getDelay_time() <= 0) {
			holder.time_txt.setText("立即执行");
		} else {

			int m = actionDp.getDelay_time() / 60;
			int s = actionDp.getDelay_time() % 60;

			if (m != 0) {
				holder.time_txt.setText(m + "分" + s + "秒" + "后执行");
			} else {
				holder.time_txt.setText(s + "秒" + "后执行");
			}
		}

		// 时间设置
		holder.clock_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A new dialog is built on each tap. Its init callback wires up the views of the
				// inflated linkage_time_set layout.
				dialog = new NormalDialog(context,R.layout.linkage_time_set, new NormalDialog.InitDialogWindow() {
									@Override
									public void init(Window view) {
										TextView cancel = (TextView) view.findViewById(R.id.cancel);
										TextView confirm = (TextView) view.findViewById(R.id.confirm);

										final ImageView notime_img = (ImageView) view.findViewById(R.id.notime_img);
										final ImageView settime_img = (ImageView) view.findViewById(R.id.settime_img);

										// Preselects the option that matches the item's current
										// delay, so confirming at once keeps the current mode.
										if (actionDp.getDelay_time() <= 0) {
											type = 1;
											notime_img.setImageResource(R.drawable.linkage_selected);
											settime_img.setImageResource(R.drawable.linkage_unselected);
										} else {
											type = 2;
											settime_img.setImageResource(R.drawable.linkage_selected);
											notime_img.setImageResource(R.drawable.linkage_unselected);
										}

										notime_img.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												type = 1;
												notime_img.setImageResource(R.drawable.linkage_selected);
												settime_img.setImageResource(R.drawable.linkage_unselected);
											}
										});

										settime_img.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												type = 2;
												settime_img.setImageResource(R.drawable.linkage_selected);
												notime_img.setImageResource(R.drawable.linkage_unselected);
											}
										});

										cancel.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {

												// Cancel only dismisses the dialog and leaves the
												// item unchanged.
												dialog.dismissDialog();

											}
										});

										confirm.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												dialog.dismissDialog();
												// "Run now" stores -1, which getView renders as
												// immediate. "Delay" opens a second dialog, and the
												// item is only changed when that dialog reports
												// back.
												if (type == 1) {

													dp_datas.get(position).setDelay_time(-1);
													notifyDataSetChanged();
												} else if (type == 2) {


													mMyTimeActionAddDialog = new MyTimeActionAddDialog(0,
															context, new MyTimeActionAddDialog.onCheckNetListener() {
																@Override
																public void reCheck(int week, int mouth, int number) {
																	
																	
																	// The three reported numbers are passed as hours,
																	// minutes and seconds. A total of zero or less is
																	// stored as -1, which means run now.
																	int delayy_time = getDelayTime(week, mouth, number);
																	
																	if(delayy_time <= 0){
																		delayy_time = -1;
																	}
																	
																	dp_datas.get(position).setDelay_time(delayy_time);
																	notifyDataSetChanged();
																}

																// 时、分、秒换算成总秒数
																private int getDelayTime(int h, int m, int s) {
																	int seconds = 0;
																	if (s != 0) {
																		seconds = s;
																	}
																	if (m != 0) {
																		seconds += m * 60;
																	}
																	if (h != 0) {
																		seconds += h * 60 * 60;
																	}
																	return seconds;
																}
															});
													
													
													mMyTimeActionAddDialog.setcancle();
													mMyTimeActionAddDialog.showAtLocation(holder.clock_layout);

												}
											}
										});
									}

								});
			}

		});

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.status)
		CheckBox status;
		@ViewInject(R.id.clock_layout)
		LinearLayout clock_layout;
		@ViewInject(R.id.time_txt)
		TextView time_txt;
		@ViewInject(R.id.valueBtn)
		TextView valueBtn;
		@ViewInject(R.id.dp_desc)
		TextView dp_desc;

	}

}
