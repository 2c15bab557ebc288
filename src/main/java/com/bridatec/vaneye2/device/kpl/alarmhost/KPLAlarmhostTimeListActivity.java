/*
 * Lists the timed linkages that belong to one alarm host and lets the user add, edit or
 * swipe-delete them. read_link_list fetches all linkages from the server, keeps those whose
 * description names this endpoint and one of three timing mode tokens, and display_listview builds
 * a fresh adapter over the shared linkageSummaries list. Tapping a row or the add button opens
 * KPLAlarmhostTimingReservationActivity, with the entry's values for an edit or with only the
 * endpoint for an add. When that screen returns result code 1, the list is read again. A swipe
 * delete removes the row locally and sends a delete request.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.bridatec.vaneye2.device.kpl.alarmhost.adapter.KPLAlarmHostLinkageAdapter;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class KPLAlarmhostTimeListActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.mf_timming_back)
	ImageView mf_timming_back; 
	@ViewInject(R.id.mf_timming_add)
	ImageView mf_timming_add;
	@ViewInject(R.id.mf_listView)
	SwipeMenuListView mf_listView;
	@ViewInject(R.id.none_timming_layout)
	LinearLayout none_timming_layout;
	@ViewInject(R.id.timming_line)
	View timming_line;
	private CommEpCtrl commEpCtrl;
	
	/**
	 * Backs the list and is indexed by row position in the click and swipe handlers, so it must
	 * stay in the same order as the adapter built from it.
	 */
	private List<LinkageSummary>  linkageSummaries = new ArrayList<LinkageSummary>();
	private KPLAlarmHostLinkageAdapter  linkageAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mfresh_timming_list_activity);
		ViewUtils.inject(this);
		// The endpoint object is forwarded to the editor screen on both add and edit.
		commEpCtrl=(CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		add_listener();
		createDeleteView();
		read_link_list();

	}

	private void add_listener() {
		mf_timming_back.setOnClickListener(this);
		mf_timming_add.setOnClickListener(this);
		
		mf_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The description is split on # and its first part on :, and the third piece goes
				// to get_task_name_by_flag; for example "a:b:c#x" gives task[2] = "c".
				LinkageSummary ls= linkageSummaries.get(position);
				TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
				String[] tem=ls.getDesc().split("#");
				String[] task=tem[0].split(":");
				Intent intent=new Intent(KPLAlarmhostTimeListActivity.this,KPLAlarmhostTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				bundle.putSerializable("timeBean", timeParamBean);
				bundle.putInt("linkage_id", ls.getRule_id());
				// Only the first mode of the linkage is passed on, so each listed linkage needs at
				// least one mode.
				bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
				bundle.putString("task_name",KPLAlarmhostTimingReservationActivity.get_task_name_by_flag(task[2]));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mf_timming_back:
			KPLAlarmhostTimeListActivity.this.finish();
			break;
		case R.id.mf_timming_add:
			// linkageAdapter stays null until the first list arrives, so the three-entry limit
			// applies only after a load; at three or more entries a toast is shown and no editor
			// opens.
			if(linkageAdapter != null){
					if(linkageAdapter.getCount() >= 3){
					toastShow("定时预约最多只能添加3条");
					return;
				}
			}
			Intent intent=new Intent(this,KPLAlarmhostTimingReservationActivity.class);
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
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				deleteItem.setBackground(R.drawable.btn_score_delete_selector);

				// One delete item, 60 dp wide, at menu index 0, which the click listener below
				// matches.
				deleteItem.setWidth(CUtil.dp2px(KPLAlarmhostTimeListActivity.this, 60));

				menu.addMenuItem(deleteItem);
			}
			
		};

		mf_listView.setMenuCreator(creator);
		mf_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
						// The row is removed locally at once while the server delete runs; a
						// failed delete only shows a toast, so the row stays hidden until the list
						// is read again.
						deleteLinkage(linkageSummaries.get(position).getRule_id());
						linkageSummaries.remove(position);
						display_listview();
						break;
					default:
							break;
				}
				return false;
			}
		});
		
		mf_listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}
	
	protected void display_listview() {
		// Builds a new adapter each time on the UI thread, since this is also reached from request
		// callbacks.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(linkageSummaries.size()==0){
				    none_timming_layout.setVisibility(View.VISIBLE);
				    timming_line.setVisibility(View.GONE);
				}else{
					// INVISIBLE rather than GONE keeps the empty-state layout's space.
					none_timming_layout.setVisibility(View.INVISIBLE);   
					timming_line.setVisibility(View.VISIBLE);
				}
				linkageAdapter = new KPLAlarmHostLinkageAdapter(KPLAlarmhostTimeListActivity.this,linkageSummaries);
				mf_listView.setAdapter(linkageAdapter);
			}
		});
	}

	private void read_link_list(){
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {

			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// When the token check reports an expired token, the method returns before
				// dismissing the loading dialog.
				if(TokenExpired.isUserTokenExpired(KPLAlarmhostTimeListActivity.this, code)){
					return;
				}
				dismissLoadingDialog();
			}

			@Override
			public void onRequestException(ApiException apiException) {
				dismissLoadingDialog();
			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {

				dismissLoadingDialog();
				// Clears the list before filtering, so a reload replaces it; an entry is kept only
				// if its description holds this endpoint's id and one of the three timing mode
				// tokens.
				linkageSummaries.clear();
				for(LinkageSummary ls:linkageList){
					String desc=ls.getDesc();
					if(desc.contains(commEpCtrl.getSummary().getEpId())){
						if(desc.contains("TIMING_ALARMHOST_MODE_OUT")|desc.contains("TIMING_ALARMHOST_MODE_IN")|desc.contains("TIMING_ALARMHOST_MODE_CHEFANG")){
							linkageSummaries.add(ls);
						}
					}
				}
				
				display_listview();
	
			}
			
		}).build();
	}
	
	private void deleteLinkage(final int ruleId) {
		List<LinkageId> list = new ArrayList<LinkageId>();
		list.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), list,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						toastShow("删除失败，请重试");
					}

					@Override
					public void onRequestException(ApiException apiException) {
						toastShow("删除失败，请重试");
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						// The shared linkage config is updated only after the server confirms the
						// delete.
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
					}
				}).build();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Compares the result code, not the request code, so any screen that returns 1 brings up
		// the loading dialog and a fresh server read.
		if(resultCode==1){
			// a timing entry was saved, reload the list
			showLoadingDialog();
			read_link_list();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
