/*
 * Shows a full-screen popup with a cycling wheel of string labels over a dark translucent
 * backdrop, and reports the chosen index through a callback. The constructor inflates the layout,
 * configures the wheel and wires three exits: cancel dismisses; confirm dismisses and passes on
 * the last position the wheel reported; and a touch released above the bottom edge of the inner
 * panel dismisses. currentPosition is the only state shared between the wheel listener and the
 * confirm handler. The unit label is shown only for three fixed titles.
 */
package com.bridatec.vaneye2.widget;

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
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;

import java.util.List;

public class AlarmHostDialog extends PopupWindow {
    private TextView confirm, cancel;
    private TextView popup_title;
    private View mMenuView;
    private CycleWheelView wheelView;

    /**
     * Index handed to onConfirm. Only the wheel's selection listener updates it, so it stays 0
     * until the wheel reports a position.
     */
    private int currentPosition = 0;

    public AlarmHostDialog(final Activity context, String title,
            final List<String> datas, int pos,
            final OnConfirmCallBack confirmCallBack) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.view_alarmhost_dialog, null);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        confirm = (TextView) mMenuView.findViewById(R.id.confirm);
        popup_title = (TextView) mMenuView.findViewById(R.id.popup_title);

        // 设置wheel
        wheelView = (CycleWheelView) mMenuView.findViewById(R.id.wheelView);

        TextView tvDanwei = (TextView) mMenuView.findViewById(R.id.tvDanwei);
        // The unit label is visible only when the title exactly equals one of these three strings;
        // any other title hides it. title must not be null, or equals throws here.
        if (title.equals("报警时长") || title.equals("进入延迟")
                || title.equals("退出延迟")) {
            tvDanwei.setVisibility(View.VISIBLE);
        } else {
            tvDanwei.setVisibility(View.GONE);
        }
        wheelView.setLabels(datas);

        // The size setter declares a checked exception. It is printed, and construction continues
        // without the size applied.
        try {
            wheelView.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        wheelView.setCycleEnable(true);
        // The selection is applied after the labels and cycle mode are set, so the index refers to
        // the datas list just given. Values of zero or below become 0.
        setWheelSelection(pos);
        wheelView.setAlphaGradual(0.6f);
        wheelView.setDivider(Color.parseColor("#00b6ff"), 2);
        wheelView.setSolid(Color.WHITE, Color.WHITE);
        wheelView.setLabelColor(Color.parseColor("#c5c5c5"));
        wheelView.setLabelSelectColor(Color.BLACK);
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                System.out.println("label-----" + label + ", " + position);
                // The wheel reports the pos set by setWheelSelection too, so confirming without
                // scrolling gives the position shown.
                currentPosition = position;
            }
        });

        popup_title.setText(title);

        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlarmHostDialog.this.dismiss();
            }
        });
        // 确定按钮
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback sees the popup already closing
                // and can open another dialog.
                AlarmHostDialog.this.dismiss();
                confirmCallBack.onConfirm(currentPosition);
            }
        });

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
            public boolean onTouch(View v, MotionEvent event) {
                // Bottom edge of the inner panel in mMenuView's coordinates. For example, with
                // that bottom at 1200, a release at y=300 dismisses and one at y=1250 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        AlarmHostDialog.this.dismiss();
                    }
                }
                // All events are consumed so the down and move events of a gesture don't pass
                // through, and the check acts only on ACTION_UP.
                return true;
            }
        });
    }

    public void setConfirmText(String confirm) {
        this.confirm.setText(confirm);
    }

    /**
     * The argument is passed straight to the wheel as its size. A rejected value is printed and
     * ignored.
     */
    public void setWheelSize(int pos) {
        try {
            wheelView.setWheelSize(pos);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps the low end only: -3 and 0 both select 0. An index past the end of the list is passed
     * on unchecked.
     */
    public void setWheelSelection(int pos) {
        if (pos <= 0) {
            pos = 0;
        }
        wheelView.setSelection(pos);
    }

    /**
     * Implemented by the caller. It receives currentPosition, an index into the datas list given
     * to the constructor.
     */
    public interface OnConfirmCallBack {
        void onConfirm(int position);
    }
}
