/*
 * Drop-down filter menu of seven radio buttons that checks one button at the start and passes
 * every button click to the caller's listener. The caller picks the starting button by its index
 * in buttons, and the listener receives the clicked button, whose id tells which filter it is. The
 * window spans the screen width and wraps its height. A touch released below the bottom of
 * pop_layout dismisses it, and getView exposes the inflated root.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.bridatec.vaneye2.R;

public class MyServiceFilterPopupWindow extends PopupWindow {

    private View mView;
    /**
     * Order matters because the constructor's button_num indexes this array: 0 is filter_all and 6
     * is filter_unoverdue, and any index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private int[] buttons = {R.id.filter_all,R.id.filter_free,R.id.filter_charge,R.id.filter_activate,
            R.id.filter_unactivate,R.id.filter_overdue,R.id.filter_unoverdue};

    @SuppressWarnings("deprecation")
    public MyServiceFilterPopupWindow(Activity context, View.OnClickListener itemsOnClick,int button_num) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.linkage_service_filter_popup_window, null);
        RadioButton btn = (RadioButton) mView.findViewById(buttons[button_num]);
        btn.setChecked(true);
        // Item clicks go only to itemsOnClick; the popup does not dismiss itself here.
        mView.findViewById(R.id.filter_all).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_free).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_charge).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_activate).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_unactivate).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_overdue).setOnClickListener(itemsOnClick);
        mView.findViewById(R.id.filter_unoverdue).setOnClickListener(itemsOnClick);
        
        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // mView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mView.findViewById(R.id.pop_layout)
                        .getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: if pop_layout ends at y=400 in the root's coordinates, lifting a
                    // finger at y=550 dismisses the window, while a finger lifted at y=300 inside
                    // the menu does not.
                    if (y > height) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, including down and move, so only the
                // release decides whether the window is dismissed.
                return true;
            }
        });

    }
    /**
     * Returns the root inflated in the constructor, for callers that need to reach the buttons.
     */
    public View getView() {
        return mView;
    }

}
