/*
 * Lists the timed linkage rules of one endpoint, passed in as the 'commepctrl' extra, and lets the
 * user add, edit or swipe-delete them. read_link_list fetches all linkages with the account token
 * and keeps those whose description starts with the endpoint's prefix. display_listview then
 * rebuilds GasAlarmLinkageAdapter over that shared list on the UI thread. Adding or editing opens
 * GasAlarmTimingReservationActivity with request code 1, and a result code of 1 coming back
 * triggers a reload.
 */
package com.bridatec.vaneye2.gasalarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterUtil;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃气报警器定时联动列表
 */
public class GasAlarmLinkagesActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int DP_ID[]={1, 2, 3, 4};
	private Handler mHandler;
	private GasAlarmLinkageAdapter adapter = null;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.listView)
	SwipeMenuListView listView;
	@ViewInject(R.id.none_timing)
	ImageView none_timing;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	
	private CommEpCtrl commEpCtrl;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private int time_query = 60000*1;//1分钟查询一次

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_heater_pt_linkages);
		ViewUtils.inject(this);
		set.setImageResource(R.drawable.pt_add_icon);
		// init must run before read_link_list, because the request callback reads commEpCtrl,
		// which init loads from the intent.
		init();
		read_link_list();
		add_listener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages of type 1 from the handler created in init.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads the list; the request code is not checked.
		if(resultCode == 1){
			showLoadingDialog();
			read_link_list();
		}
	}

	private void read_link_list() {
		LinkageListRequest request = new LinkageListRequest(AccountSP
				.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				// The dialog is dismissed only when the failure is not a token expiry.
				if(!TokenExpired.isUserTokenExpired(GasAlarmLinkagesActivity.this, code)){
					dismissLoadingDialog();
				}
			}

			@Override
			public void onRequestException(ApiException apiException) {
				dismissLoadingDialog();
			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				dismissLoadingDialog();
				// The list is cleared in place because the swipe and click listeners index into
				// this same list object.
				linkageSummaries.clear();
				for (LinkageSummary linkageSummary : linkageList) {
					
					// Example: for endpoint id 12, the rules kept are those whose description
					// starts with 'anonymity_linkage:12:time'.
					String select_str = new StringBuilder("anonymity_linkage:")
					.append(commEpCtrl.getSummary().getEpId()).append(":time").toString();
					
					if(linkageSummary.getDesc().startsWith(select_str)){
						linkageSummaries.add(linkageSummary);
					}
				}
				
				display_listview();
			}

		});
		request.build();
	}

	protected void display_listview(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				adapter = new GasAlarmLinkageAdapter(
						GasAlarmLinkagesActivity.this, linkageSummaries);
				listView.setAdapter(adapter);
				// Sets the list's height from its children after each new adapter is attached.
				SlackerUtil.setListViewHeightBasedOnChildren(listView);
				
				// The empty-state image shows only when no rule matched.
				if(linkageSummaries.size() == 0){
					none_timing.setVisibility(View.VISIBLE);
				}else{
					none_timing.setVisibility(View.GONE);
				}
			}
			
		});
	}
	
	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which indexes linkageSummaries directly.
				LinkageSummary ls = linkageSummaries.get(arg2);

				TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
				String desc = ls.getDesc();
				System.out.println("desc ------- > " + desc);
				String[] desc_array = desc.split("#");
				String[] task_array = desc_array[0].split(":");
				
				Intent intent = new Intent( GasAlarmLinkagesActivity.this, GasAlarmTimingReservationActivity.class);
				Bundle bundle = new Bundle( );
				bundle.putSerializable("commepctrl", commEpCtrl);
				bundle.putSerializable("timeBean", timeParamBean);
				bundle.putInt("linkage_id", ls.getRule_id());
				// Only the first mode's id is passed on.
				bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
				// The third colon-separated field of the description becomes the task label passed
				// to the edit screen.
				bundle.putString("task_name", PTFunFeaterUtil.get_task_name_by_flag(task_array[2]));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}

		});
	}

	private void init() {
		
		// The handler handles no message types; every message falls to the default case.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				default:
					break;
				}
			}
		};
		
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		title.setText("定时关闭燃气阀");
		createDeleteView();
		// Binds an adapter over the still-empty list right away, so adapter is non-null for the
		// add button and the empty-state image shows until data arrives.
		display_listview();
	}
	
	private void createDeleteView() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(R.drawable.btn_score_delete_selector);
				// set item width
				deleteItem.setWidth(CUtil.dp2px(GasAlarmLinkagesActivity.this, 60));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				boolean result = false;
				// Index 0 is the only menu item, delete. The row is removed locally right after
				// the delete call is made, and then the list is rebuilt.
				switch (index) {
				case 0:
					CommonLinkageUtils.deleteLinkage(GasAlarmLinkagesActivity.this, linkageSummaries.get(position).getRule_id());
					linkageSummaries.remove(position);
					
					display_listview();
					break;
				}
				return result;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set:
			// Caps the list at five rules: once the adapter holds five or more, adding is refused
			// with a toast.
			if(adapter.getCount() >= 5){
				toastShow(getResources().getString(R.string.time_linkage_count_limit));
				return;
			}
			Intent intent = new Intent( GasAlarmLinkagesActivity.this, GasAlarmTimingReservationActivity.class);
			Bundle bundle = new Bundle( );
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			// Unlike the item click, only the endpoint is passed here, with no existing rule data.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

}
