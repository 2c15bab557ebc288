/*
 * Renders a list of service orders, either paid or unpaid as chosen by the constructor flag.
 * getCount reports no rows until a shared-preferences flag for that list says it has been
 * initialised. After that it reports the order count, or one placeholder row when the list is
 * empty, and records in isNetError whether the network is down. getView reads that flag to choose
 * between the no-network and no-order placeholders. For each order, getView fills the code, price,
 * status text and button visibility from the status string, adds one goods row per goods entry
 * through parseGoodsDetails, and sends button taps to the OnOrderItemCallBack or to other
 * activities.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrder;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrderGoodDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.LinkageServiceOrderDetailActivity;
import com.bridatec.vaneye2.linkageservice.ServiceBuyActivity;
import com.bridatec.vaneye2.linkageservice.bean.OderDetail;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联动服务 我的订单 ListView Adapter
 *
 */
public class LinkageServiceMyOrderAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private List<LinkageServiceOrder> orders_list;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Set by getCount only when the list is empty and the device has no network, and read by
	 * getView when it builds the placeholder row.
	 */
	private boolean isNetError = false;
	/**
	 * The delete button calls onDelete with a one-element list holding the tapped order and its
	 * position. The cancel and confirm buttons both call onCancel with the order id, passing state
	 * 1 for cancel and 3 for confirm.
	 */
	public interface OnOrderItemCallBack {
		public void onDelete(List<LinkageServiceOrder> order_list, int position);
		public void onCancel(String orderId, int state);
	}
	private OnOrderItemCallBack orderItemCallBack;
	/**
	 * Chooses which preferences flag getCount checks and how the first status pass in getView sets
	 * the text and buttons. It is also passed to the detail screen as IS_PAYED.
	 */
	private boolean isPayed;
	protected Resources res;
	/**
	 * Stays false until getView first inflates an order row. Until then, a recycled convertView is
	 * never reused.
	 */
	private boolean isInited = false;
	
	public LinkageServiceMyOrderAdapter(Activity context, List<LinkageServiceOrder> orders_list,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener,
			boolean isPayed,
			OnOrderItemCallBack orderItemCallBack
			) {
		this.context = context;
		this.orders_list = orders_list;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.orderItemCallBack = orderItemCallBack;
		this.isPayed = isPayed;
		this.mInflater = LayoutInflater.from(context);
		res = context.getResources();
	}

	@Override
	public int getCount() {
		int count = 0;
		boolean inited;
		
		if(isPayed){
			inited = SharedPreferencesUtils.getInstance(context).getBoolean("MY_PAYED_SERVICE_LIST_INITED");
		}
		else{
			inited = SharedPreferencesUtils.getInstance(context).getBoolean("MY_UNPAYED_SERVICE_LIST_INITED");
		}
		
		// 列表未初始化前不显示任何条目
		if(inited){
			count = (orders_list.size() == 0 ? 1 : orders_list.size());
			if(orders_list.size() == 0){
				if(!CUtil.isNetworkConnected(context)){
					isNetError = true;
				}
				else{
					isNetError = false;
				}
			}
			else{
				isNetError = false;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return orders_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The placeholder is inflated fresh on every call and gets no tag, so a later order row
		// will not try to reuse it.
		if (orders_list.size() == 0) {
			convertView = mInflater.inflate(
					R.layout.linkage_service_no_data_item, null);
			TextView tvNoDataIcon = (TextView) convertView
					.findViewById(R.id.tvNoDataIcon);
			if (isNetError) {
				tvNoDataIcon.setText(res
						.getString(R.string.common_no_net));
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_net_error, 0, 0);
			} else {
				tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_no_order_icon, 0, 0);
				tvNoDataIcon.setText(res.getString(R.string.common_no_order_msg));
			}

		} else {

			// Reuses a recycled view only when its tag holds a ViewHolderOrder, which is what
			// keeps a placeholder view out of the order rows.
			if(convertView == null || !isInited || ((ViewHolderOrder)convertView.getTag()) == null){
				isInited = true;
				convertView = mInflater.inflate(R.layout.linkage_service_payed_order_item,
						null);
				holder_order = new ViewHolderOrder();
				// ViewUtils.inject fills the holder's @ViewInject fields from the inflated row.
				ViewUtils.inject(holder_order, convertView);
				convertView.setTag(holder_order);
			}
			else{
				holder_order = (ViewHolderOrder) convertView.getTag();
			}
			
			final LinkageServiceOrder lso = orders_list.get(position);
			String orderCode = lso.getOrderCode();
			// Falls back to the order id when the order code is null or empty.
			if(orderCode == null | "".equals(orderCode)){
				holder_order.order_item_id.setText("订单编号: " + lso.getId());
			}
			else{
			 holder_order.order_item_id.setText("订单编号: " + lso.getOrderCode());
			}
			// String.format uses Locale.US here, so the split always finds the '.'. For
			// example, 12.5 becomes "¥12.50" and splits into "¥12" and "50".
			String str[] = ("¥" + String.format(Locale.US, "%.2f",
					lso.getTotalPrice())).split("[.]");
			// Sizes in dip: the "¥" gets 8 and the integer digits get 10. Then "." and the
			// fraction are appended and sized at 8, so "¥12" and "50" display as a small ¥, large
			// 12 and small .50.
			SpannableStringBuilder builder = new SpannableStringBuilder(str[0]);
			builder.setSpan(new AbsoluteSizeSpan(8, true), 0, 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new AbsoluteSizeSpan(10, true), 1, str[0].length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(".").append(str[1]);
			builder.setSpan(new AbsoluteSizeSpan(8, true), str[0].length(),
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder_order.order_item_price.setText(builder);
			holder_order.order_item_delete_btn
			        .setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Wraps only this order in a new list before handing it to the
							// callback.
							List<LinkageServiceOrder> orders = new ArrayList<LinkageServiceOrder>();
							orders.add(lso);
							orderItemCallBack.onDelete(orders, position);
						}
					});
			holder_order.order_item_cancel_btn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							orderItemCallBack.onCancel(lso.getId(), 1);
						}
					});
			holder_order.order_item_confirm_btn
			        .setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							orderItemCallBack.onCancel(lso.getId(), 3);
						}
					});
			holder_order.order_item_pay_btn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ServiceBuyActivity.class);
							// Buying again uses only the first goods entry. Only goods status 2
							// opens the purchase screen; any other status shows a toast saying the
							// item is off sale and cannot be paid for.
							LinkageServiceOrderGoodDetail lsog = lso.getGoodsDetail().get(0);
                            if(lsog.getGoodStatus() == 2){
                            	String desc = "";
								// Joins the SKU values with commas and drops the trailing one, so
								// values A and B give "A,B" and no values give "".
								for (LinkageServiceSkuDetail lssd : lsog.getSkuDetail()) {
									desc += lssd.getValue() + ",";
								}
								if (!"".equals(desc)) {
									desc = desc.substring(0, desc.length() - 1);
								}
                            	OrderInfo info = new OrderInfo(
    									lsog.getGoodsName(), desc,
    									lsog.getNum(), lsog
    											.getOriginalPrice(),
    									lsog.getUnitPrice());
    							info.setTradeNo(lso.getId());
    							info.setUrl(lsog.getSmallPic().getUrl());
    							info.setMallOrderAddress(lso.getMallOrderAddress());
    							info.setBonusDeducted(lso.getBonusDeducted());
    							Bundle bundle = new Bundle();
    							bundle.putSerializable("service_info", info);
    							// The purchase screen receives servertype 2 together with the
    							// serialized OrderInfo under service_info.
    							intent.putExtra("servertype", 2);
    							intent.putExtras(bundle);
    							context.startActivity(intent);
                            }
                            else{
                               Toast.makeText(context, "商品已下架，无法支付", Toast.LENGTH_LONG).show();
                            }
						}
					});
			// Any exception here, for example from an order with no goods entries, is only
			// printed, and the rest of the row is still filled.
			try {
				holder_order.num.setText(lso.getGoodsDetail().get(0).getNum());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This first pass sets the status text and the pay and delete buttons from isPayed and
			// status "9". The status checks below then overwrite the text for codes 1, 3, 6, 7 and
			// 9 and reset the buttons. For example, an unpaid order with status "9" first gets
			// 订单已取消 and ends with 交易关闭. An unrecognised code keeps the first-pass text.
			if (isPayed) {
				convertView.findViewById(R.id.order_item_pay_btn).setVisibility(
						View.GONE);
				holder_order.order_item_time.setText("交易成功");
			} else {
				if("9".equals(lso.getStatus())){
					convertView.findViewById(R.id.order_item_pay_btn).setVisibility(
							View.GONE);
					holder_order.order_item_delete_btn.setVisibility(View.VISIBLE);
					holder_order.order_item_time.setText("订单已取消");
				}
				else{
					convertView.findViewById(R.id.order_item_pay_btn).setVisibility(
							View.VISIBLE);
					holder_order.order_item_delete_btn.setVisibility(View.GONE);
					holder_order.order_item_time.setText("买家未付款");
				}
				
			}
			if ("1".equals(lso.getStatus())) {
				holder_order.order_item_time.setText("买家未付款");
			} else if ("3".equals(lso.getStatus())) {
				holder_order.order_item_time.setText("交易成功");
			} else if ("6".equals(lso.getStatus())) {
				holder_order.order_item_time.setText("买家已付款");
			} else if ("7".equals(lso.getStatus())) {
				holder_order.order_item_time.setText("卖家已发货");
			} else if ("9".equals(lso.getStatus())) {
				holder_order.order_item_time.setText("交易关闭");
			}

			// Only status "1" (unpaid) can be cancelled.
			if ("1".equals(lso.getStatus())) {
				holder_order.order_item_cancel_btn.setVisibility(View.VISIBLE);
			} else {
				holder_order.order_item_cancel_btn.setVisibility(View.GONE);
			}

			// Delete is offered only for status "3" (success) or "9" (closed).
			if ("3".equals(lso.getStatus()) | "9".equals(lso.getStatus())) {
				holder_order.order_item_delete_btn.setVisibility(View.VISIBLE);
			} else {
				holder_order.order_item_delete_btn.setVisibility(View.GONE);
			}
			
			// Confirm appears only for status "7" (shipped).
			if ("7".equals(lso.getStatus())) {
				holder_order.order_item_confirm_btn.setVisibility(View.VISIBLE);
			} else {
				holder_order.order_item_confirm_btn.setVisibility(View.GONE);
			}

			// The pay button's final visibility depends on status "1" alone, whatever isPayed set
			// earlier.
			if ("1".equals(lso.getStatus())) {
				convertView.findViewById(R.id.order_item_pay_btn).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.order_item_pay_btn).setVisibility(
						View.GONE);
			}

			View child = null;
			// A recycled row still holds the previous order's goods views, so the container must
			// be emptied before it is refilled.
			holder_order.goods_container.removeAllViews();
			if (lso.getGoodsDetail() != null) {
				parseGoodsDetails(lso, child);
			}

			// Tapping anywhere on the row opens the detail screen for this position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					toOrderDetail(position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Inflates one goods row per goods entry and fills it with the name, the unit price to two
	 * decimals, "×" plus the quantity, the comma-joined SKU values, the image and the refund
	 * label. Each row is appended to holder_order.goods_container, so holder_order must already
	 * hold the row being bound.
	 */
	private void parseGoodsDetails(LinkageServiceOrder lso, View child) {

		for (LinkageServiceOrderGoodDetail lsog : lso.getGoodsDetail()) {
			if (child == null) {
				child = mInflater.inflate(
						R.layout.linkage_service_order_goods_item, null);
				holder_good = new ViewHolderGood();
				ViewUtils.inject(holder_good, child);
				child.setTag(holder_good);
			} else {
				holder_good = (ViewHolderGood) child.getTag();
			}
			holder_good.order_good_name.setText(lsog.getGoodsName());
			holder_good.order_good_price.setText("¥"
					+ String.format("%.2f", Float.valueOf(lsog.getUnitPrice())));
			holder_good.order_good_num.setText("×" + lsog.getNum());
			String desc = "";
			for (LinkageServiceSkuDetail lssd : lsog.getSkuDetail()) {
				desc += lssd.getValue() + ",";
			}
			if (!"".equals(desc)) {
				desc = desc.substring(0, desc.length() - 1);
			}
			holder_good.order_good_sku.setText(desc);
			ImageLoader.getInstance().displayImage(lsog.getSmallPic().getUrl(),
					holder_good.order_good_image, options, animateFirstListener);
			holder_good.order_good_refund.setVisibility(View.GONE);
			// Refund label: an empty or "0" status hides it; "1" shows refunding, "2" shows
			// completed, "4" shows refund refused; any other value hides it.
			if (!TextUtils.isEmpty(lsog.getStatus())
					&& !lsog.getStatus().equals("0")) {
				holder_good.order_good_refund.setVisibility(View.VISIBLE);
				if (lsog.getStatus().equals("1")) {
					holder_good.order_good_refund
							.setText(res
									.getString(R.string.order_detail_status_refunding));
				} else if (lsog.getStatus().equals("2")) {
					holder_good.order_good_refund
							.setText(res
									.getString(R.string.order_detail_status_completed));
				} else if (lsog.getStatus().equals("4")) {
					holder_good.order_good_refund
							.setText(res
									.getString(R.string.order_detail_status_refund_refuse));
				} else {
					holder_good.order_good_refund.setVisibility(View.GONE);
				}
			} else {
				holder_good.order_good_refund.setVisibility(View.GONE);
			}

			holder_order.goods_container.addView(child);
			// 每个商品使用单独的条目视图
			child = null;
		}

	}

	/**
	 * Builds an OderDetail from the order and its first goods entry and starts the detail screen
	 * with request code 1, so the host activity's result arrives with that code. Integer.valueOf
	 * requires the status to be numeric text such as "7"; anything else throws
	 * NumberFormatException.
	 */
	private void toOrderDetail(int id) {
		Intent intent = new Intent(context,
				LinkageServiceOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_PAYED", isPayed);
		LinkageServiceOrder lso = orders_list.get(id);
		LinkageServiceOrderGoodDetail lsog = lso.getGoodsDetail().get(0);
		String desc = "";
		for (LinkageServiceSkuDetail lssd : lsog.getSkuDetail()) {
			desc += lssd.getValue() + ",";
		}
		if (!"".equals(desc)) {
			desc = desc.substring(0, desc.length() - 1);
		}
		OderDetail detail = new OderDetail(lsog.getGoodsName(), desc,
				lsog.getNum(), lsog.getOriginalPrice(), lsog.getUnitPrice());
		detail.setTradeNo(lso.getId());
		detail.setFormatPaidTime(lso.getFormatPaidTime());
		detail.setOrderDetailId(lsog.getId());
		detail.setUrl(lsog.getSmallPic().getUrl());
		detail.setOrderCode(lso.getOrderCode());
		detail.setCreateTime(lso.getTime());
		detail.setRefundState(lsog.getStatus());
		detail.setRefundCount(lsog.getRefundNum());
		detail.setBonusDeducted(lso.getBonusDeducted());
		detail.setOrderState(Integer.valueOf(lso.getStatus()));
		bundle.putSerializable("service_detail", detail);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, 1);
	}

	public class ViewHolderOrder {
		@ViewInject(R.id.order_item_id)
		TextView order_item_id;
		@ViewInject(R.id.order_item_price)
		TextView order_item_price;
		@ViewInject(R.id.order_item_time)
		TextView order_item_time;
		@ViewInject(R.id.order_item_cancel_btn)
		TextView order_item_cancel_btn;
		@ViewInject(R.id.order_item_confirm_btn)
		TextView order_item_confirm_btn;
		@ViewInject(R.id.order_item_delete_btn)
		TextView order_item_delete_btn;
		@ViewInject(R.id.order_item_pay_btn)
		TextView order_item_pay_btn;
		@ViewInject(R.id.goods_container)
		LinearLayout goods_container;
		@ViewInject(R.id.num)
		TextView num;
	}

	/**
	 * Views of one goods row, which is placed inside an order row's goods_container.
	 */
	public class ViewHolderGood {

		@ViewInject(R.id.order_good_image)
		ImageView order_good_image;
		@ViewInject(R.id.order_good_name)
		TextView order_good_name;
		@ViewInject(R.id.order_good_price)
		TextView order_good_price;
		@ViewInject(R.id.order_good_sku)
		TextView order_good_sku;
		@ViewInject(R.id.order_good_num)
		TextView order_good_num;
		@ViewInject(R.id.order_good_refund)
		TextView order_good_refund;
	}

	/**
	 * Holds the order row most recently bound in getView. parseGoodsDetails adds goods rows to
	 * this holder's container, so both methods share it.
	 */
	ViewHolderOrder holder_order = null;
	ViewHolderGood holder_good = null;
}
