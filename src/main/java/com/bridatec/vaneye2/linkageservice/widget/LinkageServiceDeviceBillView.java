/*
 * Clickable row that, once given a device id and type through setDeviceData, opens
 * LinkageServiceDeviceBillsActivity with both values as extras when its inner view is tapped. The
 * attribute constructor inflates the layout, finds the label, wires the click and keeps the
 * context the click handler later uses to start the activity. setTextSize and setTextColor only
 * style the label.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.LinkageServiceDeviceBillsActivity;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

public class LinkageServiceDeviceBillView extends RelativeLayout implements View.OnClickListener {
    
    private TextView view_name;
    private String ep_id;
    private String ep_type;

    private Context context;
    public LinkageServiceDeviceBillView(Context context) {
        super(context);
    }
    
    public LinkageServiceDeviceBillView(Context context, AttributeSet attrs){
        super(context,attrs);
        // Attaching the inflated layout to this view (attachToRoot true) lets the findViewById
        // calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.linkage_service_device_bill_view, this, true);
        view_name = (TextView) findViewById(R.id.view_name);
        
        View view = findViewById(R.id.view);
        view.setOnClickListener(this);
        
        this.context = context;
    }
    
    /**
     * Call this before a tap can do anything; a null or empty id or type turns onClick into a
     * no-op.
     */
    public void setDeviceData(String ep_id,String ep_type){
        this.ep_id = ep_id;
        this.ep_type = ep_type;
    }
    
    public void setTextSize(float textsize){
        view_name.setTextSize(textsize);
    }
    
    /**
     * Takes any string Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a color name;
     * anything else throws IllegalArgumentException.
     */
    public void setTextColor(String text_color){
        view_name.setTextColor(Color.parseColor(text_color));
    }
    
    @Override
    public void onClick(View v) {
        // open the device bills screen
        if(context!=null && !TextUtils.isEmpty(ep_id) && !TextUtils.isEmpty(ep_type)){
            // Both extras use the shared LinkageServiceUtil key constants.
            Intent intent = new Intent(context,LinkageServiceDeviceBillsActivity.class);
            intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_ID, ep_id);
            intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_TYPE, ep_type);
            context.startActivity(intent);
        }
    }

}
