/*
 * Shows the signed-in user's list of linkage-service bills as a paged, filterable pull-to-refresh
 * list, and drives renewal and re-purchase from it. Each load builds page and filter JSON in
 * query_my_bill_list, then sends a bills request. Its callback fills bills_list, then initDateView
 * updates the visible views and ends the refresh through mHandler's message 1. filter_button_num
 * is the shared state that picks the filter for every reload. Renewal starts in the adapter's
 * callback, which opens the SKU popup; its buy action calls create_order, which either hands off
 * to ServiceBuyActivity or creates an order directly.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMyBillsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRenewalSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceMyBillsRequest;
import com.bridatec.usersdk.request.LinkageServiceMyBillsRequest.onLinkageServiceMyBillsRequestListener;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest.onLinkageServiceOrderCancelRequestListener;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener;
import com.bridatec.usersdk.request.LinkageServiceRenewalRequest;
import com.bridatec.usersdk.request.LinkageServiceRenewalRequest.onLinkageServiceRenewalRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceMyBillAdapter;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceMyBillAdapter.OnBillItemCallBack;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.MyServiceFilterPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow.OnSelectSkuCallBack;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务列表
 * */
public class LinkageServiceMyServiceActivity extends ImageLoadBaseActivity implements OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.bill_filter)
	ImageView bill_filter;
	@ViewInject(R.id.service_linear)
	View service_linear;
	@ViewInject(R.id.no_service_linear)
	View no_service_linear;
	@ViewInject(R.id.service_payed_listView)
	PullToRefreshListView service_payed_listView;
	@ViewInject(R.id.linkage_service_go_buy)
	ImageView linkage_service_go_buy;
	@ViewInject(R.id.title_layout)
	View title_layout;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.tvNoDataIcon)
	TextView tvNoDataIcon;
	
	/**
	 * Index of the selected filter, 0 to 6; both refresh listeners map it to a pair of status and
	 * isFree values, so any new filter needs cases in both listeners and in onClick.
	 */
	private int filter_button_num = 0;
	/**
	 * Status values sent as the "status" filter; index 3 sends two values joined by a comma in one
	 * string.
	 */
	private String[] bill_status = new String[]{"1","2","3","1,2"};
	private String[] free_status = new String[]{"0","1"};
	/**
	 * Index 1 ("down") marks a pull-down reload that replaces the list; index 0 ("up") marks a
	 * page that is appended.
	 */
	private String[] slideState = new String[]{"up","down"};
	private List<LinkageServiceBill> bills_list;
	private LinkageServiceMyBillAdapter myBillAdapter;
	private boolean isSuccuss;
	private boolean hasBills = false;
	/**
	 * Kept as text and parsed with Integer.valueOf in create_order, so the popup must report a
	 * numeric count.
	 */
	private String num = "1";//购买数量，默认为1。
	private String billingId;
	private String orderId;
	/**
	 * Total reported by the server, compared with bills_list.size() to decide whether another page
	 * can be pulled.
	 */
	private int billTotalCount = 0;
	private int currentPageIndex = 1;
	private int pageSize = 10;
	/**
	 * Message 1 ends the refresh animation and sets the pull mode. It is sent with a TIMEOUT delay
	 * when a load starts, then removed and resent once the load ends, so the list stops refreshing
	 * even if no callback arrives.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				service_payed_listView.onSetCompleteText();
				// Example: 20 loaded of 23 total allows pulling up for page 3; 23 of 23 leaves
				// only pull-down.
				if(bills_list.size() < billTotalCount){
					service_payed_listView.setMode(Mode.BOTH);
					// Reapplied after switching to BOTH so the pull labels match the new mode.
					setPullToRefreshLable(service_payed_listView);
				}else{
					service_payed_listView.setMode(Mode.PULL_FROM_START);
				}
				break;
			}
		};
	};
	private boolean isSearchActivate;
	
	MyServiceFilterPopupWindow myServiceFilterPopupWindow;
	ServiceAlertPopupWindow activateAlertPopupWindow;
	SelectSkuPopupWindow selectSkuPopupWindow;
	/**
	 * Static handle to the latest instance, assigned at the end of onCreate.
	 */
	public static LinkageServiceMyServiceActivity mLinkageServiceMyServiceActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, and injection must run before initView,
		// which uses the injected views.
		setContentView(R.layout.linkage_service_my_service);
		
		// Cleared here and set true again after each completed view update in initDateView.
		SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean("MY_SERVICE_LIST_INITED", false);
		ViewUtils.inject(this);
		initView();
		add_listener();
		mLinkageServiceMyServiceActivity = this;
	}
	
	/**
	 * Reads the launch extras, wires the adapter and the list, then picks the first load. If the
	 * launch reports a renewal payment result, renew or cancel comes first. A request from
	 * elsewhere for the filtered list opens at filter 3. Any other launch loads the full list.
	 */
	private void initView(){
		billingId = getIntent().getStringExtra("RENEWAL_BILL_ID");
		orderId = getIntent().getStringExtra("RENEWAL_ORDER_ID");
		isSuccuss = getIntent().getBooleanExtra("isPaySuccess", false);
		isSearchActivate = getIntent().getBooleanExtra("isSearchActivate", false);
		
		bills_list = new ArrayList<LinkageServiceBill>();
		myBillAdapter = new LinkageServiceMyBillAdapter(this, bills_list, options, animateFirstListener, new OnBillItemCallBack() {
			
			@Override
			public void onShowSKUWindow(final LinkageServiceBill bill, final LinkageServiceRenewalSku linkageServiceRenewalSku) {
				// The adapter may call back off the UI thread, so showing the popup is posted to
				// it.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showSkuPouupWidow(bill, linkageServiceRenewalSku);
					}
				});
			}

			@Override
			public void onShowActivateNumLimit() {
				showActivateAlertPouupWidow();
			}
		});
		service_payed_listView.setAdapter(myBillAdapter);
		setPullToRefreshLable(service_payed_listView);
		service_payed_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cases 3 to 6 map to bill_status indexes 1, 0, 2 and 3 in that order; index is
				// not value.
				switch(filter_button_num){
				case 0:
					refreshData("","");
					break;
				case 1:
					refreshData("",free_status[0]);
					break;
				case 2:
					refreshData("",free_status[1]);
					break;
				case 3:
					refreshData(bill_status[1],"");
					break;
				case 4:
					refreshData(bill_status[0],"");
					break;
				case 5:
					refreshData(bill_status[2],"");
					break;
				case 6:
					refreshData(bill_status[3],"");
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				switch(filter_button_num){
				case 0:
					loadMoreData("","");
					break;
				case 1:
					loadMoreData("",free_status[0]);
					break;
				case 2:
					loadMoreData("",free_status[1]);
					break;
				case 3:
					loadMoreData(bill_status[1],"");
					break;
				case 4:
					loadMoreData(bill_status[0],"");
					break;
				case 5:
					loadMoreData(bill_status[2],"");
					break;
				case 6:
					loadMoreData(bill_status[3],"");
					break;
				}
			}
		});
		
		// The loading dialog is dismissed only in the bills or renewal callbacks.
		showLoadingDialog();
		if (billingId != null) {
			if (isSuccuss) {
				// renewal_service reloads the full list only after the renewal succeeds.
				renewal_service();
			} else if (null != orderId) {
				toastShow("支付失败,请重新进行续费!");
				// The failed order is cancelled and its result ignored while the full list reloads
				// in parallel.
				delete_order(orderId);
				refreshData("","");
			}
		} else if (isSearchActivate) {//跳转过来需要筛选“待激活的”订单
			filter_button_num = 3;
			refreshData(bill_status[1],"");
		} else {
			refreshData("","");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending end-of-refresh message so it cannot touch the list after the activity is
		// gone.
		mHandler.removeMessages(1);
	}

	private void add_listener(){
		back.setOnClickListener(this);
		bill_filter.setOnClickListener(this);
		linkage_service_go_buy.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
	}
	
	/** 下拉刷新init **/
	public void refreshData(String bill_status,String isFree) {
		setRefreshTime();
		currentPageIndex = 1;
		billTotalCount = 0;
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		query_my_bill_list(bill_status, isFree,slideState[1]);
	}

	/** 上拉加载更多init **/
	public void loadMoreData(String bill_status,String isFree) {
		setRefreshTime();
		mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
		// The page number is advanced before the request goes out, so query_my_bill_list sends the
		// next page.
		++currentPageIndex;
		query_my_bill_list(bill_status, isFree,slideState[0]);
	}

	/** 获取用户所有的订单 **/
	private void query_my_bill_list(String bill_status,String isFree,final String mySlideState) {
		String user_token = AccountSP.getInstance(this).getToken();
		JSONObject temp = new JSONObject();
		try {
			temp.put("currentPage", ""+currentPageIndex);
			temp.put("pageSize", ""+pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String page = temp.toString();
		JSONObject temp1 = new JSONObject();
		// Empty strings mean "no constraint" for either key, so only non-empty values enter the
		// filter object.
		if(!bill_status.equals("")){
			try {
				temp1.put("status", bill_status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!isFree.equals("")){
			try {
				temp1.put("isFree", isFree);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String filter;
		if(temp1.toString().equals("{}")){
			filter = "";
		}else{
			filter = temp1.toString();
		}
		String sort = "";
		String fields = "";
		new LinkageServiceMyBillsRequest(user_token, page, fields, sort, filter,
				new onLinkageServiceMyBillsRequestListener() {
					
					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						dismissLoadingDialog();
						// Removing the TIMEOUT message and sending message 1 at once ends the
						// refresh now instead of after the delay.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						toastShow(msg);
						initDateView();
					}
					
					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						toastShow(res.getString(R.string.common_net_error));
						initDateView();
					}

					@Override
					public void onLinkageServiceMyBillsSuccess(
							LinkageServiceMyBillsList myBillsList) {
						dismissLoadingDialog();
						// Only a pull-down reload clears the list; a loaded page is appended to
						// what is already shown.
						if (mySlideState.equals(slideState[1])) {
							bills_list.clear();
						}
						if(null != myBillsList.getTotal_count()){
							// Parsed only when present; the server must send numeric text here. A
							// missing count keeps the value set earlier, which is 0 after a
							// pull-down reload.
							billTotalCount = Integer.parseInt(myBillsList.getTotal_count());
						}
						bills_list.addAll(myBillsList.getBills_list());
						if(bills_list.size()>0){
							hasBills = true;
						}else{
							hasBills = false;
						}
						initDateView();
					}
				}).build();
	}
	
	/**
	 * Applies the load result to the views on the UI thread; it also runs after failures, with
	 * whatever bills_list holds then.
	 */
	private void initDateView(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Any pending end-of-refresh message is dropped first; each branch below sends its
				// own.
				mHandler.removeMessages(1);
				if(!CUtil.isNetworkConnected(LinkageServiceMyServiceActivity.this)){//没有网络
					mHandler.sendEmptyMessage(1);
					// With no network the list is emptied but still shown with its filter button,
					// not the empty-state view.
					bills_list.clear();
					bill_filter.setVisibility(View.VISIBLE);
					service_linear.setVisibility(View.VISIBLE);
					no_service_linear.setVisibility(View.GONE);
					SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean("MY_SERVICE_LIST_INITED", true);
					myBillAdapter.notifyDataSetChanged();
				}else{
					// The one-shot flag from the launch extras is handled on the first result
					// only. If that filtered load found nothing, the index falls back to 0 and a
					// full reload starts. This return skips the refresh end and the INITED flag,
					// which that reload sets.
					if(isSearchActivate){//筛选标识只生效一次，置为false
						isSearchActivate = false;
						if(!hasBills){//当没有待激活的订单时， 直接跳到全部页面，并加载相应数据
							filter_button_num = 0;
							refreshData("","");
							return;
						}else{//存在待激活的订单时，显示BottomView
							bottom_layout.setVisibility(View.VISIBLE);
							bill_filter.setVisibility(View.VISIBLE);
						}
					}else{
						bottom_layout.setVisibility(View.GONE);
					}
					// Only the unfiltered view switches to the empty-state layout; a filter that
					// matches nothing keeps the list visible with no rows.
					if(filter_button_num == 0){//全部
						if(hasBills){
							bill_filter.setVisibility(View.VISIBLE);
							service_linear.setVisibility(View.VISIBLE);
							no_service_linear.setVisibility(View.GONE);
						}else{
							bill_filter.setVisibility(View.GONE);
							service_linear.setVisibility(View.GONE);
							no_service_linear.setVisibility(View.VISIBLE);
						}
					}
					if(refreshInterval()<1000){//1秒内完成刷新时延迟结束刷新
						mHandler.sendEmptyMessageDelayed(1,TIME_DELAYED);
					}else{
						mHandler.sendEmptyMessage(1);
					}
					SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean("MY_SERVICE_LIST_INITED", true);
					myBillAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/** 续费 **/
	private void renewal_service() {
		String billingIds = "";
		new LinkageServiceRenewalRequest(billingId, billingIds, orderId, getToken(),
				new onLinkageServiceRenewalRequestListener() {
					
					@Override
					public void onRequestStart() {
						showLoadingDialog();
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						dismissLoadingDialog();
						toastShow("续费失败");
					}
					
					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
						toastShow("续费失败");
					}

					@Override
					public void onLinkageServiceRenewalSuccess(String code, String msg) {
						dismissLoadingDialog();
						refreshData("","");
					}
				}).build();
	}
	
	/** 删除订单 **/
	private void delete_order(String orderId){
		String user_token = AccountSP.getInstance(this).getToken();
		List<Map<String,String>> delete_orders = new ArrayList<Map<String,String>>();
		Map<String,String> order = new HashMap<String, String>();
		order.put("order_id", orderId);
		delete_orders.add(order);
		String del_orders = FastJsonTools.createJsonString(delete_orders);
		new LinkageServiceOrderCancelRequest(user_token, 2, del_orders, "",
				new onLinkageServiceOrderCancelRequestListener() {
					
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
					public void onLinkageServiceOrderCancelSuccess() {
					}
				}).build();
	}
	
	/**
	 * Current choice for each spec name of the open SKU popup. It is seeded in showSkuPouupWidow,
	 * updated by the popup's callbacks and read by get_sku in create_order.
	 */
	private Map<String,String> skuMap = new HashMap<String, String>();
	/**
	 * Captions shown for the chosen values, keyed by spec name; create_order joins them into the
	 * order description.
	 */
	private Map<String,String> skuMapCaption = new HashMap<String, String>();
	
	private void create_order(LinkageServiceBill bill, LinkageServiceRenewalSku linkageServiceRenewalSku){
		// sku is dereferenced without a check, so get_sku must find a match for the current
		// selections.
		LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuMap, linkageServiceRenewalSku.getSku());
		// One goods entry: the bill's goods id, the chosen quantity and the matched SKU id.
		List<LinkageServiceGoodsList> goods_list = new ArrayList<LinkageServiceGoodsList>();
		goods_list.add(new LinkageServiceGoodsList(bill.getGoodsId(), Integer.valueOf(num), sku.getId()));
		// A bill whose isFree is "1" goes to ServiceBuyActivity with an OrderInfo; any other bill
		// creates the order here at once.
		if("1".equals(bill.getIsFree())){
			Intent intent = new Intent(LinkageServiceMyServiceActivity.this,ServiceBuyActivity.class);
			String desc = "";
			Set<Entry<String, String>> captionEntries = skuMapCaption.entrySet();
			for (Entry<String, String> captionEntry : captionEntries) {
				// Each caption is prepended with a comma. Example: iterating "A" then "B" gives
				// "A," then "B,A,", and the trim below leaves "B,A". Order follows HashMap
				// iteration, not the popup.
				desc = captionEntry.getValue() + "," + desc;
			}
			if(!"".equals(desc)){
				desc = desc.substring(0, desc.length() - 1);
			}
			OrderInfo info = new OrderInfo(bill.getGoodsName(),desc,num,bill.getOriginalPrice(),sku.getPrice());
			info.setUrl(bill.getSmallPic().getUrl());
			info.setGoods_list(goods_list);
			info.setSku_id(sku.getId());
			Bundle bundle = new Bundle();
			bundle.putSerializable("service_info", info);
			intent.putExtras(bundle);
			intent.putExtra("IS_FROM_DETAIL", false);
			// Carries the bill id so the buy screen can pass it back as RENEWAL_BILL_ID when it
			// relaunches this list.
			intent.putExtra("RENEWAL_BILL_ID",bill.getId());
			startActivity(intent);
		}else{
			String user_token = AccountSP.getInstance(this).getToken();
			new LinkageServiceOrderCreateRequest(user_token, goods_list, sku.getId(),
					new onLinkageServiceOrderCreateRequestListener() {
						
						@Override
						public void onRequestStart() {
							showLoadingDialog();
						}
						
						@Override
						public void onRequestFailed(String code, String msg) {
							Log.d("", "---------> " + msg);
							toastShow(code,msg);
							dismissLoadingDialog();
						}
						
						@Override
						public void onRequestException(ApiException e) {
							Log.d("", "---------> exception");
							toastShow("抱歉，提交失败，请检查网络 ");
							dismissLoadingDialog();
						}

						@Override
						public void onLinkageServiceOrderCreateSuccess(
								LinkageOrderCreateResponse content) {
							Log.d("", "---------> " + content);
							dismissLoadingDialog();
							// A new instance of this list is opened only when the response carries
							// a non-empty order id.
							if(content != null && !TextUtils.isEmpty(content.getOrderId())){
								Intent intent = new Intent(LinkageServiceMyServiceActivity.this,LinkageServiceMyServiceActivity.class);
								startActivity(intent);
							}
						}
					}).build();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_layout:
			// Goes back to the unfiltered list; setRefreshing starts the list's refresh, which
			// reaches onPullDownToRefresh with the new index.
			filter_button_num = 0;
			bottom_layout.setVisibility(View.GONE);
			toastShow("点击右上角筛选按钮可切换分类");
			service_payed_listView.setRefreshing();
			break;
		case R.id.back:
			finish();
			break;
		// Each filter choice stores its index, refreshes the list with it, closes the filter popup
		// and hides the bottom bar.
		case R.id.filter_all:
			filter_button_num = 0;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_free:
			filter_button_num = 1;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_charge:
			filter_button_num = 2;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_activate:
			filter_button_num = 3;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_unactivate:
			filter_button_num = 4;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_overdue:
			filter_button_num = 5;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_unoverdue:
			filter_button_num = 6;
			service_payed_listView.setRefreshing();
			dismissFilterPouupWidow();
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.bill_filter://筛选
			showFilterPouupWidow();
			break;
		case R.id.linkage_service_go_buy:
			// -1 is the value of RESULT_OK.
			setResult(-1);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showFilterPouupWidow(){
		// Clearing the field first means a new popup is built on every call, always with the
		// current filter index.
		myServiceFilterPopupWindow = null;
		if (myServiceFilterPopupWindow == null) {
			myServiceFilterPopupWindow = new MyServiceFilterPopupWindow(
					this,this,filter_button_num);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myServiceFilterPopupWindow.showAsDropDown(title_layout);
			}
		});
	}
	
	private void dismissFilterPouupWidow(){
		// The field is cleared inside the posted runnable, after dismiss, so a later show builds a
		// new window.
		if(myServiceFilterPopupWindow != null){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					myServiceFilterPopupWindow.dismiss();
					myServiceFilterPopupWindow = null;
				}
			});
			
		}
	}
	
	private void showActivateAlertPouupWidow() {
		// A new alert is built on each call; its cancel view only dismisses it.
		activateAlertPopupWindow = new ServiceAlertPopupWindow(this,
				R.layout.activate_service_alert_window,
				new InitPopupWindow() {
					@Override
					public void init(View view) {
						TextView cancel = (TextView) view.findViewById(R.id.cancel);
						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								activateAlertPopupWindow.dismiss();
							}
						});
					}
				});
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activateAlertPopupWindow.showAtLocation(service_linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void dismissActivateAlertPouupWidow(){
		if(activateAlertPopupWindow != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activateAlertPopupWindow.dismiss();
					activateAlertPopupWindow = null;
				}
			});
			
		}
	}
	
	private void showSkuPouupWidow(final LinkageServiceBill bill,final LinkageServiceRenewalSku linkageServiceRenewalSku){
		// Seeds the selection with the first value of each spec, then adds the first SKU's detail
		// captions. Each spec needs at least one value, and the SKU list at least one entry, for
		// get(0) to succeed.
		for (LinkageServiceSkuShow ss : linkageServiceRenewalSku.getSkuShow()) {
			skuMap.put(ss.getName(),ss.getValue().get(0).getName());
			skuMapCaption.put(ss.getName(),ss.getValue().get(0).getValue().getCaption());
		}
		for (LinkageServiceSkuDetail detail : linkageServiceRenewalSku.getSku().get(0).getSkuDetail()) {
			skuMap.put(detail.getName(),detail.getCaption());
		}
		System.out.println("url ------- > " + bill.getSmallPic().getUrl());
		selectSkuPopupWindow = null;
		if (selectSkuPopupWindow == null) {
			selectSkuPopupWindow = new SelectSkuPopupWindow(
					this,this,skuMap,linkageServiceRenewalSku.getSkuShow(),new OnSelectSkuCallBack() {
						
						@Override
						public void onSku(String name,String valueName) {
							// Each selection change in the popup updates the shared maps, so
							// create_order later sees the latest choice.
							skuMap.put(name, valueName);
						}
						
						@Override
						public void onSkuCaption(String name,String valueCaption){
							skuMapCaption.put(name, valueCaption);
						}
						
						@Override
						public void onNum(String num) {
							LinkageServiceMyServiceActivity.this.num = num;
						}

						@Override
						public void onBuy() {
							// Buying uses the bill and SKU data captured when this popup opened.
							create_order(bill, linkageServiceRenewalSku);
						}
					},linkageServiceRenewalSku.getSku(),num,bill.getSmallPic().getUrl(),bill.getIsFree());
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				selectSkuPopupWindow.showAtLocation(service_linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK passes the OK result on to this screen's caller and
		// reloads the list.
		if (1 == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			service_payed_listView.setRefreshing();
		}
	}
	
}
