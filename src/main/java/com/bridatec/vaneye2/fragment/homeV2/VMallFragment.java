/*
 * Shows a paged, pull-to-refresh list of linkage services fetched through LinkageServiceRequest,
 * with three radio tabs that filter by goods type. Pull-down calls refreshData (page 1, replaces
 * the list) and pull-up calls loadMoreData (next page, appends). Each posts a 10-second fallback
 * message 1 and builds a request whose callbacks fill the shown list_goods and the per-type
 * caches, then call display_listview. Message 1 on mHandler ends the pull animation and enables
 * pull-up only while fewer items are shown than the server total. Tab clicks rebuild list_goods
 * from a cache without sending a new query.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageService;
import com.bridatec.usersdk.domain.linkage.LinkageServiceList;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceAdapter;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VMallFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.listView)
	PullToRefreshListView listView;

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.radio0)
	RadioButton radio0;
	@ViewInject(R.id.radio1)
	RadioButton radio1;
	@ViewInject(R.id.radio2)
	RadioButton radio2;
	@ViewInject(R.id.line1)
	View line1;
	@ViewInject(R.id.line2)
	View line2;
	@ViewInject(R.id.tvNoDataIcon)
	TextView tvNoDataIcon;
	
	private View rootView;

	/**
	 * Per-type caches: list_goods0 holds every item loaded under type "0", while list_goods1 and
	 * list_goods2 hold type-1 and type-2 items, filled either from type-"0" responses by getType
	 * or directly when that type is queried.
	 */
	private List<LinkageService> list_goods0 = new ArrayList<LinkageService>();
	private List<LinkageService> list_goods1 = new ArrayList<LinkageService>();
	private List<LinkageService> list_goods2 = new ArrayList<LinkageService>();
	/**
	 * The list the adapter shows; it is cleared and refilled in place, so any adapter built over
	 * it sees the changes.
	 */
	private List<LinkageService> list_goods;
	LinkageServiceAdapter adapter;
	/**
	 * Index 0 marks a load-more (pull-up) request, which appends; index 1 marks a refresh
	 * (pull-down), which clears the lists before adding.
	 */
	private String[] slideState = { "up", "down" };
	/**
	 * Milliseconds before the fallback message 1 ends a pull animation when no request callback
	 * has arrived.
	 */
	private int TIMEOUT = 10000;
	/**
	 * Server-reported total, compared with list_goods.size() in mHandler to decide whether pull-up
	 * stays enabled; zero keeps it off.
	 */
	private int serviceTotalCount = 0;
	private int currentPageIndex = 1;
	private int pageSize = 10;
	/**
	 * Start time of the latest request, used by display_listview to delay completion when the
	 * answer came back within a second.
	 */
	public long refreshTime = 0;

	/**
	 * Filter sent to the server: "0" for all, or "1" or "2" for one type; set by the tab clicks.
	 */
	private String goodsType = "0";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.linkage_service, container, false);
		// Reset to false before any data loads; display_listview sets it to true once a response,
		// successful or not, has been shown.
		SharedPreferencesUtils.getInstance(getActivity()).saveBoolean("service_list_inited", false);
		ViewUtils.inject(this, rootView);
		initView();
		add_listener();
		return rootView;
	}

	private void initView() {
		list_goods = new ArrayList<LinkageService>();
		adapter = new LinkageServiceAdapter(getActivity(), list_goods);
		listView.setAdapter(adapter);
		setPullToRefreshLable();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});
		// Each request callback except onRequestStart closes this dialog.
		showLoadingDialog();
		refreshData();
	}

	public void refreshData() {
		refreshTime = System.currentTimeMillis();
		currentPageIndex = 1;
		serviceTotalCount = 0;
		// Fallback in case no callback arrives; display_listview and the failure paths remove any
		// pending copy.
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		query_linkage_service_list(slideState[1]);
	}

	public void loadMoreData() {
		refreshTime = System.currentTimeMillis();
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		// Incremented before the query, so the page sent is the next one, e.g. 2 after the first
		// page of 10.
		currentPageIndex++;
		query_linkage_service_list(slideState[0]);
	}

	private void add_listener() {
		back.setOnClickListener(this);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
	}

	private void query_linkage_service_list(final String mySlideState) {
		JSONObject temp = new JSONObject();
		try {
			// Both values are sent as strings, e.g. {"currentPage":"2","pageSize":"10"}.
			temp.put("currentPage", "" + currentPageIndex);
			temp.put("pageSize", "" + pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String page = temp.toString();
		String fields = "";
		String sort = "";

		JSONObject goods_type_temp = new JSONObject();
		try {
			goods_type_temp.put("goodsType", "" + goodsType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String filter = goods_type_temp.toString();

		new LinkageServiceRequest(page, fields, sort, filter,
				new LinkageServiceRequest.onLinkageServiceRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						dismissLoadingDialog();
						// Drops the pending timeout and runs message 1 at once to stop the pull
						// animation; display_listview then removes and posts it again after
						// notifying the adapter.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						display_listview();
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						display_listview();

					}

					@Override
					public void onLinkageServiceListSuccess(
							LinkageServiceList linkageServiceList) {
						dismissLoadingDialog();
						// On refresh the lists are cleared before page 1 is added. Under type "0"
						// all three caches are cleared because the all-types response refills each
						// of them; otherwise only that type's cache is cleared.
						if (mySlideState.equals(slideState[1])) {
							list_goods.clear(); // 下拉
							if ("0".equals(goodsType)) {
								list_goods0.clear();
								list_goods1.clear();
								list_goods2.clear();
							} else if ("1".equals(goodsType)) {
								list_goods1.clear();
							} else if ("2".equals(goodsType)) {
								list_goods2.clear();
							}

						}
						// A null total keeps the previous value, which is 0 after refreshData, so
						// pull-up stays off.
						if (linkageServiceList.getTotal_count() != null) {
							serviceTotalCount = Integer
									.parseInt(linkageServiceList
											.getTotal_count());

						}
						// 所有
						if ("0".equals(goodsType)) {
							// Under type "0" each item also goes to the type-1 or type-2 cache by
							// getType, so a later tab switch can show it without a query. Items of
							// any other type stay only in list_goods0.
							list_goods0.addAll(linkageServiceList.getList_goods());
							for (LinkageService ls : linkageServiceList.getList_goods()) {
								if (ls.getType() == 1) {
									list_goods1.add(ls);
								} else if (ls.getType() == 2) {
									list_goods2.add(ls);
								}
							}
						} else if ("1".equals(goodsType)) {
							list_goods1.addAll(linkageServiceList.getList_goods());

						} else if ("2".equals(goodsType)) {
							list_goods2.addAll(linkageServiceList.getList_goods());
						}
						// On load-more this appends to the pages already shown; on refresh the
						// list was cleared above.
						list_goods.addAll(linkageServiceList.getList_goods());
						display_listview();
					}
				}).build();

	}

	protected void display_listview() {
		// The request may answer after the fragment has left its activity, in which case nothing
		// is updated.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHandler.removeMessages(1);
				SharedPreferencesUtils.getInstance(getActivity()).saveBoolean("service_list_inited", true);
				adapter.notifyDataSetChanged();
				// Example: a reply 300 ms after refreshTime posts message 1 500 ms later so the
				// pull indicator is still seen; a reply at 1500 ms sends it at once.
				if (System.currentTimeMillis() - refreshTime < 1000) {
					mHandler.sendEmptyMessageDelayed(1, 500);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * 设置上拉、下拉时显示的文字
	 */
	private void setPullToRefreshLable() {
		// 设置下拉加载数据时显示的文字
		ILoadingLayout startLoading = listView.getLoadingLayoutProxy(true,
				false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在刷新中...");
		startLoading.setReleaseLabel("释放即可刷新");

		// 设置上拉加载更多时显示的文字
		ILoadingLayout endLoading = listView
				.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("拼命加载中...");
		endLoading.setReleaseLabel("释放即可加载更多");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio0:
			goodsType = "0";
			// Clicking a RadioButton checks it, so this branch makes the clicked tab black and the
			// other two faded (alpha 30).
			if (radio0.isChecked()) {
				radio0.setTextColor(Color.rgb(0, 0, 0));
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio2.setTextColor(Color.rgb(0, 0, 0));
			}
			radio0.setBackgroundResource(R.drawable.msg_title_left_n);
			radio1.setBackgroundResource(R.drawable.msg_title_md_h);
			radio2.setBackgroundResource(R.drawable.msg_title_right_h);
			radio0.setChecked(true);

			// Shows only what earlier loads cached; nothing is requested here.
			list_goods.clear();
			if (list_goods0.size() > 0) {
				list_goods.addAll(list_goods0);
			}
			update_listview();

			break;
		case R.id.radio1:
			// This tab filters by type "2" and shows list_goods2, while radio2 below uses type "1"
			// and list_goods1.
			goodsType = "2";
			if (radio1.isChecked()) {
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio0.setTextColor(Color.rgb(0, 0, 0));
				radio2.setTextColor(Color.rgb(0, 0, 0));
			}
			radio1.setBackgroundResource(R.drawable.msg_title_md_n);
			radio0.setBackgroundResource(R.drawable.msg_title_left_h);
			radio2.setBackgroundResource(R.drawable.msg_title_right_h);
			radio1.setChecked(true);

			list_goods.clear();
			if (list_goods2.size() > 0) {
				list_goods.addAll(list_goods2);
			}
			update_listview();
			break;
		case R.id.radio2:
			goodsType = "1";
			if (radio2.isChecked()) {
				radio2.setTextColor(Color.rgb(0, 0, 0));
				radio1.setTextColor(Color.argb(30, 0, 0, 0));
				radio0.setTextColor(Color.argb(30, 0, 0, 0));
			} else {
				radio2.setTextColor(Color.argb(30, 0, 0, 0));
				radio1.setTextColor(Color.rgb(0, 0, 0));
				radio0.setTextColor(Color.rgb(0, 0, 0));
			}
			radio2.setBackgroundResource(R.drawable.msg_title_right_n);
			radio1.setBackgroundResource(R.drawable.msg_title_md_h);
			radio0.setBackgroundResource(R.drawable.msg_title_left_h);
			radio2.setChecked(true);
			// 更新数据集
			list_goods.clear();
			if (list_goods1.size() > 0) {
				list_goods.addAll(list_goods1);
			}
			// 更新UI
			update_listview();

			break;
		}
	}

	private void update_listview() {
		// Resets paging so the next pull-down starts at page 1; a total of 0 keeps pull-up off
		// until a refresh reports one.
		currentPageIndex = 1;
		serviceTotalCount = 0;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new adapter over the same list_goods object rebinds the list view to its
				// rebuilt contents.
				adapter = new LinkageServiceAdapter(getActivity(), list_goods);
				listView.setAdapter(adapter);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The same message serves the timeout, failure and display paths.
				listView.onSetCompleteText();
				// Example: with a total of 25 and 10 items shown, both directions are enabled;
				// once all 25 are shown, only pull-down remains.
				if (list_goods.size() < serviceTotalCount) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					setPullToRefreshLable();
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				break;
			}
		}
	};
}
