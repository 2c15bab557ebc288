/*
 * Title bar inflated from ir_right_icon_title_bar with a back button, a title and a right-hand
 * action icon. The back and action listeners are stored as their buttons' tags. onClick reads the
 * tag of the clicked button and calls that listener if one is set, so a bar with no listeners
 * ignores clicks.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class IRRightIconTitleBar extends LinearLayout implements View.OnClickListener {
    private ImageButton mBackView;
    private ImageView mActionView;
    private TextView mTitleView;

    public interface RightIconTitleBarBackListener {
        public void onBack();
    }

    public interface RightIconTitleBarActionListener {
        public void onAction();
    }

    public IRRightIconTitleBar(Context context) {
        this(context, null);
    }

    public IRRightIconTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.ir_right_icon_title_bar, this);
        mBackView = (ImageButton)view.findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mActionView = (ImageView)view.findViewById(R.id.action_more);
        mActionView.setOnClickListener(this);
        mTitleView = (TextView)view.findViewById(R.id.title);
    }

    @Override
    public void onClick(View arg0) {
        switch(arg0.getId()) {
        case R.id.back:{
            // The tag is cast to the listener type, so these buttons' tags must hold only
            // listeners set through the setters below; an unset tag is null and the click does
            // nothing.
            RightIconTitleBarBackListener listener = (RightIconTitleBarBackListener)mBackView.getTag();
            if (listener != null) {
                listener.onBack();
            }
            break;
        }
        case R.id.action_more:{
           RightIconTitleBarActionListener listener = (RightIconTitleBarActionListener)mActionView.getTag();
           if (listener != null) {
               listener.onAction();
           }
           break;
        }
        default:
            break;
        }
    }
    
    /**
     * 将actionView隐藏
     */
    public void setActionViewGone() {
        mActionView.setVisibility(View.GONE);
    }
    
    /**
     * 设置Title
     */
    public void setTitleMessage(String title){
        mTitleView.setText(title);
    }
    
    /**
     * 设置右边的Icon
     */
    public void setRightIcon(int resIconId) {
        mActionView.setImageResource(resIconId);
    }

    /**
     * 设置Action点击
     */
    public void setOnActionLinistener(RightIconTitleBarActionListener listener) {
        // Stored as the view's tag, replacing any earlier listener; passing null makes action
        // clicks do nothing.
        mActionView.setTag(listener);
    }

    /**
     * 设置返回点击监听
     */
    public void setOnBackLinistener(RightIconTitleBarBackListener listener) {
        // Uses the same tag scheme as the action listener, so a later call replaces the earlier
        // back listener.
        mBackView.setTag(listener);
    }
}
