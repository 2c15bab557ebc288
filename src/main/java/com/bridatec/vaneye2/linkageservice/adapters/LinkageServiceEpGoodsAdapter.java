/*
 * Shows goods in a list with a name, an optional description and a switch-style button, and turns
 * a button tap into an action chosen by the item's applicationType string. Depending on that value
 * a tap opens a service detail screen or opens a group detail screen for a result. It can also
 * send an open or stop request carrying the user's token. A successful request notifies the
 * EpGoodsCallBack given to the constructor. The context is cast to Activity for navigation and to
 * BaseActivity for dialogs and toasts, so the request path needs a BaseActivity.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.usersdk.domain.linkage.LinkageServiceEpGood;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceV2OperateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceDetailActivity;
import com.bridatec.vaneye2.linkageservice.V2LinkageServiceGroupDetailActivity;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.List;

public class LinkageServiceEpGoodsAdapter extends BaseAdapter {

	private Context context;
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private List<LinkageServiceEpGood> goods_list;
	/**
	 * May be null; only the success path of operate_service uses it, and it is checked there
	 * first.
	 */
	private EpGoodsCallBack epGoodsCallBack;

	public LinkageServiceEpGoodsAdapter(Context context, List<LinkageServiceEpGood> goods_list,
		EpGoodsCallBack epGoodsCallBack) {
		this.context = context;
		this.goods_list = goods_list;
		this.epGoodsCallBack = epGoodsCallBack;
		mInflater = LayoutInflater.from(context);

	}

	public int getCount() {

		return goods_list.size();
	}

	public Object getItem(int position) {
		return goods_list.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row only when it carries a ViewHolder tag; otherwise a new row is
		// inflated and tagged.
		if (convertView != null && ((ViewHolder) convertView.getTag()) != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		else{
			convertView = mInflater.inflate(R.layout.linkage_service_ep_good_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}

		final LinkageServiceEpGood ep_good = goods_list.get(position);
		holder.ep_good_name.setText(ep_good.getName());
		// An empty or null description removes the line entirely (GONE), so rows without one are
		// shorter.
		if (TextUtils.isEmpty(ep_good.getEpDesc()))
		{
			holder.ep_good_epDesc.setVisibility(View.GONE);
		}
		else{
			holder.ep_good_epDesc.setVisibility(View.VISIBLE);
			holder.ep_good_epDesc.setText(ep_good.getEpDesc());
		}

		// The button shows the on image only for applicationType "4"; every other value, including
		// those that navigate, shows off.
		if ("4".equals(ep_good.getApplicationType())) {
			holder.ep_good_button.setImageResource(R.drawable.linkage_sw_on);
		}
		else{
			holder.ep_good_button.setImageResource(R.drawable.linkage_sw_off);
		}

		// Each bind sets a new listener capturing this row's item, replacing the one from the
		// row's previous use.
		holder.ep_good_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doAfterClick(ep_good);

			}
		});

		return convertView;
	}

	private void doAfterClick(LinkageServiceEpGood ep_good) {
		// Values other than "0" through "4" fall through every branch, and the tap does nothing.
		if ("0".equals(ep_good.getApplicationType())) {

			// 跳转到联动服务详情
			Intent intent = new Intent(context, LinkageServiceDetailActivity.class);
			// Only the id is passed here, whereas the service list adapter also passes isBonus.
			intent.putExtra("good_id", ep_good.getId());
			((Activity) context).startActivity(intent);
		}
		else
			if ("1".equals(ep_good.getApplicationType()) || "2".equals(ep_good.getApplicationType())) {
				// 跳转到联动服务组详情
				Intent intent = new Intent(context, V2LinkageServiceGroupDetailActivity.class);
				// The group screen receives a group built from the item's own fields, with status
				// fixed to "all" and that status also put separately into the bundle.
				LinkageServiceBillGroup lsbg = new LinkageServiceBillGroup();
				lsbg.setId(ep_good.getId());
				lsbg.setName(ep_good.getName());
				lsbg.setDescription(ep_good.getDescription());
				lsbg.setStatus("all");
				lsbg.setDemoPic(ep_good.getDemoPic());
				lsbg.setSmallPic(ep_good.getSmallPic());

				Bundle bundle = new Bundle();
				bundle.putSerializable(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL, lsbg);
				bundle.putString(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS, lsbg.getStatus());
				// Group detail position 1 and request code 1 are fixed for every group opened from
				// this list; the result is delivered to the hosting activity's onActivityResult.
				bundle.putInt(LinkageServiceUtil.GROUP_DETAI_POSITION, 1);

				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 1);
			}
			else
				if ("3".equals(ep_good.getApplicationType())) {
					// 开启
					operate_service("open", ep_good.getBillingId());

				}
				else
					if ("4".equals(ep_good.getApplicationType())) {
						// 关闭
						operate_service("stop", ep_good.getBillingId());
					}
	}

	/**
	 * 联动操作:开启或关闭
	 */
	protected void operate_service(String operation, String billing_id) {

		// The stored token is read again on each tap and sent with the billing id and operation.
		String user_token = AccountSP.getInstance(context).getToken();
		new LinkageServiceV2OperateRequest(billing_id, user_token, operation,
			new LinkageServiceV2OperateRequest.onLinkageServiceOperateRequestListener() {

				@Override
				public void onRequestStart() {
					((BaseActivity) context).showLoadingDialog();
				}

				// On failure the server message is toasted; on an exception a fixed network-error
				// text is shown instead. Both dismiss the loading dialog.
				@Override
				public void onRequestFailed(String code, String msg) {
					((BaseActivity) context).dismissLoadingDialog();
					((BaseActivity) context).toastShow(msg);
				}

				@Override
				public void onRequestException(ApiException e) {
					((BaseActivity) context).dismissLoadingDialog();
					((BaseActivity) context).toastShow("网络异常");
				}

				@Override
				public void onLinkageServiceOperateSuccess(String code, String msg) {
					// 让刷新个数的函数被调用
					if (epGoodsCallBack != null) {
						// Nothing here changes the button image; it changes only when the row is
						// bound again with new data.
						epGoodsCallBack.onButtoncallBack();
					}
				}
			}).build();
	}

	public class ViewHolder {
		@ViewInject(R.id.ep_good_name)
		TextView ep_good_name;
		@ViewInject(R.id.ep_good_epDesc)
		TextView ep_good_epDesc;
		@ViewInject(R.id.ep_good_button)
		ImageView ep_good_button;
	}

	public interface EpGoodsCallBack {

		public void onButtoncallBack();
	}

}
