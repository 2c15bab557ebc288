/*
 * Base for configuration screens built on CfgActivity, keeping at most one progress dialog and
 * offering a toast helper. Every show call closes any dialog still open before opening a new one,
 * and the dismiss call clears the field. All dialog and toast work is posted with runOnUiThread,
 * so subclasses may call these helpers from background callbacks. onDestroy dismisses the dialog
 * so it does not outlive the screen.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.bridatec.configsdk.CfgActivity;
import com.bridatec.vaneye2.widget.MyProgressDialog;

/**
 * 配置模块基础类Activity
 */
abstract class ConfigBaseActivity extends CfgActivity {

    /**
     * 超时进度框超时值
     */
    private static final int TIME_OUT = 50;

    /**
     * 自定义进度框
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dismissal is posted rather than run inline, so it runs after super.onDestroy has
        // returned.
        dismissProgressDialog();
    }

    /**
     * 隐藏自定义进度框
     */
    protected void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes this a no-op when no dialog was shown or it was already
                // dismissed, so calling it twice is harmless.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * 显示自定义进度框
     * 
     * @param content 进度框显示内容
     */
    protected void showProgressWithTimeout(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog must be dismissed first; otherwise it would stay on screen
                // with no field still pointing at it, and nothing could close it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(ConfigBaseActivity.this);
                // Back cannot close this dialog; it ends only through its timeout or a dismiss
                // call.
                progressDialog.setCancelable(false);
                progressDialog.showWithTimeout(content, TIME_OUT);
            }
        });
    }

    /**
     * 显示自定义进度框
     * 
     * @param content 进度框显示内容
     * @param cancelable 是否点击回退取消掉
     */
    protected void showProgressWithTimeout(final String content, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(ConfigBaseActivity.this);
                progressDialog.setCancelable(cancelable);
                progressDialog.showWithTimeout(content, TIME_OUT);
            }
        });
    }

    /**
     * 显示自定义进度框
     * 
     * @param content 进度框显示内容
     * @param timeOut 超时时间
     */
    protected void showProgressWithTimeout(final String content, final int timeOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(ConfigBaseActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.showWithTimeout(content, timeOut);
            }
        });
    }

    /**
     * 显示自定义进度框
     * 
     * @param content 进度框显示内容
     * @param timeOut 超时时间
     * @param cancelable 是否点击回退取消掉
     */
    protected void showProgressWithTimeout(final String content, final int timeOut,
            final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(ConfigBaseActivity.this);
                progressDialog.setCancelable(cancelable);
                progressDialog.showWithTimeout(content, timeOut);
            }
        });
    }

    /**
     * 显示Toast提示
     * 
     * @param text 提示内容
     */
    protected void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is built on the UI thread, so this helper may be called from any
                // thread.
                Toast.makeText(ConfigBaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
