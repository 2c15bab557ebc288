/*
 * Hosts the hot-sale endpoint screen: a title bar whose home, messages and mall buttons each swap
 * a new child fragment into the hotsale_content container, plus a popup for renaming the device.
 * onAttach picks the endpoint from EPointFunction's list by the ep_id argument and stores its
 * alias, id and app id. onCreateView shows MainFragment first and wires the buttons. The rename
 * popup opens AddEndPointActivity, and onActivityResult writes the returned name into the title.
 * The fragment registers with the ScanerFunction singleton when its view is created and
 * unregisters in onDestroy.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.fragment.msg.MessageFragment;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.GuidePopupwindow;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;

import java.util.List;

public class HotSaleFragment extends BaseCenterFragment implements ScanerFunction.OnScanerFunctionListener {

    /**
     * Singleton scanner handle, kept so onDestroy can unregister the same listener that
     * onCreateView registered.
     */
    private ScanerFunction scanerFunction = null;

    private TextView hotsaleTitle;

    private BaseFragment mMainFragment;
    private MessageFragment mMsgListFragment;
    private MallFragment mMallFragment;

    /**
     * A FragmentTransaction can be committed only once, so every tab tap begins a new one and
     * overwrites this field.
     */
    private FragmentTransaction mFragmentTransaction;

    /**
     * Filled in onAttach from the matched endpoint; they stay empty strings when no hot-sale
     * endpoint matches, and the rename popup then finds no endpoint for mEpId.
     */
    private String alias  = "";
    private String mEpId  = "";
    private String mAppId = "";

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity becomes the menu listener only in single mode; in other modes
        // itemClickListener is not assigned here, and the side-menu click handler checks for null.
        if (!getArguments().getBoolean("notSingle"))
            itemClickListener = (BaseFragment.onMenuItemClickListener) activity;

        // Keeps only endpoints that CUtil marks as hot-sale and whose id equals the ep_id
        // argument, ignoring case; if several match, the last one in list order wins.
        List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getActivity()).getEPointList();
        for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : epList) {
            if (CUtil.isHotsaleType(epSummaryWithAppId)) {
                if (getArguments() == null
                        || getArguments().getString("ep_id")
                                         .equalsIgnoreCase(epSummaryWithAppId.mSummary.getEpId())) {
                    alias = epSummaryWithAppId.mSummary.getEpStatus().getAlias();
                    mEpId = epSummaryWithAppId.mSummary.getEpId();
                    mAppId = epSummaryWithAppId.mAppId;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_layout_hotsale, null);

        scanerFunction = ScanerFunction.getInstance(getActivity());
        scanerFunction.registOnScanerFunctionListener(this);

        mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mMainFragment = new MainFragment();
        // Arguments reach MainFragment only when ep_type is non-zero; the home tab later creates
        // MainFragment with no arguments at all.
        if (getArguments().getInt("ep_type") != 0) {
            mMainFragment.setArguments(getArguments());
        }
        mFragmentTransaction.replace(R.id.hotsale_content, mMainFragment);
        mFragmentTransaction.commit();

        // Wires the title-bar buttons; it runs after the inflate so the ids resolve inside
        // rootView.
        onClick(rootView);
        return rootView;
    }

    private void onClick(final View rootView) {

        hotsaleTitle = (TextView) rootView.findViewById(R.id.hotsaleTitle);

        rootView.findViewById(R.id.hotsaleHome)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mFragmentTransaction = getActivity().getSupportFragmentManager()
                                                            .beginTransaction();
                        // Each tap builds a fresh fragment, and replace removes the current child,
                        // so the previous tab's state is not kept.
                        mMainFragment = new MainFragment();
                        mFragmentTransaction.replace(R.id.hotsale_content, mMainFragment);
                        mFragmentTransaction.commit();

                        // Restores the alias captured in onAttach, not any name set later by
                        // onActivityResult.
                        hotsaleTitle.setText(alias);
                    }
                });

        rootView.findViewById(R.id.hotsaleMsg)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mFragmentTransaction = getActivity().getSupportFragmentManager()
                                                            .beginTransaction();
                        mMsgListFragment = new MessageFragment();
                        // The message list gets this fragment's own arguments; the mall tab gets
                        // none.
                        mMsgListFragment.setArguments(getArguments());
                        mFragmentTransaction.replace(R.id.hotsale_content, mMsgListFragment);
                        mFragmentTransaction.commit();

                        hotsaleTitle.setText("消息");
                    }
                });

        rootView.findViewById(R.id.hotsaleMall)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mFragmentTransaction = getActivity().getSupportFragmentManager()
                                                            .beginTransaction();
                        mMallFragment = new MallFragment();
                        mFragmentTransaction.replace(R.id.hotsale_content, mMallFragment);
                        mFragmentTransaction.commit();

                        hotsaleTitle.setText("商城");
                    }
                });

        getArguments().getBoolean("notSingle");

        rootView.findViewById(R.id.hotsaleAdd)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopupWindow moreWindow = createWindow();
                        // The negative offsets shift the popup 90dp left and 16dp up from its
                        // default drop-down position below the anchor.
                        moreWindow.showAsDropDown(
                                rootView.findViewById(R.id.hotsaleAdd),
                                CUtil.dp2px(getActivity(), -90), CUtil.dp2px(
                                        getActivity(), -16));
                    }
                });

        // In multi mode the side-menu button is removed from the layout, so its click handler
        // below cannot be reached.
        if (getArguments().getBoolean("notSingle")) {
            // 移除侧拉菜单按钮
            rootView.findViewById(R.id.hotsaleToLeft)
                    .setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.hotsaleToLeft)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts only when onAttach assigned the listener, that is, in single mode.
                        if (itemClickListener != null) {

                            new GuidePopupwindow(getActivity(), 2, v);

                            itemClickListener.onMenuItemClick(true, 0, true);
                        }
                    }
                });
    }

    private PopupWindow createWindow() {

        View v = LayoutInflater.from(getActivity())
                               .inflate(R.layout.ep_alert, null);
        final PopupWindow w = new PopupWindow(getActivity());

        // Reuses the generic endpoint popup layout. It hides the rename row, a divider and the
        // switch row, and relabels the message-log button as the rename-device action.
        v.findViewById(R.id.rename).setVisibility(View.GONE);
        v.findViewById(R.id.alert_line2).setVisibility(View.GONE);
        ((Button) v.findViewById(R.id.ep_alert_msg_log)).setText("修改设备名称");
        v.findViewById(R.id.ep_alert_msg_log)
         .setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {

                 // Looks the endpoint up again at tap time so the activity receives its current
                 // alias. If mEpId matches nothing, no activity starts, but the popup still
                 // closes.
                 EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(getActivity())
                                                                             .getEPointByEpId(mEpId);

                 if (EPSummary != null) {
                     AddEndPointActivity.startModifyEndpointActivity(getActivity(),
                             mAppId, mEpId, EPSummary.mSummary.getEpStatus()
                                                               .getAlias(),
                             1);
                 }

                 w.dismiss();
             }
         });
        v.findViewById(R.id.ep_alert_switch_layout1).setVisibility(View.GONE);

        w.setContentView(v);
        w.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        w.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A colour value of 0 is fully transparent, so only the content view's own background
        // shows.
        ColorDrawable dw = new ColorDrawable(0);
        w.setBackgroundDrawable(dw);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        w.setFocusable(true);
        w.setTouchable(true);
        w.setOutsideTouchable(true);

        return w;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the singleton stops calling back into
        // this fragment once it is destroyed.
        scanerFunction.unregistOnScanerFunctionListener(this);
    }

    /**
     * Both scanner callbacks are empty, so this screen reacts to no scanner event.
     */
    @Override
    public void onScanerWifiChange() {
    }

    @Override
    public void onScanerBroadcastChange() {
    }

    private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;

    @Override
    public void onDestroyView() {
        // Dismisses the alert before the view is torn down; the field is cleared only when the
        // alert was showing.
        if (mMyAlertForHomeAutoAlert != null) {
            if (mMyAlertForHomeAutoAlert.isShowing()) {
                mMyAlertForHomeAutoAlert.dismiss();
                mMyAlertForHomeAutoAlert = null;
            }
        }
        super.onDestroyView();
    }

    private final String EXTRA_EP_NAME = "ep-name";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data updates the title, using the ep-name extra;
        // the alias field stays unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            hotsaleTitle.setText(data.getStringExtra(EXTRA_EP_NAME));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
