/*
 * Builds a control panel for every data point (dp) of one endpoint and keeps it in step with
 * incoming data. getDpList clears the screen and takes the dp ids from the client cache, or
 * queries them when the cache is empty. For each id it creates a mapCmd entry. A dp whose schema
 * is known gets default values, widgets and, unless it is raw, a last-data query; any other dp
 * triggers queryDpInfo, whose answer arrives at onDpInfoUpdate. Widgets write into mapCmd and call
 * sendCmd. The notify listener stores incoming values in mapCmd and calls updateView to redraw the
 * widgets.
 */
package com.bridatec.vaneye2.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.HistroyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonControlActivity extends BaseControlActivity {

	private LinearLayout mainLayout;
	/**
	 * Maps each dp id to its field values. The same map object is the model that updateView reads
	 * and the payload handed whole to sendCmd, so changing one widget sends every field of that
	 * dp.
	 */
	private SparseArray<Map<String, Object>> mapCmd = new SparseArray<Map<String, Object>>();
	/**
	 * The key is endpoint id + dp id + field key concatenated, e.g. "ep1", 3 and "temp" give
	 * "ep13temp"; the value is the input widget for that field.
	 */
	private Map<String, View> dpViewMap = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listener is assigned before super.onCreate, so it already exists while the base
		// class's onCreate runs.
		initDataChangeListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);

		mainLayout = (LinearLayout) findViewById(R.id.main);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		notifyDataChange();
	}

	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Rebuilds the whole panel from scratch.
				getDpList();
				
			}

			@Override
			public void onHistroyDpData(String endpointId, int dpId) {

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String endpointId, int dPid, Map<String, Object> map) {

				// Stores only fields of dps that have a mapCmd entry. Each stored field is redrawn
				// alone, and the null map sends updateView into its single-field branch.
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String fieldKey = entry.getKey();
					if (mapCmd.get(dPid) != null) {
						mapCmd.get(dPid).put(fieldKey, map.get(fieldKey));
						updateView(endpointId, dPid, fieldKey, null);
					}
				}
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String dataRaw, String url_raw_img) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dp) {
				// initMap writes into the mapCmd entry that getDpList created for this id.
				initView(dp);
				initMap(dp);
			}

			@Override
			public void onDpDateUpdate(String endpointId, int dpId, Map<String, Object> map) {
				// Copies every schema field from the incoming map. A field the map lacks is stored
				// as null, which updateView reports as a type mismatch. When the schema is not
				// known yet, the dp info is requested and this update is not stored.
				DPInfo dp = getDpInfo(dpId);
				if (dp != null && dp.getSchema() != null) {

					Map<String, BaseField> fieldmMap = dp.getSchema().getDPFieldMap();
					for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet()) {
						String fieldKey = entry.getKey();
						if (mapCmd.get(dpId) != null && map != null) {
							mapCmd.get(dpId).put(fieldKey, map.get(fieldKey));
							updateView(endpointId, dpId, fieldKey, map);
						}
					}
				} else {
					queryDpInfo(dpId);
				}

			}
		};
	}

	/**
	 * Appends one block for a dp to mainLayout. A raw dp gets only a caption, a missing schema
	 * gets a toast, and any other dp gets a caption, one widget row per schema field and a
	 * separator line. For each field, the inner widget matching its field class is registered in
	 * dpViewMap so updateView can find it later.
	 */
	private void initView(final DPInfo dp) {

		if (dp == null) {
			toastShow("dp 信息错误");
		} else if (dp.getType().equals("raw")) {

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(10, 10, 10, 10);
			TextView textView = new TextView(this);
			textView.setText("raw 类型数据 :" + dp.getDescription() + dp.getId());
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(20);
			textView.setLayoutParams(layout);
			mainLayout.addView(textView);

			TextView splitLine = new TextView(this);
			splitLine.setText("_______________________________________");
			splitLine.setTextColor(Color.BLACK);
			splitLine.setTextSize(16);
			mainLayout.addView(splitLine);
		} else if (TextUtils.isEmpty(dp.getSchemaStr()) || dp.getSchema() == null) {
			toastShow("dp id =" + dp.getId() + " schema 格式错误");
		} else {

			Map<String, BaseField> fieldmMap = dp.getSchema().getDPFieldMap();
			if (fieldmMap != null) {
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setMargins(10, 10, 10, 10);
				TextView textView = new TextView(this);
				textView.setText("描述 :" + dp.getDescription() + dp.getId());
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(20);
				textView.setLayoutParams(layout);
				mainLayout.addView(textView);
				for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet()) {
					final String fieldKey = entry.getKey();
					BaseField baseField = entry.getValue();
					String viewMapKey = dp.getEpId() + dp.getId() + fieldKey;
					View view = getView(dp, fieldKey, baseField);
					// The view is null for an unsupported field class or a finishing activity;
					// nothing is then registered or added.
					if (view != null) {
						if (baseField instanceof ValueField)
							dpViewMap.put(viewMapKey,
									view.findViewById(R.id.seekBar));
						else if (baseField instanceof BooleanField)
							dpViewMap.put(viewMapKey,
									view.findViewById(R.id.boolValue));
						else if (baseField instanceof FactorField)
							dpViewMap.put(viewMapKey,
									view.findViewById(R.id.spinner));
						else if (baseField instanceof StringField)
							dpViewMap.put(viewMapKey,
									view.findViewById(R.id.type_string));
						else if (baseField instanceof TriggerField)
							dpViewMap.put(viewMapKey,
									view.findViewById(R.id.type_trigger));
						
						// A single LayoutParams instance with 10-pixel margins is shared by the
						// caption and every field row.
						view.setLayoutParams(layout);
						mainLayout.addView(view);
					}
					
					
				}

				TextView splitLine = new TextView(this);
				splitLine.setText("_______________________________________");
				splitLine.setTextColor(Color.BLACK);
				splitLine.setTextSize(16);
				mainLayout.addView(splitLine);
			} else {
				toastShow("dp id =" + dp.getId() + " schema 格式错误");
			}
		}
	}

	/**
	 * Inflates the row for one schema field and wires its input to mapCmd and sendCmd. It returns
	 * null for unsupported field classes.
	 */
	private View getView(final DPInfo info, final String fieldKey, BaseField baseField) {
		View contentView = null;
		if (this == null || this.isFinishing())
			return contentView;
		
		if (baseField instanceof ValueField) {
			contentView = LayoutInflater.from(this).inflate(R.layout.dp_type_value, null);
			SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekBar);
			TextView label = (TextView) contentView.findViewById(R.id.dpDesc);
			label.setText(fieldKey);
			final ValueField valueField = (ValueField) baseField;
			// The bar runs from 0 to max - min, with min added back on use: min 16 and max 30 give
			// a bar max of 14, and progress 4 means value 20.
			seekBar.setMax(valueField.getMax() - valueField.getMin());
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// A command is sent only when the touch ends; onProgressChanged just keeps
					// mapCmd current while dragging.
					mapCmd.get(info.getId()).put(fieldKey, seekBar.getProgress() + valueField.getMin());
					sendCmd(info.getId(), mapCmd.get(info.getId()));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					int value = seekBar.getProgress() + valueField.getMin();
					mapCmd.get(info.getId()).put(fieldKey, value);
				}
			});

			// Only mode "rw" enables input; any other mode shows the value read-only.
			if (info.getMode().equals("rw")) {
				seekBar.setEnabled(true);
			} else {
				seekBar.setEnabled(false);
			}

		} else if (baseField instanceof BooleanField) {
			contentView = LayoutInflater.from(this).inflate(R.layout.dp_type_boolean, null);
			TextView label = (TextView) contentView.findViewById(R.id.dpDesc);
			label.setText(fieldKey);
			ToggleButton toggleButton = (ToggleButton) contentView.findViewById(R.id.boolValue);
			toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle flips the stored value, not the button's own state, so the field
					// must already hold a Boolean; initMap seeds false.
					boolean checked = (Boolean)mapCmd.get(info.getId()).get(fieldKey);
					mapCmd.get(info.getId()).put(fieldKey,
							!checked);
					sendCmd(info.getId(), mapCmd.get(info.getId()));
				}
			});
			if (info.getMode().equals("rw")) {
				toggleButton.setEnabled(true);
			} else {
				toggleButton.setEnabled(false);
			}
		} else if (baseField instanceof StringField) {
			contentView = LayoutInflater.from(this).inflate(R.layout.dp_type_string, null);
			final EditText editText = (EditText) contentView.findViewById(R.id.cmd);

			contentView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cmd = editText.getText().toString();
					mapCmd.get(info.getId()).put(fieldKey, cmd == null ? "" : cmd);
					sendCmd(info.getId(), mapCmd.get(info.getId()));
				}
			});
		} else if (baseField instanceof TriggerField) {

			contentView = LayoutInflater.from(this).inflate(R.layout.dp_type_trigger, null);

			contentView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A trigger carries no value, so an empty string is stored and the whole field
					// map is sent.
					mapCmd.get(info.getId()).put(fieldKey, "");
					sendCmd(info.getId(), mapCmd.get(info.getId()));
				}
			});
		} else if (baseField instanceof FactorField) {

			contentView = LayoutInflater.from(this).inflate(R.layout.dp_type_factor, null);
			Spinner spinner = (Spinner) contentView.findViewById(R.id.spinner);
			// The spinner lists the factor's commands in order, so a list position is the index
			// that gets stored.
			List<String> cmdList = ((FactorField) baseField).getCmdList();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cmdList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The selected index is sent, not the text of the list item. A selection equal
					// to the stored index is not sent again.
					if (Integer.valueOf(position).equals(mapCmd.get(info.getId()).get(fieldKey)))
						return;
					// updateView stores the value before calling setSelection, and initMap seeds
					// 0. So selections the code makes itself match the stored index, hit the check
					// above and are not sent back.
					mapCmd.get(info.getId()).put(fieldKey, position);
					sendCmd(info.getId(), mapCmd.get(info.getId()));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			// An unsupported field class shows a toast, and null is returned.
			toastShow("暂不支持的 dp  schema field 类型");
		}
		return contentView;
	}

	/**
	 * Redraws widgets from mapCmd on the UI thread. An empty field key treats map as a batch: each
	 * entry is stored and then redrawn through a recursive single-field call. Otherwise the widget
	 * is found by the dpViewMap key and set from the stored value.
	 */
	private void updateView(final String endpointId, final int dPid, final String fileldKey, final Map<String, Object> map) {
		if (this == null || this.isFinishing())
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(fileldKey)) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						String filedKey = entry.getKey();
						if (mapCmd.get(dPid) != null) {
							mapCmd.get(dPid).put(filedKey, map.get(filedKey));
							updateView(endpointId, dPid, filedKey, null);
						}
					}
				} else {
					String key = endpointId + dPid + fileldKey;
					if (dpViewMap.get(key) != null) {
						// A null stored value means the incoming data lacked this field or carried
						// it as null.
						if (mapCmd.get(dPid).get(fileldKey) == null) {
							Log.d("", "-----> " + mapCmd.get(dPid));
							Log.d("", "-----> " + mapCmd.get(dPid).get(fileldKey));
							toastShow("schema field 类型 与 实际数据格式 不一致.");
						} else {
							View view = dpViewMap.get(key);
							if (view instanceof ToggleButton) {
								ToggleButton button = (ToggleButton) view;
								boolean check = (Boolean) mapCmd.get(dPid).get(fileldKey);
								button.setChecked(check);
							} else if (view instanceof SeekBar) {
								SeekBar seekBar = (SeekBar) view;
								int value = 0;
								// Numbers may arrive as Double or Float and are cut to int, e.g.
								// 20.7 becomes 20. Subtracting the field min then gives progress 4
								// when min is 16.
								if (Double.class.isInstance(mapCmd.get(dPid).get(fileldKey))) {
									value = (int) Double.parseDouble(mapCmd.get(dPid).get(fileldKey).toString());
								} else if (Float.class.isInstance(mapCmd.get(dPid).get(fileldKey))) {
									value = (int) Float.parseFloat(mapCmd.get(dPid).get(fileldKey).toString());
								} else {
									value = (Integer) mapCmd.get(dPid).get(fileldKey);
								}
								seekBar.setProgress(value - ((ValueField) getDpInfo(dPid).getSchema().getDPFieldMap().get(fileldKey)).getMin());
							} else if (view instanceof Spinner) {
								Spinner spinner = (Spinner) view;
								Integer position = (Integer) mapCmd.get(dPid).get(fileldKey);
								spinner.setSelection(position);
							} else if (view instanceof RelativeLayout) {
								RelativeLayout layout = (RelativeLayout) view;
								EditText editText = (EditText) layout.findViewById(R.id.cmd);
								String cmdString = (String) mapCmd.get(dPid).get(fileldKey);
								editText.setText(cmdString);
							}
						}
					} else if (getDpInfo(dPid).getType().equals("raw")) {
						toastShow("raw 类型收到控制命令回复");
					} else {
						toastShow("页面更新出错");
					}
				}
			}
		});
		
	}

	/**
	 * Clears the screen, mapCmd and dpViewMap, then handles each dp id the same way in both
	 * branches. The ids come from the client cache when it holds at least one id, and from a
	 * server query otherwise.
	 */
	private void getDpList() {
		mainLayout.removeAllViews();
		mapCmd.clear();
		dpViewMap.clear();
		
		if (client.getDPIds(mEpId) == null || client.getDPIds(mEpId).length <= 0) {
			client.queryDPIDList(mAppId, mEpId, new VaneDataSdkListener.onDPIDListRequestListener() {
				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFailed(String code, String desnp) {
				}

				@Override
				public void onDPIDListRequestSuccess(DPIDListResponse resp) {
					int[] idArray = resp.getDpIDList();
					for (int id : idArray) {
						// The entry must exist before initMap, initView or a later onDpInfoUpdate,
						// because they write into mapCmd.get(id) without creating it.
						mapCmd.put(id, new HashMap<String, Object>());
						if (getDpInfo(id) == null || getDpInfo(id).getSchema() == null) {
							queryDpInfo(id);
						} else {
							initMap(getDpInfo(id));
							initView(getDpInfo(id));
							
							// Raw dps get no last-data query.
							if (!getDpInfo(id).getType().equals("raw")) {
								queryDPLastData(id);
							}
						}
					}
				}
			});
		} else {
			int[] idArray = client.getDPIds(mEpId);
			for (int id : idArray) {
				
				// Same per-id steps as the query callback above.
				mapCmd.put(id, new HashMap<String, Object>());
				if (getDpInfo(id) == null || getDpInfo(id).getSchema() == null) {
					queryDpInfo(id);
				} else {
					initMap(getDpInfo(id));
					initView(getDpInfo(id));
					if (!getDpInfo(id).getType().equals("raw")) {
						queryDPLastData(id);
					}
				}
			}
		}
	}

	/**
	 * Seeds defaults: 0 for value and factor fields, false for boolean, "" for string and trigger.
	 * It overwrites stored values, so a call after data has arrived resets them.
	 */
	private void initMap(DPInfo dp) {
		if (dp == null || dp.getSchema() == null)
			return;

		Map<String, BaseField> fieldmMap = dp.getSchema().getDPFieldMap();
		for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet()) {
			String fieldKey = entry.getKey();
			BaseField baseField = entry.getValue();
			if (baseField instanceof ValueField) {
				mapCmd.get(dp.getId()).put(fieldKey, 0);
			} else if (baseField instanceof BooleanField) {
				mapCmd.get(dp.getId()).put(fieldKey, false);
			} else if (baseField instanceof StringField) {
				mapCmd.get(dp.getId()).put(fieldKey, "");
			} else if (baseField instanceof FactorField) {
				mapCmd.get(dp.getId()).put(fieldKey, 0);
			} else if (baseField instanceof TriggerField) {
				mapCmd.get(dp.getId()).put(fieldKey, "");
			}
		}
	}
}
