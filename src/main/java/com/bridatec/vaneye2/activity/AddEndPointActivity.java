/*
 * Screen that names a newly identified endpoint and adds it to a chosen gateway, or renames an
 * existing endpoint, through the bound service. onCreate checks the launch extras and finishes
 * early when one is missing. init fills the name field, builds the gateway spinner from scanned
 * broadcasts matched against the user's gateways, and wires the title-bar action to addEndpoint,
 * modifyEndpoint or, for the shock sensor type, a guide screen whose result re-enters addEndpoint
 * through onActivityResult. A successful add posts a delayed handler message that finds a
 * PT_CHA_ZUO and a PT_FUN_HEATER endpoint on the same gateway and, when both exist, rebuilds the
 * heater's hidden linkages. Password failures from either call open dialogInputPsw, which retries
 * with the typed password and saves it on success.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddFail;
import com.bridatec.vaneye2.deviceadd.DeviceAddListActivity;
import com.bridatec.vaneye2.deviceadd.shakesensor.ShakeAddGuideActivity;
import com.bridatec.vaneye2.service.VaneServiceActivity;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.BackActionTitleBar;
import com.bridatec.vaneye2.widget.DropDownSpinner;
import com.bridatec.vaneye2.widget.InputPswDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddEndPointActivity extends VaneServiceActivity implements ScanerFunction.OnScanerFunctionListener{

	private static final String TAG = "AddEndPoint";
	private BackActionTitleBar mTitleBar;
	/**
	 * Intent extra keys written by the static start methods and read by onCreate and init; both
	 * sides must use these same constants.
	 */
	private static final String EXTRA_EP_NAME = "ep-name";
	private static final String EXTRA_EPTYPE = "ep_type";
	private static final String EXTRA_APPID = "appid";
	private static final String EXTRA_EPID = "epid";
	private static final String EXTRA_ACTION = "action";
	
	/**
	 * The two accepted values of EXTRA_ACTION; any other value makes onCreate finish the screen.
	 */
	private static final String ACTION_ADD_EP = "add-ep";
	private static final String ACTION_MODIFY_EP = "modify-ep";
	/**
	 * Static, so the value outlives this instance; init overwrites it from DefaultSP and the
	 * intent, each accepted edit updates it, and it is the name sent to the service.
	 */
	private static String mEpName = "";
	private EditText endpointName;
	/**
	 * mGwId and mGwAlias track the target gateway; getGatewayAlias, init, the spinner callback and
	 * modifyEndpoint all set them.
	 */
	private String mAction, mEpId, mGwId, mAppId;
	private DropDownSpinner mSpinner;
	private ScanerFunction mScaner;
	/**
	 * Static slot filled by startModifyEndpointActivity before the screen starts; when not null, a
	 * successful update writes the new name into its gw_alias and saves it on the gateway record.
	 */
	private static MetaDatas mMetaDatas = null;
	private String mGwAlias;
	/**
	 * Set by create_pt_linkage: switchEp holds the PT_CHA_ZUO endpoint and ptEp the PT_FUN_HEATER
	 * endpoint of one app id; both must be non-null before linkages are read.
	 */
	private EPointFunction.EPSummaryWithAppId switchEp ,ptEp;
	private CreateLinkageUtil createLinkageUtil;
	
	
	/**
	 * Message 0 carries the app id of the gateway an endpoint was just added to; it arrives 2000
	 * ms after the add succeeded and runs create_pt_linkage on the main thread, even after
	 * toSuccessView has finished this screen.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				create_pt_linkage(msg.obj.toString().trim());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Heater linkages kept between the match step and the delete step of read_link_list.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_endpoint);
		
		// Checks run in order: no extras, unknown action, missing epid, and for modify a missing
		// appid; each failure finishes the activity and returns before any view or scanner setup.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			Log.e("AddEndPoint", "启动未带参数");
			Toast.makeText(this, "启动未带参数", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mAction = bundle.getString(EXTRA_ACTION);
			if (TextUtils.isEmpty(mAction) 
					|| (!mAction.equals(ACTION_ADD_EP) && !mAction.equals(ACTION_MODIFY_EP))) {
				finish();
				Log.e("AddEndPoint", "启动参数错误:" + mAction);
				Toast.makeText(this, "启动参数错误:" + mAction, Toast.LENGTH_SHORT).show();
				return;
			} else {
				mEpId = bundle.getString(EXTRA_EPID);
				if (TextUtils.isEmpty(mEpId)) {
					finish();
					Log.e("AddEndPoint", "启动缺失epid");
					Toast.makeText(this, "启动缺失epid", Toast.LENGTH_SHORT).show();
					return;
				} else if (mAction.equals(ACTION_MODIFY_EP)) {
					// Modify mode also needs the app id of the gateway that owns the endpoint; the
					// name extra may be absent.
					mAppId = bundle.getString(EXTRA_APPID);
					mEpName = bundle.getString(EXTRA_EP_NAME);
					if (TextUtils.isEmpty(mAppId)) {
						finish();
						Log.e("AddEndPoint", "启动缺失appid");
						Toast.makeText(this, "启动缺失appid", Toast.LENGTH_SHORT).show();
						return ;
					}
				}
			}
		}
		// Registered here and removed in onDestroy, so scan broadcasts refresh the spinner only
		// while this screen exists.
		mScaner = ScanerFunction.getInstance(this);
		mScaner.registOnScanerFunctionListener(this);
		// tvChangeDesc must be bound before init, which may make it visible.
		tvChangeDesc = (TextView) findViewById(R.id.tvChangeDesc);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mScaner != null) {
			mScaner.unregistOnScanerFunctionListener(this);
		}
	}
	
	/**
	 * The shock sensor guide is started with request code 11; any result whose data carries
	 * isAdd=true continues with the add, regardless of request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isAdd = false;
		if (data != null) {
			isAdd = data.getBooleanExtra("isAdd", false);
		}
		if (isAdd) {
			addEndpoint();
		}
	}

	/**
	 * Builds the title bar, name field, serial label and gateway spinner; it relies on mAction,
	 * mEpId and, in modify mode, mAppId being set by onCreate.
	 */
	private void init() {
		mTitleBar = (BackActionTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleMessage("设备已识别");
		if (mAction.equals(ACTION_MODIFY_EP)) {
			mTitleBar.setActionMessage("修改");
		} else {
			int epType = getIntent().getIntExtra(EXTRA_EPTYPE, 0);
			// Shock sensor adds pass through a guide screen first, so the button reads continue
			// instead of add.
			if (epType == EpConstants.SHOCK_SENSOR_EPTYPE) {
				mTitleBar.setActionMessage("继续");
			} else {
				mTitleBar.setActionMessage("添加");
			}
		}
        mTitleBar.setOnActionLinistener(new BackActionTitleBar.TitleBarActionListener() {
			@Override
			public void onAction() {
				try {
					// The limit is 14 bytes in GBK, where a Chinese character takes two bytes and
					// an ASCII character one: seven Chinese characters fit, eight do not. If GBK
					// is unsupported the check is skipped.
					if (endpointName.getText().toString().trim().getBytes("gbk").length > 14) {
						toastShow(res.getString(R.string.device_add_toast_name_limit14));
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (endpointName.getText().toString().trim().length() == 0) {
					toastShow(res.getString(R.string.device_add_toast_name_none));
				} else {
					// The trimmed name is stored under the lower-cased epid before the gateway
					// call, so it stays saved even if that call fails.
					DefaultSP.putEpName(mEpId.toLowerCase(), endpointName.getText().toString().trim());
					if (mAction.equals(ACTION_ADD_EP)) {
						int epType = getIntent().getIntExtra(EXTRA_EPTYPE, 0);
						if (epType == EpConstants.SHOCK_SENSOR_EPTYPE) {
							Intent intent = new Intent(AddEndPointActivity.this,ShakeAddGuideActivity.class);
							intent.putExtra("isFirstGuide", false);
							startActivityForResult(intent, 11);
						} else {
							addEndpoint();
						}
					} else {
						modifyEndpoint();
					}
				}
			}
		});
        mTitleBar.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {
			@Override
			public void onBack() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		endpointName = (EditText) findViewById(R.id.endpoint_name);
		// A name stored earlier for this epid fills the field; in modify mode it is replaced below
		// by the name passed in the intent.
		mEpName = DefaultSP.getEpName(mEpId.toLowerCase());
		if(mEpName != null)
			endpointName.setText(CUtil.getDeviceName(mEpName));
		endpointName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// An over-long edit only warns; mEpName keeps the last value that fitted while
					// the field still shows the longer text.
					if (s.toString().trim().getBytes("gbk").length > 14) {
						toastShow(res.getString(R.string.device_add_toast_name_limit14));
					} else {
						mEpName = endpointName.getText().toString();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		TextView serialNo = (TextView) findViewById(R.id.device_sn);
		// The epid is shown upper-cased; it is lower-cased for DefaultSP keys and for the add
		// request.
		serialNo.setText("编号 " + mEpId.toUpperCase());
		if (mAction.equals(ACTION_MODIFY_EP)) {
			mEpName = getIntent().getExtras().getString(EXTRA_EP_NAME);
			endpointName.setText(TextUtils.isEmpty(mEpName) ? "" : mEpName);
		}
		mSpinner = (DropDownSpinner) findViewById(R.id.gateway_select);
		// getGatewayAlias rebuilds mGatewayList on each call, keeping its order aligned with the
		// returned names, so a spinner position indexes mGatewayList directly.
		mSpinner.setData(getGatewayAlias());
		if(getGatewayAlias().size() > 0){
			mSpinner.setText(getGatewayAlias().get(0));
			// The first gateway is preselected so mGwId and mGwAlias are set even if the user
			// never opens the spinner.
			mGwId = mGatewayList.get(0).getId();
			mGwAlias = mGatewayList.get(0).getAlias();
		}
        // With exactly one gateway the spinner is locked and drawn as a single choice; with zero
        // or several it stays clickable.
        if(getGatewayAlias().size() == 1){
        	mSpinner.setBackgroundResource(R.drawable.selector_dropdown_one_gw);
        	mSpinner.setClickable(false);
        }else{
        	mSpinner.setBackgroundResource(R.drawable.selector_dropdown_gw);
        	mSpinner.setClickable(true);
        }
		mSpinner.setOnSpinnerListener(new DropDownSpinner.OnSpinnerListener() {
			@Override
			public void onNothingSelected(View view) {
			}
			@Override
			public void onItemSelected(View view, int postion) {
				mGwId = mGatewayList.get(postion).getId();
				mGwAlias = mGatewayList.get(postion).getAlias();
			}
			@Override
			public void onDataEmpty(View view) {
				Toast.makeText(AddEndPointActivity.this, "当前局域网下未发现主机", Toast.LENGTH_SHORT).show();
			}
		});
		// In modify mode the gateway cannot change; the label shows the alias from that gateway's
		// device status when one is known.
		if (mAction.equals(ACTION_MODIFY_EP) && getGatewayAlias().size() > 0) {
			mSpinner.setEnabled(false);
			mSpinner.setClickable(false);
			DeviceStatus status = GatewayFunction.getInstance(this).getStatus(mAppId);
			if (status != null) {
				mSpinner.setText(status.getAlias());
			}
		}
		int epType = getIntent().getIntExtra(EXTRA_EPTYPE, 0);
		// For these endpoint types a change notice is shown; the heater type gets its own text
		// about syncing state from its device page.
		if(epType == EpConstants.SHOCK_SENSOR_EPTYPE 
		   || epType == EpConstants.SHOCK_SENSOR_EPTYPE_V2 
		   || epType == EpConstants.MENCI_EPTYPE 
		   || epType == EpConstants.WSDK_CAMERA_EPTYPE
		   || epType == EpConstants.PT_FUN_HEATER
		   || epType == EpConstants.WSDK_CAMERA_EPTYPE2){
			tvChangeDesc.setVisibility(View.VISIBLE);
			if(epType == EpConstants.PT_FUN_HEATER){
				tvChangeDesc.setText("修改密码后，请进入主页的暖风机设备页面，以便同步状态。");
			}
		}
	}

	/**
	 * Accepts only hex strings of exactly 12, 14 or 16 characters in either case; for example
	 * A1B2C3D4E5F6 passes, while a 13-character or non-hex value returns false.
	 */
	public boolean checkEui(String code) {
		boolean flag = false;
		if (code.length() == 12 || code.length() == 16 || code.length() == 14) {
			if (code.length() == 12) {
				String regEx = "[a-f0-9A-F]{12}";
				if (Pattern.matches(regEx, code) == true) {
					flag = true;
				}

			} else if (code.length() == 16) {
				String regEx = "[a-f0-9A-F]{16}";
				if (Pattern.matches(regEx, code) == true) {
					flag = true;
				}
			} else if (code.length() == 14) {
				String regEx = "[a-f0-9A-F]{14}";
				if (Pattern.matches(regEx, code) == true) {
					flag = true;
				}
			}

		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		// The launching intent is returned with the cancel result.
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	/**
	 * Checks the epid, its format and the service binding, then refuses when the target gateway
	 * already lists 32 or more endpoints, and only then sends the add with the stored gateway
	 * password.
	 */
	private void addEndpoint() {
		if (mEpId == null) {
			Toast.makeText(this, "失败：未指定添加的设备序列号", Toast.LENGTH_SHORT).show();
			return;
		} 
		if (!checkEui(mEpId)) {
			Toast.makeText(this, "失败：设备序列号非法", Toast.LENGTH_SHORT).show();
			return;
		}  
		if (service == null) {
			Toast.makeText(this, "失败：未绑定服务", Toast.LENGTH_SHORT).show();
			return;
		}
		//判断主机当前添加的设备个数
		Gataway gw = UserFunction.getInstance(getApplicationContext()).getGatewayByGwId(mGwId);
		String appId = "";
		if(gw != null){
			appId = gw.getApp_id();
		}
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getApplicationContext()).getEPointListByAppId(appId);
		// A gateway listing 31 endpoints still accepts one more; at 32 the add is refused before
		// any request.
		if(epList != null && epList.size() >= 32){
			Toast.makeText(this, "一个主机最多只能添加32个设备", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The progress dialog is dismissed by every callback path below.
		showProgressWithTimeout("添加设备中，请稍候...", 40, false);
		String gw_psw = GatewayPwdSP.getInstance(this).getPwd(mGwId);
		// The epid is sent lower-cased, matching the key used for the stored name.
		service.addEndpoint(gw_psw, mGwId, mEpId.toLowerCase(), mEpName, new VaneServiceCallback() {
			@Override
			public void onSuccess(Gateway gw) {
				// Marks the add list as successful, starts a refresh of the gateway's endpoint
				// list and schedules linkage setup 2000 ms later, then leaves for the main screen.
				dismissProgressDialog();
				setResult(RESULT_OK);
				DeviceAddListActivity.isAddEPointSuccess = true;
				toastShow("添加设备成功");
				EPointFunction.getInstance(null).queryEPointList(gw.getAppId());
				Message msg  = handler.obtainMessage(0);
				msg.obj = gw.getAppId();
				handler.sendMessageDelayed(msg, 2*1000);
				toSuccessView();
			}
			@Override
			public void onFailed(int result, String gwId) {
				dismissProgressDialog();
				// Connect, add, unknown-gateway and busy failures call toFailView and show a
				// message; hello and deny failures ask for the password and retry as an add (type
				// 1); other codes only close the progress dialog.
				switch (result) {
				case VaneServiceError.GATEWAY_CONNECT_FAILED:
					toFailView();
					toastShow(getResources().getString(R.string.vane_connect_error));
					break;
				case VaneServiceError.GATEWAY_HELLO_FAILED:
					dialogInputPsw(1);
					break;
				case VaneServiceError.GATEWAY_DENY:
					dialogInputPsw(1);
					break;
				case VaneServiceError.ENDPOINT_ADD_FAILED:
					toFailView();
					toastShow("失败：添加失败");
					break;
				case VaneServiceError.GATEWAY_UNKNOW:
					toFailView();
					toastShow(getResources().getString(R.string.vane_not_exist));
					break;
				case VaneServiceError.GATEWAY_BUSY:
					toFailView();
					toastShow(getResources().getString(R.string.vane_busy));
					break;
				default:
					break;
				}
			}
			@Override
			public void onWifiConfigSuccess(String ssId) {

			}

			@Override
			public void onContinue(int result, Gateway gw, String epId) {
				
			}
		});
	}
	
	/**
	 * Only the shock sensor type moves to the failure screen and closes this one; for other types
	 * the screen stays open so the user can try again.
	 */
	private void toFailView(){
		int epType = getIntent().getIntExtra(EXTRA_EPTYPE, 0);
		switch (epType) {
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			Intent intent = new Intent(this,DeviceAddFail.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens MainActivity, finishes this screen and broadcasts the boradcast_action_exit action.
	 */
	private void toSuccessView(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
		Intent exit_intent = new Intent();
		exit_intent.setAction("boradcast_action_exit");
		sendBroadcast(exit_intent);
	}

	/**
	 * Scans the whole endpoint list for the app id just added to; when several match, the last one
	 * of each type wins. switchEp and ptEp are not reset first, so a value set earlier on this
	 * instance still counts.
	 */
	private void create_pt_linkage(final String appId){
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(AddEndPointActivity.this).getEPointList();
		for (EPointFunction.EPSummaryWithAppId xx : listEp) {
			if(xx.mAppId.equals(appId) && xx.mSummary.getEpType() == EpConstants.PT_CHA_ZUO){
				switchEp = xx;
				System.out.println("s------- > " + xx.mSummary.getEpStatus().getAlias());
			}
			if(xx.mAppId.equals(appId) && xx.mSummary.getEpType() == EpConstants.PT_FUN_HEATER){
				ptEp = xx;
				System.out.println("p------- > " + xx.mSummary.getEpStatus().getAlias());
			}
		}
		if(switchEp != null && ptEp != null){
			read_link_list();
		}
	}
	/**
	 * Fetches the account's linkages with the stored token and sorts those belonging to ptEp by
	 * their description text.
	 */
	private void read_link_list(){
	    new LinkageListRequest(
	    		AccountSP.getInstance(this).getToken(), 
	    		new LinkageListRequest.onLinkageListRequestListener(){
					@Override
					public void onRequestStart() {
						
					}
					@Override
					public void onRequestFailed(String code, String msg) {
						
					}
					@Override
					public void onRequestException(ApiException e) {
						
					}
					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {
						// Each description is tested against 13 tags epId:TAG, the first prefixed
						// with anonymity_linkage; one followed by :appId of ptEp is kept, any
						// other match is deleted at once. For example x:WARM:app2 is deleted when
						// ptEp.mAppId is app1.
						linkageSummaries.clear();
						for (LinkageSummary linkageSummary : linkageList) {
							String select_str1 ="anonymity_linkage:" + ptEp.mSummary.getEpId() + ":" + "WARN";
							String select_str2 = ptEp.mSummary.getEpId() + ":" + "WARM";
							String select_str3 = ptEp.mSummary.getEpId() + ":" + "DRY";
							String select_str4 = ptEp.mSummary.getEpId() + ":" + "AIR_CHANGE";
							String select_str5 = ptEp.mSummary.getEpId() + ":" + "STANDBY";
							String select_str6 = ptEp.mSummary.getEpId() + ":" + "STATUS_QUERY";
							String select_str7 = ptEp.mSummary.getEpId() + ":" + "AIR_CHANGE_24";
							String select_str8 = ptEp.mSummary.getEpId() + ":" + "AIR_CHANGE_CLOSE";
							String select_str9 = ptEp.mSummary.getEpId() + ":" + "SWITCH_ON";
							String select_str10 = ptEp.mSummary.getEpId() + ":" + "SWITCH_OFF";
							String select_str11 = ptEp.mSummary.getEpId() + ":" + "SWING_ON";
							String select_str12 = ptEp.mSummary.getEpId() + ":" + "SWING_OFF";
							String select_str13 = ptEp.mSummary.getEpId() + ":" + "AIR_CHANGE_NON24";
							if(linkageSummary.getDesc().contains(select_str1) 
								| linkageSummary.getDesc().contains(select_str2)
								| linkageSummary.getDesc().contains(select_str3)
								| linkageSummary.getDesc().contains(select_str4)
								| linkageSummary.getDesc().contains(select_str5)
								| linkageSummary.getDesc().contains(select_str6)
								| linkageSummary.getDesc().contains(select_str7)
								| linkageSummary.getDesc().contains(select_str8)
								| linkageSummary.getDesc().contains(select_str9)
								| linkageSummary.getDesc().contains(select_str10)
								| linkageSummary.getDesc().contains(select_str11)
								| linkageSummary.getDesc().contains(select_str12)
								| linkageSummary.getDesc().contains(select_str13)){
								if(linkageSummary.getDesc().contains(select_str1+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str2+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str3+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str4+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str5+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str6+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str7+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str8+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str9+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str10+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str11+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str12+":"+ptEp.mAppId)
									| linkageSummary.getDesc().contains(select_str13+":"+ptEp.mAppId)){
									linkageSummaries.add(linkageSummary);
								}else{
									CommonLinkageUtils.deleteLinkage(AddEndPointActivity.this, linkageSummary.getRule_id());
								}
							}
						}
						// With exactly one kept linkage, nothing more happens; otherwise every
						// kept one is deleted and the full set is created again. With none kept
						// the delete loop does nothing and creation still runs.
						if(linkageSummaries.size() ==1 | switchEp == null){
							return;
						}
						System.out.println("delete linkage ------- > ");
						for (LinkageSummary ls : linkageSummaries) {
							CommonLinkageUtils.deleteLinkage(AddEndPointActivity.this, ls.getRule_id());
						}
						create_device_linkages();
					}
	    }).build();
	}
	/**
	 * Datapoint ids indexed by the loop counter in create_device_linkages: actionDpIds addresses
	 * the heater, conditionsDpIds the PT_CHA_ZUO endpoint for entries 1 to 12. For example entry 5
	 * sends status_query to heater dp 10 and watches dp 12.
	 */
	int[] actionDpIds = new int[]{1, 9, 9, 7, 9, 10, 9, 7, 11, 11, 12, 12, 9};
	int[] conditionsDpIds = new int[]{1, 9, 9, 7, 9, 12, 9, 7, 10, 10, 13, 13, 9};
	TextView tvChangeDesc;
	/**
	 * Builds 13 linkage specs, one per tag in read_link_list and in the same order, so the flags
	 * built here match the strings that method searches for.
	 */
	protected void create_device_linkages(){
		System.out.println("create linkage ------- > ");
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onFailedComplete(int linkageId, String err_str) {
					}
					@Override
					public void onSuccessChangeComplete(int linkageId, String cmd, String change_content) {
					}

				}, this);
		String desc ="anonymity_mode_pt_fun_heater";
		String mode_desc ="anonymity_mode";
		// The index i selects the command, the condition value, the tag and both datapoint ids, so
		// every switch and both arrays must keep the same order.
		for (int i = 0; i < 13; i++) {
			
			List<ModeAction> actionList = new ArrayList<ModeAction>();
			
			// Command for heater datapoint actionDpIds[i]; for example i = 1 gives {"mode":3} sent
			// to dp 9.
			Map<String, Object> cmd = new HashMap<String, Object>();
			ModeActionDest dest = new ModeActionDest(ptEp.mAppId, ptEp.mSummary.getEpId(), actionDpIds[i]);
			
			switch (i) {
			case 0:
				cmd.put("switch", true);
				break;
			case 1:
				cmd.put("mode", 3);
				break;
			case 2:
				cmd.put("mode", 4);
				break;
			case 3:
				cmd.put("switch", true);
				break;
			case 4:
				cmd.put("mode", 0);
				break;
			case 5:
				cmd.put("status_query", true);
				break;
			case 6:
				cmd.put("mode", 1);
				break;
			case 7:
				cmd.put("switch", false);
				break;
			case 8:
				cmd.put("switch", true);
				break;
			case 9:
				cmd.put("switch", false);
				break;
			case 10:
				cmd.put("swing", true);
				break;
			case 11:
				cmd.put("swing", false);
				break;
			case 12:
				cmd.put("mode", 2);
				break;

			default:
				break;
			}
			ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
			if(i != 0){ // the first linkage only raises an alert, it carries no action
				actionList.add(modeAction);
			}
			List<ModeAlert> alerts = new ArrayList<ModeAlert>();
			// Entry 0 carries an alert of level 2 with a fall message in place of an action.
			if(i == 0){
				ModeAlert alert = new ModeAlert(2, "有人跌倒");
				alerts.add(alert);
			}
			
			int operate = 0;
			int modeId = 0;
			
			int linkageId = 0;
			String linkageName = "示例暖风机匿名联动";
			List<LinkageCondition> linkageConditions_temp = new ArrayList<LinkageCondition>();
			String method = "=";
			List<Object> conditionArgs  = new ArrayList<Object>();
			
			// Value the watched datapoint must equal, per the "=" method; it mirrors the command
			// except for entry 0, which checks status 2.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			switch (i) {
			case 0:
				dataMap.put("status", 2);
				break;
			case 1:
				dataMap.put("mode", 3);
				break;
			case 2:
				dataMap.put("mode", 4);
				break;
			case 3:
				dataMap.put("switch", true);
				break;
			case 4:
				dataMap.put("mode", 0);
				break;
			case 5:
				dataMap.put("status_query", true);
				break;
			case 6:
				dataMap.put("mode", 1);
				break;
			case 7:
				dataMap.put("switch", false);
				break;
			case 8:
				dataMap.put("switch", true);
				break;
			case 9:
				dataMap.put("switch", false);
				break;
			case 10:
				dataMap.put("swing", true);
				break;
			case 11:
				dataMap.put("swing", false);
				break;
			case 12:
				dataMap.put("mode", 2);
				break;

			default:
				break;
			}
			
			// The map is written to JSON and parsed back so the data argument holds the map type
			// the JSON library produces.
			String json_cmd = FastJsonTools.createJsonString(dataMap);
			Map<String, Object> dataMap1 = FastJsonTools.createJsonBean(json_cmd,Map.class);
			LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
					dataMap1);
			
			LinkageConditionElement element;
			// Entry 0 watches the heater itself on actionDpIds[0]; the other entries watch the
			// PT_CHA_ZUO endpoint on conditionsDpIds[i].
			if(i == 0){
				element = new LinkageConditionElement(ptEp.mAppId,
						ptEp.mSummary.getEpId(),
						actionDpIds[i]);
			}else{
				element = new LinkageConditionElement(switchEp.mAppId,
						switchEp.mSummary.getEpId(),
						conditionsDpIds[i]);
			}
			
			LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
			
			// The watched element goes first and the expected value second in the condition
			// arguments.
			conditionArgs.add(self);
			conditionArgs.add(data);
			
			String temp_id = "WARN";
			switch (i) {
			case 0:
				temp_id = "WARN";
				break;
			case 1:
				temp_id = "WARM";
				break;
			case 2:
				temp_id = "DRY";
				break;
			case 3:
				temp_id = "AIR_CHANGE";
				break;
			case 4:
				temp_id = "STANDBY";
				break;
			case 5:
				temp_id = "STATUS_QUERY";
				break;
			case 6:
				temp_id = "AIR_CHANGE_24";
				break;
			case 7:
				temp_id = "AIR_CHANGE_CLOSE";
				break;
			case 8:
				temp_id = "SWITCH_ON";
				break;
			case 9:
				temp_id = "SWITCH_OFF";
				break;
			case 10:
				temp_id = "SWING_ON";
				break;
			case 11:
				temp_id = "SWING_OFF";
				break;
			case 12:
				temp_id = "AIR_CHANGE_NON24";
				break;
			default:
				break;
			}
			
			// Entry 0 uses the anonymity_linkage prefix and the rest linkage_hide, each ending in
			// :appId, which is the suffix read_link_list keeps; for example i = 2 gives
			// linkage_hide:<epId>:DRY:<appId>.
			String linkageFlag;
			if(i == 0){
				linkageFlag = "anonymity_linkage:"+ptEp.mSummary.getEpId() +":" + temp_id + ":" + ptEp.mAppId;
			}else{
				linkageFlag = "linkage_hide:"+ptEp.mSummary.getEpId() +":" + temp_id + ":" +  ptEp.mAppId;
			} 
				
			LinkageCondition condition = new LinkageCondition(method,
					linkageName, conditionArgs);

			linkageConditions_temp.add(condition);
			
			// The condition list is serialised and parsed back, so it then holds LinkageCondition
			// objects built by the JSON library.
			String cons= FastJsonTools.createJsonString(linkageConditions_temp);
			List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
			linkageConditions_temp.clear();
			linkageConditions_temp.addAll(temp);
			
			if(i == 0){
				createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate, modeId, linkageId, linkageFlag, linkageConditions_temp, null);
			}
		}
	}
	/**
	 * Asks for the gateway password; mType 0 retries an update and any other value an add. The
	 * typed password is saved for the gateway only after the call succeeds, so a rejected entry is
	 * not stored.
	 */
	private void dialogInputPsw(final int mType) {
		new InputPswDialog(this, 1).setGwTitle(mGwAlias).show(new InputPswDialog.onPwdOkClickLinerser() {
			@Override
			public void onOkClick(final String string) {
				VaneServiceCallback callback = new VaneServiceCallback() {
					@Override
					public void onSuccess(Gateway gw) {
						
						GatewayPwdSP.getInstance(AddEndPointActivity.this).setPwd(gw.getId(), string);
						
						dismissProgressDialog();
						setResult(RESULT_OK);
						if(mType == 0){
							toastShow("更新设备成功");
						}else{
							toastShow("添加设备成功");
						}
						// This path finishes directly, without the success screen or the delayed
						// linkage setup used by the first add.
						EPointFunction.getInstance(null).queryEPointList(gw.getAppId());
						finish();
					}

					@Override
					public void onFailed(int result, String gwId) {
						dismissProgressDialog();
						// Here hello and deny failures only report a password error, so a second
						// wrong password does not reopen the dialog.
						switch (result) {
						case VaneServiceError.GATEWAY_CONNECT_FAILED:
							toastShow(getResources().getString(R.string.vane_connect_error));
							break;
						case VaneServiceError.GATEWAY_HELLO_FAILED:
							toastShow(getResources().getString(R.string.vane_password_error));
							break;
						case VaneServiceError.GATEWAY_DENY:
							toastShow(getResources().getString(R.string.vane_password_error));
							break;
						case VaneServiceError.ENDPOINT_ADD_FAILED:
							toastShow("失败：添加失败");
							break;
						case VaneServiceError.TIMEOUT:
							toastShow("失败：添加超时");
							break;
						case VaneServiceError.GATEWAY_UNKNOW:
							toastShow(getResources().getString(R.string.vane_not_exist));
							break;
						case VaneServiceError.GATEWAY_BUSY:
							toastShow(getResources().getString(R.string.vane_busy));
							break;
						default:
							break;
						}
					}

					@Override
					public void onWifiConfigSuccess(String ssId) {

					}

					@Override
					public void onContinue(int result, Gateway gw, String epId) {
						
					}
				};
				if(mType == 0){
					showProgressWithTimeout("修改设备中，请稍候...", 40, false);
					service.updateEndpoint(string, mGwId, mEpId, mEpName, callback);
				}else{
					showProgressWithTimeout("添加设备中，请稍候...", 40, false);
					service.addEndpoint(string, mGwId, mEpId, mEpName, callback);
				}
			}
			@Override
			public void onCancelClick() {
			}
		});
	}

	/**
	 * Requires the endpoint in the local list, resolves the gateway id and alias from mAppId, then
	 * sends the current name with the stored password.
	 */
	private void modifyEndpoint() {
		EPointFunction.EPSummaryWithAppId eps = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
		if (eps == null) {
			Toast.makeText(this, "失败：未发现指定的设备", Toast.LENGTH_SHORT).show();
			return;
		}
		mGwId = UserFunction.getInstance(this).getGatewayId(mAppId);
		MetaDatas gwMetaDatas = UserFunction.getInstance(this).getGatewayMetaDatasByAppId(mAppId);
		mGwAlias = gwMetaDatas != null ? gwMetaDatas.getGw_alias() : null;
		if (mGwId == null) {
			Toast.makeText(this, "失败：未指定设备", Toast.LENGTH_SHORT).show();
			return;
		}
		if (service == null) {
			Toast.makeText(this, "失败：未绑定服务", Toast.LENGTH_SHORT).show();
			return;
		}

		showProgressWithTimeout("修改设备中，请稍候...", 40, false);
		String gw_psw = GatewayPwdSP.getInstance(this).getPwd(mGwId);
		service.updateEndpoint(gw_psw, mGwId, mEpId, mEpName, new VaneServiceCallback() {
			@Override
			public void onSuccess(Gateway gw) {
				dismissProgressDialog();
				// The new name goes back to the caller in the launching intent under
				// EXTRA_EP_NAME.
				Intent intent = getIntent().putExtra(EXTRA_EP_NAME, mEpName);
				setResult(RESULT_OK, intent);
				toastShow("更新设备成功");
				// Only when the caller supplied metadata, its gw_alias is set to the endpoint name
				// and written back to the gateway record of the responding app id.
				if(mMetaDatas != null){
					System.out.println("epName : " + mEpName);
					UserFunction uf = UserFunction.getInstance(AddEndPointActivity.this);
					Gataway g = uf.getGatewayByAppId(gw.getAppId());
					mMetaDatas.setGw_alias(mEpName);
					g.setMeta_datas(FastJsonTools.createJsonString(mMetaDatas));
					uf.modifyUserAccessId(gw.getAppId(), g);
				}
				EPointFunction.getInstance(null).queryEPointList(gw.getAppId());
				finish();
			}

			@Override
			public void onFailed(int result, String gwId) {
				dismissProgressDialog();
				// Hello and deny failures open the password dialog in update mode (type 0).
				switch (result) {
				case VaneServiceError.GATEWAY_CONNECT_FAILED:
					toastShow(getResources().getString(R.string.vane_connect_error));
					break;
				case VaneServiceError.GATEWAY_HELLO_FAILED:
					dialogInputPsw(0);
					break;
				case VaneServiceError.GATEWAY_DENY:
					dialogInputPsw(0);
					break;
				case VaneServiceError.ENDPOINT_UPDATE_FAILED:
					toastShow("失败：更新设备错误");
					break;
				case VaneServiceError.GATEWAY_UNKNOW:
					toastShow(getResources().getString(R.string.vane_not_exist));
					break;
				case VaneServiceError.GATEWAY_BUSY:
					toastShow(getResources().getString(R.string.vane_busy));
					break;
				default:
					break;
				}
			}

			@Override
			public void onWifiConfigSuccess(String ssId) {

			}

			@Override
			public void onContinue(int result, Gateway gw, String epId) {
				
			}
		});
	}

	/**
	 * Starts the add flow for a result; context is cast to Activity, and a null context or epid
	 * throws IllegalArgumentException.
	 */
	public static void startAddEndPointActivity(Context context, String EndpointId, int requestCode,int EpType) {
		if (EndpointId == null || context == null) {
			throw new IllegalArgumentException("start activity without Context or" + " EndpointId");
		}

		Intent intent = new Intent(context, AddEndPointActivity.class);
		intent.putExtra(EXTRA_EPID, EndpointId);
		intent.putExtra(EXTRA_ACTION, ACTION_ADD_EP);
		intent.putExtra(EXTRA_EPTYPE, EpType);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Stores metadatas in the static mMetaDatas before validating, then starts modify mode;
	 * EXTRA_EPTYPE comes from the static epType as last set by an eptype overload.
	 */
	public static void startModifyEndpointActivity(MetaDatas metadatas, Context context, String appId,String endpointId, String epName, int requestCode) {
		mMetaDatas = metadatas;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(endpointId)) {
			throw new IllegalArgumentException(
					"appid and endpointid must be provide");
		}
		Intent intent = new Intent(context, AddEndPointActivity.class);
		intent.putExtra(EXTRA_ACTION, ACTION_MODIFY_EP);
		intent.putExtra(EXTRA_APPID, appId);
		intent.putExtra(EXTRA_EPID, endpointId);
		intent.putExtra(EXTRA_EP_NAME, epName);
		
		intent.putExtra(EXTRA_EPTYPE, epType);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * Static so the eptype overloads can hand it to the base overload without an extra parameter.
	 */
	private static int epType = 0;
	public static void startModifyEndpointActivity(MetaDatas metadatas, Context context, String appId,String endpointId, String epName, int eptype, int requestCode) {
		epType =eptype;
		startModifyEndpointActivity(metadatas, context, appId, endpointId, epName, requestCode);
	}
	public static void startModifyEndpointActivity(Context context, String appId,String endpointId, String epName, int eptype,  int requestCode) {
		epType =eptype;
		startModifyEndpointActivity(context, appId, endpointId, epName, requestCode);
	}
	/**
	 * When the gateway's metadata is known but the scanner has no broadcast for its gw_id, a
	 * message asks the user to join the gateway's network and nothing starts; otherwise modify
	 * starts with null metadata, so success leaves gw_alias untouched.
	 */
	public static void startModifyEndpointActivity(Context context, String appId,String endpointId, String epName,  int requestCode) {
		MetaDatas metadatas = UserFunction.getInstance(context).getGatewayMetaDatasByAppId(appId);
		if(metadatas != null && 
		  ScanerFunction.getInstance(context).getGatewayBroadcast(metadatas.getGw_id()) == null){
			Toast.makeText(context, "请将手机网络切换到与主机同一网络环境中", Toast.LENGTH_SHORT).show();
			return;
		}
		startModifyEndpointActivity(null, context, appId, endpointId, epName, requestCode);
	}

	/**
	 * Gateways offered by the spinner, kept in the same order as the names returned by
	 * getGatewayAlias.
	 */
	private List<GatewayBroadcast> mGatewayList = new ArrayList<GatewayBroadcast>();
	/**
	 * Modify mode offers only the gateway of mAppId, built from stored metadata, and also sets
	 * mGwId and mGwAlias; add mode offers each scanned gateway found in the user's list whose
	 * ability has bit 0 set. The list is empty when none qualify.
	 */
	private List<String> getGatewayAlias() {
		List<String> gwIds = ScanerFunction.getInstance(this).getGatewayBroadcast();
		List<String> gwNames = new ArrayList<String>();
		GatewayBroadcast bc = null;
		mGatewayList.clear();
		MetaDatas metadatas = null;
		List<Gataway> userGwList = UserFunction.getInstance(this).getAccessIdList();
		if (mAction.equals(ACTION_MODIFY_EP)) {
			if (UserFunction.getInstance(this).getGatewayMetaDatasByAppId(mAppId) != null) {
				mGwId = UserFunction.getInstance(this).getGatewayId(mAppId);
				mGwAlias = UserFunction.getInstance(this).getGatewayMetaDatasByAppId(mAppId).getGw_alias();
				GatewayBroadcast gb = new GatewayBroadcast();
				gb.setId(mGwId);
				gb.setAlias(mGwAlias);
				mGatewayList.add(gb);
				gwNames.add(mGwAlias);
			}
		} else { 
			// A scanned id matches a user gateway by gw_id, ignoring case; a user gateway listed
			// twice would be offered twice.
			for (String id : gwIds) {
				for (Gataway userGw : userGwList) {
					metadatas = FastJsonTools.createJsonBean(userGw.getMeta_datas(), MetaDatas.class);
					if (metadatas.getGw_id().equalsIgnoreCase(id)) {
						bc = mScaner.getGatewayBroadcast(id);
						// only gateways able to add endpoints
						if ((bc.getAbility() & 1) > 0) {
							mGatewayList.add(bc);
							gwNames.add(metadatas.getGw_alias());
						}
					}
				}
			}
		}
		return gwNames;
	}
	@Override
	public void onScanerWifiChange() {
	}
	@Override
	public void onScanerBroadcastChange() {
		System.out.println("扫描到一次广播 ------- 》 ");
		mSpinner.setData(getGatewayAlias());
	}
	
}
