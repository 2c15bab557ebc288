/*
 * Shows one mall-service order. It reads the order summary and a paid flag from the launching
 * Intent and fills the status, price, time and button views from them. It then fetches the full
 * order detail with the user token to add refund information and the shipping address. updateView
 * picks the paid or unpaid layout first, and updateCommonView then overrides button visibility and
 * labels from the order and refund states. The action button's current label decides whether a tap
 * opens payment or a call to customer service. A popup collects one of five cancel reasons and
 * sends a cancel request built from the fetched detail. A successful refund application returns
 * RESULT_OK, which marks the refund as applied, redraws the screen and fetches the detail again.
 */
package com.bridatec.vaneye2.linkageservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMallOrderAddress;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMallOrderRefundExt;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrderDetail;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest.onLinkageServiceOrderCancelRequestListener;
import com.bridatec.usersdk.request.LinkageServiceOrderDetailRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderDetailRequest.onLinkageServiceOrderDetailRequestListener;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.bean.OderDetail;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.CommonDialog;
import com.bridatec.vaneye2.widget.CommonDialog.OnConfirmCallBack;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarBackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * res, options, animateFirstListener, getToken, toastShow and the loading dialog calls are not
 * declared here, so they come from ImageLoadBaseActivity or its ancestors.
 */
public class LinkageServiceOrderDetailActivity extends ImageLoadBaseActivity implements OnClickListener {
    /**
     * Read from the IS_PAYED extra, defaulting to false. It decides which layout updateView
     * applies and is forwarded to the refund screen.
     */
    private boolean isPayed = false;// 订单是否付款状态
    /**
     * Order summary from the service_detail extra. getOrderDetail skips the fetch when it is null.
     * Its string fields refundState, favPrice, primePrice and number are parsed as numbers, so a
     * non-numeric value throws NumberFormatException while the views are filled.
     */
    private OderDetail detail;
    /** 标题栏 */
    @ViewInject(R.id.tbarOrderDetail)
    RightIconTitleBar tbarOrderDetail;
    /** 订单状态图标 */
    @ViewInject(R.id.ivOrderStateIcon)
    ImageView ivOrderStateIcon;

    /** 退款信息 */
    @ViewInject(R.id.tvLinkageServiceRefundDesc)
    TextView tvLinkageServiceRefundDesc;

    /** 订单状态描述 */
    @ViewInject(R.id.tvOrderStateDescTop)
    TextView tvOrderStateDescTop;

    /** 商品图标 */
    @ViewInject(R.id.ivLinkageServiceIcon)
    ImageView ivLinkageServiceIcon;
    @ViewInject(R.id.tvLinkageServiceName)
    TextView tvLinkageServiceName;
    @ViewInject(R.id.tvLinkageServiceDesc)
    TextView tvLinkageServiceDesc;
    @ViewInject(R.id.tvLinkageServicePrice)
    TextView tvLinkageServicePrice;
    @ViewInject(R.id.tvLinkageServiceCount)
    TextView tvLinkageServiceCount;
    /** 积分抵扣金额 */
    @ViewInject(R.id.tvLinkageServiceTotalPrice)
    TextView tvLinkageServiceTotalPrice;
    /** 实付款 */
    @ViewInject(R.id.pay_price)
    TextView pay_price;
    /** 实付款key */
    @ViewInject(R.id.pay_price_desc)
    TextView pay_price_desc;
    /** 共 count件 实付款金额 */
    @ViewInject(R.id.tvLinkageServiceFavPrice)
    TextView tvLinkageServiceFavPrice;
    @ViewInject(R.id.tvLinkageServiceOrderId)
    TextView tvLinkageServiceOrderId;
    @ViewInject(R.id.tvLinkageServiceCreateTime)
    TextView tvLinkageServiceCreateTime;
    @ViewInject(R.id.tvLinkageServicePayTime)
    TextView tvLinkageServicePayTime;
    @ViewInject(R.id.tvLinkageServiceAlipayId)
    TextView tvLinkageServiceAlipayId;
    @ViewInject(R.id.btnPayOrTel)
    Button btnPayOrTel;
    @ViewInject(R.id.btnRefund)
    Button btnRefund;
    @ViewInject(R.id.cancel_btn)
    Button cancel_btn;

    @ViewInject(R.id.rlRefund)
    RelativeLayout rlRefund;

