/*
 * Shows the endpoints that can serve as linkage actions as a checklist, lets the user mark them
 * and set an action for each, and returns the marked ones to the caller. initData filters
 * EPointFunction's endpoint list into listForView, then builds selectedList with one map per row,
 * marked from the caller's "epids" set. Tapping a row or checking its box opens
 * ModeCommonDpActivity with request code 2016, and the commands it returns are stored in
 * LinkageUtils.ACTION_MAP under nowEpId. The confirm button copies every marked row into
 * resultList and returns it under "map" with result code 2015.
 */
package com.bridatec.vaneye2.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.airquality.AirQualityEp;
import com.bridatec.vaneye2.camera.wsdk.WSDKCameraEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.ZhengshangCurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.device.mfresh.MFreshEp;
import com.bridatec.vaneye2.device.steve.SteveWifiSocketEp;
import com.bridatec.vaneye2.doordetector.DoorDetectorEp;
import com.bridatec.vaneye2.gas.GasSensorEp;
import com.bridatec.vaneye2.kaipule.KaiPuleIrEp;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.LightEp;
import com.bridatec.vaneye2.light.colouredlamp.LampionControlEp;
import com.bridatec.vaneye2.mode.ModeCommonDpActivity;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.shocksensor.ShockSensorEp;
import com.bridatec.vaneye2.socket.zhengshang.ZhengShangSocketEp;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengShangSwitcherEp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联动 的设置条件列表
 */
