/*
 * Smart-socket control screen driven by two data points: 4 carries the power reading and 6 the
 * on/off switch. The boolean extra "selectMode" picks one of two behaviours. In normal mode the
 * notify listener fetches the latest data, updateView paints it, and tapping the switch sends a
 * toggle command. In scene-select mode the screen only edits the string command list in result,
 * and leaving through the back arrow or the back key returns it. onCreate creates the listener
 * before the views exist and calls notifyDataChange last.
 */
package com.bridatec.vaneye2.socket.zhengshang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * 智能插座控制界面
 */
public class ZhengsSocketActivity extends CommonControlActivity {

	private final String TAG = ZhengsSocketActivity.class.getSimpleName();

	private ImageView socket_power_indicator;
	private TextView socket_powerfactor;
	private ImageView socket_sw_bg;
	private ImageView socket_sw_off;
	private ImageView socket_sw_on;
	private ImageView socket_sw_txt;
	private LinearLayout ep_socket_nei_lay;
	private TextView socket_title;
	/**
	 * DP_ID and CDM_KEYS are paired by index: data point 4 reports under "power" and data point 6
	 * under "sw".
	 */
	private final int[] DP_ID = { 4,6};
	private final String[] CDM_KEYS = { "power", "sw" };
	// 功率值
	private int powerfactor = 0;
	// 开 关 状态标示
	private boolean isPowerOn = false;
	private String epId;// 保存端点ID
	private CommEpCtrl commEpCtrl;
	/**
	 * Result code returned to the caller in select mode, from both the back arrow and the system
	 * back key.
	 */
	private final int SOCKET_ZS_ACTION = 17;
	/**
	 * Scene commands edited in select mode. Each map holds string values for "epid", "dpid" and
	 * "sw", where "1" means on. Only the first entry is toggled by the switch handler.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is built first so that it is in place when notifyDataChange runs at the end
		// of onCreate.
		initDataChangeListener();
		setContentView(R.layout.ep_socket_zhengs);
		epId = getIntent().getStringExtra("ep_id");
		// Used to open the settings screen and to store a renamed alias in onActivityResult.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		initView();
		onClick();
		notifyDataChange();
	}

	/**
	 * 更新界面
	 */
	private void updateView(int dpId, Map<String, Object> map) {
		// Applies one data point's values and ignores any other dp id. Data point 4 needs an
		// Integer under "power" and data point 6 needs a Boolean under "sw", because both are cast
		// and unboxed.
		if (map != null) {
			switch (dpId) {
			case 4:
				powerfactor = (Integer) map.get(CDM_KEYS[0]);
				// A negative reading such as -5 is shown as 0. While the socket is off, the
				// reading is only stored and not displayed.
				if (powerfactor < 0)
					powerfactor = 0;
				if (isPowerOn)
					socket_powerfactor.setText("功率" + powerfactor + "W");
				break;
			case 6:
				// A reading stored while off appears as soon as the switch reports on. For
				// example, power 60 followed by sw true shows 功率60W. Reporting off resets the
				// shown power to 0 W.
				isPowerOn = (Boolean) map.get(CDM_KEYS[1]);
				if (isPowerOn) {
					socket_power_indicator.setImageResource(R.drawable.ep_socket_power_on);
					socket_powerfactor.setText("功率" + powerfactor + "W");
					socket_sw_bg.setImageResource(R.drawable.ep_socket_on_img);
					socket_sw_off.setVisibility(View.VISIBLE);
					socket_sw_on.setVisibility(View.GONE);
					socket_sw_txt.setImageResource(R.drawable.ep_socket_on_txt);
					ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);
				} else {
					powerfactor = 0;
					socket_power_indicator.setImageResource(R.drawable.ep_socket_power_off);
					socket_powerfactor.setText("功率" + powerfactor + "W");
					socket_sw_bg.setImageResource(R.drawable.ep_socket_off_img);
					socket_sw_off.setVisibility(View.GONE);
					socket_sw_on.setVisibility(View.VISIBLE);
					socket_sw_txt.setImageResource(R.drawable.ep_socket_off_txt);
					ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);
				}
				break;
			default:
				break;
			}

		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// In select mode the listener fetches nothing, so the screen reflects the scene
				// commands rather than live device state.
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					/**
					 * 情景选择模式
					 */
				} else {
					getEpState();
					// Requests the last known value of the power point, then the switch point.
					queryDPLastData(DP_ID[0]);
					queryDPLastData(DP_ID[1]);
				}
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				Log.d(TAG,"");
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d(TAG,"");
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
				Log.e(TAG, "" + map);
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					/**
					 * 情景选择模式
					 */
				} else {
					// Live data is applied only outside select mode.
					updateView(dpId, map);
				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				Log.d(TAG,"");
				// Unlike onDpDateUpdate, this path updates the view without checking select mode.
				updateView(dpId, map);
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {
				// 下载dp数据点文件
			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}
		};
	}

	/**
	 * 点击事件
	 */
	private void onClick() {
		findViewById(R.id.socket_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				// In select mode the edited command list goes back under "cmd" with result code 17
				// before the screen closes.
				if (selectMode) {
					/**
					 * 情景选择模式
					 */
					Bundle bundle = new Bundle();
					bundle.putSerializable("cmd", (Serializable) result);
					setResult(SOCKET_ZS_ACTION, getIntent().putExtras(bundle));
				}
				ZhengsSocketActivity.this.finish();
			}
		});

		findViewById(R.id.socket_sw_control).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					// 情景选择模式
					boolean ispoweOn = result.get(0).get(CDM_KEYS[1]).equals("1") ? true : false;
					result.get(0).put(CDM_KEYS[1], !ispoweOn ? "1" : "0");
					if (!ispoweOn) {
						socket_power_indicator.setImageResource(R.drawable.ep_socket_power_on);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_on_img);
						socket_sw_off.setVisibility(View.VISIBLE);
						socket_sw_on.setVisibility(View.GONE);
						socket_sw_txt.setImageResource(R.drawable.ep_socket_on_txt);
						ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);
					} else {
						powerfactor = 0;
						socket_power_indicator.setImageResource(R.drawable.ep_socket_power_off);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_off_img);
						socket_sw_off.setVisibility(View.GONE);
						socket_sw_on.setVisibility(View.VISIBLE);
						socket_sw_txt.setImageResource(R.drawable.ep_socket_off_txt);
						ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);
					}
				} else {

					// Asks for the opposite of the last reported switch state. This handler
					// changes nothing on screen; the view follows the state reported back through
					// the listener.
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CDM_KEYS[1], !isPowerOn);

					sendCmd(DP_ID[1], cmd);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		socket_power_indicator = (ImageView) findViewById(R.id.socket_power_indicator);
		socket_powerfactor = (TextView) findViewById(R.id.socket_powerfactor);
		socket_sw_bg = (ImageView) findViewById(R.id.socket_sw_bg);
		socket_sw_off = (ImageView) findViewById(R.id.socket_sw_off);
		socket_sw_on = (ImageView) findViewById(R.id.socket_sw_on);
		socket_sw_txt = (ImageView) findViewById(R.id.socket_sw_txt);
		ep_socket_nei_lay = (LinearLayout) findViewById(R.id.ep_socket_nei_lay);
		socket_title = (TextView) findViewById(R.id.socket_title);

		// 判断端点有没有设置别名
		EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		String title = "插座";
		if (epSummary != null) {
			title = epSummary.mSummary.getEpStatus().getAlias();
			if (title == null || title.trim().length() == 0) {
				title = "插座";
			}
		}
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		if (selectMode) {
			/**
			 * 情景选择进入改变界面
			 */
			socket_title.setText(title + "（状态模式）");
			findViewById(R.id.socket_more).setVisibility(View.GONE);
			findViewById(R.id.socket_selectMode_title_bg).setBackgroundResource(
					R.drawable.strategy_title_blue_bg);
			socket_title.setTextColor(Color.rgb(255, 255, 255));
			((ImageView) findViewById(R.id.socket_back)).setImageResource(R.drawable.ep_detail_white_back);

			// A non-empty "cmds" list from the caller is edited in place. Otherwise a single
			// default "off" command for data point 6 is created.
			List<Map<String, String>> cmds = (List<Map<String, String>>) getIntent().getExtras().get("cmds");
			if (cmds != null && cmds.size() > 0) {
				result = cmds;
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put(CDM_KEYS[1], String.valueOf("0"));
				map.put("epid", epId);
				map.put("dpid", String.valueOf(DP_ID[1]));
				result.add(map);
			}

			// Paints the switch from every dp 6 command, with the same "1"-means-on rule as the
			// switch handler. Other data points are skipped.
			for (Map<String, String> cmdmap : result) {
				int dpId = Integer.valueOf(cmdmap.get("dpid"));
				switch (dpId) {
				case 6:
					if (cmdmap.get(CDM_KEYS[1]).equals(String.valueOf("1"))) {
						socket_power_indicator.setImageResource(R.drawable.ep_socket_power_on);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_on_img);
						socket_sw_off.setVisibility(View.VISIBLE);
						socket_sw_on.setVisibility(View.GONE);
						socket_sw_txt.setImageResource(R.drawable.ep_socket_on_txt);
						ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_on_bg_nei);
					} else {
						powerfactor = 0;
						socket_power_indicator.setImageResource(R.drawable.ep_socket_power_off);
						socket_sw_bg.setImageResource(R.drawable.ep_socket_off_img);
						socket_sw_off.setVisibility(View.GONE);
						socket_sw_on.setVisibility(View.VISIBLE);
						socket_sw_txt.setImageResource(R.drawable.ep_socket_off_txt);
						ep_socket_nei_lay.setBackgroundResource(R.drawable.ep_socket_off_bg_nei);
					}
					break;
				default:
					break;
				}
			}
			// Returning here skips wiring the "more" button, which is hidden in this mode.
			return;
		} else {
			/**
			 * 正常点控制进入界面
			 */
			socket_title.setText(title);
		}

		findViewById(R.id.socket_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the settings screen with request code 2 and passes commEpCtrl. Its reply
				// is handled in onActivityResult.
				Intent intent = new Intent(ZhengsSocketActivity.this,
						AirCleanerSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 11 dp at density
		// 1.5 gives 16.5 + 0.5, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 创建弹窗
	 */
	private PopupWindow createWindow() {
		// Builds, but does not show, a wrap-content popup with a transparent background. Because
		// it is focusable and outside-touchable, a tap outside closes it. The battery entry opens
		// the endpoint edit screen when the endpoint is known, the other entry only shows a
		// "功能开发中" toast, and both close the popup.
		PopupWindow w;
		View v = LayoutInflater.from(ZhengsSocketActivity.this).inflate(R.layout.ep_alert, null);
		w = new PopupWindow(ZhengsSocketActivity.this);

		v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(
						ZhengsSocketActivity.this).getEPointByEpId(mEpId);
				if (epSummary != null) {
					AddEndPointActivity.startModifyEndpointActivity(ZhengsSocketActivity.this, mAppId,
							mEpId, epSummary.mSummary.getEpStatus().getAlias(),
							1);
				}
				w.dismiss();
			}
		});
		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});

		w.setContentView(v);
		w.setWidth(LayoutParams.WRAP_CONTENT);
		w.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000); // 全透明
		w.setBackgroundDrawable(dw);
		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);

		return w;
	}

	@Override
	public void onBackPressed() {
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		// Same return of the command list as the back arrow, so the caller gets it whichever way
		// the user leaves.
		if (selectMode) {
			/**
			 * 情景选择模式
			 */
			Bundle bundle = new Bundle();
			bundle.putSerializable("cmd", (Serializable) result);
			setResult(SOCKET_ZS_ACTION, getIntent().putExtras(bundle));
		}
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK only retitles the screen. Result code 2 also stores the new name as the alias
		// in commEpCtrl. Both read the name from the "ep-name" extra.
		if (resultCode == RESULT_OK && data != null) {
			socket_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra(EXTRA_EP_NAME));
			socket_title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Drops the listener so this activity's callbacks are no longer referenced once it is
		// destroyed.
		notifyListener = null;
		super.onDestroy();
	}

}
