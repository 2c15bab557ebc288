/*
 * Lists the timed plans for one robot sweeper and lets the user add, open or swipe-delete them.
 * onCreate reads the CommEpCtrl passed under "commepctrl" and wires the clicks and the swipe
 * delete menu. It then fetches all linkages for the account token and keeps only those whose
 * description names this device's epId with a power true or false task. The filtered list is
 * shared by the item click, the delete menu and display_listview, which rebuilds the adapter each
 * time. Opening or adding a plan starts the reservation screen with request code 1, and a result
 * code of 1 triggers a reload.
 */
package com.bridatec.vaneye2.robotsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.robotsweeper.adapters.RobotSweeperLinkageAdapter;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ZYRobotSweeperTimmingActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.rw_timming_back)
	ImageView rw_timming_back;
	
	@ViewInject(R.id.rw_timming_add)
	ImageView rw_timming_add;
	
	@ViewInject(R.id.robot_sweeper_listView)
	SwipeMenuListView robot_sweeper_listView;
	
	@ViewInject(R.id.none_timming_image)
	ImageView none_timming_image;
	
	@ViewInject(R.id.timming_line)
	View timming_line;
	
	private CommEpCtrl commEpCtrl;
	
	/**
	 * Holds this device's plans only; a row position is used directly as an index here, and the
	 * adapter is built over this same list object.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	
	/**
	 * Null until the first display_listview runs; the add button treats null as zero plans.
	 */
	private RobotSweeperLinkageAdapter linkageAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zy_robot_sweeper_timming);
		ViewUtils.inject(this);
		// Must be set before read_link_list, whose success handler reads this device's epId from
		// it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		add_listener();
		createDeleteView();
		read_link_list();
	}

	private void add_listener() {
		rw_timming_back.setOnClickListener(this);
		rw_timming_add.setOnClickListener(this);
		
		robot_sweeper_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinkageSummary ls = linkageSummaries.get(position);
				TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
				// The description has the form "<prefix>:<epId>:<task>#<time JSON>", so the third
				// colon field of the part before "#", such as "powertrue", is the flag mapped to a
				// task name below.
				String [] desc_array = ls.getDesc().split("#");
				String [] task_array = desc_array[0].split(":");
				Intent intent = new Intent(ZYRobotSweeperTimmingActivity.this,ZYRobotSweeperTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				bundle.putSerializable("timeBean", timeParamBean);
				// Passing linkage_id and mode_id opens the reservation screen on an existing plan,
				// unlike the add button, which sends only the device; only the plan's first mode
				// is passed.
				bundle.putInt("linkage_id", ls.getRule_id());
				bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
				bundle.putString("task_name", ConstructTimeConditionUtil.get_kpl_task_name_by_flag(task_array[2]));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1); 
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rw_timming_back:
			finish();
			break;
		case R.id.rw_timming_add:
			// At most five plans are allowed: with five already listed the add screen is not
			// opened, while before the first load the adapter is null and adding goes ahead.
			if(linkageAdapter !=null && linkageAdapter.getCount() >= 5)
			{
				toastShow(getResources().getString(R.string.time_linkage_count_limit));
				return;
			}
			Intent intent = new Intent(this,ZYRobotSweeperTimingReservationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	private void createDeleteView() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single delete button, which is the index 0 matched by the menu
				// click handler.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.btn_score_delete_selector);
				deleteItem.setWidth(CUtil.dp2px(ZYRobotSweeperTimmingActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}
		};
		robot_sweeper_listView.setMenuCreator(creator);

		robot_sweeper_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:// 删除计划
					// The row is removed locally right away; the server reply only decides between
					// a toast and dropping the rule from LinkageUserconfig.
					deleteLinkage(linkageSummaries.get(position).getRule_id());
					linkageSummaries.remove(position);
					display_listview();
					break;
				}
				return false;
			}
		});
		robot_sweeper_listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {}

			@Override
			public void onSwipeEnd(int position) {}
		});
	}
	
	/**
	 * Posts to the UI thread because it is called from the network success callback as well as
	 * from the delete menu. It switches the empty-state image and divider by list size, then
	 * builds a fresh adapter instead of notifying the old one.
	 */
	protected void display_listview() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(linkageSummaries.size() == 0){
					none_timming_image.setVisibility(View.VISIBLE);
					timming_line.setVisibility(View.GONE);
				}
				else{
					none_timming_image.setVisibility(View.INVISIBLE);
					timming_line.setVisibility(View.VISIBLE);
				}
				linkageAdapter = new RobotSweeperLinkageAdapter(ZYRobotSweeperTimmingActivity.this,linkageSummaries);
				robot_sweeper_listView.setAdapter(linkageAdapter);
			}
		});
	}

	/**
	 * On failure, an expired token returns before the loading dialog is dismissed and leaves the
	 * handling to TokenExpired.
	 */
	private void read_link_list() {

		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String result_code,
							String result_description) {
						if (TokenExpired.isUserTokenExpired(ZYRobotSweeperTimmingActivity.this, result_code)) {
							return;
						}
						dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						// Cleared in place so the click handlers and the adapter, which hold this
						// list object, see the new contents.
						linkageSummaries.clear();
						// Example: for epId 42 a plan is kept only when its description contains
						// "anonymity_linkage:42:powertrue" or "anonymity_linkage:42:powerfalse";
						// plans of other devices are skipped.
						for (LinkageSummary linkageSummary : linkageList) {
							
							/**
							 * 需要过滤掉不是本设备的执行计划
							 */
							String select_str1 = "anonymity_linkage:" +commEpCtrl.getSummary().getEpId() + ":power" + "true";
							String select_str2 = "anonymity_linkage:" +commEpCtrl.getSummary().getEpId() + ":power" + "false";
							if (linkageSummary.getDesc().contains(select_str1) 
								|| linkageSummary.getDesc().contains(select_str2)) {
								
								linkageSummaries.add(linkageSummary);
							}
						}					
						display_listview();
					}
				}).build();
	}

	private void deleteLinkage(int ruleId) {
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		
		LinkageListDeleteRequest linkageListDeleteRequest = new LinkageListDeleteRequest(
				getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String result_code,
							String result_description) {

						toastShow("删除失败，请重试");
					}

					@Override
					public void onRequestException(ApiException e) {
						toastShow("删除失败，请重试");
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						// Only after the server confirms is the rule dropped from the shared
						// LinkageUserconfig.
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
					}
				});

		linkageListDeleteRequest.build();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reservation screen reports a saved change with result code 1; any other result
		// leaves the list as it is.
		if(resultCode  == 1){
			showLoadingDialog();
			read_link_list();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
