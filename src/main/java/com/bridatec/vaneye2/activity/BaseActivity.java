/*
 * Base activity that shared screens extend, giving them helpers for toasts, one progress dialog,
 * one upgrade dialog, one pop window, one delayed loading dialog, saved account values and hiding
 * the keyboard. Most helpers first check that the activity is not finishing, then do their dialog
 * work in a Runnable on the UI thread, so each dialog field is read and replaced only on that
 * thread. Each dialog kind is held in a single field, and a new show call dismisses the previous
 * instance before creating the next one. Two handlers add timing: one shows the loading dialog
 * after a one-second delay, the other closes a progress-style upgrade dialog when its timeout
 * expires. Startup timestamps go into a TimeLog during onCreate and onResume.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TimeLog;
import com.bridatec.vaneye2.widget.MyLoadingDialog;
import com.bridatec.vaneye2.widget.MyPopWindowDialog;
import com.bridatec.vaneye2.widget.MyProgressDialog;
import com.bridatec.vaneye2.widget.UpgradeDialog;

/**
 * Screens get these helpers by extending this class; onCreate must run through super because it
 * sets up the receiver, res and timeLog that other members use.
 */
public class BaseActivity extends Activity {
    /**
     * Default timeout passed to MyProgressDialog.showWithTimeout by the one-argument overload; its
     * unit is whatever that dialog uses.
     */
    private static final int TIME_OUT = 60;

    /**
     * The message code mainHandler reacts to; it is posted by the timed setUpgradeProgressPrompt
     * overload and removed when the user cancels.
     */
    private static final int MSG_TIMEOUT_DISMISS = 17;

    /**
     * Replaced by each show method, and set back to null by dismissUpgradeDialog,
     * cancelUpgradeDialog, the timeout message and a click on the result view.
     */
    private UpgradeDialog upgradeDialog; // The upgrade dialog used for bridatec.

    /**
     * Holds the current progress dialog; the show methods dismiss it before creating a new one, so
     * at most one is tracked at a time.
     */
    private MyProgressDialog progressDialog = null;

    /**
     * Pop window opened over a caller-supplied parent view; replaced by showPopWindowDialog and
     * cleared by dismissPopWindowDialog.
     */
    private MyPopWindowDialog mPopWindowDialog = null;
    /**
     * Created by showLoadingDialog but not shown until mHandler receives message 7 about one
     * second later.
     */
    private MyLoadingDialog loadingDialog;

    /**
     * Public so subclasses can read the startup timestamps: init time, UI init time after setup,
     * and UI complete time on resume.
     */
    public TimeLog timeLog;

    /**
     * Startup order is fixed: record init time, drop the title bar, register the connectivity
     * receiver, cache resources, then record UI init time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeLog = new TimeLog();
        timeLog.setInit_time(System.currentTimeMillis());
        // The window feature has to be requested before any content is added, so subclasses should
        // call setContentView only after this super call returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, intentFilter);
        // res is null until this line runs, so subclasses must not read it before calling
        // super.onCreate.
        res = getResources();
        timeLog.setUi_init_time(System.currentTimeMillis());
    }

    /**
     * Debug log with a fixed tag and prefix; the object is turned into text by string
     * concatenation, so null prints as "null".
     */
    protected void Log(Object log) {
        Log.d("vane", "------> vane :" + log);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending message 7 so a loading dialog cannot be shown after the activity is
        // destroyed.
        mHandler.removeMessages(7);
        unregisterReceiver(receiver);
    }

