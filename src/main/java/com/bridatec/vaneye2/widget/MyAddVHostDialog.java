/*
 * Shows a full-screen network warning popup, anchored to the given view, as soon as it is
 * constructed. The fixed type picks both the message and what the single button does. Type 1
 * reports that no WiFi was detected, and its button closes the popup and then calls reCheck on the
 * listener. Type 2 reports a weak internet signal, and its button only closes the popup. Tapping
 * popup_layout also closes it, and the window reference is then cleared for good.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MyAddVHostDialog {
    private PopupWindow mPopupWindow = null;
    private View popupRootView;
    private TextView text1;
    private TextView text2;
    private Button nextBtn;

    private Context context;
    /*
            1 wifi 手机未检测到

            2 wifi 信号不好
             */
    private int type;
    /**
     * Must be non-null when type is 1, because the button click calls reCheck on it without
     * checking.
     */
    private onCheckNetListener listener;

    public MyAddVHostDialog(Context context, View view, int type, onCheckNetListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        initDialog(view);
    }

    private void initDialog(View view) {
        popupRootView = LayoutInflater.from(context).inflate(R.layout.vhost_add_dialog, null);
        mPopupWindow = new PopupWindow(context);
        // Clears the reference however the window closes, so later dismiss calls do nothing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        text1 = (TextView) popupRootView.findViewById(R.id.text1);
        text2 = (TextView) popupRootView.findViewById(R.id.text2);
        nextBtn = (Button) popupRootView.findViewById(R.id.nextBtn);
        setTextViewAndButtonText();
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a type other than 1 or 2 the button has no effect, and the popup closes only
                // through popup_layout.
                if (type == 1) {
                    dissDialog();
                    // The popup is already gone when reCheck runs, so the listener can open a new
                    // dialog.
                    listener.reCheck();
                } else if (type == 2) {
                    dissDialog();
                }

            }
        });

        popupRootView.findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissDialog();
            }
        });

        mPopupWindow.setContentView(popupRootView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置布局宽
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置布局大小
        ColorDrawable dw = new ColorDrawable(0xa0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // With focus off and outside touches off, the back key and outside taps do not close the
        // popup; only its own click handlers do.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void setTextViewAndButtonText() {
        // For any other type no text is set, and the layout's own text stays.
        if (type == 1) {
            text1.setText("手机未检测到WiFi信号");
            text2.setText("请检查您家里的WiFi网络");
            nextBtn.setText("检测");
        } else if (type == 2) {
            text1.setText("系统显示您的互联网信号不佳");
            text2.setText("可能导致添加过程缓慢");
            nextBtn.setText("知道了");
        }
    }

    private void dissDialog() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Lets the owner close the popup. Calling it again after the popup has closed does nothing,
     * because the reference is then null.
     */
    public void dismissPopWindowDialog(){
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dissDialog();
        }
    }


    public interface onCheckNetListener {
        void reCheck();
    }
}
