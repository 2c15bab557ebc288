/*
 * Lists the timed push linkages of one device and lets the user add, edit or delete them. onCreate
 * injects the views, and init reads the device from the "commepctrl" extra, builds the swipe
 * delete menu and shows an empty list. read_link_list then fetches every linkage of the account
 * and keeps only those whose description names this device and one of four timing tasks. The kept
 * list, linkageSummaries, is shared by the adapter and by the tap and delete handlers, which use
 * the row position as an index into it. Tapping a row or the add icon opens
 * FunFeaterPTTimingReservationActivity with request code 1, and a returned result code of 1
 * fetches the list again.
 */
package com.bridatec.vaneye2.funheaterpt;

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
import com.bridatec.vaneye2.funheaterpt.adapters.PTFunFeaterLinkageAdapter;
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

public class FunHeaterPTLinkagesActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.none_timing)
	ImageView none_timing;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	@ViewInject(R.id.listView)
    SwipeMenuListView listView;
	
	private CommEpCtrl commEpCtrl;
	private Handler mHandler;
	private final static int[] DP_ID = { 1, 2, 3, 4 };
	private PTFunFeaterLinkageAdapter adapter = null;
	/**
	 * Filtered linkages in display order; each adapter is built on this same list, so a list view
	 * position is an index here.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private int time_query = 60 * 1000; // 一分钟
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_heater_pt_linkages);
		ViewUtils.inject(this);
		title.setText("定时推送");
		set.setImageResource(R.drawable.pt_add_icon);
		init();
		read_link_list();
		add_listener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is created in init, which onCreate calls, so it is set by the time the activity
		// is destroyed.
		mHandler.removeMessages(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is not checked, so both the edit launch and the add launch, each using
		// request code 1, reload the list here.
		if(resultCode == 1) {
			showLoadingDialog();
			read_link_list();
		}
			
	}
	
	private void read_link_list() {
		
		LinkageListRequest request = new LinkageListRequest(AccountSP.getInstance(FunHeaterPTLinkagesActivity.this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {
			
					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// When isUserTokenExpired returns true, the loading dialog is not
						// dismissed here.
						if(!TokenExpired.isUserTokenExpired(FunHeaterPTLinkagesActivity.this, code)) {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						// The list is cleared and refilled in place rather than replaced, so the
						// adapter and handlers keep pointing at the same object.
						linkageSummaries.clear();
						
						for(LinkageSummary linkageSummary : linkageList) {
							// For device id 42 the warm pattern is
							// "anonymity_linkage:42:TIMING_WARM"; a summary is kept if its
							// description contains any of the four patterns. The single "|"
							// evaluates all four contains calls but gives the same result as "||".
							// A null description would throw here.
							String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":TIMING_WARM";
							String select_str3 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":TIMING_DRY";
							String select_str4 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":TIMING_AIR_CHANGE";
							String select_str6 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":TIMING_STANDBY";
							if((linkageSummary.getDesc().contains(select_str2)) 
									| (linkageSummary.getDesc().contains(select_str3)
									| linkageSummary.getDesc().contains(select_str4)
									| linkageSummary.getDesc().contains(select_str6))) {
								linkageSummaries.add(linkageSummary);
							}
						}
						
						
						display_listview();
					}
				});
		request.build();
	}

	/**
	 * A new adapter is built on every call and the list height is reset to fit its rows; the
	 * none_timing image shows only when no linkage matched.
	 */
	protected void display_listview() {

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter = new PTFunFeaterLinkageAdapter(FunHeaterPTLinkagesActivity.this, linkageSummaries);
				listView.setAdapter(adapter);
				SlackerUtil.setListViewHeightBasedOnChildren(listView);
				if(linkageSummaries.size() == 0) {
					none_timing.setVisibility(View.VISIBLE);
				} else {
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The description has the form "anonymity_linkage:<epId>:<TASK>#<time JSON>". For
				// "anonymity_linkage:42:TIMING_DRY#{...}", task_array[2] is "TIMING_DRY", which is
				// turned into the task name passed on. Only the first mode's id is sent, and an
				// empty mode list would throw.
				LinkageSummary ls = linkageSummaries.get(position);
				
				TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
				String desc = ls.getDesc();
				System.out.println("desc ------- > " + desc);
				String[] task_array = desc.split("#")[0].split(":");
				Intent intent = new Intent(FunHeaterPTLinkagesActivity.this, FunFeaterPTTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				bundle.putSerializable("timeBean", timeParamBean);
				bundle.putInt("linkage_id", ls.getRule_id());
				bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
				bundle.putString("task_name", PTFunFeaterUtil.get_task_name_by_flag(task_array[2]));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			
		});
	}

	private void init() {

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

		// commEpCtrl must be read before read_link_list runs, since the filter uses its epId.
		// display_listview is called here on the UI thread, so runOnUiThread runs it at once and
		// adapter is set before onClick can read adapter.getCount().
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		createDeleteView();
		display_listview();
	}
	private void createDeleteView() {
        // Each row gets exactly one 60 dp delete item, which is why the click handler only handles
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background

                deleteItem.setBackground(R.drawable.btn_score_delete_selector);
                // set item width
                deleteItem.setWidth(CUtil.dp2px(FunHeaterPTLinkagesActivity.this, 60));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                	
                	// The rule id is read before the row is removed. The row leaves the local list
                	// and the screen right away, without waiting for the result of deleteLinkage.
                	CommonLinkageUtils.deleteLinkage(
                			FunHeaterPTLinkagesActivity.this, 
                			linkageSummaries.get(position).getRule_id());
                	//删除界面显示
                	linkageSummaries.remove(position);
                	display_listview();
                	break;
                }
                return false;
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set:
			// At most five timing linkages are allowed per device. Unlike a row tap, the add path
			// passes only the device, with no time bean or linkage id.
			if(adapter.getCount() >= 5) {
				toastShow(getResources().getString(R.string.time_linkage_count_limit));
			} else {
				Intent intent = new Intent(this, FunFeaterPTTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			break;

		default:
			break;
		}
	}
}
