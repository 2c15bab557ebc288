/*
 * Lists the end points whose type supports push messages and lets the user switch each one on or
 * off. Each switch is a server-side pair: an alert mode that pushes a message, plus an anonymous
 * linkage rule whose description is "anonymity_linkage:<epId>:<dpId>". On create, the screen
 * builds the row list and then queries the linkage rules created by the app. Those descriptions
 * are parsed into rule-id maps in the shared LinkageData singleton, and the adapter reads these
 * maps to draw each switch. Disabled anonymous rules are deleted along with their modes. A global
 * switch sets the push alias and enables or dims every row button.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageCreateRequest.onLinkageCreateRequestListener;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest.onLinkageListDeleteRequestListener;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.LinkageListRequest.onLinkageListRequestListener;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeCreateRequest.onModeCreateRequestListener;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest.onModeListDeleteRequestListener;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.EPointFunction.OnEPointFunctionListener;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.push.PushSensor;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.ListViewUtil;
import com.bridatec.vaneye2.widget.MyListView;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PushMsgMgrActivity extends BaseActivity implements OnClickListener, OnEPointFunctionListener {
	
	private static final String TAG = "PushMsgMgrActivity";
	private RightIconTitleBar titleBar;
	private ImageButton allMsgSwitchBtn;
	private EPointFunction mEPointFunction;
	/**
	 * Rows shown by EpListAdapter. Only end points that pass isPushMsgEp are added. initData adds
	 * only the first occurrence of each id, and onEPointChange appends new ones but never removes
	 * any.
	 */
	private List<EPSummaryWithAppId> epList = new ArrayList<EPSummaryWithAppId>();
	private EpListAdapter epListAdapter;
	private MyListView epListView;
	private DefaultSP defaultSP;
	private View epListViewHeaderDivider;
	/**
	 * Anonymous rules parsed from the server, plus rules created during this session.
	 * deleteAnonymityAlertModeLinkage looks up a deleted rule id here to find the modes it must
	 * also delete.
	 */
	private List<LinkageSummary> listLinkageSummary = new ArrayList<LinkageSummary>();
	/**
	 * Phone number of the signed-in account. It is the key for the per-account push flag in
	 * DefaultSP and the alias set when push is turned on.
	 */
	private String accNumber = "";
	private boolean isLt = false;//标识联动是否使用LT触发模式
	/**
	 * Ids already accepted by unrepeate. The comparison is exact, so ids that differ only in
	 * letter case count as different.
	 */
	private Set<String> epIdSet = new HashSet<String>();
	
	/**
	 * The value stored is always false. Callers only test for presence with containsKey, so a key
	 * here means at least one disabled rule exists for that epId.
	 */
	private Map<String,Boolean> linkageEnableMap = new HashMap<String,Boolean>();//记录匿名联动被禁用的epId
	/**
	 * Rule ids grouped by the epId segment of their description. Every rule whose epId is in
	 * linkageEnableMap is added, whether that rule itself is enabled or not.
	 * deleteLinkageWithPropertyFalse deletes these.
	 */
	private Map<String , List<LinkageId>> linkageIds = new HashMap<String , List<LinkageId>>();
	/**
	 * For the same rules as linkageIds, holds the id of each rule's first mode. Rules with no
	 * modes add nothing.
	 */
	private Map<String ,List<ModeId>> modeIdsMap = new HashMap<String ,List<ModeId>>();
	/**
	 * A pending create for an epId blocks another create from the same row. Any mode or linkage
	 * failure, or a linkage success, removes the id.
	 */
	private Set<String> epIds = new HashSet<String>();//正在创建联动的epId
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_manager);
		
		mEPointFunction = EPointFunction.getInstance(this);
		// While registered, onEPointChange appends newly reported end points. onDestroy
		// unregisters.
		mEPointFunction.registOnEPointFunctionListener(this);
		
		defaultSP = DefaultSP.getInstance(this);
		accNumber = AccountSP.getInstance(this).getPhone();

		// initView must run first: it creates epListAdapter and finds the header divider, which
		// initData uses. queryLinkageList runs last because its callback matches rules against the
		// rows initData placed in epList.
		initView();
		initData();
		queryLinkageList();
	}

	private void initView() {
		titleBar = (RightIconTitleBar) findViewById(R.id.msg_mgr_title);
		titleBar.setTitleMessage(getText(R.string.title_msg_manager).toString());
		titleBar.setActionViewInvisible();
		titleBar.setOnBackLinistener(new RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});
		
		// 允许推送
		allMsgSwitchBtn = (ImageButton) findViewById(R.id.all_msg_switch_btn);
		// Draws the global switch from the flag stored for this account.
		if(!defaultSP.isAccountPushNotify(accNumber)) {
			allMsgSwitchBtn.setImageResource(R.drawable.mode_create_sw_off);
		}
		else {
			allMsgSwitchBtn.setImageResource(R.drawable.mode_create_sw_on);
		}
		allMsgSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored flag. Turning on sets the push alias to the account number,
				// and turning off sets an empty alias.
				if(!defaultSP.isAccountPushNotify(accNumber)) {
					allMsgSwitchBtn.setImageResource(R.drawable.mode_create_sw_on);
					PushSensor.setPushAlias(PushMsgMgrActivity.this, accNumber);
					defaultSP.putAccountPushNotify(accNumber, true);
				}
				else {
					allMsgSwitchBtn.setImageResource(R.drawable.mode_create_sw_off);
					PushSensor.setPushAlias(PushMsgMgrActivity.this, "");
					defaultSP.putAccountPushNotify(accNumber, false);
				}
				// Redraws every row so setTotalSwitch enables or dims each row button to match the
				// new global state.
				epListAdapter.notifyDataSetChanged();
			}
		});
		
		epListViewHeaderDivider = findViewById(R.id.ep_list_view_header);
		epListView = (MyListView) findViewById(R.id.ep_list_view);
		epListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		epListAdapter = new EpListAdapter();
		epListView.setAdapter(epListAdapter);
		// Sizes the list view from its current children, so the whole list shows inside the
		// enclosing layout.
		new ListViewUtil().setListViewHeightBasedOnChildren(epListView);
		epListAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The shared LinkageData lists outlive this screen. Clearing them stops rule ids from an
		// earlier visit from drawing switches as on before the query returns.
		LinkageData.getInstance().getIdlist().clear();
		LinkageData.getInstance().getLinkageIdList().clear();
		epList.clear();
		List<EPSummaryWithAppId> epSummaryList = mEPointFunction.getEPointList();
		for(EPSummaryWithAppId ep : epSummaryList) {
			// An end point is kept only when its type can push and its id has not been seen
			// before.
			if(isPushMsgEp(ep.mSummary.getEpType())&&unrepeate(ep.mSummary.getEpId())) {
				epList.add(ep);
			}
		}
		
		// The header divider hides when no rows qualify. getView shows it again once row 0 is
		// drawn.
		if(epList.size() <= 0) {
			epListViewHeaderDivider.setVisibility(View.GONE);
		}
		else {
			epListViewHeaderDivider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 去除重复的epid
	 * @param epId
	 */
	private boolean unrepeate(String epId) {
		// Returns true the first time an id is seen and records it. For the ids "a", "b", "a" the
		// calls return true, true, false.
		boolean result;
		if(epIdSet.contains(epId)) {
			result = false;
		}else{
			epIdSet.add(epId);
			result = true;
		}
		return result;
	}

	/**
	 * Row buttons get their own listeners in getView, so this activity-level handler does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		// Unregisters first so no end-point callback reaches a screen that is closing. Then it
		// clears the shared rule-id lists this screen filled.
		mEPointFunction.unregistOnEPointFunctionListener(this);
		LinkageData.getInstance().getIdlist().clear();
		LinkageData.getInstance().getLinkageIdList().clear();
		super.onDestroy();
	}

	@Override
	public void onEPointChange(String appId) {
		// Compares ids case-insensitively against the current rows and appends each unseen end
		// point of a push type. Rows are never removed here.
		List<EPSummaryWithAppId> epSummaryList = mEPointFunction.getEPointList();
		for(EPSummaryWithAppId ep : epSummaryList) {
			boolean has = false;
			for(EPSummaryWithAppId epSummary : epList) {
				if(epSummary.mSummary.getEpId().equalsIgnoreCase(ep.mSummary.getEpId())) {
					has = true;
					break;
				}
			}
			if(!has && isPushMsgEp(ep.mSummary.getEpType())) {
				epList.add(ep);
			}
		}
		if(epList.size() <= 0) {
			epListViewHeaderDivider.setVisibility(View.GONE);
		}
		else {
			epListViewHeaderDivider.setVisibility(View.VISIBLE);
		}
		epListAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onEPointDetailChange(int result, String epId) {
		
	}
	
	// 判断设备类型是否支持消息推送
	private boolean isPushMsgEp(int type) {
		// Returns true only for the case labels listed, type 2006 among them. Any other type is
		// left out of the row list.
		boolean result;
		switch (type) {
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:	
		case EpConstants.KAIPULE02_GAS_EPTYPE:
		case EpConstants.GAS_EPTYPE:
		case EpConstants.SHOCK_SENSOR_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.MENCI_EPTYPE:
		result=true;
		break;

		default:
			result=false;
			break;
		}
		return result;
	}

	private void queryLinkageList() {
		// Asks only for rules created by the app. Anonymous rules made by createAnonymityLinkage
		// fall in that set.
		LinkageListRequest linkageListRequest = new LinkageListRequest(getToken(),new onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String error, String msg) {
				// When the failure is not an expired token, it is only logged. The switches keep
				// the state drawn from LinkageData, which initData cleared.
				if (!TokenExpired.isUserTokenExpired(PushMsgMgrActivity.this, error)) {
					AnonymityLinkageUtil.Log(TAG, "查询失败[" + error + "], " + msg);
				}
			}
			
			@Override
			public void onRequestException(ApiException ex) {
			}
			
			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				// Order matters here. filterWithAnonymity must fill linkageEnableMap before
				// getLinkageSummary reads it. The adapter refresh is posted with runOnUiThread so
				// the list is notified on the main thread. Deleting disabled rules comes last,
				// once the maps hold their ids.
				listLinkageSummary.clear();
				filterWithAnonymity(linkageList);
				getLinkageSummary(linkageList);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						epListAdapter.notifyDataSetChanged();
					}
				});
				deleteLinkageWithPropertyFalse();
			}
		});
		linkageListRequest.setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}

	/**
	 * 记录已被禁用的匿名联动对应的epId
	 * @param linkageList
	 */
	private void filterWithAnonymity(List<LinkageSummary> linkageList) {
		// Looks at each description holding "anonymity_linkage:" with at most two separators. When
		// the rule is disabled, it records segment 1 of split(":"). For
		// "anonymity_linkage:ab12:6", split gives ["anonymity_linkage", "ab12", "6"], so it
		// records "ab12".
		for (LinkageSummary ls : linkageList) {
			String epId = null;				
			if (ls.getDesc().contains("anonymity_linkage:")) {
				if(!isMoreThan2(ls.getDesc())){
					if(!ls.getProperty().isEnable()){
						epId = ls.getDesc().split(":")[1];
						linkageEnableMap.put(epId, false);
					}
				}
			}
			
		}
	}

	/**
	 * For each anonymous rule with at most two separators, it does two things. If the rule's epId
	 * is marked disabled, it queues the rule and its first mode for deletion. It then matches the
	 * rule against every row and adds {key -> rule id} maps to LinkageData, with keys
	 * "anonymity_linkage:<lowercase epId>:<dpId>", which setEpSwitchState and getLinkageId read
	 * later.
	 */
	private void getLinkageSummary(List<LinkageSummary> linkageList) {
		for (LinkageSummary ls : linkageList) {
			String epId = null;
			if (ls.getDesc().contains("anonymity_linkage:")) {
				if (!isMoreThan2(ls.getDesc())) {
					// This epId keeps the case written in the description. The linkageEnableMap
					// lookup below uses it unchanged.
					epId = ls.getDesc().split(":")[1];
					
					if (linkageEnableMap.containsKey(epId)) {
						if (linkageIds.containsKey(epId)) {
							linkageIds.get(epId).add(new LinkageId(ls.getRule_id()));
						} else {
							List<LinkageId> list = new ArrayList<LinkageId>();
							list.add(new LinkageId(ls.getRule_id()));
							linkageIds.put(epId, list);
						}
						if (modeIdsMap.containsKey(epId)) {
							// Only the first mode of a rule is queued. A rule with an empty mode
							// list adds no mode id, and when the epId has no list yet, none is
							// created.
							if (ls.getModes().size() != 0) {
								modeIdsMap.get(epId).add(new ModeId(ls.getModes().get(0).getMode_id()));
							}
						} else {

							if (ls.getModes().size() != 0) {
								List<ModeId> list = new ArrayList<ModeId>();
								list.add(new ModeId(ls.getModes().get(0).getMode_id()));
								modeIdsMap.put(epId, list);
							}

						}
					}

					// epId is overwritten here with the row's lowercase id. The description is
					// tested against both the lowercase id and the original-case id.
					for (EPSummaryWithAppId ep : epList) {
						epId = ep.mSummary.getEpId().toLowerCase();
						int epType = ep.mSummary.getEpType();
						int[] DP_ID;
						if (ls.getDesc().contains(epId) || ls.getDesc().contains(ep.mSummary.getEpId())) {
							// For these three types, the rule is recorded once for each datapoint
							// whose full key appears in the description. For row "ab" and the
							// description "anonymity_linkage:ab:3", only datapoint 3 matches, so
							// LinkageData gains {"anonymity_linkage:ab:3" -> rule id}.
							if (EpConstants.KAIPULE01_EPTYPE == epType || EpConstants.KAIPULE02_GAS_EPTYPE == epType || EpConstants.KAIPULE03_SMOKE_EPTYPE == epType) {
								DP_ID = new int[] { 1, 3, 4 };
								LinkageId id = null;
								for (int i = 0; i < DP_ID.length; i++) {
									int dpId = DP_ID[i];
									if (ls.getDesc().contains("anonymity_linkage:" + epId + ":" + DP_ID[i])) {
										id = new LinkageId();
										id.setRule_id(ls.getRule_id());

										LinkageData.getInstance().getIdlist().add(id);
										Map<String, Integer> map = new HashMap<String, Integer>();
										map.put("anonymity_linkage:" + epId + ":" + dpId, ls.getRule_id());
										LinkageData.getInstance().getLinkageIdList().add(map);
									}
								}
							}else if(EpConstants.SHOCK_SENSOR_EPTYPE == epType){
								// Works like the branch above over datapoints 1, 2, 3 and 5. The
								// difference is that rules whose epId is marked disabled are not
								// recorded here at all.
								DP_ID = new int[] { 1, 2, 3, 5 };
								LinkageId id = null;
								if (!linkageEnableMap.containsKey(ls.getDesc().split(":")[1])) {
									for (int i = 0; i < DP_ID.length; i++) {
										int dpId = DP_ID[i];
										if (ls.getDesc().contains("anonymity_linkage:" + epId + ":" + DP_ID[i])) {
											id = new LinkageId();
											id.setRule_id(ls.getRule_id());

											LinkageData.getInstance().getIdlist().add(id);
											Map<String, Integer> map = new HashMap<String, Integer>();
											map.put("anonymity_linkage:" + epId + ":" + dpId, ls.getRule_id());
											LinkageData.getInstance().getLinkageIdList().add(map);
										}
									}
								}	
							}else {
								// Each remaining type has one fixed datapoint, and the key uses
								// that datapoint whatever the description's own last segment is.
								// For a type matched by no branch, id stays null and nothing is
								// recorded.
								LinkageId id = null;
								int dpId = 0;
								// 门磁
								if (EpConstants.MENCI_EPTYPE == epType ){
									// A disabled MENCI end point is skipped for this row only. The
									// rule is still added to listLinkageSummary after the loop.
									if(!linkageEnableMap.containsKey(ls.getDesc().split(":")[1])){
										id = new LinkageId();
										dpId=1;
									}else{
										continue;
									}
								}
								// 空气检测器
								else if (EpConstants.YOUAO_PURIFIER1_EPTYPE == epType || EpConstants.ZHEKAI_PURIFIER1_EPTYPE == epType || EpConstants.YOUAO_PURIFIER2_EPTYPE == epType|| EpConstants.ZHEKAI_PURIFIER2_EPTYPE == epType) {
									id = new LinkageId();
									dpId=1;
								}
								// 燃气传感器
								else if (EpConstants.GAS_EPTYPE == epType) {
									id = new LinkageId();
									dpId = 4;
								}
								// 烟雾
								else if (EpConstants.TENGHAI02_EPTYPE == epType) {
									id = new LinkageId();
									dpId = 6;
								}
								// 人体红外水浸（2x系列）
								else if (EpConstants.TENGHAI01_EPTYPE == epType || 2006 == epType) {
									id = new LinkageId();
									dpId = 6;
								}
								if (id != null) {
									id.setRule_id(ls.getRule_id());
									LinkageData.getInstance().getIdlist().add(id);
									Map<String, Integer> map = new HashMap<String, Integer>();
									map.put("anonymity_linkage:" + epId + ":" + dpId, ls.getRule_id());
									LinkageData.getInstance().getLinkageIdList().add(map);
								}
							}

						}

					}

					// Every anonymous rule that passed the separator check is kept, whether or not
					// it matched a row. Later deletes find its modes here.
					listLinkageSummary.add(ls);
				}
			}

		}
	}
	
	/**
	 * 删除已被禁用的匿名联动及其关联的mode
	 */
	private void deleteLinkageWithPropertyFalse(){
		// Returns when nothing was queued. Otherwise it flattens both per-epId maps into single
		// lists and hands them to AnonymityLinkageUtils in one call each. The maps are not cleared
		// afterwards.
		if (linkageIds.size() ==0 && modeIdsMap.size() ==0) {
			return;
		}
		List<LinkageId> ids = new ArrayList<LinkageId>();
		List<ModeId> modeIds = new ArrayList<ModeId>();
		for (Entry<String, List<LinkageId>> linkagelist : linkageIds.entrySet()) {
			for (LinkageId linkageId : linkagelist.getValue()) {
				ids.add(linkageId);
			}
		}
		for (Entry<String, List<ModeId>> listModeIds  :modeIdsMap.entrySet()) {
			for (ModeId modeId : listModeIds.getValue()) {
				modeIds.add(modeId);
			}
		}
		AnonymityLinkageUtils.deleteAnonymityLinkage(getApplicationContext(), ids);
		AnonymityLinkageUtils.deleteAnonymityMode(getApplicationContext(), modeIds);

	}

	/**
	 * Scans the shared maps in insertion order and returns the rule id of the first exact key
	 * match. It returns 0 when the list is empty or nothing matches, and callers treat <= 0 as "no
	 * rule". With [{"anonymity_linkage:ab:3" -> 17}], the call ("ab", 3) gives 17 and ("ab", 1)
	 * gives 0.
	 */
	private int getLinkageId(String epId, int dpId) {
		int i = 0;
		List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
		if (linkageIdList.size() == 0) {
			return i;
		}
		for (Map<String, Integer> map : linkageIdList) {
			if (map.containsKey("anonymity_linkage:" + epId + ":" + dpId)) {
				i = map.get("anonymity_linkage:" + epId + ":" + dpId);
				break;
			}
		}
		return i;
	}

	/**
	 * Deletes the given rules on the server. On success it deletes their modes, removes this end
	 * point's entries from LinkageData and LinkageUserconfig, and sets the button back to off.
	 */
	private void deleteAnonymityAlertModeLinkage(final String epId, final List<LinkageId> linkageIdList, final View v) {
		LinkageListDeleteRequest request = new LinkageListDeleteRequest(getToken(), linkageIdList, new onLinkageListDeleteRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String error, String msg) {
				if (!TokenExpired.isUserTokenExpired(PushMsgMgrActivity.this, error)) {
					// A failure that is not an expired token shows the error code, and the button
					// keeps its "on" tag.
					toastShow("消息关闭失败[" + error + "]");
				}
			}
			
			@Override
			public void onRequestException(ApiException ex) {
				toastShow("网络请求错误[" + ex.getErrorCode() + "]");
			}
			
			@Override
			public void onLinkageListDeleteSuccess() {
				
				//删除关联的mode
				for (LinkageId linkId : linkageIdList) {
					for (LinkageSummary summary : listLinkageSummary) {
						if (summary.getRule_id() == linkId.getRule_id()) {
							for (LinkageSummaryMode summaryMode : summary.getModes()) {
								List<ModeId> modeIdList = new ArrayList<ModeId>();
								ModeId mode = new ModeId(summaryMode.getMode_id());
								modeIdList.add(mode);
								deleteModeList(modeIdList);
							}
						}
					}
					
				}
				List<Map<String, Integer>> allLinkageIdList = LinkageData.getInstance().getLinkageIdList();
				// Matches are collected first and removed afterwards, because removing from
				// allLinkageIdList while the for-each loop runs would throw
				// ConcurrentModificationException.
				List<Map<String,Integer>> deleteLinkageIdList = new ArrayList<Map<String,Integer>>();
				for (Map<String, Integer> map : allLinkageIdList) {
					Set<String> keyset = map.keySet();
					// Each map holds exactly one key, so the first key read is the whole entry.
					// Both the given and the lowercase epId are tested so entries from either
					// spelling are removed.
					if (keyset.iterator().next().contains("anonymity_linkage:" + epId + ":")||keyset.iterator().next().contains("anonymity_linkage:" + epId.toLowerCase() + ":")) {
						deleteLinkageIdList.add(map);
					}
				}
				for (Map<String, Integer> map : deleteLinkageIdList) {
					allLinkageIdList.remove(map);
				}
				// The same collect-then-remove pattern applies to the LinkageId list.
				// LinkageUserconfig is told about each matching rule id as it is found.
				List<LinkageId> deleteIdList = new ArrayList<LinkageId>();
				for(LinkageId linkagId : LinkageData.getInstance().getIdlist()) {
					for(LinkageId id : linkageIdList) {
						if(id.getRule_id() == linkagId.getRule_id()) {
							deleteIdList.add(linkagId);
							LinkageUserconfig.getInstance().removeLinkage(id.getRule_id());
						}
					}
				}
				for(LinkageId deleteId : deleteIdList) {
					LinkageData.getInstance().getIdlist().remove(deleteId);
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The "off" tag makes the next click go to the create path.
						v.setTag("off");
						((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
						
					}
				});
			}
		});
		
		request.build();

	}
	/**
	 * 删除联动关联的mode
	 * @param modeIdList
	 */
	private void deleteModeList(List<ModeId> modeIdList){
		// Sends the delete and ignores the outcome, apart from the expired-token check on failure.
		// Nothing local is updated.
		ModeListDeleteRequest modeListDeleteRequest = new ModeListDeleteRequest(getToken(), modeIdList, new onModeListDeleteRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String error, String msg) {
				TokenExpired.isUserTokenExpired(PushMsgMgrActivity.this, error);
			}
			
			@Override
			public void onRequestException(ApiException ex) {
				
			}
			
			@Override
			public void onModeListDeleteSuccess() {
				
			}
		});
		modeListDeleteRequest.build();
	}
	
	/**
	 * First half of turning a datapoint on. It creates a mode named "anonymity_mode" with one
	 * alert carrying alertMsg. Only after the server returns the mode id does it create the
	 * linkage that points to that mode.
	 */
	private void createAnonymityAlertModeLinkage(final String appId, final String epId, final int dpId, String alertMsg, final Map<String, Object> dataMap,
			final String method, final String conditionDesc, final View view) {

		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(2, alertMsg);
		alerts.add(alert);

		Mode mode = new Mode("anonymity_mode", null, null, alerts);
		// isLt is captured when this call is made. For example, createLinkage sets isLt true for
		// the sensor's requests and resets it to false right after queuing them. Without the
		// captured copy, every mode callback would then read false and the linkages would get
		// trigger mode "ET".
		final boolean lt = isLt;

		new ModeCreateRequest().setUserToken(getToken()).setMode(mode).setOnModeCreateRequestListener(new onModeCreateRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String error, String msg) {
				if (!TokenExpired.isUserTokenExpired(PushMsgMgrActivity.this, error)) {
					AnonymityLinkageUtil.Log(TAG, "打开消息模式错误[" + error + "]");
				}
				// Releases the row so the user can try again.
				epIds.remove(epId);
			}

			@Override
			public void onRequestException(ApiException ex) {
				AnonymityLinkageUtil.Log(TAG, "网络请求错误[" + ex.getErrorCode() + "]");
				epIds.remove(epId);
			}

			@Override
			public void onModeCreateSuccess(int modeId) {
				isLt = lt;
				createAnonymityLinkage(appId, epId, dpId, modeId, dataMap,method, conditionDesc,view);
			}
		}).build();
	}

	private void createAnonymityLinkage(final String appId, final String epId, final int dpId, final int modeId, final Map<String, Object> dataMap,
			final String method, final String conditionDesc, final View view) {
		// Builds one condition from method ("=" or ">"), its description, and two arguments. The
		// first names the source as (appId, epId, dpId) and the second holds the expected values,
		// for example {"alarm" -> true}.
		List<LinkageCondition> conditionList = new ArrayList<LinkageCondition>();

		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
		LinkageConditionElement element = new LinkageConditionElement(appId, epId, dpId);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);

		List<Object> ConditionArgs = new ArrayList<Object>();
		ConditionArgs.add(self);
		ConditionArgs.add(data);

		LinkageCondition condition = new LinkageCondition(method, conditionDesc, ConditionArgs);

		conditionList.add(condition);

		LinkageSummaryMode mode1 = new LinkageSummaryMode(modeId, null);
		List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
		modes.add(mode1);

		Linkage linkage = new Linkage();
		// getLinkageSummary parses this description format back into epId and dpId on later
		// visits. Without it, the switch would not show as on after a restart.
		linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
		linkage.setCondition(conditionList);

		linkage.setModes(modes);

		// isLt is a one-shot flag for the next linkage only, and it is cleared right after use.
		// The caller restores the value captured when creation started just before this call.
		if (isLt) {
			linkage.setTrigger_mode("LT");
		} else {
			linkage.setTrigger_mode("ET");
		}
		isLt = false;
		new LinkageCreateRequest().setUserToken(getToken()).setLinkage(linkage).setOnLinkageCreateRequestListener(new onLinkageCreateRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String error, String msg) {
				if (!TokenExpired.isUserTokenExpired(PushMsgMgrActivity.this, error)) {
					AnonymityLinkageUtil.Log(TAG, "打开消息失败[" + error + "]");
				}
				epIds.remove(epId);
			}

			@Override
			public void onRequestException(ApiException ex) {
				AnonymityLinkageUtil.Log(TAG, "网络请求错误[" + ex.getErrorCode() + "]");
				epIds.remove(epId);
			}

			@Override
			public void onLinkageCreateSuccess(int linkageId) {

				// Records the new rule under the same key format, so getLinkageId can find it on
				// the next off toggle. It also records a summary carrying modeId, so
				// deleteAnonymityAlertModeLinkage can delete that mode too.
				epIds.remove(epId);
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put("anonymity_linkage:" + epId + ":" + dpId, linkageId);
				LinkageData.getInstance().getLinkageIdList().add(map);
				LinkageSummaryMode mode = new LinkageSummaryMode(modeId, null);
				List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
				modes.add(mode);
				LinkageSummary ls = new LinkageSummary();
				ls.setRule_id(linkageId);
				ls.setModes(modes);
				listLinkageSummary.add(ls);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each successful linkage sets the button on. When several datapoints are
						// created, the first success already turns it on.
						view.setTag("on");
						((ImageButton) view).setImageResource(R.drawable.mode_create_sw_on);
					}
				});
			}
		}).build();
	}

	private boolean isMoreThan2(String s) {
		// Counts the characters in s that equal ch and returns true when there are more than two.
		// A count of 3 gives true, and 2 or fewer gives false. Callers skip any description that
		// returns true.
		int count = 0;
		int ch = 0x3A;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ch) {
				++count;
			}
		}
		if (count <= 2) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Draws one row per entry in epList. Each switch's state comes from the shared LinkageData
	 * maps, and the button tag ("on" or "off") decides whether a click deletes or creates.
	 */
	private class EpListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return epList.size();
		}

		@Override
		public Object getItem(int pos) {
			return epList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			EPSummaryWithAppId epsummary = (EPSummaryWithAppId) getItem(pos);
			
			final String appId = epsummary.mAppId;
			// The lowercase id is used for lookups and for new rules. That keeps the keys made
			// here in line with the lowercase keys getLinkageSummary records.
			final String epId = epsummary.mSummary.getEpId().toLowerCase();
			final int epType = epsummary.mSummary.getEpType();
			final String alias = epsummary.mSummary.getEpStatus().getAlias();
			
			// Reuses the recycled row when there is one, and keeps the child views in a ViewHolder
			// stored as the row tag.
			if(convertView == null) {
				View v = LayoutInflater.from(PushMsgMgrActivity.this).inflate(R.layout.ep_msg_item, null);
				ViewHolder holder = new ViewHolder();
				holder.ep_icon = (ImageView) v.findViewById(R.id.ep_icon);
				holder.ep_name = (TextView) v.findViewById(R.id.ep_name);
				holder.ep_msg_btn = (ImageButton) v.findViewById(R.id.ep_msg_btn);
				v.setTag(holder);
				convertView = v;
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (pos == 0) {
				epListViewHeaderDivider.setVisibility(View.VISIBLE);
			}
			setEpIcon(holder,epsummary,appId,epType);
			setEpName(holder, epId, alias);
			// setTotalSwitch first resets the tag to "off". setEpSwitchState may then set it back
			// to "on", so this order has to stay.
			setTotalSwitch(holder);
			// Scans a copy, so maps that request callbacks add to the shared list during the scan
			// don't change the list being read.
			final List<Map<String, Integer>> linkageIdList = new ArrayList<Map<String,Integer>>(LinkageData.getInstance().getLinkageIdList());
			
			if (linkageIdList.size() == 0) {
				holder.ep_msg_btn.setImageResource(R.drawable.mode_create_sw_off);
				holder.ep_msg_btn.setTag("off");
			}
			setEpSwitchState(holder, epId, epType,linkageIdList);
			// The listener is set again on every bind so a recycled button acts for the row it now
			// shows.
			holder.ep_msg_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					createOrDeleteLinkage(appId, epId, epType, alias, v);
				}
			});
			return convertView;
		}
		
		/**
		 * 设置消息总开关
		 * @param holder
		 */
		private void setTotalSwitch(ViewHolder holder) {
			// When account push is off, the button is disabled and drawn at alpha 128 out of 255.
			// Otherwise it is enabled at full alpha.
			holder.ep_msg_btn.setTag("off");
			if(!defaultSP.isAccountPushNotify(accNumber)) {
				holder.ep_msg_btn.setAlpha(128);
				holder.ep_msg_btn.setEnabled(false);
			}
			else {
				holder.ep_msg_btn.setAlpha(255);
				holder.ep_msg_btn.setEnabled(true);
			}
		}

		/**
		 * 设置epName
		 * @param holder
		 * @param epId
		 * @param alias
		 */
		private void setEpName(ViewHolder holder, String epId, String alias) {
			// An empty or null alias falls back to the lowercase epId.
			if(!TextUtils.isEmpty(alias)) {
				holder.ep_name.setText(alias);
			}
			else {
				holder.ep_name.setText(epId);
			}
		}

		/**
		 * 设置epIcon
		 * @param holder
		 * @param epsummary
		 * @param appId
		 * @param epType
		 */
		private void setEpIcon(ViewHolder holder,
				EPSummaryWithAppId epsummary, String appId, int epType) {
			// The online icon is used only when the end point and the gateway for its appId are
			// both online. A null gateway status counts as offline.
			DeviceStatus gwStatus = GatewayFunction.getInstance(PushMsgMgrActivity.this).getStatus(appId);
			if(		epsummary.mSummary.getEpStatus().isOnline()&&
					gwStatus!=null&&gwStatus.isOnline()){
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epType));
			}else{
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epType));
			}
		}

		/**
		 * 设置条目的开关状态
		 * @param holder
		 * @param epId
		 * @param epType
		 */
		private void setEpSwitchState(ViewHolder holder, String epId,int epType,List<Map<String, Integer>> linkageIdList) {
			// For the three multi-datapoint types and the shock sensor, the switch is on when any
			// key starts with "anonymity_linkage:<epId>:". For the other types it needs the exact
			// key with their fixed datapoint, which defaults to 1. Each miss sets off and the
			// first hit breaks. For example, with [{cd:6}, {ab:3}], row ab is set off and then on.
			int dpId=1;
					for(Map<String,Integer> map:linkageIdList){
						if (EpConstants.KAIPULE01_EPTYPE == epType || EpConstants.KAIPULE02_GAS_EPTYPE == epType || EpConstants.KAIPULE03_SMOKE_EPTYPE == epType||EpConstants.SHOCK_SENSOR_EPTYPE == epType) {
							Set<String> keyset = map.keySet();
							if(!keyset.iterator().next().contains("anonymity_linkage:" + epId+":")){
								holder.ep_msg_btn.setImageResource(R.drawable.mode_create_sw_off);
								holder.ep_msg_btn.setTag("off");
							}else{
								holder.ep_msg_btn.setImageResource(R.drawable.mode_create_sw_on);
								holder.ep_msg_btn.setTag("on");
								break;
							}
						} else {
							// 门磁
							if (EpConstants.MENCI_EPTYPE == epType ){
								dpId=1;
							}
							// 空气检测器
							else if (EpConstants.YOUAO_PURIFIER1_EPTYPE == epType || EpConstants.ZHEKAI_PURIFIER1_EPTYPE == epType || EpConstants.YOUAO_PURIFIER2_EPTYPE == epType|| EpConstants.ZHEKAI_PURIFIER2_EPTYPE == epType) {
								dpId=1;
							}
							// 燃气传感器
							else if (EpConstants.GAS_EPTYPE == epType) {
								dpId = 4;
							}
							// 烟雾
							else if (EpConstants.TENGHAI02_EPTYPE == epType) {
								dpId = 6;
							}
							// 人体红外水浸（2x系列）
							else if (EpConstants.TENGHAI01_EPTYPE == epType || 2006 == epType) {
								dpId = 6;
							}
							if (!map.containsKey("anonymity_linkage:" + epId + ":" + dpId)) {
								holder.ep_msg_btn.setImageResource(R.drawable.mode_create_sw_off);
								holder.ep_msg_btn.setTag("off");
							} else {
								holder.ep_msg_btn.setImageResource(R.drawable.mode_create_sw_on);
								holder.ep_msg_btn.setTag("on");
								break;
							}
						}	
					}
		}

		/**
		 * 判断开关状态，创建或删除联动
		 * @param appId
		 * @param epId
		 * @param epType
		 * @param alias
		 * @param v
		 */
		private void createOrDeleteLinkage(final String appId,
				final String epId, final int epType, final String alias, final View v) {
			// linkageId is only a placeholder, and deleteLinkage looks up the real ids. A create
			// is skipped while the same epId is still pending in epIds.
			final int linkageId = 0;
			if (v.getTag() != null && v.getTag().equals("on")) {
				deleteLinkage(epId, epType, v, linkageId);
			} else {
				//避免频繁打开&&关闭
				if (!epIds.contains(epId)){
					
					// The id is added before any request starts, so a second tap during the
					// network round trip does nothing.
					epIds.add(epId);
					createLinkage(appId, epId, epType, alias, v);
					
				}
				
			}
		}

		/**
		 * 创建联动
		 * @param appId
		 * @param epId
		 * @param epType
		 * @param alias
		 * @param v
		 */
		private void createLinkage(final String appId, final String epId,final int epType, final String alias, final View v) {
			// Starts one mode-plus-linkage pair for each condition. All pairs run in parallel, and
			// each one marks the button on when it succeeds.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			int[] DP_ID;
			// 门磁
			if (EpConstants.MENCI_EPTYPE == epType ) {
				dataMap.put("alarm", true);
				// MENCI gets two rules on datapoint 1: alarm true, with an open message, and alarm
				// false, with a close message. Both rules share the key
				// "anonymity_linkage:<epId>:1".
				createAnonymityAlertModeLinkage(appId, epId, 1, alias + "门磁异常打开", dataMap, "=", "门磁打开通知警报",v);
				Map<String, Object> dataMapClose = new HashMap<String, Object>();
				dataMapClose.put("alarm", false);
				createAnonymityAlertModeLinkage(appId, epId, 1, alias + "门磁关闭", dataMapClose, "=", "门磁关闭通知",v);
			}
			// 空气检测器
			else if (EpConstants.YOUAO_PURIFIER1_EPTYPE == epType || EpConstants.ZHEKAI_PURIFIER1_EPTYPE == epType || EpConstants.YOUAO_PURIFIER2_EPTYPE == epType|| EpConstants.ZHEKAI_PURIFIER2_EPTYPE == epType) {
				// The rule fires when air_quality is greater than 75.
				dataMap.put("air_quality", 75);
				createAnonymityAlertModeLinkage(appId, epId, 1, alias + "目前空气污染", dataMap, ">", "空气污染报警",v);
			}
			// 红外报警器
			else if (EpConstants.KAIPULE01_EPTYPE == epType) {
				// Creates three rules on datapoints 1, 3 and 4, matching LowValtage, Alarm and
				// Tamp equal to true in turn.
				DP_ID = new int[] { 1, 3, 4 };
				for (int i = 0; i < DP_ID.length; i++) {
					Map<String, Object> dataMap1 = new HashMap<String, Object>();
					if (DP_ID[i] == 1) {
						dataMap1.put("LowValtage", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐红外报警器低电量通知", dataMap1, "=", "凯普乐红外报警器低电量通知",v);
					}
					if (DP_ID[i] == 3) {
						dataMap1.put("Alarm", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐红外报警通知", dataMap1, "=", "凯普乐红外报警通知",v);
					}
					if (DP_ID[i] == 4) {
						dataMap1.put("Tamp", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐红外报警器拆除通知", dataMap1, "=", "凯普乐红外报警器拆除通知",v);
					}

				}
			}
			// 类移动
			else if (EpConstants.SHOCK_SENSOR_EPTYPE == epType) {
				DP_ID = new int[] { 1, 2, 3, 5 };
				for (int i = 0; i < DP_ID.length; i++) {
					// Every request queued in this loop captures isLt as true. Only datapoints 1
					// (move = 1) and 3 (dtap = true) send a request, while 2 and 5 match no
					// branch. Resetting isLt to false afterwards leaves later creates with trigger
					// mode "ET".
					isLt = true;
					dataMap = new HashMap<String, Object>();
					if (DP_ID[i] == 1) {
						dataMap.put("move", 1);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "移动通知", dataMap, "=","移动通知",v);
					}
					if (DP_ID[i] == 3) {
						dataMap.put("dtap", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "双击通知", dataMap, "=", "双击通知",v);
					}
				}
				isLt = false;
			}
			// 燃气报警器
			else if (EpConstants.KAIPULE02_GAS_EPTYPE == epType) {
				DP_ID = new int[] { 1, 3, 4 };
				for (int i = 0; i < DP_ID.length; i++) {
					dataMap = new HashMap<String, Object>();
					if (DP_ID[i] == 1) {
						dataMap.put("LowValtage", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐燃气报警器低电量通知", dataMap, "=", "凯普乐燃气报警器低电量通知",
								v);
					}
					if (DP_ID[i] == 3) {
						dataMap.put("Alarm", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐燃气报警通知", dataMap, "=", "凯普乐燃气报警通知",v);
					}
					if (DP_ID[i] == 4) {
						dataMap.put("Tamp", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐燃气报警器拆除通知", dataMap, "=", "凯普乐燃气报警器拆除通知",
								v);
					}
				}
			}
			// 烟雾报警器
			else if (EpConstants.KAIPULE03_SMOKE_EPTYPE == epType) {
				DP_ID = new int[] { 1, 3, 4 };
				for (int i = 0; i < DP_ID.length; i++) {
					dataMap = new HashMap<String, Object>();
					if (DP_ID[i] == 1) {
						dataMap.put("LowValtage", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐烟雾报警器低电量通知", dataMap, "=", "凯普乐烟雾报警器低电量通知",
								v);
					}
					if (DP_ID[i] == 3) {
						dataMap.put("Alarm", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐烟雾报警通知", dataMap, "=", "凯普乐烟雾报警通知",v);
					}
					if (DP_ID[i] == 4) {
						dataMap.put("Tamp", true);
						createAnonymityAlertModeLinkage(appId, epId, DP_ID[i], alias + "凯普乐烟雾报警器拆除通知", dataMap, "=", "凯普乐烟雾报警器拆除通知",
								v);
					}
				}
			}
			// 燃气感应器
			else if (EpConstants.GAS_EPTYPE == epType) {
				// The single rule is on datapoint 4 and matches alarm equal to false.
				dataMap.put("alarm", false);
				createAnonymityAlertModeLinkage(appId, epId, 4, alias + "燃气报警", dataMap, "=", "燃气报警",v);
			}
			// 人体红外水浸（2x系列）
			else if (EpConstants.TENGHAI01_EPTYPE == epType || 2006 == epType) {
				// Both of these branches create one rule on datapoint 6 matching iralarm true.
				dataMap.put("iralarm", true);
				createAnonymityAlertModeLinkage(appId, epId, 6, alias + "红外报警器报警", dataMap, "=", "红外报警器打开警报通知",v);
			} else if (EpConstants.TENGHAI02_EPTYPE == epType) {
				dataMap.put("iralarm", true);
				createAnonymityAlertModeLinkage(appId, epId, 6, alias + "红外报警器报警", dataMap, "=", "红外报警器打开警报通知",v);
			} else {
				Toast.makeText(PushMsgMgrActivity.this, "不支持该设备的消息推送!", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 删除联动
		 * @param epId
		 * @param epType
		 * @param v
		 */
		private void deleteLinkage(String epId, int epType,View v ,int linkageId) {
			// Collects this end point's rule ids per type and deletes them. When no id is found,
			// the button is simply reset to off with no request.
			if (EpConstants.MENCI_EPTYPE == epType ){
				linkageId = getLinkageId(epId, 1);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
					return;
				}
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				// Both MENCI rules are stored in separate maps under the same key, and
				// getLinkageId returns only the first. Scanning every map picks up both ids.
				for (Map<String, Integer> map : LinkageData.getInstance().getLinkageIdList()) {
					Integer ruleId = map.get("anonymity_linkage:" + epId + ":1");
					if (ruleId != null && ruleId > 0) {
						linkageIdList.add(new LinkageId(ruleId));
					}
				}
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
			}
			else if (EpConstants.YOUAO_PURIFIER1_EPTYPE == epType || EpConstants.ZHEKAI_PURIFIER1_EPTYPE == epType || EpConstants.YOUAO_PURIFIER2_EPTYPE == epType|| EpConstants.ZHEKAI_PURIFIER2_EPTYPE == epType) {
				linkageId = getLinkageId(epId, 1);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
					return;
				}
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				linkageIdList.add(new LinkageId(linkageId));
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
			} else if (EpConstants.KAIPULE01_EPTYPE == epType) {
				int[] DP_ID = { 1, 3, 4 };
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				
				linkageIdList.clear();
				// Looks up one id for each datapoint and keeps the positive ones. After the loop,
				// linkageId holds the lookup for datapoint 4, so the immediate reset to off below
				// depends on that datapoint only.
				for (int i = 0; i < DP_ID.length; i++) {
					linkageId = getLinkageId(epId, DP_ID[i]);
					if (linkageId > 0) {
						linkageIdList.add(new LinkageId(linkageId));
					}
				}
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
				}
			} else if (EpConstants.KAIPULE02_GAS_EPTYPE == epType) {
				int[] DP_ID = { 1, 3, 4 };
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				
				linkageIdList.clear();
				for (int i = 0; i < DP_ID.length; i++) {
					linkageId = getLinkageId(epId, DP_ID[i]);
					if (linkageId > 0) {
						linkageIdList.add(new LinkageId(linkageId));
					}
				}
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
				}
			} else if (EpConstants.KAIPULE03_SMOKE_EPTYPE == epType) {
				int[] DP_ID = { 1, 3, 4 };
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				
				linkageIdList.clear();
				for (int i = 0; i < DP_ID.length; i++) {
					linkageId = getLinkageId(epId, DP_ID[i]);
					if (linkageId > 0) {
						linkageIdList.add(new LinkageId(linkageId));
					}
				}
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
				}
			} else if (EpConstants.GAS_EPTYPE == epType) {
				linkageId = getLinkageId(epId, 4);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
					return;
				}
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				linkageIdList.add(new LinkageId(linkageId));
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
			}
			else if(EpConstants.SHOCK_SENSOR_EPTYPE == epType){
				// Same collection as the branches above over datapoints 1, 2, 3 and 5. The reset
				// to off below reads the lookup for datapoint 5.
				int[] DP_ID = { 1, 2, 3, 5 };
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				
				linkageIdList.clear();
				for (int i = 0; i < DP_ID.length; i++) {
					linkageId = getLinkageId(epId, DP_ID[i]);
					if (linkageId > 0) {
						linkageIdList.add(new LinkageId(linkageId));
					}
				}
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
				}
			}
			// 人体红外水浸（2x系列）
			else if (EpConstants.TENGHAI01_EPTYPE == epType || 2006 == epType) {
				// These types hold their single rule on datapoint 6, the same datapoint
				// createLinkage uses.
				linkageId = getLinkageId(epId, 6);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
					return;
				}
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				linkageIdList.add(new LinkageId(linkageId));
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);

			} else if (EpConstants.TENGHAI02_EPTYPE == epType) {
				linkageId = getLinkageId(epId, 6);
				if (linkageId <= 0) {
					v.setTag("off");
					((ImageButton) v).setImageResource(R.drawable.mode_create_sw_off);
					return;
				}
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				linkageIdList.add(new LinkageId(linkageId));
				deleteAnonymityAlertModeLinkage(epId, linkageIdList,v);
			} else {
				Toast.makeText(PushMsgMgrActivity.this, "不支持该设备的消息推送!", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Holds a row's icon, name and switch. It is stored as the row view's tag, separate from
		 * the "on"/"off" tag on the switch button itself.
		 */
		class ViewHolder {
			private ImageView ep_icon;
			private TextView ep_name;
			private ImageButton ep_msg_btn;
		}
	}
}
