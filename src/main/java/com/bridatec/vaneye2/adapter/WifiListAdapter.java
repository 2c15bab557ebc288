/*
 * Binds Wi-Fi scan results to list rows for setup. Each row shows the SSID, whether the network is
 * encrypted, signal bars, and a check mark when its SSID equals the one stored in DefaultSP.
 * Clicking a row stores that SSID and then calls onItemClick. Binding a row whose SSID matches the
 * stored one calls onItemSelected. New scan data comes in through notifyDataSetChanged(list, map),
 * which swaps both references before the list view rebinds its rows.
 */
package com.bridatec.vaneye2.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.List;
import java.util.Map;

public class WifiListAdapter extends BaseAdapter {

    // context
    private Context mContext;
    // wifi列表
    private List<ScanResult> mWifiList;
    /**
     * Keyed by SSID; a value above 0 counts as encrypted, while 0, a negative value or a missing
     * key shows as unencrypted.
     */
    private Map<String, Integer> mWifiAuthModeMap;

    /**
     * Used from getView and row clicks without a null check, so it must be non-null.
     */
    private OnWifiListAdapterAdapterListener mListener;

    /**
     * 构造方法
     * @param context - context
     * @param wifiList - wifi列表数据
     * @param wifiAuthModeMap - SSID对应的加密方式
     * @param listener - 点击与选中回调
     */
    public WifiListAdapter(Context context, List<ScanResult> wifiList, Map<String, Integer> wifiAuthModeMap,
            OnWifiListAdapterAdapterListener listener) {
        mContext = context;
        mWifiList = wifiList;
        mWifiAuthModeMap = wifiAuthModeMap;
        mListener = listener;
    }

    /**
     * Replaces both references, without copying, before requesting a redraw, so the following
     * getView calls read the new list and map together.
     */
    public void notifyDataSetChanged(List<ScanResult> wifiList, Map<String, Integer> wifiAuthModeMap) {
        mWifiList = wifiList;
        mWifiAuthModeMap = wifiAuthModeMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Child views are inflated and looked up only for a new row; recycled rows already carry
        // their ViewHolder in the tag.
        if (convertView == null) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.guide_wifi_item, null);
            ViewHolder holder = new ViewHolder();
            holder.wifiSsid = (TextView) v.findViewById(R.id.wifi_name);
            holder.wifiAuthIcon = (ImageView) v.findViewById(R.id.icon_wifi_auth);
            holder.wifiAuth = (TextView) v.findViewById(R.id.text_wifi_auth);
            holder.wifiSignal = (ImageView) v.findViewById(R.id.wifi_signal_icon);
            holder.wifi_selected = (ImageView) v.findViewById(R.id.wifi_selected);
            holder.holderLayout = (RelativeLayout) v.findViewById(R.id.wifi_item_layout);
            v.setTag(holder);
            convertView = v;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // 每次绑定时重设点击事件，保证复用的item对应当前位置
        holder.holderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SSID is stored before the listener runs, so the listener and the next
                // bindings see the new selection through getSSID; the list is read at click time,
                // so pos indexes whatever list is current then.
                DefaultSP.getInstance(mContext).putSSID(mWifiList.get(pos).SSID);
                mListener.onItemClick(pos);
            }
        });
        holder.wifiSsid.setText(mWifiList.get(pos).SSID);
        // The result is dereferenced with equals, so getSSID must not return null.
        String selectWifiSSId = DefaultSP.getInstance(mContext).getSSID();
        if (selectWifiSSId.equals(mWifiList.get(pos).SSID)) {
            holder.wifi_selected.setVisibility(View.VISIBLE);
            // Fires on every bind of the selected row, including when it scrolls back into view,
            // so the listener can get the same position many times.
            mListener.onItemSelected(pos);
        } else {
            holder.wifi_selected.setVisibility(View.GONE);
        }
        // 判断是否加密
        if (mWifiAuthModeMap.containsKey(mWifiList.get(pos).SSID)) {
            int authMode = mWifiAuthModeMap.get(mWifiList.get(pos).SSID);
            holder.wifiAuth.setText(authMode > 0 ? "加密" : "未加密");

            holder.wifiAuthIcon.setVisibility(authMode > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.wifiAuth.setText("未加密");
            holder.wifiAuthIcon.setVisibility(View.GONE);
        }

        // With 100 levels the RSSI is mapped into 0..99, which batterySignalState then buckets
        // into four icons.
        int nSigLevel = WifiManager.calculateSignalLevel(mWifiList.get(pos).level, 100);

        batterySignalState(nSigLevel, holder.wifiSignal);
        return convertView;
    }

    class ViewHolder {
        private TextView wifiSsid;
        private ImageView wifiAuthIcon;
        private TextView wifiAuth;
        private ImageView wifiSignal;
        private ImageView wifi_selected;

        private RelativeLayout holderLayout;
    }

    @SuppressWarnings("deprecation")
    private void batterySignalState(int nSigLevel, ImageView signal) {
        // The array must hold at least four drawables, ordered from weakest to strongest; it is
        // recycled after one lookup.
        TypedArray signalArray = mContext.getResources().obtainTypedArray(R.array.wifi_signal_state);

        // Buckets: 91..99 gives index 3, 51..90 index 2, 11..50 index 1, 0..10 index 0; for
        // example, a level of 60 selects index 2.
        if (nSigLevel > 90) { // full bars
            signal.setImageDrawable(signalArray.getDrawable(3));
        } else if (nSigLevel > 50) { // 3/4 bars
            signal.setImageDrawable(signalArray.getDrawable(2));
        } else if (nSigLevel > 10) { // 1/2 bars
            signal.setImageDrawable(signalArray.getDrawable(1));
        } else { // almost empty
            signal.setImageDrawable(signalArray.getDrawable(0));
        }
        signalArray.recycle();
    }

    /**
     * Both callbacks receive adapter positions into the current scan list.
     */
    public interface OnWifiListAdapterAdapterListener {
        void onItemClick(int position);

        void onItemSelected(int position);
    }
}
