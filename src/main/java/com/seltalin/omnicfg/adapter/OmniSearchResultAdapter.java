/*
 * Shows a list of device names with the platform's one-line item layout, whose root is a single
 * TextView. The list is kept by reference, so the caller changes it and then calls
 * notifyDataSetChanged for the rows to follow.
 */
package com.seltalin.omnicfg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The devices found by the search, one name a row.
 */
public class OmniSearchResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> devices;

    public OmniSearchResultAdapter(Context context, List<String> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated once per row view and reused through convertView afterwards; the cast below
            // relies on simple_list_item_1 having a TextView as its root.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(devices.get(position));
        return convertView;
    }
}
