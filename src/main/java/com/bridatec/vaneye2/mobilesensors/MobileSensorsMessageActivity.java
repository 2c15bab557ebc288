/*
 * Shows a newest-first list of sensor messages for the one endpoint whose id arrives in the
 * "ep_id" intent extra. On creation it fills the list from local database rows for that endpoint.
 * It then asks the data SDK for the endpoint's data points, taken from the client's local list or
 * queried remotely, and requests one week of history for data points 1 and 2. Each history
 * response is turned into Message objects, filtered, sorted and saved back to the cache; an empty
 * response falls back to the cached rows instead. Live pushes for the same endpoint are inserted
 * at the top when their mtap code is in an accepted set. All entries live in listForView, which
 * the adapter reads directly, so every change is followed by changeFootView and
 * notifyDataSetChanged.
 */
package com.bridatec.vaneye2.mobilesensors;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.MsgDesc;
import com.bridatec.vaneye2.fragment.msg.DBMessage;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.CUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSensorsMessageActivity extends BaseActivity implements VaneDataSdkListener.onDataPushMessageReceivedListener,View.OnClickListener {
    private int epType;
    private EPointFunction.EPSummaryWithAppId epSummary;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Single list backing the adapter; it is filled by the cache, history responses and pushes, so
     * all of them must refresh the view after changing it.
     */
    private List<Message> listForView = new ArrayList<Message>();
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    /**
     * Endpoint id taken from the intent in init; it keys the database rows and the SDK queries.
     */
    private String epid;
    private LayoutInflater inflater;
    private ImageView back;
    /**
     * Endpoint id of the summary chosen in getHistory; until a history request starts it is null,
     * so pushes are not matched before then.
     */
    private String epId;
    /**
     * Time-of-day formatter used by the adapter rows; the push handler declares its own full
     * date-time formatter under the same name.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Display name shown on every row; getHistory falls back to the endpoint id when the alias is
     * empty.
     */
    private String alias;
    /**
     * Lets getCacheMessage open the loading dialog at most once, on the first call that finds no
     * rows.
     */
    private boolean isFirst = true;
    // 数据库
    private DbUtils db;
    private List<EPointFunction.EPSummaryWithAppId> epList;
    private int dpLength = 0;
    private int currDpId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before getCacheMessage, because it creates mAdapter and reads epid, and db
        // must exist before the cache is read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slacker_message);
        // Registered here so pushes can arrive while history loads; onDestroy removes the
        // registration.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获得系统服务的实例
        init();
        add_listener();
        db = DbUtils.create(this);
        getCacheMessage();
        getDpInfo();
        changeFootView();
    }

    private void add_listener() {
        back.setOnClickListener(this);
    }

    private void getCacheMessage() {
        // The list is rebuilt from scratch, so calling this after a history response replaces
        // whatever that response left.
        listForView.clear();
        List<DBMessage> cacheMessageList = null;
        try {
            // Only rows whose epId equals this screen's endpoint are loaded; on DbException the
            // list simply stays empty.
            cacheMessageList = db.findAll(Selector.from(DBMessage.class).where("epId", "=", epid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (null != cacheMessageList && cacheMessageList.size() != 0) {
            for (DBMessage dbmsg : cacheMessageList) {
                Message msg = new Message();
                msg.setAlias(dbmsg.getAlias());
                msg.setDate(dbmsg.getDate());
                msg.setDpDesc(dbmsg.getDpDesc());
                msg.setDpId(dbmsg.getDpId());
                msg.setDuration(dbmsg.getDuration());
                msg.setFirstDataOfDay(dbmsg.isFirstDataOfDay());
                msg.setState(dbmsg.isState());
                msg.setTime(dbmsg.getTime());
                msg.setMtap(dbmsg.getMtap());
                listForView.add(msg);
            }
            // 第一次进入加载的对话框
            if (isFirst && listForView.size() == 0) {
                isFirst = false;
                showLoadingDialog();
            }
            // Refreshes only when rows were loaded; with no rows the adapter is left as it was and
            // the loading dialog covers the wait.
            mAdapter.notifyDataSetChanged();
        } else {
            // 第一次进入加载的对话框
            if (isFirst && listForView.size() == 0) {
                isFirst = false;
                showLoadingDialog();
            }
        }
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.messageListView);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        // 保存用户点击的设备所在的epid
        epid = getIntent().getExtras().getString("ep_id", "");
    }

    private void changeFootView() {
        // Swaps the empty placeholder icon and the list so exactly one of them is visible, based
        // on whether listForView has entries.
        if (listForView.size() != 0) {
            findViewById(R.id.noMessageIcon).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noMessageIcon).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void getDpInfo(){
        epList = EPointFunction.getInstance(this).getEPointList();
        // With no known endpoints nothing is requested and the list keeps only cached rows.
        if (epList==null||epList.size()==0){
            return;
        }

        List<DPInfo> dpInfos = client.getDPList(epid);
        // A non-empty local data-point list skips the network round trip; otherwise the first
        // endpoint's app id is used for the remote query.
        if (dpInfos.size()!=0){
            getHistory(dpInfos);
        }else {
            client.queryDPInfoList(epList.get(0).mAppId, epid, new VaneDataSdkListener.onDPInfoListRequestListener() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestFailed(String errorCode, String msg) {
                    dismissLoadingDialog();
                }

                @Override
                public void onDPInfoListRequestSuccess(final DPInfoListResponse resp) {
                    // The SDK callback hands off to the UI thread because getHistory goes on to
                    // touch the adapter and dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHistory(resp.getDpInfoList());
                        }
                    });
                }
            });
        }
    }

    private void getHistory(List<DPInfo> dpInfos) {
        // Stored for logging; the request below asks for data points 1 and 2 whatever the list
        // holds.
        dpLength = dpInfos.size();
        System.out.println("dpLength getHistory -------- > "+ dpLength);
        String epid = getIntent().getExtras().getString("ep_id", "");
        for (EPointFunction.EPSummaryWithAppId summary : epList) {
            // Only hot-sale-type summaries are used; among them the one matching the endpoint id
            // ignoring case, or any one when at most one endpoint exists.
            if (CUtil.isHotsaleType(summary)){
                if (summary.mSummary.getEpId().equalsIgnoreCase(epid)
                        || epList.size() <= 1) {
                    epSummary = summary;
                    // Starts the asynchronous request before alias is set; the callback never
                    // reads alias, and the adapter reads it when rows are drawn.
                    getHistoryWithMutiDpId(epSummary, 1, 2);
                    alias = summary.mSummary.getEpStatus().getAlias();
                    if ("".equals(alias)) {
                        alias = summary.mSummary.getEpId();
                    }
                }
            }
        }
    }

    private void cacheMessage() {
        // An empty list never overwrites the cache, so earlier rows survive an empty response.
        if (null == listForView || listForView.size() == 0) {
            return;
        }
        List<DBMessage> insertDatas = new ArrayList<DBMessage>();
        for (Message msg : listForView) {
            DBMessage dbMesssage = new DBMessage(msg.getDate(), msg.getTime(), msg.getDuration(), msg.isState(), msg.getAlias(), msg.getDpDesc(),
                    msg.isFirstDataOfDay(), msg.getDpId(), epid, msg.getMtap());
            insertDatas.add(dbMesssage);
        }
        try {
            // Delete-then-save makes the cache mirror the current list for this endpoint; both
            // share one try, so a failure in delete also skips the save.
            db.delete(DBMessage.class, WhereBuilder.b("epId", "=", epid));
            db.saveAll(insertDatas);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void getHistoryWithMutiDpId(EPointFunction.EPSummaryWithAppId epSummary, int... dpId) {
        // Fields set here identify the endpoint whose pushes onDataPushMessageReceived will
        // accept.
        epType = epSummary.mSummary.getEpType();
        epId = epSummary.mSummary.getEpId();
        // The server's dataTime has no space between date and time; it is reparsed and written in
        // the spaced pattern that stringToDate and the adapter expect.
        final SimpleDateFormat date24HFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        final SimpleDateFormat date24ConvertHFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getStartTime is evaluated before getEndTime in this argument list, which matters because
        // getEndTime advances page.
        client.queryDPDataInPeriodTime(epSummary.mAppId, epSummary.mSummary.getEpId(), dpId, getStartTime(), getEndTime(),
                new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String errorCode, String msg) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
                        // Dismissed on success and on failure, so the loading dialog from
                        // getCacheMessage closes either way.
                        dismissLoadingDialog();
                        listForView.clear();
                        synchronized(listForView) {
                            Log.d("resp.getDPHistroyDataList().size(): ",  "resp.getDPHistroyDataList().size(): " + resp.getDPHistroyDataList().size());
                            for (DPHistroyData histroy : resp.getDPHistroyDataList()) {
                                Message msg = new Message();
                                try {
                                    // On ParseException the message keeps a null time.
                                    msg.setTime(date24ConvertHFormat.format(date24HFormat.parse(histroy.getDataTime())));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                System.out.println("listForView: " + histroy.getDataMap());
                                // Keys are checked in a fixed order and only the first match
                                // decides the entry; a move entry counts only when its value reads
                                // "1", giving state true and data point 1.
                                if (histroy.getDataMap().containsKey("move")&&"1".equals(""+histroy.getDataMap().get("move"))) {
                                    if ((""+histroy.getDataMap().get("move")).equals("0")){
                                        msg.setState(false);
                                    }else{
                                        msg.setState(true);
                                    }
                                    msg.setDpId(1);
                                }else if (histroy.getDataMap().containsKey("open")) {
                                    // The open, dtap, power and alarm values are cast straight to
                                    // boolean.
                                    msg.setState((boolean) (histroy.getDataMap().get("open")));
                                    msg.setDpId(2);
                                }else if (histroy.getDataMap().containsKey("dtap")) {
                                    msg.setState((boolean) (histroy.getDataMap().get("dtap")));
                                    msg.setDpId(3);
                                }else if (histroy.getDataMap().containsKey("power")) {
                                    msg.setState((boolean) (histroy.getDataMap().get("power")));
                                    msg.setDpId(2);
                                    msg.setMtap("-1");
                                }else if (histroy.getDataMap().containsKey("shake")) {
                                    msg.setDpId(5);
                                }else if (histroy.getDataMap().containsKey("alarm")) {
                                    msg.setState((boolean) (histroy.getDataMap().get("alarm")));
                                }else if (histroy.getDataMap().containsKey("mtap")) {
                                    msg.setMtap(histroy.getDataMap().get("mtap").toString());
                                }else if (histroy.getDataMap().containsKey("power")) {
                                    msg.setMtap("-1");
                                }

                                // Only data points 1 and 2 are kept, so entries from dtap, shake,
                                // alarm or a lone mtap key (data point 3, 5 or 0) are dropped.
                                if (msg.getDpId()==1|msg.getDpId()==2)
                                    listForView.add(msg);
                                System.out.println("listForView.size():2 ------- >  "+listForView.size());
                            }

                            // Sorts by parsed time, newest first: if arg0 is later it returns -1
                            // and is placed before arg1.
                            Collections.sort(listForView, new Comparator<Message>() {
                                @Override
                                public int compare(Message arg0, Message arg1) {
                                    return stringToDate(arg0.getTime()).getTime() > stringToDate(arg1.getTime()).getTime() ? -1 : (stringToDate(arg0
                                            .getTime()).getTime() < stringToDate(arg1.getTime()).getTime() ? 1 : 0);
                                }
                            });
                            System.out.println("currDpId ------- > " + currDpId);
                            System.out.println("dpLength ------- > " + dpLength);
                            // Empty results reload cached rows instead of leaving the screen
                            // blank; getCacheMessage clears the list first.
                            if (listForView.size() != 0){
                                cacheMessage();
                            }else {
                                getCacheMessage();
                            }
                            changeFootView();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                });
    }

    /**
     * Parsing through a ParsePosition throws no exception; a string that does not match the
     * pattern yields null.
     */
    private Date stringToDate(String time) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpledateformat.parse(time, pos);
    }

    private Date getStartTime() {
        // Each page covers 168 hours. For page 0 the start is now minus 168 hours; for page 1 it
        // is now minus 336 hours.
        final int pageSize = -168;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, pageSize * (page + 1));
        return calendar.getTime();
    }

    private Date getEndTime() {
        final int pageSize = -168;
        Calendar calendar = Calendar.getInstance();
        // For page 0 the end is now; the page counter then moves on so the next request covers the
        // week before.
        calendar.add(Calendar.HOUR, pageSize * page);
        page++;
        return calendar.getTime();
    }

    private int page = 0;

    /**
     * In-memory row that carries the same fields as DBMessage, so getCacheMessage and cacheMessage
     * can copy between them field by field.
     */
    class Message {
        private String date;
        private String time;
        private String duration;
        private boolean state;
        private String alias;
        private String dpDesc;
        private boolean isFirstDataOfDay;
        private int dpId;
        /**
         * Code string that MsgDesc turns into the row description; "-1" marks power entries.
         */
        private String mtap;

        public String getMtap() {
            return mtap;
        }

        public void setMtap(String mtap) {
            this.mtap = mtap;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getDpDesc() {
            return dpDesc;
        }

        public void setDpDesc(String dpDesc) {
            this.dpDesc = dpDesc;
        }

        public boolean isFirstDataOfDay() {
            return isFirstDataOfDay;
        }

        public void setFirstDataOfDay(boolean isFirstDataOfDay) {
            this.isFirstDataOfDay = isFirstDataOfDay;
        }

        public int getDpId() {
            return dpId;
        }

        public void setDpId(int dpId) {
            this.dpId = dpId;
        }

        @Override
        public String toString() {
            return "Message [date=" + date + ", time=" + time + ", duration=" + duration + ", state=" + state + ", alias=" + alias + ", dpDesc="
                    + dpDesc + ", isFirstDataOfDay=" + isFirstDataOfDay + ", dpId=" + dpId + ", mtap=" +mtap+ "]";
        }

    }

    /**
     * Reads listForView directly, so the list must only change together with notifyDataSetChanged;
     * each item's id is its position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listForView.size();
        }

        @Override
        public Object getItem(int position) {
            return listForView.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;// 一个功能：减少资源浪费性
            // A new row is inflated only when no recycled view is offered; its child views are
            // stored in the tag so they are looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.slacker_message_item, null);// 实例化视图并给与实体
                holder.hotsaleDay = (TextView) convertView.findViewById(R.id.date);
                holder.hotsaleTime = (TextView) convertView.findViewById(R.id.time);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.state = (ImageView) convertView.findViewById(R.id.state);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.hotsaleDesc = (TextView) convertView.findViewById(R.id.desc);
                holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设备类型对应的图标
            holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(EpConstants.SHOCK_SENSOR_EPTYPE));
            showDayView(position, holder);
            showDpState(position, holder);
            // Guards against a position past the list end if the list shrank before the view was
            // redrawn.
            if (position < listForView.size()) {
                holder.hotsaleDesc.setText(MsgDesc.getMsgDpDesc(false, listForView.get(position).getMtap(),listForView.get(position).getDpId()));
            }
            holder.name.setText(alias);
            return convertView;
        }

        private void showDpState(int position, ViewHolder holder) {
            // A true state shows the alarm flag and a false state the sleep flag; the time shows
            // as hours, minutes and seconds.
            if (position <= listForView.size() - 1) {
                holder.hotsaleTime.setText(sdf.format(stringToDate(listForView.get(position).getTime())));
                if (listForView.get(position).isState()) {
                    holder.state.setImageResource(R.drawable.message_flag_alarm2);
                } else {
                    holder.state.setImageResource(R.drawable.message_flag_sleep);
                }

            }
        }

        private void showDayView(int position, ViewHolder holder) {
            // The day header shows month and day only, and appears only on the first row of each
            // day. Because the list is sorted newest first, row 1 hides its header when rows 0 and
            // 1 fall on the same day.
            if (position <= listForView.size() - 1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM\u6708dd\u65e5");
                holder.hotsaleDay.setText(simpleDateFormat.format(stringToDate(listForView.get(position).getTime())));
                if (position != 0
                        && simpleDateFormat.format(stringToDate(listForView.get(position).getTime()))
                        .equals(simpleDateFormat.format(stringToDate(listForView.get(position - 1).getTime())))) {
                    holder.hotsaleDay.setText("");
                    holder.dateLayout.setVisibility(View.GONE);
                } else {
                    holder.dateLayout.setVisibility(View.VISIBLE);
                }
            }

        }

        class ViewHolder {
            public TextView hotsaleDay;
            public TextView hotsaleTime;
            public TextView hotsaleDesc;
            public TextView name;
            public ImageView state;
            public TextView hotsaleSwitch;
            ImageView icon;
            public LinearLayout dateLayout;
        }
    }

    @Override
    public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint) {
        System.out.println("------- > " + message);
        if (epId.equalsIgnoreCase(this.epId) && message != null) {
            Message msg = new Message();
            boolean isCorrect = false;
            // State starts from a substring test, with "false" checked before "true"; a message
            // containing neither gets false.
            if (message.contains("false")) {
                msg.setState(false);
            } else if (message.contains("true")) {
                msg.setState(true);
            } else {
                msg.setState(false);
            }
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            msg.setTime(sdf.format(c.getTime()));
            msg.setDpId(dpId);
            try {
                JSONObject json = new JSONObject(message);
                Map<String, Object> map = JsonHelper.json2Map(json);
                // A power key sets state from its value, data point 2 and mtap "-1"; an mtap key
                // sets data point 1; anything else gets mtap "-2".
                if (map.containsKey("power")) {
                    msg.setMtap("-1");
                    msg.setState((boolean) (map.get("power")));
                    msg.setDpId(2);
                }else if (map.containsKey("mtap")){
                    msg.setMtap(map.get("mtap").toString());
                    msg.setDpId(1);
                }else {
                    msg.setMtap("-2");
                }

                if (map.containsKey("move")&&!"1".equals(""+map.get("move"))){

                }else if (map.containsKey("dtap")&&!msg.isState()){

                }else if (map.containsKey("open")){

                }else if (map.containsKey("shake")){
                }

                // Only these mtap codes add a row. For {"mtap":21} the mtap becomes "21" and the
                // row is added with data point 1 and state false, while "-2" and the "2" from a
                // JSON failure are left out.
                if ("21".equals(msg.getMtap())||"22".equals(msg.getMtap())
                        ||"31".equals(msg.getMtap())||"32".equals(msg.getMtap())
                        ||"4".equals(msg.getMtap())||"5".equals(msg.getMtap())||"6".equals(msg.getMtap())||"-1".equals(msg.getMtap()))
                    isCorrect = true;
            } catch (JSONException e) {
                e.printStackTrace();
                msg.setMtap("2");
                msg.setState(false);
            }
            if (isCorrect)
            listForView.add(0, msg);
            changeFootView();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops push delivery to this activity once it is destroyed.
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

}
