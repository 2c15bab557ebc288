/*
 * Builds the left slide-out menu: onCreateView inflates the layout, wires each menu entry to open
 * its screen, and starts an app update check. That check's result, like gateway upgrade results
 * from the scanner callback, goes to a main-thread Handler that keeps a combined count for the
 * update prompt. Every menu view also sends its touches to one GestureDetector, so a long leftward
 * fling or scroll toggles the host's left slide. The shared isMove flag makes the entry under the
 * finger skip its click after a swipe. The host must implement onMenuItemClickListener (cast in
 * onAttach) and be a MainActivity_old for the swipe, and the scanner listener added in
 * onCreateView is removed in onDestroyView.
 */
package com.bridatec.vaneye2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddressSelectActivity;
import com.bridatec.vaneye2.activity.HelpActivity;
import com.bridatec.vaneye2.activity.MainActivity_old;
import com.bridatec.vaneye2.activity.UserInfoMgrActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.ScanerFunction.OnScanerFunctionListener;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.linkageservice.LinkageServiceActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceMyOrderActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceMyServiceActivity;
import com.bridatec.vaneye2.mode.ModeListActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.vanemanager.VaneManagerFragment;
import com.bridatec.vaneye2.widget.MyLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 左屏菜单页
 */
public class LeftMenuFragment extends BaseFragment implements OnTouchListener, OnGestureListener, OnScanerFunctionListener {
	
	private FrameLayout user;
	private ImageView back;
	private TextView nickname;
	
	private LinearLayout leftMenuLayout;
	/**
	 * Request code for the mode list screen; onActivityResult matches it to read the "modeChange"
	 * extra.
	 */
	private final int MENU_TO_MODE = 3;
	/**
	 * Minimum horizontal travel in pixels for a swipe; onScroll compares its per-event distanceX
	 * against FLING_MIN_VELOCITY as well.
	 */
	private static final int FLING_MIN_DISTANCE = 180;
	private static final int FLING_MIN_VELOCITY = 300;
	private GestureDetector mygesture;
	/**
	 * Set by onFling/onScroll when the last gesture was a long horizontal swipe; each menu click
	 * handler reads it to skip navigation, then clears it so the next plain tap works.
	 */
	private boolean isMove = false;
	
	private ScanerFunction scanerFunction;
	private UserFunction userFunction;
	
	private RelativeLayout updatePromptLayout ;
	
	private TextView updatePromptCount ;  
	
	/**
	 * The two flags are combined by mHandler into the badge count, so each message type must keep
	 * its own flag current for the other type to count right.
	 */
	private boolean hasGwUpdate = false;
	private boolean hasAppUpdate = false;
	
	private final static int MESSAGE_GW_HAS_UPGRADE = 1;
	private final static int MESSAGE_GW_NO_UPGRADE = 2;
	private final static int MESSAGE_APP_HAS_UPGRADE = 3;
	private final static int MESSAGE_APP_NO_UPGRADE = 4;
	
	private MyLoadingDialog loadingDialog;
	protected boolean isDialogShowing = false;
	
