/*
 * Drives an on/off socket screen in one of two modes, chosen by the "selectMode" intent extra. In
 * live mode, the listener installed here fetches the endpoint state and the latest value of data
 * point 1, and updateView repaints the switch from the boolean it reports. A switch tap sends the
 * negated state as a command. In select mode no device data is read or sent: a list of string maps
 * is toggled locally and handed back under "cmd" with result code 33 when the screen is left. epId
 * and commEpCtrl must be read from the intent before initView, which dereferences commEpCtrl.
 */
package com.bridatec.vaneye2.kaipule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能插座
 */
public class KaiPuleSocketActivity extends CommonControlActivity {

	private final String TAG = "KaiPuleSocketActivity";
	/**
	 * Only data point handled; its first entry is queried, sent, and written as "dpid" into new
	 * select-mode maps.
	 */
	private final int[] DP_ID = new int[] { 1 };
	/**
	 * Key of the on/off value: a Boolean in device data and live commands, but a "0"/"1" string in
	 * select-mode maps.
	 */
	private final String[] CDM_KEYS = new String[] { "bool" };

	private TextView socket_title;
	private ImageView socket_power_indicator;
	private TextView socket_powerfactor;
	private ImageView socket_sw_bg;
	private ImageView socket_sw_off;
	private ImageView socket_sw_on;
	private ImageView socket_sw_txt;
	private LinearLayout ep_socket_nei_lay;

	/**
	 * Last state reported by the device; a live tap sends its negation, so before any report a tap
	 * sends true.
	 */
	private boolean isPowerOn = false;
	/**
	 * Result code passed to setResult whenever the select-mode list is returned.
	 */
	private final int SOCKET_KPL_ACTION = 33;

	/**
	 * Select-mode command list; the switch only edits the map at index 0, but the whole list is
	 * returned.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();

	private String epId;
	private CommEpCtrl commEpCtrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before notifyDataChange is called at the end of onCreate, so that first
		// notification has a listener to reach.
		initDataChangeListener();

		setContentView(R.layout.ep_socket_zhengs);

		// Both extras are required: initView reads commEpCtrl's summary, so a missing "commepctrl"
		// fails there.
		epId = getIntent().getStringExtra("ep_id");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");

		initView();
		onClick();
		notifyDataChange();
	}

	/**
	 * Handles dpId 1 only; the value is unboxed from Boolean, so a map lacking "bool" throws
	 * NullPointerException.
	 */
	private void updateView(int dpId, Map<String, Object> map) {

		if (map == null) {
			return;
		}

		switch (dpId) {
		case 1:
			isPowerOn = (Boolean) (map.get(CDM_KEYS[0]));

			if (isPowerOn) {
				socket_power_indicator
						.setImageResource(R.drawable.ep_socket_power_on);
				socket_sw_bg.setImageResource(R.drawable.ep_socket_on_img);
				socket_sw_off.setVisibility(View.VISIBLE);
				socket_sw_on.setVisibility(View.GONE);
				socket_sw_txt.setImageResource(R.drawable.ep_socket_on_txt);
				ep_socket_nei_lay
						.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);
			} else {
				socket_power_indicator
						.setImageResource(R.drawable.ep_socket_power_off);
				socket_sw_bg.setImageResource(R.drawable.ep_socket_off_img);
				socket_sw_off.setVisibility(View.GONE);
				socket_sw_on.setVisibility(View.VISIBLE);
				socket_sw_txt.setImageResource(R.drawable.ep_socket_off_txt);
				ep_socket_nei_lay
						.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);
			}
			break;

		default:
			break;
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				boolean selectMode = getIntent().getBooleanExtra("selectMode",
						false);

