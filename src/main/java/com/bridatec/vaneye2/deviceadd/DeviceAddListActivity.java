/*
 * Shows a catalogue of addable device types, filtered by category tabs, and sends a tapped entry
 * to its setup screen with an Intent that carries the device type. The "add all" button starts a
 * five-second LAN scan. It then opens a bottom popup listing gateways that the scanner has seen
 * and that also belong to the user's account, with the first one preselected; confirming opens the
 * add-all screen for that gateway. The scanner listener rebuilds that popup list whenever
 * broadcasts change. When a child screen returns result code 1 with "fromAddAll", a timer posts to
 * the main-thread handler to show a success popup. The receiver and scanner listener are
 * registered during onCreate and released in onDestroy.
 */
package com.bridatec.vaneye2.deviceadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.DeviceAddAllActivity;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.ScanerFunction.OnScanerFunctionListener;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.adapters.SelectMainframeAdapter;
import com.bridatec.vaneye2.deviceadd.shakesensor.ShakeAddGuideActivity;
import com.bridatec.vaneye2.gasmeter.GasMeterAddActivity;
import com.bridatec.vaneye2.vhostadd.DeviceCheckPowerActivity;
import com.bridatec.vaneye2.vhostadd.VHostDeviceCheck_01;
import com.bridatec.vaneye2.vhostadd.camera.CameraConfigGuideActivity;
import com.bridatec.vaneye2.vhostadd.camera.WSDKCameraConfigTypeSelect;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAddListActivity extends BaseActivity implements OnClickListener, OnScanerFunctionListener {

	private MyAdapter myAdapter;
	/**
	 * The subset that MyAdapter reads directly; tab handlers clear and refill it from bdList, so
	 * each change must be followed by notifyDataSetChanged.
	 */
	private List<BDevice> listForView = new ArrayList<BDevice>();
	/**
	 * Full catalogue, replaced in init by BDevice().getList(); it is never filtered itself, so
	 * every tab can rebuild its view from it.
	 */
	private List<BDevice> bdList = new ArrayList<BDevice>();
	private LayoutInflater inflater;
	private ListView mListView;
	private ScanerFunction mScaner;
	private TextView title;
	/**
	 * Created in init on the main thread; the Timer thread in onActivityResult posts message 0
	 * here because popups must be shown from the UI thread.
	 */
	private Handler mHandler;

	private Button add_all_devices_btn; // 添加全部设备的按钮
	private BottomPopupWindow bottomPopupWindow;
	/**
	 * getGateways clears and refills this same list object and returns it, so every reference it
	 * has handed out sees the newest contents.
	 */
	private List<GatewayBroadcast> mGatewayList = new ArrayList<GatewayBroadcast>();
	SelectMainframeAdapter.SelectMainframeCallBack callBack;
	SelectMainframeAdapter adapter;
	ListView mainframe_listview;
	TextView cancel;
	TextView confirm;
	/**
	 * Gateway chosen in the selection popup, sent as the "gwID" extra on confirm; it is null until
	 * the popup has first been shown with at least one gateway.
	 */
	private String mGwId;
	private RadioGroup devicetype_rgroup;

	BottomPopupWindow noneMainframePouupWidow;
	TextView known;

	private static final String ALL_TXT = "添加设备";
	private static final String SENSOR_TXT = "添加宜居设备";
	private static final String ENERGY_TXT = "添加能源设备";
	private static final String SALF_TXT = "添加安防设备";
	private static final String CONTROL_TXT = "添加控制设备";

	public static boolean isAddEPointSuccess;
	/**
	 * Types whose list rows get the one-click marker, checked by is_one_add.
	 */
	int[] one_adds = { EpConstants.MIDEA_RANGE_HOOD, EpConstants.GASALARM, EpConstants.HW_COALARM_EPTYPE, EpConstants.DY_GasStove_EPTYPE, EpConstants.DY_WaterHeater_EPTYPE };

	AddAllSuccessPopupWindow addAllSuccessPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_add_activity);
		// The listener registered here is removed in onDestroy; it drives onScanerBroadcastChange
		// while the gateway popup is open.
		mScaner = ScanerFunction.getInstance(this);
		mScaner.registOnScanerFunctionListener(this);
		// init must run before onClick(), because the tab handlers use myAdapter, title and
		// add_all_devices_btn.
		init();
		onClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data may be null when the child finishes without a result Intent; fromAddAll then stays
		// false and nothing is shown.
		boolean fromAddAll = false;
		if (data != null)
			fromAddAll = data.getBooleanExtra("fromAddAll", false);
		// Any request code qualifies; only result code 1 together with the extra triggers the
		// success popup.
		if (resultCode == 1 && fromAddAll) {
			// A Timer runs on its own thread, which cannot touch views, so after 100 ms it only
			// sends message 0 and the handler shows the popup.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 100);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScaner.unregistOnScanerFunctionListener(this);
		// Pairs with registerReceiver in init.
		unregisterReceiver(mBoradcastReceiver);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The empty list from the field initializer is discarded here.
		bdList = new BDevice().getList();
		mListView = (ListView) findViewById(R.id.deviceListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		title = (TextView) findViewById(R.id.title);
		title.setText(ALL_TXT);
		add_all_devices_btn = (Button) findViewById(R.id.add_all_devices_btn);
		devicetype_rgroup = (RadioGroup) findViewById(R.id.devicetype_rgroup);

		// KL 版本：更换按钮背景色并隐藏设备类型选择
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
			add_all_devices_btn.setBackgroundColor(getResources().getColor(R.color.color_cF14848));
			devicetype_rgroup.setVisibility(View.GONE);
		}

		// A Handler built without a Looper binds to the calling thread's looper, the main thread
		// here; only what == 0 does anything.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showAddSuccessPopupWindow();
					break;
				default:
					break;
				}
			}
		};

		// The first view shows every entry, which matches the ALL_TXT title set above.
		listForView.addAll(bdList);

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

		// Any "boradcast_action_exit" broadcast finishes this screen through mBoradcastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("boradcast_action_exit");
		registerReceiver(mBoradcastReceiver, filter);
	}

	private void onClick() {
		findViewById(R.id.all).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				listForView.clear();
				listForView.addAll(bdList);
				myAdapter.notifyDataSetChanged();
				title.setText(ALL_TXT);
			}
		});

		findViewById(R.id.salf).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				listForView.clear();
				// Each category tab keeps entries whose getType equals a fixed code: 2 here, 3
				// control, 4 sensor, 5 energy. Entries with any other code appear only under
				// "all".
				for (BDevice b : bdList) {
					if (b.getType() == 2) {
						listForView.add(b);
					}
				}
				myAdapter.notifyDataSetChanged();
				title.setText(SALF_TXT);
			}
		});

		findViewById(R.id.control).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				listForView.clear();
				for (BDevice b : bdList) {
					if (b.getType() == 3) {
						listForView.add(b);
					}
				}
				myAdapter.notifyDataSetChanged();
				title.setText(CONTROL_TXT);
			}
		});

		findViewById(R.id.sensor).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				listForView.clear();
				for (BDevice b : bdList) {
					if (b.getType() == 4) {
						listForView.add(b);
					}
				}
				myAdapter.notifyDataSetChanged();
				title.setText(SENSOR_TXT);
			}
		});

		findViewById(R.id.energy).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				listForView.clear();
				for (BDevice b : bdList) {
					if (b.getType() == 5) {
						listForView.add(b);
					}
				}
				myAdapter.notifyDataSetChanged();
				title.setText(ENERGY_TXT);
			}
		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.search).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

			}
		});

		// Add-all clicks go to this activity's onClick(View), which the popup buttons share.
		add_all_devices_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cancel:
			// 取消
			bottomPopupWindow.dismiss();
			break;
		case R.id.confirm:
			// 确定
			bottomPopupWindow.dismiss();
			// 跳转添加全部设备界面

			intent = new Intent(DeviceAddListActivity.this, DeviceAddAllActivity.class);
			// Request code 1 routes the result to onActivityResult, where result 1 with
			// "fromAddAll" shows the success popup.
			intent.putExtra("gwID", mGwId);
			startActivityForResult(intent, 1);
			break;
		case R.id.add_all_devices_btn:
			// 点击全部添加，选择网关
			mScaner.startScan(5 * 1000);
			// With no gateway that is both broadcasting and on the account, the notice popup
			// replaces the selection popup.
			if (getGateways().size() != 0)
				showPopupWindow();
			else
				showNoneMainframePouupWidow();
			break;
		case R.id.known:
			// 关闭没有网关提示
			noneMainframePouupWidow.dismiss();
		// The "known" case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * Linear scan that returns true if epType equals any entry of one_adds; for example, GASALARM
	 * gives true, and a type not in the array gives false.
	 */
	public boolean is_one_add(int epType) {
		boolean is_one = false;
		for (int i = 0; i < one_adds.length; i++) {
			if (epType == one_adds[i])
				is_one = true;
		}
		return is_one;
	}

	// 全部添加成功提示
	protected void showAddSuccessPopupWindow() {
		// Built once and reused on later successes.
		if (addAllSuccessPopupWindow == null) {
			addAllSuccessPopupWindow = new AddAllSuccessPopupWindow(DeviceAddListActivity.this,
					DeviceAddListActivity.this);
		}
		addAllSuccessPopupWindow.showAtLocation(add_all_devices_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 没有网关提示
	private void showNoneMainframePouupWidow() {
		if (noneMainframePouupWidow == null) {
			// The notice popup and its "known" view are created once; the listener is set again on
			// each show.
			noneMainframePouupWidow = new BottomPopupWindow(DeviceAddListActivity.this, R.layout.none_mainframe_alert);
			known = (TextView) noneMainframePouupWidow.getView().findViewById(R.id.known);
		}
		known.setOnClickListener(this);
		noneMainframePouupWidow.showAtLocation(add_all_devices_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 选择网关
	private void showPopupWindow() {
		// Popup views and the selection callback are created once and reused on later opens.
		if (bottomPopupWindow == null) {
			bottomPopupWindow = new BottomPopupWindow(DeviceAddListActivity.this, R.layout.select_mainframe);
			View view = bottomPopupWindow.getView();
			mainframe_listview = (ListView) view.findViewById(R.id.mainframe_listview);
			cancel = (TextView) view.findViewById(R.id.cancel);
			confirm = (TextView) view.findViewById(R.id.confirm);
			callBack = new SelectMainframeAdapter.SelectMainframeCallBack() {

				@Override
				public void callBack(int position, boolean isSelect) {
					if (isSelect) {
						// 选中
						mGwId = mGatewayList.get(position).getId();
						adapter = new SelectMainframeAdapter(DeviceAddListActivity.this, mGatewayList, mGwId, callBack);
					} else {
						mGwId = mGatewayList.get(position).getId();
						adapter = new SelectMainframeAdapter(DeviceAddListActivity.this, mGatewayList, mGwId, callBack);
					}
					mainframe_listview.setAdapter(adapter);
				}
			};
		}
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// The list is rebuilt on every open, so gateways that left or joined since the last open
		// are reflected.
		mGatewayList = getGateways();
		// On an empty list mGwId keeps its previous value.
		if (mGatewayList.size() != 0)
			mGwId = mGatewayList.get(0).getId(); // 默认选中第一个
		adapter = new SelectMainframeAdapter(DeviceAddListActivity.this, mGatewayList, mGwId, callBack);
		mainframe_listview.setAdapter(adapter);
		bottomPopupWindow.showAtLocation(add_all_devices_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Reads listForView directly rather than holding its own copy, so the tab handlers only need
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Item ids are positions, so they change whenever the tab filter changes.
			return listForView.size();
		}

		@Override
		public Object getItem(int position) {
			return listForView.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag, while a reused row reads its holder back.
			if (view == null) {

				holder = new ViewHolder();

				view = inflater.inflate(R.layout.device_add_item, null);

				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.desc = (TextView) view.findViewById(R.id.desc);
				holder.one_add = (TextView) view.findViewById(R.id.one_add);
				holder.oneclick_img = (ImageView) view.findViewById(R.id.oneclick_img);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The icon depends only on epType, so entries sharing a type share an icon.
			int resource = VaneyeApp.getDeviceBlackIconResource(listForView.get(position).getEpType());

			holder.icon.setImageResource(resource);
			holder.desc.setText(listForView.get(position).getDesc());

			// One-click types show an image in the KL app and a text label otherwise; other types
			// hide both, because a recycled row may carry a marker from an earlier entry.
			if (is_one_add(listForView.get(position).getEpType())) {
				if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
					holder.oneclick_img.setVisibility(View.VISIBLE);
				} else {
					holder.one_add.setVisibility(View.VISIBLE);
				}
			} else {
				holder.one_add.setVisibility(View.GONE);
				holder.oneclick_img.setVisibility(View.GONE);
			}

			// A new listener per bind captures this call's position, so a recycled row opens the
			// entry it now shows.
			view.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					toAddDeviceView(position);
				}
			});

			return view;
		}

		private void toAddDeviceView(int position) {

			// Type and description are read at tap time from the current filtered list, so the
			// position must index listForView and not bdList.
			int epType = listForView.get(position).getEpType();

			String desc = listForView.get(position).getDesc();

			// Most branches pass "isFirstGuide" false and the type as "ep_type". Those built with
			// new Intent(getIntent()) also carry this activity's own launch extras.
			switch (epType) {
			case EpConstants.VANE_NET:
				Intent vhost = new Intent(DeviceAddListActivity.this, VHostDeviceCheck_01.class);
				vhost.putExtra("isFirstGuide", false);
				DeviceAddListActivity.this.startActivity(vhost);
				break;
			case EpConstants.VANE_NET_MINI_LQ:
				Intent wsdk = new Intent(DeviceAddListActivity.this, WSDKCameraConfigTypeSelect.class);
				wsdk.putExtra("isFirstGuide", false);
				wsdk.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(wsdk);
				break;
			case EpConstants.DEVICE_ADD_ALL:
			case EpConstants.FXBSENSOR:
				// 添加全部设备
				Intent intent = new Intent(DeviceAddListActivity.this, DeviceAddAllActivity.class);
				// Unlike the confirm path, this launch sends no "gwID" extra, but it uses request
				// code 1 just the same.
				startActivityForResult(intent, 1);
				break;
			case EpConstants.CURTAIN_KE_EPTYPE:
				// A copy of this activity's own intent is re-targeted and its extras are carried
				// along, so extras set here do not stay on it for later taps.
				Intent cke = new Intent(getIntent());
				cke.setClass(DeviceAddListActivity.this, ZBarScanActivity.class);
				cke.putExtra("isFirstGuide", false);
				cke.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(cke);
				break;
			case EpConstants.GASALARM:
			case EpConstants.HW_COALARM_EPTYPE:
				Intent ga = new Intent(getIntent());
				ga.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				ga.putExtra("isFirstGuide", false);
				ga.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(ga);
				break;
			case EpConstants.KPL_ALARM_HOST:
				Intent intent1 = new Intent(DeviceAddListActivity.this, CameraConfigGuideActivity.class);
				intent1.putExtra("isFirstGuide", false);
				intent1.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(intent1);
				break;
			case EpConstants.PT_FUN_HEATER:
				Intent it_pfh = new Intent(getIntent());
				it_pfh.setClass(DeviceAddListActivity.this, CameraConfigGuideActivity.class);
				it_pfh.putExtra("isFirstGuide", false);
				it_pfh.putExtra("ep_type", epType);
				// Only the heater branch to this guide adds "ep_dif" 1 beside the type.
				it_pfh.putExtra("ep_dif", 1);
				DeviceAddListActivity.this.startActivity(it_pfh);
				break;
			case EpConstants.AIR_DETECTOR_EPTYPE:
				Intent it_ad = new Intent(getIntent());
				it_ad.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_ad.putExtra("isFirstGuide", false);
				it_ad.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_ad);
				break;
			case EpConstants.TEST_8266:
				Intent it_8266 = new Intent(getIntent());
				it_8266.setClass(DeviceAddListActivity.this, CameraConfigGuideActivity.class);
				it_8266.putExtra("isFirstGuide", false);
				it_8266.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_8266);

				break;
			case EpConstants.GAS_METER:
				Intent gm = new Intent(getIntent());
				gm.setClass(DeviceAddListActivity.this, GasMeterAddActivity.class);
				gm.putExtra("isFirstGuide", false);
				gm.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(gm);
				break;
			case EpConstants.AIR_CLEANER_EPTYPE:
				// 智能空气净化器+
				Intent it_ac = new Intent(getIntent());
				it_ac.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_ac.putExtra("isFirstGuide", false);
				it_ac.putExtra("ep_type", epType);
				// Variant flag taken from the description: desc "智能空气净化器+" gives ep_dif 0, and any
				// other description of this type gives 1.
				int dif1 = 1;
				if ("智能空气净化器+".equals(desc)) {
					dif1 = 0;
				}
				it_ac.putExtra("ep_dif", dif1);
				DeviceAddListActivity.this.startActivity(it_ac);
				break;
			case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
			case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
				Intent it_kpl = new Intent(getIntent());
				it_kpl.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_kpl.putExtra("isFirstGuide", false);
				it_kpl.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_kpl);
				break;
			case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
				Intent it_zy = new Intent(getIntent());
				it_zy.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_zy.putExtra("isFirstGuide", false);
				it_zy.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_zy);
				break;
			case EpConstants.SHOCK_SENSOR_EPTYPE:
				Intent shake1 = new Intent(getIntent());
				shake1.setClass(DeviceAddListActivity.this, ShakeAddGuideActivity.class);
				shake1.putExtra("ep_type", EpConstants.SHOCK_SENSOR_EPTYPE);
				// The first shake sensor type sets "isFirstGuide" true, while the V2 branch below
				// sets no guide flag at all.
				shake1.putExtra("isFirstGuide", true);
				DeviceAddListActivity.this.startActivity(shake1);
				break;
			case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
				Intent shake2 = new Intent(getIntent());
				shake2.setClass(DeviceAddListActivity.this, ShakeAddGuideActivity.class);
				shake2.putExtra("ep_type", EpConstants.SHOCK_SENSOR_EPTYPE_V2);
				DeviceAddListActivity.this.startActivity(shake2);
				break;
			case EpConstants.PT_AirCondition_EPTYPE:
			case EpConstants.DY_WaterHeater_EPTYPE:
			case EpConstants.DY_WaterHeater_EPTYPE_Open:
			case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			case EpConstants.DY_GasStove_EPTYPE:
			case EpConstants.PT_CLOSESTOOL:
			case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
				Intent it_ddst = new Intent(getIntent());
				it_ddst.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_ddst.putExtra("isFirstGuide", false);
				it_ddst.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_ddst);
				break;
			case EpConstants.MIDEA_RANGE_HOOD:
				Intent it_zr = new Intent(getIntent());
				it_zr.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_zr.putExtra("isFirstGuide", false);
				it_zr.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_zr);
				break;
			case EpConstants.WIFI_SOUND_EPTYPE:
				Intent it_s = new Intent(getIntent());
				it_s.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_s.putExtra("isFirstGuide", false);
				it_s.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_s);
				break;
			case EpConstants.WSDK_CAMERA_EPTYPE:
			case EpConstants.WSDK_CAMERA_EPTYPE2:
			case EpConstants.GATEWAY_CAMERA_EPTYPE:
				Intent it_wsdk = new Intent(getIntent());
				it_wsdk.setClass(DeviceAddListActivity.this, WSDKCameraConfigTypeSelect.class);
				it_wsdk.putExtra("isFirstGuide", false);
				it_wsdk.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_wsdk);
				break;
			case EpConstants.JMS_AIR_CLEANER_EPTYPE:
				Intent it_jms = new Intent(getIntent());
				it_jms.setClass(DeviceAddListActivity.this, DeviceCheckPowerActivity.class);
				it_jms.putExtra("isFirstGuide", false);
				it_jms.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_jms);
				break;
			case EpConstants.AIR_STATION_EPTYPE:
			case EpConstants.GASALARM_SY:
				Intent it_at = new Intent(getIntent());
				it_at.setClass(DeviceAddListActivity.this, CameraConfigGuideActivity.class);
				it_at.putExtra("isFirstGuide", false);
				it_at.putExtra("ep_type", epType);
				DeviceAddListActivity.this.startActivity(it_at);
				break;
			default:
				// 扫一扫添加
				Intent it_scan = new Intent(getIntent());
				it_scan.setClass(DeviceAddListActivity.this, ZBarScanActivity.class);
				it_scan.putExtra("ep_type", 0);
				startActivityForResult(it_scan, 2);
				break;
			}
		}

		class ViewHolder {
			public TextView desc;
			public TextView one_add;
			public ImageView icon;
			public ImageView oneclick_img;
		}
	}

	private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared with equals, so it must match the registered action exactly.
			if (intent.getAction().equals("boradcast_action_exit")) {
				finish();
			}
		}
	};

	@Override
	public void onScanerWifiChange() {

	}

	@Override
	public void onScanerBroadcastChange() {
		// The list is rebuilt only while the selection popup is visible; mGwId is kept even if
		// that gateway no longer appears.
		if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
			adapter = new SelectMainframeAdapter(DeviceAddListActivity.this, getGateways(), mGwId, callBack);
			mainframe_listview.setAdapter(adapter);
		}
	}

	/**
	 * Joins the scanner's broadcast ids with the account's gateways, parsing each gateway's
	 * meta_datas JSON into MetaDatas and comparing gw_id without regard to case.
	 */
	private List<GatewayBroadcast> getGateways() {
		List<String> gwIds = ScanerFunction.getInstance(this).getGatewayBroadcast();
		mGatewayList.clear();
		List<Gataway> userGwList = UserFunction.getInstance(this).getAccessIdList();
		for (String s : gwIds) {
			for (Gataway g : userGwList) {
				MetaDatas metadatas = FastJsonTools.createJsonBean(g.getMeta_datas(), MetaDatas.class);
				// The nested loops repeat the JSON parse for every broadcast id. An id that
				// matches two account entries is added twice, and the order follows the scanner's
				// id list.
				if (metadatas.getGw_id().equalsIgnoreCase(s)) {
					GatewayBroadcast bc = mScaner.getGatewayBroadcast(s);
					// Only bit 0 of the ability mask is tested: ability 0x3 gives 3 & 1 = 1 and is
					// kept, while 0x2 gives 0 and is dropped.
					if ((bc.getAbility() & 0x00000001) > 0) {
						mGatewayList.add(bc);
					}
				}
			}
		}
		return mGatewayList;
	}
}
