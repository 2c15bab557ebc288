/*
 * Shows and controls one shock or motion sensor endpoint, which it reads from the "commepctrl"
 * intent extra. Turning the toggle on creates an anonymous alert-mode linkage on data point 1, and
 * turning it off deletes that linkage; either way the toggle stays disabled until the server round
 * trip reports back. On each resume the app-created linkage list is fetched, and a matching
 * linkage description decides the armed state, which is applied on the main thread through
 * mHandler message 0. While armed, a data push for this endpoint on data point 1 switches the
 * screen to an alarm panel, which the reset button clears. Messages 1 and 2, posted from timer
 * threads, open the power popup and the first-use guide.
 */
package com.bridatec.vaneye2.mobilesensors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.guide.popupwindow.MobileSensorsGuidePopupWindow;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.slacker.widget.SlackerPowerAlertPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MobileSensorsMainActivity extends BaseControlActivity implements EPointFunction.OnEPointFunctionListener,VaneDataSdkListener.onDataPushMessageReceivedListener,UserFunction.OnUserFunctionListener,View.OnClickListener {
   
    /**
     * Latest alarm flag per endpoint id, written on every push with a non-null message: true when
     * the message does not contain "false". Pushes for other endpoints are recorded as well.
     */
    private Map<String, Boolean> isDeviceAlarm = new HashMap<String, Boolean>();
    private CommEpCtrl commEpCtrl;
    @ViewInject(R.id.title_layout)
	View title_layout;
    @ViewInject(R.id.back)
    ImageView back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.set)
    ImageView set;
    @ViewInject(R.id.bottom)
    View bottom;
    
    @ViewInject(R.id.alarmReset)
    ImageButton alarmReset;
    @ViewInject(R.id.date)
    TextView date;
    @ViewInject(R.id.timeTxt)
    TextView timeTxt;
    @ViewInject(R.id.alarmDesc)
    TextView alarmDesc;
    @ViewInject(R.id.shockState)
    TextView shockState;
    @ViewInject(R.id.bfBtn)
    ToggleButton bfBtn;
    @ViewInject(R.id.power)
    Button powerBtn;
    @ViewInject(R.id.alarmLayout)
    LinearLayout alarmLayout;
    @ViewInject(R.id.bfLayout)
    LinearLayout bfLayout;
    @ViewInject(R.id.shockImage)
    ImageView shockImage;
    @ViewInject(R.id.bufangLayout)
    RelativeLayout bufangLayout;
    CreateLinkageUtil createLinkageUtil;
    
    
    
    SharedPreferences preferences; 
    /**
     * Rule id of the alert linkage, with 0 meaning none is known. It is set from a listed linkage
     * whose description names data point 2, or from the create-success callback, and message 0
     * checks it before calling create_alert_linkage.
     */
    private int alert_linkage_id = 0;
    MobileSensorsGuidePopupWindow guidePopupWindow;
    /**
     * Reloaded in message 0 from the preference key epId + "alert", with true as the default; the
     * create-success callback in init writes false to that key.
     */
    boolean isFirst = true;
    SlackerPowerAlertPopupWindow alertPopupWindow ;
    /**
     * Name of the private SharedPreferences file that holds the per-endpoint "alert" flags.
     */
    String name = "mobile_sensors";
    private String alias="";
    
    
    /**
     * Only the first entry, 1, is read; it is the data point of the linkage created when arming.
     */
    private int[] DP_IDS = new int[]{1,2,3,5};
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    /**
     * The single data point 1, used to look up, query and delete the arming linkage.
     */
    private int[] dpIds = new int[]{1};
    protected List<LinkageId> linkageIds = new ArrayList<LinkageId>();
    protected List<ModeId> modeIds = new ArrayList<ModeId>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are injected before init reads them, and init sets commEpCtrl
        // before queryPowerLastData dereferences it. Both listeners registered here are removed
        // again in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sensors_main);
        ViewUtils.inject(this);
        init();
        add_listener();
        queryPowerLastData(2);
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        initAnonymityCreateOrDeleteListener();
        EPointFunction.getInstance(this).registOnEPointFunctionListener(this);
        first_guide();
    }
    
    private void first_guide() {
    	// The shared app version is filled from CUtil only while it is still empty.
    	if(TextUtils.isEmpty(AccountSP.APP_VERSION)) {
    		AccountSP.APP_VERSION = CUtil.getAppVersion(this) + "";
    	}
    	// The guide is scheduled only while the first-use flag is set. After 100 ms a timer thread
    	// posts message 2, and mHandler then calls showGuidePopupWindow, which clears the flag
    	// once the popup is shown.
    	if (AccountSP.getInstance(MobileSensorsMainActivity.this)
		.getFirstUseSensorsFlag()) {
    		Timer timer = new Timer();
    		timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				mHandler.sendEmptyMessage(2);
    			}
    		}, 100);
    	}
    }
    
    private void queryPowerLastData(int dpId) {
    	// Requests the last value of data point 2 for this endpoint; that response is expected to
    	// carry a "power" flag. The start and failure callbacks do nothing, so a failed query
    	// leaves the screen unchanged.
    	client.queryDPLastData(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 2, new VaneDataSdkListener.onDPLastDataRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				
			}
			
			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {
				// Only a Map response is read; any other response type is ignored.
				if (resp.getRespData() instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) resp
							.getRespData();
					System.out.println("低电量消息-------- > " + map.toString());
					boolean power = false;
					// A missing "power" entry fails on null unboxing, and a non-Boolean one fails
					// on the cast. Both exceptions are caught, which leaves power false.
					try {
						 power = (Boolean)map.get("power");
						} catch (Exception e) {
							e.printStackTrace();
						}
					// When power is true, a timer thread posts message 1 after 100 ms, and
					// mHandler calls showPopupWindow on the main thread.
					if(power) {
						Timer timer = new Timer();
 		        		timer.schedule(new TimerTask() {
 							
 							@Override
 							public void run() {
 								mHandler.sendEmptyMessage(1);
 							}
 						}, 100);
					}
				}
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result code 2 returns from the settings screen, which is started with request code 2,
    	// and carries the new name under "ep-name". The name updates the shared summary, the title
    	// and the alias used in the status and alarm texts.
    	if(resultCode == 2 && data != null) {
    		alias = data.getStringExtra("ep-name");
    		commEpCtrl.getSummary().getEpStatus().setAlias(alias);
    		title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
    	}
    }
    private void add_listener() {
    	bfBtn.setOnClickListener(this);
    	powerBtn.setOnClickListener(this);
    	alarmReset.setOnClickListener(this);
    	back.setOnClickListener(this);
    	set.setOnClickListener(this);
      
    }
    private void init() {
    	// commEpCtrl must be present in the intent, because every later step dereferences it. An
    	// alias equal to "" falls back to the endpoint id for the title and texts.
    	shockImage.setImageResource(R.drawable.shock_sleep);
    	bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);
    	commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
    	alias = commEpCtrl.getSummary().getEpStatus().getAlias();
    	if("".equals(alias)) {
    		alias = commEpCtrl.getSummary().getEpId();
    	}
    	title.setText(alias);
    	 preferences = this.getSharedPreferences(name, MODE_PRIVATE);
    	// On success the returned rule id becomes alert_linkage_id, and this endpoint's "alert"
    	// preference is set to false, so message 0 stops requesting the alert linkage for it.
    	createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			
			@Override
			public void onSuccessChangeComplete(int linkageId, String msg,String type) {
				System.out.println("success ------- > ");
				alert_linkage_id = linkageId;
				 SharedPreferences.Editor editor = preferences.edit();
	                editor.putBoolean(commEpCtrl
	    							.getSummary().getEpId() + "alert", false);
	                editor.commit();
    			
			}
			
			@Override
			public void onFailedComplete(int linkageId, String msg) {
				System.out.println("failed ------- > ");
			}
		}, MobileSensorsMainActivity.this);
    }
    
    private void initAnonymityCreateOrDeleteListener() {
    	// This completion listener only makes the toggle clickable again;
    	// deleteAnonymityAlertModeLinkage calls it on success, failure and exception.
    	mAnonymityCreateOrDeleteListener = new onAnonymityCreateOrDeleteListener() {

			@Override
			public void onAnonymityChangeComplete() {
				bfBtn.setClickable(true);
			}
		};
    }
    
    private void createLinkage() {
    	// Builds an anonymous alert-mode linkage on data point 1 with the condition "move" = 1,
    	// named from the endpoint's alias plus a fixed suffix. On success flashView refreshes the
    	// list, and its message 0 re-enables the toggle; on failure the toggle is re-enabled
    	// directly.
    	dataMap.put("move", 1);
    	  new AnonymityLinkageUtil(
                  new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {

                      @Override
                      public void onAnonymitySuccessChangeComplete(
                      		String epID,String msg) {
                          flashView();
                      }

                      @Override
                      public void onAnonymityFailedComplete(String epID,String msg,String code) {
                          
                      	bfBtn.setClickable(true);
                      }
                  }, MobileSensorsMainActivity.this)
          .createAnonymityAlertModeLinkage(
          mAppId,
          mEpId.toLowerCase(),
          DP_IDS[0],
          UtilCollection.getEpAliasByID(
                  getApplicationContext(),
                  mEpId.toLowerCase())
                  + "移动通知", dataMap, "=", "移动通知", EpConstants.SHOCK_SENSOR_EPTYPE);
    }
    
    private void deleteLinkage() {
    	// Wraps the cached rule id of the data point 1 linkage, which is 0 if no entry exists. The
    	// delete request itself sends LinkageData's id list; the list built here is passed on only
    	// to deleteAnonymityMode.
    	List<LinkageId> linkageIds = new ArrayList<LinkageId>();
         int alertLinkageId = getLinkageId(dpIds[0]);
         linkageIds.add(new LinkageId(alertLinkageId));
         deleteAnonymityAlertModeLinkage(linkageIds, dpIds,
                 mEpId.toLowerCase());
    }
    @Override
    protected int getLinkageId(int dpId) {
    	        int linkageId = 0;
    	        List<Map<String, Integer>> linkageIdList = LinkageData
    	                .getInstance().getLinkageIdList();
    	        if (linkageIdList.size() != 0) {
    	            for (Map<String, Integer> linkageInfo : linkageIdList) {
    	                if (linkageInfo.containsKey("anonymity_linkage:"
    	                        + mEpId + ":" + dpId)) {
    	                    linkageId = linkageInfo.get("anonymity_linkage:"
    	                            + mEpId + ":" + dpId);
    	                    break;
    	                }
    	            }
    	        }
    	        return linkageId;
    }
    
    @Override
    public void onDestroy() {
        // Removes the push and endpoint listeners registered in onCreate, so those singletons stop
        // calling back into this finished activity.
        super.onDestroy();
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
        EPointFunction.getInstance(this).unregistOnEPointFunctionListener(this);
    }

    private void flashView() {
    	// Re-reads the app-created linkage list for data point 1, using the lower-cased endpoint
    	// id.
    	queryLinkageList(dpIds, commEpCtrl.getSummary().getEpId().toLowerCase());
    }
    @Override
    public void onEPointChange(String appId) {
        
        
    }
    @Override
    public void onResume(){
        // Each return to the screen queries the list again, so the armed state follows the server.
        super.onResume();
        flashView();
    }
    /**
     * Written by the list callback and read by message 0: true when some linkage description
     * contains this endpoint's data point 1 marker.
     */
    boolean has = false;
    protected void queryLinkageList(int[] dpIds,String epId) {
    	// The toggle stays disabled while the list is loading; it is enabled again once the list
    	// is shown (message 0) or the query fails.
    	bfBtn.setClickable(false);
		new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailed(String code, String msg) {

				bfBtn.setClickable(true);
			}

			@Override
			public void onRequestException(ApiException e) {

				bfBtn.setClickable(true);
			}

			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				
				// Descriptions are matched by substring against markers built from the endpoint id
				// as stored, not lower-cased. For endpoint "ab12" the markers are
				// "anonymity_linkage:ab12:1" for arming and "anonymity_linkage:ab12:2" for the
				// alert linkage.
				String select_str = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()+":"+1;
				String select_alert = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()+":"+2;
				// has is reset before the scan, so a list without a match reports disarmed.
				// alert_linkage_id is not reset and keeps its earlier value when no alert linkage
				// is listed.
				has = false;
				for (LinkageSummary linkageSummary : linkageList) {
					if(linkageSummary.getDesc().contains(select_str)) {
						has = true;
					}else if(linkageSummary.getDesc().contains(select_alert)) {
						alert_linkage_id = linkageSummary.getRule_id();
					}
				}
				// The resulting view changes are made by mHandler's message 0 on the main thread.
				mHandler.sendEmptyMessage(0);
			}
		}).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}
	@Override
	public void onDataPushMessageReceived(String pushType,String epId, int dpId, String message,String bonusType, String bonusPoint) {
		if(message != null) {
			isDeviceAlarm.put(epId, !message.contains("false"));
	        System.out.println("fragment message: "+message + " " + epId+ " " +dpId);
			if(bfBtn.isChecked() && epId.equalsIgnoreCase(mEpId)) {
				if(isAlarm(dpId, message)) {
					shockImage.setImageResource(R.drawable.shock_start);
					showResetLayout();
				}else {
					shockImage.setImageResource(R.drawable.shock_work);
				}
				
			}
		}
		
		}
	 private void showGuidePopupWindow() {
    	// The popup is created once and reused. Showing it is posted to the UI thread and skipped
    	// while it is already visible; the first-use flag is cleared only when the popup actually
    	// appears.
    	if (guidePopupWindow == null) {
    		guidePopupWindow = new MobileSensorsGuidePopupWindow(this);
   	 }
    	
    	MobileSensorsMainActivity.this
				.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!guidePopupWindow.isShowing()) {
							guidePopupWindow.showAtLocation(bottom,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							AccountSP.getInstance(MobileSensorsMainActivity.this).putFirstUseSensorsFlag(false);
						}
					}
				});
    }
	 
	 protected void showPopupWindow() {
	     }
	
	 protected void dismissPopupWindow() {
    }
	private void showResetLayout() {
		// Hides the status text, the power button and the arming panel, and shows the alarm panel
		// stamped with the current local date and a 24-hour time. The alarmReset case in onClick
		// reverses these visibility changes.
		alarmLayout.setVisibility(View.VISIBLE);
		alarmReset.setVisibility(View.VISIBLE);
		shockState.setVisibility(View.GONE);
		powerBtn.setVisibility(View.GONE);
		bufangLayout.setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		date.setText(sdf.format(c.getTime()));
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		timeTxt.setText(sdf1.format(c.getTime()));
		alarmDesc.setText(alias +"感应到震动或位移");
	}

    
    /**
     * Only data point 1 is treated as an alarm, and only when its message does not contain "false".
     */
    private boolean isAlarm(int dpId, String message) {
    	
		if(dpId == 1 && !message.contains("false")) {
			return true;
		}
		return false;
	}

	/**
	 * These listener callbacks take no action; the screen's state changes only through flashView,
	 * button taps and data pushes.
	 */
	@Override
    public void onAddAccessIdListener(int result, String appId) {
        
        
    }
    @Override
    public void onRemoveAccessIdListener(int result, String appId) {
        
        
    }
    @Override
    public void onAccessIdChange(int result) {
        
        
    }
    @Override
    public void onModifyAccessIdListener(int result, String appId) {
        
        
    }
    @Override
    public void onAddModeListener(int result, int modeId) {
        
        
    }
    @Override
    public void onRemoveModeListener(int result, int modeId) {
        
        
    }
    @Override
    public void onModifyModeListener(int result, int modeId) {
        
        
    }
    @Override
    public void onAddLinkageListener(int result, int linkageId) {
        
        
    }
    @Override
    public void onRemoveLinkageListener(int result, int linkageId) {
        
        
    }
    @Override
    public void onModifyLinkageListener(int result, int linkageId) {
        
        
    }
    @Override
    public void onModesChange(int result) {
        
        
    }
    @Override
    public void onModeDetailChange(int result, int modeId) {
        
        
    }
    @Override
    public void onLinkagesChange(int result) {
        
        
    }
    @Override
    public void onLinkageDetailChange(int result, int linkageId) {
        
        
    }
    @Override
    public void onEPointDetailChange(int result, String epId) {
        
        
    }
    
   
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * looper. Message 0 applies the armed state from has, 1 calls showPopupWindow and 2 the guide;
     * other codes are ignored.
     */
    private Handler mHandler = new Handler() {

		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				bfBtn.setClickable(true);
				if (has) {
					shockState.setText(alias + "处于布防状态");
					shockImage.setImageResource(R.drawable.shock_work);
					title_layout.setBackgroundResource(R.drawable.shake_bg_work);
					bfLayout.setBackgroundResource(R.drawable.shake_bg_work);
					bfBtn.setChecked(true);
				} else {
					shockState.setText(alias + "处于休眠状态");
					shockImage.setImageResource(R.drawable.shock_sleep);
					title_layout.setBackgroundResource(R.drawable.shake_bg_sleep);
					bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);
					bfBtn.setChecked(false);
				}

				// The status text set above stays hidden, so the state shows only through the
				// images, backgrounds and toggle.
				shockState.setVisibility(View.GONE);
				// the alert linkage is created only once per endpoint
				isFirst = preferences.getBoolean(commEpCtrl
						.getSummary().getEpId() + "alert", true);
				// alert_linkage_id is still 0 when neither the list nor an earlier create reported
				// a rule, and isFirst turns false once creation has succeeded for this endpoint.
				if (alert_linkage_id == 0 && isFirst) {
					create_alert_linkage();
				}
				break;
			case 1:
				showPopupWindow();
				break;
			case 2:
				showGuidePopupWindow();
				break;
			}
		};
	};
    
	protected void create_alert_linkage() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			dismissPopupWindow();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.power:
			// The power button shows or hides the arming panel.
			if(bufangLayout.getVisibility() == View.VISIBLE) {
				bufangLayout.setVisibility(View.GONE);
			}else {
				bufangLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bfBtn:
			// A ToggleButton flips its checked state before the click listener runs, so isChecked
			// already holds the new state. If either id is empty, nothing more happens.
			if (!TextUtils.isEmpty(mAppId)
					&& !TextUtils.isEmpty(mEpId)) {
				// The toggle stays unclickable until the create or delete round trip re-enables
				// it.
				bfBtn.setClickable(false);
				if (bfBtn.isChecked()) {
					shockState.setText(alias + "处于布防状态");
					shockImage.setImageResource(R.drawable.shock_work);
					bfLayout.setBackgroundResource(R.drawable.shake_bg_work);
					createLinkage();
				} else {
					shockState.setText(alias + "处于休眠状态");
					shockImage.setImageResource(R.drawable.shock_sleep);
					bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);
					deleteLinkage();
				}
				shockState.setVisibility(View.GONE);
			}
			break;
		case R.id.set:
			// Request code 2 pairs with result code 2, which onActivityResult handles.
			Intent intent = new Intent(this,MobileSensorsSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.alarmReset:
			  // Reset hides the alarm panel and restores the armed view. It shows the working
			  // image, since alarms are only displayed while armed.
			  alarmLayout.setVisibility(View.INVISIBLE);
			  alarmReset.setVisibility(View.GONE);
			  powerBtn.setVisibility(View.VISIBLE);
			  bufangLayout.setVisibility(View.VISIBLE);
			  shockImage.setImageResource(R.drawable.shock_work);
			break;
		}
		
	}
	
	 /**
	  * The delete request sends every rule id held in LinkageData's id list. On success it removes
	  * those rules from LinkageUserconfig, drops cached map entries whose key names this endpoint
	  * with any of dpIds, and then sets both LinkageData lists to null. Every outcome calls the
	  * completion listener, which re-enables the toggle.
	  */
	 protected void deleteAnonymityAlertModeLinkage(
	            final List<LinkageId> linkageIds, final int[] dpIds,final String epId) {
	        
	        Log.d("getIdlist ", LinkageData.getInstance().getIdlist().size()+"");
	        new LinkageListDeleteRequest(getToken(), LinkageData.getInstance().getIdlist(),
	                new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
	                        @Override
	                        public void onRequestStart() {
	                                Log.d("log d", "onRequestStart");
	                        }
	                        @Override
	                        public void onRequestFailed(String code, String msg) {
	                                Log.d("log d", "onRequestFailed " + msg);
	                                mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
	                        }
	                        @Override
	                        public void onRequestException(ApiException e) {
	                                mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
	                                Log.d("log d", "log d onRequestException");
	                        }
	                        @Override
	                        public void onLinkageListDeleteSuccess() {
	                                mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
	                                Log.d("log d", "log d");
	                                for (LinkageId linageId : LinkageData
	                                                .getInstance().getIdlist()) {
	                                        LinkageUserconfig.getInstance()
	                                        .removeLinkage(linageId.getRule_id());
	                                }
	                                deleteAnonymityMode(linkageIds);
	                                List<Map<String, Integer>> linkageIdList = LinkageData.getInstance()
	                                        .getLinkageIdList();
	                                
	                                // An explicit iterator lets matching maps be removed during
	                                // the scan without a ConcurrentModificationException.
	                                for(Iterator<Map<String, Integer>> it=linkageIdList.iterator();it.hasNext();){
	                                    Map<String, Integer> item = it.next(); 
	                                    for (int i = 0; i < dpIds.length; i++) {
	                                        if (item.containsKey("anonymity_linkage:" + epId + ":"
	                                        + dpIds[i])) {
	                                            it.remove();
	                                        }
	                                    }
	                                }
	                                LinkageData.getInstance()
	                                        .setIdlist(null);
	                                LinkageData.getInstance()
	                                        .setLinkageIdList(null);
	                        }
	                }).build();
	}
	 
	 private void deleteAnonymityMode(final List<LinkageId> linkageIds) {
}
}
