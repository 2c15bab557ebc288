/*
 * Shows the signed-in account's profile page: the nickname or phone number, the avatar, the point
 * balance, and entries that open other screens when tapped. When the view is created, it injects
 * the annotated views, registers as a scan listener and a broadcast receiver, and requests the
 * linkage list so that the linkage entry appears only if a non-anonymous linkage exists. Resuming,
 * becoming visible again, and receiving the "action-message-notice" broadcast each refresh the
 * new-message dot. Resuming and scan changes also check whether a scanned gateway that belongs to
 * the user reports a new version, and send the result to a main-looper Handler that toggles the
 * upgrade indicator. The listener and receiver registered in onViewCreated are removed in
 * onDestroyView.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddressSelectActivity;
import com.bridatec.vaneye2.activity.HelpActivity;
import com.bridatec.vaneye2.activity.UserInfoMgrActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.funheaterpt.FunHeaterPTMainActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceMyOrderActivity;
import com.bridatec.vaneye2.linkageservice.V2LinkageServiceMyServiceActivity;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.mode.ModeListActivity;
import com.bridatec.vaneye2.msg.MessageListActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;
import com.bridatec.vaneye2.userinfo.UserInfoActivity;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.bridatec.vaneye2.vanemanager.VaneManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every entry, routed by view id, and as the scan listener
 * so that new gateway broadcasts re-run the upgrade check.
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener, ScanerFunction.OnScanerFunctionListener {

    /**
     * Kept from onCreateView so that onViewCreated can look up views that are not injected.
     */
    private View rootView;
    /**
     * ViewInject fields stay null until ViewUtils.inject runs in onViewCreated, so code that
     * touches them must run after that call; updateMessageFlag checks ivNewMessageFlag for null
     * for this reason.
     */
    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.my_head_portrait)
    ImageView my_head_portrait;

    @ViewInject(R.id.userinfo_acount)
    TextView userinfo_acount;

    @ViewInject(R.id.viewLinkageLine)
    View viewLinkageLine;

    @ViewInject(R.id.userinfo_point_txt)
    TextView userinfo_point_txt;

    /**
     * Set in onCreate, which runs before onViewCreated, so the same Activity is used to register
     * and later unregister the receiver.
     */
    private Activity mActivity;

    @ViewInject(R.id.userinfo_layout)
    View userinfo_layout;
    @ViewInject(R.id.userinfo_device_layout)
    View userinfo_device_layout;
    @ViewInject(R.id.userinfo_service_layout)
    View userinfo_service_layout;
    @ViewInject(R.id.rlLinkage)
    RelativeLayout rlLinkage;
    @ViewInject(R.id.userinfo_funheater_layout)
    View userinfo_funheater_layout;
    @ViewInject(R.id.userinfo_order_layout)
    View userinfo_order_layout;
    @ViewInject(R.id.userinfo_mode_layout)
    View userinfo_mode_layout;
    @ViewInject(R.id.userinfo_set_layout)
    View userinfo_set_layout;
    @ViewInject(R.id.userinfo_help_layout)
    View userinfo_help_layout;
    @ViewInject(R.id.userinfo_libao_layout)
    RelativeLayout userinfo_libao_layout;
    @ViewInject(R.id.ivMessage)
    ImageView ivMessage;
    @ViewInject(R.id.ivNewMessageFlag)
    ImageView ivNewMessageFlag;
    @ViewInject(R.id.ind_device_upgrade)
    ImageView indDeviceUpgrade;

    /**
     * Built in onViewCreated and read by display_user_view when it loads the avatar.
     */
    private DisplayImageOptions options;
    /**
     * Loaded from AccountSP by display_point and by onActivityResult; display_user_view reads it,
     * so it must be loaded before that method runs.
     */
    private UserMessage userMessage;
    private ScanerFunction scanerFunction;
    private UserFunction userFunction;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Registered with a filter for this single action, so the equality check matches every
     * broadcast delivered through that registration.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action-message-notice")) {
                updateMessageFlag();
            }
        }
    };

    /**
     * Because the Handler below is bound to the main looper, these two codes change the
     * indicator's visibility on the UI thread whichever thread sends them.
     */
    private static final int MESSAGE_GW_HAS_UPGRADE = 1;
    private static final int MESSAGE_GW_NO_UPGRADE = 2;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GW_HAS_UPGRADE:
                    indDeviceUpgrade.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_GW_NO_UPGRADE:
                    indDeviceUpgrade.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.home_userinfo_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first: every injected field used below is null until this call fills it.
        ViewUtils.inject(this, view);

        scanerFunction = ScanerFunction.getInstance(getActivity());
        // Paired with unregistOnScanerFunctionListener in onDestroyView, so scan callbacks stop
        // once the view is gone.
        scanerFunction.registOnScanerFunctionListener(this);
        userFunction = UserFunction.getInstance(getActivity());

        // The same default drawable is shown while loading, for an empty URI and on failure;
        // RoundedBitmapDisplayer rounds the avatar with a corner radius of 100.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_icon_default)
                .showImageForEmptyUri(R.drawable.user_icon_default)
                .showImageOnFail(R.drawable.user_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100)).build();
        // The stored phone is shown at once as a placeholder; display_user_view later replaces it
        // with the nickname or mobile if a user message was loaded.
        userinfo_acount.setText(AccountSP.getInstance(getActivity()).getPhone());
        add_listener();

        // Caches the app version as a string in a static field, and only when it is still null or
        // empty.
        if (AccountSP.APP_VERSION == null || TextUtils.isEmpty(AccountSP.APP_VERSION)) {
            AccountSP.APP_VERSION = CUtil.getAppVersion(getActivity()) + "";
        }

        // Shows the guide dialog once; show_dialog clears the flag, so later views skip this.
        if (AccountSP.getInstance(mActivity).getFirstUseCenterFlag()) {
            show_dialog();
        }

        // display_point runs before display_user_view because it loads userMessage, which
        // display_user_view reads.
        display_point();
        display_user_view();

        getLinkageListData();
        IntentFilter filter = new IntentFilter("action-message-notice");
        // Registered on mActivity, and unregistered from the same Activity in onDestroyView.
        mActivity.registerReceiver(receiver, filter);

        if (CUtil.getAppVersion(getActivity()) == 1) {
            Button button = (Button) rootView.findViewById(R.id.btn);
        }
    }

    // 显示用户积分
    private void display_point() {
        // Any exception is caught and printed, including a null userMessage failing at
        // getTotal_bonus, and the label then keeps its earlier text.
        try {
            userMessage = AccountSP.getInstance(mActivity).get_user_msg(mActivity);
            String bonus = userMessage.getTotal_bonus();
            Logger.info("",bonus+"=bonus====订阅=======我的积分==============");
            // A null or empty bonus is shown as zero; for example "" becomes "0" followed by the
            // suffix, while "120" is shown unchanged.
            if (TextUtils.isEmpty(bonus)) {
                bonus = "0";
            }
            userinfo_point_txt.setText(bonus + "积分");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取联动列表
     */
    private void getLinkageListData() {

        // Requests the list with the stored token; only the success callback does anything, so on
        // start, failure or exception the linkage entry keeps the visibility it has in the layout.
        new LinkageListRequest(AccountSP.getInstance(getActivity()).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String errorCode, String errorMsg) {

            }

            @Override
            public void onRequestException(ApiException e) {

            }

            @Override
            public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
                // Skips the update if the fragment has no Activity or the Activity is finishing,
                // since the views could not be shown.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (linkageList != null && linkageList.size() != 0) {

                                // The first summary whose description lacks the anonymous marker
                                // reveals the entry and returns. For example, with descriptions
                                // "anonymity_linkage:a" and "x", the second one reveals it; if the
                                // list is empty or every item is anonymous, nothing changes.
                                for (LinkageSummary summary : linkageList) {
                                    //如果是匿名联动则跳过
                                    if (!summary.getDesc().contains("anonymity_linkage:")) {
                                        viewLinkageLine.setVisibility(View.VISIBLE);
                                        rlLinkage.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }

                            }
                        }
                    });
                }
            }
        }).build();
    }

    /**
     * Posts to the UI thread because onActivityResult also calls it. A nickname that equals ""
     * exactly falls back to the mobile number; the avatar URL is loaded with the rounded options
     * built in onViewCreated.
     */
    protected void display_user_view() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userMessage != null) {
                    userinfo_acount.setText(("".equals(userMessage.getNick_name())) ? userMessage.getMobile()
                            : userMessage.getNick_name());
                    ImageLoader.getInstance().displayImage(userMessage.getAvatar(), my_head_portrait, options,
                            animateFirstListener);
                }
            }
        });
    }

    /**
     * The dialog is dismissed by tapping guide_layout, and the first-use flag is cleared right
     * after show(), so the dialog does not appear again however it is closed.
     */
    private void show_dialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.userInfoDialog);
        dialog.setContentView(R.layout.userinfo_guide_dialog);
        View guide_layout = dialog.findViewById(R.id.guide_layout);
        guide_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        AccountSP.getInstance(mActivity).putFirstUseCenterFlag(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }

    /**
     * Registers this fragment as the click listener on each entry; onClick tells them apart by
     * view id.
     */
    private void add_listener() {
        userinfo_layout.setOnClickListener(this);
        userinfo_device_layout.setOnClickListener(this);
        userinfo_service_layout.setOnClickListener(this);
        userinfo_order_layout.setOnClickListener(this);
        userinfo_mode_layout.setOnClickListener(this);
        userinfo_set_layout.setOnClickListener(this);
        userinfo_help_layout.setOnClickListener(this);
        rlLinkage.setOnClickListener(this);
        userinfo_funheater_layout.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        userinfo_libao_layout.setOnClickListener(this);
    }

    /**
     * Each case builds an Intent for one entry and starts it; ids without a case fall through to
     * default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMessage:
                Intent intentMes = new Intent();
                intentMes.setClass(getActivity(), MessageListActivity.class);
                startActivity(intentMes);
                break;
            case R.id.userinfo_layout:
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                // onActivityResult reloads the profile when the result code is 3, whatever the
                // request code, so this screen must finish with that code for the header to
                // refresh.
                startActivityForResult(intent, 3);
                break;
            case R.id.my_head_portrait:
                if (CUtil.getAppVersion(getActivity()) <= 5) {
                    startActivity(new Intent(getActivity(), AddressSelectActivity.class));
                }
                break;
            case R.id.userinfo_device_layout:
                Intent intent2 = new Intent(mActivity, VaneManagerFragment.class);
                startActivity(intent2);
                break;
            case R.id.userinfo_service_layout:
                Intent intent3 = new Intent(mActivity, V2LinkageServiceMyServiceActivity.class);
                // Extra flags for the target screens: isSearchActivate here and IS_FROM_NEW_VERSON
                // for the linkage entry.
                intent3.putExtra("isSearchActivate", true);
                startActivity(intent3);
                break;
            case R.id.userinfo_order_layout:
                Intent intent4 = new Intent(mActivity, LinkageServiceMyOrderActivity.class);
                startActivity(intent4);
                break;
            case R.id.userinfo_mode_layout:
                Intent intent5 = new Intent(mActivity, ModeListActivity.class);
                startActivity(intent5);
                break;
            case R.id.rlLinkage:
                Intent intent6 = new Intent(mActivity, IntelligentStrategy.class);
                intent6.putExtra("IS_FROM_NEW_VERSON", true);
                startActivity(intent6);
                break;
            case R.id.userinfo_set_layout:
                Intent intent7 = new Intent(mActivity, UserInfoMgrActivity.class);
                startActivity(intent7);
                break;
            case R.id.userinfo_funheater_layout:
                //橙火
                Intent funHeaterIntent = new Intent(mActivity, FunHeaterPTMainActivity.class);
                // The target is started with empty id strings and ep_online set to true; putExtras
                // merges the bundle, which holds a null "commepctrl" entry, into the same extras.
                funHeaterIntent.putExtra("gw_id", "");
                funHeaterIntent.putExtra("app_id", "");
                funHeaterIntent.putExtra("ep_id", "");
                funHeaterIntent.putExtra("ep_type", "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", null);
                funHeaterIntent.putExtra("ep_online", true);
                funHeaterIntent.putExtras(bundle);
                startActivity(funHeaterIntent);
                break;
            case R.id.userinfo_help_layout:
                Intent intent8 = new Intent(mActivity, HelpActivity.class);
                startActivity(intent8);
                break;
            case R.id.userinfo_libao_layout:
                Uri uri = Uri.parse("https://uat-ah.libao.cn/cps/203");
                // ACTION_VIEW hands the URI to whatever installed app handles it, usually a
                // browser.
                Intent libaoIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(libaoIntent);
                break;
            default:
                break;
        }
    }

    /**
     * With RESULT_OK and request 8811, it asks the static HomeFragmentV2 instance, if present, to
     * call showVMall. With result code 3, it reloads the user message and refreshes the header.
     * super is called in every case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8811:
                    if (HomeFragmentV2.mHomeFragmentV2 != null) {
                        HomeFragmentV2.mHomeFragmentV2.showVMall();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 3) {
            try {
                userMessage = AccountSP.getInstance(mActivity).get_user_msg(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            display_user_view();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Undoes the two registrations made in onViewCreated, before the view is torn down.
        scanerFunction.unregistOnScanerFunctionListener(this);
        mActivity.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateMessageFlag();
            display_point();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageFlag();
        display_point();
        // Starts a gateway scan with a duration of 20 seconds (1000 * 20 ms).
        scanerFunction.startScan(1000 * 20);
        boolean hasUpgrade = false;
        // The loop works on copies of both lists taken at this moment.
        List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
        List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
        // For each scanned id, a broadcast with newVersion greater than 0 counts only if its id
        // equals the gateway id mapped from some user gateway's app_id. A message is sent on every
        // pass, and the loop stops at the first match. For example, with three scanned ids where
        // the second matches, NO_UPGRADE is sent and then HAS_UPGRADE. With no scanned ids,
        // nothing is sent and the indicator keeps its state.
        for (String scanerGwId : scanerGwIdList) {
            GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
            if (gwbc != null && gwbc.getNewVersion() > 0) {
                for (Gataway userGw : userGwList) {
                    if (userFunction.getGatewayId(userGw.getApp_id()) != null
                            && gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
                        hasUpgrade = true;
                    }
                }
            }
            Message msg = Message.obtain();
            if (hasUpgrade) {
                msg.what = MESSAGE_GW_HAS_UPGRADE;
            } else {
                msg.what = MESSAGE_GW_NO_UPGRADE;
            }
            mHandler.sendMessage(msg);
            if (hasUpgrade)
                break;
        }
    }

    /**
     * Reads the HAS_NEW_MESSAGE preference, defaulting to false; INVISIBLE rather than GONE keeps
     * the dot's space in the layout.
     */
    public void updateMessageFlag() {
        if (ivNewMessageFlag != null) {
            if (SharedPreferencesUtils.getInstance(getActivity()).getBoolean("HAS_NEW_MESSAGE",
                    false)) {
                ivNewMessageFlag.setVisibility(View.VISIBLE);
            } else {
                ivNewMessageFlag.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onScanerBroadcastChange() {
        boolean hasUpgrade = false;
        List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
        List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
        for (String scanerGwId : scanerGwIdList) {
            GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
            if (gwbc != null && gwbc.getNewVersion() > 0) {
                for (Gataway userGw : userGwList) {
                    if (userFunction.getGatewayId(userGw.getApp_id()) != null
                            && gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
                        hasUpgrade = true;
                    }
                }
            }
            Message msg = Message.obtain();
            if (hasUpgrade) {
                msg.what = MESSAGE_GW_HAS_UPGRADE;
            } else {
                msg.what = MESSAGE_GW_NO_UPGRADE;
            }
            mHandler.sendMessage(msg);
            if (hasUpgrade)
                break;
        }
    }

    @Override
    public void onScanerWifiChange() {

    }
}
