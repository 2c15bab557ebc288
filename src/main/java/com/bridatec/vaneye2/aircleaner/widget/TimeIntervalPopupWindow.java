/*
 * Shows a full-screen popup with two choices and highlights the one that matches the current
 * selection text. The caller's single click listener is attached to both choices, so the listener
 * must tell them apart by view. The popup dismisses itself when a touch lifts above the bottom
 * edge of the pop_layout view. Its translucent black background covers the screen behind it.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class TimeIntervalPopupWindow extends PopupWindow {
	
	private TextView interval0, interval1;
    private View mMenuView;

    @SuppressWarnings("deprecation")
	public TimeIntervalPopupWindow(Activity context, View.OnClickListener itemsOnClick,String select) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(com.bridatec.vaneye2.R.layout.common_time_interval, null);
        interval0 = (TextView) mMenuView.findViewById(R.id.interval0);
        interval1 = (TextView) mMenuView.findViewById(R.id.interval1);
        
        // Any other select value, including null, leaves both options in the layout's default
        // color, because the literal-first equals returns false.
        if("时间点".equals(select)){
        	interval0.setTextColor(Color.parseColor("#ff905e"));
        }else if("时间段".equals(select)){
        	interval1.setTextColor(Color.parseColor("#ff905e"));
        }
        
        // 设置按钮监听
        interval0.setOnClickListener(itemsOnClick);
        interval1.setOnClickListener(itemsOnClick);



        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This is read on every touch, so it uses the current laid-out position in
                // mMenuView's coordinates, the same space as event.getY(). With a bottom of 600,
                // lifting at y=400 dismisses the popup and lifting at y=900 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches the root view, including
                // touches that do not dismiss.
                return true;
            }
        });
        
       
    }
}
