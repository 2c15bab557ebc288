/*
 * Binds gateway records to rows on the upgrade screen, reusing the endpoint row layout. The icon
 * and its transparency come from the ability bits and online flag of the gateway's DeviceStatus,
 * looked up by app id. The name comes from the alias in the record's JSON meta_datas, with the
 * status alias as a fallback. The version comes from the gateway summary. Binding the first row
 * reveals the header divider.
 */
package com.bridatec.vaneye2.adapter.upgrade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.datasdk.api.domain.DeviceSummary;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.DeviceUpgradeActivity;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;

import java.util.ArrayList;
import java.util.List;

public class GWListAdapter extends BaseAdapter {

    private List<Gataway> mGwDataList = new ArrayList<Gataway>();

    private DeviceUpgradeActivity activity;
    private View epListViewHeaderDivider;

    public GWListAdapter(List<Gataway> dataList, View epListViewHeaderDivider,
            DeviceUpgradeActivity activity) {
        // Holds the caller's list by reference rather than the empty default.
        mGwDataList = dataList;
        this.epListViewHeaderDivider = epListViewHeaderDivider;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mGwDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mGwDataList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final Gataway gataway = mGwDataList.get(pos);

        if (convertView == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.ep_version_item, null);
            ViewHolder holder = new ViewHolder();
            holder.ep_icon = (ImageView) v.findViewById(R.id.ep_icon);
            holder.ep_name = (TextView) v.findViewById(R.id.ep_name);
            holder.ep_version = (TextView) v.findViewById(R.id.ep_version);
            v.setTag(holder);
            convertView = v;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Shown on the first bind of row 0 and never hidden again by this adapter.
        if (pos == 0) {
            epListViewHeaderDivider.setVisibility(View.VISIBLE);
        }

        DeviceStatus gwStatus = GatewayFunction.getInstance(activity).getStatus(gataway.getApp_id());

        // Bit 0 marks a gateway and bit 1 selects the full model; ability 3 (binary 11) gives the
        // full gateway icon, ability 1 the mini one, and ability 0 or a null status the Wi-Fi
        // icon.
        if (gwStatus != null && ((gwStatus.getAbility() & 0x01) > 0)) {
            if (((gwStatus.getAbility() >> 1) & 0x01) > 0) {
                holder.ep_icon.setImageResource(R.drawable.vane_gateway_small);
            } else {
                holder.ep_icon.setImageResource(R.drawable.vane_mini_gateway_small);
            }
        } else {
            holder.ep_icon.setImageResource(R.drawable.vane_wifi_small);
        }

        // Both branches come to the same rule: alpha 255 when a status exists and is online, 128
        // otherwise, including a null status.
        if (gwStatus != null && (gwStatus.getAbility() & 0x01) > 0 && ((gwStatus.getAbility() >> 1) & 0x01) > 0) {

            if (gwStatus.isOnline()) {
                holder.ep_icon.setAlpha(255);
            } else {
                holder.ep_icon.setAlpha(128);
            }
        } else if (gwStatus != null && gwStatus.isOnline()) {
            holder.ep_icon.setAlpha(255);
        } else {
            holder.ep_icon.setAlpha(128);
        }

        // The JSON is parsed on every bind; if parsing yields null and there is no status either,
        // the name text is left as it was.
        MetaDatas metadatas = FastJsonTools.createJsonBean(gataway.getMeta_datas(), MetaDatas.class);
        if (metadatas != null) {
            holder.ep_name.setText(metadatas.getGw_alias());
        } else if (gwStatus != null) {
            holder.ep_name.setText(gwStatus.getAlias());
        }

        DeviceSummary gwSummary = GatewayFunction.getInstance(activity).getGatewaySummary(gataway.getApp_id());
        // An empty string is shown when no summary exists, so a recycled row does not keep an old
        // version.
        String version = (gwSummary != null) ? gwSummary.getSwVersion() : "";
        holder.ep_version.setText(version);

        return convertView;
    }

    class ViewHolder {
        private ImageView ep_icon;
        private TextView ep_name;
        private TextView ep_version;
    }
}
