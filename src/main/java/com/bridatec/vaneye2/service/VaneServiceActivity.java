/*
 * Base activity that binds to VaneyeService when created, hands the bound instance to subclasses
 * through the protected service field, and unbinds when destroyed. Subclasses override
 * connectSuccess to start work once the service is set. The progress helpers all run on the UI
 * thread and share one dialog field, so a new dialog always replaces the one already shown. Touch
 * dispatch hides the soft keyboard when CUtil says a tap calls for it.
 */
package com.bridatec.vaneye2.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.MyProgressDialog;

public abstract class VaneServiceActivity extends Activity {
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so check it
     * before use or wait for connectSuccess.
     */
    protected VaneyeService service;
    protected Resources res;
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes VaneyeService returns its VaneyeSerBinder; any other binder type
            // would throw ClassCastException here.
            VaneyeService.VaneyeSerBinder vaneyeBinder = (VaneyeService.VaneyeSerBinder)binder;
            service = vaneyeBinder.getVaneService();
            // Called only after service is assigned, so overrides can use it at once.
            connectSuccess();
        }
    };

    /**
     * Timeout the overloads without a timeOut argument pass to showWithTimeout; MyProgressDialog
     * defines its unit.
     */
    private static final int TIME_OUT = 50;
    /**
     * Read and replaced only inside runOnUiThread runnables, so access to this single reference
     * stays on the UI thread.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定VaneyeService
        bindService(new Intent(this, VaneyeService.class),conn, Context.BIND_AUTO_CREATE);
        res = getResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(conn);
        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissProgressDialog();
    }

    /**
     * Posted through runOnUiThread so service callbacks on background threads can call it; it
     * behaves the same as showToast.
     */
    protected void toastShow(final String message) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(VaneServiceActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empty hook that runs from onServiceConnected.
     */
    protected void connectSuccess() { }

    protected void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated dismiss calls harmless.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void showProgressWithTimeout(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog still showing is dismissed first, so calls replace each other rather
                // than stacking.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(VaneServiceActivity.this);
                // The dialog can't be cancelled by the user.
                progressDialog.setCancelable(false);
                progressDialog.showWithTimeout(content, TIME_OUT);
            }
        });
    }

    /**
     * Same as the one-argument form, but the caller chooses whether the user may cancel.
     */
    protected void showProgressWithTimeout(final String content, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(VaneServiceActivity.this);
                progressDialog.setCancelable(cancelable);
                progressDialog.showWithTimeout(content, TIME_OUT);
            }
        });
    }

    /**
     * Custom timeout, not cancelable.
     */
    protected void showProgressWithTimeout(final String content, final int timeOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(VaneServiceActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.showWithTimeout(content, timeOut);
            }
        });
    }

    /**
     * Custom timeout and caller-chosen cancelability.
     */
    protected void showProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new MyProgressDialog(VaneServiceActivity.this);
                progressDialog.setCancelable(cancelable);
                progressDialog.showWithTimeout(content, timeOut);
            }
        });
    }

    protected void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VaneServiceActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard check runs once per gesture, before views
        // see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // CUtil decides from the focused view and the event whether the keyboard should close.
            if (CUtil.isShouldHideInput(v, ev)) {
                CUtil.hideSoftInput(getApplicationContext(), v.getWindowToken());
            }
        }
        // The event is always passed on, so the touched view still gets it.
        return super.dispatchTouchEvent(ev);
    }
}
