/*
 * Drives a control screen for a heater endpoint that exposes four data points: fan heating,
 * working mode (speed), ventilation and lighting. It also lists, opens and deletes the timed
 * linkages that belong to that endpoint. onCreate installs a data-change listener, binds the
 * views, reads the CommEpCtrl from the intent and works out the online state once. It then renders
 * the controls and requests the linkage list. Device reports enter through updateView into the
 * cached fields fan, mode, venti and light, and the set_* methods draw those fields. Button clicks
 * flip the same fields, send a command per data point through sendCmd and redraw right away,
 * without waiting for the device to confirm.
 */
package com.bridatec.vaneye2.funheater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.funheater.adapters.FunFeaterLinkageAdapter;
import com.bridatec.vaneye2.funheater.util.FunFeaterUtil;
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

/**
 * @desc:取暖器功能
 */
public class FunHeaterMainActivity extends CommonControlActivity implements View.OnClickListener {

    @ViewInject(R.id.set)
    ImageView set;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.state)
    TextView state;
    @ViewInject(R.id.timing)
    ImageView timing;
    @ViewInject(R.id.back)
    ImageView back;
    /**
     * mode0 has two writers: set_fan sets its checked state, and set_speed also swaps its online
     * or offline icon.
     */
    @ViewInject(R.id.mode0)
    RadioButton mode0;//风暖
    @ViewInject(R.id.mode1)
    RadioButton mode1;//换气
    @ViewInject(R.id.mode2)
    RadioButton mode2;//照明
    /**
     * speed0, speed1 and speed2 stand for mode values 1, 2 and 3 in set_speed and onClick.
     */
    @ViewInject(R.id.speed0)
    RadioButton speed0;//一档
    @ViewInject(R.id.speed1)
    RadioButton speed1;//二档
    @ViewInject(R.id.speed2)
    RadioButton speed2;//三档
    @ViewInject(R.id.speed_group)
    RadioGroup speed_group;
    @ViewInject(R.id.none_linkage_image)
    ImageView none_linkage_image;
    @ViewInject(R.id.listView)
    SwipeMenuListView listView;
    @ViewInject(R.id.bottom_layout)
    RelativeLayout bottom_layout;


    /**
     * Read from the intent extra "commepctrl" in init and passed on to every child screen; its
     * endpoint id also builds the linkage filter strings.
     */
    private CommEpCtrl commEpCtrl;
    /**
     * Stays null until display_listview first runs. init calls it on the UI thread, where
     * runOnUiThread runs the task at once, so the adapter exists before any click arrives.
     */
    private FunFeaterLinkageAdapter adapter = null;

    // 本地缓存dp点数据
    private boolean fan = false;
    /**
     * These cached values change on two paths: device reports through updateView, and local
     * toggles in onClick before any reply comes back.
     */
    private boolean venti = false;
    private boolean light = false;
    /**
     * 0 means no speed is chosen; 1, 2 and 3 are the three speed levels.
     */
    private int mode = 0;
    /**
     * Set once in init from the endpoint and gateway status; nothing on this screen recomputes it.
     */
    boolean isOnline = false;

    /**
     * Holds only the linkages that pass the filter in read_link_list. List positions index into it
     * directly, so it must stay in step with the adapter.
     */
    private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

    /**
     * Message 1 calls query_ep_status; onDestroy removes any pending message 1.
     */
    private Handler mHandler;
    private int time_query = 60000;
    /**
     * Same ids as the cases in updateView: 1 fan, 2 mode, 3 ventilation, 4 lighting.
     */
    private static final int[] DP_ID = {1, 2, 3, 4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is assigned before notifyDataChange runs further down, so the data
        // requested there has a handler waiting for it.
        initDataChangeListener();
        // The layout must be set before inject, because inject looks the annotated ids up in this
        // content view.
        setContentView(R.layout.fun_heater);
        ViewUtils.inject(this); // 初始化注解工具类
        // init sets commEpCtrl, which the linkage callback and the listeners dereference, so it
        // runs before the request is sent.
        init();
        read_link_list();
        add_listener();
        notifyDataChange(); // 获取设备状态,历史数据
        query_ep_status();
    }

    private void query_ep_status() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is created in init, so it is never null here.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches test the result code, not the request code. The reservation screen is
        // expected to return 1 and the settings screen 2.
        if (resultCode == 1) {// 新增联动返回
            // 重新刷新联动列表
            showLoadingDialog();
            read_link_list();
        } else if (resultCode == 2) {// 设置返回
            if (data != null) {
                // Writes the new alias into the shared CommEpCtrl, so screens opened later with
                // this object see the new name too.
                commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
                title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
            }
        }

    }

    /**
     * Fetches every linkage for the user token. On success it keeps only those whose description
     * names this endpoint. When the failure code means an expired token, TokenExpired handles it
     * and the loading dialog is not dismissed here; build() sends the request.
     */
    private void read_link_list() {
        new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String code, String msg) {
                if (!TokenExpired.isUserTokenExpired(FunHeaterMainActivity.this, code)) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onRequestException(ApiException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
                dismissLoadingDialog();
                linkageSummaries.clear();
                for (LinkageSummary linkageSummary : linkageList) {
                    // For endpoint id "abc" this gives "anonymity_linkage:abc:air_heating_open";
                    // the four strings are the same on every pass through the loop.
                    String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":air_heating_open";
                    String select_str3 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":air_heating_close";
                    String select_str4 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":air_change_open";
                    String select_str6 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":air_change_close";
                    // The non-short-circuit | runs all four contains checks, but the boolean
                    // result is the same as with ||.
                    if (linkageSummary.getDesc().contains(select_str2) | linkageSummary.getDesc().contains(select_str3)
                            | linkageSummary.getDesc().contains(select_str4) | linkageSummary.getDesc().contains(select_str6)) {
                        linkageSummaries.add(linkageSummary);
                    }
                }
                display_listview();
            }

        }).build();
    }

    /**
     * Runs on the UI thread because the linkage callback may arrive on another thread. A new
     * adapter is built over the shared list each time, and the placeholder image shows only when
     * the list is empty.
     */
    protected void display_listview() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (linkageSummaries.size() == 0) {
                    none_linkage_image.setVisibility(View.VISIBLE);
                } else {
                    none_linkage_image.setVisibility(View.INVISIBLE);
                }

                adapter = new FunFeaterLinkageAdapter(FunHeaterMainActivity.this, linkageSummaries);
                listView.setAdapter(adapter);
            }

        });
    }

    private void initDataChangeListener() {
        // Only three callbacks do work. A change notice requests the endpoint state and the last
        // data of dp 1 to 4, and both pushed data and post-HTTP confirmations go to updateView.
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

            @Override
            public void onNotifyDataChange() {
                getEpState();
                // 同步获取dp点数据
                for (int dp_id : DP_ID) {
                    queryDPLastData(dp_id);
                }
            }

            @Override
            public void onHistroyDpData(String epId, int dpId) {

            }

            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {

            }

            @Override
            public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
                updateView(epId, dpId, map);
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
                updateView(epId, dpId, map);
            }

            @Override
            public void onAnonymityLinkageUPdate() {

            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

            }

        };
    }

    /**
     * epId is ignored; only dpId chooses the field. If the key is missing, unboxing null throws,
     * the catch keeps the old value, and the views still redraw. Example: dp 2 with {"mode":2} and
     * fan true checks speed1.
     */
    protected void updateView(String epId, int dpId, Map<String, Object> map) {
        System.out.println(dpId + "----" + map);
        if (map == null) {
            return;
        }
        switch (dpId) {
            // dp 1 also redraws the speeds, because set_speed clears them all whenever the fan is
            // off.
            case 1:// 风机
                try {
                    fan = (Boolean) map.get("fan");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                set_fan();
                set_speed();
                state.setText(get_state_desc());
                break;
            case 2:// 工作模式
                try {
                    mode = (Integer) map.get("mode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                set_speed();
                state.setText(get_state_desc());
                break;
            case 3:// 换气
                try {
                    venti = (Boolean) map.get("venti");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                set_venti();
                state.setText(get_state_desc());
                break;
            case 4:// 照明
                try {
                    light = (Boolean) map.get("light");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                set_light();
                state.setText(get_state_desc());
                break;

            default:
                break;
        }
    }

    /**
     * 照明
     */
    private void set_light() {
        // Online, the normal icon is shown and the checked state follows light. Offline, only the
        // icon changes, and the old checked state stays.
        if (isOnline) {
            mode2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode2), null, null);
            if (light) {
                mode2.setChecked(true);
            } else {
                mode2.setChecked(false);
            }
        } else {
            mode2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode_third_offline), null, null);
        }
    }

    /**
     * 换气
     */
    private void set_venti() {
        // Same pattern as set_light, for mode1 and the venti value.
        if (isOnline) {
            mode1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode1), null, null);
            if (venti) {
                mode1.setChecked(true);
            } else {
                mode1.setChecked(false);
            }
        } else {
            mode1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode_second_offline), null, null);
        }
    }

    /**
     * 工作
     */
    private void set_speed() {
        if (isOnline) {
            mode0.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode0), null, null);

            // clearCheck first makes sure no stale selection survives. A mode outside 0 to 3 with
            // the fan on therefore leaves no speed checked.
            speed_group.clearCheck();
            // Either mode 0 or the fan being off means no speed is shown, even when mode holds a
            // stale level.
            if ((mode == 0) | (!fan)) {
                speed0.setChecked(false);
                speed1.setChecked(false);
                speed2.setChecked(false);
            } else {
                if (mode == 1) {
                    speed0.setChecked(true);
                    speed1.setChecked(false);
                    speed2.setChecked(false);
                } else if (mode == 2) {
                    speed0.setChecked(false);
                    speed1.setChecked(true);
                    speed2.setChecked(false);

                } else if (mode == 3) {
                    speed0.setChecked(false);
                    speed1.setChecked(false);
                    speed2.setChecked(true);
                }
            }
        } else {
            // Offline swaps all four icons but leaves their checked states alone.
            mode0.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode_first_offline), null, null);
            speed0.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_speed0_offline), null, null);
            speed1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_speed1_offline), null, null);
            speed2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_speed2_offline), null, null);
        }
    }

    /**
     * 风暖
     */
    private void set_fan() {
        // Draws mode0 from fan; offline it shows the offline icon and keeps its checked state.
        if (isOnline) {
            mode0.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode0), null, null);

            if (fan) {
                mode0.setChecked(true);
            } else {
                mode0.setChecked(false);
            }
        } else {
            mode0.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fun_feater_mode_first_offline), null, null);
        }
    }

    private void add_listener() {
        back.setOnClickListener(this);
        set.setOnClickListener(this);
        timing.setOnClickListener(this);
        mode0.setOnClickListener(this);
        mode1.setOnClickListener(this);
        mode2.setOnClickListener(this);
        speed0.setOnClickListener(this);
        speed1.setOnClickListener(this);
        speed2.setOnClickListener(this);

        // Tapping a linkage opens the reservation screen with its time parameters, rule id and
        // first mode id. "anonymity_linkage:abc:air_heating_open#x" splits before '#' into three
        // parts, and part 2, "air_heating_open", picks the task name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinkageSummary ls = linkageSummaries.get(position);
                TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
                // 获取任务名称
                String desc = ls.getDesc();
                System.out.println("desc ------- > " + desc);

                String[] task_array = desc.split("#")[0].split(":");

                Intent intent = new Intent(FunHeaterMainActivity.this, FunFeaterTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                bundle.putSerializable("timeBean", timeParamBean);
                bundle.putInt("linkage_id", ls.getRule_id());
                // Only the first mode of the linkage is passed on.
                bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
                bundle.putString("task_name", FunFeaterUtil.get_task_name_by_flag(task_array[2]));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            }

        });

    }

    private void init() {
        // Created on the UI thread, so its messages are handled on the main looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        query_ep_status();
                        break;

                    default:
                        break;
                }
            }
        };
        // The screen needs this extra, because the next line dereferences it at once.
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        // An empty alias falls back to the endpoint id.
        title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
        // 校验设备是否在线
        DeviceStatus devStatus = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
        // Online only when the endpoint reports online and the gateway has a DeviceStatus for the
        // app id that is also online; a null status counts as offline.
        isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && null != devStatus && devStatus.isOnline();
        if (isOnline) {
            // All cached values are still false or 0 here, so get_state_desc returns "在线".
            state.setText(get_state_desc());
        } else {
            state.setText("离线");
        }
        // Draws the controls from the default values until the first device data arrives.
        set_fan();
        set_speed();
        set_venti();
        set_light();
        createDeleteView();
        // The first call, with an empty list, shows the placeholder and creates the adapter that
        // onClick's timing limit reads.
        display_listview();
    }

    /**
     * Joins the active features in a fixed order, each followed by two spaces. Example: fan on,
     * mode 2 and light on give "风暖  风速二档  照明  ". With nothing active it falls back to the online
     * or offline word.
     */
    private String get_state_desc() {
        String desc = "";
        if (fan) {
            desc += "风暖  ";
        }
        // A speed label appears only while the fan is on; mode 0 adds nothing.
        if (fan) {
            if (mode == 1) {
                desc += "风速一档  ";
            } else if (mode == 2) {
                desc += "风速二档  ";
            }
            if (mode == 3) {
                desc += "风速三档  ";
            }
        }
        if (venti) {
            desc += "换气  ";
        }
        if (light) {
            desc += "照明  ";
        }
        if ("".equals(desc)) {
            desc = isOnline ? "在线" : "离线";
        }
        return desc;
    }

    /*********************** 侧滑移除联动部分 **************************/

    private void createDeleteView() {
        // Each row gets one delete item 60 dp wide, so index 0 in the menu click handler is that
        // item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create delete item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.btn_score_delete_selector);
                // set item width
                deleteItem.setWidth(CUtil.dp2px(FunHeaterMainActivity.this, 60));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // The row is removed from the local list right after deleteLinkage is
                        // called, without waiting for its outcome, and the list is then redrawn.
                        CommonLinkageUtils.deleteLinkage(FunHeaterMainActivity.this, linkageSummaries.get(position).getRule_id());
                        linkageSummaries.remove(position);
                        display_listview();
                        break;
                }
                return false;

            }
        });
        // 设置监听器
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.timing:// 新建定时
                // The limit counts the adapter rows, which are the filtered linkages of this
                // endpoint only; five or more blocks a new timing.
                if (adapter.getCount() >= 5) {
                    toastShow(getResources().getString(R.string.time_linkage_count_limit));
                    return;
                }
                Intent intent = new Intent(this, FunFeaterTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.mode0:// 风暖
                // Toggles are ignored while offline. Turning the fan off also resets mode to 0 on
                // this screen only; no mode command is sent.
                if (isOnline) {
                    Map<String, Object> cmd = new HashMap<String, Object>();
                    fan = !fan;
                    cmd.put("fan", fan);
                    sendCmd(1, cmd);
                    set_fan();
                    if (!fan) {
                        mode = 0;
                        set_speed();
                    }
                }
                break;
            case R.id.mode1:// 换气
                if (isOnline) {
                    Map<String, Object> cmd = new HashMap<String, Object>();
                    // Same as venti = !venti; the new value goes to dp 3.
                    venti = !venti ? true : false;
                    cmd.put("venti", venti);
                    sendCmd(3, cmd);
                    set_venti();
                }
                break;
            case R.id.mode2:// 照明
                if (isOnline) {
                    Map<String, Object> cmd = new HashMap<String, Object>();
                    // Same as light = !light; the new value goes to dp 4.
                    light = !light ? true : false;
                    cmd.put("light", light);
                    sendCmd(4, cmd);
                    set_light();
                }
                break;
            case R.id.speed0:// 一档
                // Every speed tap sets fan to true locally, even when offline or on the same
                // speed, and no fan command is sent.
                fan = true;
                // When offline or already at level 1, the tap only redraws. For example, mode 1
                // with speed0 tapped just re-checks speed0.
                if ((!isOnline) | (mode == 1)) {
                    set_speed();
                    return;
                }
                Map<String, Object> cmd = new HashMap<String, Object>();
                // mode is not 1 at this point, so it becomes 1, and {"mode":1} goes to dp 2.
                mode = mode == 1 ? 0 : 1;
                cmd.put("mode", mode);
                sendCmd(2, cmd);
                set_speed();
                break;
            case R.id.speed1:// 二档
                fan = true;
                if ((!isOnline) | (mode == 2)) {
                    set_speed();
                    return;
                }
                Map<String, Object> cmd1 = new HashMap<String, Object>();
                // mode is not 2 at this point, so it becomes 2 and is sent to dp 2.
                mode = mode == 2 ? 0 : 2;
                cmd1.put("mode", mode);
                sendCmd(2, cmd1);
                set_speed();
                break;
            case R.id.speed2:// 三档
                fan = true;
                if ((!isOnline) | (mode == 3)) {
                    set_speed();
                    return;
                }
                Map<String, Object> cmd2 = new HashMap<String, Object>();
                // mode is not 3 at this point, so it becomes 3 and is sent to dp 2.
                mode = mode == 3 ? 0 : 3;
                cmd2.put("mode", mode);
                sendCmd(2, cmd2);
                set_speed();
                break;
            case R.id.set:// 设置
                Intent intent1 = new Intent(this, AirCleanerSetActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("commepctrl", commEpCtrl);
                intent1.putExtras(bundle1);
                // Request code 2; onActivityResult reads "ep-name" when this screen returns result
                // code 2.
                startActivityForResult(intent1, 2);
                break;

            default:
                break;
        }
    }
}
