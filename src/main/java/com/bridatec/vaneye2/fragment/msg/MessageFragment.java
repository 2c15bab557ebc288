/*
 * Shows a scrolling list of event messages for one endpoint, whose id comes from the fragment
 * arguments as "ep_id". On creation it loads the messages cached in a local database for that
 * endpoint. It then gets the endpoint's data-point list from the data SDK and queries history over
 * week-long time windows, turning each record into a Message, dropping some records, sorting
 * newest first and writing the result back to the cache on a background task. Live pushes from the
 * SDK are put at the front of the same listForView, which the adapter reads directly, so each
 * change to it is followed by notifyDataSetChanged. The push listener registered in onCreateView
 * is removed in onDestroy.
 */
package com.bridatec.vaneye2.fragment.msg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.MsgDesc;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment implements VaneDataSdkListener.onDataPushMessageReceivedListener {

    private LayoutInflater inflater;
    private View view;
    private EPointFunction.EPSummaryWithAppId epSummary;
    private String alias;
    private RightIconTitleBar titleBar;
    private MyAdapter mAdapter;
    private ListView mListView;
    /**
     * Single list that backs the adapter; cache loading, both history callbacks and the push
     * handler all write to it, and some of those writes lock on it.
     */
    private List<Message> listForView = new ArrayList<Message>();
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    private final SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat sdfMonth = new SimpleDateFormat("MM月dd日");
    /**
     * Parses server data times, which have the date running straight into the hour with no
     * separator.
     */
    private final SimpleDateFormat date24HFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
    /**
     * Canonical form stored in Message.time; stringToDate parses it back, so every stored time
     * must use this layout.
     */
    private final SimpleDateFormat date24ConvertHFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String epid;
    private int epType;
    private String epId;
    private List<EPointFunction.EPSummaryWithAppId> epList;
    /**
     * Guards the loading dialog so it is shown at most once, on the first cache load that finds
     * nothing.
     */
    private boolean isFirst = true;
    /**
     * Any message sent here only dismisses the loading dialog; getCacheMessage uses it as a
     * five-second timeout.
     */
    private Handler mHanlder = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
        }
    };
    /**
     * Number of data points for the endpoint, set in getHistory; it bounds how far currDpId chains
     * requests.
     */
    private int dpLength = 0;
    private DbUtils db;
    /**
     * Starts at 1, goes up by one per chained single-point request, and returns to 1 when the
     * chain ends.
     */
    private int currDpId = 1;
    /**
     * Negative hour count: one window is 24 * 7 = 168 hours reaching back from now.
     */
    private final int pageSize = -1 * 24 * 7;
    /**
     * Index of the next window; only getEndTime advances it, so each request reaches one week
     * further back.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The listener is registered before any view exists, so a push arriving this early is
        // still filtered by this.epId.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        view = inflater.inflate(R.layout.message_list, container, false);
        // This inflater, not the parameter, is the one the adapter uses for rows.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // init must run first: it creates the adapter that getCacheMessage notifies and reads
        // epid, which the cache query filters on.
        init(view);
        // The database handle must exist before getCacheMessage queries it.
        db = DbUtils.create(getActivity());
        //find cached message
        getCacheMessage();
        getDpInfo();
        // Reflects only the cached rows; history arrives later through callbacks, and showHistory
        // updates the view again then.
        changeFootView();

        return view;
    }

    /**
     * Rebuilds listForView from the cached DBMessage rows whose epId matches this fragment's epid.
     * If the query throws DbException, the list stays empty and it falls through to the
     * empty-cache branch.
     */
    private void getCacheMessage() {
        listForView.clear();
        List<DBMessage> cacheMessageList = null;
        try {
            cacheMessageList = db.findAll(Selector.from(DBMessage.class).where("epId", "=", epid));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (cacheMessageList!=null&&cacheMessageList.size()!=0) {
            for (DBMessage dbMessage : cacheMessageList) {
                Message message = new Message();
                message.setAlias(dbMessage.getAlias());
                message.setDate(dbMessage.getDate());
                message.setDpDesc(dbMessage.getDpDesc());
                message.setDpId(dbMessage.getDpId());
                message.setDuration(dbMessage.getDuration());
                message.setFirstDataOfDay(dbMessage.isFirstDataOfDay());
                message.setState(dbMessage.isState());
                message.setTime(dbMessage.getTime());
                synchronized (listForView) {
                    listForView.add(message);
                }
            }

            if (isFirst && listForView.size() == 0) {
                isFirst = false;
                showLoadingDialog();
                mHanlder.sendEmptyMessageDelayed(0, 5 * 1000);
            }
            mAdapter.notifyDataSetChanged();

        }else{

            // No cached rows: on the first call only, show the loading dialog and queue its
            // dismissal five seconds later, so it closes even if no history callback does.
            if (isFirst && listForView.size() == 0) {
                isFirst = false;
                showLoadingDialog();
                mHanlder.sendEmptyMessageDelayed(0, 5 * 1000);
            }

        }
    }

    private void init(View view) {
        mListView = (ListView) view.findViewById(R.id.messageListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        titleBar = (RightIconTitleBar) view.findViewById(R.id.messageBar);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Defaults to an empty id when the argument is missing; getArguments itself must not be
        // null here.
        epid = getArguments().getString("ep_id", "");
    }

    private void changeFootView() {
        if (listForView.size() != 0) {
            view.findViewById(R.id.noMessageIcon).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.noMessageIcon).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no endpoints are known. It uses the SDK's data-point list for epid when
     * that list is non-empty; otherwise it requests the list for the first endpoint in epList and
     * starts history from the response.
     */
    private void getDpInfo() {

        epList = EPointFunction.getInstance(getActivity()).getEPointList();
        if (epList == null || epList.size() == 0)
            return;
        final List<DPInfo> dpInfos = client.getDPList(epid);

        if (dpInfos.size() != 0) {
            getHistory(dpInfos);
        } else {

            client.queryDPInfoList(epList.get(0).mAppId,
                    epList.get(0).mSummary.getEpId(),
                    new VaneDataSdkListener.onDPInfoListRequestListener() {

                        @Override
                        public void onRequestStart() {

                        }

                        @Override
                        public void onRequestFailed(String code, String msg) {
                            // A failed lookup only closes the dialog, so no history is requested.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {

                            getHistory(resp.getDpInfoList());
                        }
                    });
        }
    }

    /**
     * Records the data-point count, then starts history for each hot-sale endpoint whose id
     * matches epid, or for any hot-sale endpoint when there is at most one. Points 1, 3 and 4 go
     * in a single request, and the alias shown on each row falls back to the endpoint id when
     * empty.
     */
    private void getHistory(List<DPInfo> dpInfos) {
        dpLength = dpInfos.size();
        String epid = getArguments().getString("ep_id", "");
        for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : epList) {
            if(CUtil.isHotsaleType(epSummaryWithAppId)){
                if (epSummaryWithAppId.mSummary.getEpId().equalsIgnoreCase(epid)||epList.size()<=1) {
                    epSummary = epSummaryWithAppId;
                    getHistoryWithMutiDpId(epSummary, 1, 3,4);
                    alias = epSummaryWithAppId.mSummary.getEpStatus().getAlias();
                    if (TextUtils.isEmpty(alias)) {
                        alias = epid;
                    }
                }

            }
        }
    }

    /**
     * Requests history for one data point over the next time window. The callback adds its
     * filtered messages to listForView without clearing it, re-sorts, and chains itself with the
     * next currDpId until dpLength is reached. Java evaluates getStartTime before getEndTime, so
     * both use the same page before it advances.
     */
    private void getHistoryWithDpId(final EPointFunction.EPSummaryWithAppId epSummaryWithAppId,final int dpId) {

        epType = epSummaryWithAppId.mSummary.getEpType();
        epId = epSummaryWithAppId.mSummary.getEpId();
        System.out.println("dpId: "+dpId);
        client.queryDPDataInPeriodTime(epSummaryWithAppId.mAppId, epSummaryWithAppId.mSummary.getEpId(), dpId,
                getStartTime(), getEndTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onDPDataInPeriodTimeRequestSuccess(
                            DPDataInPeriodTimeResponse resp) {
                        dismissLoadingDialog();
                        synchronized (listForView) {
                            Log.d("resp.getDPHistroyDataList().size(): ","resp.getDPHistroyDataList().size(): "+resp.getDPHistroyDataList().size());
                            for (DPHistroyData histroyData : resp.getDPHistroyDataList()) {
                                Message message = new Message();
                                try {
                                    message.setTime(date24ConvertHFormat.format(date24HFormat.parse(histroyData.getDataTime())));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Maps record keys to point ids: "move" equal to "1" gives 1, then
                                // "open" 2, "dtap" 3, "power" 4, "shake" 5. "alarm" sets only the
                                // state, and a record with none of these keys keeps dpId 0. The
                                // (boolean) casts throw ClassCastException if the map value is not
                                // a Boolean.
                                if (histroyData.getDataMap().containsKey("move")&&"1".equals(""+histroyData.getDataMap().get("move"))) {
                                    if ((""+histroyData.getDataMap().get("move")).equals("0")) {
                                        message.setState(false);
                                    } else {
                                        message.setState(true);
                                    }
                                    message.setDpId(1);
                                } else if (histroyData.getDataMap().containsKey("open")) {
                                    message.setState((boolean)histroyData.getDataMap().get("open"));
                                    message.setDpId(2);

                                } else if (histroyData.getDataMap().containsKey("dtap")) {
                                    message.setState((boolean)histroyData.getDataMap().get("dtap"));
                                    message.setDpId(3);

                                } else if (histroyData.getDataMap().containsKey("power")) {
                                    message.setState((boolean)histroyData.getDataMap().get("power"));
                                    message.setDpId(4);

                                } else if (histroyData.getDataMap().containsKey("shake")) {
                                    message.setDpId(5);
                                } else if (histroyData.getDataMap().containsKey("alarm")) {
                                    message.setState((boolean)histroyData.getDataMap().get("alarm"));

                                }

                                // Non-short-circuit ORs evaluate every term. A record is dropped
                                // when move is not "1", when dtap is false, or when open, shake or
                                // power is present. Examples: {move:1} kept; {move:0} dropped;
                                // {dtap:true} kept; any open or shake record dropped.
                                boolean notConform = (histroyData.getDataMap().containsKey("move") && (!"1".equals(""+histroyData.getDataMap().get("move"))))
                                        | (histroyData.getDataMap().containsKey("dtap")&&!message.isState())
                                        |histroyData.getDataMap().containsKey("open")
                                        |histroyData.getDataMap().containsKey("shake")
                                        | histroyData.getDataMap().containsKey("power");

                                // A power record with value true is kept after all, so
                                // {power:true} shows as point 4 in the alarm state, while
                                // {power:false} stays dropped.
                                if(histroyData.getDataMap().containsKey("power")&&(boolean)histroyData.getDataMap().get("power")){
                                    notConform = false;
                                }

                                if (!notConform) {
                                    listForView.add(message);
                                }

                                System.out.println("listForView.size(): "+listForView.size());
                            }
                            // Newest first, comparing times parsed back from the canonical form;
                            // the adapter's day headers depend on this order.
                            Collections.sort(listForView, new Comparator<Message>() {
                                @Override
                                public int compare(Message lhs, Message rhs) {
                                    return stringToDate(lhs.getTime()).getTime() > stringToDate(rhs.getTime()).getTime() ? -1 : (stringToDate(lhs.getTime()).getTime() < stringToDate(rhs.getTime()).getTime() ? 1 : 0);
                                }
                            });

                            // Chain to the next point id; because getEndTime advances page, each
                            // chained request also covers the week before the previous one.
                            if(currDpId<dpLength){
                                currDpId ++;
                                getHistoryWithDpId(epSummary,currDpId);
                            }else{
                                currDpId = 1;
                            }
                            showHistory();
                        }
                    }
                });
    }

    /**
     * A non-empty list is written to the cache. An empty one is replaced by whatever the cache
     * holds, because getCacheMessage clears and reloads the list.
     */
    private void showHistory() {
        if(listForView.size()!=0){
            cacheMessage();
        }else{
            getCacheMessage();
        }
        changeFootView();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Copies every listed message into a DBMessage tagged with epid and saves them off the main
     * thread; an empty list writes nothing and leaves the cache as it is.
     */
    private void cacheMessage() {
        if(listForView==null||listForView.size()==0)
            return;

        List<DBMessage> insertDatas = new ArrayList<>();
        for (Message message : listForView) {
            DBMessage db = new DBMessage(message.getDate(),message.getTime(),message.getDuration(),message.isState(),message.getAlias(),message.getDpDesc(),message.isFirstDataOfDay(),message.getDpId(),epid);
            insertDatas.add(db);
        }
        DbMessageTask asyncDbTask = new DbMessageTask(db, epid, insertDatas);
        asyncDbTask.execute();
    }

    /**
     * Replaces the cache for one endpoint: all rows with that epId are deleted and the new set is
     * saved, so the table mirrors the last non-empty list shown.
     */
    private class DbMessageTask extends AsyncTask<Void, Void, Integer> {
        private DbUtils db;
        private String epid;
        private List<DBMessage> insertDatas;

        public DbMessageTask(DbUtils db, String epid, List<DBMessage> insertDatas) {
            this.db = db;
            this.epid = epid;
            this.insertDatas = insertDatas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Delete and save share one try block, so if the delete throws, the save is
                // skipped and the old rows stay.
                db.delete(DBMessage.class, WhereBuilder.b("epId", "=", epid));
                db.saveAll(insertDatas);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The result is 0 whether or not the database calls succeeded.
            return 0;
        }
        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
        }
    }

    /**
     * Sends all given point ids in one request over the next time window. Unlike the single-point
     * version, its callback first clears listForView, so cached rows are replaced by fresh results
     * rather than merged. The record mapping and filtering match getHistoryWithDpId.
     */
    private void getHistoryWithMutiDpId(final EPointFunction.EPSummaryWithAppId epSummaryWithAppId,int... dpId) {

        epType = epSummaryWithAppId.mSummary.getEpType();
        epId = epSummaryWithAppId.mSummary.getEpId();
        client.queryDPDataInPeriodTime(epSummaryWithAppId.mAppId, epSummaryWithAppId.mSummary.getEpId(), dpId,
                getStartTime(), getEndTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onDPDataInPeriodTimeRequestSuccess(
                            DPDataInPeriodTimeResponse resp) {
                        // Runs before the lock is taken, so the cached entries are gone before the
                        // new records are added.
                        listForView.clear();
                        synchronized (listForView) {
                            Log.d("resp.getDPHistroyDataList().size(): ","resp.getDPHistroyDataList().size(): "+resp.getDPHistroyDataList().size());
                            for (DPHistroyData histroyData : resp.getDPHistroyDataList()) {
                                Message message = new Message();
                                try {
                                    message.setTime(date24ConvertHFormat.format(date24HFormat.parse(histroyData.getDataTime())));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (histroyData.getDataMap().containsKey("move")&&"1".equals(""+histroyData.getDataMap().get("move"))) {
                                    if ((""+histroyData.getDataMap().get("move")).equals("0")) {
                                        message.setState(false);
                                    } else {
                                        message.setState(true);
                                    }
                                    message.setDpId(1);
                                } else if (histroyData.getDataMap().containsKey("open")) {
                                    message.setState((boolean)histroyData.getDataMap().get("open"));
                                    message.setDpId(2);

                                } else if (histroyData.getDataMap().containsKey("dtap")) {
                                    message.setState((boolean)histroyData.getDataMap().get("dtap"));
                                    message.setDpId(3);

                                } else if (histroyData.getDataMap().containsKey("power")) {
                                    message.setState((boolean)histroyData.getDataMap().get("power"));
                                    message.setDpId(4);

                                } else if (histroyData.getDataMap().containsKey("shake")) {
                                    message.setDpId(5);
                                } else if (histroyData.getDataMap().containsKey("alarm")) {
                                    message.setState((boolean)histroyData.getDataMap().get("alarm"));

                                }

                                boolean notConform = (histroyData.getDataMap().containsKey("move") && (!"1".equals(""+histroyData.getDataMap().get("move"))))
                                        | (histroyData.getDataMap().containsKey("dtap")&&!message.isState())
                                        |histroyData.getDataMap().containsKey("open")
                                        |histroyData.getDataMap().containsKey("shake")
                                        | histroyData.getDataMap().containsKey("power");

                                if(histroyData.getDataMap().containsKey("power")&&(boolean)histroyData.getDataMap().get("power")){
                                    notConform = false;
                                }

                                if (!notConform) {
                                    listForView.add(message);
                                }

                                System.out.println("listForView.size(): "+listForView.size());
                            }
                            Collections.sort(listForView, new Comparator<Message>() {
                                @Override
                                public int compare(Message lhs, Message rhs) {
                                    return stringToDate(lhs.getTime()).getTime() > stringToDate(rhs.getTime()).getTime() ? -1 : (stringToDate(lhs.getTime()).getTime() < stringToDate(rhs.getTime()).getTime() ? 1 : 0);
                                }
                            });

                            // Example with dpLength 3: this response covers the latest week, then
                            // point 2 covers the week before, point 3 the week before that, and
                            // currDpId resets. With dpLength 1 or less, the dialog closes and the
                            // list shows right away.
                            if(currDpId<dpLength){
                                currDpId ++;
                                getHistoryWithDpId(epSummary,currDpId);
                            }else{
                                currDpId = 1;
                                dismissLoadingDialog();
                                showHistory();
                            }


                        }


                    }
                });
    }


    /**
     * Reads listForView directly, so it must be notified after every change to that list; item ids
     * are just positions.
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // New rows are inflated only when there is no recycled view; recycled rows reuse
                // the cached ViewHolder lookups.
                convertView = inflater.inflate(R.layout.message_item, null);
                holder.hotsaleDay = (TextView) convertView.findViewById(R.id.date);
                holder.hotsaleTime = (TextView) convertView.findViewById(R.id.time);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.state = (ImageView) convertView.findViewById(R.id.state);
                holder.hotsaleDesc = (TextView) convertView.findViewById(R.id.desc);
                holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置Item中的View
            showDayView(position, holder);
            showDpState(position, holder);
            if (position < listForView.size()) {
                // The description comes from the endpoint type stored by the last history request
                // and the message's point id.
                holder.hotsaleDesc.setText(MsgDesc.getMsgDpDesc(epType, listForView.get(position).getDpId()));
            }
            holder.name.setText(alias);
            return convertView;
        }

        /**
         * Sets the row's clock time and picks the alarm icon for state true, the sleep icon
         * otherwise.
         */
        private void showDpState(int position, ViewHolder holder) {
            if (position <= listForView.size() - 1) {
                holder.hotsaleTime.setText(sdfHour.format(stringToDate(listForView.get(position).getTime())));
                if (listForView.get(position).isState()) {
                    holder.state.setImageResource(R.drawable.message_flag_alarm2);
                } else {
                    holder.state.setImageResource(R.drawable.message_flag_sleep);
                }
            }
        }

        /**
         * Shows the month-day header only on the first row of each day. Example: rows at 10:00 and
         * 08:00 on the same day give the second row an empty, hidden header; this grouping needs
         * the list in newest-first order.
         */
        private void showDayView(int position, ViewHolder holder) {
            if (position <= listForView.size() - 1) {
                holder.hotsaleDay.setText((sdfMonth.format(stringToDate(listForView.get(position).getTime()))));
                if (position != 0 && (sdfMonth.format(stringToDate(listForView.get(position).getTime())).equals(sdfMonth.format(stringToDate(listForView.get(position - 1).getTime()))))) {
                    holder.hotsaleDay.setText("");
                    holder.dateLayout.setVisibility(View.GONE);
                } else {
                    holder.dateLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        class ViewHolder {
            public TextView name;
            public ImageView state;
            public TextView hotsaleDay;
            public TextView hotsaleTime;
            public TextView hotsaleDesc;
            public TextView hotsaleSwitch;
            public LinearLayout dateLayout;
        }
    }

    /**
     * The ParsePosition form returns null instead of throwing when the text does not match the
     * canonical pattern.
     */
    private Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        return date24ConvertHFormat.parse(dateString,
                position);
    }

    /**
     * Start of the current window: (page + 1) * -168 hours from now. With page 0 it is one week
     * ago, with page 1 two weeks ago.
     */
    private Date getStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, (page + 1) * pageSize);
        return calendar.getTime();
    }

    /**
     * End of the current window, page * -168 hours from now, then page advances. It must be called
     * after getStartTime for the same window, which the argument order in both query calls
     * ensures.
     */
    private Date getEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, page * pageSize);
        page++;
        return calendar.getTime();
    }


    /**
     * One list row. History and push messages set only time, state and point id; date, duration,
     * alias, description and first-of-day are filled only for rows copied from the cache.
     */
    class Message{
        private String date;
        private String time;
        private String duration;
        private boolean state;
        private String alias;
        private String dpDesc;
        private boolean isFirstDataOfDay;
        private int dpId;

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




    }

    @Override
    public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint) {
        if (epId.equalsIgnoreCase(this.epId) && message != null) {
            Message msg = new Message();
            // State comes from the message text: "false" wins, then "true", then any "1". Example:
            // a text with "true" and "1" is true; one with "0" only is false.
            if (message.contains("false")) {
                msg.setState(false);
            } else if (message.contains("true")) {
                msg.setState(true);
            } else if (message.contains("1")) {
                msg.setState(true);
            } else {
                msg.setState(false);
            }

            Calendar c = Calendar.getInstance();
            msg.setTime(date24ConvertHFormat.format(c.getTime()));
            msg.setDpId(dpId);

            // Drops move pushes without a "1" and dtap pushes containing "false"; power and other
            // points are not filtered here the way history records are.
            boolean notConform = (message.contains("move") && (!message.contains("1")))
                    | (message.contains("dtap") && message.contains("false"));

            if(!notConform){
                synchronized (listForView) {
                    // Added at the front to keep the newest-first order without re-sorting; pushed
                    // messages are not written to the cache until the next cacheMessage call.
                    listForView.add(0, msg);
                }
            }

            changeFootView();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the SDK from calling back into a destroyed fragment and its views.
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }
}
