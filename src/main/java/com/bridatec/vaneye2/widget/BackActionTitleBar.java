/*
 * Custom title bar that inflates a layout with a back button, an action button, a title and a
 * background. It routes clicks to listeners stored as view tags. The bar is the click handler for
 * both buttons: the setOn…Linistener methods put a listener in the button's tag, and onClick reads
 * it back. A new listener replaces the old one, and with no listener a click does nothing.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class BackActionTitleBar extends LinearLayout implements View.OnClickListener {
    private ImageButton mBackView;
    private Button mActionView;
    private TextView mTitleView;
    private RelativeLayout rlTitleBg;

    public BackActionTitleBar(Context context) {
        // Construction from code delegates with null attributes.
        this(context, null);
    }

    public BackActionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's views as children of the bar.
        View view = LayoutInflater.from(context).inflate(R.layout.back_action_title_bar, this);
        mBackView = (ImageButton) view.findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mActionView = (Button) view.findViewById(R.id.action);
        mActionView.setOnClickListener(this);
        mTitleView = (TextView) view.findViewById(R.id.title);
        rlTitleBg = (RelativeLayout) view.findViewById(R.id.rlTitleBg);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                // The tag is cast back to a listener. Only setOnBackLinistener should write this
                // tag; any other object stored there makes the cast throw.
                TitleBarBackListener backLinistener = (TitleBarBackListener) mBackView.getTag();
                if (backLinistener != null) {
                    backLinistener.onBack();
                }
                break;
            case R.id.action:
                TitleBarActionListener actionLinistener = (TitleBarActionListener) mActionView.getTag();
                if (actionLinistener != null) {
                    actionLinistener.onAction();
                }
                break;
            default:
                break;
        }
    }

    public void setTitleMessage(String title) {
        mTitleView.setText(title);
    }

    public void setActionMessage(String action) {
        mActionView.setText(action);
    }

    public void setBackIcon(int id) {
        mBackView.setImageResource(id);
    }

    /**
     * Takes a color int, not a resource id.
     */
    public void setTitleBackground(int color) {
        rlTitleBg.setBackgroundColor(color);
    }

    public void setTitleMessageColor(int color){
        mTitleView.setTextColor(color);
    }

    public void setActionMessageColor(int color){
        mActionView.setTextColor(color);
    }

    /**
     * The listener lives in the button's tag rather than a field. Passing null makes action clicks
     * do nothing.
     */
    public void setOnActionLinistener(TitleBarActionListener l) {
        mActionView.setTag(l);
    }

    public void setOnBackLinistener(TitleBarBackListener l) {
        mBackView.setTag(l);
    }

    public interface TitleBarActionListener {
        void onAction();
    }

    public interface TitleBarBackListener {
        void onBack();
    }
}
