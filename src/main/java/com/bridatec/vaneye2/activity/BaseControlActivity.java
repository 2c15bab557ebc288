/*
 * Serves as the base screen for controlling one device endpoint: it reads the app id, endpoint id,
 * online flag and a control object from the launching intent, then sends commands, state and data
 * queries, history queries, file downloads and anonymity alert linkage requests through the data
 * and user SDKs. Network results reach subclasses through the listener fields notifyListener,
 * cmdCB, mDeviceVersionListener and mAnonymityCreateOrDeleteListener, each checked for null before
 * use. Commands go over HTTP unless VaneyeApp.canUdp reports local access, in which case they are
 * packed as CoAP and sent by UDP. Anonymity linkages are identified by the description
 * "anonymity_linkage:epId:dpId", and their rule ids are cached in the shared LinkageData
 * singleton, whose per-dp list onDestroy empties.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.coap.CoapPackResp;
import com.bridatec.configsdk.coap.CoapUnpackResp;
import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.DPSummary;
import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPFileDataByNameResponse;
import com.bridatec.datasdk.api.response.DPInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPInfoResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.DeviceVersionResponse;
import com.bridatec.datasdk.api.response.EPStateResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.usersdk.domain.BAppId;
import com.bridatec.usersdk.domain.BDp;
import com.bridatec.usersdk.domain.BEp;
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
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.UserDeviceInfoRequest;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制设备界面：可以控制端点状态，刷新状态等，不要在此activity处理个性化的事情
 * 
 */
public class BaseControlActivity extends BaseActivity implements VaneDataSdkListener.onDataPushMessageReceivedListener {
	private static final String TAG = "BaseControlActivity";

	/**
	 * Both ids come from the intent extras in onCreate; mEpId is lower-cased there, while pushed
	 * ids are compared case-insensitively.
	 */
	protected String mAppId;
	protected String mEpId;
	
	/**
	 * Starts from the ep_online extra and is overwritten by getEpState's success callback; it
	 * decides which loading description getEpState shows when its query fails.
	 */
	protected boolean isOnline;

	protected SimpleDateFormat mDateFormat;

