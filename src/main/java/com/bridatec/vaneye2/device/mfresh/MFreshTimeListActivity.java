/*
 * Lists one device's timed linkage rules and lets the user open, add or swipe-delete them.
 * onCreate reads the device controller from the intent, wires the click and swipe-menu listeners,
 * then requests the account's linkage list. The success callback keeps only rules whose
 * description contains this device's ep id and a timing tag, storing them in linkageSummaries.
 * display_listview then rebuilds the adapter from that shared list. Adding or editing opens
 * MFreshTimingReservationActivity, and a returned result code of 1 triggers a fresh reload.
 */
package com.bridatec.vaneye2.device.mfresh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.device.mfresh.adapters.MFreshLinkageAdapter;
import com.bridatec.vaneye2.device.mfresh.util.MFreshConstant;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MFreshTimeListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mf_listView)
    SwipeMenuListView mf_listView;
    @ViewInject(R.id.mf_timming_back)
    ImageView mf_timming_back;
    @ViewInject(R.id.mf_timming_add)
    ImageView mf_timming_add;
    @ViewInject(R.id.none_timming_layout)
    LinearLayout none_timming_layout;
    @ViewInject(R.id.timming_line)
    View timming_line ;

    /**
     * Device controller received under the "commepctrl" extra; its summary's ep id filters the
     * linkage list, and it is forwarded to the reservation screen.
     */
    private CommEpCtrl commEpCtrl;

    /**
     * Filtered rules in list order, so list view positions index it directly for item clicks and
     * deletes.
     */
    private List<LinkageSummary> linkageSummaries = new ArrayList<>();
    /**
     * Stays null until the first display_listview runs; onClick then lets an add through without
     * applying the count limit.
     */
    private MFreshLinkageAdapter linkageAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfresh_timming_list_activity);
        ViewUtils.inject(this);
        // Must be set before read_link_list, whose success callback reads commEpCtrl's summary.
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        add_listener();
        createDeleteView();
        read_link_list(); //读取联动列表
    }

    private void add_listener() {
        mf_timming_back.setOnClickListener(this);
        mf_timming_add.setOnClickListener(this);
        mf_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinkageSummary ls = linkageSummaries.get(position);
                TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);

                // The first "#" segment of the description holds ":"-separated fields, and the
                // third is a flag; for example "x:y:timing_mode1#..." gives task_array[2] =
                // "timing_mode1".
                String[] desc_array = ls.getDesc().split("#");
                String[] task_array = desc_array[0].split(":");

                Intent intent = new Intent(MFreshTimeListActivity.this, MFreshTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                bundle.putSerializable("timeBean", timeParamBean);
                bundle.putInt("linkage_id", ls.getRule_id());
                // Only the first mode's id is passed to the editor.
                bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
                bundle.putString("task_name", MFreshConstant.get_task_name_by_flag(task_array[2]));
                intent.putExtras(bundle);
                // Request code 1 is not checked on return; onActivityResult reloads on result code
                // 1 alone.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mf_timming_back:
                finish();
                break;
            case R.id.mf_timming_add:
                // Caps the list at five rules: with five already shown a toast appears and no
                // editor opens.
                if (linkageAdapter != null && (linkageAdapter.getCount() >= 5)) {
                    toastShow(getResources().getString(R.string.time_linkage_count_limit));
                } else {
                    // Unlike an item click, no timeBean or linkage_id is sent, so the editor
                    // starts from just the device controller.
                    Intent intent = new Intent(this, MFreshTimingReservationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("commepctrl", commEpCtrl);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }
    private void createDeleteView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_score_delete_selector);
                // 60 dp is converted to pixels for the current screen density.
                deleteItem.setWidth(CUtil.dp2px(MFreshTimeListActivity.this, 60));
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mf_listView.setMenuCreator(creator);
        // step 2. listener item click event
        mf_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete button added by the creator above.
                switch (index) {
                    case 0:
                        // The row is removed locally straight away, without waiting for the
                        // server; if the delete fails, only a toast appears and the row stays
                        // hidden until the next reload.
                        deleteLinkage(linkageSummaries.get(position).getRule_id());
                        linkageSummaries.remove(position);
                        display_listview();
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // other setting
        mf_listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    protected void display_listview() {
        // Posted to the UI thread so request callbacks can call it as well as UI handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (linkageSummaries.size() == 0) {
                    none_timming_layout.setVisibility(View.VISIBLE);
                    timming_line.setVisibility(View.GONE);
                } else {
                    // INVISIBLE keeps the placeholder's layout space, whereas the divider line
                    // uses GONE.
                    none_timming_layout.setVisibility(View.INVISIBLE);
                    timming_line.setVisibility(View.VISIBLE);
                }
                // A fresh adapter replaces the old one on every refresh, and the add-button count
                // check reads this new instance.
                linkageAdapter = new MFreshLinkageAdapter(MFreshTimeListActivity.this, linkageSummaries);
                mf_listView.setAdapter(linkageAdapter);
            }
        });
    }

    private void read_link_list() {
        LinkageListRequest request = new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String code, String msg) {
                // The loading dialog is dismissed here only when TokenExpired reports the code as
                // not an expired token.
                if (!TokenExpired.isUserTokenExpired(MFreshTimeListActivity.this, code)) {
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
                // Clearing first makes a reload replace the list instead of appending duplicates.
                linkageSummaries.clear();
                for (LinkageSummary linkageSummary : linkageList) {
                    String desc = linkageSummary.getDesc();
                    // The match is a plain substring test of the description against the device's
                    // ep id.
                    if (desc.contains(commEpCtrl.getSummary().getEpId())) {
                        // A rule is kept only if its description also contains one of these eight
                        // timing tags.
                        if (desc.contains("timing_power_true") || desc.contains("timing_power_false")
                                || desc.contains("timing_mode_push") || desc.contains("timing_mode_night")
                                || desc.contains("timing_mode1") || desc.contains("timing_mode2")
                                || desc.contains("timing_mode3") || desc.contains("timing_mode_auto")) {
                            linkageSummaries.add(linkageSummary);
                        }
                    }
                }
                display_listview();
            }
        });
        request.build();
    }

    /**
     * ruleId is final so the success callback can use it.
     */
    private void deleteLinkage(final int ruleId){
        List<LinkageId> linkageIdList = new ArrayList<>();
        linkageIdList.add(new LinkageId(ruleId));
        LinkageListDeleteRequest deleteRequest = new LinkageListDeleteRequest(getToken(), linkageIdList,
                new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        toastShow("删除失败，请重试");
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        toastShow("删除失败，请重试");
                    }

                    @Override
                    public void onLinkageListDeleteSuccess() {
                        // On server success the rule is also dropped from the shared
                        // LinkageUserconfig instance.
                        LinkageUserconfig.getInstance().removeLinkage(ruleId);
                    }
                });
        deleteRequest.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows the loading dialog, which the read_link_list callbacks later dismiss.
        if(resultCode == 1 ){ //重新读取联动列表
            showLoadingDialog();
            read_link_list();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
