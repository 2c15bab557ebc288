/*
 * Lets the user pick which home endpoints take part in a mode, and what each should do. It loads
 * controllable endpoints into a one-group expandable list. Ticking a row opens
 * ModeCommonDpActivity for that endpoint, and the commands it returns are turned into ModeAction
 * objects and a short per-row description. Three structures are kept in step, all keyed by
 * endpoint id: the raw commands per endpoint in actionCmdsMap, the built actions in
 * modeActionList, and the ticked ids in SelectedEpSet. getModeActionList combines the last two to
 * give the caller the final action list.
 */
package com.bridatec.vaneye2.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.airquality.AirQualityEp;
import com.bridatec.vaneye2.camera.wsdk.WSDKCameraEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.ZhengshangCurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.device.airdetector.AirDetectorEp;
import com.bridatec.vaneye2.device.steve.SteveWifiSocketEp;
import com.bridatec.vaneye2.doordetector.DoorDetectorEp;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.gas.GasSensorEp;
import com.bridatec.vaneye2.kaipule.KaiPuleIrEp;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.LightEp;
import com.bridatec.vaneye2.light.colouredlamp.LampionControlEp;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.shocksensor.ShockSensorEp;
import com.bridatec.vaneye2.socket.zhengshang.ZhengShangSocketEp;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengShangSwitcherEp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModeCreateFragment extends BaseCenterFragment {

    /**
     * Maps a datapoint id of 1 to 4 to a Chinese numeral. Switcher and Zhengshang curtain
     * descriptions use it as the channel prefix; dpId 2 on a switch yields the numeral for two
     * followed by the on/off suffix.
     */
    private static Map<Integer, String> dpIdDescMap = new HashMap<Integer, String>();
    static {
        dpIdDescMap.put(1, "一");
        dpIdDescMap.put(2, "二");
        dpIdDescMap.put(3, "三");
        dpIdDescMap.put(4, "四");
    }

    private RadioButton roomSort;
    private RadioButton typeSort;
    private ExpandableListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * One ModeEP per endpoint shown in the list, in display order. childPosition indexes straight
     * into it.
     */
    private List<ModeEP> epListForView = new ArrayList<ModeCreateFragment.ModeEP>();

    /**
     * Every action built so far, including those of endpoints later unticked. getModeActionList
     * filters these by SelectedEpSet rather than deleting them on untick, so re-ticking brings
     * them back.
     */
    private List<ModeAction> modeActionList = new ArrayList<ModeAction>();
    /**
     * Holds the raw endpoint ids of ticked rows, compared case-sensitively. Rows read it to set
     * their checkbox state on every rebind.
     */
    private Set<String> SelectedEpSet = new HashSet<String>();

    /**
     * Request code passed on each launch of the action editor. onActivityResult ignores any other
     * code.
     */
    private final int TO_MODE_ACTION_CREATE = 1;

    // <Identifier, List<Dictionary>>
    private Map<String, List<Map<String, Object>>> actionCmdsMap = new HashMap<String, List<Map<String, Object>>>();

    /**
     * Taken from the fragment arguments; Bundle.getBoolean gives false when the key is absent.
     * Only when true is the endpoint list loaded, so otherwise the list stays empty.
     */
    private boolean first = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mode_create_fragment, null);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        first = getArguments().getBoolean("first");
        initView(view);
        mMyAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mMyAdapter);
        // The list is filled before the group is expanded, so the single group opens with its rows
        // already in place.
        if (first) {
            flashEndpointListView();
        }
        // 打开所有分组
        for (int i = 0; i < mMyAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        return view;
    }

    /**
     * Each listener writes the state it is given back onto the same radio button. Neither one
     * reorders the list or touches any of the endpoint data.
     */
    private void onClick() {
        roomSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                roomSort.setChecked(isChecked);
            }
        });
        typeSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                typeSort.setChecked(isChecked);
            }
        });
    }

    private void initView(View view) {
        mListView = (ExpandableListView) view
                .findViewById(R.id.mode_create_listview);

        roomSort = (RadioButton) view.findViewById(R.id.room_sort);
        typeSort = (RadioButton) view.findViewById(R.id.type_sort);

        onClick();
    }

    /**
     * Rebuilds the list from scratch on each call. Both the view list and the command map are
     * cleared first, so entries from an earlier load cannot survive next to new ones.
     */
    private void flashEndpointListView() {

        epListForView.clear();
        actionCmdsMap.clear();

        List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(
                getActivity()).getEPointList();

        // Each endpoint summary is resolved to a control object through its type. That object's
        // class decides later which editor branch and which command decoding apply.
        for (EPointFunction.EPSummaryWithAppId ep : epList) {
            CommEpCtrl epCtrl = EpControlFactory.getInstance(getActivity())
                    .getEpBean(ep.mSummary.getEpType());

            // 不可作为模式动作的终端类型
            if ((epCtrl instanceof DoorDetectorEp)
                    || (epCtrl instanceof AirQualityEp)
                    || (epCtrl instanceof AirDetectorEp)
                    || (epCtrl instanceof KaiPuleIrEp)
                    || (epCtrl instanceof ShockSensorEp)
                    || (ep.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE_V2)
                    ) {
                continue;
            } else {
                // Control objects come from the factory without app id or summary. These are
                // filled in here because the row, the editor intent and ModeActionDest all read
                // them back through getBaseEP().
                epCtrl.setAppId(ep.mAppId);
                epCtrl.setSummary(ep.mSummary);
                ModeEP modeEP = new ModeEP();
                modeEP.setBaseEP(epCtrl);
                modeEP.setActionDesc("");
                // Every listed endpoint starts with an empty command list under its lower-cased
                // id. startActivityForResult therefore finds a list to pass to the editor even
                // before anything was chosen.
                actionCmdsMap.put(ep.mSummary.getEpId().toLowerCase(),
                                  new ArrayList<Map<String, Object>>());
                epListForView.add(modeEP);
            }
        }

        // Refreshes the rows once, after the whole list has been rebuilt.
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a single fixed group whose children are the endpoints in epListForView. Tick state is
     * read from SelectedEpSet and the description from each ModeEP, so every rebind shows the
     * current selection.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return epListForView.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return epListForView.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Every child returns its group position, so all rows share id 0. hasStableIds returning
         * false keeps the list from relying on these ids.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new header view is inflated on every call, whether or not convertView is given.
            return inflater.inflate(R.layout.mode_create_group_item, null);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is always inflated and convertView is overwritten. A new holder is built
            // for each bind, so no state carries over from a recycled row.
            convertView = inflater.inflate(R.layout.mode_create_child_item,
                                           null);
            final ViewHolder holder;
            holder = new ViewHolder();
            holder.check = (CheckBox) convertView
                    .findViewById(R.id.mode_ep_checked);
            holder.name = (TextView) convertView
                    .findViewById(R.id.mode_create_name);
            holder.power = (ToggleButton) convertView
                    .findViewById(R.id.mode_create_sw);
            holder.desc = (TextView) convertView
                    .findViewById(R.id.mode_create_desc);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.mode_create_icon);

            // The final local is captured by both click listeners below, so each one acts on the
            // endpoint of this row.
            final ModeEP baseEp = epListForView.get(childPosition);

            // Online endpoints get the normal icon and offline ones the offline variant. Both are
            // looked up by the endpoint type code.
            if (baseEp.getBaseEP().getSummary().getEpStatus().isOnline()) {
                holder.icon.setImageResource(VaneyeApp
                                                     .getDeviceBlackIconResource(baseEp.getBaseEP().getSummary()
                                                                                         .getEpType()));
            } else {
                holder.icon.setImageResource(VaneyeApp
                                                     .getDeviceBlackIconResource_unline(baseEp
                                                                                                .getBaseEP().getSummary().getEpType()));
            }

            String name = baseEp.getBaseEP().getSummary().getEpStatus()
                    .getAlias();
            // 终端别名
            if (TextUtils.isEmpty(name)) {
                name = baseEp.getBaseEP().getSummary().getEpId();
            }

            // Names longer than 15 characters are cut to their last 16. A 20-character id keeps
            // characters 4 to 19, so the tail end of an id stays visible.
            if (name.length() > 15) {
                name = name.substring(name.length() - 16, name.length());
            }

            holder.name.setText(name);

            // The description line is hidden while no action text is set, for example before the
            // editor has returned or after all commands were cleared.
            if (baseEp.getActionDesc().trim().length() == 0) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setText(baseEp.getActionDesc());
                holder.desc.setVisibility(View.VISIBLE);
            }

            // The box is reset from SelectedEpSet on every bind. Ticking therefore has to update
            // the set, or the tick would be lost on the next refresh.
            holder.check.setChecked(SelectedEpSet.contains(baseEp.getBaseEP()
                                                                   .getSummary().getEpId()));
            holder.check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener runs after the box has already toggled, so isChecked gives the
                    // new state. Ticking opens the editor. Unticking only drops the id, and the
                    // built actions stay in modeActionList.
                    if (holder.check.isChecked()) {
                        SelectedEpSet.add(baseEp.getBaseEP().getSummary()
                                                  .getEpId());
                        startActivityForResult(baseEp);
                    } else {
                        if (SelectedEpSet.contains(baseEp.getBaseEP()
                                                           .getSummary().getEpId())) {
                            SelectedEpSet.remove(baseEp.getBaseEP()
                                                         .getSummary().getEpId());
                        }
                    }
                }
            });
            convertView.setTag(holder);
            // A tap anywhere on the row always ticks it and reopens the editor, even if it was
            // ticked already. This lets an existing choice be edited.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.check.setChecked(true);
                    SelectedEpSet.add(baseEp.getBaseEP().getSummary().getEpId());
                    // Refreshes before the editor opens, so the tick shows through the rebind that
                    // reads SelectedEpSet.
                    notifyDataSetChanged();
                    startActivityForResult(baseEp);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows report as not selectable. Taps are handled by the click listener set directly
            // on each row view.
            return false;
        }
    }

    /**
     * Caches the row's child views, and is stored as the row tag. The power toggle is looked up
     * but not set anywhere in this adapter.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ToggleButton power;
        public TextView desc;
        public CheckBox check;

    }

    /**
     * Builds a new list holding only the actions whose destination endpoint is still ticked. The
     * match is an exact string compare against SelectedEpSet, in the order the actions were added.
     */
    public List<ModeAction> getModeActionList() {
        List<ModeAction> newModeActionList = new ArrayList<ModeAction>();
        for (ModeAction modeAction : modeActionList) {
            if (SelectedEpSet.contains(modeAction.getDest().getEp_id())) {
                newModeActionList.add(modeAction);
            }
        }

        return newModeActionList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or with no intent, change nothing. The row stays
        // ticked even when the editor returns no commands.
        if (requestCode == TO_MODE_ACTION_CREATE && data != null) {
            // The editor returns commands under the key "cmd", as a list of maps. Each map holds a
            // "dpid" and one value field such as dpBool, dpVal, dpFac or dpTri.
            List<Map<String, Object>> actionCmds = (List<Map<String, Object>>) data
                    .getExtras().get("cmd");
            String epId = "";
            // The endpoint id is read from the first command. When the editor returned an empty
            // list, which means every action was cleared, it falls back to the "epid" string
            // extra.
            if (actionCmds.size() > 0) {
                epId = actionCmds.get(0).get("epid").toString();
            } else {
                epId = data.getStringExtra("epid");
            }

            // Stores the commands under the lower-cased id. The next editor launch for this
            // endpoint then receives them back as its starting state.
            actionCmdsMap.put(epId.toLowerCase(), actionCmds);

            // 找到之前的该设备的ModeAction 并清除
            List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
            // Removes all earlier actions for this endpoint and clears its description before
            // rebuilding. The loop nests over the endpoints, so one action can be added to the
            // delete list several times; removeAll drops all copies of it.
            for (ModeEP modeEP : epListForView) {
                for (ModeAction modeAct : modeActionList) {
                    if (modeAct.getDest().getEp_id().equalsIgnoreCase(epId)) {
                        deleteModeActionList.add(modeAct);
                        if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
                            modeEP.setActionDesc("");
                        }
                    }
                }
            }
            modeActionList.removeAll(deleteModeActionList);

            // Offers the result to every row. addModeActionByEp returns at once for any row whose
            // id does not match epId.
            for (ModeEP modeEP : epListForView) {
                addModeActionByEp(modeEP, actionCmds, epId);
            }

            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each returned command into a data map with a description, and wraps it in a ModeAction
     * for this endpoint. The branch is chosen by the control class. Tests run in order and the
     * first matching instanceof wins, so a subclass has to be tested before any class it extends.
     */
    private void addModeActionByEp(ModeEP modeEP,
                                   List<Map<String, Object>> actionCmds, String epId) {
        if (modeEP.getBaseEP().getSummary().getEpId()
                .equalsIgnoreCase(epId) == false) {
            return;
        }

        for (int i = 0; i < actionCmds.size(); i++) {
            // Parsed from the string form of "dpid", so both numeric and string values are
            // accepted. It becomes the dp_id of the action destination.
            int dpId = Integer.valueOf(actionCmds.get(i).get("dpid").toString())
                    .intValue();
            Map<String, Object> dataMap = new HashMap<String, Object>();
            String actionDesc = "";
            // A camera command counts only when its dpTri is present and equal to the empty
            // string. dpid 2 maps to video_control and 4 to picture_control. Any other case leaves
            // dataMap and the description empty, but an action is still built and stored below.
            if (modeEP.getBaseEP() instanceof WSDKCameraEp) {
                switch (Integer.valueOf(actionCmds.get(i).get("dpid")
                                                .toString())) {
                    case 2:
                        if (actionCmds.get(i).get("dpTri") != null
                                && "".equals(actionCmds.get(i).get("dpTri"))) {
                            dataMap.put("video_control", "");
                            actionDesc = "录像";
                        } else {
                            actionDesc = "";
                        }
                        break;
                    case 4:
                        if (actionCmds.get(i).get("dpTri") != null
                                && "".equals(actionCmds.get(i).get("dpTri"))) {
                            dataMap.put("picture_control", "");
                            actionDesc = "拍照";
                        } else {
                            actionDesc = "";
                        }
                        break;
                    default:
                        break;
                }
            } else if (modeEP.getBaseEP() instanceof GasSensorEp) {
                // A dpBool command sets the valve. Without dpBool, dpid 2 requests a self-test and
                // any other dpid a status check.
                if (actionCmds.get(i).containsKey("dpBool")) {
                    if ((Boolean) actionCmds.get(i).get("dpBool")) {
                        dataMap.put("valve", true);
                        actionDesc = "阀门开";
                    } else {
                        dataMap.put("valve", false);
                        actionDesc = "阀门关";
                    }
                } else {
                    if (dpId == 2) {
                        dataMap.put("selfdetect", "");
                        actionDesc = "自检开";
                    } else {
                        dataMap.put("status_detect", "");
                        actionDesc = "状态检查";
                    }
                }
            } else if (modeEP.getBaseEP() instanceof ZhengShangSwitcherEp) {
                // dpBool is cast directly, so each switch command must carry a non-null Boolean
                // dpBool. The dpid picks the channel: dpBool true on dpid 3 gives sw=true with the
                // channel-3 on text.
                if (((Boolean) actionCmds.get(i).get("dpBool"))) {
                    dataMap.put("sw", true);
                    actionDesc = dpIdDescMap.get(dpId) + "路开";
                } else {
                    dataMap.put("sw", false);
                    actionDesc = dpIdDescMap.get(dpId) + "路关";
                }
            } else if (modeEP.getBaseEP() instanceof ZhengShangSocketEp) {
                if (((Boolean) actionCmds.get(i).get("dpBool"))) {
                    dataMap.put("sw", true);
                    actionDesc = "智能插座开";
                } else {
                    dataMap.put("sw", false);
                    actionDesc = "智能插座关";
                }
            } else if (modeEP.getBaseEP() instanceof KaiPuleSocketEp) {
                if (((Boolean) actionCmds.get(i).get("dpBool"))) {
                    dataMap.put("bool", true);
                    actionDesc = "智能移动插座开";
                } else {
                    dataMap.put("bool", false);
                    actionDesc = "智能移动插座关";
                }
            } else if (modeEP.getBaseEP() instanceof KaiPuleWifiSocketEp) {
                if (((Boolean) actionCmds.get(i).get("dpBool"))) {
                    dataMap.put("Relay_Switch", true);
                    actionDesc = "智能移动插座开";
                } else {
                    dataMap.put("Relay_Switch", false);
                    actionDesc = "智能移动插座关";
                }
            } else if (modeEP.getBaseEP() instanceof SteveWifiSocketEp) {
                if (((Boolean) actionCmds.get(i).get("dpBool"))) {
                    dataMap.put("sw", true);
                    actionDesc = "智能移动插座开";
                } else {
                    dataMap.put("sw", false);
                    actionDesc = "智能移动插座关";
                }
            } else if (modeEP.getBaseEP() instanceof ZhengshangCurtainEp) {
                // dpVal 1 opens and 2 closes. Any other value, 0 included, maps to control 0,
                // which is pause.
                if (1 == Integer
                        .valueOf(actionCmds.get(i).get("dpVal").toString())
                        .intValue()) {
                    dataMap.put("control", 1);
                    actionDesc = dpIdDescMap.get(dpId) + "路窗帘开";
                } else if (2 == Integer.valueOf(
                        actionCmds.get(i).get("dpVal").toString()).intValue()) {
                    dataMap.put("control", 2);
                    actionDesc = dpIdDescMap.get(dpId) + "路窗帘关";
                } else {
                    dataMap.put("control", 0);
                    actionDesc = dpIdDescMap.get(dpId) + "路窗帘暂停";
                }
            } else if (modeEP.getBaseEP() instanceof LampionControlEp) {
                // Only dpid 3 is decoded; commands on any other dpid keep an empty map and
                // description. dpVal 1 to 5 map to the same Scene number, and any other value maps
                // to Scene 6.
                if (3 == dpId) {
                    if (1 == Integer
                            .valueOf(actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("Scene", 1);
                        actionDesc = "模式1";
                    } else if (2 == Integer.valueOf(
                            actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("Scene", 2);
                        actionDesc = "模式2";
                    } else if (3 == Integer.valueOf(
                            actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("Scene", 3);
                        actionDesc = "白色";
                    } else if (4 == Integer.valueOf(
                            actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("Scene", 4);
                        actionDesc = "蓝色";
                    } else if (5 == Integer.valueOf(
                            actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("Scene", 5);
                        actionDesc = "红色";
                    } else {
                        dataMap.put("Scene", 6);
                        actionDesc = "橙色";
                    }
                }
            } else if (modeEP.getBaseEP() instanceof CurtainEp) {
                // Uses the same dpVal mapping as the curtain branch above (1 open, 2 close,
                // anything else 0). The descriptions name a window opener.
                if (1 == Integer
                        .valueOf(actionCmds.get(i).get("dpVal").toString())
                        .intValue()) {
                    dataMap.put("control", 1);
                    actionDesc = "开窗器打开";
                } else if (2 == Integer.valueOf(
                        actionCmds.get(i).get("dpVal").toString()).intValue()) {
                    dataMap.put("control", 2);
                    actionDesc = "开窗器关闭";
                } else {
                    dataMap.put("control", 0);
                    actionDesc = "开窗器暂停";
                }
            } else if (modeEP.getBaseEP() instanceof JialimeiCurtainEp) {
                // dpid 1 carries open/close/pause, mapped like the other curtains. dpid 3 carries
                // a position: dpVal 40 gives setloc=40 and a description ending in 40%. Other
                // dpids produce an empty action.
                if (1 == dpId) {
                    if (1 == Integer
                            .valueOf(actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("control", 1);
                        actionDesc = "打开窗帘";
                    } else if (2 == Integer.valueOf(
                            actionCmds.get(i).get("dpVal").toString())
                            .intValue()) {
                        dataMap.put("control", 2);
                        actionDesc = "关闭窗帘";
                    } else {
                        dataMap.put("control", 0);
                        actionDesc = "暂停窗帘";
                    }
                } else if (3 == dpId) {
                    int locVal = Integer.valueOf(actionCmds.get(i).get("dpVal")
                                                         .toString());
                    dataMap.put("setloc", locVal);

                    actionDesc = "窗帘开度 " + locVal + "%";
                }
            } else if (modeEP.getBaseEP() instanceof LightEp) {
                // A dpBool command switches the light. Otherwise a dpVal sets the brightness, so
                // dpVal 70 gives light=70.
                if (actionCmds.get(i).containsKey("dpBool")) {
                    if ((Boolean) actionCmds.get(i).get("dpBool")) {
                        dataMap.put("sw", true);
                        actionDesc = "调光灯打开";
                    } else {
                        dataMap.put("sw", false);
                        actionDesc = "调光灯关闭";
                    }
                } else {
                    if (actionCmds.get(i).containsKey("dpVal")) {
                        int lightVal = Integer.valueOf(actionCmds.get(i)
                                                               .get("dpVal").toString());
                        dataMap.put("light", lightVal);
                        actionDesc = "亮度" + lightVal;
                    }
                }
            } else if (modeEP.getBaseEP() instanceof MusicEp) {
                // dpFac names a playback command, and any value other than prev, next, start or
                // pause becomes pause/play. Without dpFac, a dpVal is stored under "seek" with a
                // volume description.
                if (actionCmds.get(i).containsKey("dpFac")) {
                    if (actionCmds.get(i).get("dpFac").equals("prev")) {
                        dataMap.put("cmd", "prev");
                        actionDesc = "前一首";
                    } else if (actionCmds.get(i).get("dpFac").equals("next")) {
                        dataMap.put("cmd", "next");
                        actionDesc = "后一首";
                    } else if (actionCmds.get(i).get("dpFac").equals("start")) {
                        dataMap.put("cmd", "start");
                        actionDesc = "播放";
                    } else if (actionCmds.get(i).get("dpFac").equals("pause")) {
                        dataMap.put("cmd", "pause");
                        actionDesc = "暂停";
                    } else {
                        dataMap.put("cmd", "pause/play");
                        actionDesc = "播放/暂停";
                    }
                } else if (actionCmds.get(i).containsKey("dpVal")) {
                    int volumeVal = Integer.valueOf(actionCmds.get(i)
                                                            .get("dpVal").toString());
                    dataMap.put("seek", volumeVal);
                    actionDesc = "音量" + volumeVal;
                }
            } else {
                // 这里是通用设备的信息处理
                if (actionCmds.get(i).containsKey("dpBool")) {
                    dataMap.put(actionCmds.get(i).get("filedkey").toString(),
                                ((Boolean) actionCmds.get(i).get("dpBool"))
                                        .booleanValue());
                    actionDesc = actionCmds.get(i).get("fileddesc").toString()
                            + ": "
                            + (((Boolean) actionCmds.get(i).get("dpBool"))
                            .booleanValue() ? "打开" : "关闭");
                }
                if (actionCmds.get(i).containsKey("dpVal")) {
                    // dpVal is stored as an int, so a stored "25" is written as 25. The
                    // description then shows the label, a colon and 25.
                    dataMap.put(actionCmds.get(i).get("filedkey").toString(),
                                Integer.valueOf(
                                        actionCmds.get(i).get("dpVal").toString())
                                        .intValue());
                    actionDesc = actionCmds.get(i).get("fileddesc").toString()
                            + ": "
                            + dataMap.get(actionCmds.get(i).get("filedkey")
                                                  .toString());
                }

                if (actionCmds.get(i).containsKey("dpFac")) {
                    dataMap.put(actionCmds.get(i).get("filedkey").toString(),
                                actionCmds.get(i).get("dpFac").toString());
                    actionDesc = actionCmds.get(i).get("fileddesc").toString()
                            + ": "
                            + dataMap.get(actionCmds.get(i).get("filedkey")
                                                  .toString());
                }
                // A trigger is recorded only when dpTri is exactly the empty string. Its
                // description is the bare label, with no value after it.
                if (actionCmds.get(i).containsKey("dpTri")) {
                    if (actionCmds.get(i).get("dpTri") != null
                            && "".equals(actionCmds.get(i).get("dpTri"))) {
                        dataMap.put(actionCmds.get(i).get("filedkey")
                                            .toString(), "");
                        actionDesc = actionCmds.get(i).get("fileddesc")
                                .toString();
                    }
                }

            }

            // 多个action
            if (i == 0) {
                modeEP.setActionDesc("");
            }

            if (TextUtils.isEmpty(modeEP.getActionDesc())) {
                modeEP.setActionDesc(actionDesc);
            } else {
                modeEP.setActionDesc(modeEP.getActionDesc() + " " + actionDesc);
            }

            // The destination pairs the endpoint app id and raw id with this command's dpid.
            // dataMap is serialised to JSON as the action payload.
            ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP()
                                                             .getAppId(), modeEP.getBaseEP().getSummary().getEpId(),
                                                     dpId);

            ModeAction modeAction = new ModeAction(dest,
                                                   FastJsonTools.createJsonString(dataMap), actionDesc);
            ModeAction oldModeAction = null;
            // Keeps at most one action per endpoint and dpid. A later command for the same pair
            // replaces the earlier one, whether it came from this result or an older one. The
            // ep_id compare here is case-sensitive.
            for (ModeAction modeAct : modeActionList) {
                if (modeAct.getDest().getEp_id()
                        .equals(modeAction.getDest().getEp_id())
                        && modeAct.getDest().getDp_id() == modeAction.getDest()
                        .getDp_id()) {
                    oldModeAction = modeAct;
                    break;
                }
            }
            if (oldModeAction != null) {
                modeActionList.remove(oldModeAction);
            }
            modeActionList.add(modeAction);
        }
        // An empty command list means the user cleared all actions for this endpoint. Its
        // description is blanked and every action whose ep_id matches, ignoring case, is removed.
        if (actionCmds.size() <= 0) {
            // 变成全部取消了
            modeEP.setActionDesc("");
            // 找到之前的该设备的ModeAction 并清除
            List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
            for (ModeAction modeAct : modeActionList) {
                if (modeAct.getDest().getEp_id()
                        .equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
                    deleteModeActionList.add(modeAct);
                }
            }
            modeActionList.removeAll(deleteModeActionList);
        }
    }

    /**
     * Launches the action editor for one endpoint. It passes the endpoint identity and any
     * commands chosen earlier, so the editor can show them again. Every class branch below opens
     * the same activity with the same request code.
     */
    private void startActivityForResult(final ModeEP baseEp) {
        Intent intent = new Intent();
        intent.putExtra("selectMode", true);
        intent.putExtra("gw_id", "");
        intent.putExtra("app_id", baseEp.getBaseEP().getAppId());
        intent.putExtra("ep_id", baseEp.getBaseEP().getSummary().getEpId());
        intent.putExtra("ep_type", baseEp.getBaseEP().getSummary().getEpType());

        Bundle bundle = new Bundle();
        // The commands are looked up by the lower-cased id, matching the keys written by
        // flashEndpointListView and onActivityResult. The cast to Serializable holds for the
        // ArrayLists that flashEndpointListView stores.
        bundle.putSerializable("cmds", (Serializable) actionCmdsMap.get(baseEp
                                                                                .getBaseEP().getSummary().getEpId().toLowerCase()));
        intent.putExtras(bundle);
        if (baseEp.getBaseEP() instanceof ZhengShangSwitcherEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else if (baseEp.getBaseEP() instanceof CurtainEp //
                || baseEp.getBaseEP() instanceof ZhengshangCurtainEp //
                || baseEp.getBaseEP() instanceof LampionControlEp
                || baseEp.getBaseEP() instanceof JialimeiCurtainEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else if (baseEp.getBaseEP() instanceof ZhengShangSocketEp
                || baseEp.getBaseEP() instanceof KaiPuleSocketEp
                || baseEp.getBaseEP() instanceof KaiPuleWifiSocketEp
                || baseEp.getBaseEP() instanceof SteveWifiSocketEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else if (baseEp.getBaseEP() instanceof LightEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else if (baseEp.getBaseEP() instanceof MusicEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else if (baseEp.getBaseEP() instanceof GasSensorEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        }  else if (baseEp.getBaseEP() instanceof WSDKCameraEp) {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        } else {
            intent.setClass(getActivity(), ModeCommonDpActivity.class);
            startActivityForResult(intent, TO_MODE_ACTION_CREATE);
        }

    }

    /**
     * Pairs an endpoint control object with the action text shown under its row. The text starts
     * empty and is rewritten by addModeActionByEp and onActivityResult.
     */
    class ModeEP {
        private CommEpCtrl BaseEP;
        private String actionDesc = "";

        public CommEpCtrl getBaseEP() {
            return BaseEP;
        }

        public void setBaseEP(CommEpCtrl baseEP) {
            BaseEP = baseEP;
        }

        public String getActionDesc() {
            return actionDesc;
        }

        public void setActionDesc(String actionDesc) {
            this.actionDesc = actionDesc;
        }
    }
}