    /**
     * Runs on every connectivity change broadcast; it reads the state of each network the system
     * reports and stops at the first one that is CONNECTED.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The service lookup can return null, and the method then returns without checking any
            // network.
            if (connectivityManager == null) {
                return;
            }
            NetworkInfo[] networkInfos = connectivityManager
                    .getAllNetworkInfo();
            for (int i = 0; i < networkInfos.length; i++) {
                NetworkInfo.State state = networkInfos[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so after a return from the background it holds the latest resume
        // time, not the first one.
        timeLog.setUi_complete_time(System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cached in onCreate for subclasses to use.
     */
    protected Resources res;
    /**
     * Bound to the main looper explicitly, so the upgrade timeout is handled on the UI thread
     * whatever thread built the activity.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null check covers a dialog that was already dismissed or cancelled before the
            // delayed message arrived; the field is then cleared so a later show starts fresh.
            if (upgradeDialog != null && MSG_TIMEOUT_DISMISS == msg.what) {
                upgradeDialog.dissDialogAtTimeout();
                upgradeDialog = null;
            }
        }
    };

    /**
     * The account accessors pass straight through to AccountSP for this context; nothing is cached
     * in the activity, so each getter reads the stored value.
     */
    public void savePwd(String pwd) {
        AccountSP.getInstance(this).putPassword(pwd);
    }

    public String getPwd() {
        return AccountSP.getInstance(this).getPassword();
    }

    public void saveAccount(String userName) {
        AccountSP.getInstance(this).putPhone(userName);
    }

    /**
     * Reads back the value saved by saveAccount, which is stored as the phone entry.
     */
    public String getAccount() {
        return AccountSP.getInstance(this).getPhone();
    }

    public void saveToken(String token) {
        AccountSP.getInstance(this).putToken(token);
    }

    /**
     * Expiry time for the token saved by saveToken; read back by getExpiredTime.
     */
    public void saveExpiredTime(long time) {
        AccountSP.getInstance(this).putExpired(time);
    }

    public long getExpiredTime() {
        return AccountSP.getInstance(this).getExpired();
    }

    public String getToken() {
        return AccountSP.getInstance(this).getToken();
    }

    /**
     * Does nothing when the activity is finishing; otherwise shows a short toast on the UI thread,
     * so it can be called from worker threads.
     */
    public void toastShow(final String content) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, content, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * True once finish has been called; all the show helpers use it as a guard before they post
     * work to the UI thread.
     */
    private boolean isActivityFinished() {
        if (null == this || isFinishing()) {
            return true;
        }

        return false;
    }