    /**
     * Built on the first contact tap and reused after that; onDestroy dismisses it and clears it.
     */
    private CommonDialog commonDialog;
    
    /** 退款第一阶段 */
    @ViewInject(R.id.rlRefund1)
    RelativeLayout rlRefund1;
    /** 顶上的横线 */
    @ViewInject(R.id.viewRefundTop1)
    View viewRefundTop1;
    @ViewInject(R.id.viewRefundBottom1)
    View viewRefundBottom1;

    /** 退款第二阶段 */
    @ViewInject(R.id.rlRefund2)
    RelativeLayout rlRefund2;
    /** 顶上的横线 */
    @ViewInject(R.id.viewRefundTop2)
    View viewRefundTop2;
    @ViewInject(R.id.viewRefundBottom2)
    View viewRefundBottom2;
    @ViewInject(R.id.tvLinkageServiceRefundCount)
    TextView tvLinkageServiceRefundCount;
    @ViewInject(R.id.tvLinkageServiceRefundPrice)
    TextView tvLinkageServiceRefundPrice;
    @ViewInject(R.id.tvLinkageServiceRefundBonus)
    TextView tvLinkageServiceRefundBonus;
    @ViewInject(R.id.tvLinkageServiceRefundType)
    TextView tvLinkageServiceRefundType;
    @ViewInject(R.id.tvLinkageServiceRefundReason)
    TextView tvLinkageServiceRefundReason;
    @ViewInject(R.id.tvLinkageServiceRefundId)
    TextView tvLinkageServiceRefundId;
    @ViewInject(R.id.tvLinkageServiceRefundTime)
    TextView tvLinkageServiceRefundTime;
    
    
    @ViewInject(R.id.address_layout)
    View address_layout;
    
    @ViewInject(R.id.name)
    TextView name;
    
    @ViewInject(R.id.address)
    TextView address;
    
    
    
