/*
 * Shows whether a payment succeeded and handles where the user goes next. Intent extras choose the
 * title, image, text and button labels in init. The toolbar back button, the hardware back key and
 * both buttons all lead to finishSelf. finishSelf closes a chosen set of other screens through
 * their static instance fields and nulls those fields, then finishes this screen. Depending on the
 * button and the outcome, it may also start the order or service list or send a broadcast.
 */
package com.bridatec.vaneye2.linkageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class LinkageServicePayResultActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.result_title)
	TextView result_title;
	@ViewInject(R.id.pay_result_img)
	ImageView pay_result_img;
	@ViewInject(R.id.pay_result_text)
	TextView pay_result_text;
	@ViewInject(R.id.pay_result_btn1)
	TextView pay_result_btn1;
	@ViewInject(R.id.pay_result_btn2)
	TextView pay_result_btn2;
	
	@ViewInject(R.id.back)
	ImageView back;
	
	/**
	 * Set only from intent extras in init. A missing isPaySuccess counts as failure, a missing
	 * IS_FROM_DETAIL as false, and a missing servertype as 1.
	 */
	private boolean isPaySuccess;
	private boolean isFromDetail = false;//是否为从详情页发起的
	private int servertype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_pay_result);
		ViewUtils.inject(this);
		
		init();
		add_listener();
	}
	
	private void init(){
		// 用户支付是否成功,默认为失败
		isPaySuccess = getIntent().getBooleanExtra("isPaySuccess", false);
		isFromDetail = getIntent().getBooleanExtra("IS_FROM_DETAIL", false);
		servertype = getIntent().getIntExtra("servertype", 1);
		
		// The button ids stay the same in both outcomes. Only their labels change, and finishSelf
		// reads isPaySuccess again to decide what each button does.
		if(isPaySuccess){
			result_title.setText("付款成功");
			pay_result_img.setImageResource(R.drawable.pay_success);
			pay_result_text.setText("恭喜您成功购买了服务，现在去体验吧");
			pay_result_btn1.setText("继续购买");
			pay_result_btn2.setText("查看订单");
            pay_result_btn2.setBackgroundResource(R.drawable.pay_result_blue_btn);
		}else{
			result_title.setText("付款失败");
			pay_result_img.setImageResource(R.drawable.pay_fail);
			pay_result_text.setText("不好意思，您未支付成功");
			pay_result_btn1.setText("稍后再试");
			pay_result_btn2.setText("继续支付");
            pay_result_btn2.setBackgroundResource(R.drawable.pay_result_yellow_btn);
		}
	}
	
	private void add_listener(){
		back.setOnClickListener(this);
		pay_result_btn1.setOnClickListener(this);
		pay_result_btn2.setOnClickListener(this);
	}

    @Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			finishSelf(R.id.back);
			break;
		case R.id.pay_result_btn1:
			// RESULT_OK is set before finishing so a caller that started this for a result
			// receives it.
			setResult(Activity.RESULT_OK);
			finishSelf(R.id.pay_result_btn1);
			break;
		case R.id.pay_result_btn2:
			if(isPaySuccess){//跳转到我的服务
				// Both outcomes set the same result here; the destination is chosen in finishSelf.
				setResult(Activity.RESULT_OK);
				finishSelf(R.id.pay_result_btn2);
			}else{//跳转到订单页，然后继续支付
				setResult(Activity.RESULT_OK);
				finishSelf(R.id.pay_result_btn2);
			}
			break;
		}
	}
	
	/**
	 * 给物理键添加监听
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and finishSelf then closes the related screens
		// the same way the toolbar back button does.
		super.onBackPressed();
		finishSelf(R.id.back);
	}
	
	private void finishSelf(int id){
		Intent intent = null;
		switch(id){
		case R.id.back:
			// On success, back leaves the whole purchase flow and flags the order list to reload.
			if(isPaySuccess){//直接退到列表页
				finishServiceList();
				finishServiceDetail();
				finishServiceBuy();
				finish();
				finishOrderDetail();
                LinkageServiceMyOrderActivity.isNeedFresh = true;
			}else{
				//直接退出到详情页
				finishServiceBuy();
				finishOrderDetail();
				finish();
			}
			break;
		case R.id.pay_result_btn1:
			finishOrderDetail();
			// The three branches cover every combination of isFromDetail and isPaySuccess. From
			// detail, the outcome does not matter. Otherwise, success also closes both list
			// screens and sends the broadcast, while failure closes only the buy screen.
			if(isFromDetail){//如果是从详情页过来的、需要关闭详情页、以及购买页、我的服务列表页、我的订单列表页
				finishServiceDetail();
				finishServiceBuy();
				finishMyServiceList();
				finishMyOrderList();
				finish();
			}else if (!isFromDetail && isPaySuccess) {//如果不是从详情页过来的，关闭购买页、列表页，
				finishServiceBuy();
				finishMyServiceList();
				finishMyOrderList();
				finish();
				showVMall();
			}else if(!isFromDetail && !isPaySuccess){
				finishServiceBuy();
				finish();
			}
			break;
		case R.id.pay_result_btn2:
			// For example, success with servertype 1 opens V2LinkageServiceMyServiceActivity, and
			// success with any other servertype opens the order list. Failure opens the order list
			// and adds FROM_PAY_RESULT. Every case passes tab position 1.
			intent = new Intent();
			if(isPaySuccess){//跳转到我的服务
				if(servertype == 1){
					intent.setClass(this, V2LinkageServiceMyServiceActivity.class);
				}else{
					intent.setClass(this, LinkageServiceMyOrderActivity.class);
				}
				intent.putExtra("SHOW_SERVICE_FRAGMENT_POSITION", 1);
			}else{//跳转到订单页，然后继续支付
				intent.setClass(this, LinkageServiceMyOrderActivity.class);
				intent.putExtra("SHOW_SERVICE_FRAGMENT_POSITION", 1);
				// 设置一个标记，表示当前是刷新订单页列表
				intent.putExtra("FROM_PAY_RESULT", true);
			}
			
			finishOrderDetail();
			finishServiceList();
			finishServiceDetail();
			finishServiceBuy();
			finishMyServiceList();
			finishMyOrderList();
			finish();
			// finish only schedules this screen to close, so it can still start the next one
			// afterward.
			startActivity(intent);
			break;	
		}
		// This runs after every case and nulls five static references even when their screens were
		// not finished above. The order-detail reference is cleared only by finishOrderDetail.
		clearActivity();
	}

    private void showVMall(){
        Intent intent = new Intent();
        // Any receiver registered for this action string reacts; no extras are sent.
        intent.setAction("SHOW_VMall_FILTER");
        sendBroadcast(intent);
    }
	
	/**
	 * Each finish helper checks a static instance field, finishes that screen and nulls the field,
	 * so a repeated call does nothing.
	 */
	private void finishServiceList(){
		if(LinkageServiceActivity.mLinkageServiceActivity != null){
			LinkageServiceActivity.mLinkageServiceActivity.finish();
			LinkageServiceActivity.mLinkageServiceActivity = null;
		}
	}
	
	private void finishServiceDetail(){
		if(LinkageServiceDetailActivity.mLinkageServiceDetailActivity != null){
			LinkageServiceDetailActivity.mLinkageServiceDetailActivity.finish();
			LinkageServiceDetailActivity.mLinkageServiceDetailActivity = null;
		}
	}
	
	private void finishServiceBuy(){
		if(ServiceBuyActivity.mServiceBuyActivity != null){
			ServiceBuyActivity.mServiceBuyActivity.finish();
			ServiceBuyActivity.mServiceBuyActivity = null;
		}
	}
	
	private void finishOrderDetail(){
		if(LinkageServiceOrderDetailActivity.mLinkageServiceOrderDetailActivity != null){
			LinkageServiceOrderDetailActivity.mLinkageServiceOrderDetailActivity.finish();
			LinkageServiceOrderDetailActivity.mLinkageServiceOrderDetailActivity = null;
		}
	}
	
	private void finishMyServiceList(){
		if(LinkageServiceMyServiceActivity.mLinkageServiceMyServiceActivity != null){
			LinkageServiceMyServiceActivity.mLinkageServiceMyServiceActivity.finish();
			LinkageServiceMyServiceActivity.mLinkageServiceMyServiceActivity = null;
		}
	}
	
	private void finishMyOrderList(){
		if(LinkageServiceMyOrderActivity.mLinkageServiceMyOrderActivity != null){
			LinkageServiceMyOrderActivity.mLinkageServiceMyOrderActivity.finish();
			LinkageServiceMyOrderActivity.mLinkageServiceMyOrderActivity = null;
		}
	}
	
	private void clearActivity(){
		LinkageServiceActivity.mLinkageServiceActivity = null;
		LinkageServiceDetailActivity.mLinkageServiceDetailActivity = null;
		ServiceBuyActivity.mServiceBuyActivity = null;
		LinkageServiceMyServiceActivity.mLinkageServiceMyServiceActivity = null;
		LinkageServiceMyOrderActivity.mLinkageServiceMyOrderActivity = null;
	}
}