public class StrategyConditionListActivity extends BaseActivity {

	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Endpoints that passed the filter in initData; adapter positions index into this list, and
	 * selectedList uses the same indices.
	 */
	private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>();
	/**
	 * Ids of the endpoints currently marked; getView decides each checkbox by comparing against
	 * these ids without regard to case, so adding or removing an id here is what changes the drawn
	 * state.
	 */
	private Set<String> epids = new HashSet<String>();
	/**
	 * Static, so it is shared by every instance of this activity; it holds the endpoint whose
	 * config page was opened last and serves as the ACTION_MAP key when that page returns.
	 */
	private static String nowEpId = "";
	/**
	 * One map per row, at the same index as listForView: a marked row holds epid, type, appid,
	 * name and sw true, while an unmarked row holds empty strings and sw false.
	 */
	private List<Map<String, Object>> selectedList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_conditions);
		// 初始化视图
		initView();
		// 初始化数据
		initData();
		// 给按钮添加监听事件
		onClick();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.strategy_conditions_listview);
	}

	private void initData() {
		// Replaces the empty set from the field initializer with the caller's set of endpoint ids;
		// the loops below and getView iterate it.
		epids = (Set<String>) this.getIntent().getSerializableExtra("epids");
		this.selectedList.clear();
		((TextView) this.findViewById(R.id.strategy_conditions_title)).setText("联动执行动作");
		// 获取所有的设备的最新状数据
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(this).getEPointList();
		CommEpCtrl epCtrl = null;
		// 从所有的设备中过滤掉不能联动的设备
		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			epCtrl = EpControlFactory.getInstance(this).getEpBean(ep.mSummary.getEpType());
			// Door detectors, air quality, IR, shock sensor controllers and the listed type
			// constants are skipped; every other endpoint is offered as an action.
			if (epCtrl instanceof DoorDetectorEp || epCtrl instanceof AirQualityEp || epCtrl instanceof KaiPuleIrEp
					|| epCtrl instanceof ShockSensorEp || ep.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE_V2
					|| ep.mSummary.getEpType() == EpConstants.KPL_ALARM_HOST
					|| ep.mSummary.getEpType() == EpConstants.KPL_DOORBELL
					|| ep.mSummary.getEpType() == EpConstants.KPL_DOORLOCK
					|| ep.mSummary.getEpType() == EpConstants.KPL_PIRSENSOR
					|| ep.mSummary.getEpType() == EpConstants.AIR_DETECTOR_EPTYPE
					) {
				continue;
			}
			epCtrl.setAppId(ep.mAppId);
			epCtrl.setSummary(ep.mSummary);
			listForView.add(epCtrl);
		}

		// Builds one map per row, for example: with three rows and epids {"ab"} matching row 1's
		// id "AB", selectedList becomes [placeholder, filled AB, placeholder].
		for (int position = 0; position < this.listForView.size(); position++) {
			Map<String, Object> result = new HashMap<String, Object>();
			boolean selected = false;
			for (String epid : epids) {
				if (epid.equalsIgnoreCase(this.listForView.get(position).getSummary().getEpId())) {
					selected = true;
				}
			}
			if (selected) {
				result.put("epid", this.listForView.get(position).getSummary().getEpId());
				result.put("type", this.listForView.get(position).getSummary().getEpType());
				result.put("appid", this.listForView.get(position).getAppId());
				result.put("name", this.listForView.get(position).getSummary().getEpStatus().getAlias());
				result.put("sw", true);
			}
			else {
				result.put("epid", "");
				result.put("type", "");
				result.put("appid", "");
				result.put("name", "");
				result.put("sw", false);
			}
			// After clear() the list grows from empty, so during initData this removal is never
			// reached; it matters only when a full-size list is rewritten in place.
			if (this.selectedList.size() >= this.listForView.size()) {
				this.selectedList.remove(position);
			}
			this.selectedList.add(position, result);
		}
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void onClick() {
		this.findViewById(R.id.strategy_conditions_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		this.findViewById(R.id.strategy_conditions_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean selectNothing = true;
				// 获取所有选中的设备
				for (Map<String, Object> map : selectedList) {
					// Only rows whose epid is non-empty count as chosen; the empty-string
					// placeholders are skipped.
					if (map.get("epid") != null && map.get("epid").toString().length() != 0) {
						selectNothing = false;
						Map<String, Object> m = new HashMap<String, Object>();
						if (map.containsKey("epid")) {
							m.put("epid", map.get("epid"));
						}
						if (map.containsKey("type")) {
							m.put("type", map.get("type"));
						}
						if (map.containsKey("appid")) {
							m.put("appid", map.get("appid"));
						}
						if (map.containsKey("name")) {
							m.put("name", map.get("name"));
						}
						m.put("sw", true);
						resultList.add(m);
					}
				}
				// 判断表里map集合是否是空的，如果是返回"请选择执行动作"的提示
				if (selectNothing) {
					toastShow("请选择执行动作");
				}
				else {
					Bundle mBundle = new Bundle();
					// The cast holds because resultList is an ArrayList, which is Serializable.
					mBundle.putSerializable("map", (Serializable) resultList);
					// 将数据存入
					setResult(2015, getIntent().putExtras(mBundle));
					finish();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		List list = data != null ? (List) data.getExtras().get("cmd") : null;
		Log.d("", "jsonstring  " + FastJsonTools.createJsonString(LinkageUtils.irActionBeans));
		// 接收设备设置页返回的动作指令
		if (requestCode == 2016 && data != null) {
			List<Map<String, Object>> actionCmds = (List<Map<String, Object>>) data.getExtras().get("cmd");
			// The returned list replaces the stored actions for nowEpId even when it is null or
			// empty, and toEpConfigView sends that list back as "cmds" next time.
			LinkageUtils.ACTION_MAP.put(nowEpId, actionCmds);
			// No commands means the endpoint has no action, so its row is reset to the placeholder
			// map and its id leaves epids, which makes the next redraw show it unchecked.
			if (actionCmds == null || actionCmds.size() <= 0) {
				for (int p = 0; p < listForView.size(); p++) {
					if (nowEpId.equalsIgnoreCase(this.listForView.get(p).getSummary().getEpId())) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("epid", "");
						result.put("type", "");
						result.put("appid", "");
						result.put("name", "");
						result.put("sw", false);
						if (epids.contains(this.listForView.get(p).getSummary().getEpId())) {
							epids.remove(this.listForView.get(p).getSummary().getEpId());
						}
						this.selectedList.remove(p);
						this.selectedList.add(p, result);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Binds listForView rows and, as a side effect of drawing, rewrites each row's entry in
	 * selectedList; checking a row always goes through toEpConfigView.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * Scratch map shared by getView and getCheckedData; each one assigns a new HashMap before
		 * filling it, and that same object is what gets stored in selectedList.
		 */
		Map<String, Object> result;

		public MyAdapter() {
			super();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored, so each row
			// gets fresh listeners bound to its own position.
			convertView = inflater.inflate(R.layout.strategy_conditions_item, null);
			final ViewHolder holder = initView(convertView);
			this.result = new HashMap<String, Object>();
			/*-------------显示当重设备的图标和名称------------------*/
			holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(listForView.get(position).getSummary().getEpType()));
			String name = listForView.get(position).getSummary().getEpStatus().getAlias();
			if (TextUtils.isEmpty(name)) {
				name = listForView.get(position).getSummary().getEpId();
			}
			// Names longer than 15 characters keep only their last 16: a 20-character alias
			// becomes substring(4, 20), while a 16-character one comes out whole.
			if (name.length() > 15) {
				name = name.substring(name.length() - 16, name.length());
			}
			holder.name.setText(name);
			// The checkbox state is derived from epids each time, not from the row's earlier
			// state.
			boolean selected = false;
			for (String epid : epids) {
				if (epid.equalsIgnoreCase(listForView.get(position).getSummary().getEpId())) {
					holder.select.setBackgroundResource(R.drawable.strategy_selected);
					holder.select.setChecked(true);
					selected = true;
				}
			}
			if (!selected) {
				holder.select.setBackgroundResource(R.drawable.strategy_unselected);
				holder.select.setChecked(false);
			}

			// The row's map mirrors that checkbox; here name is the raw alias, unlike
			// getCheckedData, which falls back to the id and trims it.
			if (holder.select.isChecked()) {
				result.put("epid", listForView.get(position).getSummary().getEpId());
				result.put("type", listForView.get(position).getSummary().getEpType());
				result.put("appid", listForView.get(position).getAppId());
				result.put("name", listForView.get(position).getSummary().getEpStatus().getAlias());
				result.put("sw", true);
			}
			else {
				result.put("epid", "");
				result.put("type", "");
				result.put("appid", "");
				result.put("name", "");
				result.put("sw", false);
			}
			// Replaces this position's map in place once the list is full-size, so drawing a row
			// resets its entry to what epids says.
			if (selectedList.size() >= listForView.size()) {
				selectedList.remove(position);
			}
			selectedList.add(position, result);

			getSelectedConditions(holder, position);
			// The position travels in the tag so toEpConfigView can read it back from the clicked
			// view.
			holder.strategy_conditions_layout.setTag(position);
			holder.strategy_conditions_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toEpConfigView(v, holder);
				}
			});
			return convertView;
		}

		/**
		 * Marking a row and opening its config page are one step: the box is forced checked,
		 * getCheckedData updates the row's map and epids, and then the page starts with request
		 * 2016.
		 */
		private void toEpConfigView(View v, ViewHolder holder) {
			// 针对不同的设备，跳转新的页面。
			int p = (Integer) v.getTag();
			holder.select.setChecked(true);
			getCheckedData(holder, holder.select, p);
			int epType = listForView.get(p).getSummary().getEpType();
			// Recorded before launch so onActivityResult knows which endpoint the returned
			// commands belong to.
			nowEpId = listForView.get(p).getSummary().getEpId();

			Intent intent = new Intent();
			intent.putExtra("selectMode", true);
			intent.putExtra("gw_id", "");
			intent.putExtra("app_id", listForView.get(p).getAppId());
			intent.putExtra("ep_id", listForView.get(p).getSummary().getEpId());
			intent.putExtra("ep_type", listForView.get(p).getSummary().getEpType());
			// 注入历史数据
			Bundle bundle = new Bundle();
			// Previously stored commands for this endpoint are passed as "cmds" so the page can
			// show them; otherwise an empty list is passed.
			if (LinkageUtils.ACTION_MAP.containsKey(nowEpId)) {
				bundle.putSerializable("cmds", (Serializable) LinkageUtils.ACTION_MAP.get(nowEpId));
			}
			else {
				bundle.putSerializable("cmds", new ArrayList<Map<String, Object>>());
			}
			intent.putExtras(bundle);
			CommEpCtrl epCtrl = EpControlFactory.getInstance(StrategyConditionListActivity.this).getEpBean(epType);
			// Every branch sets the same target class and request code, so the endpoint type
			// decides only which branch runs, not where the user goes.
			if (epCtrl instanceof ZhengShangSwitcherEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof CurtainEp || epCtrl instanceof ZhengshangCurtainEp || epCtrl instanceof LampionControlEp
					|| epCtrl instanceof JialimeiCurtainEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof ZhengShangSocketEp || epCtrl instanceof KaiPuleSocketEp || epCtrl instanceof KaiPuleWifiSocketEp
					|| epCtrl instanceof SteveWifiSocketEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof LightEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof MusicEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof WSDKCameraEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof GasSensorEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else if (epCtrl instanceof MFreshEp) {
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			else {
				// 其余设备
				intent.setClass(StrategyConditionListActivity.this, ModeCommonDpActivity.class);
				startActivityForResult(intent, 2016);
			}
			// Redraws so the row picks up its new checked background.
			notifyDataSetChanged();
		}

		/**
		 * CompoundButton toggles its state before the click listener runs, so isChecked being true
		 * here means the user just checked the box.
		 */
		private void getSelectedConditions(final ViewHolder holder, final int position) {
			holder.select.setTag(position);
			holder.select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.select.isChecked()) {
						toEpConfigView(view, holder);
					}
					else {
						// Unchecking resets the row to the placeholder map and drops its id from
						// epids; any commands stored for it in ACTION_MAP are left in place.
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("epid", "");
						result.put("type", "");
						result.put("appid", "");
						result.put("name", "");
						result.put("sw", false);
						if (epids.contains(listForView.get(position).getSummary().getEpId())) {
							epids.remove(listForView.get(position).getSummary().getEpId());
						}
						selectedList.remove(position);
						selectedList.add(position, result);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Fills the row's map from the checkbox passed in as view; the name falls back to the
		 * endpoint id and is cut to its last 16 characters when it is longer than 15.
		 */
		private void getCheckedData(final ViewHolder holder, View view, int p) {
			this.result = new HashMap<String, Object>();
			if (((CheckBox) view).isChecked()) {
				result.put("epid", listForView.get(p).getSummary().getEpId());
				result.put("type", listForView.get(p).getSummary().getEpType());
				result.put("appid", listForView.get(p).getAppId());
				String name = listForView.get(p).getSummary().getEpStatus().getAlias();
				if (TextUtils.isEmpty(name)) {
					name = listForView.get(p).getSummary().getEpId();
				}
				if (name.length() > 15) {
					name = name.substring(name.length() - 16, name.length());
				}
				result.put("name", name);
				result.put("sw", true);
				holder.select.setBackgroundResource(R.drawable.strategy_selected);
				// epids is a Set, so adding an id that is already present has no effect.
				epids.add(listForView.get(p).getSummary().getEpId());
			}
			else {
				result.put("epid", "");
				result.put("type", "");
				result.put("appid", "");
				result.put("name", "");
				result.put("sw", false);
				holder.select.setBackgroundResource(R.drawable.strategy_unselected);
				if (epids.contains(listForView.get(p).getSummary().getEpId())) {
					epids.remove(listForView.get(p).getSummary().getEpId());
				}
			}
			// Removing and then inserting at p keeps the list length equal to listForView's; it
			// needs an entry at p, which initData creates for every row.
			selectedList.remove(p);
			selectedList.add(p, result);
		}

		private ViewHolder initView(View view) {
			ViewHolder holder = new ViewHolder();
			holder.select = (CheckBox) view.findViewById(R.id.strategy_conditions_checked);
			holder.icon = (ImageView) view.findViewById(R.id.strategy_conditions_icon);
			holder.name = (TextView) view.findViewById(R.id.strategy_conditions_name);
			holder.settings = (ImageView) view.findViewById(R.id.strategy_conditions_settings);
			holder.strategy_conditions_layout = (RelativeLayout) view.findViewById(R.id.strategy_conditions_layout);
			return holder;
		}

		/**
		 * listview内部控件布局
		 */
		class ViewHolder {
			public CheckBox select;// 是否被选中
			public ImageView icon;// 图标
			public TextView name;// 名称
			public ImageView settings;// 设置
			public RelativeLayout strategy_conditions_layout;// 条目布局
		}
	}

}
