/*
 * Full-screen confirmation popup for starting, stopping or resetting a service, chosen by
 * operate_flag: 0, 1 and 2 each fill the title and two alert lines with matching text, and any
 * other value keeps the layout's own text. Cancel dismisses the window, while confirm only calls
 * the OnOperateCallBack given to the constructor and does not dismiss the window itself. The
 * content covers the whole screen over a translucent dark background, and a touch listener on the
 * root consumes every touch, so tapping outside the dialog box does not close it.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class LinkageServiceOperateAlertPopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView cancel,confirm;
    private TextView name,alert1,alert2;
    private int operate_flag = 0;//flag 0为开启服务 1为关闭服务 2为重置服务
    OnOperateCallBack callBack;
    
    /**
     * The caller implements this to run the start, stop or reset action when the user presses
     * confirm.
     */
    public interface OnOperateCallBack{
        void onConfirm();
    }

    @SuppressWarnings("deprecation")
    public LinkageServiceOperateAlertPopupWindow(Activity context, int operate_flag,OnOperateCallBack onOperateCallBack) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.linkage_service_create_device_none_alert,null);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        confirm = (TextView) mMenuView.findViewById(R.id.confirm);
        name = (TextView) mMenuView.findViewById(R.id.name);
        alert1 = (TextView) mMenuView.findViewById(R.id.alert1);
        alert2 = (TextView) mMenuView.findViewById(R.id.alert2);
        if(operate_flag==0){
            name.setText("开启服务");
            alert1.setText("开启后服务会开始计费，请确认！");
            alert2.setText("（计费标准参考服务说明）");
        }else if(operate_flag==1){
            name.setText("关闭服务");
            alert1.setText("关闭后你将不能享用该服务，请确认！");
            alert2.setText("（第二天起停止计费）");
        }else if(operate_flag==2){
            name.setText("重置服务");
            alert1.setText("重置后，此服务的所有配置将会清空。");
            alert2.setText("并且不能享用该服务");
        }
        confirm.setText("确定");
        
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onConfirm();
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // The confirm listener reads this field only when clicked, so storing it after the
        // listener is set still puts it in place before any tap.
        this.callBack = onOperateCallBack;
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
        // mMenuView添加OnTouchListener监听，消费所有触摸事件，点击选择框外面不会销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }

                // Returning true for every event consumes all touches on the content, so neither
                // the backdrop nor the views beneath react to them.
                return true;
            }
        });
    }

}
