/*
 * Shows gateway broadcasts in a list, one row per entry with its alias and an add button. A tap on
 * the button hands the row position to the listener. The list passed in is read directly, so its
 * size and order at each redraw decide the rows.
 */
package com.bridatec.vaneye2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<GatewayBroadcast> mDeviceList;
    private OnDeviceListAdapterListener mListener;

    public DeviceListAdapter(Context context, List<GatewayBroadcast> deviceList,
            OnDeviceListAdapterListener listener) {
        mContext = context;
        mDeviceList = deviceList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mDeviceList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every item reports id 0, so ids cannot tell rows apart; only the position identifies an
        // entry.
        return 0;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        final ViewHolder holder;
        // A layout is inflated only when no recycled row is offered; recycled rows keep their
        // views in the ViewHolder tag, which avoids repeated findViewById calls.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.add_dev_list_item, null);
            holder = new ViewHolder();
            holder.devName = (TextView) v.findViewById(R.id.dev_name);
            holder.addDevBtn = (ImageView) v.findViewById(R.id.add_dev);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The click listener is set again on every bind, because a recycled row would otherwise
        // report the position it showed before.
        holder.addDevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(pos);
            }
        });
        GatewayBroadcast bc = mDeviceList.get(pos);
        holder.devName.setText(bc.getAlias());
        return v;
    }

    class ViewHolder {

        private ImageView addDevBtn;

        private TextView devName;
    }

    public interface OnDeviceListAdapterListener {
        void onItemClick(int pos);
    }
}
