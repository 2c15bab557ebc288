/*
 * Drives a settings tab that links a condition on the device held in commEpCtrl to actions on
 * other devices, using the linkage and mode request classes. Each time the tab becomes visible it
 * resets LinkageParam, redraws the action list and fetches the linkage list. Linkages whose desc
 * matches this device are recorded in LinkageParam, and their details and mode actions are loaded
 * into modeActions. If none match, two linkages are created for the first curtain-type device
 * found locally. The shared condition and action lists go to SlackerSelectDevicesActivity for
 * editing, and its result triggers a reload.
 */
package com.bridatec.vaneye2.slacker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.api.VaneDataSdkClient;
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
import com.bridatec.usersdk.domain.mode.ModeActionDest;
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
import com.bridatec.vaneye2.slacker.SlackerSelectDevicesActivity;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.slacker.adapters.SlackerActionAdapter;
import com.bridatec.vaneye2.slacker.adapters.haarman.listviewanimations.prepared.SwingLeftInAnimationAdapter;
import com.bridatec.vaneye2.slacker.widget.SlackerBottomAlertPopupWindow;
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

public class ThirdTapFragment extends Fragment implements View.OnClickListener{
	protected boolean isDialogShowing = false;
	private FragmentActivity mActivity;
	private View mParent;
	private CommEpCtrl commEpCtrl;
	private ToggleButton toggle_button;
	private View purchase_layout,diy_set,default_layout;
	private ImageView pur_icon,back,down_arrow,device_null;
	private TextView name;
	private ListView listView;
	private TextView title;
	/**
	 * Last rule id found or created; 0 means no matching linkage was found, which is what makes
	 * read_link_list create new ones.
	 */
	private int rule_id = 0;
	CreateLinkageUtil createLinkageUtil;
	private SlackerActionAdapter adapter;
	/**
	 * Combined with default_layout's visibility in setToggleButtonStatus to decide the toggle's
	 * state.
	 */
	private boolean isOn = false;
	private boolean hasDevice = true;
	/**
	 * Last matched summary; its BaseProperty object is reused and mutated by
	 * modifyLinkageProperty.
	 */
	private LinkageSummary linkage_summary;
	String linkageFlag = "";
	/**
	 * Passed to linkage creation and to the select activity; read_link_list appends "~" plus the
	 * target device alias while creating linkages.
	 */
	String desc = "anonymity_mode";
	private String token;

	/**
	 * Conditions of the linkage whose desc ends in ":1"; the conditions of the other linkage go to
	 * linkageConditions_close.
	 */
	private List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
	private List<LinkageCondition> linkageConditions_close = new ArrayList<LinkageCondition>();
	/**
	 * Actions shown in the list; the adapter wraps this same list, so adding to it and notifying
	 * the adapter updates the view.
	 */
	private List<ModeAction> modeActions = new ArrayList<ModeAction>();

	SlackerBottomAlertPopupWindow alertPopupWindow;
	
	private MyLoadingDialog loadingDialog;
	