    /**
     * The default equals the first literal in set_image_status, so row 0 is checked the first time
     * the popup opens. As a field, it keeps the last picked reason across later popups.
     */
    private String reason = "我不想买了";
    /**
     * Rebuilt each time the cancel popup is inflated. set_image_status walks it, so it must only
     * run after init has filled it.
     */
    private List<ImageView> imageViews;

    
    /**
     * Set only in onActivityResult. Once true, it hides the refund button and forces the
     * refund-stage rows visible.
     */
    private boolean refundApplySuccess = false;//判断是否 退款
    
    
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static LinkageServiceOrderDetailActivity mLinkageServiceOrderDetailActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ViewUtils.inject, so the @ViewInject ids resolve against
        // the inflated layout. initData must come before updateView, because updateView reads
        // detail and isPayed.
        setContentView(R.layout.activity_linkageservice_order_detail);
        mLinkageServiceOrderDetailActivity = this;
        ViewUtils.inject(this);
        initData();
        initListener();
        updateView();
    }

    // 读取传过来的数据
    private void initData() {
        Intent receiveIntent = getIntent();
        // A missing extra counts as unpaid.
        isPayed = receiveIntent.getBooleanExtra("IS_PAYED", false);

        detail = (OderDetail) receiveIntent.getSerializableExtra("service_detail");

        tbarOrderDetail.setTitleMessage(res.getString(R.string.order_detail_title_message));
        tbarOrderDetail.setActionViewInvisible();
        // The title-bar back does the same as the hardware back key: it returns RESULT_OK and
        // finishes.
        tbarOrderDetail.setOnBackLinistener(new RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                setResult(RESULT_OK);
                LinkageServiceOrderDetailActivity.this.finish();
            }
        });
        
        // The fetch is asynchronous, so updateView first draws from the Intent data alone. The
        // response later adds refund text and the address.
        getOrderDetail();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. The activity sets RESULT_OK and finishes, and the
        // event is still passed to the superclass below.
        if(keyCode == 4){
            setResult(RESULT_OK);
            LinkageServiceOrderDetailActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    };
    
    /**
     * Requests the full detail for detail's orderDetailId. Failures only show a toast, and success
     * updates the refund text and address. Called from initData and again after a refund
     * application, so each call may replace orderDetail and goodStatus.
     */
    private void getOrderDetail(){
        if (null != detail) {
            new LinkageServiceOrderDetailRequest(detail.getOrderDetailId(), getToken(),
                    new onLinkageServiceOrderDetailRequestListener() {
                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onRequestFailed(String errorCode, String errorMessage) {
                            toastShow(errorMessage);
                        }

                        @Override
                        public void onRequestException(ApiException apiException) {
                            toastShow(res.getString(R.string.common_net_error));
                        }

                        @Override
                        public void onLinkageServiceServiceOrderDetailSuccess(final LinkageServiceOrderDetail orderDetail) {
                            // orderDetail and goodStatus are set on the callback thread before the
                            // UI update; cancel_order and toPayView read them, so cancelling
                            // before this response arrives does nothing, and paying is
                            // refused because goodStatus defaults to 0.
                            LinkageServiceOrderDetailActivity.this.orderDetail = orderDetail;
                            goodStatus = orderDetail.getGoodStatus();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Copies the server's return count into the summary, so a
                                    // later pass to the refund or payment screen carries it.
                                    detail.setReturnNum(orderDetail.getReturnNum());
                                    updetaRefundView(orderDetail);
                                    dispaly_address_layout(orderDetail.getMallOrderAddress());
                                }

                                private void dispaly_address_layout(LinkageServiceMallOrderAddress mallOrderAddress) {
                                    // A null address hides the whole address block.
                                    if(mallOrderAddress == null){
                                        address_layout.setVisibility(View.GONE);
                                    }else{
                                        address_layout.setVisibility(View.VISIBLE);
                                        // Consignee and phone are joined with a full-width comma.
                                        // The address parts are concatenated with no separator:
                                        // province + city + area + street.
                                        name.setText(mallOrderAddress.getConsigner() + "，" + mallOrderAddress.getPhone());
                                        address.setText(mallOrderAddress.getProvinceName() + mallOrderAddress.getCityName() + mallOrderAddress.getAreaName() + mallOrderAddress.getStreet());
                                    }
                                }
                            });
                        }
                    }).build();
        }
    }

    // 监听
    private void initListener() {
        // All three buttons share onClick, which dispatches on the view id.
        btnPayOrTel.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    // 更新view
    private void updateView() {
        if (isPayed) {// 付过款
            updatePayedView();
        } else {// 未付过款
            updateUnpayedView();
        }
        // Runs last, so its choices for the cancel button, the refund button and the pay label
        // override those set by the two methods above.
        updateCommonView();// 总体都更新
    }

    // 未付款情况下更新view
    private void updateUnpayedView() {
        // The unpaid layout hides the refund button, the refund rows and the pay time, and labels
        // the total as the amount due.
        ivOrderStateIcon.setImageResource(R.drawable.linkageservice_wait_pay);
        btnRefund.setVisibility(View.GONE);// 申请退款消失
        rlRefund.setVisibility(View.GONE);
        tvLinkageServicePayTime.setVisibility(View.GONE);// 付款时间消失
        btnPayOrTel.setText(res.getString(R.string.order_detail_btn_pay));
        showRefundinfo(View.GONE);
        pay_price_desc.setText("应付金额：");
        
        //订单已经被取消了，不能再支付 ，设置两个按钮不可见
        if(9 == detail.getOrderState()){
            // For order state 9, both buttons are hidden. updateCommonView later keeps cancel_btn
            // invisible because 9 is not state 1. It changes only btnPayOrTel's label, so that
            // button stays hidden.
            btnPayOrTel.setVisibility(View.INVISIBLE);
            cancel_btn.setVisibility(View.INVISIBLE);
            cancel_btn.setText("订单已取消");
        }
        
        
    }

    // 付过款的情况下更新view
    private void updatePayedView() {
        ivOrderStateIcon.setImageResource(R.drawable.linkageservice_deal_success);
        // The paid layout never shows cancel; updateCommonView may still show it again for state
        // 1.
        cancel_btn.setVisibility(View.INVISIBLE);
        String order_status = "";
        try {
            // The state is turned into a string so it can be compared with "9" below.
            order_status = detail.getOrderState() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // refundState must parse as an integer. The non-short-circuit | evaluates both booleans.
        // Example: refundState "0", state 6 and no application in this screen show the button,
        // although updateCommonView then reapplies a stricter check.
        if(0 == Integer.parseInt(detail.getRefundState()) && !(refundApplySuccess | ("9".equals(order_status))) ){
            btnRefund.setVisibility(View.VISIBLE);// 申请退款显示
            rlRefund.setVisibility(View.VISIBLE);
        }else{
            btnRefund.setVisibility(View.GONE);// 申请退款消失
            rlRefund.setVisibility(View.GONE);
        }
        
        // onClick compares the button's text with this same string to choose the call dialog.
        btnPayOrTel.setText(res.getString(R.string.order_detail_btn_touch_seller));
        tvLinkageServicePayTime.setVisibility(View.VISIBLE);// 付款时间显示
        pay_price_desc.setText("实付款： ");
    }
    
    /**
     * Toggles both refund-stage rows together with their top and bottom divider lines.
     */
    private void showRefundinfo(int visibility){
        viewRefundBottom1.setVisibility(visibility);
        viewRefundTop1.setVisibility(visibility);
        rlRefund1.setVisibility(visibility);
        viewRefundBottom2.setVisibility(visibility);
        viewRefundTop2.setVisibility(visibility);
        rlRefund2.setVisibility(visibility);
    }

    // 更新与 付款无关的项目
    private void updateCommonView() {
        // 如果不正在退款的状态，则不显示退款相关信息
        int visibility = (1 == Integer.parseInt(detail.getRefundState())) | (2 == Integer.parseInt(detail.getRefundState())) | refundApplySuccess ? View.VISIBLE
                : View.GONE;
        // Shown when refundState is 1 or 2, or a refund was applied here. Example: refundState "0"
        // with no application gives GONE. This runs after updateUnpayedView's showRefundinfo(GONE)
        // and can override it.
        showRefundinfo(visibility);
        if (null != detail) {
            // Order state is compared as a string. Values other than 1, 3, 6, 7 and 9 leave the
            // top text as the layout has it.
            String order_status = detail.getOrderState() + "";

            if ("1".equals(order_status)) {
                tvOrderStateDescTop.setText("买家未付款");
            } else if ("3".equals(order_status)) {
                tvOrderStateDescTop.setText("交易成功");
            } else if ("6".equals(order_status)) {
                tvOrderStateDescTop.setText("买家已付款");
            } else if ("7".equals(order_status)) {
                tvOrderStateDescTop.setText("卖家已发货");
            } else if ("9".equals(order_status)) {
                tvOrderStateDescTop.setText("交易关闭");
            }

            /** 如果是未付款需要 将 取消按钮显示 */
            if ("1".equals(order_status)) {
                // Only state 1 shows cancel and the pay label, whatever isPayed was. Every other
                // state gets the contact-seller label, which sends taps to the call dialog.
                cancel_btn.setVisibility(View.VISIBLE);
                btnPayOrTel.setText(res.getString(R.string.order_detail_btn_pay));
            }else{
                cancel_btn.setVisibility(View.INVISIBLE);
                btnPayOrTel.setText(res.getString(R.string.order_detail_btn_touch_seller));
            }

            // This check runs after updatePayedView/updateUnpayedView and overrides their
            // refund-button visibility: the button shows only for order states 3, 6 or 7, a
            // positive favPrice, refundState 0 and no refund applied in this screen.
            if (("3".equals(order_status) | "6".equals(order_status) | "7".equals(order_status))
                    && Float.parseFloat(detail.getFavPrice()) > 0 && 0 == Integer.parseInt(detail.getRefundState())
                    && !refundApplySuccess) {
                // Example: state "7", favPrice "12.50", refundState "0" and no application show
                // the button. The same order with favPrice "0" hides it.
                btnRefund.setVisibility(View.VISIBLE);// 申请退款显示
                rlRefund.setVisibility(View.VISIBLE);
            }else{
                btnRefund.setVisibility(View.GONE);// 申请退款消失
                rlRefund.setVisibility(View.GONE);
            }

            // Loads the product image with the base class's display options and first-display
            // listener.
            ImageLoader.getInstance().displayImage(detail.getUrl(), ivLinkageServiceIcon, options, animateFirstListener);
            tvLinkageServiceName.setText(detail.getName());
            tvLinkageServiceDesc.setText(detail.getDesc());
            updatePrice();
            tvLinkageServiceOrderId.setText(res.getString(R.string.order_detail_id) + detail.getOrderCode());
            tvLinkageServiceCreateTime.setText(res.getString(R.string.order_detail_create_time) + detail.getCreateTime());
            // The pay time text is set even when the unpaid layout has hidden the row.
            tvLinkageServicePayTime.setText(res.getString(R.string.order_detail_pay_time) + detail.getFormatPaidTime());
        }
    }
    
    /**
     * Example: favPrice "12.50", number "2" and bonusDeducted "3000" give unit ¥12.50, X2,
     * subtotal ¥25.00, bonus deduction -¥3.00 and paid ¥22.00. Bonus points are divided by 1000 to
     * get yuan.
     */
    private void updatePrice(){
        float fav = Float.parseFloat(detail.getFavPrice());
        float price = Float.parseFloat(detail.getPrimePrice());
        int count = Integer.parseInt(detail.getNumber());
        tvLinkageServicePrice.setText("¥" + String.format("%.2f", fav));
        tvLinkageServiceCount.setText("X" + count);
        tvLinkageServiceFavPrice.setText("¥" + String.format("%.2f", fav*count));
        
        // 积分抵扣按 1000 换算为元
        tvLinkageServiceTotalPrice.setText("-¥" + String.format("%.2f", (Float.valueOf(detail.getBonusDeducted())/1000)));
        pay_price.setText("¥" + String.format("%.2f", (fav*count - (Float.valueOf(detail.getBonusDeducted())/1000))));
    }

    /**
     * Does nothing unless both the fetched detail and its refund extension exist. The status text
     * is the first match among 1, 3 and 4, checked against either the local refundState or the
     * server status. Any other value leaves the text unchanged.
     */
    private void updetaRefundView(LinkageServiceOrderDetail orderDetail) {
        if (orderDetail != null) {
            LinkageServiceMallOrderRefundExt refundExt = orderDetail.getMallOrderRefundExt();
            if (refundExt != null) {

                // Example: local refundState "0" and server status 3 skip the first branch and
                // show the completed text.
                if (1 == Integer.parseInt(detail.getRefundState()) || 1 == orderDetail.getStatus()) {
                    tvLinkageServiceRefundDesc.setText(res.getString(R.string.order_detail_status_refunding));
                } else if (3 == Integer.parseInt(detail.getRefundState()) || 3 == orderDetail.getStatus()) {
                    tvLinkageServiceRefundDesc.setText(res.getString(R.string.order_detail_status_completed));
                } else if (4 == Integer.parseInt(detail.getRefundState()) || 4 == orderDetail.getStatus()) {
                    tvLinkageServiceRefundDesc.setText(res.getString(R.string.order_detail_status_refund_refuse));
                }

                tvLinkageServiceRefundCount.setText(res.getString(R.string.order_detail_count)
                        + refundExt.getRefundRequestNum());
                tvLinkageServiceRefundPrice.setText(res.getString(R.string.order_detail_refund_price)
                        + "¥"
                        + String.format("%.2f", refundExt
                                .getRefundRequestPrice()));
                tvLinkageServiceRefundBonus.setText("退积分：" + refundExt.getRefundRequestBonus() + "积分");

                // Refund types 1 to 3 map to labels. Any other value leaves typeStr empty, so only
                // the prefix is shown.
                int type = refundExt.getRefundType();
                String typeStr = "";
                if (1 == type) {// 1仅退款
                    typeStr = "仅退款";
                } else if (2 == type) {// 2仅退货
                    typeStr = "仅退货";
                } else if (3 == type) {// 3退款退货
                    typeStr = "退款退货";
                }
                tvLinkageServiceRefundType.setText(res.getString(R.string.order_detail_refund_type) + typeStr);
                tvLinkageServiceRefundReason.setText(res.getString(R.string.order_detail_reason)
                        + refundExt.getRefundReason());
                tvLinkageServiceRefundId.setText(res.getString(R.string.order_detail_refund_id)
                        + refundExt.getRefundCode());
                // A null apply time is replaced by new Date(0), so the formatter always gets a
                // value. In that case the epoch time is shown.
                Date date = refundExt.getApplyTime() == null ? new Date(0) : refundExt.getApplyTime();
                String applyTimeStr = CUtil.getFormatTime(date.getTime());
                tvLinkageServiceRefundTime.setText(res.getString(R.string.order_detail_apply_time) + applyTimeStr);

            }
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btnRefund:// 申请退款
            // Request code 1 is the one onActivityResult checks to detect a successful refund
            // application.
            Intent intent = new Intent(this, LinkageServiceRefundApplicationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_PAYED", isPayed);
            bundle.putSerializable("service_detail", detail);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
            break;
        case R.id.btnPayOrTel:// 联系卖家 或者去付款
            // The action is chosen by comparing the trimmed label with the two string resources,
            // so whichever update method set the label last decides it. A label matching neither
            // does nothing.
            if (res.getString(R.string.order_detail_btn_touch_seller).equals(btnPayOrTel.getText().toString().trim())) {
                showTouchSellerDialog();// 呼叫电话
            } else if (res.getString(R.string.order_detail_btn_pay).equals(btnPayOrTel.getText().toString().trim())) {
                toPayView();// 去支付
            }
            break;
        case R.id.cancel_btn:
            show_cancel_window();
            break;
        }
    }
    
    /**
     * Holds the popup currently shown, so its confirm and cancel listeners can dismiss it. Each
     * call to show_cancel_window replaces it.
     */
    ServiceAlertPopupWindow AlertPopupWindow;
    /**
     * Each call inflates a new popup. The init callback wires five reason rows, each with its text
     * and checkmark image, plus confirm and cancel.
     */
    private void show_cancel_window() {
        AlertPopupWindow = new ServiceAlertPopupWindow(this, R.layout.linkage_service_cancel_order, new InitPopupWindow() {
            @Override
            public void init(View view) {
                TextView confirm = (TextView) view.findViewById(R.id.confirm);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                
                final TextView reson1 = (TextView) view.findViewById(R.id.reson1);
                final TextView reson2 = (TextView) view.findViewById(R.id.reson2);
                final TextView reson3 = (TextView) view.findViewById(R.id.reson3);
                final TextView reson4 = (TextView) view.findViewById(R.id.reson4);
                final TextView reson5 = (TextView) view.findViewById(R.id.reson5);
                
                View reson_layout1 = view.findViewById(R.id.reson_layout1);
                View reson_layout2 = view.findViewById(R.id.reson_layout2);
                View reson_layout3 = view.findViewById(R.id.reson_layout3);
                View reson_layout4 = view.findViewById(R.id.reson_layout4);
                View reson_layout5 = view.findViewById(R.id.reson_layout5);
                
                final ImageView reson_image1 = (ImageView) view.findViewById(R.id.reson_image1);
                final ImageView reson_image2 = (ImageView) view.findViewById(R.id.reson_image2);
                final ImageView reson_image3 = (ImageView) view.findViewById(R.id.reson_image3);
                final ImageView reson_image4 = (ImageView) view.findViewById(R.id.reson_image4);
                final ImageView reson_image5 = (ImageView) view.findViewById(R.id.reson_image5);
                
                // Images are added in row order, so list index i belongs to reason row i+1,
                // matching the indexes in set_image_status.
                imageViews = new ArrayList<ImageView>();
                
                imageViews.add(reson_image1);
                imageViews.add(reson_image2);
                imageViews.add(reson_image3);
                imageViews.add(reson_image4);
                imageViews.add(reson_image5);
                
                // Each row stores its own text as the reason and refreshes the checkmarks.
                // set_image_status matches text exactly, so the row texts must equal its five
                // literals, or the first row is checked.
                reson_layout1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reason = reson1.getText().toString();
                        set_image_status(reason);
                    }
                });
                reson_layout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reason = reson2.getText().toString();
                        set_image_status(reason);
                    }
                });
                reson_layout3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reason = reson3.getText().toString();
                        set_image_status(reason);
                    }
                });
                reson_layout4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reason = reson4.getText().toString();
                        set_image_status(reason);
                    }
                });
                reson_layout5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reason = reson5.getText().toString();
                        set_image_status(reason);
                    }
                });
                
                confirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the popup, then cancels with the last picked reason, or the
                        // default if no row was tapped.
                        AlertPopupWindow.dismiss();
                        cancel_order(reason);
                    }
                });
                
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertPopupWindow.dismiss();
                    }
                });
                // Checks the row for the current reason, which may have been picked in an earlier
                // popup since reason is a field.
                set_image_status(reason);
            }
        });
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anchored on viewRefundBottom2 and placed at the bottom, centred horizontally.
                AlertPopupWindow.showAtLocation(viewRefundBottom2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }
    
    
    
    
    
    /**
     * Maps the reason text to an index, with unmatched text falling back to 0. Example: "卖家缺货"
     * gives 2, so the third image shows selected and the other four unselected.
     */
    private void set_image_status(String reason){
        int index = 0;
        if("我不想买了".equals(reason)){
            index = 0;
        }else if("信息填写错误，重新拍".equals(reason)){
            index = 1;
        }else if("卖家缺货".equals(reason)){
            index = 2;
        }else if("同城见面交易".equals(reason)){
            index = 3;
        }else if("其他原因".equals(reason)){
            index = 4;
        }
        
        for(int i=0;i < imageViews.size();i++){
            if(i != index){
                imageViews.get(i).setImageResource(R.drawable.linkage_unselected);
            }else{
                imageViews.get(i).setImageResource(R.drawable.linkage_selected);
            }
        }
    }
    
    
    /**
     * Sends the cancel request with the token, the constant 1, the fetched order id and the
     * reason. The loading dialog opens on start and closes in each of the three outcomes.
     */
    protected void cancel_order(String reason) {
        if (orderDetail == null) {
            return;
        }
        new LinkageServiceOrderCancelRequest(getToken(), 1, orderDetail.getOrderId(), reason,
                new onLinkageServiceOrderCancelRequestListener() {
                    @Override
                    public void onRequestStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onRequestFailed(String errorCode, String errorMessage) {
                        dismissLoadingDialog();
                        toastShow(errorMessage);
                    }

                    @Override
                    public void onRequestException(ApiException apiException) {
                        dismissLoadingDialog();
                        toastShow(res.getString(R.string.common_net_error));
                    }

                    @Override
                    public void onLinkageServiceOrderCancelSuccess() {
                        dismissLoadingDialog();
                        toastShow("订单已取消");
                        // 只要刷新订单列表即可
                        com.bridatec.vaneye2.linkageservice.LinkageServiceMyOrderActivity.isNeedFresh = true;
                        LinkageServiceOrderDetailActivity.this.finish();
                    }
                }).build();
    }

    /**
     * Null until the detail fetch succeeds. It is written from the request callback, not on the UI
     * thread.
     */
    LinkageServiceOrderDetail orderDetail;
    /**
     * Only the value 2 allows payment in toPayView.
     */
    int goodStatus;
	/** 跳转到支付界面 */
    private void toPayView() {
        if(goodStatus != 2){
        	// Any goodStatus other than 2, including the default 0, shows this "off shelf, cannot
        	// pay" toast.
        	toastShow("商品已下架，无法支付");
        }else{
        	Intent intent = new Intent(this, ServiceBuyActivity.class);
        	Bundle bundle = new Bundle();
        	// The summary is passed under the key service_info, not service_detail.
        	bundle.putSerializable("service_info", detail);
        	intent.putExtras(bundle);
        	startActivity(intent);
        }
    }


    /** 弹出呼叫电话的提醒 */
    private void showTouchSellerDialog() {
        if (commonDialog == null) {
            // Built once. Its confirm callback, onDeleteOrders, opens the phone dialog through
            // tel.
            commonDialog = new CommonDialog(LinkageServiceOrderDetailActivity.this, res.getString(R.string.order_detail_dialog_title),
                    res.getString(R.string.order_detail_dialog_message), new OnConfirmCallBack() {
                        @Override
                        public void onDeleteOrders() {
                            tel();
                        }
                    });
        }
        // The confirm text is set again on every showing.
        commonDialog.setConfirmText(res.getString(R.string.order_detail_dialog_confirm));
        commonDialog.showAtLocation(tbarOrderDetail, Gravity.CENTER, 0, 0);
    }

    /** 调用电话 */
    private void tel() {
        // A second confirmation before calling. Confirm starts ACTION_CALL with the
        // customer-service number from resources, which places the call directly and needs the
        // CALL_PHONE permission.
        final AlertDialog.Builder builder = new AlertDialog.Builder(LinkageServiceOrderDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(res.getString(R.string.tel_title));
        builder.setNegativeButton(res.getString(R.string.tel_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton(res.getString(R.string.tel_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent Call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + res.getString(R.string.tel_customer_service)));
                startActivity(Call);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the contact popup so its window does not outlive the activity.
        if (commonDialog != null) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 counts. updateView redraws at once using
        // refundApplySuccess, and getOrderDetail then refreshes the refund details from the
        // server.
        if (RESULT_OK == resultCode) {
            if (1 == requestCode) {
                refundApplySuccess = true;
                updateView();
                getOrderDetail();
            }
        }
    }
}
