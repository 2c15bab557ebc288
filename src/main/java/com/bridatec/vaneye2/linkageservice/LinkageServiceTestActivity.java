/*
 * Shows a list of linkage services built from one hard-coded LinkageService, with paging code that
 * can replace or extend it from the server. refreshData and loadMoreData set the page index and
 * call query_linkage_service_list with "down" or "up". The query packs the paging and filter
 * values as JSON strings. Its success callback clears the lists on "down", sorts the results by
 * goodsType into list_goods0, list_goods1 and list_goods2, and appends them to list_goods, which
 * is the list the adapter shows. Message what 1 on mHandler is used as a timeout: each request
 * arms it with TIMEOUT, and the callbacks cancel and resend it.
 */
package com.bridatec.vaneye2.linkageservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageService;
import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.usersdk.domain.linkage.LinkageServiceList;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceTestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkageServiceTestActivity extends ImageLoadBaseActivity implements View.OnClickListener {

	

	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared in
	 * this class.
	 */
	public static LinkageServiceTestActivity mLinkageServiceActivity;
	
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.listView)
	ListView listView;   //列表
	LinkageServiceTestAdapter adapter;

	/**
	 * The same list object is given to the adapter in initView, so later clear and addAll calls
	 * change what the list shows after notifyDataSetChanged.
	 */
	private List<LinkageService> list_goods;  //所有服务列表 -> 显示到界面上
	private List<LinkageService> list_goods0 = new ArrayList<LinkageService>();   //所有商品列表
	private List<LinkageService> list_goods1 = new ArrayList<LinkageService>();   //机器猫列表
	private List<LinkageService> list_goods2 = new ArrayList<LinkageService>();   //健康宝列表
	/**
	 * Index 1, "down", marks a refresh that replaces the lists; index 0, "up", marks a page
	 * appended to them.
	 */
	private String[] slideState = {"up", "down"};
	private int serviceTotalCount = 0; // 服务数量
	private int currentPageIndex = 1; // 当前页，默认从1开始
	private int pageSize = 10; // 每页大小，默认为10
	private String goodsType = "2";   //搜索商品类别，默认为健康宝，机器猫为1，全部为0
	private String searchStr = "";   //搜索内容
	private boolean issucess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_test);
		mLinkageServiceActivity = this;
		ViewUtils.inject(this);
		initView();
		
		add_listener();
	}

	private void initLoad() {
		
	}

	private void initView() {
		// If the intent carries no "searchStr", this yields null, and the filter later receives
		// the text "null" through string concatenation.
		searchStr = getIntent().getStringExtra("searchStr");
		/** 构造测试用的商品列表 */
		list_goods = new ArrayList<LinkageService>();
		LinkageService ls = new LinkageService();
		ls.setCurrentPrice("0.00");
		ls.setId("123456");
		ls.setIsBonus(0);
		ls.setIsFree("0");
		ls.setName("test");
		ls.setOriginalPrice("1");
		ls.setSales("1");
		LinkageServiceImage image = new LinkageServiceImage();
		image.setName("x");
		image.setPixel("1");
		image.setUrl("www");
		ls.setSmallPic(image);
		ls.setType(1);
		
		list_goods.add(ls);
		adapter = new LinkageServiceTestAdapter(this, list_goods);
		listView.setAdapter(adapter);
	}

	private void add_listener() {
		back.setOnClickListener(this);
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// The refresh time is recorded so that display_listview can measure refreshInterval
		// afterwards.
		setRefreshTime();   //开始刷新
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);   //设置超时
		
		// Paging restarts from page 1, and the success callback clears the lists because the state
		// passed is "down".
		currentPageIndex = 1;   //设置当前刷新列表为第一页
		serviceTotalCount = 0;   //服务总数清零
		
		query_linkage_service_list(slideState[1]);   // 查询联动服务列表
	}

	/**
	 * 加载数据
	 */
	public void loadMoreData() {
		setRefreshTime();
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);   //设置超时
		// The page index moves ahead before the request; a failed request does not move it back.
		currentPageIndex++;   //页面+1  刷新更多
		
		query_linkage_service_list(slideState[0]);   // 查询联动服务列表，加载下一页
	}

	/**
	 * 查询联动服务列表
	 * @param mySlideState1
	 */
	private void query_linkage_service_list(String mySlideState1) {
		String page;   //分页信息
		String fields;   //域合集，多个域以逗号分隔，非必填
		String sort;   //排序合集，多个排序条件’升序降序使用()，排序字段必须包含在’fields’字段中，非必填
		String filter;   //条件合集，多个条件以逗号分隔（逗号代表多个条件同时满足，即AND的意思，），非必填
		
		// For example, page 1 with the default size gives {"currentPage":"1","pageSize":"10"},
		// with both values sent as strings.
		JSONObject temp = new JSONObject();
		try {
			temp.put("currentPage", "" + currentPageIndex);   //当前在第几页
			temp.put("pageSize", "" + pageSize);   //每页信息数量
		} catch (JSONException e) {
			e.printStackTrace();
		}
		page = temp.toString();
		
		fields = "";
		sort = "";
		
		// The filter holds the goods type and the search text, e.g.
		// {"goodsType":"2","searchStr":"abc"}.
		JSONObject goods_type_temp = new JSONObject();
		try {
			goods_type_temp.put("goodsType", "" + goodsType);   //商品种类
			goods_type_temp.put("searchStr", "" + searchStr);   //记录搜索的信息
		} catch (JSONException e) {
			e.printStackTrace();
		}
		filter = goods_type_temp.toString();
		
		new LinkageServiceRequest(page, fields, sort, filter, new LinkageServiceRequest.onLinkageServiceRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				// On failure the pending timeout is removed and message 1 is sent at once, so its
				// handling runs now instead of after TIMEOUT.
				dismissLoadingDialog();
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(1);
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException exception) {
				dismissLoadingDialog();
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(1);
				toastShow("网络异常");
			}

			@Override
			public void onLinkageServiceListSuccess(
					LinkageServiceList linkageServiceList) {
				dismissLoadingDialog();
				
				// Only a refresh empties the lists; a load-more keeps earlier pages and appends to
				// them.
				if(mySlideState1.equals(slideState[1])) {   //刷新一次
					list_goods.clear();
					list_goods0.clear();
					list_goods1.clear();
					list_goods2.clear();
				}
				
				// The total is kept only when the server sends one; Integer.parseInt throws if
				// that text is not a number.
				if (linkageServiceList.getTotal_count() != null)
					serviceTotalCount = Integer.parseInt(linkageServiceList
							.getTotal_count()); // 设置服务总数
				
				// For type "0", the page is split by service type: type 1 goes to list_goods1 and
				// type 12 goes to list_goods2. For types "1" and "2", the matching list is
				// replaced by this page.
				if("0".equals(goodsType)) {
					list_goods0 = linkageServiceList.getList_goods();
					for(LinkageService ls : list_goods0) {
						if(ls.getType() == 1) {
							list_goods1.add(ls);
						} else if(ls.getType() == 12) {
							list_goods2.add(ls);
						}
					}
				} else if("1".equals(goodsType)) {
					list_goods1 = linkageServiceList.getList_goods();
				} else if("2".equals(goodsType)) {
					list_goods2 = linkageServiceList.getList_goods();
				}
				// Whatever the goods type, every item of the page is added to the displayed list.
				list_goods.addAll(linkageServiceList.getList_goods()); // 加入服务列表
				display_listview();
			}
		}).build();
	}
	
	

	/**
	 * 刷新服务列表显示
	 */
	protected void display_listview() {
		LinkageServiceTestActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The timeout armed by the request is cancelled before the list is redrawn.
				mHandler.removeMessages(1);   //取消消息队列中的Message
				adapter.notifyDataSetChanged();
				
				// If less than 1000 ms have passed since setRefreshTime, message 1 is delayed by
				// TIME_DELAYED; otherwise it is sent at once.
				if (refreshInterval() < 1000) {
					mHandler.sendEmptyMessageDelayed(1,
							TIME_DELAYED);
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
				default:
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		System.out.println("click ------- > ");
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;
		}
	}
}
