/*
 * Builds a bottom-anchored alert with a title, an optional prompt line and ok/cancel image
 * buttons, shown by selectShow with a confirm listener. On the first pre-draw it sizes the window
 * to screen width and the measured panel height, then starts the slide-in. Either button slides
 * out and dismisses after 200 ms; only ok reaches the listener. SetBackgroud replaces the prompt
 * row with an icon on the title and a title row of fixed height.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * This is the dialog class.
 * <p/>
 */

public class AlertDialogWidget implements View.OnClickListener {
    private Dialog dialog;
    private ImageButton btnOk;
    private ImageButton btnCancel;
    private View dilaogView;
    private LinearLayout dialogLayout;
    private View titleView;
    private View titlerl;
    /**
     * Makes the window setup and slide-in run on the first pre-draw only.
     */
    private boolean startAnim = false;
    /**
     * Kept so SetBackgroud can read resources and display metrics after construction.
     */
    private Context mContext;
    private TextView txtTitle, txtPrompt;

    public AlertDialogWidget(final Context context) {
        dilaogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        txtTitle = (TextView) dilaogView.findViewById(R.id.title);
        txtPrompt = (TextView) dilaogView.findViewById(R.id.prompt);
        this.mContext = context;
        dialogLayout = (LinearLayout) dilaogView.findViewById(R.id.dialog_layout);
        titleView = dilaogView.findViewById(R.id.prompt_rl);
        titlerl = dilaogView.findViewById(R.id.title_rl);
        ViewTreeObserver viewTreeObserver =dialogLayout.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // dialog is assigned later in the constructor. Pre-draw runs only while the dialog
                // shows, so dialog is set by then.
                if(startAnim==false){
                    Window window = dialog.getWindow();
                    WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    WindowManager.LayoutParams windowparams = window.getAttributes();
                    window.setGravity(Gravity.BOTTOM);
                    // Measured height is valid only after layout, which is why this runs in a
                    // pre-draw callback.
                    windowparams.height = dialogLayout.getMeasuredHeight();
                    windowparams.width = dm.widthPixels;
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setAttributes(windowparams);

                    startAnim(dilaogView,dialogLayout.getMeasuredHeight());
                    startAnim = true;
                }

                return true;
            }
        });

        btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
        btnOk.setOnClickListener(this);
        btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dilaogView);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            // Cancel does not notify the listener. It only animates out and dismisses.
            case R.id.cancel:
                stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
                dissDialog();
                break;
            case R.id.ok:
                // linerser is set by selectShow, which must come before any click.
                linerser.onOkClick();
                stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
                dissDialog();
                break;

            default:
                break;
        }
    }

    private onConfirmClickLinerser linerser;

    public interface onConfirmClickLinerser {
        void onOkClick();
    }

    /**
     * Visibility is decided at show time, so setMessage must come before this call. A prompt that
     * is empty or only spaces, such as "  ", is hidden.
     */
    public void selectShow(onConfirmClickLinerser linerser) {
        this.linerser = linerser;
        btnCancel.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(txtPrompt.getText().toString().trim())) {
            txtPrompt.setVisibility(View.GONE);
        } else {
            txtPrompt.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }


    public AlertDialogWidget setTitle(String title) {
        // A null or empty title leaves the title view unchanged: neither shown nor cleared.
        if(!TextUtils.isEmpty(title)){
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }

        return this;
    }

    public AlertDialogWidget setMessage(String msg) {
        // Whether the prompt is visible is decided later, in selectShow.
        txtPrompt.setText(msg);
        return this;
    }

    public void SetBackgroud(Drawable drawable) {
        // Compound drawables need explicit bounds. Using the minimum size, a drawable with a 48x48
        // minimum draws at 48x48.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        txtTitle.setCompoundDrawables(drawable, null, null, null);
        titleView.setVisibility(View.GONE);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        // The row height is 90 dp converted to pixels, for example 180 px at density 2.0. The
        // width is set to the full screen width.
        lp.height = dip2px(mContext, 90);
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        titlerl.setLayoutParams(lp);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest. At density 1.5, 3 dp
        // gives 4.5 + 0.5 = 5.0, so 5; 10 dp gives 15.5, which truncates to 15.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The slide starts offset by the panel height and ends at rest.
     */
    private void startAnim(View v, float translationYVal) {
        AnimSlideDown animator = new AnimSlideDown(translationYVal);
        animator.startAnim(v);
    }

    private void stopAnim(View v, float translationYVal) {
        AnimSlideDown animator = new AnimSlideDown(translationYVal);
        animator.stopAnim(v);
    }
    /**
     * 延迟dialog消失
     */
    private void dissDialog() {
        // 200 ms outlasts the 150 ms slide so the slide-out is visible. The isShowing check skips
        // a dismiss on a dialog that is already closed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, 200);
    }

}
