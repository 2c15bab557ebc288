/*
 * Shows a newest-first list of history and live on/off messages for hotsale endpoints. When the
 * view is created, getDpInfo takes the data-point list of the first endpoint, from the SDK cache
 * or by request. getHistory then starts one chain per hotsale endpoint that asks the SDK for the
 * last twelve hours of data point 1, then 2, and so on up to the data-point count. Each successful
 * response adds its records to listForView and re-sorts it. Pushed messages for the endpoint
 * queried last go to the front of the same list, and MyAdapter renders that list.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MsgListFragment extends BaseFragment implements VaneDataSdkListener.onDataPushMessageReceivedListener {

    /**
     * Android re-creates fragments through a public no-argument constructor, so all state is built
     * in onCreateView instead of being passed in.
     */
    public MsgListFragment(){}

    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * One SDK instance serves the cached dp lists, the history queries and the push registration.
     */
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    /**
     * Filled in getDpInfo; getHistory walks it to find hotsale endpoints, while only its first
     * entry supplies the dp list.
     */
    private List<EPointFunction.EPSummaryWithAppId> epList;
    private EPointFunction.EPSummaryWithAppId epSummary;
    private List<Message> listForView = new ArrayList<Message>();
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Overwritten by every getHistoryWithDpId call, so with several hotsale endpoints epId and
     * epType describe the one queried last; the push filter reads epId and the adapter's
     * descriptions read epType.
     */
    private String epId;
    private int epType;//设备类型
    /**
     * Last dp id a chain queries: with 3 dps a chain asks for 1, 2, 3. With 0 it still asks for dp
     * 1 once, then stops because 1 < 0 is false.
     */
    private int dpLength = 0;//dp长度
    private int currDpId = 1;

    /**
     * Each getEndTime call advances this, but getHistoryWithDpId restores it after querying, so
     * every dp in the chain asks for the same window as dp 1 did.
     */
    private int page = 0;
    /**
     * Hours per window, negative so that adding it to the current time moves backwards; see
     * getStartTime.
     */
    private final int pageSize  = -12;

    /**
     * Resets page and listForView before loading, so a re-created view starts from the newest
     * window without rows left from an earlier view.
     */
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        View rootView = inflater.inflate(R.layout.hotsale_msg_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.historyListView);
        // The adapter must exist before getDpInfo runs, because every history response and push
        // calls notifyDataSetChanged on it.
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        page = 0;
        listForView.clear();

        getDpInfo();//得到dp历史数据

        scrollListView();
        return rootView;
    }

    /**
     * The listener's callbacks are empty, so scrolling loads no further windows.
     */
    private void scrollListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void getDpInfo() {
        epList = EPointFunction.getInstance(getActivity()).getEPointList();
        // With no endpoints nothing is queried and only pushed messages can appear.
        if (epList == null || epList.size() == 0) return;
        List<DPInfo> dpInfos = client.getDPList(epList.get(0).mSummary.getEpId());
        // The first endpoint's dp list is used even when hotsale endpoints differ, and its size
        // bounds the chain of every hotsale endpoint.
        if (dpInfos.size() != 0) {//使用已有的dp列表
            getHistory(dpInfos);
        } else {
            // The failure callback is empty, so a failed request leaves the list without history.
            client.queryDPInfoList(epList.get(0).mAppId, epList.get(0).mSummary.getEpId(),
                    new VaneDataSdkListener.onDPInfoListRequestListener() {
                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onRequestFailed(String code, String msg) {
                        }

                        @Override
                        public void onDPInfoListRequestSuccess(DPInfoListResponse dpInfoListResponse) {
                            getHistory(dpInfoListResponse.getDpInfoList());
                        }
                    });
        }
    }

    /**
     * This records the dp count for the chain and then starts a chain at dp 1 for every hotsale
     * endpoint. epSummary ends up as the last matching endpoint, and each chain keeps querying its
     * own endpoint.
     */
    private void getHistory(List<DPInfo> dpInfos) {
        dpLength = dpInfos.size();
        for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : epList) {
            if (CUtil.isHotsaleType(epSummaryWithAppId)) {
                epSummary = epSummaryWithAppId;
                getHistoryWithDpId(epSummary, 1);//获得第一个dp的历史数据
            }

        }
    }

    /**
     * Queries one dp of one endpoint for the current window; its success callback appends the
     * records, re-sorts, and calls itself for the next dp until dpLength is reached, so dps are
     * fetched one after another, not in parallel.
     */
    private void getHistoryWithDpId(final EPointFunction.EPSummaryWithAppId epSummaryWithAppId, final int dpId) {

        epType = epSummaryWithAppId.mSummary.getEpType();
        epId = epSummaryWithAppId.mSummary.getEpId();
        System.out.println("dpId: " + dpId);
        // Saved so the page increment made by getEndTime can be undone below.
        final int queryPage = page;
        client.queryDPDataInPeriodTime(epSummaryWithAppId.mAppId, epSummaryWithAppId.mSummary.getEpId(),
                dpId, getStartTime(), getEndTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestFailed(String code, String message) {
                    }

                    @Override
                    public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse dpDataInPeriodTimeResponse) {
                        // Several chains can add to the shared list, so adding, sorting and
                        // chaining happen under one lock.
                        synchronized (listForView) {
                            Log.d("resp.getDPHistroyDataList().size(): ", "resp.getDPHistroyDataList().size(): "
                                    + dpDataInPeriodTimeResponse.getDPHistroyDataList().size());
                            for (DPHistroyData histroyData : dpDataInPeriodTimeResponse.getDPHistroyDataList()) {
                                Message message = new Message();
                                // The server's record name carries a T between date and time;
                                // replacing it gives the yyyy-MM-dd HH:mm:ss text that
                                // stringToDate parses for sorting and display.
                                message.setTime(histroyData.getName().replace("T", " "));

                                // The first key found decides the row: move gives dp 1, open dp 2,
                                // power dp 4, shake dp 5; an alarm row keeps dp 0.
                                if (histroyData.getDataMap().containsKey("move")) {
                                    // The value is compared as text, so an Integer 0 or a String
                                    // "0" means off and any other value, such as 1, means on.
                                    if (("" + histroyData.getDataMap().get("move")).equals("0")) {
                                        message.setState(false);
                                    } else {
                                        message.setState(true);
                                    }
                                    message.setDpId(1);
                                } else if (histroyData.getDataMap().containsKey("open")) {
                                    // The cast requires a Boolean value under this key.
                                    message.setState((Boolean) (histroyData.getDataMap().get("open")));
                                    message.setDpId(2);
                                } else if (histroyData.getDataMap().containsKey("power")) {
                                    message.setState((Boolean) (histroyData.getDataMap().get("power")));
                                    message.setDpId(4);
                                } else if (histroyData.getDataMap().containsKey("shake")) {
                                    // Only the dp id is set, so shake rows always show the default
                                    // off state.
                                    message.setDpId(5);//震动
                                } else if (histroyData.getDataMap().containsKey("alarm")) {
                                    message.setState((Boolean) (histroyData.getDataMap().get("alarm")));
                                }

                                listForView.add(message);
                                System.out.println("listForView.size(): " + listForView.size());
                            }

                            // The whole list is re-sorted each time, so earlier rows and pushed
                            // rows are merged newest first; equal times compare as 0.
                            Collections.sort(listForView, new Comparator<Message>() {
                                @Override
                                public int compare(Message message1, Message message2) {
                                    return stringToDate(message1.getTime()).getTime() > stringToDate(message2
                                            .getTime()).getTime() ? -1 : stringToDate(message1.getTime()).getTime() < stringToDate(message2.getTime()).getTime() ? 1 : 0;
                                }
                            });

                            // Chains to the next dp only from inside a success, so a failed dp
                            // ends that endpoint's chain.
                            if (dpId < dpLength) {
                                currDpId = dpId + 1;
                                getHistoryWithDpId(epSummaryWithAppId, dpId + 1);//再获取下一个dp的历史数据
                            } else {
                                currDpId = 1;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        // Puts page back to its value before this call, keeping every query on the same
        // twelve-hour window.
        page = queryPage;
    }

    /**
     * parse with a ParsePosition returns null instead of throwing when the text does not match
     * yyyy-MM-dd HH:mm:ss; a new formatter is made on each call.
     */
    private Date stringToDate(String time) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(time, pos);
    }

    /**
     * One list row; the adapter reads its time, state and dpId.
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

        public void setFirstDataOfDay(boolean firstDataOfDay) {
            isFirstDataOfDay = firstDataOfDay;
        }

        public int getDpId() {
            return dpId;
        }

        public void setDpId(int dpId) {
            this.dpId = dpId;
        }
    }

    /**
     * Renders listForView directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listForView.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row's ViewHolder when a recycled view is passed in, so findViewById runs
            // only once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hotsale_msg_item, null);
                holder.hotsaleDay = (TextView) convertView.findViewById(R.id.hotsaleDay);
                holder.hotsaleSwitch = (TextView) convertView.findViewById(R.id.hotsaleSwitch);
                holder.hotsaleTime = (TextView) convertView.findViewById(R.id.hotsaleTime);
                // The description text goes into the view with id hotsaleDuration.
                holder.hotsaleDesc = (TextView) convertView.findViewById(R.id.hotsaleDuration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            showDayView(position, holder);//显示天
            showDpState(position, holder);//显示时间和状态
            // Uses the fragment-wide epType, so every row is described with the type of the
            // endpoint queried last.
            holder.hotsaleDesc.setText(MsgDesc.getMsgDpDesc(epType, listForView.get(position).getDpId()));//dp描述

            return convertView;
        }

        /**
         * Shows the time of day with the shared HH:mm:ss formatter; a true state shows 开 with its
         * drawable, false shows 关.
         */
        private void showDpState(int position, ViewHolder holder) {
            holder.hotsaleTime.setText(sdf.format(stringToDate(listForView.get(position).getTime())));
            if (listForView.get(position).isState()) {
                holder.hotsaleSwitch.setText("开");
                holder.hotsaleSwitch.setBackgroundResource(R.drawable.device_window_log_kai);
            } else {
                holder.hotsaleSwitch.setText("关");
                holder.hotsaleSwitch.setBackgroundResource(R.drawable.device_window_log_guan);
            }
        }

        /**
         * Prints the day of month only on the first row of each day: with rows from the 05th, 05th
         * and 04th, the second row's day is blanked because it matches the row above.
         */
        private void showDayView(int position, ViewHolder holder) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
            holder.hotsaleDay.setText(simpleDateFormat.format(stringToDate(listForView.get(position).getTime())));
            if (position != 0 && simpleDateFormat.format(stringToDate(listForView.get(position).getTime())).equals
                    (simpleDateFormat.format(stringToDate(listForView.get(position - 1).getTime())))) {
                holder.hotsaleDay.setText("");
            }
        }

        class ViewHolder {
            public TextView hotsaleDay;
            public TextView hotsaleTime;
            public TextView hotsaleSwitch;
            public TextView hotsaleDesc;
        }
    }

    /**
     * Start of the window: with page 0 it is now plus (0 + 1) × −12 hours, i.e. twelve hours ago;
     * with page 1 it is twenty-four hours ago.
     */
    private Date getStartTime() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR, (page + 1)*pageSize);
        return now.getTime();
    }

    /**
     * End of the window: page × −12 hours from now, so page 0 gives now and page 1 gives twelve
     * hours ago. It increments page as a side effect, which the caller must undo.
     */
    private Date getEndTime() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR, page*pageSize);
        page++;
        return now.getTime();
    }

    /**
     * Adds a live row for the endpoint in epId; dp 3 and null messages are ignored.
     */
    @Override
    public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint) {
        if (TextUtils.equals(epId, this.epId) && message != null && dpId != 3) {
            Message msg = new Message();
            if(message.contains("false")) {
                msg.setState(false);
            }else {
                msg.setState(true);
            }
            // This check sets the final state: any message containing the character 0 or the word
            // false gives off, and anything else, such as true, gives on.
            if (message.contains("0") || message.contains("false")) {
                msg.setState(false);
            } else {
                msg.setState(true);
            }
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Stamped with the local receive time in the same pattern stringToDate expects, so the
            // row can be displayed and sorted.
            msg.setTime(sdf.format(c.getTime()));
            msg.setDpId(dpId);
            // Inserted at the front to match the newest-first order.
            listForView.add(0, msg);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }
}
