/*
 * Lets the user either renew several existing service bills or buy the service again through a SKU
 * picker. onCreate reads four things from the launching intent: the current bill, the list of
 * bills for the same service, the renewal SKU data and the bill id. It then shows the bills in a
 * list whose adapter reports each check or uncheck into billIds. The renew button sends the
 * selected ids as one comma-separated string and, on success, returns RESULT_OK to the caller. The
 * buy button opens a SelectSkuPopupWindow that writes the user's choices into skuMap,
 * skuMapCaption and num. Its buy action then either forwards a free order to ServiceBuyActivity or
 * creates a paid order on the server.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRenewalSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.usersdk.request.LinkageServiceRenewalRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceRenewalAdapter;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联动服务续费
 * 
 */
public class LinkageServiceRenewalActivity extends ImageLoadBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;   //返回按钮
	@ViewInject(R.id.renewal)
	TextView renewal;   //续费
	@ViewInject(R.id.buy)
	TextView buy;   //购买
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.listView)
	ListView listView;
	
	SelectSkuPopupWindow selectSkuPopupWindow;
	
	private LinkageServiceRenewalAdapter linkageServiceRenewalAdapter;
	/** 服务账单列表 */
	private List<LinkageServiceBill> linkageServiceBills;  
	private LinkageServiceBill bill;   //服务账单
	private LinkageServiceRenewalSku linkageServiceRenewalSku;   //续费的SKU
	/**
	 * Filled and emptied only by the adapter callback in display_view; being a set, checking the
	 * same bill twice keeps one id.
	 */
	private Set<String> billIds = new HashSet<String>();   //账单id集合
	private String billingId;   //账单id
	/**
	 * Quantity as text; it starts at "1", is replaced by the popup's onNum and is kept between
	 * popup openings. create_order parses it with Integer.valueOf.
	 */
	private String num = "1";  //数量
	/**
	 * Maps each SKU property name to the chosen value name; create_order hands it to
	 * LinkageServiceUtil.get_sku to pick the SKU.
	 */
	private Map<String, String> skuMap = new HashMap<String, String>();  //SKU的map集合
	/**
	 * Maps each SKU property name to the caption of its chosen value; only the free-order path
	 * uses it, to build the order description.
	 */
	private Map<String, String> skuMapCaption = new HashMap<String, String>();  //Caption的map集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_renewal);
		// Injection must run before add_listener and display_view, which use the injected views;
		// init must run before display_view, which passes linkageServiceBills to the adapter.
		ViewUtils.inject(this);
		init();
		add_listener();
		display_view();
	}
	
	private void display_view() {
		// The callback keeps billIds in step with the checked rows, so the renew button only sees
		// bills the user has ticked.
		linkageServiceRenewalAdapter = new LinkageServiceRenewalAdapter(this, linkageServiceBills, new LinkageServiceRenewalAdapter.SelectBillingCallBack() {
			@Override
			public void callBack(String billId, boolean isSelected) {
				if(isSelected) {
					billIds.add(billId);
				} else {
					billIds.remove(billId);
				}
			}
		});
		listView.setAdapter(linkageServiceRenewalAdapter);
		SlackerUtil.setListViewHeightBasedOnChildren(listView);
	}

	private void add_listener() {
		back.setOnClickListener(this);
		buy.setOnClickListener(this);
		renewal.setOnClickListener(this);
	}

	private void init() {
		// All four extras are read once here; bill must be present, because showSkuPouupWidow and
		// create_order read its picture, goods id and free flag without a null check.
		bill = (LinkageServiceBill)getIntent().getSerializableExtra(LinkageServiceUtil.LINKAGE_SERVICE_BILL);
		linkageServiceBills = (List<LinkageServiceBill>)getIntent().getSerializableExtra(LinkageServiceUtil.SAME_BILLS_LIST);
		linkageServiceRenewalSku = (LinkageServiceRenewalSku)getIntent().getSerializableExtra(LinkageServiceUtil.LINKAGE_SERVICE_RENEWAL_SKU);
		billingId = getIntent().getStringExtra(LinkageServiceUtil.BILL_ID);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back :   //返回
				finish();
				break;
			case R.id.renewal :   //续费
				// An empty selection stops here with a toast, so renewal_service is never called
				// with no ids.
				if(billIds.size() == 0) {
					toastShow("请至少选中一个服务才能续费");
				} else {
					renewal_service();
				}
				break;
			case R.id.buy :   //购买
				showSkuPouupWidow();
				break;
		}
	}

	/**
	 * 执行续费请求
	 */
	private void renewal_service() {
		// Joins the ids with a trailing comma, then strips the last one; e.g. ids 7 and 9 give
		// "7,9," and then "7,9". The order follows the HashSet's iteration, not the order in which
		// rows were ticked.
		String my_bills_id = "";
		for(String id : billIds) {
			my_bills_id += id + ",";
		}
		if(!"".equals(my_bills_id)) {
			my_bills_id = my_bills_id.substring(0, my_bills_id.length() -1);
		}
		
		String orderId = "";
		
		// The request receives the main bill id, the joined selected ids, an empty order id and
		// the session token; build() starts it, and the listener drives the loading dialog.
		new LinkageServiceRenewalRequest(billingId, my_bills_id, orderId, getToken(),new LinkageServiceRenewalRequest.onLinkageServiceRenewalRequestListener() {
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				dismissLoadingDialog();
				toastShow("数据异常");
			}
			
			@Override
			public void onLinkageServiceRenewalSuccess(String code, String msg) {
				dismissLoadingDialog();
				/** 续费成功，返回结果并关闭界面 */
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// -1 is Activity.RESULT_OK, and the activity's own intent is passed back
						// as the result data.
						setResult(-1, getIntent());
						finish();
					}
				});
			}
		}).build();
	}

	/**
	 * 购买 --> 展示popupwindow
	 */
	private void showSkuPouupWidow() {
		// Every time the popup opens, each property is reset to its first value and that value's
		// caption. This overwrites choices from an earlier opening, and an empty value list would
		// make get(0) throw.
		for(LinkageServiceSkuShow ss : linkageServiceRenewalSku.getSkuShow()) {   //带入默认值
			skuMap.put(ss.getName(), ss.getValue().get(0).getName());
			skuMapCaption.put(ss.getName(), ss.getValue().get(0).getValue().getCaption());   //设置Caption默认值
		}
		
		// Because the field is cleared first, a new popup is built on every tap, starting from the
		// defaults just written and the current num.
		selectSkuPopupWindow = null;
		if(selectSkuPopupWindow == null) {
			// The popup gets the shared skuMap plus callbacks that write into skuMap,
			// skuMapCaption and num, so create_order later reads whatever the user last picked.
			selectSkuPopupWindow = new SelectSkuPopupWindow(this, this, skuMap, linkageServiceRenewalSku.getSkuShow(), new SelectSkuPopupWindow.OnSelectSkuCallBack() {
				
				@Override
				public void onSku(String name, String value) {
					skuMap.put(name, value);
				}
				
				@Override
				public void onNum(String N) {
					num = N;
				}
				
				@Override
				public void onBuy() {
					create_order();
				}

				@Override
				public void onSkuCaption(String name, String Caption) {
					skuMapCaption.put(name, Caption);   //获取到每项选择的Caption
				}
			}, linkageServiceRenewalSku.getSku(), num, bill.getSmallPic().getUrl(), bill.getIsFree());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectSkuPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * 创建订单接口 -- 传参
	 */
	private void create_order() {
		// Converts the chosen property values into one SKU from the renewal SKU list; its id and
		// price go into the order.
		LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuMap, linkageServiceRenewalSku.getSku());
		List<LinkageServiceGoodsList> goods_list = new ArrayList<LinkageServiceGoodsList>();
		// The order holds one line: the bill's goods id, the parsed quantity and the chosen SKU
		// id.
		goods_list.add(new LinkageServiceGoodsList(bill.getGoodsId(), Integer.valueOf(num), sku.getId()));
		
		// A free flag of "1" sends the order to ServiceBuyActivity with no server call here; any
		// other value creates a paid order on the server.
		if("1".equals(bill.getIsFree())) {   //免费服务
			Intent intent = new Intent(LinkageServiceRenewalActivity.this,
					ServiceBuyActivity.class);
			// Each caption is put in front of the text built so far, then the final trailing comma
			// is removed. For example, captions A then B give "A,", then "B,A,", and finally
			// "B,A".
			String desc = "";
			Set<Map.Entry<String, String>> entrys = skuMapCaption.entrySet();
			for(Map.Entry<String, String> entry : entrys) {
				desc = entry.getValue() + "," + desc;
			}
			if(!"".equals(desc)) {
				desc = desc.substring(0, desc.length() - 1);
			}
			OrderInfo info = new OrderInfo(bill.getGoodsName(), desc, num, bill.getOriginalPrice(),
					sku.getPrice());
			info.setUrl(bill.getSmallPic().getUrl());	
			info.setGoods_list(goods_list);
			info.setSku_id(sku.getId());
		
			Bundle bundle = new Bundle();
			bundle.putSerializable("service_info", info);
			intent.putExtras(bundle);
			// These two extras tell ServiceBuyActivity that the order comes from renewal and which
			// bill it renews.
			intent.putExtra("IS_FROM_DETAIL", false);   //true - > ServiceDetailActivity, false -- > renewal_service
			intent.putExtra("RENEWAL_BILL_ID", billingId);   //only renweal_service
			
			startActivity(intent);
		} else {   //付费服务
			/** 创建订单 */
			String user_token = AccountSP.getInstance(this).getToken();
			// This path takes the token from AccountSP rather than getToken() and sends the bill's
			// own SKU id next to the goods list.
			new LinkageServiceOrderCreateRequest(user_token, goods_list, bill.getSkuId(), new LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener() {
				
				@Override
				public void onRequestStart() {
					showLoadingDialog();
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					Log.d("", "---------> " + msg);
					
					toastShow(msg);
					
					dismissLoadingDialog();
				}
				
				@Override
				public void onRequestException(ApiException exception) {
					Log.d("", "---------> exception");
					toastShow("抱歉，提交失败，请检查网络 ");
					
					dismissLoadingDialog();
				}
				
				@Override
				public void onLinkageServiceOrderCreateSuccess(LinkageOrderCreateResponse content) {
					Log.d("", "---------> " + content);
					
					// The user moves to the my-services screen only when the response carries a
					// non-empty order id; otherwise they stay on this screen.
					dismissLoadingDialog();
					/** 返回了orderID时，进入我的服务列表 */
					if(null != content &&
							!TextUtils.isEmpty(content.getOrderId())) {
						Intent intent = new Intent(LinkageServiceRenewalActivity.this, V2LinkageServiceMyServiceActivity.class);
						
						startActivity(intent);
					}
				}
			}).build();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
