/*
 * Shows a bottom-anchored confirmation dialog built from the alert_dialog layout, with a title, an
 * optional prompt and OK and Cancel image buttons. Callers chain setTitle and setMessage, then
 * call selectShow with the confirm callback. The first pre-draw pass sizes the window to the full
 * display width and the layout's measured height, then slides the content in. Either button slides
 * the content back out and dismisses the dialog 200 ms later; only OK calls the callback first.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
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

public class AlertDialog implements View.OnClickListener {

    private TextView txtTitle;
    private TextView txtPrompt;
    private ImageButton btnCancel;
    private ImageButton btnOk;
    private LinearLayout dialogLayout;
    private Dialog dialog;
    private View dilaogView;

    public interface onConfirmClickLinerser {
        public void onOkClick();
    }

    private onConfirmClickLinerser linerser;
    /**
     * Set after the first pre-draw pass, so window sizing and the slide-in run once rather than on
     * every frame.
     */
    private boolean startAnim = false;

    public AlertDialog(Context context) {
        dilaogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        txtTitle = (TextView) dilaogView.findViewById(R.id.title);
        txtPrompt = (TextView) dilaogView.findViewById(R.id.prompt);
        dialogLayout = (LinearLayout) dilaogView.findViewById(R.id.dialog_layout);
        
        ViewTreeObserver viewTreeObserver = dialogLayout.getViewTreeObserver();
        // The dialog field is assigned only at the end of this constructor; the listener reads it
        // when the view is first drawn, which happens after show.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (startAnim)
                    return true;
                Rect rect = new Rect();
                
                Window window = dialog.getWindow();
                View decorView = window.getDecorView();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                decorView.getWindowVisibleDisplayFrame(rect);
                
                WindowManager.LayoutParams windowparams = window.getAttributes();
                // The layout's measured height is known by pre-draw time, so the window wraps the
                // content exactly and, with bottom gravity, sits on the screen's bottom edge.
                windowparams.height = dialogLayout.getMeasuredHeight();
                windowparams.width = dm.widthPixels;
                
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(windowparams);
                startAnim(dilaogView, dialogLayout.getMeasuredHeight());
                startAnim = true;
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
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK notifies the callback before the slide-out begins; the callback is whatever
            // selectShow last stored.
            case R.id.ok:
                linerser.onOkClick();
                stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
                dissDialog();
                break;
            case R.id.cancel:
                stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
                dissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the confirm callback and hides the prompt when its text is blank after trimming, so
     * setMessage must be called before this for the prompt to appear.
     */
    public void selectShow(onConfirmClickLinerser onClickListener) {
        linerser = onClickListener;
        btnCancel.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(txtPrompt.getText().toString().trim())) {
            txtPrompt.setVisibility(View.GONE);
        } else {
            txtPrompt.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    public AlertDialog setTitle(String title) {
        // A null or empty title leaves the title view as it was rather than hiding it.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
        return this;
    }
    
    public AlertDialog setMessage(String msg) {
        txtPrompt.setText(msg);
        return this;
    }

    private void startAnim(View view, float translationYVal) {
        AnimSlideDown anim = new AnimSlideDown(translationYVal);
        anim.startAnim(view);
    }
    
    private void stopAnim(View view, float translationYVal) {
        AnimSlideDown anim = new AnimSlideDown(translationYVal);
        anim.stopAnim(view);
    }
    
    /**
     * The 200 ms delay gives the slide-out, started just before, time to play before dismiss; the
     * isShowing check skips a dialog that is already closed by then.
     */
    private void dissDialog() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 200);
        
    }
}
