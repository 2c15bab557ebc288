/*
 * Shows a full-screen dimmed popup for renewing a service bill. It loads the bill's small picture,
 * prints the formatted price, adds one row per SKU detail and lets the user change a quantity that
 * starts at num. The text of num_textview is the only quantity state; both buttons read and
 * rewrite it, and each change is reported to OnRenewalSkuCallBack.onNum as a string. Tapping
 * buy_layout calls onBuy.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

public class RenewalSkuPopupWindow extends PopupWindow {

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private View mMenuView;
	private LinearLayout container;
	private TextView sale_price;
	private TextView num_textview;
	private TextView add;
	private TextView sub;
	private TextView buy_layout_textview;
	private View buy_layout;
	private ImageView good_image;
	private DisplayImageOptions options;
	private LinkageServiceBill linkageServiceBill;
	private LayoutInflater mInflater;
	private int id;
	public RenewalSkuPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			final OnRenewalSkuCallBack selectSkuCallBack, String num,
			LinkageServiceBill linkageServiceBill) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.linkage_service_select_sku, null);
		container = (LinearLayout) mMenuView.findViewById(R.id.container);
		sale_price = (TextView) mMenuView.findViewById(R.id.sale_price);
		num_textview = (TextView) mMenuView.findViewById(R.id.num_textview);
		add = (TextView) mMenuView.findViewById(R.id.add);
		sub = (TextView) mMenuView.findViewById(R.id.sub);
		buy_layout_textview = (TextView) mMenuView.findViewById(R.id.buy_layout_textview);
		buy_layout = mMenuView.findViewById(R.id.buy_layout);

		good_image = (ImageView) mMenuView.findViewById(R.id.good_image);

		// The loading, empty-URI and failure cases all show common_default_icon2. The bitmap is
		// cached in memory and on disk, follows its EXIF parameters and is drawn with corners
		// rounded by 20 px.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_icon2)
				.showImageForEmptyUri(R.drawable.common_default_icon2)
				.showImageOnFail(R.drawable.common_default_icon2)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		// The bill and its small picture must be non-null, because getUrl is called on them
		// directly.
		ImageLoader.getInstance().displayImage(linkageServiceBill.getSmallPic().getUrl(), good_image, options, animateFirstListener);

		num_textview.setText(num);

		// A quantity of "1" gets the sub_un background. Any other string, including "0" or an
		// empty one, gets the normal sub background.
		if ("1".equals(num)) {
			sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
		} else {
			sub.setBackgroundResource(R.drawable.linkage_service_sub);
		}
		// Only a getIsFree of exactly "0" replaces the buy label; otherwise the layout's own text
		// stays.
		if("0".equals(linkageServiceBill.getIsFree())){
			buy_layout_textview.setText("应用服务");
		}


		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the shown number, adds one and writes it back; for example "3" becomes
				// "4", which is reported to onNum, and the minus button gets the normal
				// background. The text must parse as an int.
				num_textview.setText(""
						+ (Integer.valueOf(num_textview.getText().toString()) + 1));
				selectSkuCallBack.onNum(num_textview.getText().toString());
				if ("1".equals(num_textview.getText().toString())) {
					sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
				} else {
					sub.setBackgroundResource(R.drawable.linkage_service_sub);
				}
			}
		});
		sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At "1" the tap does nothing, so a count that starts at 1 or higher never goes
				// below 1. For example, "2" becomes "1", onNum receives "1" and the minus button
				// switches to sub_un.
				if (!"1".equals(num_textview.getText().toString())) {
					num_textview.setText(""
							+ (Integer.valueOf(num_textview.getText()
									.toString()) - 1));
					selectSkuCallBack.onNum(num_textview.getText()
							.toString());
					if ("1".equals(num_textview.getText().toString())) {
						sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
					} else {
						sub.setBackgroundResource(R.drawable.linkage_service_sub);
					}

				}

			}
		});
		buy_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No quantity is passed here, so the caller relies on the last value it received
				// through onNum.
				selectSkuCallBack.onBuy();
			}
		});
		display_price(context, linkageServiceBill.getPrice());
		mInflater = LayoutInflater.from(context);
		// Each SKU detail adds one row to container, showing the detail's name and using its value
		// as the RadioButton's text.
		for (LinkageServiceSkuDetail detail : linkageServiceBill.getSkuDetail()) {
			View child = mInflater.inflate(R.layout.linkage_service_renewal_sku_item, null);
			TextView name = (TextView) child.findViewById(R.id.name);
			name.setText(detail.getName());
			RadioButton value = (RadioButton) child.findViewById(R.id.value);
			value.setText(detail.getValue());
			container.addView(child);
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < 500) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	public interface OnRenewalSkuCallBack {
		void onBuy();
		void onNum(String num);
	}

	/**
	 * The text update is posted through runOnUiThread, which runs it at once when called on the UI
	 * thread, as it is from the constructor. price must parse as a double, or Double.valueOf
	 * throws inside the Runnable. The number is formatted with the pattern "#0.00" and prefixed
	 * with ¥.
	 */
	private void display_price(final Activity context, final String price) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sale_price.setText("¥"
						+ LinkageServiceUtil.get_format_figure("#0.00",
								Double.valueOf(price)));

			}
		});

	}

}
