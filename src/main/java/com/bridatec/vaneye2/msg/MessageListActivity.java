/*
 * Shows the current account's stored messages in a pull-to-refresh list with two tabs, system
 * (type 1) and device (type 2). getData reads one page of rows from the local database and adds it
 * to the top of the shared messageList, so each pull down brings in older messages above the ones
 * already shown. msgType, page and messageList are shared state. updateView resets them when the
 * tab changes, a notice broadcast arrives or a push intent asks for the device tab. mHandler
 * repeats the refresh control's setup after each load and performs the delayed tab switch. Tapping
 * an item opens its link, a shop page for three fixed texts, or the matching device's control
 * screen.
 */
package com.bridatec.vaneye2.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.linkageservice.LinkageServiceActivity;
import com.bridatec.vaneye2.msg.adapter.MessageAdapter;
import com.bridatec.vaneye2.msg.bean.BMessage;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends ImageLoadBaseActivity {
	/**
	 * These values are compared with the msgType column of stored BMessage rows and with
	 * BMessage.getMsgType().
	 */
	private static final int MESSAGE_TYPE_SYSTEM = 1;
	private static final int MESSAGE_TYPE_DEVICE = 2;
	@ViewInject(R.id.ivNodata)
	ImageView ivNodata;
	@ViewInject(R.id.llNodata)
	LinearLayout llNodata;
	@ViewInject(R.id.tvNodata)
	TextView tvNodata;
	@ViewInject(R.id.rbSystemMessage)
	RadioButton rbSystemMessage;
	@ViewInject(R.id.rbDeviceMessage)
	RadioButton rbDeviceMessage;
	@ViewInject(R.id.lvMessage)
	PullToRefreshListView lvMessage;
	/**
	 * Starts on the system tab; replaced by the "msgType" extra (default 1) when the screen is
	 * opened from a push.
	 */
	private int msgType = MESSAGE_TYPE_SYSTEM;
	private MessageAdapter adapter;
	/**
	 * Built lazily by getDevicesData on the first device-message tap and then reused.
	 */
	private List<CommEpCtrl> devices;
	
	/**
	 * Guards finishSelf so its finish logic runs at most once.
	 */
	private boolean finishing = false;
	
	/**
	 * Message 0 reapplies the refresh control setup; message 1 performs the switch to the device
	 * tab requested by a push intent.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 初始化刷新控件
				initTopRefresh();
				break;
			case 1:
				// Only acts when msgType was set to the device type; for any other value message 1
				// does nothing.
				if (msgType == MESSAGE_TYPE_DEVICE) {
					rbDeviceMessage.setChecked(true);
					if(rbDeviceMessage.isChecked()){
						rbSystemMessage.setTextColor(Color.argb(30, 0, 0, 0));
						rbDeviceMessage.setTextColor(Color.rgb(0, 0, 0));
					}else{
						rbSystemMessage.setTextColor(Color.rgb(0, 0, 0));
						rbDeviceMessage.setTextColor(Color.argb(30, 0, 0, 0));
					}
					rbSystemMessage.setBackgroundResource(R.drawable.msg_title_left_h);
					rbDeviceMessage.setBackgroundResource(R.drawable.msg_title_right_n);
					rbDeviceMessage.setChecked(true);
					updateView();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * page counts the pages loaded since the last reset; the query offset is page * pageSize.
	 */
	private int pageSize = 10;
	private int page = 0;
	/**
	 * Shared with the adapter and ordered oldest first, so the newest message is the last row.
	 */
	List<BMessage> messageList = new ArrayList<BMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ViewUtils.inject(this);
		if (getIntent().getBooleanExtra("FROM_JPUSH_TO_MESSAGE", false)) {
			msgType = getIntent().getIntExtra("msgType", 1);
		}
		adapter = new MessageAdapter(this, messageList);

		lvMessage.setAdapter(adapter);
		// Installs the pull-down listener before the first load.
		updateRefreshView();
		getData(msgType);
		setBottomSelection();
		IntentFilter filter = new IntentFilter("action-message-notice");
		registerReceiver(receiver, filter);
		// Opening the list counts as reading, so the stored new-message flag is cleared.
		SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean("HAS_NEW_MESSAGE", false);
		// 点击消息，跳转页面
		listViewItemClick();
		// The system tab is checked here; a push that asks for the device tab switches 500 ms
		// later through message 1.
		rbSystemMessage.setChecked(true);
		if (getIntent().getBooleanExtra("FROM_JPUSH_TO_MESSAGE", false)) {
			UserFunction.getInstance(getApplicationContext()).queryUserAccessId();
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate; the two calls must stay paired.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first so this and later reads of getIntent see it.
		setIntent(intent);
		if (getIntent().getBooleanExtra("FROM_JPUSH_TO_MESSAGE", false)) {
			msgType = getIntent().getIntExtra("msgType", 1);
			UserFunction.getInstance(getApplicationContext()).queryUserAccessId();
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSelf();
	}
	
	/**
	 * When the current intent came from a push, MainActivity is started before this screen
	 * finishes; otherwise it just finishes.
	 */
	private void finishSelf() {
		if (!finishing) {
			finishing = true;
			boolean isFromJPush = getIntent().getBooleanExtra("FROM_JPUSH_TO_MESSAGE", false);
			if (isFromJPush) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}

	private void listViewItemClick() {
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports one extra row before the first message, so position is shifted
				// down by one and clamped at 0.
				int index = position - 1;
				if (index < 0)
					index = 0;

				BMessage msg = messageList.get(index);
				// For a system message with a link, the link opens first, and a matching fixed
				// text can also start the shop screen.
				if (msg.getMsgType() == MESSAGE_TYPE_SYSTEM) {
					String url = msg.getLink();
					if (!TextUtils.isEmpty(url)) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					if (msg.getContent().equals("您的燃气灶意外熄火次数过多，请及时检查确认，点击此消息可进入商城选购。")) {
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "3cb4d90e-cbc1-444b-8c55-5cf813890f0f");
						intent.putExtra("searchStr", "燃气灶");
						startActivity(intent);
					} else if(msg.getContent().equals("您的燃气灶已经超过使用年限，请及时检查更换，点击此消息可进入商城选购。")){
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "3cb4d90e-cbc1-444b-8c55-5cf813890f0f");
						intent.putExtra("searchStr", "燃气灶");
						startActivity(intent);
					}else if(msg.getContent().equals("您的燃气软管超过使用年限，请及时检查更换，点击此消息可进入商城选购。")){
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "300b1f6a-88ec-40a9-9439-272db8327f9a");
						intent.putExtra("searchStr", "软管");
						startActivity(intent);
					}
				} else {
					if (msg.getContent().equals("您的燃气灶意外熄火次数过多，请及时检查确认，点击此消息可进入商城选购。")) {
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "3cb4d90e-cbc1-444b-8c55-5cf813890f0f");
						intent.putExtra("searchStr", "燃气灶");
						startActivity(intent);
					}else if(msg.getContent().equals("您的燃气灶已经超过使用年限，请及时检查更换，点击此消息可进入商城选购。")){
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "3cb4d90e-cbc1-444b-8c55-5cf813890f0f");
						intent.putExtra("searchStr", "燃气灶");
						startActivity(intent);
					}else if(msg.getContent().equals("您的燃气软管超过使用年限，请及时检查更换，点击此消息可进入商城选购。")){
						Intent intent = new Intent(MessageListActivity.this, LinkageServiceActivity.class);
						intent.putExtra("good_id", "300b1f6a-88ec-40a9-9439-272db8327f9a");
						intent.putExtra("searchStr", "软管");
						startActivity(intent);
					}else {
						// Any other device message opens the control screen of the device whose
						// epId matches, ignoring case; with no match the tap does nothing.
						getDevicesData();

						CommEpCtrl commEpCtrl = null;
						for (CommEpCtrl ce : devices) {
							if (msg.getEpId().equalsIgnoreCase(ce.getSummary().getEpId())) {
								commEpCtrl = ce;
								break;
							}
						}

						if (commEpCtrl != null) {
							toDeviceView(commEpCtrl);
						}
					}
				}

			}
		});
	}

	/**
	 * 查看设备
	 *
	 * @param commEpCtrl
	 */
	private void toDeviceView(CommEpCtrl commEpCtrl) {
		// The factory picks the target activity from the endpoint type; the device object travels
		// as a Serializable with its ids and online flag.
		Class<?> activityClass = EpControlFactory.getInstance(getApplicationContext()).getEpControllerClass(commEpCtrl.getSummary().getEpType());
		Intent intent = new Intent(getApplicationContext(), activityClass);
		intent.putExtra("gw_id", "");
		intent.putExtra("app_id", commEpCtrl.getAppId());
		intent.putExtra("ep_id", commEpCtrl.getSummary().getEpId());
		intent.putExtra("ep_type", commEpCtrl.getSummary().getEpType());
		Bundle bundle = new Bundle();
		bundle.putSerializable("commepctrl", commEpCtrl);
		intent.putExtra("ep_online", commEpCtrl.getSummary().getEpStatus().isOnline());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Rebuilds only when the cache is null or empty, so a non-empty list is kept for the life of
	 * the activity.
	 */
	private void getDevicesData() {
		if (devices == null || devices.size() == 0) {
			devices = new ArrayList<CommEpCtrl>();

			List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getApplicationContext()).getEPointList();
			for (EPointFunction.EPSummaryWithAppId ep : epList) {
				CommEpCtrl commEpCtrl = new CommEpCtrl();
				commEpCtrl.setAppId(ep.mAppId);
				commEpCtrl.setSummary(ep.mSummary);
				devices.add(commEpCtrl);
			}
		}
	}

	/**
	 * 状态栏的单击事件
	 * 
	 * @param view
	 *            被点击的View
	 */
	@OnClick({ R.id.back, R.id.rbSystemMessage, R.id.rbDeviceMessage, R.id.action_more })
	private void onClick(View view) {
		// The tab cases set msgType, restyle both buttons and reload from page 0 through
		// updateView.
		switch (view.getId()) {
		case R.id.back:
			finishSelf();
			break;
		case R.id.rbSystemMessage:
			msgType = 1;
			if(rbSystemMessage.isChecked()){
				rbSystemMessage.setTextColor(Color.rgb(0, 0, 0));
				rbDeviceMessage.setTextColor(Color.argb(30 , 0, 0, 0));
			}else{
				rbSystemMessage.setTextColor(Color.argb(30 , 0, 0, 0));
				rbDeviceMessage.setTextColor(Color.rgb(0, 0, 0));
			}
			rbSystemMessage.setBackgroundResource(R.drawable.msg_title_left_n);
			rbDeviceMessage.setBackgroundResource(R.drawable.msg_title_right_h);
			rbSystemMessage.setChecked(true);
			updateView();
			break;
		case R.id.rbDeviceMessage:
			msgType = 2;
			if(rbDeviceMessage.isChecked()){
				rbSystemMessage.setTextColor(Color.argb(30 , 0, 0, 0));
				rbDeviceMessage.setTextColor(Color.rgb(0, 0, 0));
			}else{
				rbSystemMessage.setTextColor(Color.rgb(0, 0, 0));
				rbDeviceMessage.setTextColor(Color.argb(30 , 0, 0, 0));
			}
			rbSystemMessage.setBackgroundResource(R.drawable.msg_title_left_h);
			rbDeviceMessage.setBackgroundResource(R.drawable.msg_title_right_n);
			rbDeviceMessage.setChecked(true);
			updateView();
			break;
		case R.id.action_more:
			Intent intent = new Intent();
			intent.setClass(this, MessageSettingsActivity.class);
			// Request code 1 is the one onActivityResult checks to learn that the settings screen
			// cleared the messages.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Resetting page and clearing the list makes getData load the newest page again instead of
	 * adding an older one.
	 */
	public void updateView() {
		page = 0;
		messageList.clear();
		getData(msgType);
	}

	/**
	 * 更新刷新界面
	 */
	private void updateRefreshView() {
		// listView设置可以刷新
		mHandler.sendEmptyMessage(0);
		// Pull down loads the next older page, using the page counter getData advanced; pull up
		// does nothing.
		lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(msgType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * 初始化刷新控件
	 */
	public void initTopRefresh() {
		lvMessage.onSetCompleteText();
		setPullToRefreshLable(lvMessage);
		// Only pulling from the top is enabled, which matches the older-pages-on-top layout.
		lvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void getData(int msgType) {
		DbUtils db = DbUtils.create(getApplicationContext());

		List<BMessage> datas = null;
		try {
			// Newest first, filtered by tab type and the account's phone; for example, with page 2
			// and pageSize 10 the offset is 20, giving the 21st to 30th newest rows.
			datas = db.findAll(Selector.from(BMessage.class).limit(pageSize).where("msgType", "=", msgType).and("phone", "=", AccountSP.getInstance(getApplicationContext()).getPhone())
					.offset(page * pageSize).orderBy("id", true));
			// page advances whenever the query does not throw, even when it returns no rows.
			page++;
			if (datas != null) {

				// Reversing turns the page oldest first and inserting at 0 places it above the
				// rows already shown; for example, ids 20..11 become 11..20 and sit above ids
				// 21..30.
				Collections.reverse(datas);
				messageList.addAll(0, datas);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (messageList != null) {
			adapter.notifyDataSetChanged();
			// page is 1 only on the first load after a reset, so only then does the list jump to
			// the newest message at the bottom.
			if (page == 1) {
				// 初始化查询时，底部显示最新的一条信息
				setBottomSelection();
			}
		}

		if (messageList == null || messageList.size() == 0) {
			showNoDataView();
		} else {
			lvMessage.setVisibility(View.VISIBLE);
			llNodata.setVisibility(View.INVISIBLE);
		}
		// Runs initTopRefresh again after TIME_DELAYED so the refresh control is set up again
		// after each load.
		mHandler.sendEmptyMessageDelayed(0, TIME_DELAYED);
	}

	public void showNoDataView() {
		lvMessage.setVisibility(View.INVISIBLE);
		llNodata.setVisibility(View.VISIBLE);
		tvNodata.setText("暂无数据");
		ivNodata.setImageResource(R.drawable.common_no_data);
	}

	/**
	 * Posted to the UI thread so the selection applies to the list the adapter has just been told
	 * about.
	 */
	private void setBottomSelection() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (messageList != null && messageList.size() != 0) {
					lvMessage.getRefreshableView().setSelection(messageList.size() - 1);
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings screen cleared the stored messages, so the list is emptied here without
		// querying again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			messageList.clear();
			showNoDataView();
			adapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent arg) {
			// A new-message notice reloads the current tab from its first page and clears the
			// stored flag, since the user is already looking at the list.
			if (arg.getAction().equals("action-message-notice")) {
				updateView();
				SharedPreferencesUtils.getInstance(context).saveBoolean("HAS_NEW_MESSAGE", false);
			}
		}

	};
}
