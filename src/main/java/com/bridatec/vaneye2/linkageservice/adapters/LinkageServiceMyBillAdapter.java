/*
 * Binds a user's linkage-service bills into list rows and turns the row buttons into network
 * requests and screen launches. getCount reads a shared-preferences flag and the network state to
 * choose between zero rows, one placeholder row or one row per bill, and stores the network result
 * in isNetError so getView can pick the placeholder's text and icon. Each bill row shows controls
 * chosen by the bill's status. The activate and edit buttons both go through query_template, which
 * fetches the service template and opens one of two screens. The renew button queries renewal SKUs
 * and then either reports back through OnBillItemCallBack or opens the renewal screen. Every click
 * path casts the context to Activity or BaseActivity, so the adapter must be built with a
 * BaseActivity.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRenewalSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceQueryRenewalSkusRequest;
import com.bridatec.usersdk.request.LinkageServiceTemplateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceMyServiceDemoActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceRenewalActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceV2ManageActivity;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageServiceMyBillAdapter extends BaseAdapter {
	private Context context;
	private List<LinkageServiceBill> bills_list;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private LayoutInflater mInflater;
	private OnBillItemCallBack billrItemCallBack;
	/**
	 * Shared across getView calls and only refers to the row currently being bound; the click
	 * listeners capture the bill for their row, not this field.
	 */
	ViewHolder holder = null;
	/**
	 * Rebuilt on each successful renewal query; holds the not-activated paid bills whose SKU
	 * values match the bill being renewed.
	 */
	private List<LinkageServiceBill> same_bills_list;
	/**
	 * Written by getCount and read by getView, so the placeholder reflects the network state seen
	 * at the most recent count.
	 */
	private boolean isNetError = false;
	/**
	 * Stays false until the first bill row is inflated; until then getView inflates a fresh row
	 * even when a recycled view is offered.
	 */
	private boolean isInited = false;
	

	public LinkageServiceMyBillAdapter(Context context,
			List<LinkageServiceBill> bills_list, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener,OnBillItemCallBack billrItemCallBack) {
		this.context = context;
		this.bills_list = bills_list;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.billrItemCallBack = billrItemCallBack;
		mInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		@ViewInject(R.id.bill_image)
		ImageView bill_image;
		@ViewInject(R.id.bill_name)
		TextView bill_name;
		@ViewInject(R.id.demo_btn)
		TextView demo_btn;
		@ViewInject(R.id.activate_btn)
		ImageView activate_btn;
		@ViewInject(R.id.compile_btn)
		ImageView compile_btn;
		@ViewInject(R.id.second_view)
		View second_view;
		@ViewInject(R.id.bill_activate_state)
		TextView bill_activate_state;
		@ViewInject(R.id.bill_activate_time)
		TextView bill_activate_time;
		@ViewInject(R.id.invalidation_state)
		TextView invalidation_state;
		@ViewInject(R.id.renew_btn)
		TextView renew_btn;
		@ViewInject(R.id.free_good)
		ImageView free_good;
	}

	@Override
	public int getCount() {
		int size = 0;
		// Until the MY_SERVICE_LIST_INITED flag is true the list has no rows at all, not even the
		// placeholder.
		if (SharedPreferencesUtils.getInstance(context)
				.getBoolean("MY_SERVICE_LIST_INITED")) {
			if (bills_list.size() == 0) {
				// a single placeholder row for the "no data" / "no network" view
				size = 1;
				// The network is only checked for an empty list, where it decides between the
				// no-network and no-data placeholder.
				if(CUtil.isNetworkConnected(context)){
					isNetError = false;
				}else{
					isNetError = true;
				}
			} else {
				size = bills_list.size();
				if(bills_list.size()!=0){
					isNetError = false;
				}
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return bills_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder is inflated fresh on every call and never tagged, which is what lets the
		// holder check below reject it when it comes back as a recycled view.
		if (bills_list.size() == 0) {
			convertView = mInflater.inflate(
					R.layout.linkage_service_no_data_item, null);
			TextView tvNoDataIcon = (TextView) convertView.findViewById(R.id.tvNoDataIcon);
			if(isNetError){
				tvNoDataIcon.setText(context.getResources().getString(R.string.common_no_net));
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_net_error,0, 0);
			}else{
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_no_data,0, 0);
				tvNoDataIcon.setText(context.getResources().getString(R.string.common_no_data));
			}
		} else {
			// A recycled view without a ViewHolder tag is the placeholder layout, so it is
			// replaced by a new bill row instead of being reused.
			if (convertView == null || !isInited || (ViewHolder)convertView.getTag() == null) {
				isInited = true;
				convertView = mInflater.inflate(
						R.layout.linkage_service_bill_item, null);
				holder = new ViewHolder();
				/** 使用ViewUtils框架中的注解技术，批量绑定控件 */
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LinkageServiceBill lsb = bills_list.get(position);

			holder.bill_name.setText(lsb.getGoodsName());
			
			// An isFree of "0" shows the free badge and hides renewing; any other value, including
			// null, shows the renew button and its divider.
			if(lsb.getIsFree()!=null&&lsb.getIsFree().equals("0"))
			{
				holder.free_good.setVisibility(View.VISIBLE);
                holder.renew_btn.setVisibility(View.GONE);
                holder.second_view.setVisibility(View.GONE);
			}
			else{
				holder.free_good.setVisibility(View.GONE);
                holder.renew_btn.setVisibility(View.VISIBLE);
                holder.second_view.setVisibility(View.VISIBLE);
			}

			// This block runs after the free check, so status "1" hides the renew controls for
			// every bill, while for "2" and "3" their visibility stays as the free check set it.
			// Any other status leaves the status views as the recycled row last had them.
			// getStatus must not return null.
			if (lsb.getStatus().equals("1")) {
                holder.renew_btn.setVisibility(View.GONE);
                holder.second_view.setVisibility(View.GONE);
				holder.bill_activate_state.setText("未激活");
				holder.bill_activate_time.setVisibility(View.GONE);
				holder.activate_btn.setVisibility(View.VISIBLE);
				holder.compile_btn.setVisibility(View.GONE);
				holder.invalidation_state.setVisibility(View.GONE);
			} else if (lsb.getStatus().equals("2")) {
				holder.bill_activate_state.setText("已激活");
				// remainderNum must be an integer string; with "5" the line joins 5 with the
				// charge unit and is shown, while "0" or a negative value hides it.
				if (Integer.parseInt(lsb.getRemainderNum()) > 0) {
					holder.bill_activate_time.setText("还剩"+lsb.getRemainderNum()+lsb.getChargeUnit()+"过期");
					holder.bill_activate_time.setVisibility(View.VISIBLE);
				} else {
					holder.bill_activate_time.setVisibility(View.GONE);
				}
				holder.activate_btn.setVisibility(View.GONE);
				holder.compile_btn.setVisibility(View.VISIBLE);
				holder.invalidation_state.setVisibility(View.GONE);
			} else if (lsb.getStatus().equals("3")) {
				holder.bill_activate_state.setText("已过期");
				holder.bill_activate_time.setVisibility(View.GONE);
				holder.activate_btn.setVisibility(View.GONE);
				holder.compile_btn.setVisibility(View.GONE);
				holder.invalidation_state.setVisibility(View.VISIBLE);
			}

			ImageLoader.getInstance().displayImage(
					lsb.getSmallPic().getUrl(),
					holder.bill_image, options, animateFirstListener);

			// Activation is refused through onShowActivateNumLimit once more than 50 bills are
			// activated; otherwise it takes the same template path as the edit button.
			holder.activate_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkActivateNumOverLimit()) {
						LinkageServiceMyBillAdapter.this.billrItemCallBack.onShowActivateNumLimit();
					} else {
						query_template(lsb);
					}
				}
			});

			// Opens the demo screen with the bill's demo pictures under request code 2; the cast
			// requires getDemoPic to return a Serializable value.
			holder.demo_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							LinkageServiceMyServiceDemoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(LinkageServiceUtil.DEMO_PIC,
							(Serializable) lsb.getDemoPic());
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 2);
				}
			});

			holder.renew_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loading dialog shown in onRequestStart is dismissed in each of the three
					// result callbacks; the failure and exception paths do nothing else.
					new LinkageServiceQueryRenewalSkusRequest(AccountSP
							.getInstance(context).getToken(), lsb.getSkuId(),
							lsb.getServiceType(), lsb.getGoodsId(),
							new LinkageServiceQueryRenewalSkusRequest.onLinkageServiceQueryRenewalSkusRequestListener() {

								@Override
								public void onRequestStart() {
									((BaseActivity) context)
											.showLoadingDialog();
								}

								@Override
								public void onRequestFailed(String errcode,
										String msg) {
									((BaseActivity) context)
											.dismissLoadingDialog();
								}

								@Override
								public void onRequestException(ApiException e) {
									((BaseActivity) context)
											.dismissLoadingDialog();
								}

								@Override
								public void onLinkageServiceQueryRenewalSkuSuccess(
										LinkageServiceRenewalSku linkageServiceRenewalSku) {
									((BaseActivity) context)
											.dismissLoadingDialog();
									// Collects the clicked bill's SKU name/value pairs, skipping
									// details whose sku_type is "1"; isSameService compares other
									// bills against this map.
									Map<String, String> skuMap = new HashMap<String, String>();
									for (LinkageServiceSkuDetail lssd : lsb
											.getSkuDetail()) {
										if (!("1".equals(lssd.getSku_type()))) {
											skuMap.put(lssd.getName(), lssd.getValue());
										}
									}
									// Candidates for the renewal are bills with status "1" and
									// isFree "1" whose SKU details match the map.
									same_bills_list = new ArrayList<LinkageServiceBill>();
									for (LinkageServiceBill lsbill : bills_list) {
										if (lsbill.getStatus().equals("1")&&"1".equals(lsbill.getIsFree())&&LinkageServiceUtil.isSameService(skuMap, lsbill.getSkuDetail())) {
											same_bills_list.add(lsbill);
										}
									}
									// With no candidates, the hosting screen decides through
									// onShowSKUWindow. With one or more, the renewal screen
									// receives the bill, its goods and bill ids, the candidates
									// and the renewal SKU result under request code 1.
									if(same_bills_list.size()==0){
										billrItemCallBack.onShowSKUWindow(lsb, linkageServiceRenewalSku);
									}else{
										Intent intent = new Intent(context,
												LinkageServiceRenewalActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString(
												LinkageServiceUtil.GOODS_ID,
												lsb.getGoodsId());
										bundle.putString(
												LinkageServiceUtil.BILL_ID,
												lsb.getId());
										bundle.putSerializable(
												LinkageServiceUtil.LINKAGE_SERVICE_BILL,
												lsb);
										bundle.putSerializable(
												LinkageServiceUtil.SAME_BILLS_LIST,
												(Serializable)same_bills_list);
										bundle.putSerializable(
												LinkageServiceUtil.LINKAGE_SERVICE_RENEWAL_SKU,
												linkageServiceRenewalSku);
										intent.putExtras(bundle);
										((Activity) context)
										.startActivityForResult(intent,
												1);
									}
								}

							}).build();
				}
			});

			// Goes straight to query_template without the activation limit check; this button is
			// only made visible for bills with status "2".
			holder.compile_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					query_template(lsb);
				}
			});

		}
		return convertView;
	}

	/**
	 * Fetches the template for the bill's SKU with the stored account token. On success, a
	 * template that is_diy_service accepts opens IntelligentStrategy with no extras. Any other
	 * template opens the manage screen with the bill's status, goods id, bill id and SKU id under
	 * request code 1. Failure only closes the dialog and prints to standard output.
	 */
	protected void query_template(final LinkageServiceBill lsb) {
		String user_token = AccountSP.getInstance(context).getToken();
		new LinkageServiceTemplateRequest(
				lsb.getSkuId(),
				user_token,
				new LinkageServiceTemplateRequest.onLinkageServiceTemplateRequestListener() {

					@Override
					public void onRequestStart() {
						((BaseActivity) context).showLoadingDialog();
					}

					@Override
					public void onRequestFailed(String errcode, String msg) {
						System.out.println("onRequestFailed------------");
						((BaseActivity) context).dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException e) {
						System.out.println("onRequestException------------");
						((BaseActivity) context).dismissLoadingDialog();
					}

					@Override
					public void onLinkageServiceTemplateSuccess(
							LinkageServiceTemplate linkageServiceTemplate) {
						((BaseActivity) context).dismissLoadingDialog();
						if (is_diy_service(linkageServiceTemplate)) {
							Intent intent = new Intent(context,
									IntelligentStrategy.class);
							((Activity) context).startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LinkageServiceV2ManageActivity.class);
							intent.putExtra(LinkageServiceUtil.BILL_STATUS, lsb.getStatus());
							intent.putExtra(LinkageServiceUtil.GOODS_ID, lsb.getGoodsId());
							intent.putExtra(LinkageServiceUtil.BILL_ID, lsb.getId());
							intent.putExtra(LinkageServiceUtil.SKU_ID, lsb.getSkuId());
							((Activity) context).startActivityForResult(intent,1);
						}
						System.out
								.println("onLinkageServiceTemplateSuccess------------");
					}

				}).build();
	}

	/**
	 * Returns true at the first condition or action whose epType equals the marker, checking all
	 * conditions before any action. A template with empty condition and action lists yields false,
	 * and both getters must return non-null lists for the loops.
	 */
	protected boolean is_diy_service(
			LinkageServiceTemplate linkageServiceTemplate) {
		// a condition or action with this endpoint type marks a user-defined service
		for (LinkageServiceCondition lsc : linkageServiceTemplate
				.getCondition()) {
			if ("-99999999".equals(lsc.getEpType())) {
				return true;
			}
		}
		for (LinkageServiceAction lsc : linkageServiceTemplate.getActions()) {
			if ("-99999999".equals(lsc.getEpType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts bills whose status is "2". The limit is only exceeded above 50: with exactly 50
	 * activated the check returns false, and with 51 it returns true.
	 */
	private boolean checkActivateNumOverLimit() {
		int activate_num = 0;
		for (LinkageServiceBill lsb : bills_list) {
			if (lsb.getStatus().equals("2")) {
				activate_num++;
			}
		}
		if (activate_num > 50) {
			return true;
		}
		return false;
	}

	/**
	 * Lets the hosting screen show the activation-limit notice and the SKU selection window; the
	 * adapter calls these from the activate and renew clicks.
	 */
	public interface OnBillItemCallBack{
		public void onShowActivateNumLimit();
		public void onShowSKUWindow(LinkageServiceBill lsb, LinkageServiceRenewalSku linkageServiceRenewalSku);
	}
}
