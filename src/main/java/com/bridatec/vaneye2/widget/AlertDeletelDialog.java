/*
 * Builds a bottom-anchored confirmation dialog that slides in and out. It has two button layouts:
 * a pair of image buttons, and an update-mobile pair that setUpdateMobileMode switches in. On the
 * first pre-draw pass, once the content is measured, it pins the window to the bottom, sizes it to
 * screen width and the measured panel height, and starts the slide-in. Each of the four buttons
 * notifies the listener given to show, plays the slide-out, and dismisses after 200 ms. The
 * setters return this, so they can be chained before show.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * This is the dialog class.
 * 
 * 
 */

public class AlertDeletelDialog implements View.OnClickListener {
    private Dialog dialog;
    private ImageButton btnOk;
    private ImageButton btnCancel;
    private View dilaogView;
    private LinearLayout dialogLayout;
    private Button btnUpdateMobileContinue;
    private Button btnUpdateMobileCancle;
    private TextView topTitle;
    private TextView content_txt;
    /**
     * Set on the first pre-draw so window setup and the slide-in run once. The listener stays
     * registered and is called before every frame.
     */
    private boolean startAnim = false;

    public AlertDeletelDialog(final Context context) {
        dilaogView = LayoutInflater.from(context).inflate(
                R.layout.alert_delete_dialog, null);

        topTitle = (TextView) dilaogView.findViewById(R.id.top_title);
        content_txt = (TextView) dilaogView.findViewById(R.id.content_txt);
        dialogLayout = (LinearLayout) dilaogView.findViewById(R.id.dialog_layout);

        ViewTreeObserver viewTreeObserver = dialogLayout.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // dialog is assigned at the end of the constructor. Pre-draw only happens once the
                // dialog is showing, so by then dialog is set.
                if (startAnim == false) {
                    Window window = dialog.getWindow();
                    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    WindowManager.LayoutParams windowparams = window.getAttributes();
                    window.setGravity(Gravity.BOTTOM);
                    // Measured height is known only after layout, which is why the window is sized
                    // here rather than in the constructor.
                    windowparams.height = dialogLayout.getMeasuredHeight();
                    windowparams.width = dm.widthPixels;
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setAttributes(windowparams);

                    startAnim(dilaogView, dialogLayout.getMeasuredHeight());
                    startAnim = true;
                }
                // Returning true lets the frame draw; false would skip it.
                return true;
            }
        });

        btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
        btnOk.setOnClickListener(this);
        btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        btnUpdateMobileCancle = (Button) dilaogView.findViewById(R.id.btnUpdateMobileCancle);
        btnUpdateMobileCancle.setOnClickListener(this);
        btnUpdateMobileContinue = (Button) dilaogView.findViewById(R.id.btnUpdateMobileContinue);
        btnUpdateMobileContinue.setOnClickListener(this);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dilaogView);
        // Outside touches don't close it, so the dialog only ends through a button and the
        // listener is always told which choice was made.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Hides the delete layout and shows the update-mobile text, buttons and divider. Call it
     * before show so the first measurement uses this layout.
     */
    public AlertDeletelDialog setUpdateMobileMode() {
        dilaogView.findViewById(R.id.rlDelete).setVisibility(View.GONE);
        dilaogView.findViewById(R.id.llUpdateMobile).setVisibility(View.VISIBLE);
        dilaogView.findViewById(R.id.llDelete).setVisibility(View.GONE);
        dilaogView.findViewById(R.id.llUpdateMobileButton).setVisibility(View.VISIBLE);
        dilaogView.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The listener comes from show and must be set before any click. Cancel-type buttons call
     * onCancelClick and confirm-type buttons call onOkClick. Each then slides out and schedules
     * dismissal.
     */
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.cancel:
            linerser.onCancelClick();
            // The slide distance is the panel's measured height, so the content moves down by
            // exactly its own height.
            stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
            dissDialog();
            break;
        case R.id.btnUpdateMobileCancle:
            linerser.onCancelClick();
            stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
            dissDialog();
            break;
        case R.id.btnUpdateMobileContinue:
            linerser.onOkClick();
            stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
            dissDialog();
            break;
        case R.id.ok:
            linerser.onOkClick();
            stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
            dissDialog();
            break;

        default:
            break;
        }
    }

    private onOkClickLinerser linerser;

    public interface onOkClickLinerser {
        public void onOkClick();

        public void onCancelClick();
    }

    public AlertDeletelDialog setGwTitle(String title) {
        topTitle.setText(title);
        return this;
    }

    public AlertDeletelDialog setGwContent(String content) {
        // Each call also makes the content line visible.
        content_txt.setVisibility(View.VISIBLE);
        content_txt.setText(content);
        return this;
    }

    /**
     * The listener is stored before showing so the first click finds it. A later call replaces it.
     */
    public void show(onOkClickLinerser linerser) {
        this.linerser = linerser;
        dialog.show();
    }

    /**
     * Builds a new animator for each call. With a 300 px panel, the content starts 300 px low and
     * rises to rest over 150 ms.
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
        // The 200 ms delay lets the 150 ms slide-out finish before the window closes. The
        // isShowing check stops a second posted dismiss, for example from a quick double tap, from
        // acting on a closed dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, 200);
    }

}
