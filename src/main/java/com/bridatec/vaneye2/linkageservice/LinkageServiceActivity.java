/*
 * Lists linkage services in a pull-to-refresh list, ten per page, with three tabs. Each query
 * sends page and filter JSON that uses goodsType and an optional search string. On success the
 * page is added to list_goods, which backs the adapter, and to the per-tab caches; a refresh
 * clears them first. Handler message 1 ends the refresh state and enables pull-up only while fewer
 * items than the server total are loaded. It is queued as a timeout at every request and sent
 * again once data or an error arrives. Tab clicks show a tab's cached list and query only when
 * that cache is empty.
 */
package com.bridatec.vaneye2.linkageservice;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageService;
import com.bridatec.usersdk.domain.linkage.LinkageServiceList;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceTestAdapter;
import com.bridatec.vaneye2.linkageservice.util.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkageServiceActivity extends ImageLoadBaseActivity implements
		View.OnClickListener {
	/**
	 * Tab caches: 0 holds every loaded item, 1 holds type-1 items and 2 holds type-12 items, or
	 * the whole response when that tab itself was queried.
	 */
	private List<LinkageService> list_goods0 = new ArrayList<LinkageService>();
	private List<LinkageService> list_goods1 = new ArrayList<LinkageService>();
	private List<LinkageService> list_goods2 = new ArrayList<LinkageService>();
	/**
	 * This list is created once in initView and afterwards only cleared and refilled, so the
	 * adapter always sees the same object.
	 */
	private List<LinkageService> list_goods;
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	/**
	 * Index 0 marks a load-more and index 1 a refresh; the callbacks compare against these to roll
	 * back the page or clear the lists.
	 */
	private String[] slideState = { "up", "down" };
	LinkageServiceTestAdapter adapter;
	/**
	 * Server total compared in the handler with the loaded count to decide whether pulling up is
	 * allowed.
	 */
	private int serviceTotalCount = 0;
	private int currentPageIndex = 1;
	private int pageSize = 10;
	private String goodsType = "2";// 0 全部，1 单品， 2 联动

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.video_layout)
	LinearLayout video_layout;
	@ViewInject(R.id.loadview)
	LoadingView loadview;
	
	@ViewInject(R.id.radio0)
	RadioButton radio0;
	@ViewInject(R.id.radio1)
	RadioButton radio1;
	@ViewInject(R.id.radio2)
	RadioButton radio2;

	public static LinkageServiceActivity mLinkageServiceActivity;
	private String searchStr = "";
	/**
	 * Set by handler message 1 and read by initLoad's delayed check to decide whether to hide the
	 * loading view early.
	 */
	private boolean issucess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linkage_service_load);
		mLinkageServiceActivity = this;
		// Injection has to happen before initView, which uses the injected views at once.
		ViewUtils.inject(this);

		initView();
		add_listener();
	}

	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.group)
	RadioGroup group;

	private void initLoad() {

		video_layout.setVisibility(View.VISIBLE);
		loadview.setVisibility(View.VISIBLE);
		// nextInt(16) gives 0 to 15, so num is 15 to 30 and the first check runs after 1500 to
		// 3000 ms.
		final Random random = new Random();
		final int num = random.nextInt(16) + 15;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (issucess) {
					video_layout.setVisibility(View.INVISIBLE);
					loadview.setVisibility(View.INVISIBLE);
					loadview.stop();
				} else {
					// A second delayed step keeps the loading view for about 5000 ms in total,
					// e.g. num 20 waits 2000 ms then another 3000 ms.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							video_layout.setVisibility(View.INVISIBLE);
							loadview.setVisibility(View.INVISIBLE);
							loadview.stop();
						}
					}, 5000 - num * 100);
				}
			}
		}, num * 100);

	}

	private void initView() {
		// Without the extra, an empty searchStr is still sent in the filter.
		if (getIntent().hasExtra("searchStr")) {
			searchStr = getIntent().getStringExtra("searchStr");
		}

		list_goods = new ArrayList<LinkageService>();
		adapter = new LinkageServiceTestAdapter(LinkageServiceActivity.this,
				list_goods);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});
		// Only the app_KL build uses the animated loading view; the others stop it and show a
		// dialog.
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			initLoad();
		}else{
			loadview.stop();
			showLoadingDialog();
		}
		
		refreshData();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
	}

	public void refreshData() {
		setRefreshTime();
		currentPageIndex = 1;
		// The total is reset to 0, so until a response sets it the handler compares against 0 and
		// allows only pull-down.
		this.serviceTotalCount = 0;
		// If no callback arrives within TIMEOUT, this queued message still ends the refresh state;
		// the callbacks remove it and send their own.
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		query_linkage_service_list(slideState[1]);
	}

	public void loadMoreData() {
		setRefreshTime();
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		// The page index is raised before the request, and is lowered again if the request fails.
		currentPageIndex++;
		query_linkage_service_list(slideState[0]);
	}

	private void query_linkage_service_list(final String mySlideState) {
		String page = "";
		JSONObject temp = new JSONObject();
		try {
			// Both values are sent as strings, for example currentPage "2" and pageSize "10".
			temp.put("currentPage", "" + currentPageIndex);
			temp.put("pageSize", "" + pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		page = temp.toString();
		// The fields and sort parameters are always sent empty.
		String fields = "";

		String sort = "";

		String filter = "";
		JSONObject goods_type_temp = new JSONObject();
		try {
			goods_type_temp.put("goodsType", "" + goodsType);
			goods_type_temp.put("searchStr", "" + searchStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		filter = goods_type_temp.toString();

		new LinkageServiceRequest(page, fields, sort, filter,
				new LinkageServiceRequest.onLinkageServiceRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// Only a failed load-more undoes the page increment; a failed refresh
						// keeps page 1.
						if (mySlideState.equals(slideState[0])) {
							currentPageIndex--;
						}

						dismissLoadingDialog();
						// The pending timeout is dropped and the message sent at once, so the list
						// leaves its refreshing state right away.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						toastShow(msg);
					}

					@Override
					public void onRequestException(ApiException e) {
						if (mySlideState.equals(slideState[0])) {
							currentPageIndex--;
						}

						dismissLoadingDialog();
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						toastShow("网络异常");
					}

					@Override
					public void onLinkageServiceListSuccess(
							LinkageServiceList linkageServiceList) {
						dismissLoadingDialog();
						// A refresh clears the shown list and all three caches, not only the
						// current tab's.
						if (mySlideState.equals(slideState[1])) {// 刷新
							list_goods.clear();
							list_goods0.clear();
							list_goods1.clear();
							list_goods2.clear();
						}
						// The total is updated only when the server sends one; Integer.parseInt
						// throws if it is not a number.
						if (linkageServiceList.getTotal_count() != null) {
							serviceTotalCount = Integer
									.parseInt(linkageServiceList
											.getTotal_count());
						}
						//将得到的数据分类，全部，单品和联动
						if("0".equals(goodsType)){
							// The tab caches for "0", "1" and "2" are added to with the latest page,
							// so after a load-more a cache holds all loaded pages.
							list_goods0.addAll(linkageServiceList.getList_goods());
							for(LinkageService ls:linkageServiceList.getList_goods()){
								if(ls.getType() == 1){
									list_goods1.add(ls);
								}else if(ls.getType() == 12){
									list_goods2.add(ls);
								}
							}
						}else if("1".equals(goodsType)){
							list_goods1.addAll(linkageServiceList.getList_goods());
						}else if("2".equals(goodsType)){
							list_goods2.addAll(linkageServiceList.getList_goods());
						}
						// The shown list always receives the raw page, whatever the tab.
						list_goods.addAll(linkageServiceList.getList_goods());
						display_listview();
					}
				}).build();

	}

	protected void display_listview() {
		// The adapter and handler work goes through runOnUiThread, so it runs on the main thread
		// whichever thread the callback arrives on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHandler.removeMessages(1);
				adapter.notifyDataSetChanged();
				// When refreshInterval() reports less than 1000, completion is held back by
				// TIME_DELAYED; otherwise it is sent at once.
				if (refreshInterval() < 1000) {
					mHandler.sendEmptyMessageDelayed(1, TIME_DELAYED);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				LinkageServiceActivity.this.issucess = true;
				listView.onSetCompleteText();
				// With a total of 25, 20 loaded items enable pull-up, while 25 loaded items allow
				// only pull-down.
				if (list_goods.size() < serviceTotalCount) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					setPullToRefreshLable(listView);
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		System.out.println("click ------- > ");
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.radio0:
			goodsType = "0";
			if (radio0.isChecked()) {
				// The selected tab gets opaque black text and the others black at alpha 30 of 255.
				radio0.setTextColor(Color.rgb(0, 0, 0));
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio2.setTextColor(Color.rgb(0, 0, 0));
			}
			// The selected tab gets the msg_title_left_n background and the other two
			// msg_title_right_h.
			radio0.setBackgroundResource(R.drawable.msg_title_left_n);
			radio1.setBackgroundResource(R.drawable.msg_title_right_h);
			radio2.setBackgroundResource(R.drawable.msg_title_right_h);

			// Tab switches show the cached list for that tab, and request it when that cache is
			// empty.
			radio0.setChecked(true);
			list_goods.clear();
			list_goods.addAll(list_goods0);
			display_listview();
			if (list_goods0.isEmpty()) {
				// This refresh clears every tab cache on success, so the other tabs are fetched
				// again when next selected.
				refreshData();
			}
			break;
		case R.id.radio1:
			goodsType = "1";
			if (radio1.isChecked()) {
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio0.setTextColor(Color.rgb(0, 0, 0));
				radio2.setTextColor(Color.rgb(0, 0, 0));
			}
			radio1.setBackgroundResource(R.drawable.msg_title_left_n);
			radio0.setBackgroundResource(R.drawable.msg_title_right_h);
			radio2.setBackgroundResource(R.drawable.msg_title_right_h);
			radio1.setChecked(true);
			list_goods.clear();
			list_goods.addAll(list_goods1);
			display_listview();
			if (list_goods1.isEmpty()) {
				refreshData();
			}
			break;
		case R.id.radio2:
			goodsType = "2";
			if (radio2.isChecked()) {
				radio2.setTextColor(Color.rgb(0, 0, 0));
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio0.setTextColor(Color.rgb(0, 0, 0));
			}
			radio2.setBackgroundResource(R.drawable.msg_title_left_n);
			radio1.setBackgroundResource(R.drawable.msg_title_right_h);
			radio0.setBackgroundResource(R.drawable.msg_title_right_h);
			radio2.setChecked(true);
			list_goods.clear();
			list_goods.addAll(list_goods2);
			display_listview();
			if (list_goods2.isEmpty()) {
				refreshData();
			}
			break;
		default:
			break;
		}
	}

}
