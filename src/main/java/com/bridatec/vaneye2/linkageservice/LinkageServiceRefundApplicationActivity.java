/*
 * An Android screen lets the user ask for a refund on one order item passed in through the
 * starting intent. onCreate fills the view fields, reads the intent extras in initData, wires the
 * click listeners and then calls updateView. updateView recomputes the refund amount and points
 * and stores them in fields each time the refund count changes. The reason popup works on scratch
 * fields that are copied into the screen only on confirm. refund_submit sends the stored values
 * and, on success, returns RESULT_OK and finishes.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceRefundRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.linkageservice.bean.OderDetail;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.Locale;

/**
 * 联动服务详情申请退款页面
 */
public class LinkageServiceRefundApplicationActivity extends BaseActivity
        implements View.OnClickListener {
    
    @ViewInject(R.id.refund_back)
    ImageView refund_back;
    
    @ViewInject(R.id.refund_reason_layout)
    RelativeLayout refund_reason_layout;
    
    @ViewInject(R.id.refund_reason)
    TextView refund_reason;
    
    @ViewInject(R.id.refund_type)
    TextView refund_type;
    
    @ViewInject(R.id.refund_num)
    TextView refund_num;
    
    @ViewInject(R.id.refund_money)
    TextView refund_money;
    
    @ViewInject(R.id.refund_point)
    TextView refund_point;
    
    @ViewInject(R.id.refund_red_btn)
    ImageView refund_red_btn;
    
    @ViewInject(R.id.refund_add_btn)
    ImageView refund_add_btn;
    
    @ViewInject(R.id.submit_application_btn)
    TextView submit_application_btn;
    
    /**
     * Built anew on each tap of the reason row and set back to null when dismissed, so a non-null
     * value means a popup may still be showing.
     */
    ServiceAlertPopupWindow reasonPopupWindow;
    
    /**
     * Read from the "service_detail" extra; initData dereferences it at once, so a screen started
     * without that extra fails in onCreate.
     */
    private OderDetail detail;
    
    private boolean isPayed = false; // 是否已支付
    /**
     * Number of units to refund, kept within 1..maxRefundNum only by the enabled state updateView
     * gives the minus and plus buttons.
     */
    private int refundNum = 1;
    /** 用户可选择的最大的退款数量 */
    private int maxRefundNum = 1;
    /**
     * Reason code sent with the request: 1, 2 and 3 for the first three popup rows, 0 for the
     * fourth; it changes only when the popup is confirmed.
     */
    private int reason_type = 1;
    /**
     * Per-unit price parsed from getFavPrice(); a null or non-numeric string makes parseDouble
     * throw during onCreate.
     */
    private double primePrice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before inject finds the views, and initData
        // must run before updateView, which reads detail and primePrice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkage_service_refund_application);
        ViewUtils.inject(this);
        initData();
        add_listener();
        updateView();
    }
    
    private void initData() {
        Intent intent = getIntent();
        isPayed = intent.getBooleanExtra("IS_PAYED", false);
        detail = (OderDetail) intent.getSerializableExtra("service_detail");
        maxRefundNum = detail.getReturnNum();
        // The count starts at the maximum, so every returnable unit is preselected and the plus
        // button starts disabled.
        refundNum = maxRefundNum;
        primePrice = Double.parseDouble(detail.getFavPrice());
    }
    
    private void add_listener() {
        refund_back.setOnClickListener(this);
        refund_reason_layout.setOnClickListener(this);
        refund_add_btn.setOnClickListener(this);
        refund_red_btn.setOnClickListener(this);
        submit_application_btn.setOnClickListener(this);
    }
    
    private void updateView() {
        // Minus is enabled only from 2 upward, so one tap can never take the count below 1.
        if (refundNum < 2) {
            refund_red_btn.setEnabled(false);
        } else {
            refund_red_btn.setEnabled(true);
        }
        // Plus is disabled once the count reaches the maximum; if getReturnNum() is 0 or less,
        // both buttons start disabled and the count stays at that value.
        if (refundNum > maxRefundNum - 1) {
            refund_add_btn.setEnabled(false);
        } else {
            refund_add_btn.setEnabled(true);
        }
        
        refund_num.setText(refundNum + "");
        // The points refunded are always the full bonus deducted on the item, whatever count is
        // chosen.
        refund_point_amount = detail.getBonusDeducted();
        // The cast makes the division floating-point, so 500 points count as 0.5 rather than the 0
        // that integer division would give; e.g. price "12.5", count 2, 500 points: 12.5*2 - 0.5 =
        // 24.5.
        refund_money_amount = primePrice * refundNum
                - ((float) detail.getBonusDeducted() / 1000);
        // Rounds the amount to two decimals by formatting and parsing it back. String.format uses
        // Locale.US, so Double.valueOf reads the '.' it writes whatever the device's locale.
        refund_money_amount = Double.valueOf(String.format(Locale.US, "%.2f",
                refund_money_amount));
        // Concatenating a double prints its shortest form, so 24.5 shows as "24.5", not "24.50".
        refund_money.setText(refund_money_amount + "");
        refund_point.setText(refund_point_amount + "积分");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refund_back:// 返回箭头
                finish();
                break;
            
            case R.id.submit_application_btn:// 退款申请按钮
                // Submitting is refused while the reason text still equals the default
                // placeholder, that is, until a reason has been confirmed in the popup.
                if (refund_reason.getText().toString()
                        .equals(res.getString(R.string.service_refund_application_default))) {
                    toastShow(res.getString(R.string.service_refund_application_none));
                } else {
                    refund_submit();
                }
                break;
            
            case R.id.refund_reason_layout:// 退款理由选择按钮
                showPouupWidow();
                
                break;

            case R.id.refund_red_btn:// 减少按钮
                // No bounds check here; the count stays in range only because updateView disabled
                // the button at the limit.
                refundNum--;
                updateView();
                break;

            case R.id.refund_add_btn:// 添加按钮
                refundNum++;
                updateView();
                break;
            
            default:
                break;
        }
    }
    
    private void refund_submit() {
        
        String user_token = AccountSP.getInstance(this).getToken();
        // The money, count and points sent are the fields last written by updateView, so they
        // always match what the screen shows; the reason text and code are the last confirmed
        // ones.
        new LinkageServiceRefundRequest(user_token, detail.getTradeNo(),
                detail.getOrderCode(), detail.getOrderDetailId(), 1,
                refund_reason.getText().toString(), reason_type,
                refund_money_amount, refundNum,
                new LinkageServiceRefundRequest.onLinkageServiceRefundRequestListener() {
                    
                    @Override
                    public void onRequestStart() {
                        // The loading dialog shown here is dismissed in each of the three terminal
                        // callbacks below.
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
                        toastShow("退款申请失败!");
                    }
                    
                    @Override
                    public void onLinkageServiceRefundSuccess() {
                        dismissLoadingDialog();
                        toastShow("退款申请成功!");
                        // Hands back the same intent that started this screen, so the caller gets
                        // its own extras back with RESULT_OK.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }).setRefund_request_bonus(refund_point_amount).build();
        
    }
    
    /**
     * Written only by updateView and read by refund_submit; they hold the values for the current
     * count.
     */
    private int refund_point_amount;
    double refund_money_amount;
    
    /**
     * Scratch selection for the open popup; it reaches refund_reason and reason_type only through
     * the confirm button, so cancel discards it.
     */
    private String reason_temp = "";
    private int reason_type_temp;
    
    /** 选择退款理由的弹窗 */
    private void showPouupWidow() {
        // A new popup and layout are built on every call, and the field now points to the newest
        // one.
        reasonPopupWindow = new ServiceAlertPopupWindow(this,
                R.layout.linkage_service_choose_reason,
                new ServiceAlertPopupWindow.InitPopupWindow() {
                    @Override
                    public void init(View view) {
                        TextView repetition0 = (TextView) view
                                .findViewById(R.id.repetition0);
                        TextView repetition1 = (TextView) view
                                .findViewById(R.id.repetition1);
                        TextView repetition2 = (TextView) view
                                .findViewById(R.id.repetition2);
                        TextView repetition3 = (TextView) view
                                .findViewById(R.id.repetition3);
                        
                        TextView cancel = (TextView) view
                                .findViewById(R.id.cancel);
                        TextView confirm = (TextView) view
                                .findViewById(R.id.confirm);
                        
                        final ImageView select_img0 = (ImageView) view
                                .findViewById(R.id.select_img0);
                        final ImageView select_img1 = (ImageView) view
                                .findViewById(R.id.select_img1);
                        final ImageView select_img2 = (ImageView) view
                                .findViewById(R.id.select_img2);
                        final ImageView select_img3 = (ImageView) view
                                .findViewById(R.id.select_img3);
                        
                        // 记录数据
                        reason_temp = refund_reason.getText().toString()
                                .trim();
                        reason_type_temp = reason_type;
                        radio_display(select_img0, select_img1, select_img2,
                                select_img3);
                        
                        // 关闭，还原操作
                        // 确认，返回选中的数据
                        View.OnClickListener listener = new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                
                                switch (arg0.getId()) {
                                    case R.id.cancel: // 关闭按钮
                                        dismissPouupWidow();
                                        break;
                                    
                                    case R.id.confirm: // 确定按钮
                                        // If no row was tapped, reason_temp still holds the
                                        // snapshot, so confirming leaves the text and code
                                        // unchanged.
                                        refund_reason.setText(reason_temp);
                                        reason_type = reason_type_temp;
                                        dismissPouupWidow();
                                        break;
                                    
                                    case R.id.repetition0: // 第一个理由
                                        reason_temp = res
                                                .getString(R.string.service_refund_application_reason1);
                                        reason_type_temp = 1;
                                        radio_display(select_img0,
                                                select_img1,
                                                select_img2,
                                                select_img3);
                                        break;
                                    
                                    case R.id.repetition1: // 第二个理由
                                        reason_temp = res
                                                .getString(R.string.service_refund_application_reason2);
                                        reason_type_temp = 2;
                                        radio_display(select_img0,
                                                select_img1,
                                                select_img2,
                                                select_img3);
                                        break;
                                    
                                    case R.id.repetition2: // 第三个理由
                                        reason_temp = res
                                                .getString(R.string.service_refund_application_reason3);
                                        reason_type_temp = 3;
                                        radio_display(select_img0,
                                                select_img1,
                                                select_img2,
                                                select_img3);
                                        break;
                                    
                                    // The fourth row maps to the reason0 string and code 0, not to
                                    // a fourth number in sequence.
                                    case R.id.repetition3: // 第四个理由
                                        reason_temp = res
                                                .getString(R.string.service_refund_application_reason0);
                                        reason_type_temp = 0;
                                        radio_display(select_img0,
                                                select_img1,
                                                select_img2,
                                                select_img3);
                                        break;
                                    
                                    default:
                                        break;
                                }
                                
                            }
                            
                        };
                        
                        repetition0.setOnClickListener(listener);
                        repetition1.setOnClickListener(listener);
                        repetition2.setOnClickListener(listener);
                        repetition3.setOnClickListener(listener);
                        cancel.setOnClickListener(listener);
                        confirm.setOnClickListener(listener);
                        
                    }
                    
                    // Compares reason_temp with each of the four reason strings, marks the
                    // matching image as selected and the other three as unselected; if nothing
                    // matches, no image is changed.
                    private void radio_display(
                            final ImageView select_img0,
                            final ImageView select_img1,
                            final ImageView select_img2,
                            final ImageView select_img3) {
                        
                        if (res.getString(
                                R.string.service_refund_application_reason1)
                                .equals(reason_temp)) {
                            select_img0
                                    .setImageResource(R.drawable.linkage_selected);
                            select_img1
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img2
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img3
                                    .setImageResource(R.drawable.linkage_unselected);
                            
                        } else if (res.getString(
                                R.string.service_refund_application_reason2)
                                .equals(reason_temp)) {
                            select_img1
                                    .setImageResource(R.drawable.linkage_selected);
                            select_img0
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img2
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img3
                                    .setImageResource(R.drawable.linkage_unselected);
                        } else if (res.getString(
                                R.string.service_refund_application_reason3)
                                .equals(reason_temp)) {
                            select_img2
                                    .setImageResource(R.drawable.linkage_selected);
                            select_img1
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img0
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img3
                                    .setImageResource(R.drawable.linkage_unselected);
                        } else if (res.getString(
                                R.string.service_refund_application_reason0)
                                .equals(reason_temp)) {
                            select_img3
                                    .setImageResource(R.drawable.linkage_selected);
                            select_img1
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img2
                                    .setImageResource(R.drawable.linkage_unselected);
                            select_img0
                                    .setImageResource(R.drawable.linkage_unselected);
                            
                        }
                    }
                });
        
        // Shown at the bottom centre of the window that holds the submit button.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                reasonPopupWindow.showAtLocation(submit_application_btn,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        
    }
    
    /**
     * The null check runs now, but the dismiss and the clearing are posted to the UI thread.
     */
    private void dismissPouupWidow() {
        if (reasonPopupWindow != null) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    reasonPopupWindow.dismiss();
                    // Clearing the reference keeps onDestroy from dismissing the same popup again.
                    reasonPopupWindow = null;
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still open when the activity is destroyed, so its window does not
        // outlive the activity.
        if (null != reasonPopupWindow) {
            reasonPopupWindow.dismiss();
            reasonPopupWindow = null;
        }
        
    }
}
