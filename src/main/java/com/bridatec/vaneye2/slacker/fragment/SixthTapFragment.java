/*
 * Shows and controls the automation rule ("linkage") that fires when the device in commEpCtrl
 * reports six taps. When the tab becomes visible, it lists the user's linkages and keeps those
 * whose description holds this device's six-tap marker. It records their ids in the static
 * LinkageParam, then fetches the first one's detail and the actions of its modes into modeActions,
 * which drives the list view. If none matches, it builds a local six-tap condition so
 * SlackerSelectActionsActivity can create the rule. The toggle enables or disables each recorded
 * linkage, and a result from that activity reloads the actions for rule_id.
 */
package com.bridatec.vaneye2.slacker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.usersdk.domain.BaseProperty;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageDetailRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.LinkagePropertyModifyRequest;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.slacker.LinkageParam;
import com.bridatec.vaneye2.slacker.SlackerSelectActionsActivity;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.slacker.adapters.SlackerActionAdapter;
import com.bridatec.vaneye2.slacker.adapters.haarman.listviewanimations.prepared.SwingLeftInAnimationAdapter;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.widget.MyLoadingDialog;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the back, diy_set and device_null views, which add_listener binds; it also
 * reacts to the toggle through a separate listener.
 */
public class SixthTapFragment extends Fragment implements View.OnClickListener{
	
	private View mParent;
	private FragmentActivity mActivity;
	private CommEpCtrl commEpCtrl;
	 
	/**
	 * Set by showLoadingDialog and cleared by dismissLoadingDialog, so it follows whether this
	 * fragment's loading dialog is up.
	 */
	protected boolean isDialogShowing = false;
	private MyLoadingDialog loadingDialog;
	
	private SlackerActionAdapter adapter;
	
	private ListView listView; 
	private String token;
	private View purchase_layout;
	private View diy_set;
	private TextView title;
	private ToggleButton toggle_button;
	private View default_layout1;
	CreateLinkageUtil createLinkageUtil; 
	private ImageView back,device_null,down_arrow;
	
	
	/**
	 * Zero means no six-tap linkage was found; otherwise it is the id of the last matching
	 * summary, or the id that linkage creation or the action activity returned.
	 */
	private int rule_id = 0;
	/**
	 * The matched linkage's enable flag; setToggleButtonStatus only shows it as on while the
	 * adapter has at least one action.
	 */
	private boolean isOn = false;
	private boolean hasDevices = true;
	
	/**
	 * Six-tap marker "anonymity_linkage:<epId>:1:6:1" sent as linkageFlagOpen; the list search
	 * matches on the prefix without the trailing ":1".
	 */
	String linkageFlag = "";
	String desc = "anonymity_mode";
	/**
	 * Stays true until onActivityResult runs; afterwards, becoming visible no longer resets
	 * LinkageParam or reloads the list.
	 */
	boolean isResetParam = true;
	
