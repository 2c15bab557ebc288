/*
 * Binds endpoint summaries, each paired with its gateway app id, to rows of the upgrade screen
 * showing icon, name and firmware version. The icon uses the offline variant when the endpoint or
 * its gateway is offline or the gateway status is unknown. The version comes first from the
 * UpgradeInfo list stored under the gateway's app id, matched by endpoint id ignoring case. It
 * falls back to the software version from EPointFunction's detail info. Binding the first row also
 * makes the header divider visible.
 */
package com.bridatec.vaneye2.adapter.upgrade;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.DeviceUpgradeActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.GatewayFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpListAdapter extends BaseAdapter {

    private List<EPSummaryWithAppId> epVersionList = new ArrayList<EPSummaryWithAppId>();
    /**
     * Keyed by gateway app id; each list holds upgrade info for endpoints behind that gateway. The
     * constructor replaces this empty default with the caller's map.
     */
    private Map<String, ArrayList<UpgradeInfo>> checkVersionListMap = new HashMap<String, ArrayList<UpgradeInfo>>();
    private DeviceUpgradeActivity activity;
    private View epListViewHeaderDivider;
    private EPointFunction mEPointFunction;

    public EpListAdapter(DeviceUpgradeActivity activity, List<EPSummaryWithAppId> epVersionInfo, View epListViewHeaderDivider,
            Map<String, ArrayList<UpgradeInfo>> checkVersionListMap, EPointFunction mEPointFunction) {
        this.activity = activity;
        // Holds the caller's list by reference, so changes to it appear after the caller triggers
        // a redraw.
        epVersionList = epVersionInfo;
        this.epListViewHeaderDivider = epListViewHeaderDivider;

        this.checkVersionListMap = checkVersionListMap;

        this.mEPointFunction = mEPointFunction;
    }

    @Override
    public int getCount() {
        return epVersionList.size();
    }

    @Override
    public Object getItem(int pos) {
        return epVersionList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final EPSummaryWithAppId epVersinInfo = epVersionList.get(pos);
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
        // The divider is shown when row 0 is bound and is never hidden here, so it stays visible
        // afterwards.
        if (pos == 0) {
            epListViewHeaderDivider.setVisibility(View.VISIBLE);
        }

        // Status is looked up by the endpoint's gateway app id; a null result is treated the same
        // as an offline gateway.
        DeviceStatus gwStatus = GatewayFunction.getInstance(activity).getStatus(epVersinInfo.mAppId);

        // For example, an online endpoint behind an offline gateway still gets the offline icon.
        if (!epVersinInfo.mSummary.getEpStatus().isOnline() ||
                gwStatus == null || !gwStatus.isOnline()) {

            holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epVersinInfo.mSummary
                    .getEpType()));
        } else {
            holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epVersinInfo.mSummary.getEpType()));
        }

        // The alias wins; a null or empty alias falls back to the raw endpoint id.
        if (!TextUtils.isEmpty(epVersinInfo.mSummary.getEpStatus().getAlias())) {
            holder.ep_name.setText(epVersinInfo.mSummary.getEpStatus().getAlias());
        } else {
            holder.ep_name.setText(epVersinInfo.mSummary.getEpId());
        }

        boolean verMatch = false;
        // A missing key yields null and skips straight to the detail-info fallback.
        ArrayList<UpgradeInfo> upgradList = checkVersionListMap.get(epVersinInfo.mAppId);
        if (upgradList != null) {
            for (UpgradeInfo upgrade : upgradList) {
                // Entries with an empty current version are skipped, so a later entry for the same
                // endpoint can still match; the first non-empty one wins.
                if (!TextUtils.isEmpty(upgrade.getVerEpId()) &&
                        upgrade.getVerEpId().equalsIgnoreCase(epVersinInfo.mSummary.getEpId())) {
                    if (!TextUtils.isEmpty(upgrade.getVerCurrent())) {
                        verMatch = true;
                        holder.ep_version.setText(upgrade.getVerCurrent());
                        break;
                    }
                }
            }
        }
        // Writing an empty string when no detail info exists keeps a recycled row from showing a
        // previous row's version.
        if (!verMatch) {
            EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(epVersinInfo.mSummary.getEpId());
            String version = (epInfo != null) ? epInfo.getSwVersion() : "";
            holder.ep_version.setText(version);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView ep_icon;
        private TextView ep_name;
        private TextView ep_version;
    }
}
