/*
 * Builds a list screen of the data points of one endpoint, lets the user change the writable ones,
 * and keeps the shown values current. onCreate installs the update listener, injects the views,
 * then loads point definitions either from the client's cached list or by a query. parseDpInfos
 * turns each definition into a row in dpItems, sorted by id, and then asks for each row's last
 * value. The same dpItems list is handed by reference to CommonViewAdapter, so a change to a row's
 * state shows after notifyDataSetChanged. Taps on rows or toggles build a one-entry command map
 * keyed by the row's field key and pass it to sendCmd.
 */
package com.bridatec.vaneye2.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.widget.MyCommonDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonControlActivity extends BaseControlActivity {

	@ViewInject(R.id.llRootView)
	LinearLayout llRootView;
	@ViewInject(R.id.lvCommonControl)
	ListView lvCommonControl;
	@ViewInject(R.id.tbarCommonControl)
	RightIconTitleBar tbarCommonControl;

	/**
	 * Point definitions for mEpId, taken either from the client cache or from the query response,
	 * and sorted by id in parseDpInfos.
	 */
	private List<DPInfo> dpInfos;
	/**
	 * Field type names compared against BaseField.getType() and stored as each row's type;
	 * CommonViewAdapter keeps its own copy of the same strings, so both must change together.
	 */
	private static final String BOOLEAN = "boolean";
	private static final String STRING = "string";
	private static final String VALUE = "value";
	private static final String TRIGGER = "trigger";
	private static final String FACTOR = "factor";

	private CommonViewAdapter adapter;

	/**
	 * Holds the command list of the last factor field parsed; each one is also stored in cmdLists
	 * under its field key, which the item click reads to fill the choice dialog.
	 */
	private List<String> cmdList = new ArrayList<String>();
	private Map<String, List<String>> cmdLists = new HashMap<String, List<String>>();

	/**
	 * Rows shown by the list; the adapter receives this same list object, so it must be filled in
	 * place and not replaced.
	 */
	private List<DpItemJo> dpItems = new ArrayList<DpItemJo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_control);

		initDataChangeListener();
		// Fills the @ViewInject fields, which the title bar and list calls below depend on.
		ViewUtils.inject(this);
		getDpData();
		tbarCommonControl.setTitleBackgroundColor(Color.TRANSPARENT);
		tbarCommonControl.setBackImageRes(R.drawable.selector_btn_common_back);
		tbarCommonControl.setRightIcon(R.drawable.selector_btn_common_more);
		tbarCommonControl
				.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
					@Override
					public void onBack() {
						finish();
					}
				});
		// The toggle callback reports only the row position; the command carries the toggle's
		// checked value under that row's field key, e.g. checking the row with key "power" of
		// point 3 sends {power=true} to point 3.
		adapter = new CommonViewAdapter(getApplicationContext(), dpItems,
				new CommonViewAdapter.OnBooleanDPListener() {

					@Override
					public void onClicked(boolean isChecked, int position) {
						DpItemJo dpItemJo = dpItems.get(position);
						Map<String, Object> cmd = new HashMap<String, Object>();
						cmd.put(dpItemJo.getCmdKey(), isChecked);
						sendCmd(dpItemJo.getDpId(), cmd);
					}
				});
		lvCommonControl.setAdapter(adapter);
		// The title falls back to the endpoint id when no summary is found or its alias is empty.
		String name = mEpId;
		EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		if (epSummary != null) {
			name = epSummary.mSummary.getEpStatus().getAlias();
			if (TextUtils.isEmpty(name)) {
				name = mEpId;
			}
		}
		tbarCommonControl.setTitleMessage(name);
		tbarCommonControl.setTitleColor(Color.WHITE);
		notifyDataChange();
		clickListener();
	}

	// 点击事件
	private void clickListener() {
		lvCommonControl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DpItemJo dpItemJo = dpItems.get(position);
				// 不可写，不能点击（字符串类型除外）
				if (dpItemJo.isRo()) {
					if (!dpItemJo.getType().equals(STRING)) {
						return;
					}
				}

				// TRIGGER 点击发送命令
				if (dpItemJo.getType().equals(TRIGGER)) {
					Map<String, Object> cmd = new HashMap<String, Object>();
					// A trigger has no value, so the command carries an empty string under its
					// key.
					cmd.put(dpItemJo.getCmdKey(), "");
					sendCmd(dpItemJo.getDpId(), cmd);
				} else if (dpItemJo.getType().equals(STRING)) {
					// A string row with no state, or with a state whose text is empty, opens no
					// dialog.
					if (dpItemJo.getState() == null
							|| TextUtils
									.isEmpty(dpItemJo.getState().toString())) {
						return;
					}
					// This dialog gets 7 and the row itself; its listener only closes it, so
					// string rows send no command.
					final MyCommonDialog dialogValue = new MyCommonDialog(
							CommonControlActivity.this,
							7,
							dpItemJo, null);
					dialogValue.show();
					dialogValue.canceledOutside();
					dialogValue
							.setDialogListener(new MyCommonDialog.OnCLickListener() {
								@Override
								public void onClick(View view,
										Map<String, Object> map) {
									dialogValue.dismissDialog();
								}
							});
				} else if (dpItemJo.getType().equals(FACTOR)) {
					// The choices come from the list saved for this key during parsing.
					List<String> temp = new ArrayList<String>();
					try {
						temp = cmdLists.get(dpItemJo.getCmdKey());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final MyCommonDialog dialog = new MyCommonDialog(
							CommonControlActivity.this,
							4, temp);
					dialog.show();
					dialog.canceledOutside();
					dialog.setDialogListener(new MyCommonDialog.OnCLickListener() {
						@Override
						public void onClick(View view, Map<String, Object> map) {
							// Only a result that carries a "cmd" entry is sent; otherwise the
							// dialog stays open.
							if (map != null && map.containsKey("cmd")) {
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(dpItemJo.getCmdKey(), map.get("cmd"));
								sendCmd(dpItemJo.getDpId(), cmd);
								dialog.dismissDialog();
							}
						}
					});

				} else if (dpItemJo.getType().equals(VALUE)) {
					final MyCommonDialog dialogValue = new MyCommonDialog(
							CommonControlActivity.this,
							5, dpItemJo,
							null);
					dialogValue.show();
					dialogValue.canceledOutside();
					dialogValue
							.setDialogListener(new MyCommonDialog.OnCLickListener() {
								@Override
								public void onClick(View view,
										Map<String, Object> map) {
									// The value picked in the dialog is sent under the row's key,
									// then the dialog is closed.
									Map<String, Object> cmd = new HashMap<String, Object>();
									cmd.put(dpItemJo.getCmdKey(),
											map.get("cmd"));
									sendCmd(dpItemJo.getDpId(), cmd);
									dialogValue.dismissDialog();
								}
							});
				}

			}
		});
	}

	// 接收数据改变的监听
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
			}

			@Override
			public void onHistroyDpData(String ep, int dpid) {
			}

			// DP更新执行的方法
			@Override
			public void onDpDateUpdate(String epId, int dpid,
					Map<String, Object> data) {
				// Ignores empty updates and updates for other endpoints, with endpoint ids
				// compared case-insensitively.
				if (data == null || data.isEmpty() || TextUtils.isEmpty(epId)
						|| !epId.equalsIgnoreCase(mEpId)) {
					return;
				}

				// Each row with the matching id takes a value only if the update contains its key,
				// so fields absent from the update keep their old state.
				for (DpItemJo dp : dpItems) {
					if (dp.getDpId() == dpid) {
						if (!TextUtils.isEmpty(dp.getCmdKey())
								&& data.containsKey(dp.getCmdKey())) {
							dp.setState(data.get(dp.getCmdKey()));
						}
					}

				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpid,
					Map<String, Object> cmd) {
				// Unlike onDpDateUpdate, only the first row with the matching id is updated, and
				// its state becomes cmd.get(key), which is null when the command lacks that key.
				if (!epId.equalsIgnoreCase(mEpId)) {
					return;
				}
				if (cmd == null) {
					return;
				}

				for (DpItemJo dp : dpItems) {
					if (dp.getDpId() == dpid) {
						dp.setState(cmd.get(dp.getCmdKey()));
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String urlPath,
					String name) {
			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}

		};
	}

	// 获取DP数据
	private void getDpData() {

		// Uses the client's cached list when it has entries; otherwise it shows the loading dialog
		// and queries, parsing on success.
		if (client.getDPList(mEpId) != null
				&& client.getDPList(mEpId).size() != 0) {
			dpInfos = client.getDPList(mEpId);
			parseDpInfos();
		} else {
			showLoadingDialog();
			client.queryDPInfoList(mAppId, mEpId,
					new VaneDataSdkListener.onDPInfoListRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							toastShow(msg);
							dismissLoadingDialog();
						}

						@Override
						public void onDPInfoListRequestSuccess(
								DPInfoListResponse resp) {
							dpInfos = resp.getDpInfoList();
							// A parse failure is caught here so that the loading dialog is still
							// dismissed.
							try {
								parseDpInfos();
							} catch (Exception e) {
								e.printStackTrace();
								dismissLoadingDialog();
							}

						}
					});
		}
	}

	// 解析数据
	private void parseDpInfos() {

		// Sorts ascending by id so the list order follows point ids, e.g. ids 5, 1, 3 become 1, 3,
		// 5.
		Collections.sort(dpInfos, new Comparator<DPInfo>() {
			@Override
			public int compare(DPInfo lhs, DPInfo rhs) {
				return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() > rhs
						.getId() ? 1 : 0);
			}
		});

		for (DPInfo info : dpInfos) {

			Log("-------> id: " + info.getId());
			Log("-------> EpId: " + info.getEpId());
			Log("-------> Description: " + info.getDescription());
			Log("-------> Type: " + info.getType());
			Log("-------> Mode: " + info.getMode());
			Log("-------> SchemaStr: " + info.getSchemaStr());
			Map<String, BaseField> dpFieldMap = info.getSchema()
					.getDPFieldMap();
			DpItemJo dpItemJo = new DpItemJo();
			dpItemJo.setDpId(info.getId());
			dpItemJo.setName(info.getDescription());
			// Only mode "rw" is writable; any other mode string makes the row read-only.
			if (info.getMode().equals("rw")) {
				dpItemJo.setRo(false);
			} else {
				dpItemJo.setRo(true);
			}
			DPSchema schema = info.getSchema();
			Set<String> set = schema.getDPFieldKeys();
			// Loops over all field keys but keeps only the last key the set yields as the row's
			// command key.
			for (String cmdKey : set) {
				Log("-------> cmdKey: " + cmdKey);
				dpItemJo.setCmdKey(cmdKey);
			}

			// Skips the point when the chosen key has no field entry.
			if (!dpFieldMap.containsKey(dpItemJo.getCmdKey())) {
				continue;
			}

			String fieldType = dpFieldMap.get(dpItemJo.getCmdKey()).getType();
			if (fieldType.equals(BOOLEAN)) {

				// 布尔类型
				dpItemJo.setType(BOOLEAN);
			} else if (fieldType.equals(VALUE)) {

				// 数值类型，读取单位和取值范围
				dpItemJo.setType(VALUE);
				ValueField valueField = (ValueField) dpFieldMap.get(dpItemJo
						.getCmdKey());
				String unit = valueField.getUnit();
				if (!TextUtils.isEmpty(unit)) {
					dpItemJo.setUnit(unit);
				}
				dpItemJo.setMin(valueField.getMin());
				dpItemJo.setMax(valueField.getMax());
				dpItemJo.setStep(valueField.getStep());
			} else if (fieldType.equals(FACTOR)) {

				// 枚举类型，保存可选的命令列表
				dpItemJo.setType(FACTOR);
				FactorField factorField = (FactorField) dpFieldMap.get(dpItemJo
						.getCmdKey());
				cmdList = factorField.getCmdList();
				cmdLists.put(dpItemJo.getCmdKey(), cmdList);
			} else if (fieldType.equals(TRIGGER)) {

				// 触发类型，无设定值
				dpItemJo.setType(TRIGGER);
			} else if (fieldType.equals(STRING)) {
				dpItemJo.setType(STRING);
			} else {

				// Unknown field types produce no row.
				continue;
			}
			// Rows with a negative id are not added.
			if (dpItemJo.getDpId() > -1) {

				dpItems.add(dpItemJo);
			}
		}

		// With no rows there is nothing to query, so the loading dialog is closed here.
		if (dpItems.size() == 0) {
			dismissLoadingDialog();
			return;
		}

		// Asks for the last value of every row; each reply updates only its own row.
		for (final DpItemJo dij : dpItems) {
			client.queryDPLastData(mAppId, mEpId, dij.getDpId(),
					new VaneDataSdkListener.onDPLastDataRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							toastShow(msg);
							dismissLoadingDialog();
						}

						@Override
						public void onDPLastDataRequestSuccess(
								DPLastDataResponse resp) {
							Map<String, Object> respData = (Map<String, Object>) resp.getRespData();

							// A reply for another id or without data leaves the row showing an
							// empty string, as does a missing value for the key, so this path
							// never leaves a null state.
							if (dij.getDpId() != resp.getDpId()
									|| respData == null) {
								dij.setState("");
							} else {
								Log(dij.getCmdKey());
								Log(respData.get(dij.getCmdKey()));
								dij.setState(respData.get(dij.getCmdKey()));
							}
							if (dij.getState() == null) {
								dij.setState("");
							}
							adapter.notifyDataSetChanged();
							// Counts replies; the loading dialog closes once count reaches
							// dpItems.size() - 2, e.g. after 3 replies for 5 rows, and for one or
							// two rows after the first reply. A failed request closes it without
							// counting.
							count++;
							if (count >= dpItems.size() - 2) {
								dismissLoadingDialog();
							}

						}
					});
		}
	}

	/**
	 * Reply counter used by parseDpInfos; it is only incremented in this class.
	 */
	private int count = 0;
}