    /**
     * Appends the code in parentheses to the message, so code "404" with msg "Not found" shows
     * "Not found(404)".
     */
    protected void toastShow(final String code, final String msg) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, msg + "(" + code + ")", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the toast with the application context, then sets the given drawable as the
     * background of the toast's view.
     */
    protected void toastBackgroundShow(final String content, final int backIconId) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(BaseActivity.this.getApplicationContext(), content, Toast.LENGTH_SHORT);
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    // If the toast has no view, the background is skipped and the toast is shown
                    // as it is.
                    if (linearLayout != null) {
                        linearLayout.setBackgroundResource(backIconId);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Has no finishing check, so a progress dialog can still be dismissed while the activity is
     * closing.
     */
    protected void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog using the default TIME_OUT; any dialog still open is
     * dismissed first so only one stays tracked.
     */
    protected void showProgressWithTimeout(final String content) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new MyProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.showWithTimeout(content, TIME_OUT);
                }
            });
        }
    }

    /**
     * Same as the default version, but with a caller-chosen timeout that is passed unchanged to
     * showWithTimeout.
     */
    protected void showProgressWithTimeout(final String content, final int timeOut) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new MyProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.showWithTimeout(content, timeOut);
                }
            });
        }
    }

    /**
     * Also lets the caller decide whether back press can cancel the dialog.
     */
    protected void showProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new MyProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.showWithTimeout(content, timeOut);
                }
            });
        }
    }

    /**
     * Same as the cancelable variant, but calls the three-argument showWithTimeout with false as
     * the third argument.
     */
    protected void showTimingProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new MyProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.showWithTimeout(content, timeOut, false);
                }
            });
        }
    }

    /**
     * Updates the progress text of the current dialog; if none is open, the call is silently
     * ignored.
     */
    protected void setProgressDialogCurrentProgress(final String progressText) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCurrentProgress(progressText);
                    }
                }
            });
        }
    }

    /**
     * Shows a confirm-style upgrade dialog with a title and prompt, replacing any upgrade dialog
     * already open.
     */
    protected void showUpgradeDialog(final String title, final String prompt,
                                     final UpgradeDialog.onConfirmClickLinerser listener) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may start finishing between posting and running, so the
                    // Runnable checks again before touching the window.
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    // Dismissing the old dialog before creating the new one keeps a second upgrade
                    // window from staying on screen unreferenced.
                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    upgradeDialog.setConfirmTitle(title)
                            .setConfirmPrompt(prompt)
                            .selectShow(listener);
                }
            });
        }
    }

    /**
     * Like showUpgradeDialog but with an icon resource shown beside the prompt.
     */
    protected void showUpgradeDialogWithIcon(final String title, final String prompt,
                                             final int iconId,
                                             final UpgradeDialog.onConfirmClickLinerser listener) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    upgradeDialog.setConfirmTitle(title)
                            .setConfirmPrompt(prompt)
                            .setPromptIcon(iconId)
                            .selectShow(listener);
                }
            });
        }
    }

    /**
     * Also passes the dissDialog flag and a background resource for the right button to the dialog
     * before showing it.
     */
    protected void showUpgradeDialogWithIcon(final String title, final String prompt,
                                             final int iconId,
                                             final UpgradeDialog.onConfirmClickLinerser listener,
                                             final boolean dissDialog, final int background) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    upgradeDialog.setConfirmTitle(title)
                            .setConfirmPrompt(prompt)
                            .setPromptIcon(iconId)
                            .setDissDialog(dissDialog)
                            .setRightBtnBackGround(background)
                            .selectShow(listener);
                }
            });
        }
    }

    /**
     * Uses the dialog's dormancy title, prompt and show methods instead of the confirm ones; it
     * replaces the same shared upgradeDialog field.
     */
    public void showDormancyUpgradeDialog(final String title, final String prompt,
                                          final UpgradeDialog.onConfirmClickLinerser listener) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    upgradeDialog.setDormancyTitle(title)
                            .setDormancyPrompt(prompt)
                            .dormancyPromptShow(listener);
                }
            });
        }
    }

    /**
     * Adds an optional multi-line description; an empty or null descDetail shows the plain
     * title-and-prompt dialog.
     */
    public void showUpgradeDialog(final String title, final String prompt, final String descDetail,
                                  final UpgradeDialog.onConfirmClickLinerser listener) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    if (!TextUtils.isEmpty(descDetail)) { // split the description into lines
                        // For descDetail "fix A\nfix B", split on "\n" gives two entries, so the
                        // dialog gets {"fix A","fix B"}; split only returns zero entries when the
                        // text is nothing but separators.
                        if (descDetail.split("\n").length > 0 || descDetail.split("\r\n").length > 0) {
                            String[] desc = descDetail.split("\n");
                            // Falls back to splitting on "\r\n" when the "\n" split gave no
                            // entries.
                            if (null == desc || desc.length <= 0) {
                                desc = descDetail.split("\r\n");
                            }

                            upgradeDialog = new UpgradeDialog(BaseActivity.this);
                            upgradeDialog.setConfirmTitle(title)
                                    .setConfirmPrompt(prompt)
                                    .setUpgradeDesc(desc)
                                    .selectShow(listener);

                        } else {
                            // Reached only when both splits return zero entries; the whole text is
                            // then passed as a single-entry array.
                            upgradeDialog = new UpgradeDialog(BaseActivity.this);
                            upgradeDialog.setConfirmTitle(title)
                                    .setConfirmPrompt(prompt)
                                    .setUpgradeDesc(new String[]{descDetail})
                                    .selectShow(listener);
                        }
                    } else {
                        upgradeDialog = new UpgradeDialog(BaseActivity.this);
                        upgradeDialog.setConfirmTitle(title)
                                .setConfirmPrompt(prompt)
                                .selectShow(listener);
                    }
                }
            });
        }
    }

    /**
     * Same description handling as the four-argument version, with dissDialog also passed to the
     * dialog in every branch.
     */
    public void showUpgradeDialog(final String title, final String prompt, final String descDetail,
                                  final UpgradeDialog.onConfirmClickLinerser listener,
                                  final boolean dissDialog) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }

                    if (!TextUtils.isEmpty(descDetail)) { // split the description into lines
                        if (descDetail.split("\n").length > 0 || descDetail.split("\r\n").length > 0) {
                            String[] desc = descDetail.split("\n");
                            if (null == desc || desc.length <= 0) {
                                desc = descDetail.split("\r\n");
                            }

                            upgradeDialog = new UpgradeDialog(BaseActivity.this);
                            upgradeDialog.setConfirmTitle(title)
                                    .setConfirmPrompt(prompt)
                                    .setUpgradeDesc(desc)
                                    .setDissDialog(dissDialog)
                                    .selectShow(listener);

                        } else {
                            upgradeDialog = new UpgradeDialog(BaseActivity.this);
                            upgradeDialog.setConfirmTitle(title)
                                    .setConfirmPrompt(prompt)
                                    .setUpgradeDesc(new String[]{descDetail})
                                    .setDissDialog(dissDialog)
                                    .selectShow(listener);
                        }
                    } else {
                        upgradeDialog = new UpgradeDialog(BaseActivity.this);
                        upgradeDialog.setConfirmTitle(title)
                                .setConfirmPrompt(prompt)
                                .setDissDialog(dissDialog)
                                .selectShow(listener);
                    }
                }
            });
        }
    }

    /**
     * Switches the upgrade dialog to progress text, creating one if none exists; empty text is
     * ignored and leaves the dialog as it is.
     */
    protected void setUpgradeProgressPrompt(final String progressPrompt) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(progressPrompt)) {
                        return;
                    }

                    // Reuses the open dialog so repeated progress updates change one window
                    // instead of stacking new ones.
                    if (upgradeDialog == null) {
                        upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    }

                    upgradeDialog.setUpgradeProgressPrompt(progressPrompt,
                            new UpgradeDialog.onConfirmClickLinerser() {
                                @Override
                                public void onOkClick() {
                                    // nothing
                                }

                                @Override
                                public void onCancelClick() {
                                    // Cancelling removes any pending timeout message first, so the
                                    // timeout cannot act on a later dialog, and then drops the
                                    // reference.
                                    mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
                                    cancelUpgradeDialog();
                                }
                            });
                }
            });
        }
    }

    /**
     * Same as the untimed version, and also arranges for the dialog to be closed after timeout
     * milliseconds through mainHandler.
     */
    public void setUpgradeProgressPrompt(final String progressPrompt, final int timeout) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(progressPrompt)) {
                        return;
                    }

                    if (upgradeDialog == null) {
                        upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    }

                    upgradeDialog.setUpgradeProgressPrompt(progressPrompt,
                            new UpgradeDialog.onConfirmClickLinerser() {
                                @Override
                                public void onOkClick() {
                                    // nothing
                                }

                                @Override
                                public void onCancelClick() {
                                    mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
                                    cancelUpgradeDialog();
                                }
                            });

                    // dismiss the dialog once the timeout has passed
                    mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
                    // The earlier pending message is removed first, so each call restarts the
                    // countdown; with 30000 the dialog closes 30 seconds after the latest update.
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_TIMEOUT_DISMISS),
                            timeout);
                }
            });
        }
    }

    /**
     * Shows the result text in the existing upgrade dialog, or in a new one if none is tracked;
     * empty text does nothing.
     */
    protected void upgradeResultShow(final String resultPrompt) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(resultPrompt)) {
                        return;
                    }

                    if (upgradeDialog == null) {
                        upgradeDialog = new UpgradeDialog(BaseActivity.this);
                    }

                    upgradeDialog.resultShow(resultPrompt, new UpgradeDialog.onResultClickLinerser() {
                        @Override
                        public void onResultClick() {
                            // After the user clicks the result, the field is cleared so the next
                            // show builds a new dialog.
                            upgradeDialog = null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Dismisses and forgets the upgrade dialog; does nothing once the activity is finishing.
     */
    public void dismissUpgradeDialog() {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (upgradeDialog != null) {
                        upgradeDialog.dissDialog();
                        upgradeDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Only clears the field; it does not call any dismiss method on the dialog itself.
     */
    public void cancelUpgradeDialog() {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this == null) {
                        return;
                    }
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (null == upgradeDialog) {
                        return;
                    }
                    upgradeDialog = null;
                }
            });
        }
    }

    /**
     * Closes any pop window already open, then builds a new one for the given parent view; nothing
     * here calls a separate show method.
     */
    protected void showPopWindowDialog(final View parentView) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPopWindowDialog) {
                        mPopWindowDialog.dismissPopWindowDialog();
                        mPopWindowDialog = null;
                    }
                    mPopWindowDialog = new MyPopWindowDialog(BaseActivity.this, parentView);
                }
            });
        }
    }

    /**
     * Dismisses and forgets the pop window if one is open.
     */
    protected void dismissPopWindowDialog() {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPopWindowDialog) {
                        mPopWindowDialog.dismissPopWindowDialog();
                        mPopWindowDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Sends current and total to the open pop window; ignored when none is open.
     */
    protected void setPopWindowCurrentProgress(final int current, final int total) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPopWindowDialog) {
                        mPopWindowDialog.setCurrentProgress(current, total);
                    }
                }
            });
        }
    }

    /**
     * Returns early when a loading dialog is already visible, so repeated calls do not restart it.
     */
    public void showLoadingDialog() {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    // A dialog that exists but is not visible, for example one still waiting for
                    // its delayed show, is replaced by a new one.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    loadingDialog = new MyLoadingDialog(BaseActivity.this);
                    // The dialog appears only after one second, so a dismissLoadingDialog within
                    // that time nulls the field and message 7 then finds nothing to show.
                    mHandler.sendEmptyMessageDelayed(7, 1000);

                }
            });
        }
    }

    /**
     * Also resets isDialogShowing; the pending message 7 is not removed here, but it is ignored
     * once the field is null.
     */
    public void dismissLoadingDialog() {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        isDialogShowing = false;
                    }
                }
            });
        }
    }

    /**
     * Passes the type to the open loading dialog; ignored when none exists or it was already
     * dismissed.
     */
    protected void setLoadingDesc(final int type) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.setLoadingDesc(type);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as setLoadingDesc, for the dialog's image.
     */
    protected void setLoadingImage(final int type) {
        if (!isActivityFinished()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.setLoadingImage(type);
                    }
                }
            });
        }
    }

    /**
     * Becomes true only when message 7 actually shows the dialog, and false again on dismiss, so
     * it tells whether the dialog was really visible.
     */
    protected boolean isDialogShowing = false;
    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 7 has an effect only when a loading dialog still exists; other codes are
            // ignored.
            if (loadingDialog != null) {
                switch (msg.what) {
                    case 7:
                        loadingDialog.show();
                        isDialogShowing = true;
                        break;

                    default:
                        break;
                }
            }
        }
    };


    /**
     * On each finger-down, asks CUtil whether the touch should hide the keyboard for the focused
     * view, and hides it if so.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (CUtil.isShouldHideInput(v, ev)) {

                // Uses the focused view's window token to identify which window's soft keyboard to
                // hide.
                CUtil.hideSoftInput(getApplicationContext(), v.getWindowToken());
            }
        }
        // The event is always passed on to super, so hiding the keyboard does not consume the
        // touch.
        return super.dispatchTouchEvent(ev);
    }
}
