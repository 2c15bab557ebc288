/*
 * Builds and drives a bottom-anchored upgrade dialog from one inflated layout. The layout holds
 * four panels: a "not now" notice, a confirmation prompt with up to ten description lines, a
 * spinning progress view and a result message, and the code switches between them by toggling
 * visibility. Callers chain setters to fill in text, then call a show method, which stores the
 * confirm listener that onClick later notifies. On first draw the window is sized to the content
 * and slid in; the close paths slide the view out, dismiss the Dialog 200 ms later and clear its
 * reference.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

/**
 * 升级dialog显示
 */
public class UpgradeDialog implements View.OnClickListener{

    private Context mContext;
    private TextView txtTitle, txtPrompt,dormancy_txtTitle, dormancy_txtPrompt;
    private ImageButton btnOk;
    private ImageButton btnCancel;
    private Button nextBtn;
    private Dialog dialog;
    private RotateAnimation animRoute;
    private RelativeLayout root_layout;
    private LinearLayout dormancy_layout;
    private LinearLayout prompt_layout;
    private RelativeLayout content_layout;
    private LinearLayout desc_layout;
    private TextView desc_item1;
    private TextView desc_item2;
    private TextView desc_item3;
    private TextView desc_item4;
    private TextView desc_item5;
    private TextView desc_item6;
    private TextView desc_item7;
    private TextView desc_item8;
    private TextView desc_item9;
    private TextView desc_item10;

    private LinearLayout progress_layout;
    private ImageView icon_upgrade;
    private TextView progress_prompt;
    private Button btn_progress_backgroud;


    private LinearLayout result_layout;
    private TextView result_prompt;
    /**
     * Set after the first pre-draw so the window sizing and slide-in run only once; later
     * slide-ins, as in resultShow, call startAnim directly.
     */
    private boolean startAnim = false;
    /**
     * When true the ok button closes the dialog; when false, the default, it turns the dialog into
     * the progress panel instead. Set by setDissDialog.
     */
    private boolean isDiss = false;
    /**
     * Shared by all show methods: each call replaces the previous listener, and onClick notifies
     * whichever one was set last.
     */
    private onConfirmClickLinerser linerser;
    private ImageView icon_prompt;

    private View dilaogView;

    public UpgradeDialog(final Context context) {
        dilaogView = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog, null);
        mContext = context;

        // 暂时不更新
        dormancy_layout = (LinearLayout) dilaogView.findViewById(R.id.dormancy_layout);
        dormancy_txtTitle = (TextView) dilaogView.findViewById(R.id.dormancy_title);
        dormancy_txtPrompt = (TextView) dilaogView.findViewById(R.id.dormancy_prompt);
        nextBtn = (Button) dilaogView.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        // 确定提示
        prompt_layout = (LinearLayout) dilaogView.findViewById(R.id.prompt_layout);
        txtTitle = (TextView) dilaogView.findViewById(R.id.title);
        icon_prompt = (ImageView) dilaogView.findViewById(R.id.prompt_icon);
        txtPrompt = (TextView) dilaogView.findViewById(R.id.prompt);
        desc_layout = (LinearLayout) dilaogView.findViewById(R.id.desc_layout);
        content_layout = (RelativeLayout) dilaogView.findViewById(R.id.content_layout);
        desc_item1 = (TextView) dilaogView.findViewById(R.id.desc_item1);
        desc_item2 = (TextView) dilaogView.findViewById(R.id.desc_item2);
        desc_item3 = (TextView) dilaogView.findViewById(R.id.desc_item3);
        desc_item4 = (TextView) dilaogView.findViewById(R.id.desc_item4);
        desc_item5 = (TextView) dilaogView.findViewById(R.id.desc_item5);
        desc_item6 = (TextView) dilaogView.findViewById(R.id.desc_item6);
        desc_item7 = (TextView) dilaogView.findViewById(R.id.desc_item7);
        desc_item8 = (TextView) dilaogView.findViewById(R.id.desc_item8);
        desc_item9 = (TextView) dilaogView.findViewById(R.id.desc_item9);
        desc_item10 = (TextView) dilaogView.findViewById(R.id.desc_item10);

        btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
        btnOk.setOnClickListener(this);
        btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        // 升级进度
        progress_layout = (LinearLayout) dilaogView.findViewById(R.id.progress_layout);
        icon_upgrade = (ImageView) dilaogView.findViewById(R.id.icon_upgrade);
        progress_prompt = (TextView) dilaogView.findViewById(R.id.progress_prompt);
        btn_progress_backgroud = (Button) dilaogView.findViewById(R.id.btn_progress_backgroud);
        btn_progress_backgroud.setOnClickListener(this);

        // 升级结果
        result_layout = (LinearLayout) dilaogView.findViewById(R.id.result_layout);
        result_prompt = (TextView) dilaogView.findViewById(R.id.result_prompt);

        root_layout = (RelativeLayout) dilaogView.findViewById(R.id.root_layout);
        ViewTreeObserver viewTreeObserver = root_layout.getViewTreeObserver();
        // The listener fires on every pre-draw but acts only once. It reads dialog, which is
        // assigned further down, and this works because drawing starts only after show.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!startAnim) {
                    Window window = dialog.getWindow();
                    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    WindowManager.LayoutParams windowparams = window.getAttributes();
                    window.setGravity(Gravity.BOTTOM);
                    // The window takes the measured height of the root layout. For example, a 400
                    // px tall layout gets a 400 px window pinned to the bottom and stretched
                    // across the full screen width.
                    windowparams.height = root_layout.getMeasuredHeight();
                    windowparams.width = dm.widthPixels;
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setAttributes(windowparams);
                    // Slides in by the same measured height the window was given.
                    startAnim(dilaogView,root_layout.getMeasuredHeight());
                    startAnim = true;
                }
                // Returning true lets the frame draw; false would cancel it.
                return true;
            }
        });

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dilaogView);
        // Taps outside do not close it; only the buttons or a tap on the result panel do.
        dialog.setCanceledOnTouchOutside(false);
        // 升级进度的进度条
        animRoute = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRoute.setDuration(1500);
        animRoute.setRepeatMode(Animation.RESTART);
        animRoute.setRepeatCount(Animation.INFINITE);//重复无数
        LinearInterpolator lir = new LinearInterpolator();
        animRoute.setInterpolator(lir);

    }


    // 点击事件监听接口
    public interface onConfirmClickLinerser{
        /**
         * Called on the ok button, and 500 ms after the dialog is closed for nextBtn.
         */
        void onOkClick();
        /**
         * Called by the cancel button and by the progress panel's button.
         */
        void onCancelClick();
    }

    // 点击事件监听接口
    public interface onResultClickLinerser{
        /**
         * Called from dissResultDialog once the result dialog has been dismissed.
         */
        void onResultClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (linerser != null) {
                    // The listener runs before the slide-out, and the dismissal follows 200 ms
                    // later, so the dialog is still open during the callback.
                    linerser.onCancelClick();
                }
                // dialog关闭动画
                stopAnim(dilaogView,root_layout.getMeasuredHeight());
                dissDialog();
                break;
            case R.id.btn_progress_backgroud:
                if (linerser != null) {
                    linerser.onCancelClick();
                }
                // dialog关闭动画
                stopAnim(dilaogView,root_layout.getMeasuredHeight());
                // The spinner repeats forever, so it must be cleared here or it keeps rotating.
                icon_upgrade.clearAnimation();
                dissDialog();
                break;
            case R.id.ok:
                if (linerser != null) {
                    linerser.onOkClick();
                }
                // isDiss picks the branch: close the dialog, or keep it open and move to the
                // progress panel.
                if (isDiss) {
                    // dialog关闭动画
                    stopAnim(dilaogView,root_layout.getMeasuredHeight());
                    dissDialog();
                } else {
                    // The dialog stays open as a progress view, which resultShow or
                    // dissDialogAtTimeout can later replace or close.
                    prompt_layout.setVisibility(View.GONE);
                    progress_layout.setVisibility(View.VISIBLE);
                    icon_upgrade.startAnimation(animRoute);
                }
                break;
            case R.id.nextBtn:
                // dialog关闭动画
                stopAnim(dilaogView,root_layout.getMeasuredHeight());
                dissDialog();
                // onOkClick fires 500 ms later, after the 200 ms dismissal has run, so the
                // listener acts with the dialog already gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (linerser != null) {
                            linerser.onOkClick();
                        }
                    }
                },500);
                break;
        }
    }

    // 设置带动画dialog的标题
    public UpgradeDialog setDormancyTitle(String title) {
        // A null or empty title leaves the view in its previous state rather than hiding it.
        if (!TextUtils.isEmpty(title)) {
            dormancy_txtTitle.setVisibility(View.VISIBLE);
            dormancy_txtTitle.setText(title);
        }
        return this;
    }

    // 设置带动画dialog的提示内容
    public UpgradeDialog setDormancyPrompt(String prompt) {
        // As with the title, empty input changes nothing.
        if (!TextUtils.isEmpty(prompt)) {
            dormancy_txtPrompt.setVisibility(View.VISIBLE);
            dormancy_txtPrompt.setText(prompt);
        }
        return this;
    }

    // 设置右按钮的背景图
    public UpgradeDialog setRightBtnBackGround(int resid) {
        btnOk.setBackgroundResource(resid);
        return this;
    }

    // 显示第一种dialog 带三个文本，和确定按钮 取消按钮
    public void dormancyPromptShow(final onConfirmClickLinerser linerser) {
        // Replaces any listener stored by an earlier show call.
        this.linerser = linerser;
        prompt_layout.setVisibility(View.GONE);
        dormancy_layout.setVisibility(View.VISIBLE);

        // A dialog that is already showing is dismissed and shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }


    // 显示第二种dialog 带两个文本，和确定按钮 取消按钮
    public void selectShow(onConfirmClickLinerser linerser) {
        this.linerser = linerser;

        // 判断desc_layout是否显示,没显示就重新设置content_layout的高度
        if (desc_layout.getVisibility() != View.VISIBLE) {
            // With no description lines the content area is fixed at the size CUtil.dp2px gives
            // for 115. The new height applies on the next layout pass.
            content_layout.getLayoutParams().height = CUtil.dp2px(mContext, 115);
        }
        // 判断txtPrompt是否有值
        if (TextUtils.isEmpty(txtPrompt.getText().toString().trim())) {
            txtPrompt.setVisibility(View.GONE);
        }else{
            txtPrompt.setVisibility(View.VISIBLE);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * 带动画和升级说明的确定dialog
     */
    // 设置带动画dialog的标题
    public UpgradeDialog setConfirmTitle(String title) {
        // Empty input leaves the title as it was.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
        return this;
    }



    // 设置带动画dialog的提示内容
    public UpgradeDialog setConfirmPrompt(String prompt) {
        // Unlike the title setters, an empty prompt hides the view instead of leaving it
        // unchanged.
        if (!TextUtils.isEmpty(prompt)) {
            txtPrompt.setText(prompt);
            txtPrompt.setVisibility(View.VISIBLE);
        }else{
            txtPrompt.setVisibility(View.GONE);
        }

        return this;
    }

    // 设置带动画dialog的提示icon
    public UpgradeDialog setPromptIcon(int iconId) {
        // Any id of zero or below hides the icon: 0 and -1 both hide it, while a positive resource
        // id is shown.
        if (iconId == 0 || iconId == -1 || iconId < 0) {
            icon_prompt.setVisibility(View.GONE);
        }else{
            icon_prompt.setVisibility(View.VISIBLE);
            icon_prompt.setImageResource(iconId);
        }
        return this;
    }

    /**
     * 设置右按钮点击时是否关闭dialog
     *
     * @param dissDialog true：右按钮点击时，关闭dialog
     *                   false：右按钮点击时， 不关闭dialog,而是显示升级进度，
     */

    public UpgradeDialog setDissDialog(boolean dissDialog) {
        isDiss = dissDialog;
        return this;
    }

    // 设置带动画dialog的升级说明
    public UpgradeDialog setUpgradeDesc(String[] descArray) {
        // Only the first ten entries have a view. For example, 12 entries fill items 1 to 10 and
        // drop the last two. Items past the array's length keep their earlier state, so a shorter
        // second call leaves older lines showing.
        if (descArray.length > 0) {
            desc_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < descArray.length; i++) {
                if (i == 0) {
                    desc_item1.setVisibility(View.VISIBLE);
                    desc_item1.setText(descArray[i]);
                }else if (i == 1) {
                    desc_item2.setVisibility(View.VISIBLE);
                    desc_item2.setText(descArray[i]);
                }else if (i == 2) {
                    desc_item3.setVisibility(View.VISIBLE);
                    desc_item3.setText(descArray[i]);
                }else if (i == 3) {
                    desc_item4.setVisibility(View.VISIBLE);
                    desc_item4.setText(descArray[i]);
                }else if (i == 4) {
                    desc_item5.setVisibility(View.VISIBLE);
                    desc_item5.setText(descArray[i]);
                }else if (i == 5) {
                    desc_item6.setVisibility(View.VISIBLE);
                    desc_item6.setText(descArray[i]);
                }else if (i == 6) {
                    desc_item7.setVisibility(View.VISIBLE);
                    desc_item7.setText(descArray[i]);
                }else if (i == 7) {
                    desc_item8.setVisibility(View.VISIBLE);
                    desc_item8.setText(descArray[i]);
                }else if (i == 8) {
                    desc_item9.setVisibility(View.VISIBLE);
                    desc_item9.setText(descArray[i]);
                }else if (i == 9) {
                    desc_item10.setVisibility(View.VISIBLE);
                    desc_item10.setText(descArray[i]);
                }
            }
        }else{
            // An empty array hides the whole block, which makes selectShow shrink the content
            // area.
            desc_layout.setVisibility(View.GONE);
        }
        return this;
    }

    // 升级进度dialog
    public UpgradeDialog setUpgradeProgressPrompt(String progressPrompt,onConfirmClickLinerser linerser) {
        // Can be called while the dialog is already open, for example after ok, to update the
        // text. It shows the dialog only when the dialog is not showing and has not been cleared
        // by a close.
        this.linerser = linerser;
        prompt_layout.setVisibility(View.GONE);
        progress_layout.setVisibility(View.VISIBLE);
        icon_upgrade.startAnimation(animRoute);
        if (!TextUtils.isEmpty(progressPrompt)) {
            // An empty prompt keeps the previous progress text.
            progress_prompt.setText(progressPrompt);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    // 升级超时，关闭升级进度dialog
    public void dissDialogAtTimeout() {
        // dialog关闭动画,并清除进度动画
        stopAnim(dilaogView,root_layout.getMeasuredHeight());
        // The spinner repeats forever, so it is stopped before the dialog closes.
        icon_upgrade.clearAnimation();
        dissDialog();
    }


    public void resultShow(final String resultPrompt, final onResultClickLinerser resultLinerser) {
        // All panel switching runs 200 ms later, on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                icon_upgrade.clearAnimation();
                prompt_layout.setVisibility(View.GONE);
                progress_layout.setVisibility(View.GONE);
                result_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(resultPrompt)) {
                    result_prompt.setText(resultPrompt);
                }
                // Both the whole view and the result panel close the dialog when tapped, then fire
                // the result callback.
                dilaogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // dialog关闭动画
                        stopAnim(dilaogView,root_layout.getMeasuredHeight());
                        dissResultDialog(resultLinerser);
                    }
                });
                result_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // dialog关闭动画
                        stopAnim(dilaogView,root_layout.getMeasuredHeight());
                        dissResultDialog(resultLinerser);
                    }
                });
                // The pre-draw slide-in ran only once, so the result panel is slid in here. Show
                // is skipped if an earlier close has already cleared dialog.
                startAnim(dilaogView,root_layout.getMeasuredHeight());
                if (dialog != null) {
                    dialog.show();
                }
            }
        },200);


    }

    private void startAnim(View v,float translationYVal) {
        // 带有动画的显示dialog
        AnimSlideDown animator = new AnimSlideDown(translationYVal);
        animator.startAnim(v);
    }

    private void stopAnim(View v,float translationYVal) {
        // 带有动画的关闭dialog
        AnimSlideDown animator = new AnimSlideDown(translationYVal);
        // Same offset as the slide-in, so the view leaves by the distance it entered.
        animator.stopAnim(v);
    }

    public void dissDialog() {
        // dialog延迟200ms后关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the reference makes the null checks in setUpgradeProgressPrompt and
                // resultShow skip showing after a close. A second dismissal posted within the 200
                // ms finds null and does nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, 200);
    }

    public void dissResultDialog(final onResultClickLinerser resultLinerser) {
        // dialog延迟200ms后关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback fires only when this run actually closes the dialog. Two taps
                // within 200 ms post two runs: the first dismisses and calls back, and the second
                // sees null and skips.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    resultLinerser.onResultClick();
                }
            }
        }, 200);

    }
}
