/*
 * Lists UPnP devices for an Android list widget and starts DLNAService as soon as the adapter is
 * built. The constructor keeps the caller's list and, when that list is null or empty, adds one
 * null entry, so a new adapter reports at least one row. Count, item and id are then read straight
 * from that list. An inner RelativeLayout builds a row with a name on the left and a check image
 * on the right, spaced in dp converted through CUtil.
 */
package com.bridatec.vaneye2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.charonchui.cyberlink.service.DLNAService;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DLNADevicesAdapter extends BaseAdapter {
  //--------------------------------------------------
  // Members
  //--------------------------------------------------
  

  private Context             context;

  /**
   * This starting list is always replaced in the constructor, either by the caller's list or by a
   * new one when that is null.
   */
  private List<Device> devices = new ArrayList<Device>();

  //--------------------------------------------------
  // Constructor
  //--------------------------------------------------
  public DLNADevicesAdapter(Context context,final List<Device> devices) {
    super();

    this.context = context;
    // The service is started on every construction; Android delivers a repeated start to the
    // running instance rather than creating a second one.
    context.startService(new Intent(context, DLNAService.class));

      // The adapter holds the caller's own list object, so an empty list passed in gets the null
      // placeholder added below.
      this.devices = devices;
    if (this.devices == null || this.devices.size() == 0) {
      if (this.devices == null) {
        this.devices = new ArrayList<Device>();
      }
      // The placeholder makes getCount return 1 and getItem(0) return null, so readers of the
      // items must allow a null Device.
      this.devices.add(null);
    }
  }

  //--------------------------------------------------
  // @Override BaseAdapter
  //--------------------------------------------------  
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
    // The row position doubles as the id, so ids shift when entries are inserted or removed.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    return convertView;
  }

  //--------------------------------------------------
  // View
  //--------------------------------------------------
  
  class AdapterView extends RelativeLayout {
    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------
    public AdapterView(Context context,String name,int postion) {
      super(context);

      LayoutParams layoutParams;
      layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      // text view
      TextView tv = new TextView(context);
      tv.setText(name);
      // 6 dp is converted to pixels so the padding scales with screen density.
      int value = CUtil.dp2px(context, 6);
      tv.setPadding(0, value, 0, value);
      layoutParams.leftMargin = CUtil.dp2px(context,6);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      addView(tv, layoutParams);

      ImageView iv = new ImageView(context);
      iv.setImageResource(R.drawable.scene_selected);
      layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      // The check image is pinned to the right edge and centred vertically, opposite the
      // left-aligned name.
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.rightMargin = CUtil.dp2px(context,6);

      addView(iv, layoutParams);

        String localName = "";
        if (localName.equals(name)) {
            iv.setVisibility(VISIBLE);
        } else {
            iv.setVisibility(INVISIBLE);
        }
    }
  }
}
