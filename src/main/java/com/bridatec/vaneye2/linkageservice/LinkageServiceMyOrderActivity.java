/*
 * Shows the signed-in user's service orders in five tabs, each with its own pull-to-refresh list,
 * backing list, adapter, total count and page index, all selected by a tab constant from 0 to 4.
 * Each refresh or load-more call sets the tab's page state, then query_order_list sends a paged
 * request with a per-tab status filter. The callback fills the tab's list, and
 * display_order_listview redraws it and posts a Handler message numbered tab + 1. That message
 * finishes the pull gesture and decides whether pulling up for more is still allowed. Cancel,
 * confirm and delete actions go through popup windows and one shared request type, then refresh
 * the affected tabs or remove a row.
 */
package com.bridatec.vaneye2.linkageservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMyOrdersList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrder;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceMyOrdersRequest;
import com.bridatec.usersdk.request.LinkageServiceMyOrdersRequest.onLinkageServiceMyOrdersRequestListener;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCancelRequest.onLinkageServiceOrderCancelRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceMyOrderAdapter;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so onClick dispatches the back button, the five tab radio
 * buttons and the go-buy view by view id.
 */
public class LinkageServiceMyOrderActivity extends ImageLoadBaseActivity implements OnClickListener {
    @ViewInject(R.id.back)
    ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.title_layout)
    View title_layout;

    /**
     * Index i holds the list for tab constant i (0 payed, 1 unpay, 2 order6, 3 order7, 4 order3);
     * it is filled in onCreate in the same order as titles, and the loops over TAB_COUNT rely on
     * that match.
     */
    private PullToRefreshListView[] listViews;
    @ViewInject(R.id.payed_listView)
    PullToRefreshListView payed_listView;
    @ViewInject(R.id.unpay_listView)
    PullToRefreshListView unpay_listView;
    @ViewInject(R.id.order6_listView)
    PullToRefreshListView order6_listView;
    @ViewInject(R.id.order7_listView)
    PullToRefreshListView order7_listView;
    @ViewInject(R.id.order3_listView)
    PullToRefreshListView order3_listView;
    /**
     * One adapter per tab, each wrapping the matching order list below; notifyDataSetChanged on
     * the adapter is how every list change reaches the screen.
     */
    private LinkageServiceMyOrderAdapter myPayedOrderAdapter;
    private LinkageServiceMyOrderAdapter myUnPayOrderAdapter;
    private LinkageServiceMyOrderAdapter order6Adapter;
    private LinkageServiceMyOrderAdapter order7Adapter;
    private LinkageServiceMyOrderAdapter order3Adapter;
    /**
     * Server-reported totals per tab. refreshData resets them to 0, and the handler compares them
     * with the loaded list size to decide whether more pages exist.
     */
    private int payedTotalCount;
    private int unpayTotalCount;
    private int order6TotalCount;
    private int order7TotalCount;
    private int order3TotalCount = 0;
    /**
     * 1-based page numbers sent as currentPage. refreshData sets them to 1 and loadMoreData
     * increments them before querying.
     */
    private int payedCurrentPageIndex;
    private int unpayCurrentPageIndex;
    private int order6CurrentPageIndex;
    private int order7CurrentPageIndex;
    private int order3CurrentPageIndex = 1;
    /**
     * Sent as pageSize with every query, so each load-more asks for up to 10 further orders.
     */
    private int pageSize = 10;
    private List<LinkageServiceOrder> payed_orders_list;
    private List<LinkageServiceOrder> unpay_orders_list;
    private List<LinkageServiceOrder> orders6_list;
    private List<LinkageServiceOrder> orders7_list;
    private List<LinkageServiceOrder> orders3_list;
    /**
     * Index 1 ("down") marks a refresh that clears the tab's list on success, and index 0 ("up")
     * marks a load-more that appends; query_order_list compares against slideState[1] only.
     */
    private String[] slideState = { "up", "down" };
    @ViewInject(R.id.order_btn_payed)
    RadioButton order_btn_payed;
    @ViewInject(R.id.order_btn_unpay)
    RadioButton order_btn_unpay;
    @ViewInject(R.id.order6)
    RadioButton order6;
    @ViewInject(R.id.order7)
    RadioButton order7;
    @ViewInject(R.id.order3)
    RadioButton order3;
    @ViewInject(R.id.linkage_service_go_buy)
    View linkage_service_go_buy;

    /**
     * Tab indexes into titles and listViews; query callbacks and display_order_listview use tab +
     * 1 as the Handler message code.
     */
    private static final int TAB_0 = 0;
    private static final int TAB_1 = 1;
    private static final int TAB_2 = 2;
    private static final int TAB_3 = 3;
    private static final int TAB_4 = 4;

    private static final int TAB_COUNT = 5;
    /**
     * Radio buttons in the same order as listViews, so line_trans can highlight titles[position]
     * for the tab it moves to.
     */
    private RadioButton[] titles;

    /**
     * Created on the main thread, so messages run there. Message what 1 to 5 is tab + 1 (what 1 is
     * payed_listView, what 5 is order3_listView). Each finishes the list's refresh state and picks
     * its pull mode.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                payed_listView.onSetCompleteText();
                // Example: total 23 with pageSize 10 gives size 10 after page 1, so BOTH allows
                // pulling up. After page 3 the size is 23, so only pull-from-start remains.
                if (payed_orders_list.size() < payedTotalCount) {
                    setPullToRefreshLable(payed_listView);
                    payed_listView.setMode(Mode.BOTH);
                } else {
                    payed_listView.setMode(Mode.PULL_FROM_START);
                }
                break;
            case 2:
                unpay_listView.onSetCompleteText();
                if (unpay_orders_list.size() < unpayTotalCount) {
                    unpay_listView.setMode(Mode.BOTH);
                    setPullToRefreshLable(unpay_listView);
                } else {
                    unpay_listView.setMode(Mode.PULL_FROM_START);
                }
                break;
            case 3:
                order6_listView.onSetCompleteText();
                if (orders6_list.size() < order6TotalCount) {
                    order6_listView.setMode(Mode.BOTH);
                    setPullToRefreshLable(order6_listView);
                } else {
                    order6_listView.setMode(Mode.PULL_FROM_START);
                }
                break;
            case 4:
                order7_listView.onSetCompleteText();
                if (orders7_list.size() < order7TotalCount) {
                    order7_listView.setMode(Mode.BOTH);
                    setPullToRefreshLable(order7_listView);
                } else {
                    order7_listView.setMode(Mode.PULL_FROM_START);
                }
                break;
            case 5:
                order3_listView.onSetCompleteText();
                if (orders3_list.size() < order3TotalCount) {
                    order3_listView.setMode(Mode.BOTH);
                    setPullToRefreshLable(order3_listView);
                } else {
                    order3_listView.setMode(Mode.PULL_FROM_START);
                }
                break;
            }
        };
    };
    /**
     * Shared by the cancel and delete popups; the button listeners dismiss whichever window was
     * assigned last.
     */
    ServiceAlertPopupWindow AlertPopupWindow;
    private int offset = 0;// 动画图片偏移量
    private int current_index = 0;// 当前页卡编号
    int one;// 单个页卡偏移量
    private int lineWidth;// 线宽度
    @ViewInject(R.id.iv_tab_bottom_img)
    ImageView iv_tab_bottom_img;
    /**
     * Chosen cancel reason. It starts at the first option and is not reset between dialogs, so a
     * new cancel dialog opens with the previous choice highlighted.
     */
    private String reason = "我不想买了";
    @ViewInject(R.id.service_linear)
    View service_linear;
    /**
     * Public static flag read in onResume; onCreate clears it, and while it stays true every
     * resume reloads all five tabs.
     */
    public static boolean isNeedFresh = false;

    /**
     * Tick images of the cancel dialog in option order, rebuilt each time the dialog's init runs;
     * set_image_status indexes into it.
     */
    private List<ImageView> imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkage_service_my_order);
        isNeedFresh = false;
        // Both "list inited" flags start false here and are set true in display_order_listview
        // after a load finishes.
        SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                "MY_PAYED_SERVICE_LIST_INITED", false);
        SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                "MY_UNPAYED_SERVICE_LIST_INITED", false);
        // Injection must run before the titles and listViews arrays are built, because the
        // @ViewInject fields are still null before it; initView and add_listener then depend on
        // those arrays.
        ViewUtils.inject(this);
        title.setText("我的订单");
        titles = new RadioButton[] { order_btn_payed, order_btn_unpay, order6, order7, order3 };
        listViews = new PullToRefreshListView[] { payed_listView, unpay_listView, order6_listView, order7_listView,
                order3_listView };
        initView();
        initImageView();
        add_listener();
        mLinkageServiceMyOrderActivity = this;
    }

    /**
     * Set at the end of onCreate, giving other classes a static handle to the most recently
     * created instance.
     */
    public static LinkageServiceMyOrderActivity mLinkageServiceMyOrderActivity;

    /**
     * Centers a fixed 60 px indicator under each of five equal tabs. Example: a 1080 px screen
     * gives 1080 / 5 = 216 and offset (216 - 60) / 2 = 78, so one = 78 * 2 + 60 = 216, exactly one
     * tab width.
     */
    private void initImageView() {
        lineWidth = 60;// 线条的长度,固定值
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (screenW / 5 - lineWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        iv_tab_bottom_img.setImageMatrix(matrix);// 设置动画初始位置
        one = offset * 2 + lineWidth;// 页卡1 -> 页卡2 偏移量
    }

    /**
     * Slides the indicator from the current tab to position. Example with one = 216 and a move
     * from tab 1 to tab 3: fromX 216, toX 648. It also makes the chosen title darker and larger.
     */
    private void line_trans(int position) {
        float fromX = one * current_index;// 开始位置
        float toX = one * position;// 结束位置
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // Fill-after keeps the image drawn at toX, but the view itself does not move, so the next
        // animation must start from one * current_index rather than from its layout position.
        animation.setFillAfter(true);
        animation.setDuration(200);
        iv_tab_bottom_img.startAnimation(animation);
        for (int i = 0; i < titles.length; i++) {
            if (position == i) {
                titles[i].setTextColor(Color.parseColor("#333333"));
                titles[i].setTextSize(14);
            } else {
                titles[i].setTextColor(Color.parseColor("#666666"));
                titles[i].setTextSize(10);
            }
        }
        // Must be updated after the animation so the next call starts from this tab.
        current_index = position;
    }

    /**
     * Shows the requested tab, wires adapter callbacks and pull listeners for all five lists, then
     * starts a first load of every tab.
     */
    private void initView() {
        // The extra is 1-based while tab indexes are 0-based. The default 1 shows tab 0, and 3
        // shows tab 2 (order6). A value outside 1 to 5 leaves every list hidden.
        int position = getIntent().getIntExtra("SHOW_SERVICE_FRAGMENT_POSITION", 1);
        for (int i = 0; i < TAB_COUNT; i++) {
            if (position == i + 1) {
                titles[i].setChecked(true);
                listViews[i].setVisibility(View.VISIBLE);
            } else {
                titles[i].setChecked(false);
                listViews[i].setVisibility(View.GONE);
            }
        }
        // One loading dialog covers all five initial requests; the first callback to arrive
        // dismisses it.
        this.showLoadingDialog();

        payed_orders_list = new ArrayList<LinkageServiceOrder>();
        // The payed adapter's item callbacks route delete to the confirmation popup and cancel by
        // ordertype.
        myPayedOrderAdapter = new LinkageServiceMyOrderAdapter(this, payed_orders_list, options, animateFirstListener,
                true, new LinkageServiceMyOrderAdapter.OnOrderItemCallBack() {
                    @Override
                    public void onDelete(List<LinkageServiceOrder> orders, int position) {
                        showDeleteAlertPouupWidow(orders, position);
                    }

                    @Override
                    public void onCancel(String orderId,int ordertype) {
                        // ordertype 3 goes straight to the confirm request with no dialog, 1 opens
                        // the cancel-reason dialog, and any other value does nothing.
                        if (ordertype == 3) {
                            ConfirmReceipt_order(orderId);
                        } else if (ordertype == 1) {
                            show_cancel_window(orderId);
                        }
                    }
                });
        payed_listView.setAdapter(myPayedOrderAdapter);
        setPullToRefreshLable(payed_listView);
        payed_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(TAB_0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData(TAB_0);
            }
        });

        orders6_list = new ArrayList<LinkageServiceOrder>();
        order6Adapter = new LinkageServiceMyOrderAdapter(this, orders6_list, options, animateFirstListener, true,
                new LinkageServiceMyOrderAdapter.OnOrderItemCallBack() {
                    @Override
                    public void onDelete(List<LinkageServiceOrder> orders, int position) {
                        showDeleteAlertPouupWidow(orders, position);
                    }

                    // The order6 tab ignores the cancel callback entirely, so only delete acts
                    // from this list.
                    @Override
                    public void onCancel(String orderId,int ordertype) {
                    }
                });
        order6_listView.setAdapter(order6Adapter);
        setPullToRefreshLable(order6_listView);
        order6_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(TAB_2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData(TAB_2);
            }
        });

        orders7_list = new ArrayList<LinkageServiceOrder>();
        order7Adapter = new LinkageServiceMyOrderAdapter(this, orders7_list, options, animateFirstListener, true,
                new LinkageServiceMyOrderAdapter.OnOrderItemCallBack() {
                    @Override
                    public void onDelete(List<LinkageServiceOrder> orders, int position) {
                        showDeleteAlertPouupWidow(orders, position);
                    }

                    @Override
                    public void onCancel(String orderId,int ordertype) {
                        // The order7 tab acts only on ordertype 3, sending the confirm request.
                        if (ordertype == 3) {
                            ConfirmReceipt_order(orderId);
                        }
                    }
                });
        order7_listView.setAdapter(order7Adapter);
        setPullToRefreshLable(order7_listView);
        order7_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(TAB_3);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData(TAB_3);
            }
        });

        orders3_list = new ArrayList<LinkageServiceOrder>();
        order3Adapter = new LinkageServiceMyOrderAdapter(this, orders3_list, options, animateFirstListener, true,
                new LinkageServiceMyOrderAdapter.OnOrderItemCallBack() {
                    @Override
                    public void onDelete(List<LinkageServiceOrder> orders, int position) {
                        showDeleteAlertPouupWidow(orders, position);
                    }

                    // Like order6, the order3 tab ignores the cancel callback.
                    @Override
                    public void onCancel(String orderId, int ordertype) {
                    }
                });
        order3_listView.setAdapter(order3Adapter);
        setPullToRefreshLable(order3_listView);
        order3_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(TAB_4);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData(TAB_4);
            }
        });

        unpay_orders_list = new ArrayList<LinkageServiceOrder>();
        // The only adapter built with false in this position; all four others pass true.
        myUnPayOrderAdapter = new LinkageServiceMyOrderAdapter(this, unpay_orders_list, options, animateFirstListener,
                false, new LinkageServiceMyOrderAdapter.OnOrderItemCallBack() {
                    @Override
                    public void onDelete(List<LinkageServiceOrder> orders, int position) {
                        showDeleteAlertPouupWidow(orders, position);
                    }

                    @Override
                    public void onCancel(String orderId,int ordertype) {
                        // Unlike the payed tab, any ordertype here opens the cancel-reason dialog.
                        show_cancel_window(orderId);
                    }
                });
        unpay_listView.setAdapter(myUnPayOrderAdapter);
        setPullToRefreshLable(unpay_listView);
        unpay_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(TAB_1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData(TAB_1);
            }
        });
        // Fires five independent requests. Each posts its own timeout message and clears it again
        // when its callback arrives.
        refreshData(TAB_0);
        refreshData(TAB_1);
        refreshData(TAB_2);
        refreshData(TAB_3);
        refreshData(TAB_4);
    }

    /**
     * Builds the cancel-reason popup. Tapping a reason row stores its text in reason and moves the
     * tick; confirm dismisses the window and sends the cancel with the current reason.
     */
    private void show_cancel_window(final String orderId) {
        AlertPopupWindow = new ServiceAlertPopupWindow(this, R.layout.linkage_service_cancel_order,
                new InitPopupWindow() {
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

                        // Must be filled before any set_image_status call, including the one at
                        // the end of this init.
                        imageViews = new ArrayList<ImageView>();
                        imageViews.add(reson_image1);
                        imageViews.add(reson_image2);
                        imageViews.add(reson_image3);
                        imageViews.add(reson_image4);
                        imageViews.add(reson_image5);

                        // The stored reason is the row's displayed text, which set_image_status
                        // matches back to an index.
                        reson_layout1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                reason = reson1.getText().toString();
                                set_image_status(reason);
                            }
                        });
                        reson_layout2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                reason = reson2.getText().toString();
                                set_image_status(reason);
                            }
                        });
                        reson_layout3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                reason = reson3.getText().toString();
                                set_image_status(reason);
                            }
                        });
                        reson_layout4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                reason = reson4.getText().toString();
                                set_image_status(reason);
                            }
                        });
                        reson_layout5.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                reason = reson5.getText().toString();
                                set_image_status(reason);
                            }
                        });

                        // Dismisses first, then sends; the request's own start callback shows the
                        // loading dialog.
                        confirm.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AlertPopupWindow.dismiss();
                                cancel_order(reason, orderId);
                            }
                        });

                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AlertPopupWindow.dismiss();
                            }
                        });
                        // Highlights whatever reason is currently stored, so the previous choice
                        // shows again when the dialog reopens.
                        set_image_status(reason);
                    }
                });
        // Posted through runOnUiThread, anchored at the bottom center of unpay_listView.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertPopupWindow.showAtLocation(unpay_listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Maps the reason text to its option index 0 to 4 and shows the selected drawable only on that
     * index. Text that matches none of the five strings falls back to index 0.
     */
    private void set_image_status(String reason) {
        int position = 0;
        if ("我不想买了".equals(reason)) {
            position = 0;
        } else if ("信息填写错误，重新拍".equals(reason)) {
            position = 1;
        } else if ("卖家缺货".equals(reason)) {
            position = 2;
        } else if ("同城见面交易".equals(reason)) {
            position = 3;
        } else if ("其他原因".equals(reason)) {
            position = 4;
        }
        for (int i = 0; i < imageViews.size(); i++) {
            if (i == position) {
                imageViews.get(i).setImageResource(R.drawable.linkage_selected);
            } else {
                imageViews.get(i).setImageResource(R.drawable.linkage_unselected);
            }
        }
    }

    /**
     * Sends the order request with action 1, the order id and the chosen reason. Only a success
     * reloads the unpaid tab; a failure or exception shows a toast.
     */
    private void cancel_order(String reason, String orderId) {
        new LinkageServiceOrderCancelRequest(getToken(), 1, orderId, reason, new onLinkageServiceOrderCancelRequestListener() {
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
                toastShow(res.getString(R.string.common_net_error));
            }

            @Override
            public void onLinkageServiceOrderCancelSuccess() {
                dismissLoadingDialog();
                toastShow("订单已取消");
                refreshData(TAB_1);
            }
        }).build();
    }

    /**
     * Sends the same request type with action 3 and an empty reason. On success it reloads the
     * order7, order3 and payed tabs, but not the unpaid or order6 tabs.
     */
    private void ConfirmReceipt_order(String orderId) {
        new LinkageServiceOrderCancelRequest(getToken(), 3, orderId, "", new onLinkageServiceOrderCancelRequestListener() {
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
                toastShow(res.getString(R.string.common_net_error));
            }

            @Override
            public void onLinkageServiceOrderCancelSuccess() {
                dismissLoadingDialog();
                toastShow("确认成功");
                refreshData(TAB_3);
                refreshData(TAB_4);
                refreshData(TAB_0);
            }
        }).build();
    }

    /**
     * The activity handles all these clicks in onClick; each tab radio button shows its list and
     * slides the indicator.
     */
    private void add_listener() {
        back.setOnClickListener(this);
        order_btn_payed.setOnClickListener(this);
        order_btn_unpay.setOnClickListener(this);
        order3.setOnClickListener(this);
        order6.setOnClickListener(this);
        order7.setOnClickListener(this);
        linkage_service_go_buy.setOnClickListener(this);
    }

    /**
     * Resets the tab to page 1 with total 0 and queries with "down", so the success callback
     * replaces the list. The delayed message ends the refresh if no callback arrives within
     * TIMEOUT.
     */
    public void refreshData(int tab) {
        setRefreshTime();
        switch (tab) {
        case TAB_0:
            payedCurrentPageIndex = 1;
            payedTotalCount = 0;
            query_order_list(slideState[1], tab);
            // Scheduled after the request is started. The callbacks remove it and post the same
            // code sooner, so normally it never fires.
            mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
            break;
        case TAB_1:
            unpayCurrentPageIndex = 1;
            unpayTotalCount = 0;
            query_order_list(slideState[1], tab);
            mHandler.sendEmptyMessageDelayed(2, TIMEOUT);
            break;
        case TAB_2:
            order6CurrentPageIndex = 1;
            order6TotalCount = 0;
            query_order_list(slideState[1], tab);
            mHandler.sendEmptyMessageDelayed(3, TIMEOUT);
            break;
        case TAB_3:
            order7CurrentPageIndex = 1;
            order7TotalCount = 0;
            query_order_list(slideState[1], tab);
            mHandler.sendEmptyMessageDelayed(4, TIMEOUT);
            break;
        case TAB_4:
            order3CurrentPageIndex = 1;
            order3TotalCount = 0;
            query_order_list(slideState[1], tab);
            mHandler.sendEmptyMessageDelayed(5, TIMEOUT);
            break;
        default:
            break;
        }
    }

    /**
     * Moves the tab to the next page and queries with "up", so the success callback appends.
     * Example: page index 2 becomes 3 and currentPage "3" is sent.
     */
    public void loadMoreData(int tab) {
        setRefreshTime();
        switch (tab) {
        case TAB_0:
            // The index is bumped before the request, and query_order_list reads the new value.
            payedCurrentPageIndex++;
            query_order_list(slideState[0], tab);
            mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
            break;
        case TAB_1:
            unpayCurrentPageIndex++;
            query_order_list(slideState[0], tab);
            mHandler.sendEmptyMessageDelayed(2, TIMEOUT);
            break;
        case TAB_2:
            order6CurrentPageIndex++;
            query_order_list(slideState[0], tab);
            mHandler.sendEmptyMessageDelayed(3, TIMEOUT);
            break;
        case TAB_3:
            order7CurrentPageIndex++;
            query_order_list(slideState[0], tab);
            mHandler.sendEmptyMessageDelayed(4, TIMEOUT);
            break;
        case TAB_4:
            order3CurrentPageIndex++;
            query_order_list(slideState[0], tab);
            mHandler.sendEmptyMessageDelayed(5, TIMEOUT);
            break;
        default:
            break;
        }
    }

    /**
     * Builds the paging and filter JSON for the tab, sends the list request, and on return updates
     * that tab's list and total, then redraws it. It uses the tab's current page index, so callers
     * must set that first.
     */
    private void query_order_list(final String mySlideState, final int tab) {
        String user_token = AccountSP.getInstance(this).getToken();
        JSONObject temp = new JSONObject();
        try {
            switch (tab) {
            case TAB_0:
                // Numbers are sent as strings, e.g. {"currentPage":"1","pageSize":"10"}.
                temp.put("currentPage", "" + payedCurrentPageIndex);
                break;
            case TAB_1:
                temp.put("currentPage", "" + unpayCurrentPageIndex);
                break;
            case TAB_2:
                temp.put("currentPage", "" + order6CurrentPageIndex);
                break;
            case TAB_3:
                temp.put("currentPage", "" + order7CurrentPageIndex);
                break;
            case TAB_4:
                temp.put("currentPage", "" + order3CurrentPageIndex);
                break;
            default:
                break;
            }
            // Put with string values only; the catch just logs. An unknown tab sends the page JSON
            // without currentPage.
            temp.put("pageSize", "" + pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String page = temp.toString();

        // Fields and sort are always sent empty; only page and filter vary per tab.
        String fields = "";
        String sort = "";
        temp = new JSONObject();
        // Each tab sends a fixed comma-separated status list as its filter. An unknown tab sends
        // an empty object.
        switch (tab) {
        case TAB_0:
            try {
                temp.put("status", "3,1,9,6,7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case TAB_1:
            try {
                temp.put("status", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case TAB_2:
            try {
                temp.put("status", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case TAB_3:
            try {
                temp.put("status", "7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case TAB_4:
            try {
                temp.put("status", "3,9");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        String filter = temp.toString();
        new LinkageServiceMyOrdersRequest(user_token, page, fields, sort, filter,
                new onLinkageServiceMyOrdersRequestListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    // Failure and exception are handled the same way: the tab's pending timeout
                    // message is replaced by an immediate one, and the list is redrawn with its
                    // unchanged data.
                    @Override
                    public void onRequestFailed(String code, String msg) {
                        dismissLoadingDialog();
                        mHandler.removeMessages(tab + 1);
                        mHandler.sendEmptyMessage(tab + 1);
                        display_order_listview(tab);
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        dismissLoadingDialog();
                        mHandler.removeMessages(tab + 1);
                        mHandler.sendEmptyMessage(tab + 1);
                        display_order_listview(tab);
                    }

                    // Replaces or extends the tab's list depending on mySlideState, records the
                    // total, then redraws.
                    @Override
                    public void onLinkageServiceMyOrdersSuccess(LinkageServiceMyOrdersList myOrdersList) {
                        dismissLoadingDialog();
                        switch (tab) {
                        case TAB_0:
                            // Only a refresh ("down") clears the list; a load-more keeps existing
                            // rows and appends the new page.
                            if (mySlideState.equals(slideState[1])) {
                                payed_orders_list.clear();
                            }
                            // A null total keeps the previous count, which is 0 right after
                            // refreshData. A non-null value must be a decimal integer, or parseInt
                            // throws.
                            if (myOrdersList.getTotal_count() != null) {
                                payedTotalCount = Integer.parseInt(myOrdersList.getTotal_count());
                            }
                            payed_orders_list.addAll(myOrdersList.getOrders_list());
                            break;
                        case TAB_1:
                            if (mySlideState.equals(slideState[1])) {
                                unpay_orders_list.clear();
                            }
                            if (myOrdersList.getTotal_count() != null) {
                                unpayTotalCount = Integer.parseInt(myOrdersList.getTotal_count());
                            }
                            unpay_orders_list.addAll(myOrdersList.getOrders_list());
                            break;
                        case TAB_2:
                            if (mySlideState.equals(slideState[1])) {
                                orders6_list.clear();
                            }
                            if (myOrdersList.getTotal_count() != null) {
                                order6TotalCount = Integer.parseInt(myOrdersList.getTotal_count());
                            }
                            orders6_list.addAll(myOrdersList.getOrders_list());
                            break;
                        case TAB_3:
                            if (mySlideState.equals(slideState[1])) {
                                orders7_list.clear();
                            }
                            if (myOrdersList.getTotal_count() != null) {
                                order7TotalCount = Integer.parseInt(myOrdersList.getTotal_count());
                            }
                            orders7_list.addAll(myOrdersList.getOrders_list());
                            break;
                        case TAB_4:
                            if (mySlideState.equals(slideState[1])) {
                                orders3_list.clear();
                            }
                            if (myOrdersList.getTotal_count() != null) {
                                order3TotalCount = Integer.parseInt(myOrdersList.getTotal_count());
                            }
                            orders3_list.addAll(myOrdersList.getOrders_list());
                            break;
                        default:
                            break;
                        }
                        display_order_listview(tab);
                    }

                }).build();
    }

    /**
     * Runs on the UI thread because the request callbacks may not. For each tab it cancels any
     * pending completion message, marks a preference flag, notifies the adapter, then posts the
     * completion message either immediately or after TIME_DELAYED.
     */
    protected void display_order_listview(final int tab) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (tab) {
                case TAB_0:
                    mHandler.removeMessages(1);
                    SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                            "MY_PAYED_SERVICE_LIST_INITED", true);
                    myPayedOrderAdapter.notifyDataSetChanged();
                    // When refreshInterval() is under 1000, completion is deferred by TIME_DELAYED
                    // instead of being sent at once.
                    if (refreshInterval() < 1000) {
                        mHandler.sendEmptyMessageDelayed(1, TIME_DELAYED);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                case TAB_1:
                    mHandler.removeMessages(2);
                    SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                            "MY_UNPAYED_SERVICE_LIST_INITED", true);
                    myUnPayOrderAdapter.notifyDataSetChanged();
                    if (refreshInterval() < 1000) {
                        mHandler.sendEmptyMessageDelayed(2, TIME_DELAYED);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                    break;
                case TAB_2:
                    mHandler.removeMessages(TAB_2 + 1);
                    SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                            "MY_UNPAYED_SERVICE_LIST_INITED", true);
                    order6Adapter.notifyDataSetChanged();
                    if (refreshInterval() < 1000) {
                        mHandler.sendEmptyMessageDelayed(TAB_2 + 1, TIME_DELAYED);
                    } else {
                        mHandler.sendEmptyMessage(TAB_2 + 1);
                    }
                    break;
                case TAB_3:
                    mHandler.removeMessages(TAB_3 + 1);
                    SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                            "MY_UNPAYED_SERVICE_LIST_INITED", true);
                    order7Adapter.notifyDataSetChanged();
                    if (refreshInterval() < 1000) {
                        mHandler.sendEmptyMessageDelayed(TAB_3 + 1, TIME_DELAYED);
                    } else {
                        mHandler.sendEmptyMessage(TAB_3 + 1);
                    }
                    break;
                case TAB_4:
                    mHandler.removeMessages(TAB_4 + 1);
                    SharedPreferencesUtils.getInstance(getApplicationContext()).saveBoolean(
                            "MY_UNPAYED_SERVICE_LIST_INITED", true);
                    order3Adapter.notifyDataSetChanged();
                    if (refreshInterval() < 1000) {
                        mHandler.sendEmptyMessageDelayed(TAB_4 + 1, TIME_DELAYED);
                    } else {
                        mHandler.sendEmptyMessage(TAB_4 + 1);
                    }
                    break;
                default:
                    break;
                }

            }
        });
    }

    /**
     * Confirms deletion with the server (action 2) for the orders passed in, then removes the row
     * at position from the tab whose radio button is checked.
     */
    private void delete_order(final List<LinkageServiceOrder> orders, final int position) {
        String user_token = AccountSP.getInstance(this).getToken();
        // Each order becomes a one-key map {"order_id": id}, and the list of maps is serialized to
        // JSON by FastJsonTools as the request's id argument.
        List<Map<String, String>> delete_orders = new ArrayList<Map<String, String>>();
        for (LinkageServiceOrder lso : orders) {
            Map<String, String> order = new HashMap<String, String>();
            order.put("order_id", lso.getId());
            delete_orders.add(order);
        }
        final String del_orders = FastJsonTools.createJsonString(delete_orders);
        new LinkageServiceOrderCancelRequest(user_token, 2, del_orders, "", new onLinkageServiceOrderCancelRequestListener() {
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
                toastShow("订单删除失败!");
            }

            @Override
            public void onLinkageServiceOrderCancelSuccess() {
                dismissLoadingDialog();
                toastShow("订单删除成功!");
                // Removal touches the list and adapter, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Picks the tab from the checked radio button rather than from the list
                        // the delete started in; the checks run in tab order and the first checked
                        // one wins.
                        if (order_btn_payed.isChecked()) {
                            removeOrderList(position, TAB_0);
                        } else if (order_btn_unpay.isChecked()) {
                            removeOrderList(position, TAB_1);
                        } else if (order6.isChecked()) {
                            removeOrderList(position, TAB_2);
                        } else if (order7.isChecked()) {
                            removeOrderList(position, TAB_3);
                        } else if (order3.isChecked()) {
                            removeOrderList(position, TAB_4);
                        }
                    }
                });
            }
        }).build();
    }

    /**
     * Removes one row from the tab's list and redraws it. The position must be valid for that
     * list, or List.remove throws.
     */
    private void removeOrderList(int position, int tab) {
        switch (tab) {
        case TAB_0:
            payed_orders_list.remove(position);
            myPayedOrderAdapter.notifyDataSetChanged();
            break;
        case TAB_1:
            unpay_orders_list.remove(position);
            myUnPayOrderAdapter.notifyDataSetChanged();
            break;
        case TAB_2:
            orders6_list.remove(position);
            order6Adapter.notifyDataSetChanged();
            break;
        case TAB_3:
            orders7_list.remove(position);
            order7Adapter.notifyDataSetChanged();
            break;
        case TAB_4:
            orders3_list.remove(position);
            order3Adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Reloads every tab while isNeedFresh is true; the flag is not cleared here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 在返回时刷新界面
        if (isNeedFresh) {
            for (int i = 0; i < TAB_COUNT; i++) {
                refreshData(i);
            }
        }
    }

    /**
     * Lets the activity finish first, then sends the user-info broadcast when the activity was
     * opened with FROM_PAY_RESULT.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showUserInfo();
    }

    /**
     * Each tab case shows only its own list, hides the other four, then slides the indicator. The
     * payed case also re-notifies its adapter when its list has rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.back:
            showUserInfo();
            finish();
            break;
        case R.id.order_btn_payed:
            for (int i = 0; i < TAB_COUNT; i++) {
                if (i == TAB_0) {
                    listViews[i].setVisibility(View.VISIBLE);
                } else {
                    listViews[i].setVisibility(View.GONE);
                }
            }
            if (payed_orders_list.size() != 0) {
                myPayedOrderAdapter.notifyDataSetChanged();
            }
            line_trans(TAB_0);
            break;
        case R.id.order_btn_unpay:
            for (int i = 0; i < TAB_COUNT; i++) {
                if (i == TAB_1) {
                    listViews[i].setVisibility(View.VISIBLE);
                } else {
                    listViews[i].setVisibility(View.GONE);
                }
            }
            line_trans(TAB_1);
            break;
        case R.id.order6:
            for (int i = 0; i < TAB_COUNT; i++) {
                if (i == TAB_2) {
                    listViews[i].setVisibility(View.VISIBLE);
                } else {
                    listViews[i].setVisibility(View.GONE);
                }
            }
            line_trans(TAB_2);
            break;
        case R.id.order7:
            for (int i = 0; i < TAB_COUNT; i++) {
                if (i == TAB_3) {
                    listViews[i].setVisibility(View.VISIBLE);
                } else {
                    listViews[i].setVisibility(View.GONE);
                }
            }
            line_trans(TAB_3);
            break;
        case R.id.order3:
            for (int i = 0; i < TAB_COUNT; i++) {
                if (i == TAB_4) {
                    listViews[i].setVisibility(View.VISIBLE);
                } else {
                    listViews[i].setVisibility(View.GONE);
                }
            }
            line_trans(TAB_4);
            break;
        // Opens the purchase screen with request code 3.
        case R.id.linkage_service_go_buy:
            Intent intent = new Intent(this, LinkageServiceActivity.class);
            startActivityForResult(intent, 3);
            break;
        default:
            break;
        }
    }

    /**
     * Broadcasts SHOW_USER_INFO_FILTER only when the launching intent carried FROM_PAY_RESULT
     * true; otherwise it does nothing.
     */
    private void showUserInfo() {
        if (getIntent().getBooleanExtra("FROM_PAY_RESULT", false)) {
            Intent intent = new Intent();
            intent.setAction("SHOW_USER_INFO_FILTER");
            sendBroadcast(intent);
        }
    }

    /**
     * Builds a confirm/cancel popup anchored at service_linear. Confirm dismisses it and passes
     * the same list and position on to delete_order.
     */
    private void showDeleteAlertPouupWidow(final List<LinkageServiceOrder> order_date, final int position) {
        AlertPopupWindow = new ServiceAlertPopupWindow(this, R.layout.delete_service_alert_window,
                new InitPopupWindow() {
                    @Override
                    public void init(View view) {
                        TextView cancel = (TextView) view.findViewById(R.id.cancel);
                        TextView confirm = (TextView) view.findViewById(R.id.confirm);

                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AlertPopupWindow.dismiss();
                            }
                        });
                        confirm.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AlertPopupWindow.dismiss();
                                delete_order(order_date, position);
                            }
                        });
                    }
                });
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertPopupWindow.showAtLocation(service_linear, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK counts. It passes RESULT_OK on to this activity's caller
     * and reloads all five tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            for (int i = 0; i < TAB_COUNT; i++) {
                refreshData(i);
            }
        }
    }
}