	/**
	 * Stores commEpCtrl in the arguments bundle under "commepctrl", the key onCreate reads back.
	 */
	public static ThirdTapFragment newInstance(String text,CommEpCtrl commEpCtrl) {
		ThirdTapFragment fragment = new ThirdTapFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("commepctrl", commEpCtrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commEpCtrl = (CommEpCtrl) getArguments()
				.getSerializable("commepctrl");
		this.mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.slacker_third_tap, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init must run before add_listener, because the listeners are attached to views that init
		// looks up.
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		init();
		add_listener();
	}

	private void add_listener(){
		diy_set.setOnClickListener(this);
		purchase_layout.setOnClickListener(this);
		back.setOnClickListener(this);
		device_null.setOnClickListener(this);
		toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// A visible default_layout means there are no actions, so the switch is forced
				// back off instead of sending a request.
				if (default_layout.getVisibility()==View.VISIBLE) {
					Toast.makeText(mActivity,"请添加执行动作后才有此操作",Toast.LENGTH_LONG).show();
					toggle_button.setToggleOff();
				}else {
					modifyLinkageProperty(on);
				}
			}
		}) ;
	}
	/**
	 * 修改联动状态
	 * */
	private void modifyLinkageProperty(final boolean checked) {
		// Sends one request per linkage id, each carrying a single property; the result is ignored
		// except for the token-expiry check on failure.
		for (int linkageid : LinkageParam.linkageIds) {
			// With no matched summary, a fresh property object is created so setEnable has
			// something to write to.
			if (linkage_summary==null) {
				linkage_summary = new LinkageSummary();
				linkage_summary.setProperty(new BaseProperty());
			}
			List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
			LinkageProperty linkageProperty = new LinkageProperty();
			// Sets the flag on the shared summary property, so the local copy also reflects the
			// requested state.
			linkage_summary.getProperty().setEnable(checked);
			linkageProperty.setProperty(linkage_summary.getProperty());
			linkageProperty.setRule_id(String.valueOf(linkageid));
			linkagePropertyList.add(linkageProperty);
			new LinkagePropertyModifyRequest(AccountSP.getInstance(mActivity).getToken(), linkagePropertyList,new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
				@Override
				public void onRequestStart() {}
				@Override
				public void onRequestFailed(String errorCode, String errorInfo) {
					TokenExpired.isUserTokenExpired(mActivity, errorCode);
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
	 * 每次显示和不显示都会调用此方法
	 * */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Order matters here: reset clears the stored ids, the list is redrawn from current
	    // actions, and only then is the server list fetched, which repopulates the ids.
	    if (isVisibleToUser) {
	    	LinkageParam.reset();
			display_or_update_listview();
			read_link_list();
    	}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// LinkageParam is accessed statically, so its ids are cleared so they do not carry over to
		// the next view.
		LinkageParam.reset();
	}

	/**
	 * 读取联动列表
	 * */
	private void read_link_list() {
		 // The dialog is dismissed only when a detail request succeeds; on failure its text and
		 // image are switched to types 1 and 3 instead.
		 showLoadingDialog();
		new LinkageListRequest(AccountSP.getInstance(mActivity).getToken(),new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {	}

			@Override
			public void onRequestFailed(String errorCode, String errorInfo) {
				if (!TokenExpired.isUserTokenExpired(mActivity, errorCode)) {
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
				// The request callback may run off the UI thread, so all matching, creation and
				// detail loading is posted to the UI thread.
				mActivity.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						EPointFunction.EPSummaryWithAppId  ePSummaryWithAppId = getEpForlinkage();
						// Without a curtain-type device, the default layout is shown, and any
						// linkages created below get no actions.
						if (ePSummaryWithAppId==null) {
							hasDevice = false;
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									default_layout.setVisibility(View.VISIBLE);
								}
							});
						}
						rule_id = 0;
						for (LinkageSummary linkageSummary : linkageList) {
							// Both patterns share the ep id and differ in the second field; for
							// example, ep id "E1" gives "anonymity_linkage:E1:1:3" and
							// "anonymity_linkage:E1:2:3", and a desc containing either counts as a
							// match.
							String select_str1= "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3;
							String select_str2= "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+2+":"+3;
							if (linkageSummary.getDesc().contains(select_str1)| linkageSummary.getDesc().contains(select_str2)) {
								// Every match is added to LinkageParam, but isOn and
								// linkage_summary end up holding the values from the last match in
								// the list.
								rule_id = linkageSummary.getRule_id();
								LinkageParam.addLinkageID(rule_id);
								isOn = linkageSummary.getProperty().isEnable();
								linkage_summary = linkageSummary;
								setToggleButtonStatus();
							}
						}
						//创建联动
						if (rule_id==0) {
								int[] flags = {1,2};
								for (int i = 0; i < flags.length; i++) {
									List<ModeAction> actionList = new ArrayList<ModeAction>();
									if (ePSummaryWithAppId!=null) {
										VaneDataSdkClient client = VaneDataSdkClient.getInstance();
										client.getDPList(ePSummaryWithAppId.mSummary.getEpId());
										desc+="~"+ePSummaryWithAppId.mSummary.getEpStatus().getAlias();
										Map<String, Object> kvMap2 = new HashMap<String, Object>();
										// The action targets dp id 1 of the curtain device, with
										// control value 1 for the first linkage and 2 for the
										// second.
										ModeActionDest modeActionDest2 = new ModeActionDest(ePSummaryWithAppId.mAppId, ePSummaryWithAppId.mSummary.getEpId(), 1);
										if (i==0) {
											kvMap2.put("control", 1);
										}else {
											kvMap2.put("control", 2);
										}
										ModeAction modeAction2 = new ModeAction(modeActionDest2, FastJsonTools.createJsonString(kvMap2),desc);
										actionList.add(modeAction2);
									}
									List<ModeAlert> alerts = new ArrayList<ModeAlert>();
			   		       
									// An alert is attached only when the push flag stored under
									// the ep id plus "isPush" is set.
									if(SlackerUtil.getPushFlag(mActivity, "slacker", commEpCtrl.getSummary().getEpId()+"isPush")){	        		    
										ModeAlert alert =new ModeAlert(2, UtilCollection.getEpAliasByID(getActivity().getApplicationContext(), commEpCtrl.getSummary().getEpId().toLowerCase())+"3击通知");
										alerts.add(alert );
									}
					
									int operate_type = 0;
									int mode_id = 0;
									// These locals, including a rule_id of 0 that shadows the
									// field, are passed to createModifyModeLinkage; the field
									// itself is set later by the creation listener.
									int rule_id = 0;
									String name = "懒虫三击";
									List<LinkageCondition> linkageConditions_temp = new ArrayList<LinkageCondition>();
	   				
									LinkageConditionElement elementSelf;
									LinkageConditionArgsTypeSelf typeSelf;
									LinkageConditionArgsTypeData typeData;
									Map<String, Object> map = new HashMap<String, Object>();
									String type = "=";
									List<Object> conditionArgs = new ArrayList<Object>();	

									//如果是获取数据的protocal则代表等于某个值
									if (i==0) {
										// The condition compares this device's own data against
										// the map; the first linkage uses 31 and the second 32.
										map.put("mtap", 31);
									}else {
										map.put("mtap", 32);
									}
									typeData= new LinkageConditionArgsTypeData(map);
									elementSelf = new LinkageConditionElement(
											commEpCtrl.getAppId(),
											commEpCtrl.getSummary().getEpId(), 1);
									typeSelf = new LinkageConditionArgsTypeSelf(elementSelf);
									conditionArgs.add(typeSelf);
									conditionArgs.add(typeData);
									// The suffix is ":1" for i==0 and ":0" for i==1, matching
									// linkageFlagOpen and linkageFlagClose in onClick and the desc
									// check in get_linkage_detail_by_id.
									linkageFlag = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+(i==0?1:0);
	   				
									LinkageCondition linkageCondition3 = new LinkageCondition(type,name, conditionArgs);
									linkageConditions_temp.add(linkageCondition3);
									//将对象转为json串再转为对象
									String cons = FastJsonTools.createJsonString(linkageConditions_temp);
									
									// The round trip through JSON rebuilds the list as
									// LinkageCondition beans before it is stored and sent.
									List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
									linkageConditions_temp.clear();
									linkageConditions_temp.addAll(temp);

									if (i==0) {
										linkageConditions = linkageConditions_temp;
									}else {
										linkageConditions_close = linkageConditions_temp;
									}
									// The outcome arrives through the listener built in init,
									// which records the new id and loads its details.
									createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate_type, mode_id, rule_id, linkageFlag, linkageConditions_temp, null);
								}
								// Returns before the detail loop, since no ids were found to load.
								return;
						}
				
						// Only the first id is loaded as an update, so only it sets
						// LinkageParam.linkage and feeds its actions into the list.
						for (int i = 0; i < LinkageParam.linkageIds.size(); i++) {
							get_linkage_detail_by_id(LinkageParam.linkageIds.get(i),i==0);
						}
					}
				});

			}
		}).build();
	}
	
	/**
	 * Returns the first device in the local list whose type is one of the four curtain types, or
	 * null if none is found.
	 */
	private EPointFunction.EPSummaryWithAppId getEpForlinkage(){
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(mActivity).getEPointList();
		EPointFunction.EPSummaryWithAppId temp = null;
		for (EPointFunction.EPSummaryWithAppId ePSummaryWithAppId : listEp) {
			
			boolean b = (ePSummaryWithAppId.mSummary.getEpType()==EpConstants.CURTAIN_KE_EPTYPE)|
						(ePSummaryWithAppId.mSummary.getEpType()==EpConstants.CURTAIN_ZS_EPTYPE)|
						(ePSummaryWithAppId.mSummary.getEpType()==EpConstants.CURTAIN_JLM_EPTYPE)|
						(ePSummaryWithAppId.mSummary.getEpType()==EpConstants.CURTAIN_JLM_V2_EPTYPE);
			if (b) {	
				temp = ePSummaryWithAppId;
				break;
			}
		}

		return temp;
	 }
	/**
	 * 通过联动id读取联动详情
	 * */
	private void get_linkage_detail_by_id(final int rule_id,final boolean isUpdate) {
		// Uses the token cached in init, unlike the list and modify requests, which read it
		// afresh.
		new LinkageDetailRequest(token, rule_id,new LinkageDetailRequest.onLinkageDetailRequestListener() {

			@Override
			public void onRequestStart() {		}

			@Override
			public void onRequestFailed(String errorCode, String errorInfo) {
				if (!TokenExpired.isUserTokenExpired(mActivity, errorCode)) {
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
			public void onLinkageDetailSuccess(Linkage linkage) {
				dismissLoadingDialog(false);
				// Records the mode id of the first mode against this rule id.
				LinkageParam.modeIds.put(rule_id,linkage.getModes().get(0).getMode_id());
				//每个联动只获取自己这个联动的conditions
				String str = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+1;
				// An exact match on the ":1" desc stores the conditions as the open set; any other
				// desc stores them as the close set.
				if (linkage.getDesc().equals(str)) {
					linkageConditions = linkage.getCondition();
				}else {
					linkageConditions_close = linkage.getCondition();
				}
				
				if (isUpdate) {
					LinkageParam.linkage = linkage;
				}
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (isUpdate) {
							display_or_update_listview();
						}
					}
				});
				// Fetches every mode of the linkage, but only the update call adds their actions
				// to the list.
				List<LinkageSummaryMode> modes = linkage.getModes();
				for (LinkageSummaryMode mode : modes) {	
						new ModeDetailRequest(token, mode.getMode_id(),
								new ModeDetailRequest.onModeDetailRequestListener() {

									@Override
									public void onRequestStart() {									
									}

									@Override
									public void onRequestFailed(String errorCode, String errorInfo) {
										TokenExpired.isUserTokenExpired(mActivity, errorCode);
									}

									@Override
									public void onRequestException(ApiException e) {								
									}

									@Override
									public void onModeDetailSuccess(Mode mode) {

										
										if (mode.getActions()!=null&&isUpdate) {
											add_actions(mode.getActions());
											// Rebuilds the adapter after the actions are merged,
											// so the layout visibility and toggle are
											// re-evaluated.
											display_or_update_listview();
										}
									}
									// Adds only actions not already listed, and posts an adapter
									// refresh for each one added.
									private void add_actions(List<ModeAction> actions){
										for (ModeAction modeAction : actions) {
											if (!isExsit(modeAction)) {
												modeActions.add(modeAction);
												mActivity.runOnUiThread(new Runnable() {		
													@Override
													public void run() {
														adapter.notifyDataSetChanged();
													}
												});
												hasDevice = true;
											}							
										}
									}
									// Two actions count as the same when both ep id and dp id
									// match; every entry is scanned, and any match gives true.
									private boolean isExsit(ModeAction action){
										boolean isExsit = false;
										for (ModeAction a : modeActions) {
											if (a.getDest().getEp_id().equals(action.getDest().getEp_id())&&a.getDest().getDp_id()==action.getDest().getDp_id()) {
												isExsit = true;
											}
										}
										return isExsit;
									}
								}).build();
					}
			}
		}).build();
	}
	
	/**
	 * 初始化
	 * */
	private void init(){
		listView = (ListView) mParent.findViewById(R.id.listView);
		default_layout =  mParent.findViewById(R.id.default_layout);
		purchase_layout = default_layout.findViewById(R.id.purchase_layout);
		pur_icon = (ImageView) default_layout.findViewById(R.id.icon);
		pur_icon.setImageResource(R.drawable.vane_device_curatin_1_d);
		name = (TextView) default_layout.findViewById(R.id.name);
		name.setText("电动窗帘");
		diy_set = mParent.findViewById(R.id.diy_set);
		title = (TextView) mParent.findViewById(R.id.title);
		title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		toggle_button = (ToggleButton) mParent.findViewById(R.id.toggle_button);
		back = (ImageView) mParent.findViewById(R.id.back);
		down_arrow = (ImageView) mParent.findViewById(R.id.down_arrow);
		device_null = (ImageView) mParent.findViewById(R.id.device_null);
		// The token is read once here and reused by every detail and mode request.
		token = AccountSP.getInstance(mActivity).getToken();
		display_or_update_listview();
		// On successful creation this records the id, marks the switch on and loads the linkage as
		// an update; on failure it only closes the dialog.
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			
			@Override
			public void onSuccessChangeComplete(int linkageId, String msg,
					String type) {
				rule_id = linkageId;
				isOn = true;
				setToggleButtonStatus();
				LinkageParam.addLinkageID(linkageId);
				get_linkage_detail_by_id( linkageId, true);
			}
			
			@Override
			public void onFailedComplete(int linkageId, String msg) {
				dismissLoadingDialog(true);	
			}
		},mActivity);
	}
	/**
	 * Builds a new adapter over modeActions on each call, then sets section visibility from the
	 * item count and from whether a curtain device exists.
	 */
	private void display_or_update_listview(){
		mActivity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				adapter = new SlackerActionAdapter(modeActions, mActivity,2);
				SwingLeftInAnimationAdapter swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(adapter);
				swingLeftInAnimationAdapter.setListView(listView);
				listView.setAdapter(swingLeftInAnimationAdapter);
				SlackerUtil.setListViewHeightBasedOnChildren(listView);
				
				// With no actions, the toggle is forced off. If no curtain device exists, the
				// default and custom-set views are shown; otherwise the arrow and device_null
				// prompt are shown instead.
				if (adapter.getCount()==0) {
					default_layout.setVisibility(View.VISIBLE);
					toggle_button.setToggleOff();
					
					EPointFunction.EPSummaryWithAppId  ePSummaryWithAppId = getEpForlinkage();
					if (ePSummaryWithAppId==null) {
						default_layout.setVisibility(View.VISIBLE);
						diy_set.setVisibility(View.VISIBLE);
						down_arrow.setVisibility(View.GONE);
						device_null.setVisibility(View.GONE);
					}else {
						default_layout.setVisibility(View.GONE);
						diy_set.setVisibility(View.GONE);
						down_arrow.setVisibility(View.VISIBLE);
						device_null.setVisibility(View.VISIBLE);
					}
				}else {
					// With actions present, only the custom-set view stays visible, and the toggle
					// follows isOn.
					diy_set.setVisibility(View.VISIBLE);
					down_arrow.setVisibility(View.GONE);
					default_layout.setVisibility(View.GONE);
					device_null.setVisibility(View.GONE);
					setToggleButtonStatus();
				}
			}
		});
	
		
	}
	/**
	 * Does nothing once the activity is gone or finishing, so late callbacks touch no dialog.
	 */
	protected void showLoadingDialog() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A dialog that is already showing is kept, so repeated calls do not stack
				// dialogs; a hidden one is replaced.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (loadingDialog != null) {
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

	protected void dismissLoadingDialog(final boolean needToast) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					isDialogShowing = false;
				}
			}
		});
	}

	/**
	 * No-op when no dialog exists, for example after a detail success has already dismissed it.
	 */
	protected void setLoadingDesc(final int type) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingDesc(type);
				}
			}
		});
	}

	protected void setLoadingImage(final int type) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingImage(type);
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data triggers a reload, which clears the actions, redraws and
		// loads the returned linkage as an update.
		if (resultCode==1&&data!=null) {
			hasDevice = true;
			isOn = true;
			setToggleButtonStatus();
			modeActions.clear();
			display_or_update_listview();
			// A returned linkage_id of 0 or none keeps the current rule_id.
			if (data.getIntExtra("linkage_id", 0)!=0) {
				rule_id =data.getIntExtra("linkage_id", 0);
			}
			get_linkage_detail_by_id(rule_id,true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// cancel and confirm are views of the popup window, which receives this fragment as its
		// click listener.
		case R.id.cancel:
			alertPopupWindow.dismiss();
			break;
		case R.id.confirm:
			// Opens the shop page in the system browser through an ACTION_VIEW intent.
			Uri uri = Uri.parse("http://shop.example/");
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(intent); 
        	break;
		case R.id.back:
			mActivity.finish();
			break;
		case R.id.purchase_layout:
			
			// Creates a new popup on each click, replacing the reference that cancel dismisses.
			alertPopupWindow = new SlackerBottomAlertPopupWindow(mActivity,this);
			alertPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			break;
		// diy_set and device_null launch the same activity with identical extras: the current
		// lists, flag 3, the open and close desc strings, and desc, with request code 1.
		case R.id.diy_set:
			Intent intent2 = new Intent(mActivity,SlackerSelectDevicesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			bundle.putSerializable("condition", (Serializable) linkageConditions);
			bundle.putSerializable("condition_close", (Serializable) linkageConditions_close);
			bundle.putSerializable("mode_action", (Serializable) modeActions);
			intent2.putExtras(bundle);
			intent2.putExtra("flag", 3);
			linkageFlag = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+1;
			String close = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+0;
			intent2.putExtra("linkageFlagOpen", linkageFlag);
			intent2.putExtra("linkageFlagClose", close);
			intent2.putExtra("desc", desc);
			startActivityForResult(intent2, 1);
			break;
			
		case R.id.device_null:
			Intent intent3 = new Intent(mActivity,SlackerSelectDevicesActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("commepctrl", commEpCtrl);
			bundle3.putSerializable("condition", (Serializable) linkageConditions);
			bundle3.putSerializable("condition_close", (Serializable) linkageConditions_close);
			bundle3.putSerializable("mode_action", (Serializable) modeActions);
			intent3.putExtras(bundle3);
			intent3.putExtra("flag", 3);
			linkageFlag = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+1;
			String close3 = "anonymity_linkage"+":"+commEpCtrl.getSummary().getEpId()+":"+1+":"+3+":"+0;
			intent3.putExtra("linkageFlagOpen", linkageFlag);
			intent3.putExtra("linkageFlagClose", close3);
			intent3.putExtra("desc", desc);
			startActivityForResult(intent3, 1);
			break;
		default:
			break;
		}
	}
	/**
	 * The toggle is on only if isOn is set and default_layout is GONE; for example, isOn true with
	 * default_layout visible still gives off.
	 */
	private void  setToggleButtonStatus(){
		if(isOn&&default_layout.getVisibility()==View.GONE){
			toggle_button.setToggleOn();
		}
		else{
			toggle_button.setToggleOff();
		}
	}
	
}
