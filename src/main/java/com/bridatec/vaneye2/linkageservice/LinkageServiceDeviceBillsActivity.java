/*
 * Lists the services billed under one device, split into an open list and a closed list. The
 * device id and type are read from the launching intent, and each onResume or adapter button
 * callback queries the server with the saved account token. A successful reply refills two
 * long-lived lists, then binds or refreshes their adapters on the UI thread. The adapters are
 * created once over those same list objects, so later queries only clear, refill and notify.
 */
package com.bridatec.vaneye2.linkageservice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceEpGood;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceEpGoodsListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceEpGoodsAdapter;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动服务-某个设备下面的账单
 *
 */
public class LinkageServiceDeviceBillsActivity extends BaseActivity 
                                               implements View.OnClickListener, LinkageServiceEpGoodsAdapter.EpGoodsCallBack{

	@ViewInject(R.id.back)
	ImageView back;
	
	@ViewInject(R.id.title)
	private TextView title;
	
	// 开启的服务列表
	@ViewInject(R.id.openListView)
	MyListView openListView;
	// 关闭的服务列表
	@ViewInject(R.id.closeListView)
	MyListView closeListView;
	
	/**
	 * Created on the first successful query and then kept. Each wraps its list by reference, so
	 * refilling that list and calling notifyDataSetChanged is enough to redraw.
	 */
	private LinkageServiceEpGoodsAdapter openAdapter;
	private LinkageServiceEpGoodsAdapter closeAdapter;
	
	/**
	 * Read once in init; if either is null or empty, query_eo_goods_list returns early and no
	 * request is sent.
	 */
	private String ep_id;
	private String ep_type;
	
	/**
	 * setData clears and refills these same instances instead of replacing them, which the
	 * adapters rely on.
	 */
	private List<LinkageServiceEpGood> open_goods_list = new ArrayList<LinkageServiceEpGood>();
	private List<LinkageServiceEpGood> close_goods_list = new ArrayList<LinkageServiceEpGood>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_device_bills_activity);
		// Injection must follow setContentView so the annotated views resolve before title is set
		// below.
		ViewUtils.inject(this);
		
		title.setText("服务");
		
		init();
		add_listener();
	}
	
	private void init() {
		ep_id = getIntent().getStringExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_ID);
		ep_type = getIntent().getStringExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_TYPE);
	}
	
	private void add_listener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	// 服务-查询某个设备下的账单列表
	private void query_eo_goods_list(){
		if(TextUtils.isEmpty(ep_id) || TextUtils.isEmpty(ep_type)) return;
		String user_token = AccountSP.getInstance(this).getToken();
		// Failure shows the server's message, and an exception shows a generic network toast. Only
		// success touches the lists, so earlier results stay on screen after an error.
		new LinkageServiceEpGoodsListRequest(user_token, ep_id, ep_type, new LinkageServiceEpGoodsListRequest.onLinkageServiceEpGoodsListRequestListener() {
			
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
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("网络异常");
			}
			
			@Override
			public void onLinkageServiceEpGoodsListSuccess(List<LinkageServiceEpGood> ep_goods_list) {
				dismissLoadingDialog();

				// The lists must be split before the adapters are bound or notified, or the views
				// would show the previous split.
				setData(ep_goods_list);
				initDateView();
			}
		}).build();
	}
	
	private void initDateView(){
		// runOnUiThread puts the adapter work on the main thread, whichever thread delivers the
		// callback.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (openAdapter == null) {
					openAdapter = new LinkageServiceEpGoodsAdapter(LinkageServiceDeviceBillsActivity.this, open_goods_list, LinkageServiceDeviceBillsActivity.this);
					openListView.setAdapter(openAdapter);
				} else {
					openAdapter.notifyDataSetChanged();
				}
				
				if (closeAdapter == null) {
					closeAdapter = new LinkageServiceEpGoodsAdapter(LinkageServiceDeviceBillsActivity.this, close_goods_list, LinkageServiceDeviceBillsActivity.this);
					closeListView.setAdapter(closeAdapter);
				} else {
					closeAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onButtoncallBack() {
		// An action in either adapter reloads everything, so both lists follow the server's new
		// state.
		query_eo_goods_list();
	}
	
	private void setData(List<LinkageServiceEpGood> ep_goods_list){
		open_goods_list.clear();
		close_goods_list.clear();

		// For example, three goods typed "4", "1" and null give one open item and two closed ones.
		// Calling equals on the literal keeps a null type from throwing.
		for (LinkageServiceEpGood ep_good : ep_goods_list) {
			// "4"表示开启中，其余归为关闭
			if ("4".equals(ep_good.getApplicationType())) {
				open_goods_list.add(ep_good);
			} else {
				close_goods_list.add(ep_good);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first start right after onCreate, which is why onCreate sends no query
		// itself.
		query_eo_goods_list();
	}
}