	/**
	 * Bound to the main looper so the update callback and the scanner callback, whatever thread
	 * they arrive on, touch views only on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	// The count text is hidden on every message, so the user sees only whether the prompt
        	// layout is visible, while the text still tracks the count.
        	updatePromptCount.setVisibility(View.GONE);
            switch (msg.what) {
                case MESSAGE_GW_HAS_UPGRADE:
                	// Count is this update plus the other kind: a gateway upgrade arriving after
                	// an app update was flagged gives "2", otherwise "1".
                	if(hasAppUpdate){
                		updatePromptCount.setText("2");
                	}else{
                		updatePromptCount.setText("1");
                	}
                	updatePromptLayout.setVisibility(View.VISIBLE);
                	hasGwUpdate = true;
                    break;
                case MESSAGE_GW_NO_UPGRADE:
                	// Without a gateway upgrade the prompt stays up only for a pending app update
                	// ("1"); with neither it is hidden and set to "0".
                	if(hasAppUpdate){
                		updatePromptCount.setText("1");
                		updatePromptLayout.setVisibility(View.VISIBLE);
                	}else{
                		updatePromptCount.setText("0");
                		updatePromptLayout.setVisibility(View.GONE);
                	}
                	hasGwUpdate = false;
                    break;
                    
                case MESSAGE_APP_HAS_UPGRADE:
                	if(hasGwUpdate){
                		updatePromptCount.setText("2");
                	}else{
                		updatePromptCount.setText("1");
                	}
                	updatePromptLayout.setVisibility(View.VISIBLE);
                	hasAppUpdate = true;
                    break;
                case MESSAGE_APP_NO_UPGRADE:
                	if(hasGwUpdate){
                		updatePromptCount.setText("1");
                		updatePromptLayout.setVisibility(View.VISIBLE);
                	}else{
                		updatePromptCount.setText("0");
                		updatePromptLayout.setVisibility(View.GONE);
                	}
                	hasAppUpdate = false;
                    break;
                    
                default:
                    break;
            }
        }
    };
	

	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so layout params in the XML root are not applied from a
		// container.
		View rootView = inflater.inflate(R.layout.fragment_menu, null);

		scanerFunction = ScanerFunction.getInstance(getActivity());
		// Registered here and removed in onDestroyView, so the singleton scanner stops calling
		// back once this view is gone.
		scanerFunction.registOnScanerFunctionListener(this);
		
		userFunction = UserFunction.getInstance(getActivity());
		
		init(rootView);
		
		toGuideView();
		
		/**
		 * 禁止默认的版本更新弹窗
		 */
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Replaces the library's own popup with a badge: the listener receives the check result
		// and turns it into a Handler message.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// The listener clears itself on its first result, so each onCreateView gets a
				// single update message.
				UmengUpdateAgent.setUpdateListener(null);
				Message msg = Message.obtain();
				switch (updateStatus) {

					// Status 0 is the only value read as an available update; any other status,
					// including failures, is treated as no update.
					case 0: // has update
						msg.what = MESSAGE_APP_HAS_UPGRADE;
						mHandler.sendMessage(msg);
						break;
					default:
						msg.what = MESSAGE_APP_NO_UPGRADE;
						mHandler.sendMessage(msg);
				}
			}
		});
		
		// Starts the asynchronous check; the result arrives through the listener registered just
		// above.
		UmengUpdateAgent.update(getActivity());
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		scanerFunction.unregistOnScanerFunctionListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("unused")
	private void toGuideView() {
		String sceneMode = DefaultSP.getInstance(getActivity()).getGuideHomeAdd();
		if(sceneMode.length() > 0) {
			
			return;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// onMenuItemClickListener.
		itemClickListener = (onMenuItemClickListener) activity;
		super.onAttach(activity);
	}
	
	private void init(View rootView) {
		nickname = (TextView) rootView.findViewById(R.id.nickname);
		user = (FrameLayout) rootView.findViewById(R.id.user);
		back = (ImageView) rootView.findViewById(R.id.back);
		
		TextView setting_version = (TextView) rootView.findViewById(R.id.setting_version);
		// If the package name is not found getVerName returns "", and the label shows only the
		// prefix.
		setting_version.setText("版本"+getVerName(getActivity()));
		
		debug(setting_version);
		
		nickname.setText(AccountSP.getInstance(getActivity()).getPhone());
		
		RelativeLayout top_layout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The header takes five sixths of the stored screen width, e.g. 1080 px gives 900 px, and
		// a fixed 213 dp height.
		int width = DefaultSP.getInstance(getActivity()).getScreenWidth();
		params.width = width*5/6;
		params.height = CUtil.dp2px(getActivity(), 213);
		top_layout.setLayoutParams(params);
		// Each view with this touch listener also needs setLongClickable(true) so it keeps
		// receiving the move events after the down event, which the gesture detector needs to see
		// a swipe.
		top_layout.setOnTouchListener(this);
		top_layout.setLongClickable(true);

		user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), UserInfoMgrActivity.class);
				// Request code 1 is the one onActivityResult checks for this screen's result.
				startActivityForResult(it, 1);
			}
		});
		user.setOnTouchListener(this);
		user.setLongClickable(true);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands control back to the host activity with fixed arguments (true, 0, true).
				itemClickListener.onMenuItemClick(true, 0, true);
			}
		});
		back.setOnTouchListener(this);
		back.setLongClickable(true);
		
		TextView menu_scene_mode = (TextView) rootView.findViewById(R.id.menu_scene_mode);
		menu_scene_mode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A swipe that starts on this entry sets isMove first, so the release does not
				// also open the screen.
				if(!isMove) {
					startActivityForResult(new Intent(getActivity(), ModeListActivity.class), MENU_TO_MODE);
				}
				isMove = false;
			}
		});
		menu_scene_mode.setOnTouchListener(this);
		menu_scene_mode.setLongClickable(true);
		
		TextView menu_my_service_list = (TextView) rootView.findViewById(R.id.menu_my_service_list);
		menu_my_service_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), LinkageServiceMyServiceActivity.class));
				}
				isMove = false;
			}
		});
		menu_my_service_list.setOnTouchListener(this);
		menu_my_service_list.setLongClickable(true);
		
		TextView menu_my_order_list = (TextView) rootView.findViewById(R.id.menu_my_order_list);
		menu_my_order_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), LinkageServiceMyOrderActivity.class));
				}
				isMove = false;
			}
		});
		menu_my_order_list.setOnTouchListener(this);
		menu_my_order_list.setLongClickable(true);
		
		TextView menu_vmall = (TextView) rootView.findViewById(R.id.menu_vmall);
		menu_vmall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), LinkageServiceActivity.class));
				}
				isMove = false;
			}
		});
		menu_vmall.setOnTouchListener(this);
		menu_vmall.setLongClickable(true);
		
		TextView menu_intelligent_strategy = (TextView) rootView.findViewById(R.id.menu_intelligent_strategy);
		menu_intelligent_strategy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), IntelligentStrategy.class));
				}
				isMove = false;
			}
		});
		menu_intelligent_strategy.setOnTouchListener(this);
		menu_intelligent_strategy.setLongClickable(true);

		TextView menu_my_vane = (TextView) rootView.findViewById(R.id.menu_my_vane);
		menu_my_vane.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), VaneManagerFragment.class));
				}
				isMove = false;
			}
		});
		menu_my_vane.setOnTouchListener(this);
		menu_my_vane.setLongClickable(true);
		
		TextView menu_help = (TextView) rootView.findViewById(R.id.menu_help);
		menu_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isMove) {
					startActivity(new Intent(getActivity(), HelpActivity.class));
				}
				isMove = false;
			}
		});
		menu_help.setOnTouchListener(this);
		menu_help.setLongClickable(true);

		/* 开启左滑显示 */
		leftMenuLayout = (LinearLayout) rootView.findViewById(R.id.left_menu_layout);
		// A single detector is shared by every menu view, with this fragment as its listener.
		mygesture = new GestureDetector(this);

		leftMenuLayout.setOnTouchListener(this);
		leftMenuLayout.setLongClickable(true);
		
		updatePromptLayout = (RelativeLayout) rootView.findViewById(R.id.update_prompt_layout);  
		updatePromptCount = (TextView) rootView.findViewById(R.id.update_prompt_count);
	}

	/**
	 * 测试代码
	 * @param tv
	 */
	private void debug(TextView tv) {
		
		// Only builds with app version 5 or lower make the version label open the address
		// selection screen.
		if(CUtil.getAppVersion(getActivity())<= 5) {
			
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), AddressSelectActivity.class));
				}
			});
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Activity.RESULT_OK equals -1, so for request 1 with data the branch that finishes the
		// host activity is the one taken.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			if(resultCode==0) {
				onScanerBroadcastChange();
			} else if(resultCode == -1) {
				getActivity().finish();
			}
		} else if(requestCode == MENU_TO_MODE && data != null) {
			// Only when the mode screen reports a change is the host told, with (true, 2, false).
			boolean modeChange = data.getBooleanExtra("modeChange", false);
			if(modeChange && itemClickListener != null){
				itemClickListener.onMenuItemClick(true, 2, false);
			}
		}
	}
	
	// 获取  APK 包版本名
	private String getVerName(Context context) {
		String APP_PACKAGE = "com.bridatec.vaneye2";
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本名称获取异常", e.getMessage());
		}
		return verName;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// The detector's result is returned; because onDown returns false the down event is not
		// consumed, and the view's own click handling still runs.
		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward fling: e.g. a start x of 400 and end x of 150 gives 250 > 180, and a
		// velocityX of -800 has magnitude 800 > 300, so the host's left slide is toggled.
		if (e1 != null && e2 != null && e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			isMove = true;
			((MainActivity_old) getActivity()).LeftSlideToggle();
		}else if (e1 != null && e2 != null && e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			isMove = true;
		} else {
			isMove = false;
		}
		// Returning false keeps the touch unconsumed for the rest of the event chain.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Same test as onFling with distanceX, the travel since the previous scroll event, in
		// place of velocity, so only a fast drag of more than 300 px in one step qualifies.
		if (e1 != null && e2 != null && e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(distanceX) > FLING_MIN_VELOCITY) {
			isMove = true;
			((MainActivity_old) getActivity()).LeftSlideToggle();
		}else if (e1 != null && e2 != null && e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(distanceX) > FLING_MIN_VELOCITY) {
			// Scroll right
			isMove = true;
		} else {
			isMove = false;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	@Override
	protected void showLoadingDialog() {
		// Skips the post when the fragment is detached or the host is finishing.
		if(getActivity() != null && !getActivity().isFinishing()){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A new dialog is created only if none is showing; a dialog that exists but is
					// hidden is dismissed and replaced.
					if(loadingDialog == null || !loadingDialog.isShowing()){
						if(loadingDialog != null){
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
	
	@Override
	protected void dismissLoadingDialog() {
		// Runs on the UI thread; only the dialog this fragment created is dismissed, and
		// isDialogShowing is cleared with it.
		getActivity().runOnUiThread(new Runnable() {
			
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
	
	protected void setLoadingDesc(final int type){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// No dialog, no effect: the text or image is only changed while a dialog created
				// by showLoadingDialog exists.
				if(loadingDialog != null){
					loadingDialog.setLoadingDesc(type);
				}
			}
		});
	}
	
	protected void setLoadingImage(final int type){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null){
					loadingDialog.setLoadingImage(type);
				}
			}
		});
	}

	@Override
	public void onScanerWifiChange() {
		
	}

	@Override
	public void onScanerBroadcastChange() {
		// Copies are taken so the loops work on lists that the scanner and user singletons cannot
		// change during iteration.
		List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		boolean hasUpgrade = false;
		
		for(String scanerGwId : scanerGwIdList){
			GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
			// A broadcast counts only if it reports a new version above zero and its id matches
			// the gateway id of one of the user's entries.
			if(gwbc != null && gwbc.getNewVersion() > 0){
				
				for(Gataway userGw : userGwList){
					if(userFunction.getGatewayId(userGw.getApp_id()) != null && gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))){
						hasUpgrade = true;
						break;
					}
				}
			}
			
			// One message is sent per scanned id; since hasUpgrade is never reset, the first match
			// sends GW_HAS_UPGRADE and ends the loop. With ids A, B, C where only B matches, the
			// messages are NO then HAS. With no ids, no message is sent and the badge keeps its
			// previous state.
			Message msg = Message.obtain();
			if(hasUpgrade){
				msg.what = MESSAGE_GW_HAS_UPGRADE;
			}else{
				msg.what = MESSAGE_GW_NO_UPGRADE;
			}
			mHandler.sendMessage(msg);
			
			if(hasUpgrade){
				break;
			}
			
		}
	}

}
