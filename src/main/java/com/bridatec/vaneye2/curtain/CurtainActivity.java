/*
 * Drives a control screen for one curtain or window-opener endpoint with up to two channels, data
 * points 1 and 2. onCreate installs the data-change listener, reads the endpoint id and control
 * object from the launching intent, binds views, then asks the SDK for the endpoint's data-point
 * list. Only when that request returns, with success or failure, are the alias title and button
 * listeners wired. A button click sends a map with key control and value 1 (open), 2 (close) or 0
 * (stop) to the chosen data point. Data-point updates coming back through the listener move the
 * radio buttons and state image to match, and epType chooses between two image sets and two sets
 * of labels.
 */
package com.bridatec.vaneye2.curtain;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurtainActivity extends CommonControlActivity {

	private final String TAG = CurtainActivity.class.getSimpleName();
	private static final String EXTRA_EP_NAME = "ep-name";
	private CommEpCtrl commEpCtrl;
	TextView curtain_title;
	private ImageView ep_curtain_state_img1;
	private ImageView ep_curtain_state_img2;
	private RadioButton ep_curtain_open1;
	private RadioButton ep_curtain_close1;
	private RadioButton ep_curtain_open2;
	private RadioButton ep_curtain_close2;
	private RadioButton ep_curtain_stop1;
	private RadioButton ep_curtain_stop2;

	private String epId;

	/**
	 * Data point ids of the two channels; index 0 drives the first row of buttons and index 1 the
	 * second, which is shown only when the endpoint reports more than one data point or a value
	 * for data point 2 arrives.
	 */
	private final int DP_ID[] = { 1, 2, };

	/**
	 * Values sent and received under CMD_KEY; updateView shows the open image for both STOP and
	 * OPEN, and treats any other value as closed.
	 */
	private final int OPEN_CMD = 1;

	private final int CLOSE_CMD = 2;

	private final int STOP_CMD = 0;

	private final String CMD_KEY = "control";

	private LinearLayout curtain_layout2;

	/**
	 * Result code passed back by onBackPressed, 17 in decimal.
	 */
	private final int CURTAIN_ACTION = 0X11;
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	/**
	 * Last command built by a button click; each click replaces it with a fresh map.
	 */
	private Map<String, Object> cmd = null;
	/**
	 * Stays 0 until initView reads the endpoint type; it is compared with CURTAIN_KE_EPTYPE to
	 * choose images, title and labels.
	 */
	private int epType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the inherited notifyListener before the view binding and data requests below start.
		initDataChangeListener();
		setContentView(R.layout.ep_curtain);
		// epId must be read before initView, which looks up the endpoint type by it.
		this.epId = getIntent().getStringExtra("ep_id");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		initView();
		// Button listeners and the alias title are wired only in this request's callbacks, so
		// until it returns the buttons send nothing.
		getDpCount();
		notifyDataChange();
	}

	/**
	 * Mirrors a reported command on row i (data point 1 or 2); other ids and maps without the
	 * control key are ignored. The value is turned into text and parsed, so Integer 1 and string
	 * "1" both match, while a non-numeric value throws NumberFormatException. Example: {control=2}
	 * with i=2 shows row two, checks its close button and sets the closed image.
	 */
	private void updateView(int i, Map<String, Object> cmd) {
		if (cmd != null && cmd.containsKey(CMD_KEY)) {
			switch (i) {
			case 1:
				if (Integer.parseInt(cmd.get(CMD_KEY) + "") == STOP_CMD) {
					ep_curtain_stop1.setChecked(true);
					ep_curtain_state_img1.setImageResource(getCurtainImageResourceByState(true));
				} else if (Integer.parseInt(cmd.get(CMD_KEY) + "") == OPEN_CMD) {
					ep_curtain_open1.setChecked(true);
					ep_curtain_state_img1.setImageResource(getCurtainImageResourceByState(true));
				} else {
					ep_curtain_close1.setChecked(true);
					ep_curtain_state_img1.setImageResource(getCurtainImageResourceByState(false));
				}
				break;
			case 2:
				// A report for data point 2 reveals the second row even when the data-point list
				// did not.
				curtain_layout2.setVisibility(View.VISIBLE);
				if (Integer.parseInt(cmd.get(CMD_KEY) + "") == STOP_CMD) {
					ep_curtain_stop2.setChecked(true);
					ep_curtain_state_img2.setImageResource(getCurtainImageResourceByState(true));
				} else if (Integer.parseInt(cmd.get(CMD_KEY) + "") == OPEN_CMD) {
					ep_curtain_open2.setChecked(true);
					ep_curtain_state_img2.setImageResource(getCurtainImageResourceByState(true));
				} else {
					ep_curtain_close2.setChecked(true);
					ep_curtain_state_img2.setImageResource(getCurtainImageResourceByState(false));
				}
				break;
			default:
				break;
			}

		}
	}

	private void initDataChangeListener() {
		// Only two callbacks act: a general change refreshes state through getEpState, and a
		// data-point value update goes to updateView; the rest log or do nothing.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				getEpState();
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
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> data) {
				// dpId is used as the row number, so only 1 and 2 have an effect.
				updateView(dpId, data);

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> cmd) {
				Log.d(TAG, "");

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

		};
	}

	/**
	 * Wires the six radio buttons and the back arrow; called from both outcomes of the data-point
	 * list query. Each handler sends only while its button is checked, building a new map into
	 * cmd; for example, the second row's stop button sends {control=0} to data point 2.
	 */
	private void onClick() {
		ep_curtain_open1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_open1.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, OPEN_CMD);
					sendCmd(DP_ID[0], cmd);
				}
			}
		});
		ep_curtain_close1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_close1.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, CLOSE_CMD);
					sendCmd(DP_ID[0], cmd);
				}
			}
		});
		ep_curtain_stop1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_stop1.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, STOP_CMD);
					sendCmd(DP_ID[0], cmd);
				}
			}
		});
		ep_curtain_open2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_open2.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, OPEN_CMD);
					sendCmd(DP_ID[1], cmd);
				}
			}
		});
		ep_curtain_close2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_close2.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, CLOSE_CMD);
					sendCmd(DP_ID[1], cmd);
				}
			}
		});
		ep_curtain_stop2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ep_curtain_stop2.isChecked()) {
					cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY, STOP_CMD);
					sendCmd(DP_ID[1], cmd);
				}
			}
		});
		// Finishes directly, without setting the result that onBackPressed sets.
		findViewById(R.id.curtain_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Must run after setContentView and after epId is taken from the intent.
	 */
	private void initView() {
		ep_curtain_state_img1 = (ImageView) findViewById(R.id.ep_curtain_state_img1);
		ep_curtain_state_img2 = (ImageView) findViewById(R.id.ep_curtain_state_img2);

		ep_curtain_open1 = (RadioButton) findViewById(R.id.ep_curtain_open1);
		ep_curtain_stop1 = (RadioButton) findViewById(R.id.ep_curtain_stop1);
		ep_curtain_close1 = (RadioButton) findViewById(R.id.ep_curtain_close1);

		ep_curtain_open2 = (RadioButton) findViewById(R.id.ep_curtain_open2);
		ep_curtain_stop2 = (RadioButton) findViewById(R.id.ep_curtain_stop2);
		ep_curtain_close2 = (RadioButton) findViewById(R.id.ep_curtain_close2);

		curtain_layout2 = (LinearLayout) findViewById(R.id.curtain_layout2);

		curtain_title = (TextView) findViewById(R.id.curtain_title);
		epType = EPointFunction.getInstance(getApplication()).getEPointByEpId(epId).mSummary.getEpType();

		// Needs epType and curtain_title set above, since the image choice reads one and may write
		// the other.
		initCurtainImage();
	}

	/**
	 * Shows the open-state image on both rows before any data-point value arrives.
	 */
	private void initCurtainImage() {
		final int res = getCurtainImageResource();
		ep_curtain_state_img1.setImageResource(res);
		ep_curtain_state_img1.setImageResource(res);
		ep_curtain_state_img2.setImageResource(res);
		ep_curtain_state_img2.setImageResource(res);
	}

	/**
	 * Besides returning the open image for the type, sets the fixed window-opener title when the
	 * type matches.
	 */
	private int getCurtainImageResource() {
		final int res;
		// 10040000: window-opener endpoint type
		if (epType == EpConstants.CURTAIN_KE_EPTYPE) {
			curtain_title.setText("智能开窗器");
			res = R.drawable.ep_curtain_open;
		} else {
			res = R.drawable.ep_curtain02_open;
		}
		return res;
	}

	/**
	 * Picks the open or closed drawable for the type. For the window-opener type it also resets
	 * the title to the fixed text, replacing any alias shown by initDpView.
	 */
	private int getCurtainImageResourceByState(boolean isOpen) {
		final int res;
		if (epType == EpConstants.CURTAIN_KE_EPTYPE) {
			curtain_title.setText("智能开窗器");
			if (isOpen) {
				res = R.drawable.ep_curtain_open;
			} else {
				res = R.drawable.ep_curtain_close;
			}
		} else {
			if (isOpen) {
				res = R.drawable.ep_curtain02_open;
			} else {
				res = R.drawable.ep_curtain02_close;
			}
		}
		return res;
	}


	/**
	 * Titles the screen with the endpoint alias, falling back to the endpoint id when the alias is
	 * null or only whitespace. The endpoint is looked up by the inherited mEpId, not by the epId
	 * read from the intent. The more button opens the settings screen with request code 2 and
	 * commEpCtrl as an extra.
	 */
	private void initDpView() {
		String name = EPointFunction.getInstance(this).getEPointByEpId(mEpId).mSummary.getEpStatus().getAlias();

		if (name == null || name.trim().length() == 0) {
			if (epType == EpConstants.CURTAIN_KE_EPTYPE) {
				name = EPointFunction.getInstance(this).getEPointByEpId(mEpId).mSummary.getEpId();
			} else {
				name = EPointFunction.getInstance(this).getEPointByEpId(mEpId).mSummary.getEpId();
			}
		}
		curtain_title.setText(name);
		findViewById(R.id.curtain_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurtainActivity.this, AirCleanerSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}


		});
	}

	/**
	 * Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives 15.5, which is cast
	 * to 15.
	 */
	private int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	 

	/**
	 * Builds a popup from ep_alert. The battery row opens the endpoint edit screen with the
	 * current alias when the endpoint is found, the other row shows a toast, and both dismiss the
	 * popup. It is focusable and outside-touchable, so a tap elsewhere can close it.
	 */
	private PopupWindow createWindow() {

		View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);

		final PopupWindow w = new PopupWindow(this);
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EPointFunction.EPSummaryWithAppId EPSummary1 = EPointFunction.getInstance(CurtainActivity.this).getEPointByEpId(
						mEpId);
				if (EPSummary1 != null) {
					AddEndPointActivity.startModifyEndpointActivity(CurtainActivity.this, mAppId, mEpId,
							EPSummary1.mSummary.getEpStatus().getAlias(), 1);
				}
				w.dismiss();
			}
		});
		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});
		w.setContentView(v);

		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable(00000000);
		w.setBackgroundDrawable(dw);

		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);

		return w;
	}

	/**
	 * Asks the SDK for the endpoint's data points; on failure the screen still gets its title and
	 * button listeners, but no values are fetched.
	 */
	private void getDpCount() {

		client.queryDPIDList(mAppId, mEpId, new VaneDataSdkListener.onDPIDListRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String err, String msg) {
				initDpView();
				onClick();
			}

			@Override
			public void onDPIDListRequestSuccess(DPIDListResponse info) {
				// Data point 1 is always queried; data point 2 and its row only when the list has
				// more than one entry.
				queryDPLastData(DP_ID[0]);
				if (info != null && info.getDpIDList().length > 1) {
					curtain_layout2.setVisibility(View.VISIBLE);
					queryDPLastData(DP_ID[1]);
				}
				setDeviceName(info);
				initDpView();
				onClick();
			}

			// Labels the rows by type and count; with one data point the first row drops its
			// number, while the hidden second row still gets a numbered label.
			protected void setDeviceName(DPIDListResponse info) {
				if (info != null && info.getDpIDList().length > 1) {
					if (epType == EpConstants.CURTAIN_KE_EPTYPE) {
						((TextView) findViewById(R.id.ep_curtain_name1)).setText("开窗器1");
						((TextView) findViewById(R.id.ep_curtain_name2)).setText("开窗器2");
					} else {
						((TextView) findViewById(R.id.ep_curtain_name1)).setText("窗帘1");
						((TextView) findViewById(R.id.ep_curtain_name2)).setText("窗帘2");
					}
				} else {
					if (epType == EpConstants.CURTAIN_KE_EPTYPE) {
						((TextView) findViewById(R.id.ep_curtain_name1)).setText("开窗器");
						((TextView) findViewById(R.id.ep_curtain_name2)).setText("开窗器2");
					} else {
						((TextView) findViewById(R.id.ep_curtain_name1)).setText("窗帘");
						((TextView) findViewById(R.id.ep_curtain_name2)).setText("窗帘2");
					}
				}
			}
		});
	}

	/**
	 * Hands back result under "cmd" with result code CURTAIN_ACTION, placed on the launching
	 * intent's extras before the default back handling closes the screen.
	 */
	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("cmd", (Serializable) result);
		setResult(CURTAIN_ACTION, getIntent().putExtras(bundle));
		super.onBackPressed();
		finish();
	}

	/**
	 * The request code is not checked. RESULT_OK only retitles the screen; result code 2 also
	 * stores the returned name as the alias on commEpCtrl before showing it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			curtain_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra(EXTRA_EP_NAME));
			curtain_title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}
	}
}
