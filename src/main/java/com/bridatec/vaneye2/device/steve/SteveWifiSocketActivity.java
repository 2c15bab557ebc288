/*
 * Drives a single Wi-Fi socket screen: it shows an on/off switch for data point 1 and a list of
 * the timed linkages that belong to this endpoint. The CommEpCtrl passed in the intent supplies
 * the endpoint id, type and app id that every query, command and child screen uses. Device status
 * queries and data-point callbacks update the shared isOnline and power fields, and both
 * updateView methods redraw from those fields. The linkage list is loaded over the network,
 * filtered by description, held in linkageSummaries and re-bound to a fresh adapter whenever it
 * changes; the timing, edit and delete actions all work through that list.
 */
package com.bridatec.vaneye2.device.steve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.api.response.EPStateResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.kaipule.wifisocket.WifiSocketTimingReservationActivity;
import com.bridatec.vaneye2.kaipule.wifisocket.adapters.WifiSocketLinkageAdapter;
import com.bridatec.vaneye2.kaipule.wifisocket.util.WifiSocketConstant;
import com.bridatec.vaneye2.robotsweeper.ZYRobotSweeperSettingsActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SteveWifiSocketActivity extends CommonControlActivity implements View.OnClickListener {

    private final String TAG = "SteveWifiSocketActivity";
    private CommEpCtrl commEpCtrl;
    private int epType;
    /**
     * Online flag that starts from the intent extra and is overwritten by the device-status and
     * endpoint-status replies; switch updates and toggles are ignored while it is false.
     */
    Boolean isOnline = false;
    /**
     * Last switch state, either reported by the device or just requested by a tap.
     */
    private Boolean power = false;
    /**
     * Data point id of the switch; it is paired with the "sw" key in both incoming maps and
     * outgoing commands.
     */
    private final int DP_SWITCH_ID = 1;
    private final String CMD_SWITCH_KEY = "sw";
    private ImageView wifi_socket_sw_button;
    private TextView socket_title;
    private ImageView wifi_socket_sw_bg;
    private LinearLayout wifi_socket_sw_linear;
    /**
     * Reused for every switch command and cleared before each one, so a command carries only the
     * "sw" entry.
     */
    private Map<String, Object> sendCmdMap = new HashMap<String, Object>();
    private WifiSocketLinkageAdapter linkageAdapter = null;
    /**
     * Filtered linkages shown in the list; list positions from clicks and swipe deletes index
     * straight into this list.
     */
    private List<LinkageSummary> linkageSummaries = new ArrayList<>();
    private SwipeMenuListView socketListView;
    private ImageView none_linkage_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.steve_wifi_socket);
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        // The endpoint type selects which icon set WifiSocketConstant returns.
        epType = commEpCtrl.getSummary().getEpType();
        isOnline = getIntent().getExtras().getBoolean("ep_online");
        // The listener is assigned first and the views are looked up before add_listener, because
        // add_listener attaches handlers to views found in initView.
        initDataChangeListener();
        initView();
        add_listener();
        notifyDataChange();
    }

    /**
     * Applies a data-point map to the screen only when the endpoint is online and the point is the
     * switch; other ids and a null map are ignored.
     */
    private void updateView(int dpId, Map<String, Object> map) {
        if (map == null)
            return;
        if (isOnline) {
            switch (dpId) {
                case DP_SWITCH_ID:
                    try{
                        if (map.containsKey(CMD_SWITCH_KEY))
                            power = Boolean.parseBoolean(map.get(CMD_SWITCH_KEY).toString());
                        updateView();
                    } catch (Exception ex) {}
                    break;
            }
        }

    }

    private void updateView() {
        // Icon state 3 is used for on and 1 for off; the offline paths elsewhere use 0.
        if (power) {
            wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_on);
            wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 3, isOnline));
        } else {
            wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_off);
            wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 1, isOnline));
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void initDataChangeListener() {
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

            @Override
            public void onNotifyDataChange() {

                // Shows the switch row when online; when offline it shows the state-0 icon and
                // hides the row, then refreshes status from the server, which can flip this again.
                if (isOnline) {
                    wifi_socket_sw_linear.setVisibility(View.VISIBLE);
                } else {
                    wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 0, isOnline));
                    wifi_socket_sw_linear.setVisibility(View.GONE);
                }
                query_ep_status();
            }

            @Override
            public void onHistroyDpData(String epId, int dpId) {
                //暂不实现
                Log.d(TAG, "");
            }

            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {
                //暂不实现
                Log.d(TAG, "");
            }

            @Override
            public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
                Log.e(TAG, map + "");
                // The same handler serves pushed data and the reply after a successful command, so
                // both paths redraw through updateView.
                updateView(dpId, map);
            }

            @Override
            public void onAnonymityLinkageUPdate() {
                //暂不实现

            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String filePath,
                                             String fileName) {
                //暂不实现
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId,
                                                   Map<String, Object> dpState) {
                Log.d(TAG, "");
                updateView(dpId, dpState);
            }
        };
    }

    private void add_listener() {
        findViewById(R.id.wifi_socket_back).setOnClickListener(this);
        findViewById(R.id.wifi_socket_more).setOnClickListener(this);
        findViewById(R.id.wifi_socket_timing).setOnClickListener(this);
        wifi_socket_sw_button.setOnClickListener(this);
        wifi_socket_sw_bg.setOnClickListener(this);
        socketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The desc is split on "#" and its first part on ":", and the third field is
                // turned into a task name; for "x:y:on#z" the flag is "on". The desc must have at
                // least three colon-separated fields before the first "#", and the linkage must
                // have at least one mode.
                LinkageSummary ls = linkageSummaries.get(position);
                TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
                String[] desc_array = ls.getDesc().split("#");
                String[] task_array = desc_array[0].split(":");
                Intent intent = new Intent(SteveWifiSocketActivity.this, WifiSocketTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                bundle.putSerializable("timeBean", timeParamBean);
                bundle.putInt("linkage_id", ls.getRule_id());
                bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
                bundle.putString("task_name", ConstructTimeConditionUtil.get_kpl_task_name_by_flag(task_array[2]));
                intent.putExtras(bundle);
                // Request code 1; onActivityResult checks only resultCode, so any child that
                // returns 3 makes the list reload.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_socket_back:
                finish();
                break;
            case R.id.wifi_socket_more:
                Intent intent = new Intent(this, ZYRobotSweeperSettingsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("commepctrl", commEpCtrl);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 2);
                break;
            case R.id.wifi_socket_timing:
                // The limit is checked against the adapter, which display_listview rebuilds from
                // linkageSummaries, so it counts only the filtered entries for this endpoint.
                if (linkageAdapter.getCount() >= 6) {
                    toastShow("定时预约最多只能添加6条");
                } else {
                    Intent intent1 = new Intent(this, WifiSocketTimingReservationActivity.class);
                    Bundle mBundle1 = new Bundle();
                    mBundle1.putSerializable("commepctrl", commEpCtrl);
                    intent1.putExtras(mBundle1);
                    startActivityForResult(intent1, 3);
                }
                break;
            case R.id.wifi_socket_sw_bg:
            case R.id.wifi_socket_sw_button:
                // The toggle is optimistic: power flips and the view redraws at once without
                // waiting for the device. A later data update for point 1 overwrites it with the
                // reported state.
                if (isOnline) {
                    power = !power;
                    sendCmdMap.clear();
                    sendCmdMap.put(CMD_SWITCH_KEY, power);
                    sendCmd(DP_SWITCH_ID, sendCmdMap);
                    updateView();
                }
                break;
        }
    }

    private void initView() {
        wifi_socket_sw_bg = (ImageView) findViewById(R.id.wifi_socket_sw_bg);
        wifi_socket_sw_button = (ImageView) findViewById(R.id.wifi_socket_sw_button);
        wifi_socket_sw_bg = (ImageView) findViewById(R.id.wifi_socket_sw_bg);
        socket_title = (TextView) findViewById(R.id.wifi_socket_title);
        wifi_socket_sw_linear = (LinearLayout) findViewById(R.id.wifi_socket_sw_linear);
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        // An empty alias falls back to the endpoint id as the title.
        socket_title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
        socketListView = (SwipeMenuListView) findViewById(R.id.wifi_socket_listView);
        none_linkage_image = (ImageView) findViewById(R.id.none_linkage_image);
        // Starts with the off icon until the status query or data updates say otherwise.
        wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 1, isOnline));
        createDeleteView();
        display_listview();
        // The list is first bound empty, which shows the placeholder, and is filled when the
        // asynchronous request returns.
        read_link_list();
    }

    /**
     * Gives each row a single swipe button, so menu index 0 is always delete.
     */
    private void createDeleteView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.btn_score_delete_selector);
                // set item width
                deleteItem.setWidth(CUtil.dp2px(SteveWifiSocketActivity.this, 60));
                menu.addMenuItem(deleteItem);
            }
        };
        // create delete view
        socketListView.setMenuCreator(creator);
        socketListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The delete call is made first and the row is then removed locally at
                        // once, so the list changes without waiting for the server.
                        CommonLinkageUtils.deleteLinkage(SteveWifiSocketActivity.this, linkageSummaries.get(position).getRule_id());
                        linkageSummaries.remove(position);
                        display_listview();
                }
                return false;
            }
        });

        socketListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * Can be called from network callbacks, so the work is posted to the UI thread. A new adapter
     * is built on each call instead of notifying the old one.
     */
    protected void display_listview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // INVISIBLE, not GONE, keeps the placeholder's layout space when the list has
                // items.
                if (linkageSummaries.size() == 0)
                    none_linkage_image.setVisibility(View.VISIBLE);
                else
                    none_linkage_image.setVisibility(View.INVISIBLE);
                linkageAdapter = new WifiSocketLinkageAdapter(SteveWifiSocketActivity.this, linkageSummaries);
                socketListView.setAdapter(linkageAdapter);
            }
        });
    }

    private void read_link_list() {

        // Fetches every linkage for the account's token and keeps only those for this endpoint.
        new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String code, String msg) {
                // When the token is found to be expired, the dialog is left open here.
                if (!TokenExpired.isUserTokenExpired(SteveWifiSocketActivity.this, code))
                    dismissLoadingDialog();
            }

            @Override
            public void onRequestException(ApiException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
                dismissLoadingDialog();
                // Cleared first so that a reload replaces the list and does not append to it.
                linkageSummaries.clear();
                for (LinkageSummary linkageSummary : linkageList) {
                    //过滤
                    String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":"
                            + "power" + "true";
                    String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":"
                            + "power" + "false";

                    if (linkageSummary.getDesc().contains(select_str1) || linkageSummary.getDesc().contains(select_str2)) {
                        linkageSummaries.add(linkageSummary);
                    }
                }
                display_listview();
            }
        }).build();
    }

    /**
     * Refreshes online state from the device status; when online it also asks for the latest
     * switch data, and when offline it shows the state-0 icon and hides the switch row.
     */
    private void query_ep_status() {
        client.queryDeviceStatus(commEpCtrl.getAppId(), new VaneDataSdkListener.onDeviceStatusRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String code, String msg) {

            }

            @Override
            public void onDeviceStateRequestSuccess(DeviceStateResponse resp) {

                isOnline = resp.getStatus().isOnline();
                if (isOnline) {
                    queryDPLastData(DP_SWITCH_ID);
                    wifi_socket_sw_linear.setVisibility(View.VISIBLE);
                } else {
                    wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 0, isOnline));
                    wifi_socket_sw_linear.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void getEpState() {
        client.queryEPStatus(mAppId, mEpId, new VaneDataSdkListener.onEPStateRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String code, String msg) {

            }

            @Override
            public void onEPStateRequestSuccess(EPStateResponse resp) {
                isOnline = resp.getStatus().isOnline();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with data from any child renames the title from "ep-name"; resultCode 3 shows
        // the loading dialog and reloads the linkage list, which closes the dialog on every
        // outcome except an expired token.
        if (resultCode == RESULT_OK && null != data) {
            socket_title.setText(data.getStringExtra("ep-name"));
        } else if (resultCode == 3) {
            showLoadingDialog();
            read_link_list();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the activity's listener, which touches its views, is
        // no longer held after teardown.
        notifyListener = null;
        super.onDestroy();
    }
}
