/*
 * Wraps a full-screen Dialog that lists warnings through WarnAdapter. The constructor builds the
 * content view first, then the Dialog, then sizes its window to the display; the context must be
 * an Activity for the window-manager cast. Tapping the first row dismisses it, and dialog_update
 * swaps in a new adapter for fresh items.
 */
package com.bridatec.vaneye2.warn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridatec.vaneye2.R;

public class WarnDialog {
    private WarnAdapter adapter;
    private Context context;
    private Dialog dialog;
    private View dialogView;
    private OnWarmCLickListener listener;
    private ListView listview;
    private String[] items;
    private int eptype;

    public WarnDialog(Context context,String[] items,int eptype) {
        this.context = context;
        this.items = items;
        this.eptype = eptype;
        try {
            getDialogView();// 获得自定义布局
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDialogView must run before this line, because setContentView needs the view it
        // inflated.
        dialog = new Dialog(context, R.style.dialog);// 获取Dialog对象
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        // 使Dialog从窗口底部升起
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width and height come in pixels from the default display, so the window covers the
        // whole screen.
        p.height = (d.getHeight());
        p.width = (d.getWidth());
        dialogWindow.setAttributes(p);
    }

    private void getDialogView() {
        dialogView = getView(R.layout.ac_warn_layout);
        listview = (ListView) dialogView.findViewById(R.id.listview);
        adapter = new WarnAdapter(context,items,eptype);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row, the one with the icon in WarnAdapter, closes the dialog;
                // taps on other rows do nothing.
                if(position==0){
                    dismissDialog();
                }
            }
        });
    }


    private void callBack(View v) {
        listener.onClick(v);
    }

    private View getView(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public void dialog_update(String[] items){
        this.items = items;
        // A new adapter is built because WarnAdapter keeps its own reference to the array it was
        // given; eptype stays as the constructor set it.
        adapter = new WarnAdapter(context,items,eptype);
        listview.setAdapter(adapter);
    }



    public void show(boolean iscancelOut) {
        dialog.show();
        // With false, back still cancels through the constructor's setCancelable(true), but
        // outside touches and root-view taps do not.
        if (iscancelOut) {
            canceledOutside();
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void canceledOutside() {
        dialogView.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setDialogListener(OnWarmCLickListener l) {
        this.listener = l;
    }

    public interface OnWarmCLickListener {
        public void onClick(View view);
    }
}