	/**
	 * Sent to the action activity as "condition"; it is either built locally in read_link_list or
	 * taken from the first linkage's detail.
	 */
	private List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
	/**
	 * Backing list of the adapter; entries are kept unique by destination endpoint id plus dp id
	 * (see isExsit).
	 */
	private List<ModeAction> modeActions = new ArrayList<ModeAction>();
	
	
	/**
	 * Source of the property object that modifyLinkageProperty sends; it is set from the last
	 * matching summary in read_link_list.
	 */
	private LinkageSummary linkage_summary ;
	/**
	 * Only commEpCtrl goes into the arguments bundle, under "commepctrl"; onCreate reads it back
	 * under the same key.
	 */
	public static SixthTapFragment newInstance(String string, CommEpCtrl commEpCtrl) {
		SixthTapFragment fragment = new SixthTapFragment(); 
		Bundle bundle = new Bundle();
		bundle.putSerializable("commepctrl", commEpCtrl);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, since the arguments bundle is read without a null
		// check.
		commEpCtrl = (CommEpCtrl) getArguments().getSerializable("commepctrl");
		mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slacker_sixth_tap, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before add_listener, because the listeners are attached to views that init
		// looks up.
		mParent = getView();
		init();
		add_listener();
		
    	
	}
	private void add_listener() {
		
		diy_set.setOnClickListener(this);
		back.setOnClickListener(this);
		device_null.setOnClickListener(this);
		toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
			
				// With no actions, the toggle is refused: a toast is shown and the button is
				// forced back off, so no request is sent.
				if(adapter.getCount()<1){
					Toast.makeText(mActivity, "请添加执行动作后才有此操作", Toast.LENGTH_LONG).show();
					toggle_button.setToggleOff();
				}else{
					 modifyLinkageProperty(on);
				}
			}
		});
		
    	
	}
	
	/**
	 * Sends one modify request per id in LinkageParam.linkageIds, each with a one-item list. All
	 * of them carry the same shared property object with enable set to checked. If no summary was
	 * loaded yet, a fresh one with an empty BaseProperty is used. Callbacks only check for token
	 * expiry.
	 */
	private void modifyLinkageProperty(boolean checked) {
		for(final int linkageid : LinkageParam.linkageIds){
			if(linkage_summary==null){
				linkage_summary = new LinkageSummary();
				linkage_summary.setProperty(new BaseProperty());
			}
			List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
			LinkageProperty linkageProperty = new LinkageProperty();
			linkage_summary.getProperty().setEnable(checked);
			linkageProperty.setProperty(linkage_summary.getProperty());
			linkageProperty.setRule_id(String.valueOf(linkageid));
			linkagePropertyList.add(linkageProperty);
			new LinkagePropertyModifyRequest(AccountSP.getInstance(mActivity).getToken(), linkagePropertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFailed(String code, String msg) {
					TokenExpired.isUserTokenExpired(mActivity, code);
				}

				@Override
				public void onRequestException(ApiException e) {
					
				}

				@Override
				public void onLinkagePropertyModifySuccess() {
				}
				}).build();
		}
		
	}

	/**
	 * Each time the tab becomes visible, LinkageParam is cleared and the linkage list is reloaded,
	 * but only until an activity result has set isResetParam to false.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && isResetParam){
			LinkageParam.reset();
			read_link_list();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static LinkageParam so that ids from this tab do not stay in it after the
		// view is gone.
		LinkageParam.reset();
	}

	/**
	 * Shows the loading dialog, then requests every linkage of the user. On failure that is not
	 * token expiry, the dialog is switched to the text and image types used for errors here
	 * instead of being dismissed.
	 */
	private void read_link_list() {
		
		showLoadingDialog();
		new LinkageListRequest(AccountSP.getInstance(mActivity).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				if(!TokenExpired.isUserTokenExpired(mActivity, code)){
						setLoadingDesc(1);
						setLoadingImage(3);
					}
			}
			
			@Override
			public void onRequestException(ApiException e) {
				setLoadingDesc(1);
				setLoadingImage(3);
			}
			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				
				// The success work is posted to the UI thread because it touches views through
				// setToggleButtonStatus and the adapter.
				mActivity.runOnUiThread(new Runnable() {
					
					
					@Override
					public void run() {
						
						// Only decides hasDevices: it becomes false when no ZHENGS or ZHENGS2
						// endpoint exists.
						EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = getEpForlinkage();

						if(ePSummaryWithAppId == null){
							hasDevices = false;
						}
						
						// Reset before scanning, so that a result from an earlier load cannot make
						// the "no linkage" branch be skipped.
						rule_id = 0;
						for(LinkageSummary linkageSummary : linkageList){
							// For example, for ep id "AB12" the marker is
							// "anonymity_linkage:AB12:1:6". Since contains is used, a description
							// ending in ":1:6:1" matches. Every match adds its id, and rule_id and
							// linkage_summary end up set from the last match.
							String select_str1 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":1:6";
							
							if(linkageSummary.getDesc().contains(select_str1)){
							
								rule_id = linkageSummary.getRule_id();
								LinkageParam.addLinkageID(rule_id);
								isOn = linkageSummary.getProperty().isEnable();
								linkage_summary = linkageSummary;
								setToggleButtonStatus();
							}
						}
						
						// When no linkage matched, the dialog is dismissed and a six-tap condition
						// is built locally, to be handed to the action activity.
						if(rule_id == 0){
							
							dismissLoadingDialog(false);
							
							List<ModeAction> actions = new ArrayList<ModeAction>();
							List<ModeAlert> alerts = new ArrayList<ModeAlert>();
							boolean push = SlackerUtil.getPushFlag(mActivity, "slacker", commEpCtrl.getSummary().getEpId()+"isPush");
							if(push){
								ModeAlert alert = new ModeAlert(2,UtilCollection.getEpAliasByID(getActivity().getApplicationContext(),commEpCtrl.getSummary().getEpId().toLowerCase())+"6击通知");
								alerts.add(alert);
							}
							String linkageName = "懒虫六击";
							String method = "=";
							List<Object> conditionArgs = new ArrayList<Object>();

							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("mtap", 6);/*mTap 即代表几连击*/
							LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
							
							// The condition's self element names this device by app id and ep id,
							// with 1 as the third argument.
							LinkageConditionElement element = new LinkageConditionElement(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 1);

							LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
							
							// The order matters for the condition arguments: the self element goes
							// first and the mtap data second.
							conditionArgs.add(self);
							conditionArgs.add(data);
							linkageFlag = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":1:6:1";/**--懒虫六击自拟字段-*/
							LinkageCondition condition = new LinkageCondition(method, linkageName, conditionArgs);
							linkageConditions = new ArrayList<LinkageCondition>();
							linkageConditions.add(condition);
							// Serializes the list and parses it back, so the list holds beans
							// produced by FastJson instead of the objects constructed above.
							String cons = FastJsonTools.createJsonString(linkageConditions);
							List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
							linkageConditions.clear();
							linkageConditions.addAll(temp);
							linkageConditions = linkageConditions;
							dismissLoadingDialog(false);
						}else{
							
							// Every recorded id gets a detail request, but only the first one (i
							// == 0) replaces the conditions and fills the action list; the others
							// only record their mode id.
							for(int i = 0 ; i <LinkageParam.linkageIds.size();i++){
								get_linkage_detail_by_id(LinkageParam.linkageIds.get(i),i==0);
							}
							
						}

					}

					// Returns the first endpoint whose type is ZHENGS2 or ZHENGS, or null when the
					// list has neither.
					private EPointFunction.EPSummaryWithAppId getEpForlinkage() {
						List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(mActivity).getEPointList();
						
						for(final EPointFunction.EPSummaryWithAppId temp : listEp){
							if(temp.mSummary.getEpType() == EpConstants.ZHENGS2_EPTYPE 
									| temp.mSummary.getEpType() == EpConstants.ZHENGS_EPTYPE ){
								
									return temp;
									
								}
							}
						return null;
					}
				});
			}
			
			
		}).build();
	}
	/**
	 * 按照ruleid查询联动
	 * @param rule_id
	 * @param isUpdate 是否更新listview
	 */
	private void get_linkage_detail_by_id(final int rule_id,final boolean isUpdate) {
		// Uses the token cached in init, so init must have run before any detail request.
		new LinkageDetailRequest(token, rule_id, new LinkageDetailRequest.onLinkageDetailRequestListener() {
			
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				if(!TokenExpired.isUserTokenExpired(mActivity, code)){
						setLoadingDesc(1);
						setLoadingImage(3);
					}
			}
			
			@Override
			public void onRequestException(ApiException e) {
				setLoadingDesc(1);
				setLoadingImage(3);
			}
			
			@Override
			public void onLinkageDetailSuccess(final Linkage linkage) {
				dismissLoadingDialog(false);
				// Maps rule_id to the id of its first mode in LinkageParam.modeIds; this needs the
				// linkage to have at least one mode.
				LinkageParam.modeIds.put(rule_id, linkage.getModes().get(0).getMode_id());
				if(isUpdate){
					
					// Only the updating request replaces the conditions and the shared
					// LinkageParam.linkage.
					linkageConditions = linkage.getCondition();
					LinkageParam.linkage = linkage;
				}
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
					}
					
				});
				List<LinkageSummaryMode> modes = linkage.getModes();
				
				// Each mode gets its own detail request, and these answers can arrive in any
				// order; actions are merged into modeActions only when isUpdate is set.
				for(LinkageSummaryMode mode : modes)
					new ModeDetailRequest(token, mode.getMode_id(), new ModeDetailRequest.onModeDetailRequestListener() {
						
						
						@Override
						public void onRequestStart() {
							
						}
						
						@Override
						public void onRequestFailed(String code, String msg) {
							TokenExpired.isUserTokenExpired(mActivity, code);
						}
						
						@Override
						public void onRequestException(ApiException e) {
							
						}
						
						@Override
						public void onModeDetailSuccess(Mode mode) {
							
							// The list is rebuilt after each mode's actions are merged, so with
							// two modes it refreshes twice.
							if(mode.getActions() != null && mode.getActions().size()>0&&isUpdate){
								add_actions(mode.getActions());
								display_or_update_listview();
							}
						}
						private void add_actions(List<ModeAction> actions) {
							for(ModeAction action : actions){
								if(!isExsit(action)){
									hasDevices = true;
									modeActions.add(action);
								}
							}
						}
						// Linear scan of modeActions: an action counts as present when its
						// destination ep_id is equal and its dp_id is the same.
						private boolean isExsit(ModeAction action) {
							boolean isExsit = false;
							for(ModeAction a : modeActions){
								if(a.getDest().getEp_id().equals(action.getDest().getEp_id()) && a.getDest().getDp_id() == action.getDest().getDp_id()){
									isExsit = true;
								}
							}
							return isExsit;
						}
					}).build();
			}
			
		}).build();
	
	}
	/**
	 * Binds the views and caches the token, then shows the empty list at once. This creates the
	 * adapter that the toggle listener and setToggleButtonStatus read.
	 */
	private void init() {
		listView = (ListView) mParent.findViewById(R.id.listView);
    	diy_set = mParent.findViewById(R.id.diy_set);
    	title = (TextView) mParent.findViewById(R.id.title);
    	title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
    	toggle_button = (ToggleButton) mParent.findViewById(R.id.toggle_button);
    	back = (ImageView) mParent.findViewById(R.id.back);
    	device_null = (ImageView) mParent.findViewById(R.id.device_null);
    	down_arrow = (ImageView) mParent.findViewById(R.id.down_arrow);
    	token = AccountSP.getInstance(mActivity).getToken();
    	display_or_update_listview();
    	// When a linkage is created, its id becomes rule_id and is added to LinkageParam, the
    	// toggle is set on, and the detail is fetched with the list updating. On failure only the
    	// dialog is dismissed.
    	createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
    		
    		@Override
    		public void onSuccessChangeComplete(int linkageId,String msg,String type) {
    			rule_id = linkageId;
    			isOn = true;
    			setToggleButtonStatus();
    			LinkageParam.addLinkageID(linkageId);
    			get_linkage_detail_by_id(linkageId, true);
    		}
    		
    		@Override
    		public void onFailedComplete(int linkageId,String msg) {
    			dismissLoadingDialog(true);
    		}
    	},mActivity);
	}
	
	/**
	 * Each call builds a new adapter around modeActions, wraps it in the swing-in animation and
	 * sizes the list to its children. An empty list shows device_null and the arrow, hides diy_set
	 * and forces the toggle off.
	 */
	private void display_or_update_listview() {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				adapter = new SlackerActionAdapter(modeActions, mActivity, 4);
				SwingLeftInAnimationAdapter swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(adapter);
				swingLeftInAnimationAdapter.setListView(listView);
				listView.setAdapter(swingLeftInAnimationAdapter);
				SlackerUtil.setListViewHeightBasedOnChildren(listView);
				if(adapter.getCount()==0){
					device_null.setVisibility(View.VISIBLE);
					diy_set.setVisibility(View.GONE);
					down_arrow.setVisibility(View.VISIBLE);
				    toggle_button.setToggleOff();
				}else{
					device_null.setVisibility(View.GONE);
					diy_set.setVisibility(View.VISIBLE);
					down_arrow.setVisibility(View.GONE);
					setToggleButtonStatus();
				}
			}
		});
			
	}
	/**
	 * 显示加载进度对话框
	 */
	protected void showLoadingDialog(){
		
		// Skipped when the fragment is detached or the activity is finishing, because the dialog
		// needs a live activity.
		if(getActivity() != null&&!getActivity().isFinishing()){
			
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					
					// A new dialog is created only when none is showing; a leftover dialog that is
					// not showing is dismissed and replaced first.
					if(loadingDialog == null||!loadingDialog.isShowing()){
						if(loadingDialog!=null){
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						loadingDialog = new MyLoadingDialog(getActivity());
					
						loadingDialog.show();
						isDialogShowing = true;
					}
				}
				
			});
			
		}
	}
	
	/**
	 * 关闭对话框
	 */
	protected void dismissLoadingDialog(boolean needToast) {
		
		// Does nothing if no dialog exists; the needToast flag is not read here.
		if(getActivity() != null&&!getActivity().isFinishing()){
			
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {

					if(loadingDialog != null){
						loadingDialog.dismiss();
						loadingDialog = null;
						isDialogShowing = false;
					}
				}
				
			});
			
		}
	
	}


	/**
	 * 设置进度对话框的提示语
	 */
	protected void setLoadingDesc(final int type){
		
		// Like setLoadingImage, this only changes a dialog that already exists and is ignored
		// otherwise.
		if(getActivity() != null&&!getActivity().isFinishing()){
			
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					
					if(loadingDialog != null){
						
						loadingDialog.setLoadingDesc(type);
						
					}
					
				}
				
			});
			
		}
	
	}
	

	/**
	 * 设置进度对话框的图片
	 */
	protected void setLoadingImage(final int type){
		
		if(getActivity() != null&&!getActivity().isFinishing()){
			
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					
					if(loadingDialog != null){
						
						loadingDialog.setLoadingImage(type);
						
					}
					
				}
				
			});
			
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result stops the reset-and-reload on the next visibility, so the actions loaded here
		// are kept.
		isResetParam = false;
			// Result code 1 clears the actions and shows the empty list, then reloads. If no rule
			// existed yet, the id is taken from the "linkage_id" extra, and zero is used when that
			// extra is absent.
			if(resultCode ==1){
				hasDevices = true;
				isOn = true;
				setToggleButtonStatus();
				modeActions.clear();
				display_or_update_listview();
				if(rule_id == 0)
					rule_id = data.getIntExtra("linkage_id", 0);
				get_linkage_detail_by_id(rule_id, true);
			}
	}

	@Override
	public void onClick(View v) {
		// diy_set and device_null open SlackerSelectActionsActivity with the same extras: the
		// device, the conditions, the current actions, flag 6, the marker, desc and rule_id.
		switch (v.getId()) {
		case R.id.back:
			mActivity.finish();
			break;
		case R.id.purchase_layout:/*购买设备*/
			Uri uri = Uri.parse("http://store.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.diy_set:/*DIY*/
			intent = new Intent(mActivity,SlackerSelectActionsActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("commepctrl",commEpCtrl);
			bundle.putSerializable("condition", (Serializable) linkageConditions);
			bundle.putSerializable("mode_action", (Serializable) modeActions);
			intent.putExtras(bundle);
			intent.putExtra("flag", 6);
			linkageFlag = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":1:6:1";/**--懒虫六击自拟字段-*/
			intent.putExtra("linkageFlagOpen", linkageFlag);
			intent.putExtra("desc", desc);
			intent.putExtra("linkage_id", rule_id);
			startActivityForResult(intent,1);
			break;
		case R.id.device_null:/*去配置*/
			intent = new Intent(mActivity,SlackerSelectActionsActivity.class);
			bundle = new Bundle();
			
			bundle.putSerializable("commepctrl",commEpCtrl);
			bundle.putSerializable("condition", (Serializable) linkageConditions);
			bundle.putSerializable("mode_action", (Serializable) modeActions);
			intent.putExtras(bundle);
			intent.putExtra("flag", 6);
			linkageFlag = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":1:6:1";/**--懒虫六击自拟字段-*/
			intent.putExtra("linkageFlagOpen", linkageFlag);
			intent.putExtra("desc", desc);
			intent.putExtra("linkage_id", rule_id);
			startActivityForResult(intent,1);
			break;
		}
	}
	
	/**
	 * On only when isOn is set and the adapter has at least one action; this needs the adapter
	 * that init creates.
	 */
	private void setToggleButtonStatus(){
    	if(isOn&&adapter.getCount()>0){
    		toggle_button.setToggleOn();
    	}else{
    		toggle_button.setToggleOff();
    	}
	}
}
