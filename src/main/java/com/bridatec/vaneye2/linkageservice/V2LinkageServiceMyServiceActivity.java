/*
 * Shows the user's linkage services in four tabs (all, open, close, expire), each backed by a
 * LinkageServiceGroupFragment hosted in service_linear. onCreate injects the views and runs init,
 * which reads the renewal extras from the launching Intent. It then either runs a renewal request,
 * cancels an unpaid order, or goes straight to loading the fragments, and every path ends in
 * init_fragment. Tab clicks move an animated underline and show one fragment while hiding the
 * other three. A broadcast with the INIENT_FINISH action closes the page; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest;
import com.bridatec.usersdk.request.LinkageServiceRenewalRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseFragmentActivity;
import com.bridatec.vaneye2.linkageservice.fragment.LinkageServiceGroupFragment;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的服务
 *
 */
public class V2LinkageServiceMyServiceActivity extends BaseFragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;//返回
	
	@ViewInject(R.id.title)
	private TextView title;//标题

	@ViewInject(R.id.tab_layout)
	LinearLayout tab_layout;
	@ViewInject(R.id.my_service_all)
	TextView my_service_all;// 我的服务全部
	@ViewInject(R.id.my_service_open)
	TextView my_service_open;// 我的服务开启
	@ViewInject(R.id.my_service_close)
	TextView my_service_close;// 我的服务关闭
	@ViewInject(R.id.my_service_overdue)
	TextView my_service_overdue;// 我的服务过期
	@ViewInject(R.id.tabBottomLine)
	ImageView tabBottomLine;// 我的服务下划线
	@ViewInject(R.id.service_linear)
	LinearLayout service_linear;// 我的服务列表
	@ViewInject(R.id.tvNoDataIcon)
	TextView tvNoDataIcon;//暂无服务
	@ViewInject(R.id.no_service_linear)
	LinearLayout no_service_linear;
	
	/**
	 * Created by init_fragment together with mFragmentManager; onClick dereferences all of them,
	 * so init_fragment must have run before a tab is clicked.
	 */
	private LinkageServiceGroupFragment fragment0, fragment1, fragment2,
			fragment3;
	private FragmentManager mFragmentManager;
	/**
	 * Index of the tab the underline currently sits under; set_tab_state uses it as the
	 * animation's start position, then updates it.
	 */
	private int currIndex = 0;// 当前卡片的标号
	/**
	 * Order matches tab indices 0 to 3 and fragment0 to fragment3, so each fragment gets the
	 * status of its tab.
	 */
	private String[] status = { "all", "open", "close", "expire" };
	private int position_one;
	/**
	 * Number of tabs across the screen; position_one is the screen width divided by this.
	 */
	private float x = 4;
	
	private String billingId;//续费套餐id
	private String orderId;//续费订单id
	private boolean isSuccuss;//是否支付成功
	/**
	 * Action matched by mFinishReceiver; any sender that wants to close this page must broadcast
	 * this exact string.
	 */
	String INIENT_FINISH ="INIENT_FINISH";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_linkage_service_my_service);
		ViewUtils.inject(this);
		title.setText("我的服务");
		init();
		add_listener();
		initFinishReceiver();
	}
	

	public void initFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INIENT_FINISH);
		registerReceiver(mFinishReceiver, filter);
	}

	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Filters on the action, so the page only finishes for INIENT_FINISH broadcasts.
			if (INIENT_FINISH.equals(intent.getAction())) {
				System.out.println("收到ImageLoadBaseActivity 关闭页面");
				finish();
			}

		}
	};

	/**
	 * 初始化数据
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;//获取屏幕分辨率宽度
		// Width of one tab and the step the underline moves per tab, e.g. 1080 px / 4 = 270.
		position_one = (int) (screenW / x ); 
		
		// 通过屏幕分辨率动态计算 切换图片的大小
		ViewGroup.LayoutParams para = tabBottomLine.getLayoutParams();
		// Sizes the underline to one quarter of the screen, matching position_one while x is 4.
		para.width = getWindowManager().getDefaultDisplay().getWidth() / 4;
		tabBottomLine.setLayoutParams(para);
		
		billingId = getIntent().getStringExtra("RENEWAL_BILL_ID");
		orderId = getIntent().getStringExtra("RENEWAL_ORDER_ID");
		isSuccuss = getIntent().getBooleanExtra("isPaySuccess",false);
		// With a billing id present and isPaySuccess true, the list loads only after the renewal
		// response. With payment failed and an orderId, the order is cancelled and the list loads
		// at once. Without a billing id, the list loads directly.
		if(billingId!=null){//续费服务
			if (isSuccuss) {//成功
				renewal_service();//续费服务
			}else if(orderId!=null){
				toastShow("支付失败,请重新进行续费!");
				// Fire-and-forget: the cancel listener ignores every outcome, and init_fragment
				// runs without waiting for it.
				delete_order(orderId);//删除订单
				init_fragment();//获取列表
			}else{
				init_fragment();//获取列表
			}
		}else{
			init_fragment();//获取列表
		}
	}

	
	/**
	 * 删除订单
	 * @param orderId
	 */
	private void delete_order(String orderId) {
		String user_token=AccountSP.getInstance(this).getToken();
		// Builds a JSON array holding one object whose "order_id" key is the given id, the form
		// passed to the cancel request.
		List<Map<String,String>> delete_orders = new ArrayList<Map<String, String>>();
		Map<String,String> order = new HashMap<String, String>();
		order.put("order_id", orderId);
		delete_orders.add(order);
		String del_orders = FastJsonTools.createJsonString(delete_orders);
		new LinkageServiceOrderCancelRequest(user_token, 2, del_orders, "",
				new LinkageServiceOrderCancelRequest.onLinkageServiceOrderCancelRequestListener() {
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


	private void renewal_service() {
		String billingIds="";
		// Sends billingId, orderId and the session token. Every outcome dismisses the loading
		// dialog and calls init_fragment, so the list appears whether renewal succeeds or fails;
		// only failures show a toast.
		new LinkageServiceRenewalRequest(
				billingId, billingIds, orderId, this.getToken(), new LinkageServiceRenewalRequest.onLinkageServiceRenewalRequestListener() {
						@Override
						public void onRequestStart() {
							showLoadingDialog();
						}
						@Override
						public void onRequestFailed(String code, String msg) {
							dismissLoadingDialog();
							toastShow("续费失败");
							init_fragment();
						}
						@Override
						public void onRequestException(ApiException e) {
							dismissLoadingDialog();
							toastShow("续费失败");
							init_fragment();
						}
						@Override
						public void onLinkageServiceRenewalSuccess(String code, String msg) {
							dismissLoadingDialog();
							init_fragment();
						}
					}).build();
	}


	/**
	 * 根据列表状态,显示不同的列表碎片
	 */
	private void init_fragment() {
		// Wrapped in runOnUiThread because it is also called from the request callbacks, and
		// fragment transactions must run on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null checks keep existing fragments when init_fragment is called again, so each
				// tab keeps one instance.
				if (fragment0 == null) {
					fragment0 = new LinkageServiceGroupFragment(
							V2LinkageServiceMyServiceActivity.this,
							status[0]);
				}
				if (fragment1 == null) {
					fragment1 = new LinkageServiceGroupFragment(
							V2LinkageServiceMyServiceActivity.this,
							status[1]);
				}
				if (fragment2 == null) {
					fragment2 = new LinkageServiceGroupFragment(
							V2LinkageServiceMyServiceActivity.this,
							status[2]);
				}
				if (fragment3 == null) {
					fragment3 = new LinkageServiceGroupFragment(
							V2LinkageServiceMyServiceActivity.this,
							status[3]);
				}
				mFragmentManager = getSupportFragmentManager();
				/************ 开启一个Fragment事务 ************/
				FragmentTransaction mFragmentTransaction = mFragmentManager
						.beginTransaction();
				// Only fragment0 is placed in the container here; the other tabs are added on
				// their first click in onClick.
				mFragmentTransaction.replace(R.id.service_linear, fragment0);
				mFragmentTransaction.commit();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initFinishReceiver; leaving the receiver registered past
		// onDestroy would leak it.
		unregisterReceiver(mFinishReceiver);
	}


	// 初始化监听事件
	private void add_listener() {
		back.setOnClickListener(this);
		my_service_all.setOnClickListener(this);
		my_service_open.setOnClickListener(this);
		my_service_close.setOnClickListener(this);
		my_service_overdue.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each tab case adds its fragment the first time, then shows it and hides the other three
		// in one transaction, keeping previously loaded tabs alive instead of recreating them.
		switch (view.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.my_service_all:// 显示全部服务
			set_tab_state(0);// 修改tab状态
			// 对fragment进行管理
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if (!(fragment0.isAdded())) {// 先判断是否被add过
				ft.add(R.id.service_linear, fragment0);
			}
			ft.show(fragment0).hide(fragment1).hide(fragment2).hide(fragment3);
			ft.commit();
			break;
		case R.id.my_service_open:// 显示开启服务
			set_tab_state(1);// 修改tab状态
			// 对fragment进行管理
			FragmentTransaction ft1 = mFragmentManager.beginTransaction();
			if (!(fragment1.isAdded())) {// 先判断是否被add过
				ft1.add(R.id.service_linear, fragment1);
			}
			ft1.show(fragment1).hide(fragment0).hide(fragment2)
					.hide(fragment3);
			ft1.commit();

			break;
		case R.id.my_service_close:// 显示关闭服务
			set_tab_state(2);
			FragmentTransaction ft2 = mFragmentManager.beginTransaction();
			if (!(fragment2.isAdded())) {// 先判断是否被add过
				ft2.add(R.id.service_linear, fragment2);
			}
			ft2.show(fragment2).hide(fragment0).hide(fragment1).hide(fragment3);
			ft2.commit();

			break;
		case R.id.my_service_overdue:// 显示过期服务
			set_tab_state(3);
			FragmentTransaction ft3 = mFragmentManager.beginTransaction();
			if (!(fragment3.isAdded())) {// 先判断是否被add过
				ft3.add(R.id.service_linear, fragment3);
			}
			ft3.show(fragment3).hide(fragment0).hide(fragment1).hide(fragment2);
			ft3.commit();

			break;

		default:
			break;
		}
	}

	/**
	 * Moves the underline from the previous tab to the new one and highlights the chosen tab's
	 * text.
	 */
	public void set_tab_state(int position) {
		// 显示图片切换的动画
		Animation animation = new TranslateAnimation(position_one * currIndex,
				position_one * position, 0, 0);
		// Updated only after the animation is built, so fromX still uses the old tab. For example,
		// going from tab 1 to tab 3 with position_one 270 slides the line from 270 to 810.
		currIndex = position;
		// The view's real layout position stays at 0, so fillAfter keeps it drawn at the end
		// offset. The next animation starts from position_one * currIndex to match that offset.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		tabBottomLine.startAnimation(animation);
		// The selected tab gets the highlight colour and the other three get grey; positions
		// outside 0 to 3 leave the colours unchanged.
		switch (position) {
		case 0:
			my_service_all.setTextColor(Color.parseColor("#00aaee"));
			my_service_open.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_close.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_overdue.setTextColor(Color.parseColor("#5e5e5e"));
			break;
		case 1:
			my_service_all.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_open.setTextColor(Color.parseColor("#00aaee"));
			my_service_close.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_overdue.setTextColor(Color.parseColor("#5e5e5e"));
			break;
		case 2:
			my_service_all.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_open.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_close.setTextColor(Color.parseColor("#00aaee"));
			my_service_overdue.setTextColor(Color.parseColor("#5e5e5e"));
			break;
		case 3:
			my_service_all.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_open.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_close.setTextColor(Color.parseColor("#5e5e5e"));
			my_service_overdue.setTextColor(Color.parseColor("#00aaee"));
			break;
		default:
			break;
		}

	}
}
