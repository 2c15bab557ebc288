/*
 * Turns a Linkage into the data a linkage editing screen shows, and stores that data on one
 * CommonStrategyCreateParam. parseData reads the trigger conditions. A time condition (ep id
 * "-FFFFFFFFFFFF") is parsed into a TimeBean, and when the endpoint list is not empty every other
 * condition becomes one view row per distinct endpoint. parseData then calls getActionView and
 * reports through notify_listview_and_title. getActionView sends one ModeDetailRequest per mode;
 * each success callback adds that mode's actions to shared field collections, rebuilds the
 * per-endpoint command map from every action collected so far, and reports through
 * notify_listview.
 */
package com.bridatec.vaneye2.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.usersdk.request.ModeDetailRequest.onModeDetailRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.camera.wsdk.WSDKCameraEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.ZhengshangCurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.gas.GasSensorEp;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.LightEp;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.socket.zhengshang.ZhengShangSocketEp;
import com.bridatec.vaneye2.strategy.CommonStrategyCreateParam;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.ModeEP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengShangSwitcherEp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonStrategyCreateUtil {

	/**
	 * The last time condition seen by parseData; it is also handed to param.
	 */
	private LinkageCondition timeCondition;
	/**
	 * Mode summaries of the linkage, replaced by linkage.getModes() in parseData and walked by
	 * getActionView to request each mode's detail.
	 */
	private List<LinkageSummaryMode> linkageSummaryModelist = new ArrayList<LinkageSummaryMode>();
	/**
	 * View rows for non-time conditions, one map per ep id with the keys APPID, EPID, type, ALIAS
	 * and desc.
	 */
	private List<Map<String, String>> listConditionForView = new ArrayList<Map<String, String>>();
	/**
	 * One ModeEP per distinct action endpoint, in the order each endpoint is first seen across all
	 * mode responses.
	 */
	private List<ModeEP> actionEpListForView = new ArrayList<ModeEP>();
	/**
	 * Ep ids that already have a ModeEP in actionEpListForView, so later actions on them merge
	 * into that row; it is also the lock for the success callback's updates.
	 */
	private Set<String> SelectedActionEpSet = new HashSet<String>();
	/**
	 * Every action from every mode response received since getActionView last cleared it.
	 */
	private List<ModeAction> modeActionList = new ArrayList<ModeAction>();
	/**
	 * Lowercase ep id mapped to the command maps built for that endpoint; cleared and rebuilt from
	 * modeActionList on each success response.
	 */
	private Map<String, List<Map<String,Object>>> actionCmdsMap = new HashMap<String, List<Map<String,Object>>>();
	private ParseDataCallBack parseDataCallBack;
	private CommonStrategyCreateParam param;
	private Context context;
	
	/**
	 * Receives the filled param: notify_listview_and_title once from parseData, and
	 * notify_listview after each successful mode detail response.
	 */
	public interface ParseDataCallBack {
		void notify_listview_and_title(CommonStrategyCreateParam param);
		void notify_listview(CommonStrategyCreateParam param);
	}
	
	public CommonStrategyCreateUtil(Context context,ParseDataCallBack parseDataCallBack) {
		this.context = context;
		this.parseDataCallBack = parseDataCallBack;
		param = new CommonStrategyCreateParam();
	}
	
	/**
	 * Fills param from the linkage and starts loading action detail; token is passed to every
	 * ModeDetailRequest. An endpoint that EPointFunction does not know still gets a row, with type
	 * "-1" and its ep id as alias.
	 */
	public void parseData(Linkage linkage,String token) {
		param.setListConditions(linkage.getCondition());
		param.setLinkageName(linkage.getDesc());
		
		List<EPSummaryWithAppId> epList = EPointFunction.getInstance(context).getEPointList();
		linkageSummaryModelist.clear();
		if (epList.size() > 0) {
			Map<String, String> epIdMap = new HashMap<String, String>();
			if (linkage.getCondition().size() > 0) {
				for (LinkageCondition linkageCondition : linkage.getCondition()) {
					LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
					String epid = self.getData().getEp_id();
					// The sentinel ep id marks a time condition: its desc is parsed as JSON into a
					// TimeBean instead of producing a view row.
					if (epid.equals("-FFFFFFFFFFFF")) {
						TimeBean timeBean = FastJsonTools.createJsonBean(linkageCondition.getDesc(),TimeBean.class);
						timeCondition = linkageCondition;
						param.setTimeBean(timeBean);
						param.setTimeCondition(timeCondition);
					} else {
						EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(context).getEPointByEpId(epid);
						int eptype = -1;
						String alias = epid;
						if (ePSummaryWithAppId != null) {
							eptype = ePSummaryWithAppId.mSummary.getEpType();
							alias = ePSummaryWithAppId.mSummary.getEpStatus().getAlias();
						}
						// epIdMap keeps only the first condition per endpoint, so two conditions
						// on ep "A" give one row that carries the first condition's desc.
						if (!epIdMap.containsKey(epid)) {
							Map<String, String> conditionMap = new HashMap<String, String>();
							conditionMap.put("APPID",self.getData().getAccess_id());
							conditionMap.put("EPID", epid);
							conditionMap.put("type", eptype +"");
							conditionMap.put("ALIAS", alias);
							conditionMap.put("desc", linkageCondition.getDesc());
							listConditionForView.add(conditionMap);
							epIdMap.put(epid, epid);
						}
					}
				}
			}
		}
		
		linkageSummaryModelist = linkage.getModes();
		param.setLinkageSummaryModelist(linkageSummaryModelist);
		param.setListConditionForView(listConditionForView);
		// 获取联动信息view
		getActionView(token);
		
		// 数据解析完毕更新UI
		parseDataCallBack.notify_listview_and_title(param);
	}
	
	/**
	 * Picks the first arg whose string form contains "self" but not "selfdetect" and parses it as
	 * LinkageConditionArgsTypeSelf; returns null when no arg matches.
	 */
	private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition) {
		LinkageConditionArgsTypeSelf self = null;
		for (Object obj : linkageCondition.getArgs()) {
			if (obj.toString().contains("self") && !obj.toString().contains("selfdetect")) {
			    self = FastJsonTools.createJsonBean(""+obj,LinkageConditionArgsTypeSelf.class);
				break;
			}
		}
		return self;
	}
	
	/**
	 * 根据模式id获取具体的执行信息
	 */
	private void getActionView(String token) {

		// These three collections are cleared before any request is made, so results from an
		// earlier call do not mix in; actionCmdsMap is cleared inside each success callback
		// instead.
		actionEpListForView.clear();
		SelectedActionEpSet.clear();
		modeActionList.clear();

		for (LinkageSummaryMode linkageSummaryMode : linkageSummaryModelist) {

			// One request per mode; results come back through this listener once build() is called
			// on the request.
			ModeDetailRequest modeRequest = new ModeDetailRequest(token,
					linkageSummaryMode.getMode_id(),
					new onModeDetailRequestListener() {

						@Override
						public void onRequestStart() {
							
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							// Casts context to Activity, so the context given to the constructor
							// must be an Activity for failures to be handled.
							TokenExpired.isUserTokenExpired((Activity) context,
									code);
						}

						@Override
						public void onRequestException(ApiException e) {
							
						}

						@Override
						public void onModeDetailSuccess(Mode mode) {
							// Only the first alert is checked; needPush is set when that alert's
							// JSON form contains "epinfos", and nothing here sets it back to
							// false.
							if (mode.getAlerts() != null
									&& mode.getAlerts().size() != 0) {
								ModeAlert modeAlert = mode.getAlerts().get(0);
								String modeAlertStr =  FastJsonTools.createJsonString(modeAlert);
								if (modeAlertStr.contains("epinfos")) {
									param.setNeedPush(true);
								}
							}
							// Holding the lock makes concurrent success callbacks update the
							// shared lists, set and map one at a time.
							synchronized (SelectedActionEpSet) {
								for (ModeAction modeAct : mode.getActions()) {
									modeActionList.add(modeAct);
									// The first action on an endpoint creates its ModeEP row;
									// later actions on the same endpoint only update that row's
									// description.
									if (!SelectedActionEpSet.contains(modeAct.getDest().getEp_id())) {
										ModeEP modeEP = new ModeEP();
										modeEP.setActionDesc(modeAct.getDesc());
										EPSummary mSummary = new EPSummary();
										mSummary.setEpId(modeAct.getDest().getEp_id());
										EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(context).getEPointByEpId(modeAct.getDest().getEp_id());
										if (ePSummaryWithAppId != null) {
											mSummary.setEpType(ePSummaryWithAppId.mSummary.getEpType());
											String name = ePSummaryWithAppId.mSummary.getEpStatus().getAlias();
											if (TextUtils.isEmpty(name)) {
												name = ePSummaryWithAppId.mSummary.getEpId();
											}
											// Long names keep their last 16 characters, so a
											// 20-character name becomes substring(4, 20); names of
											// 15 or 16 characters stay whole.
											if (name.length() > 15) {
												name = name.substring(name.length() - 16,name.length());
											}
											modeEP.setEpName(name);
										}else {
											mSummary.setEpType(-1);
											modeEP.setEpName(modeAct.getDest().getEp_id());
										}
										CommEpCtrl commEpCtrl = new CommEpCtrl();
										commEpCtrl.setAppId(modeAct.getDest().getAccess_id());
										commEpCtrl.setSummary(mSummary);
										modeEP.setBaseEP(commEpCtrl);
										modeEP.setDelay_time(modeAct.getDelay_time());
										actionEpListForView.add(modeEP);
										SelectedActionEpSet.add(modeAct.getDest().getEp_id());
									} else {
										for (ModeEP modeEP : actionEpListForView) {
											if (modeEP.getBaseEP().getSummary().getEpId().equals(modeAct.getDest().getEp_id())) {
												// For these socket types the latest action's desc
												// replaces the row's text; other types append it
												// after a space, so "open" then "50" gives "open
												// 50".
												if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_ZS2_EPTYPE
														|| modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_ZS1_EPTYPE 
														|| modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_KPL_EPTYPE
														|| modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_KPL_WIFI_EPTYPE
														|| modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
													modeEP.setActionDesc(modeAct.getDesc());
												}else {
													modeEP.setActionDesc(modeEP.getActionDesc() + " " + modeAct.getDesc());
												}
											}
										}
									}
								}
								// Rebuilt from the whole of modeActionList, so after a second
								// response the map covers both modes' actions and no action is
								// listed twice.
								actionCmdsMap.clear();
								for (ModeAction action : modeActionList) {
									// Actions whose endpoint EPointFunction does not know get no
									// command entry. The branch is chosen by the class of the
									// control bean the factory returns for the ep type.
									EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(context).getEPointByEpId(action.getDest().getEp_id());
									if (ePSummaryWithAppId != null) {
										CommEpCtrl epCtrl = EpControlFactory.getInstance(context).getEpBean(ePSummaryWithAppId.mSummary.getEpType());
										Map<String, Object> cmd = new HashMap<String, Object>();
										cmd.put("epid", action.getDest().getEp_id());
										// Camera: dpTri is "" for picture or video control
										// commands and null for anything else.
										if (epCtrl instanceof WSDKCameraEp) {
											if (action.getCmd().contains("picture_control") || action.getCmd().contains("video_control")) {
												cmd.put("dpTri","");
											}else {
												cmd.put("dpTri",null);
											}
											fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
										}else if(epCtrl instanceof ZhengShangSwitcherEp){
											// A plain substring check: any cmd text containing
											// "true" counts as on.
											if (action.getCmd().contains("true")) {
												cmd.put("dpBool",true);
											}else {
												cmd.put("dpBool",false);
											}
											fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
										}else if(epCtrl instanceof ZhengShangSocketEp
												|| epCtrl instanceof KaiPuleSocketEp 
												|| epCtrl instanceof KaiPuleWifiSocketEp){
											if (action.getCmd().contains("true")) {
												cmd.put("dpBool",true);
											}else {
												cmd.put("dpBool",false);
											}
											fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
										}else if(epCtrl instanceof CurtainEp || epCtrl instanceof ZhengshangCurtainEp){
											// "1" is tested before "2", so a cmd containing both
											// maps to 1; a cmd containing neither gives 0.
											if (action.getCmd().contains("1")) {
												 cmd.put("dpVal",1);
											}else if(action.getCmd().contains("2")){
												cmd.put("dpVal",2);
											}else {
												cmd.put("dpVal",0);
											}
											fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
										}else if(epCtrl instanceof JialimeiCurtainEp){
											try {
												// The cmd is parsed as JSON and only the first of
												// control, setloc and speed present is used; a null
												// value gives 0, or 1 for speed. A cmd that is not
												// valid JSON is logged and adds nothing.
												Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action.getCmd()));
												if (dataMap.containsKey("control")) {
													int controlVal = 0;
													if (dataMap.get("control")!=null) {
														controlVal = Integer.valueOf(dataMap.get("control")+"");
													}
													cmd.put("dpVal", controlVal);
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}else if (dataMap.containsKey("setloc")) {
													int locVal = 0;
													if (dataMap.get("setloc")!=null) {
														locVal = Integer.valueOf(dataMap.get("setloc")+"");
													}
													cmd.put("dpVal", locVal);
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}else if (dataMap.containsKey("speed")) {
													int locVal = 1;
													if (dataMap.get("speed")!=null) {
														locVal = Integer.valueOf(dataMap.get("speed")+"");
													}
													cmd.put("dpVal", locVal);
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}else if(epCtrl instanceof GasSensorEp){
											// Gas sensor commands are chosen by dp id: 1 gives
											// dpBool, and 2 and 3 give dpTri only when the cmd
											// names the matching trigger; any other dp id adds
											// nothing.
											int dpid = action.getDest().getDp_id();
											switch (dpid) {
											case 1:
												if (action.getCmd().contains("true")) {
													 cmd.put("dpBool",true);
												}else {
													cmd.put("dpBool",false);
												}
												fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												break;
											case 2:
												if (action.getCmd().contains("selfdetect")) {
													 cmd.put("dpTri","");
													 fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}
												break;
											case 3:
												if (action.getCmd().contains("status_detect")) {
													 cmd.put("dpTri","");
													 fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}
												break;

											default:
												break;
											}
										}else if(epCtrl instanceof LightEp){
											try {
												Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action.getCmd()));
												// sw wins over light when both are present; the sw
												// value is cast straight to boolean.
												if (dataMap.containsKey("sw")) {
													if ((boolean)dataMap.get("sw")) {
														cmd.put("dpBool", true);
													}else {
														cmd.put("dpBool", false);
													}
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}else if (dataMap.containsKey("light")) {
													int lightVal = 0;
													if (dataMap.get("light")!=null) {
														lightVal = Integer.valueOf(dataMap.get("light")+"");
													}
													cmd.put("dpVal", lightVal);
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}else if(epCtrl instanceof MusicEp){
											try {
												Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action.getCmd()));
												if (dataMap.containsKey("cmd")) {
													// Known player commands pass through as dpFac, and
													// any other cmd value becomes "pause/play"; a seek
													// value goes into dpVal.
													if (dataMap.get("cmd").equals("pause")) {
									    				cmd.put("dpFac","pause");
									    			}else if (dataMap.get("cmd").equals("prev")) {
									    				cmd.put("dpFac","prev");
									    			}else if (dataMap.get("cmd").equals("next")) {
									    				cmd.put("dpFac","next");
									    			}else if (dataMap.get("cmd").equals("start")) {
									    				cmd.put("dpFac","start");
									    			}else {
									    				cmd.put("dpFac","pause/play");
									    			}
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}else if (dataMap.containsKey("seek")) {
													int volumeVal = 0;
													if (dataMap.get("seek")!=null) {
														volumeVal = Integer.valueOf(dataMap.get("seek")+"");
													}
													cmd.put("dpVal", volumeVal);
													fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}else {
											try {
												// Other endpoint types: each JSON key becomes its
												// own command, with filedkey set to the key. Only
												// Boolean, Integer and String values are used; other
												// value types, such as nested objects, add nothing.
												Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action.getCmd()));
												Set<String> keys = dataMap.keySet();
												if(keys != null) {
													// 遍历json中的key  
													Iterator<String> iterator = keys.iterator();
													while (iterator.hasNext()) {
														boolean hasCmd = false;
														String key = iterator.next();
														Object value = dataMap.get(key);
														// Each key gets its own cmd map, so every list entry
														// holds only that key's fields.
														cmd = new HashMap<String, Object>();
														cmd.put("filedkey", key);
														if (value instanceof Boolean) {
															cmd.put("dpBool",(boolean)value);
															hasCmd = true;
														}
														if (value instanceof Integer) {
															cmd.put("dpVal",(int)value);
															hasCmd = true;
														}
														if (value instanceof String) {
															// An empty string becomes a trigger (dpTri); a
															// non-empty string becomes dpFac.
															if (value.equals("")) {
																cmd.put("dpTri","");
																hasCmd = true;
															}
															if (!TextUtils.isEmpty(value.toString())) {
																cmd.put("dpFac",value);
																hasCmd = true;
															}
														}
														if (hasCmd) {
															fillActionCmdsMap(cmd,action,ePSummaryWithAppId);
														}
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
							// Set after every success response, so the listener always sees the
							// totals collected so far.
							param.setActionEpListForView(actionEpListForView);
							param.setSelectedActionEpSet(SelectedActionEpSet);
							param.setModeActionList(modeActionList);
							param.setActionCmdsMap(actionCmdsMap);
							parseDataCallBack.notify_listview(param);
						}
						
						// Adds appid, the lowercase epid (overwriting any epid put earlier) and
						// dpid as a string to cmd. It then appends cmd to the list for the
						// endpoint's lowercase ep id, creating that list on first use.
						private void fillActionCmdsMap(Map<String, Object> cmd,ModeAction action,EPSummaryWithAppId ep) {
							cmd.put("appid", action.getDest().getAccess_id());
							cmd.put("epid", action.getDest().getEp_id().toLowerCase());
							cmd.put("dpid", String.valueOf(action.getDest().getDp_id()));
							if (actionCmdsMap.get(ep.mSummary.getEpId().toLowerCase()) == null) {
								List<Map<String,Object>> actionCmds = new ArrayList<Map<String,Object>>();
								actionCmds.add(cmd);
								actionCmdsMap.put(ep.mSummary.getEpId().toLowerCase(), actionCmds);
							}else {
								actionCmdsMap.get(ep.mSummary.getEpId().toLowerCase()).add(cmd);
							}
						}
					});
			modeRequest.build();
		}

	}
}
