/*
 * Lets the user choose devices and an optional time condition as triggers for a linkage, then
 * returns them to the caller. The starting selection comes in through intent extras: a list of
 * device maps under "conditions" and a JSON condition list under "listConditions". The adapter
 * keeps selectedList in step with the row check boxes and opens a per-device editor for each
 * device. Results from that editor and from the time picker are merged into listConditions in
 * onActivityResult. The confirm button stamps each selected map with its matching condition
 * description and hands both lists back.
 */
package com.bridatec.vaneye2.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.music.MusicEp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonAddConditionListActivity extends BaseActivity {
	
	/**
	 * Used as the result code on confirm, not as a request code.
	 */
	private final int  TO_ADD_CODINTION = 2014;
	private final int  TO_EDIT_CONDITION = 2013;
	private final int  TO_TIME_CONDITION = 2015;

	/**
	 * Keys of each map in selectedList; the same keys are read back by the caller from the
	 * "conditions" extra.
	 */
	private final String APPID = "APPID";
	private final String EPID = "EPID";
	private final String ALIAS = "ALIAS";
	private final String TYPE = "type";
	private final String DESC = "desc";
	

	/**
	 * Devices shown in the list; a row position indexes straight into this list.
	 */
	private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>();;
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * One map per chosen device, matched to rows by ep id without regard to case.
	 */
	private List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
	/**
	 * Every condition for the linkage; when a time condition is set it is inserted at index 0,
	 * where toTimeConfigView and onActivityResult look for it.
	 */
	private List<LinkageCondition> listConditions = new ArrayList<LinkageCondition>();
	private CheckBox timeSingle;
	private LinkageCondition timeCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_conditions);

		// initView must run first: initData attaches the adapter to mListView, and timeSelect
		// wires timeSingle.
		initView();
		initData();
		onClick();
		
		timeSelect();
	}
	
	private void timeSelect() {
		
		//判断是否有默认值
		if(getIntent().getBooleanExtra("TIME_ADD_FLAG",false)) {
			timeSingle.setChecked(true);
		}
		
		// By the time this listener runs, the check box has already toggled itself, so unchecking
		// it opens nothing and only clears the time choice.
		timeSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTimeConfigView();
			}
		});
		
		findViewById(R.id.timeConditionSingle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row container forces the box on, so the picker always opens.
				timeSingle.setChecked(true);
				toTimeConfigView();
			}
		});
	}
	
	private void toTimeConfigView() {
		if(timeSingle.isChecked()){
			TimeBean timeBean = new TimeBean();
			// The existing time condition is reused only when the flag is set and the first
			// condition's desc holds an "hourSingle" field; otherwise the picker starts from a
			// fresh bean of type 1.
			if(getIntent().getBooleanExtra("TIME_ADD_FLAG",false) && listConditions!=null && listConditions.size() != 0
					&& listConditions.get(0).getDesc().contains("hourSingle")) {
				timeBean = FastJsonTools.createJsonBean(listConditions.get(0).getDesc(),TimeBean.class);
			}else {
				timeBean.setType(1);
			}
			TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(timeBean);
			Intent intentForTime = new Intent(CommonAddConditionListActivity.this,CommonSelectTimeConditionActivity.class);
			intentForTime.putExtra("timeBean", timeParamBean);
			startActivityForResult(intentForTime, TO_TIME_CONDITION);
		}
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.strategy_conditions_listview);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		timeSingle = (CheckBox) findViewById(R.id.time_single_checkbox);
	}
	
	private void initData() {
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(this).getEPointList();
		// Each device summary gets its own control object from the factory, and the app id and
		// summary are attached to it.
		for(EPointFunction.EPSummaryWithAppId ep : epList ) {
			CommEpCtrl epCtrl = EpControlFactory.getInstance(this).getEpBean(ep.mSummary.getEpType());
			// these device kinds and types are left out of the condition list
			if(epCtrl instanceof MusicEp) {
				continue;
			} else if(epCtrl instanceof CurtainEp) {
				continue;
			}else if(epCtrl instanceof JialimeiCurtainEp) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE_V2) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.AIR_CLEANER_EPTYPE) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.LAMPION_LIGHT_EPTYPE) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE2) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.KPL_ALARM_HOST) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.KPL_DOORBELL) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.KPL_DOORLOCK) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.KPL_PIRSENSOR) {
				continue;
			}else if(ep.mSummary.getEpType() == EpConstants.JMS_AIR_CLEANER_EPTYPE) {
				continue;
			}
			epCtrl.setAppId(ep.mAppId);
			epCtrl.setSummary(ep.mSummary);
			listForView.add(epCtrl);
		}
		Intent intent = getIntent();
		// The caller must supply both extras; the condition list arrives as a JSON string and is
		// parsed into beans here.
		selectedList = (List<Map<String, String>>) intent.getExtras().get("conditions");
		
		String jsonConditions = getIntent().getExtras().getString("listConditions");
		
		listConditions = FastJsonTools.createJsonToListBean(jsonConditions, LinkageCondition.class);
		
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void onClick() {
		findViewById(R.id.strategy_conditions_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.strategy_conditions_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedList.size() == 0 && !timeSingle.isChecked()) {
					toastShow("请选择联动条件");
					return;
				}
				// The desc is taken fresh at confirm time, because listConditions may have changed
				// after a device was added; the last matching condition wins, and "" is kept when
				// none matches.
				for(Map<String,String> map : selectedList) {
					
					String desc = "";
					
					for(LinkageCondition linkageCondition : listConditions) {
						
						LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
						
						if(self.getData().getEp_id().equalsIgnoreCase(map.get(EPID))) {
							desc = linkageCondition.getDesc();
						}
					}
					map.put(DESC, desc);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("conditions", (Serializable) selectedList);
				
				if(timeSingle.isChecked()) {
					bundle.putBoolean("TIME_ADD_FLAG", true);
				}
				
				// The list is sent as a JSON string, the same form initData reads it in.
				bundle.putSerializable("listConditions",FastJsonTools.createJsonString(listConditions));
				
				// The extras are added to the intent that started this screen and returned with
				// result code 2014.
				setResult(TO_ADD_CODINTION, getIntent().putExtras(bundle));
				finish();
			}
		});
		
	}
	
	class MyAdapter extends BaseAdapter {
		
		/**
		 * getView inflates a new row on every call and never reuses convertView, so each row's
		 * listeners are bound to a fresh holder.
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
			
			View view = inflater.inflate(R.layout.strategy_conditions_item, null);
			final  ViewHolder holder = initView(view);
			
			holder.name.setText(getEpName(position));
			holder.settings.setVisibility(View.GONE);
			holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(listForView.get(position).getSummary().getEpType()));
			boolean selected = false;
			// The box is checked when any selected map has this row's ep id; otherwise it is
			// reset, because the state is rebuilt on every redraw.
			for(Map<String, String> condition : selectedList) {
				if(compareEpId(position, condition)) {
					holder.select.setBackgroundResource(R.drawable.strategy_selected);
					holder.select.setChecked(true);
					selected = true;
				}
			}
			if(!selected) {
				holder.select.setBackgroundResource(R.drawable.strategy_unselected);
				holder.select.setChecked(false);
			}
			
			getSelectedConditions(holder,position);

			// Tapping anywhere on the row always selects the device and opens its editor; only the
			// check box itself can deselect.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.select.setChecked(true);
					addCondition(position);
					//设置跳转到设备自己配置条件页面
					toCommonConditionEdit(position);
					notifyDataSetChanged();
				}
			});  
			return view;
		}

		private void toCommonConditionEdit(final int position) {
			// The editor receives the whole condition list as JSON and returns, under "conditions"
			// and "ep_id", the conditions for this one device.
			Intent intent = new Intent(CommonAddConditionListActivity.this,CommonConditionListActivity2.class);
			intent.putExtra("ep_id", listForView.get(position).getSummary().getEpId());
			intent.putExtra("app_id", listForView.get(position).getAppId());
			intent.putExtra("NAME_KEY",getEpName(position));
			intent.putExtra("conditions", FastJsonTools.createJsonString(listConditions));
			startActivityForResult(intent, TO_EDIT_CONDITION);
		}
		
		private void getSelectedConditions(final ViewHolder holder, final int position) {
			holder.select.setTag(position);
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read back from the tag set above, which is the same value as
					// the captured position.
					int p = (Integer)v.getTag();
					// The check box has already toggled on click, so isChecked gives the new
					// state.
					if(holder.select.isChecked()) {
						addCondition(p);
						
						//跳转到设置互动条件页面
						toCommonConditionEdit(position);
					} else {
						removeCondition(p);
					}
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Only the first map with a matching ep id is removed; addCondition never adds a second
		 * one for the same device.
		 */
		private void removeCondition(int p) {
			Iterator<Map<String, String>> it = selectedList.iterator();
			while(it.hasNext()) {
				Map<String, String> condition = it.next();
				if(compareEpId(p, condition)) {
					it.remove();
					break;
				}
			}
		}

		/**
		 * Does nothing if the device is already selected, so repeated taps create no duplicate
		 * maps.
		 */
		private void addCondition(int p) {
			if(!isExistEpId(p)) {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put(EPID, listForView.get(p).getSummary().getEpId());
				condition.put(APPID, listForView.get(p).getAppId());
				condition.put(ALIAS, listForView.get(p).getSummary().getEpStatus().getAlias());
				// The ep type is stored as a decimal string, because every map value is a String.
				condition.put(TYPE, listForView.get(p).getSummary().getEpType()+"");
				
				String desc = "";
				
				for(LinkageCondition linkageCondition : listConditions) {
					
					LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
					
					// The loop has no break, so the last condition for this ep id supplies the
					// desc.
					if(self.getData().getEp_id().equalsIgnoreCase(listForView.get(p).getSummary().getEpId())) {
						desc = linkageCondition.getDesc();
					}
				}
				condition.put(DESC, desc);
				
				selectedList.add(condition);
			}
		}

		private boolean isExistEpId(int p) {
			boolean isExist = false;
			for(Map<String, String> condition : selectedList) {
				if(compareEpId(p, condition)) {
					isExist = true;
					break;
				}
			}
			return isExist;
		}

		private boolean compareEpId(int position, Map<String, String> condition) {
			// The match ignores case; every map must carry an EPID value.
			return condition.get(EPID).equalsIgnoreCase(listForView.get(position).getSummary().getEpId());
		}

		private String getEpName(int position) {
			// Falls back to the ep id when the alias is empty.
			String name = listForView.get(position).getSummary().getEpStatus().getAlias();
			
			if(TextUtils.isEmpty(name)){
				name = listForView.get(position).getSummary().getEpId();
			}
			
			// Names over 15 characters keep their last 16: a 20-character id keeps characters 4 to
			// 19.
			if(name.length() > 15) {
				name = name.substring(name.length() - 16, name.length());
			}
			return name;
		}

		private ViewHolder initView(View view) {
			ViewHolder holder = new ViewHolder();
			holder.select = (CheckBox) view.findViewById(R.id.strategy_conditions_checked);
			holder.icon = (ImageView) view.findViewById(R.id.strategy_conditions_icon);
			holder.name = (TextView) view.findViewById(R.id.strategy_conditions_name);
			holder.settings = (ImageView) view.findViewById(R.id.strategy_conditions_settings);
			return holder;
		}
		
		class ViewHolder {
			
			public 	CheckBox select;
			public 	ImageView icon;
			public 	TextView name;
			public	ImageView settings;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// If the condition list was null, neither branch below runs and the new time condition is
		// only held in timeCondition.
		if(requestCode == TO_TIME_CONDITION && resultCode == Activity.RESULT_OK) {
			timeCondition = (LinkageCondition) data.getSerializableExtra("time-condition");
			
			
			if(listConditions!= null && listConditions.size() != 0) {
				LinkageConditionArgsTypeSelf self = getSelfData(listConditions.get(0));
				// A first entry whose self ep id equals this value is the earlier time condition,
				// and it is dropped so that only one stays at index 0.
				if(self != null && self.getData().getEp_id().equals("-FFFFFFFFFFFF")){
					listConditions.remove(0);	
				}
				listConditions.add(0, timeCondition);
			}
			
			if(listConditions!=null && listConditions.size() == 0) {
				listConditions.add(timeCondition);
			}
		}
		
		
		// Every condition for the edited device is removed before the editor's list is added, so
		// its conditions are replaced, not merged; an empty result clears that device's
		// conditions.
		if(requestCode == TO_EDIT_CONDITION && resultCode == Activity.RESULT_OK) {
			
			String listJson = data.getExtras().getString("conditions");
			String resultEpid = data.getExtras().getString("ep_id");
			
			List<LinkageCondition> resultCondition = FastJsonTools.createJsonToListBean(listJson, LinkageCondition.class);
			
			Iterator<LinkageCondition> it = listConditions.iterator();
			
			while(it.hasNext()) {
				LinkageCondition condition = it.next();
				
				LinkageConditionArgsTypeSelf self = getSelfData(condition);
				
				if(self.getData().getEp_id().equalsIgnoreCase(resultEpid)) {
					it.remove();
				}
			}
			if(resultCondition != null && resultCondition.size() != 0) {
				listConditions.addAll(resultCondition);
			}
			
		}
	}

	/**
	 * Returns the first argument that is already a self-argument bean, or the first whose string
	 * form contains "self" but not "selfdetect", parsed from JSON; returns null when no argument
	 * qualifies.
	 */
	private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition) {
		LinkageConditionArgsTypeSelf self = null;
		
		for(Object obj : linkageCondition.getArgs()) {
			if (obj instanceof LinkageConditionArgsTypeSelf) {
				self = (LinkageConditionArgsTypeSelf)obj;
				break;
			} else {
				if(obj.toString().contains("self") && !obj.toString().contains("selfdetect")) {
					self = FastJsonTools.createJsonBean(obj+"",LinkageConditionArgsTypeSelf.class);
					break;
				}
			}
		}
		return self;
	}
}