				// In select mode the screen shows the edited command, not the device, so nothing
				// is fetched.
				if (selectMode == true) {

				} else {
					// 更新epstate
					getEpState();
					// 更新数据模型的值
					queryDPLastData(DP_ID[0]);
				}

			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				Log.d(TAG, "");

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d(TAG, "");
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {

				Log.e(TAG, "" + map);

				boolean selectMode = getIntent().getBooleanExtra("selectMode",
						false);

				// Same guard: device reports must not overwrite the state being chosen in select
				// mode.
				if (selectMode == false) {
					updateView(dpId, map);
				}

			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item,
					String filePath, String fileName) {

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				Log.d(TAG, "");
				// Repaints from the state returned after a command is accepted, without checking
				// the mode.
				updateView(dpId, map);

			}

		};
	}

	private void onClick() {
		// 返回
		findViewById(R.id.socket_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean selectMode = getIntent().getBooleanExtra(
								"selectMode", false);

						// Back arrow returns the edited list the same way onBackPressed does.
						if (selectMode) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("cmd",
									(Serializable) result);
							setResult(SOCKET_KPL_ACTION,
									getIntent().putExtras(bundle));
						}

						finish();
					}
				});

		// 开关
		findViewById(R.id.socket_sw_control).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						boolean selectMode = getIntent().getBooleanExtra(
								"selectMode", false);

						if (selectMode) {
							// Reads the first map's string; "1" becomes "0" and paints off,
							// anything else becomes "1" and paints on. Example: "0" gives ispoweOn
							// false, stores "1", shows the on images.
							boolean ispoweOn = ((String) ((Map) result.get(0))
									.get(CDM_KEYS[0])).equals("1");
							((Map) result.get(0)).put(CDM_KEYS[0],
									ispoweOn ? "0" : "1");

							if (!ispoweOn) {
								socket_power_indicator
										.setImageResource(R.drawable.ep_socket_power_on);
								socket_sw_bg
										.setImageResource(R.drawable.ep_socket_on_img);
								socket_sw_off.setVisibility(View.VISIBLE);
								socket_sw_on.setVisibility(View.GONE);
								socket_sw_txt
										.setImageResource(R.drawable.ep_socket_on_txt);
								ep_socket_nei_lay
										.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);
							} else {
								socket_power_indicator
										.setImageResource(R.drawable.ep_socket_power_off);
								socket_sw_bg
										.setImageResource(R.drawable.ep_socket_off_img);
								socket_sw_off.setVisibility(View.GONE);
								socket_sw_on.setVisibility(View.VISIBLE);
								socket_sw_txt
										.setImageResource(R.drawable.ep_socket_off_txt);
								ep_socket_nei_lay
										.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);
							}

						} else {
							// Live mode only sends the command; the view changes when a callback
							// reports the new state.
							Map<String, Object> cmd = new HashMap<String, Object>();
							cmd.put(CDM_KEYS[0], !isPowerOn);
							sendCmd(DP_ID[0], cmd);

						}
					}
				});
	}

	private void initView() {

		socket_power_indicator = (ImageView) findViewById(R.id.socket_power_indicator);
		socket_powerfactor = (TextView) findViewById(R.id.socket_powerfactor);
		socket_powerfactor.setVisibility(View.GONE);
		socket_sw_bg = (ImageView) findViewById(R.id.socket_sw_bg);
		socket_sw_off = (ImageView) findViewById(R.id.socket_sw_off);
		socket_sw_on = (ImageView) findViewById(R.id.socket_sw_on);
		socket_sw_txt = (ImageView) findViewById(R.id.socket_sw_txt);
		ep_socket_nei_lay = (LinearLayout) findViewById(R.id.ep_socket_nei_lay);

		socket_title = (TextView) findViewById(R.id.socket_title);
		// An empty alias falls back to the endpoint id; a null alias is not equal to "" and is
		// used as is.
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();

		String title;
		if ("".equals(alias)) {
			title = commEpCtrl.getSummary().getEpId();
		} else {
			title = alias;
		}
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);

		if (selectMode) {
			socket_title.setText(title + "（状态模式）");
			findViewById(R.id.socket_more).setVisibility(View.GONE);
			findViewById(R.id.socket_selectMode_title_bg).setBackgroundResource(
					R.drawable.strategy_title_blue_bg);
			socket_title.setTextColor(Color.rgb(255, 255, 255));
			((ImageView) findViewById(R.id.socket_back))
					.setImageResource(R.drawable.ep_detail_white_back);

			// A non-empty "cmds" list replaces result; otherwise one default map is built with
			// state "0", this epId and dpid "1".
			List<Map<String, String>> cmds = (List<Map<String, String>>) getIntent()
					.getExtras().get("cmds");

			if ((cmds != null) && (cmds.size() > 0))
				result = cmds;
			else {

				Map<String, String> map = new HashMap<String, String>();
				map.put(CDM_KEYS[0], String.valueOf("0"));
				map.put("epid", epId);
				map.put("dpid", String.valueOf(DP_ID[0]));
				result.add(map);
			}

			// Every map with dpid 1 repaints the switch, so the last such map decides what is
			// shown; a missing "dpid" makes Integer.valueOf throw.
			for (Map<String, String> cmdmap : result) {
				int dpId = Integer.valueOf(cmdmap.get("dpid"));

				switch (dpId) {
				case 1:
					if (cmdmap.get(CDM_KEYS[0]).equals(String.valueOf("1"))) {
						socket_power_indicator
								.setImageResource(R.drawable.ep_socket_power_on);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_on_img);
						socket_sw_off.setVisibility(View.VISIBLE);
						socket_sw_on.setVisibility(View.GONE);
						socket_sw_txt
								.setImageResource(R.drawable.ep_socket_on_txt);
						ep_socket_nei_lay
								.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);

					} else {
						socket_power_indicator
								.setImageResource(R.drawable.ep_socket_power_off);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_off_img);
						socket_sw_off.setVisibility(View.GONE);
						socket_sw_on.setVisibility(View.VISIBLE);
						socket_sw_txt
								.setImageResource(R.drawable.ep_socket_off_txt);
						ep_socket_nei_lay
								.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);

					}
					break;

				default:
					break;
				}
			}

		} else {
			socket_title.setText(title);
			findViewById(R.id.socket_more).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									KaiPuleSocketActivity.this,
									AirCleanerSetActivity.class);

							Bundle bundle = new Bundle();
							bundle.putSerializable("commepctrl", commEpCtrl);
							intent.putExtras(bundle);

							// Request code 2; onActivityResult acts on the result code, not this
							// value.
							startActivityForResult(intent, 2);
						}
					});
		}
	}

	/**
	 * Adding 0.5 before truncation rounds to nearest: 10dp at density 1.5 gives 15.5, then 15.
	 */
	private int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds a popup with a rename entry and a placeholder entry; rename looks up the endpoint by
	 * mEpId and opens the edit screen only if it is found.
	 */
	private PopupWindow createWindow() {
		View v = LayoutInflater.from(this)
				.inflate(R.layout.ep_alert, null);

		final PopupWindow w = new PopupWindow(this);

		// 设置别名
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction
								.getInstance(KaiPuleSocketActivity.this)
								.getEPointByEpId(mEpId);
						if (EPSummary != null) {
							AddEndPointActivity
									.startModifyEndpointActivity(
											KaiPuleSocketActivity.this,
											mAppId,
											mEpId,
											EPSummary.mSummary.getEpStatus()
													.getAlias(), 1);
						}
						w.dismiss();
					}
				});

		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toastShow("功能开发中");
						w.dismiss();
					}
				});

		w.setContentView(v);
		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable, here fully transparent, lets the outside-touch setting dismiss
		// the window.
		ColorDrawable dw = new ColorDrawable(0x00);
		w.setBackgroundDrawable(dw);

		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);
		return w;
	}

	@Override
	public void onBackPressed() {
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);

		// Hardware back returns the same select-mode result as the back arrow.
		if (selectMode) {

			Bundle bundle = new Bundle();
			bundle.putSerializable("cmd", (Serializable) result);
			setResult(SOCKET_KPL_ACTION, getIntent().putExtras(bundle));
		}
		super.onBackPressed();
		finish();
	}

	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK only changes the title; result code 2 also stores the new alias in commEpCtrl,
		// so later reads of the alias see it.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// 别名修改
			socket_title.setText(data.getStringExtra(EXTRA_EP_NAME));

		} else if (resultCode == 2 && data != null) {

			commEpCtrl.getSummary().getEpStatus()
					.setAlias(data.getStringExtra(EXTRA_EP_NAME));

			String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
			socket_title.setText(alias);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Cleared so notifications arriving after destruction no longer reach this screen's views.
		notifyListener = null;
		super.onDestroy();
	}
}
