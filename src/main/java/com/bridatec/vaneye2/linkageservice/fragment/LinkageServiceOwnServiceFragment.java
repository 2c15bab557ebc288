/*
 * Lists the user's own bills for a status and goods id and refetches them on every resume; a
 * bottom bar opens the detail screen to create a new one. Tapping a bill passes through an
 * empty-list guard and a 500 ms double-tap filter, then fetches that bill's template by SKU id.
 * is_diy_service scans the template's grouped conditions and actions for a marker ep type. A match
 * opens the IntelligentStrategy screen. Otherwise the bill is copied into a LinkageServiceBill,
 * and the manage screen is opened for a result with its ids, status and service type.
 */
package com.bridatec.vaneye2.linkageservice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOwnBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceOwnBillsRequest;
import com.bridatec.usersdk.request.LinkageServiceV2TemplateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.linkageservice.LinkageServiceDetailActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceV2ManageActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceOwnBillAdapter;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkageServiceOwnServiceFragment extends BaseFragment {
	@ViewInject(R.id.own_service_listview)
	ListView own_service_listview;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	private Activity context;
	private View rootView;
	private String status;
	private String goods_id;
	private boolean inited = false;
	private LinkageServiceOwnBillAdapter myBillAdapter;

	/**
	 * Shared with the adapter, so the success callback refills this same list object instead of
	 * replacing it.
	 */
	private List<LinkageServiceOwnBill> own_bills_list = new ArrayList<LinkageServiceOwnBill>();
	/**
	 * Time of the last tap the filter saw. 0 means no tap yet, so the very first tap always
	 * passes.
	 */
	private long firsttime = 0;
	private long secondtime = 0;

	public LinkageServiceOwnServiceFragment() {
	}

	/**
	 * Both values are mirrored into the arguments so onActivityCreated can restore them after the
	 * system recreates the fragment.
	 */
	public LinkageServiceOwnServiceFragment(Activity context, String serviceId,
			String groupStatus) {
		this.context = context;
		this.status = groupStatus;
		this.goods_id = serviceId;
		Bundle args = new Bundle();
		args.putString("status", groupStatus);
		args.putString("goods_id", serviceId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.linkage_service_own_service_fragment, container, false);
		ViewUtils.inject(this, rootView);

		bottom_layout.setOnClickListener(new View.OnClickListener() {// 创建新的清单
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								LinkageServiceDetailActivity.class);
						// The creation screen reads the goods id under the key "good_id".
						intent.putExtra("good_id", goods_id);
						context.startActivity(intent);

					}
				});
		// ListView的点击监听事件
		own_service_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The one row of an empty list is the no-data placeholder, which opens nothing.
						if (own_bills_list.isEmpty()) {
							return;
						}
						
						/** 控制双击屏蔽 */
					    if(firsttime == 0){
					    	firsttime=System.currentTimeMillis();
					    }else{
					    	secondtime = System.currentTimeMillis();
					    	// The window slides, because each rejected tap also moves firsttime
					    	// forward. Take taps at 1000, 1300 and 1700 ms with no earlier tap.
					    	// The first passes. The second comes 300 ms later, is rejected and
					    	// sets firsttime to 1300. The third comes 400 ms after that and is
					    	// rejected too, so a steady stream of quick taps opens nothing.
					    	if(secondtime-firsttime < 500){
					    		firsttime = secondtime;
					    		return;
					    	}
					    	firsttime = secondtime;
					    }
						  
						// arg2 is the tapped position and indexes own_bills_list directly, since
						// the list is known to be non-empty here.
						query_template(own_bills_list.get(arg2));	
					}
				});
		return rootView;
	}

	/**
	 * 查询单个清单
	 * @param lsog
	 */
	protected void query_template(final LinkageServiceOwnBill lsog) {
		String user_token = AccountSP.getInstance(context).getToken();

		// The template is looked up by the bill's SKU id together with the current user token.
		LinkageServiceV2TemplateRequest request = new LinkageServiceV2TemplateRequest(
				lsog.getSkuId(), user_token,
				new LinkageServiceV2TemplateRequest.onLinkageServiceTemplateRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageServiceTemplateSuccess(
							LinkageServiceTemplate linkageServiceTemplate) {
						dismissLoadingDialog();
						// The choice depends only on the template's contents; the bill itself is
						// used only on the manage-screen path.
						if (is_diy_service(linkageServiceTemplate)) {
							Intent intent = new Intent(context,IntelligentStrategy.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LinkageServiceV2ManageActivity.class);
							// The manage screen receives a LinkageServiceBill, so the fields it
							// uses are copied one by one from the own bill, including its id.
							LinkageServiceBill lsb = new LinkageServiceBill();
							lsb.setSmallPic(lsog.getSmallPic());
							lsb.setIsFree(lsog.getIsFree());
							lsb.setGoodsId(lsog.getGoodsId());
							lsb.setGoodsName(lsog.getGoodsName());
							lsb.setPrice(lsog.getPrice());
							lsb.setOriginalPrice(lsog.getOriginalPrice());
							lsb.setSkuId(lsog.getSkuId());
							lsb.setRemainderNum(lsog.getRemainderNum());
							lsb.setChargeUnit(lsog.getChargeUnit());
							lsb.setId(lsog.getId());
							Bundle bundle = new Bundle();
							bundle.putString(LinkageServiceUtil.GOODS_ID,
									lsog.getGoodsId());
							bundle.putString(LinkageServiceUtil.BILL_ID,
									lsog.getId());
							bundle.putString(LinkageServiceUtil.BILL_STATUS,
									lsog.getStatus());
							bundle.putString(LinkageServiceUtil.SKU_ID,
									lsog.getSkuId());
							bundle.putString(
									LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS,
									status);
							bundle.putString(LinkageServiceUtil.SERVICE_TYPE,lsog.getServiceType());
							bundle.putSerializable(
									LinkageServiceUtil.LINKAGE_SERVICE_BILL,
									lsb);
							intent.putExtras(bundle);
							// Opened for a result with request code 1; when the user returns,
							// onResume reloads the list.
							context.startActivityForResult(intent, 1);
						}
					}
				});
		request.build();
	}

	/**
	 * 判断是否为自定义联动的
	 * @param linkageServiceTemplate
	 */
	protected boolean is_diy_service(
			LinkageServiceTemplate linkageServiceTemplate) {
		// The condition lists from every group are flattened into one list before scanning.
		// Conditions are checked before actions, and the first match returns true.
		List<LinkageServiceCondition> templateConditionss = new ArrayList<LinkageServiceCondition>();
		Map<String, List<LinkageServiceCondition>> group_conditions = linkageServiceTemplate
				.getGroup_conditions();
		Set<Map.Entry<String, List<LinkageServiceCondition>>> groupEntries = group_conditions
				.entrySet();
		for (Map.Entry<String, List<LinkageServiceCondition>> groupEntry : groupEntries) {
			List<LinkageServiceCondition> conditions = groupEntry.getValue();
			templateConditionss.addAll(conditions);
		}
		Iterator<LinkageServiceCondition> iterator = templateConditionss.iterator();
		while (iterator.hasNext()) {
			// The constant is the receiver of equals, so a condition with a null ep type compares
			// false instead of throwing.
			if ("-99999999".equals(iterator.next().getEpType())) {
				return true;
			}
		}

		List<LinkageServiceAction> templateActionss = new ArrayList<LinkageServiceAction>();
		Map<String, List<LinkageServiceAction>> group_actions = linkageServiceTemplate
				.getGroup_actions();
		Set<Map.Entry<String, List<LinkageServiceAction>>> actionEntries = group_actions
				.entrySet();
		for (Map.Entry<String, List<LinkageServiceAction>> actionEntry : actionEntries) {
			List<LinkageServiceAction> actions = actionEntry.getValue();
			templateActionss.addAll(actions);
		}
		final Iterator<LinkageServiceAction> actionIterator = templateActionss
				.iterator();
		while (actionIterator.hasNext()) {
			if ("-99999999".equals(actionIterator.next().getEpType())) {
				return true;
			}
		}

		// Also the result when both maps are empty.
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment the system recreated through the no-argument constructor takes its status and
		// goods id from the arguments and its activity from the host.
		if (context == null) {
			context = getActivity();
			status = getArguments().getString("status");
			goods_id = getArguments().getString("goods_id");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up bills created or changed in the screens opened from
		// here.
		query_own_bills();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 查询我的各种分组清单
	 */
	private void query_own_bills() {
		String user_token = AccountSP.getInstance(context).getToken();

		// The loading dialog is shown only for the first load; later resumes refresh without it.
		if (!inited) {
			inited = true;
			showLoadingDialog();
		}
		LinkageServiceOwnBillsRequest request = new LinkageServiceOwnBillsRequest(
				user_token, status,goods_id,
						new LinkageServiceOwnBillsRequest.onLinkageServiceOwnBillsRequestListener() {
							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								// A failed request still rebuilds the adapter from whatever the
								// list held, so earlier results stay on screen.
								initDateView();
								dismissLoadingDialog();
							}

							@Override
							public void onRequestException(ApiException e) {
								initDateView();
								dismissLoadingDialog();
							}

							@Override
							public void onLinkageServiceOwnBillsSuccess(
									List<LinkageServiceOwnBill> lists) {
								
								own_bills_list.clear();
								own_bills_list.addAll(lists);
								initDateView();
								dismissLoadingDialog();

							}
						});
		request.build();
	}

	/**
	 * 填充数据
	 */
	private void initDateView() {
		// Views are touched only on the UI thread, since the request callbacks may run elsewhere.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myBillAdapter = new LinkageServiceOwnBillAdapter(context,
						own_bills_list);
				own_service_listview.setAdapter(myBillAdapter);
			}
		});

	}// end initDateView
	
}