	/**
	 * Shared singleton instance; onCreate registers this activity on the same instance for data
	 * pushes.
	 */
	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	/**
	 * Filled by both history queries and sorted newest first. mHistroyQueryDone is set true only
	 * by the 12-hour query's callbacks, so a reader can tell a finished empty list from one still
	 * loading.
	 */
	protected List<HistroyData> mHistroyDataList = new ArrayList<HistroyData>();
	protected boolean mHistroyQueryDone = false;
	private boolean errorshow = false; //判断是否弹过Failed，如果弹过了就不用再弹了，防止多次调用返回Failed，多次弹出Toast
	
	
	/**
	 * Callbacks a subclass installs in notifyListener. Every call site in this class checks the
	 * field for null first, so leaving it unset silently drops the results.
	 */
	public interface onNotifyDataChangeListener {
		void onNotifyDataChange();
		void onDpInfoUpdate(DPInfo dpInfo);
		/**
		 * Called after a command is accepted, either on HTTP success or on a CoAP reply with code
		 * 0x44. cmd is the map the caller sent, not data read back from the device.
		 */
		void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> cmd);
		/**
		 * data is null when a query failed or the exception path ran, so implementations must
		 * handle a null map.
		 */
		void onDpDateUpdate(String mEpId, int dpId, Map<String, Object> data);
		void onHistroyDpData(String mEpId, int dpId);
		void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName);
		void onAnonymityLinkageUPdate();
	}
	protected onNotifyDataChangeListener notifyListener;

	/**
	 * Receives firmware information from queryDeviceVersion as a map parsed from the response's
	 * JSON string.
	 */
	public interface onDeviceVersionListen {
		void onDeviceVersion(String epId, Map<String, Object> dataMap);
	}
	protected onDeviceVersionListen mDeviceVersionListener;
	
	/**
	 * Fired when a linkage create or delete request ends, whether it succeeded, failed or threw. A
	 * failed mode creation in createAnonymityAlertModeLinkage does not fire it.
	 */
	public interface onAnonymityCreateOrDeleteListener {
		void onAnonymityChangeComplete();
	}
	protected onAnonymityCreateOrDeleteListener mAnonymityCreateOrDeleteListener;
	
	/**
	 * Optional per-command hook held in cmdCB. success is called by the HTTP branch of sendCmd and
	 * by the CoAP path, but not by sendCmdWithOutLocalControl.
	 */
	public interface CmdCallBack{
		void success(String epId, int dpId, Map<String, Object> cmd);
		void defail();
	}
	protected CmdCallBack cmdCB;

	/**
	 * Deserialized from the commepctrl extra; getSerializableExtra yields null when that extra is
	 * absent.
	 */
	protected CommEpCtrl commEpCtrl;
	
	/**
	 * Wall-clock milliseconds around the batch data-point query; the same values are also written
	 * to timeLog.
	 */
	long start_time;
	long end_time;

	// 消息0：关闭加载对话框
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dismissLoadingDialog();
					break;
				default:
					break;
			}
		}
	};
	
    /**
     * Reads the launch extras without a null check on getExtras, so the activity must be started
     * with a bundle holding app_id, ep_id and ep_online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Paired with the unregistration in onDestroy; without that pairing a finished activity
        // would keep receiving pushes.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        
        Bundle bundle = getIntent().getExtras();
        mAppId = bundle.getString("app_id");
        mEpId = bundle.getString("ep_id");
        isOnline = bundle.getBoolean("ep_online");
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        
        if (!TextUtils.isEmpty(mEpId)) {
        	// Normalized to lower case; the linkage keys that getLinkageId and getLinkageIds build
        	// from mEpId use this lower-case form.
        	mEpId = mEpId.toLowerCase();
        }
        
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        addMqtt();
    }
    
    private List<String> appIdList = null;
    /**
     * Subscribes the data client to two ids, the app id and the account phone number from
     * AccountSP. Nothing is added when mAppId is empty.
     */
    private void addMqtt() {
    	if ( !TextUtils.isEmpty(mAppId) ) {
        	appIdList = new ArrayList<String>();
        	appIdList.add(mAppId);
        	appIdList.add(AccountSP.getInstance(this).getPhone());
        	VaneDataSdkClient.getInstance().addDeviceList(appIdList);
        }
    }
    
    @Override
	protected void onDestroy() {
    	VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    	
    	// Empties the shared per-dp linkage id list so a later control screen does not find this
    	// endpoint's cached rule ids.
    	LinkageData.getInstance().getLinkageIdList().clear();
		super.onDestroy();
	}
    
    /**
     * 通知刷新界面
     */
    public void notifyDataChange(){
		if (notifyListener != null){
			notifyListener.onNotifyDataChange();
		}
	}
    
    /**
     * Chooses the transport per app: when VaneyeApp.canUdp(mAppId) is false the map is turned into
     * a JSON object and published over HTTP to the app's URL, otherwise sendCmdByCoap takes over.
     * The send start time is logged before either path.
     */
    protected void sendCmd(final int dpId, final Map<String, Object> cmd) {
    	timeLog.setSend_cmd_start_time(System.currentTimeMillis());
    	if ( VaneyeApp.canUdp(mAppId) == false ) {
    		JSONObject mJsonObject = new JSONObject();
    		Log.d("", "send cmd: " + cmd);
    		// A value that JSONObject.put rejects, such as a NaN or infinite Double, aborts the
    		// whole command with a toast, so nothing is sent.
    		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
    			try {
    				mJsonObject.put(entry.getKey(), entry.getValue());
    			} catch (JSONException e) {
    				e.printStackTrace();
    				Toast.makeText(this, "命令错误", 0).show();
    				return;
    			}
    		}
    		// The payload is the JSON text's bytes in the platform default charset. Callbacks fire
    		// only for a request that actually started.
    		client.publishDPData(getToken(), VaneyeApp.getHttpUrl(mAppId), mAppId, mEpId, dpId, new FileItem(mJsonObject.toString().getBytes()), new VaneDataSdkListener.onPublishDPDataRequestListener() {

    			@Override
    			public void onRequestStart() {

    			}

    			@Override
    			public void onRequestFailed(String code, String message) {
    				timeLog.setSend_cmd_complete_time(System.currentTimeMillis());
    				Log.e(TAG,
    						message + "(" + code + ")");
    				// Code -2000 is shown as the generic network error string; any other code
    				// shows the server message unchanged.
    				if (Integer.valueOf(code) == -2000) {
    					toastShow(res.getString(R.string.common_net_error));
    				} else {
    					toastShow(message);
    				}
    			}

    			@Override
    			public void onPublishDPDataRequestSuccess(PublishDPDataResponse response) {
    				timeLog.setSend_cmd_complete_time(System.currentTimeMillis());
    				// Both listeners get the endpoint and dp ids echoed by the response, paired
    				// with the original cmd map.
    				if (notifyListener != null) {
    					notifyListener.onChangeDpStateAfterHttpOK(response.getEpId(), response.getDpId(), cmd);
    				}

    				if (cmdCB != null) {
    					cmdCB.success(response.getEpId(), response.getDpId(), cmd);
    				}
    			}
    		});
    	} else {
    		sendCmdByCoap(dpId,cmd);
    	}
    }
    /**
     * Same as the HTTP branch of sendCmd, but always posts to AppConstants.dataServer() instead of
     * the per-app URL, even when local access is possible. It records no timings and does not call
     * cmdCB.
     */
    protected void sendCmdWithOutLocalControl(final int dpId, final Map<String, Object> cmd) {
    	JSONObject mJsonObject = new JSONObject();
    	Log.d("", "send cmd: " + cmd);
    	for (Map.Entry<String, Object> entry : cmd.entrySet()) {
    		try {
    			mJsonObject.put(entry.getKey(), entry.getValue());
    		} catch (JSONException e) {
    			e.printStackTrace();
    			Toast.makeText(this, "命令错误", 0).show();
    			return;
    		}
    	}
    	/*
    	 *   send command through the cloud directly without the local control 
    	 */
    	client.publishDPData(getToken(), AppConstants.dataServer(), mAppId, mEpId, dpId, new FileItem(mJsonObject.toString().getBytes()), new VaneDataSdkListener.onPublishDPDataRequestListener() {
    		
    		@Override
    		public void onRequestStart() {
    			
    		}
    		
    		@Override
    		public void onRequestFailed(String code, String message) {
    			Log.e(TAG,
    					message + "(" + code + ")");
    			if (Integer.valueOf(code) == -2000) {
    				toastShow(res.getString(R.string.common_net_error));
    			} else {
    				toastShow(message);
    			}
    		}
    		
    		@Override
    		public void onPublishDPDataRequestSuccess(PublishDPDataResponse response) {
    			if (notifyListener != null) {
    				notifyListener.onChangeDpStateAfterHttpOK(response.getEpId(), response.getDpId(), cmd);
    			}
    		}
    	});
    }
    
    /**
     * Packs the JSON command with ConfigService.packGetDpdata and sends it by UDP to the app's
     * CoAP address and port. The dp id and the fixed dpType of 1 are narrowed to char, so dp ids
     * must fit in 0 to 65535 to arrive unchanged.
     */
    protected void sendCmdByCoap(final int dpId,final Map<String, Object> cmd) {
    	int dpType = 1;
		JSONObject mJsonObject = new JSONObject();
		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
			try {
				mJsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "命令错误", 0).show();
				return;
			}
		}
		byte[] jsonBytes=mJsonObject.toString().getBytes();
		
		CoapPackResp pack = ConfigService.getInstance().packGetDpdata(getToken(),mAppId, mEpId, (char) dpId, (char)dpType, jsonBytes);		
		client.publishDPDataByUDP(pack.getBuf(), VaneyeApp.getCoapIp(mAppId), VaneyeApp.getCoapPort(mAppId), new VaneDataSdkClient.onPublishByUDPListener() {
			
			@Override
			public void success(byte[] data) {
				timeLog.setSend_cmd_complete_time(System.currentTimeMillis());
				// A null unpack result, or any response code other than 0x44, produces no callback
				// at all: neither notifyListener nor cmdCB hears about it.
				CoapUnpackResp unpack = ConfigService.getInstance().unpackGetDpdata(data);
				if (unpack != null) {
					if (notifyListener != null) {
						if (unpack.getRes_code() == 0x44) {						
							notifyListener.onChangeDpStateAfterHttpOK(mEpId, dpId, cmd);
						} 
					}

					if (cmdCB != null) {
						if (unpack.getRes_code() == 0x44) {						
							cmdCB.success(mEpId, dpId, cmd);
						}
					}
				}
			}
			
			@Override
			public void failed() {
				
			}
		});
    }

    
    /**
     * Queries whether the endpoint is online. The loading texts are reset only if no dialog is
     * already showing. On failure an online device gets description 1, while an offline one gets
     * description 2 and the dialog is closed. On success isOnline is refreshed from the response,
     * and only the offline case changes the dialog.
     */
    protected void getEpState() {
    	
    	if (!isDialogShowing) {
			setLoadingDesc(0);
			setLoadingImage(2);
		}

    	client.queryEPStatus(mAppId, mEpId, new VaneDataSdkListener.onEPStateRequestListener() {

    		@Override
    		public void onRequestStart() {

    		}

    		@Override
    		public void onRequestFailed(String code, String message) {
    			if (mHandler != null) {
    				if (isOnline) {
    					setLoadingDesc(1);
    					setLoadingImage(3);
    				} else {
    					setLoadingDesc(2);
    					setLoadingImage(3);
    					
    					// Posting to mHandler runs dismissLoadingDialog on the thread that created
    					// the handler, not inside the SDK callback.
    					mHandler.sendEmptyMessageDelayed(0, 0);
    					mHandler.sendEmptyMessageDelayed(1, 0);
    				}
    			}
    		}

    		@Override
    		public void onEPStateRequestSuccess(EPStateResponse response) {
    			if (mHandler != null) {
    				isOnline = response.getStatus().isOnline();
    				if (!isOnline) {
    					setLoadingDesc(2);
    					setLoadingImage(3);
    					
    					mHandler.sendEmptyMessageDelayed(0, 0);
    					mHandler.sendEmptyMessageDelayed(1, 0);
    				}
    			}
    		}
    	});
    }
    
    /**
     * Holds the last error code from createAnonymityLinkage's failure or exception callback. A
     * success leaves the previous value in place; get_code_result exposes it.
     */
    String code_result = "";
    
    /**
     * 查询端点数据点信息 
     * 端点数据点的基础信息
     */
    protected void queryDpInfo(final int dpId) {
    	client.queryDPInfo(mAppId, mEpId, dpId, new VaneDataSdkListener.onDPInfoRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				Log.e(TAG,
						message + "(" + code + ")");
				if (notifyListener != null) {
					notifyListener.onDpInfoUpdate(getDpInfo(dpId));
				}
			}
			
			@Override
			public void onDPInfoRequestSuccess(DPInfoResponse response) {
				if (notifyListener != null) {
					notifyListener.onDpInfoUpdate(getDpInfo(dpId));
				}
				queryDPLastData(response.getDpId());
			}
		});
    }
    
    protected DPInfo getDpInfo(int dpId) {
    	// The lookup uses only mEpId and dpId; the app id takes no part in it.
    	return client.getDPInfo(mEpId, dpId);
    }
    protected EPInfo getEpInfo(String appId, String epId){
    	return client.getEPInfo(appId, epId);
    }
    @SuppressWarnings("unchecked")
    protected void queryDPLastData(final int dpId) {
    	boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
    	System.out.println(dpId+"start time ------- > " + new Date());
    	if (!selectMode) {
    		client.queryDPLastData(mAppId, mEpId, dpId, new VaneDataSdkListener.onDPLastDataRequestListener() {

    			@Override
    			public void onRequestStart() {

    			}

    			@Override
    			public void onRequestFailed(String code, String message) {
    				Log.e(TAG,
    						message + "(" + code + ")");
    				if (notifyListener != null) {
    					notifyListener.onDpDateUpdate(mEpId, dpId, null);
    				}
    			}

    			@Override
    			public void onDPLastDataRequestSuccess(DPLastDataResponse response) {
    				System.out.println(dpId+"end time ------- > " + new Date());
    				if (response.getRespData() instanceof Map) {
    					if (notifyListener != null) {
    						notifyListener.onDpDateUpdate(mEpId, response.getDpId(), (Map<String, Object>) response.getRespData());
    					}
    				}
    			}
    		});
    	}
    }
    
    /**
     * Starts true and is cleared only when the batch data-point query succeeds.
     */
    boolean awaitingDpData = true;
    
    /**
     * 查询最新的端点数据信息（所有） 
     */
    protected void queryDPLastData(final int[] dpIds) {
    	start_time = System.currentTimeMillis();
    	System.out.println("start_time ------- > " + start_time);
    	timeLog.setData_load_start_time(start_time);
    	boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
    	if (!selectMode) {
    		showLoadingDialog();
    		new UserDeviceInfoRequest(getToken(),mAppId,mEpId,"dp","pri","real",new UserDeviceInfoRequest.onUserDeviceInfoRequestListener() {
    			
    			@Override
    			public void onRequestStart() {
    				
    			}
    			
    			@Override
    			public void onRequestFailed(String code, String message) 
    			{
     				timeLog.setData_complete_time(System.currentTimeMillis());
    				dismissLoadingDialog();
    				timeLog.setData_complete_time(System.currentTimeMillis());
    				for(final int dpId : dpIds){
        				if (notifyListener != null) {
        					// Listener calls are posted with runOnUiThread so subclasses touch
        					// views on the UI thread, whichever thread runs this callback.
        					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyListener.onDpDateUpdate(mEpId, dpId, null);
							}
        					});
        				}
    				}
    			}
    			
    			@Override
    			public void onRequestException(ApiException exception) {
    				dismissLoadingDialog();
    				timeLog.setData_complete_time(System.currentTimeMillis());
    				for(final int dpId : dpIds){
        				if (notifyListener != null) {
        					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyListener.onDpDateUpdate(mEpId, dpId, null);
							}
        					});
        				}
    				}
    			}

				@Override
				public void onUserDeviceInfoSuccess(
						List<BAppId> listModeDetail) {
					dismissLoadingDialog();
					end_time = System.currentTimeMillis();
			    	timeLog.setData_complete_time(end_time);
					awaitingDpData = false;
					// Walks app, then endpoint, then dp. Endpoints with a null or empty dp list
					// are skipped, and each matching dp is reported under mEpId rather than the
					// endpoint id from the response.
					for(BAppId b:listModeDetail){
						 List<BEp> lstEp = b.getEp_list();
						 for(BEp bEp:lstEp){
							 if(bEp.getDp_list()!=null && bEp.getDp_list().size() > 0){
								 for(int i= 0 ;i < bEp.getDp_list().size() ; i ++){
									 BDp bDp = bEp.getDp_list().get(i);
									 // dpInfo is final so that each posted Runnable captures the
									 // value from its own loop iteration.
									 final DpContentInfo dpInfo = new DpContentInfo(bDp.getDp_id(),bDp.getDp_mode(),bDp.getDp_type(),bDp.getData_value(),bDp.getDp_desc(),bDp.getDp_extensions());
									
									 if(is_query(Integer.valueOf(dpInfo.getDp_id()),dpIds)){	
					    				if (notifyListener != null) {
					    					runOnUiThread(new Runnable() {
												@Override
												public void run() {
													notifyListener.onDpDateUpdate(mEpId, Integer.valueOf(dpInfo.getDp_id()), dpInfo.getData_value());
												}
					    					});
					    				}
									 } 			 
								 }
							 }
						 }
					}
					
				}

				// Linear membership test that keeps scanning after a match. For example, 3 against
				// {1, 3, 3} returns true, and any id against an empty array returns false.
				private boolean is_query(Integer valueOf, int[] dpIds) {
					boolean flag = false;
					for(int id : dpIds){
						if(id == valueOf){
							flag = true;
						}
					}
					return flag;
				}
			}).build();
    	}
	}
    
    /**
     * 查询端点的固件信息
     */
    protected void queryDeviceVersion() {
    	client.queryDeviceVersion(mAppId, mEpId, new VaneDataSdkListener.onDeviceVersionRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				Log.e(TAG,
						message + "(" + code + ")");
			}
			
			@Override
			public void onDeviceVersionRequestSuccess(
					DeviceVersionResponse response) {
				try {
					if (mDeviceVersionListener != null) {
						JSONObject result = new JSONObject((String)response.getRespData());
						mDeviceVersionListener.onDeviceVersion(mEpId, JsonHelper.json2Map(result));
					}
					
				} catch (Exception e) {
					
				}
			}
		});
    }
    

	/**
	 * Ignores pushes for other endpoints, pushes arriving while the activity is finishing, and the
	 * push-ice type. push-state reloads the app's endpoint list through EPointFunction.
	 * push-command with an empty message falls back to queryDPLastData for that dp, otherwise the
	 * message is parsed as JSON, as it is for any other type. Malformed JSON only prints a stack
	 * trace.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId,
			String message, String bonusType, String bonusPoint) {
		
		Log.d("", "kpl message: epId:" + epId + "dpId:" + dpId + message); 
		if (this != null && !isFinishing() && !TextUtils.isEmpty(mEpId) && mEpId.equalsIgnoreCase(epId) 
				&& !pushType.equals("push-ice")) {
			
            if (pushType.equals("push-state")) {
            	EPointFunction.getInstance(getApplicationContext()).queryEPointList(mAppId);
			} else if (pushType.equals("push-command")) {
				if (TextUtils.isEmpty(message)) {
					// With no payload the current value is fetched from the server instead; that
					// fetch is itself skipped in selectMode.
					queryDPLastData(dpId);
				} else {
					try {
						if (notifyListener != null) {
							notifyListener.onDpDateUpdate(epId, dpId, JsonHelper.json2Map(new JSONObject(message)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}
				}

			} else {
				try {
					if (notifyListener != null) {
						notifyListener.onDpDateUpdate(epId, dpId, JsonHelper.json2Map(new JSONObject(message)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						}
					});
				}
			}
        }
	}
     
	/**
	 * First step of a two-request chain. It creates a mode named anonymity_mode holding one alert
	 * of type 2 with the endpoint's name, and only once the server returns the mode id does
	 * createAnonymityLinkage attach a linkage to it. The endpoint type comes from EPointFunction's
	 * current list, matched by case-insensitive id; if no entry matches, epType stays 0 and desc
	 * stays empty.
	 */
	protected void createAnonymityAlertModeLinkage(String appId, String epId, final int dpId, String epName, final Map<String, Object> dataMap, String value, String time) {
		final List<ModeAlert> listModeAlerts = new ArrayList<ModeAlert>();
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(getApplicationContext()).getEPointList();
		String desc = "";
		int epType = 0;
		for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : listEp) {
			if (epSummaryWithAppId.mSummary.getEpId().equalsIgnoreCase(epId)) {
				epType = epSummaryWithAppId.mSummary.getEpType();
				desc = appId + "/" + epId + "/" + epType;
				break;
			}
		}
		final ModeExtras extras = new ModeExtras(desc);
		ModeAlert modeAlert = null;
		// Camera endpoint types get desc as alert extras in the form appId/epId/epType. For
		// example, app a1, endpoint ab12 and type 5 give "a1/ab12/5". Other types send the alert
		// without extras.
		if(epType == EpConstants.WSDK_CAMERA_EPTYPE || epType == EpConstants.WSDK_CAMERA_EPTYPE2 || epType == EpConstants.GATEWAY_CAMERA_EPTYPE) {
			modeAlert = new ModeAlert(2, epName, extras);
		} else {
			modeAlert = new ModeAlert(2, epName);
		}
		listModeAlerts.add(modeAlert);

		final List<ModeLinkage> listModeLinkage = new ArrayList<ModeLinkage>();
		final Mode mode = new Mode("anonymity_mode", null, listModeLinkage, listModeAlerts);

		new ModeCreateRequest().setUserToken(getToken()).setMode(mode).setOnModeCreateRequestListener(new ModeCreateRequest.onModeCreateRequestListener() {

			@Override
			public void onRequestFailed(String code, String message) {
				if (!TokenExpired.isUserTokenExpired(BaseControlActivity.this, code)) {
					toastShow("创建情景模式错误[" + code + "]");
				}
			}

			@Override
			public void onRequestException(ApiException exception) {
				toastShow("网络请求错误[" + exception.getErrorCode() + "]");
			}

			@Override
			public void onModeCreateSuccess(int modeId) {
				
				// Hands the new mode id on. A failure or exception above ends the chain, so no
				// linkage is created and the create/delete listener is not notified.
				createAnonymityLinkage(appId, epId, dpId, modeId, dataMap, value, time);
			}

			@Override
			public void onRequestStart() {
				
			}

		}).build();

	}
	
	/**
	 * Builds one condition from the caller's value and time strings. Its args are, in order, a
	 * self reference to appId/epId/dpId and then the data map, and the linkage is tied to modeId.
	 * The description set below is what queryEndpointAnonymityLinkageList, getLinkageId and the
	 * delete path match on, so its format must stay in step with them.
	 */
	private void createAnonymityLinkage(String appId, String epId, final int dpId, final int modeId, final Map<String, Object> dataMap, String value, String time) {
		final List<LinkageCondition> listLinkageCondition = new ArrayList<LinkageCondition>();
		LinkageConditionArgsTypeData conditionArgsTypeData = new LinkageConditionArgsTypeData(dataMap);
		LinkageConditionElement argsElement = new LinkageConditionElement(appId, epId, dpId);
		LinkageConditionArgsTypeSelf conditionArgsTypeSelf = new LinkageConditionArgsTypeSelf(argsElement);
		List<Object> listArgs = new ArrayList<Object>();
		listArgs.add(conditionArgsTypeSelf);
		listArgs.add(conditionArgsTypeData);
		LinkageCondition linkageCondition = new LinkageCondition(value, time, listArgs);
		listLinkageCondition.add(linkageCondition);

		LinkageSummaryMode linkageSummaryMode = new LinkageSummaryMode(modeId, null);
		final List<LinkageSummaryMode> listLinkageSummaryMode = new ArrayList<LinkageSummaryMode>();
		listLinkageSummaryMode.add(linkageSummaryMode);

		final Linkage linkage = new Linkage();
		// For epId ab12 and dp 3 the description is anonymity_linkage:ab12:3. Splitting it on ':'
		// gives the endpoint id at index 1 and the dp id at index 2.
		linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
		linkage.setCondition(listLinkageCondition);
		linkage.setModes(listLinkageSummaryMode);

		new LinkageCreateRequest().setUserToken(getToken()).setLinkage(linkage).setOnLinkageCreateRequestListener(new LinkageCreateRequest.onLinkageCreateRequestListener() {

			@Override
			public void onRequestFailed(String code, String message) {
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				code_result = code;
				if (!TokenExpired.isUserTokenExpired(BaseControlActivity.this, code)) {
					AnonymityLinkageUtil.Log(TAG, "新建智能策略错误[" + code + "]");
				}
			}

			@Override
			public void onRequestException(ApiException exception) {
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				code_result = exception.getErrorCode();
				AnonymityLinkageUtil.Log(TAG, "网络请求错误[" + exception.getErrorCode() + "]");
			}

			@Override
			public void onLinkageCreateSuccess(int linkageId) {
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				// Caches the new rule id under the same key so getLinkageId can find it without a
				// new list query.
				Map<String, Integer> em = new HashMap<String, Integer>();
				em.put("anonymity_linkage:"+ epId + ":" + dpId, linkageId);
				LinkageData.getInstance().getLinkageIdList().add(em);
				
				LinkageSummaryMode linkageSummaryMode = new LinkageSummaryMode(modeId, null);
				final List<LinkageSummaryMode> listLinkageSummaryMode = new ArrayList<LinkageSummaryMode>();
				listLinkageSummaryMode.add(linkageSummaryMode);
				
				LinkageSummary modeSummary = new LinkageSummary();
				modeSummary.setModes(listLinkageSummaryMode);
				final List<LinkageSummary> listModeInfo = new ArrayList<LinkageSummary>();
				listModeInfo.add(modeSummary);
				// Replaces LinkageData's linkage list with a single summary that carries only this
				// mode id.
				LinkageData.getInstance().setLinkageList(listModeInfo);
			}

			@Override
			public void onRequestStart() {
				
			}
		}).build();

	}
	
	public String get_code_result(){
		return this.code_result;
	}
	
	/**
	 * Deletes the given rule ids in one request. On success it removes every rule held in
	 * LinkageData's id list from LinkageUserconfig, not just those in listLinkageId. It then
	 * strips this dp's key entries for mEpId and finally sets both LinkageData lists to null.
	 */
	protected void deleteAnonymityAlertModeLinkage(final List<LinkageId> listLinkageId, final int dpId) {
		Log.d("getIdlist ", String.valueOf(LinkageData.getInstance().getIdlist().size()));
    	new LinkageListDeleteRequest(getToken(), listLinkageId, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			
			@Override
			public void onRequestStart() {
				Log.d("log d","onRequestStart");
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				Log.d("log d","onRequestFailed " + message);
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				TokenExpired.isUserTokenExpired(BaseControlActivity.this, code);
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				Log.d("log d","log d onRequestException");
			}
    		
			@Override
			public void onLinkageListDeleteSuccess() {
				Log.d("log d","log d");
				if (mAnonymityCreateOrDeleteListener != null) {
					mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
				}
				for(LinkageId linageId : LinkageData.getInstance().getIdlist()) {
					LinkageUserconfig.getInstance().removeLinkage(linageId.getRule_id());
				}
				
				deleteAnonymityMode(listLinkageId);
				List<Map<String, Integer>> l = LinkageData.getInstance().getLinkageIdList();
				Iterator<Map<String, Integer>> it = l.iterator();
				while (it.hasNext()) {
					Map<String, Integer> map = it.next();
					// Uses the iterator's remove so that entries can be dropped while the list is
					// being walked without a ConcurrentModificationException.
					if (map.containsKey("anonymity_linkage:"+ mEpId + ":" + dpId)) {
						it.remove();
					}
				}
				
		    	LinkageData.getInstance().setIdlist(null);
		    	LinkageData.getInstance().setLinkageIdList(null);
			}
		}).build();
	}
	
	private void deleteAnonymityMode(List<LinkageId> listLinkageId) {

	}
	
	 /**
     * 获取当前时间的前12小时
     */
	public java.util.Date getPre12HoursDataTime(){
		Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.HOUR, -12);
	    return cal.getTime();
	}
	
	/**
	 * 获取7天历史数据
	 */
	public java.util.Date getPreWeekDataTime(){
		Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DATE, -7);
	    return cal.getTime();
	}
	
	 /**
     * 获取当前时间
     */
	public java.util.Date getCurDataTime(){
		Calendar cal = Calendar.getInstance();
	    return cal.getTime();
	}
	
	/**
	 * Covers the last 12 hours. It resets the list and the done flag first, so
	 * the UI can tell an empty result from a result still loading; the toast is shown once per
	 * query.
	 */
	protected void getPre12HoursHistroryDp(final int dpId) {
		mHistroyQueryDone = false;
		mHistroyDataList.clear();
		errorshow = false;
		// date24HFormat reads server timestamps whose date and time run together with no
		// separator. date24ConvertHFormat rewrites them with a space so that stringToDate's
		// pattern can parse them.
		final SimpleDateFormat date24HFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		final SimpleDateFormat date24ConvertHFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		client.queryDPDataInPeriodTime(mAppId, mEpId, dpId, getPre12HoursDataTime(), getCurDataTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				if (!errorshow)
					toastShow("历史记录获取失败！");
				errorshow = true;
				mHistroyQueryDone = true;
				if (notifyListener != null) {
					notifyListener.onHistroyDpData(mEpId, dpId);
				}
			}
			
			@Override
			public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse response) {
				for (DPHistroyData item : response.getDPHistroyDataList()) {
					try {
						// If parsing fails, the item keeps its original time text and is still
						// added to the list.
						item.setDataTime(date24ConvertHFormat.format(date24HFormat.parse(item.getDataTime())));
						if (item.getDataTime().contains("T")) {
							item.setDataTime(item.getDataTime().replace("T", " "));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mHistroyDataList.add(new HistroyData(item, ""));
				}
				
				Collections.sort(mHistroyDataList, new Comparator<HistroyData>() {

					@Override
					public int compare(HistroyData item1, HistroyData item2) {
						Date date1 = stringToDate(item1.getData().getDataTime());
						Date date2 = stringToDate(item2.getData().getDataTime());
						// Sorts newest first; equal times compare as equal. An unparseable
						// time gives a null Date, which throws here.
						return date1.getTime() < date2.getTime() ? 1
								: (date1.getTime() > date2.getTime() ? -1 : 0);
					}
				});
				
				mHistroyQueryDone = true;
				if (notifyListener != null) {
					notifyListener.onHistroyDpData(mEpId, dpId);
				}
			}
		});
	}
	
	/**
	 * Parses with a ParsePosition instead of throwing. Text that does not start with the
	 * yyyy-MM-dd HH:mm:ss form yields null, and any trailing text after a match is ignored.
	 */
	protected Date stringToDate(String strTime) {
	    ParsePosition position = new ParsePosition(0);
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    return simpleDateFormat.parse(strTime, position);
	}
	
	/**
	 * Lists the file entries of the last seven days as one HistroyData per summary, with state 0
	 * and an empty file path. Passing isClear as false appends to whatever mHistroyDataList
	 * already holds, and the merged list is sorted again newest first. Unlike the 12-hour query it
	 * never touches mHistroyQueryDone or errorshow.
	 */
	protected void getPreWeekHistroryFileDpName(final int dpId, final boolean isClear) {
		if ( isClear ){
			mHistroyDataList.clear();
		}
		final SimpleDateFormat date24HFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		final SimpleDateFormat date24ConvertHFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		client.queryDPInPeriodTime(mAppId, mEpId, dpId, getPreWeekDataTime(), getCurDataTime(), new VaneDataSdkListener.onDPInPeriodTimeRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				Log.e(TAG,
						message + "(" + code + ")");
				if (notifyListener != null && mEpId != null) {
					notifyListener.onHistroyDpData(mEpId, dpId);
				}
			}
			
			@Override
			public void onDPInPeriodTimeRequestSuccess(DPInPeriodTimeResponse response) {
				DPHistroyData mDPhistroyData = null;
				List<DPSummary> DPSummaryList = response.getDpList();

				for ( DPSummary mDPSummary : DPSummaryList ) {
					mDPhistroyData = new DPHistroyData();
					try {
						mDPhistroyData.setDataTime(date24ConvertHFormat.format(date24HFormat.parse(mDPSummary.getTimeStamp())));
						if (mDPhistroyData.getDataTime().contains("T")) {
							mDPhistroyData.setDataTime(mDPhistroyData.getDataTime().replace("T", " "));
						}
					} catch (ParseException e) {
						// A timestamp that does not parse is kept as the server sent it, so the
						// entry still appears.
						mDPhistroyData.setDataTime(mDPSummary.getTimeStamp());
						e.printStackTrace();
					}
					mDPhistroyData.setName(mDPSummary.getDpName());
					mDPhistroyData.setRemain_times(mDPSummary.getRemain_times());
					mDPhistroyData.setExpire(mDPSummary.getExpire());

					HistroyData mHistroyData = new HistroyData();
					mHistroyData.setEpId(mEpId);
					mHistroyData.setDpId(dpId);
					mHistroyData.setData(mDPhistroyData);
					mHistroyData.setFilePath("");
					mHistroyData.setState(0);
					mHistroyDataList.add(mHistroyData);
				}

				Collections.sort(mHistroyDataList, new Comparator<HistroyData>() {

					@Override
					public int compare(HistroyData item1, HistroyData item2) {
						Date date1 = stringToDate(item1.getData().getDataTime());
						Date date2 = stringToDate(item2.getData().getDataTime());
						// Sorts newest first: when date1 is earlier, 1 is returned, which places
						// item1 after item2.
						return date1.before(date2) ? 1 : (date2.before(date1) ? -1 : 0);
					}
				});
				if (notifyListener != null) {
					notifyListener.onHistroyDpData(mEpId, dpId);
				}
			}
		});
	}
	
	/**
	 * Downloads one history file by its entry name to filePath under TempfileName, showing a
	 * progress pop-up on parentView while it runs. Progress arrives as (size, packet) and is
	 * passed on as (packet, size). On success the listener runs first, then the bar is set to 100
	 * of 100 and closed.
	 */
	protected void downloadDpFileDpName(final HistroyData item, final String filePath, final String TempfileName, final View parentView) {
		client.queryDPFileDataByName(mAppId, mEpId, item.getDpId(), item.getData().getName(), filePath, TempfileName, new VaneDataSdkListener.onDPFileDataByNameRequestListener() {
			
			@Override
			public void onRequestStart() {
				showPopWindowDialog(parentView);
			}
			
			@Override
			public void onRequestFailed(String code, String message) {
				dismissPopWindowDialog();
				toastShow(message);
			}
			
			@Override
			public void onFileDownloadPercent(int size, int packet) {
				setPopWindowCurrentProgress(packet, size);
			}
			
			@Override
			public void onDPFileDataByNameRequestSuccess(DPFileDataByNameResponse response) {
				if (notifyListener != null) {
					notifyListener.onDownLoadDpFileDone(item, filePath, TempfileName);
				}
				setPopWindowCurrentProgress(100, 100);
				dismissPopWindowDialog();
			}
		});
	}
	
	/**
	 * Returns the rule id of the first cached entry keyed anonymity_linkage:mEpId:dpId, or 0 when
	 * the list is empty or nothing matches. Because mEpId is lower-cased, an entry stored under an
	 * upper-case endpoint id is not found.
	 */
	protected int getLinkageId(int dpId) {
		int linkageId = 0;
		List<Map<String, Integer>> l = LinkageData.getInstance().getLinkageIdList();
		if (l.size() == 0) {
			return linkageId;
		}
		Iterator<Map<String, Integer>> it = l.iterator();
		while (it.hasNext()) {
			Map<String, Integer> map = it.next();
			if (map.containsKey("anonymity_linkage:"+ mEpId + ":" + dpId)) {
				linkageId = map.get("anonymity_linkage:" + mEpId + ":" + dpId);
				break;
			}
		}
		return linkageId;
	}

	/**
	 * Same lookup as getLinkageId, but it collects every match, so duplicate entries for a dp all
	 * appear; the result is an empty list when none match.
	 */
	protected List<Integer> getLinkageIds(int dpId) {
		List<Integer> linkageIds = new ArrayList<Integer>();
		List<Map<String, Integer>> l = LinkageData.getInstance().getLinkageIdList();
		if (l.size() == 0) {
			return linkageIds;
		}
		Iterator<Map<String, Integer>> it = l.iterator();
		while (it.hasNext()) {
			Map<String, Integer> map = it.next();
			if (map.containsKey("anonymity_linkage:"+ mEpId + ":" + dpId)) {
				linkageIds.add(map.get("anonymity_linkage:" + mEpId + ":" + dpId));
			}
		}
		return linkageIds;
	}
	
	/**
	 * These three collections accumulate across calls to queryEndpointAnonymityLinkageList; only
	 * LinkageData's lists are cleared at the start of that method.
	 */
	protected Set<String> epIds = new HashSet<String>();
	protected List<LinkageId> linkageIds = new ArrayList<LinkageId>();
	protected List<ModeId> modeIds = new ArrayList<ModeId>();
	/**
	 * Starts true and is only ever set to false, by the list query. After that, no rule ids are
	 * cached for the rest of this activity's life.
	 */
	protected boolean anonymityLinkageEnable = true; 
	
	/**
	 * Lists the app-created linkages and rebuilds LinkageData's caches for epId. A first pass
	 * clears anonymityLinkageEnable if any anonymity linkage of this endpoint is disabled. A
	 * second pass collects rule and mode ids for those whose description lacks "time", and caches
	 * rule ids only while the flag is still true.
	 */
	protected void queryEndpointAnonymityLinkageList (final String epId, final int...dpIds) {
		new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {
				
			}
			@Override
			public void onRequestFailed(String code, String message) {
				TokenExpired.isUserTokenExpired(BaseControlActivity.this, code);
			}
			@Override
			public void onRequestException(ApiException exception) {

			}
			@Override
			public void onLinkageListSuccess(List<LinkageSummary> listLinkageInfo) {
				Log.d("log d","onLinkageListSuccess" + listLinkageInfo.size());
				// Both shared lists are cleared before the rebuild, so entries from an earlier
				// query or from createAnonymityLinkage are replaced by the server's view.
				LinkageData.getInstance().getIdlist().clear();
				LinkageData.getInstance().getLinkageIdList().clear();
				
				for(LinkageSummary ls : listLinkageInfo) {
					// The description is checked for ":epId:" both as given and lower-cased, so a
					// description written with a lower-case id still matches an upper-case
					// argument.
					if (ls.getDesc().contains("anonymity_linkage:") && (ls.getDesc().contains(":" + epId + ":") || ls.getDesc().contains(":" + epId.toLowerCase() + ":")) && !ls.getProperty().isEnable()) { //添加判断条件逻辑
						anonymityLinkageEnable = false;
					}
				}
				
				for(LinkageSummary ls : listLinkageInfo) {
					if (ls.getDesc().contains("anonymity_linkage:") && 
							(ls.getDesc().contains(":" + epId + ":") || ls.getDesc().contains(":" + epId.toLowerCase() + ":")) && !ls.getDesc().contains("time")) { //添加判断条件逻辑
						epIds.add(epId);
						linkageIds.add(new LinkageId(ls.getRule_id()));
						try{
						// A linkage with no modes throws IndexOutOfBoundsException here. It is
						// caught, so the rule id is still recorded without a mode id.
						modeIds.add(new ModeId(ls.getModes().get(0).getMode_id()));
						}catch(IndexOutOfBoundsException e){
							e.printStackTrace();
						}
						
						if (anonymityLinkageEnable) {
							LinkageId em = new LinkageId();
							em.setRule_id(ls.getRule_id());
							LinkageData.getInstance().getIdlist().add(em);
							
							// For example, anonymity_linkage:ab12:3 splits into index 1 ab12 and
							// index 2 3, so with dpIds {3, 4} only dp 3 gets a map entry. The id
							// list receives the rule id whether or not any dp matches.
							String[] sNotation = ls.getDesc().split(":");
							for (int dpId : dpIds) {
								if (sNotation[1].equalsIgnoreCase(epId) && sNotation[2].equalsIgnoreCase(String.valueOf(dpId))) {
									Map<String, Integer> em1 = new HashMap<String, Integer>();
									em1.put("anonymity_linkage:" + epId + ":" + dpId, em.getRule_id());
									LinkageData.getInstance().getLinkageIdList().add(em1);
								}
							}
						}
					}
				}
				
				
				// Fired after the caches are rebuilt, even when no linkage matched this endpoint.
				if (notifyListener != null) {
					notifyListener.onAnonymityLinkageUPdate();
				}
			}
		// the app creates these linkages (LinkageCreateRequest's source 1), not the user
		}).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}

}
