/*
 * Pages a list of gas-meter endpoint controls as cards, with the final page acting as an entry for
 * adding a meter. instantiateItem inflates a new card for each page and fills it in. User and
 * meter numbers come from the endpoint's JSON meta data, and the reading and balance come from its
 * data points. It also attaches a click handler that starts either GasMeterAddActivity or
 * GasMeterMainActivity. The inflated view itself is the page key, which isViewFromObject and
 * destroyItem rely on. The adapter reads the caller's list directly rather than keeping its own
 * copy.
 */
package com.bridatec.vaneye2.fragment.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.gasmeter.GasMeterAddActivity;
import com.bridatec.vaneye2.gasmeter.GasMeterMainActivity;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.text.DecimalFormat;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {
    Context mContext;
    private LayoutInflater mInflater;
    private List<CommEpCtrl> listForView;

    public GalleryPagerAdapter(Context context, List<CommEpCtrl> listForView) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listForView = listForView;
    }

    @Override
    public int getCount() {
        // The page count includes the add card, because the last list index is shown as that card
        // and not as a meter.
        return listForView.size();
    }


    private int selectItem;

    public void setSelectItem(int selectItem) {
        // The pager is only asked to refresh when the value actually changes.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == arg1;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because every key object handed out by instantiateItem is the inflated
        // View.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The card is inflated without a parent and added to the container once it has been
        // populated.
        View convertView = mInflater.inflate(R.layout.gas_meter_fragment_card_item, null);

        TextView user_number = (TextView) convertView.findViewById(R.id.user_number);
        TextView meter_number = (TextView) convertView.findViewById(R.id.meter_number);
        TextView gas_consumption = (TextView) convertView.findViewById(R.id.gas_consumption);
        TextView meter_balance_amt = (TextView) convertView.findViewById(R.id.meter_balance_amt);
        TextView add_gas_meter = (TextView) convertView.findViewById(R.id.add_gas_meter);
        View content = convertView.findViewById(R.id.content);
        View layout = convertView.findViewById(R.id.layout);


        // The last page is the "add gas meter" card
        if (position == listForView.size() - 1) {
            add_gas_meter.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        } else {
            add_gas_meter.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            // The element at the last index is never read for display, so the caller's list needs
            // one trailing entry beyond the real meters.
            CommEpCtrl commEpCtrl = listForView.get(position);
            // meta_datas holds JSON that is parsed into MetaDatas to obtain the user and meter
            // numbers.
            MetaDatas metadatas = FastJsonTools.createJsonBean(commEpCtrl.getMeta_datas(), MetaDatas.class);
            String userNo = metadatas.getUserNo();
            String meterNo = metadatas.getMeterNo();
            user_number.setText("户号:" + userNo);
            meter_number.setText("表号:" + meterNo);
            List<DpContentInfo> dps = commEpCtrl.getSummary().getDperrorList();
            // A value stays 0 when its data point is missing, and that shows as 0.000 or 0.00. The
            // value -1 marks a data point that could not be read, and that shows as "--".
            int meterReading = 0;
            int meterBalanceAmt = 0;
            // Data point id 5 supplies the reading and id 1 supplies the balance. If an id occurs
            // more than once, the later entry wins.
            for (DpContentInfo info : dps) {
                if (Integer.valueOf(info.getDp_id()) == 5) {
                    try {
                        // Unboxing the map value means a missing key or a non-Integer value
                        // throws, and the catch turns that into the -1 marker.
                        meterReading = (int) info.getData_value().get("meterReading");
                    } catch (Exception e) {
                        meterReading = -1;
                        e.printStackTrace();
                    }
                } else if (Integer.valueOf(info.getDp_id()) == 1) {
                    try {
                        // The balance goes through toString and Integer.valueOf, so both numeric
                        // strings and Integer values are accepted.
                        meterBalanceAmt = Integer.valueOf(info.getData_value().get("meterBalanceAmt").toString());
                    } catch (Exception e) {
                        meterBalanceAmt = -1;
                        e.printStackTrace();
                    }
                }
            }


            if (meterReading == -1) {
                gas_consumption.setText("--");
            } else {
                // The reading is stored in thousandths: 12345 becomes 12.345 and is shown with
                // three decimals.
                double Gas_consumption = Double.valueOf(meterReading + "") / 1000.0;
                gas_consumption.setText(new DecimalFormat("0.000").format(Gas_consumption) + "");
            }

            if (meterBalanceAmt == -1) {
                meter_balance_amt.setText("--");
            } else {
                // The balance is stored in ten-thousandths: 250000 becomes 25.0 and is shown as
                // 25.00.
                double Meter_balance_amt = Double.valueOf(meterBalanceAmt + "") / 10000.0;
                meter_balance_amt.setText(new DecimalFormat("0.00").format(Meter_balance_amt) + "");
            }
        }


        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("position ------- > " + position);
                // This repeats the last-page test, so the add card opens the add screen and every
                // other card opens its meter.
                if (position == listForView.size() - 1) {
                    Intent gm = new Intent();
                    gm.setClass(mContext, GasMeterAddActivity.class);
                    gm.putExtra("isFirstGuide", false);
                    gm.putExtra("ep_type", EpConstants.GAS_METER);
                    mContext.startActivity(gm);
                } else {
                    // The meter is passed as online only if the endpoint summary reports online
                    // and the gateway status looked up by app id exists and is online as well.
                    CommEpCtrl epItem = listForView.get(position);
                    boolean isOnline = false;
                    DeviceStatus status = GatewayFunction.getInstance(null).getStatus(epItem.getAppId());
                    if (epItem.getSummary().getEpStatus().isOnline() && status != null && status.isOnline()) {
                        isOnline = true;
                    }

                    Intent intent = new Intent(mContext, GasMeterMainActivity.class);
                    intent.putExtra("gw_id", "");
                    intent.putExtra("app_id", epItem.getAppId());
                    intent.putExtra("ep_id", epItem.getSummary().getEpId());
                    intent.putExtra("ep_type", epItem.getSummary().getEpType());
                    Bundle bundle = new Bundle();
                    // The endpoint control travels as a Serializable extra, which requires
                    // CommEpCtrl to implement Serializable.
                    bundle.putSerializable("commepctrl", epItem);
                    intent.putExtra("ep_online", isOnline);
                    intent.putExtras(bundle);

                    mContext.startActivity(intent);
                }
            }
        });

        // The view has to be added to the container before it is returned, because the pager then
        // matches it back through isViewFromObject.
        container.addView(convertView);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.user_number)
        TextView user_number;

        @ViewInject(R.id.meter_number)
        TextView meter_number;

        @ViewInject(R.id.gas_consumption)
        TextView gas_consumption;

        @ViewInject(R.id.meter_balance_amt)
        TextView meter_balance_amt;

        @ViewInject(R.id.add_gas_meter)
        TextView add_gas_meter;

        @ViewInject(R.id.content)
        View content;

        @ViewInject(R.id.layout)
        View layout;

    }
}
