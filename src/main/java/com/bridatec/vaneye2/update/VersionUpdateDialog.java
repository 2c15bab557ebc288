/*
 * Shows a prompt offering a new app version and acts on the user's choice. The constructor builds
 * the dialog and binds its views, show() displays it, and onClick routes taps. Update hands an
 * AppVersion to AppUpdateUtils, while deferring or ignoring records the choice through SlackerUtil
 * and dismisses. Every dismissal runs the caller's CallBack.finish(). When updateType is 1 the
 * update is forced: the dialog cannot be cancelled and only the update button stays visible.
 */
package com.bridatec.vaneye2.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.slacker.SlackerUtil;

public class VersionUpdateDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    String versionUrl, versionDesc;
    int versionCode;
    int updateType;
    CallBack callBack;

    public interface CallBack {
        public void finish();
    }

    public VersionUpdateDialog(Context context, String versionUrl, int versionCode, String versionDesc, int updateType, CallBack callBack) {
        this.versionUrl = versionUrl;
        this.versionCode = versionCode;
        this.versionDesc = versionDesc;
        this.updateType = updateType;
        this.context = context;
        this.callBack = callBack;
        dialog = new Dialog(context, R.style.common_linkage_dp_value_dialog);
        // For type 1, the back key and touches outside no longer cancel, so the user cannot leave
        // without choosing update.
        if (updateType == 1) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        // Runs on every dismissal, by button or by cancel, and then nulls the dialog field, so
        // show() and dismiss() must not be called on this instance afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                VersionUpdateDialog.this.callBack.finish();
                dialog = null;
            }
        });
        set_content_view();
    }

    TextView ver_name_txt, version_update_content, update, next_update, ignore;

    /**
     * Reads updateType, so the constructor must assign it before calling this; it also makes this
     * object the click listener for all three buttons.
     */
    private void set_content_view() {
        //设置R.layout.version_update_alert为窗口内容
        dialog.setContentView(R.layout.version_update_alert);

        ver_name_txt = (TextView) dialog.findViewById(R.id.ver_name_txt);
        version_update_content = (TextView) dialog.findViewById(R.id.version_update_content);
        update = (TextView) dialog.findViewById(R.id.update);
        next_update = (TextView) dialog.findViewById(R.id.next_update);
        ignore = (TextView) dialog.findViewById(R.id.ignore);
        if (updateType == 1) {//强制更新，不提供下面两种选择
            next_update.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
        }
        // The header shows the version name that AppUpdateUtils maps from the numeric versionCode.
        ver_name_txt.setText("检测到版本（" + AppUpdateUtils.getVerNameByCode(versionCode) + "）");
        version_update_content.setText(versionDesc); //这边是版本内容

        update.setOnClickListener(this);
        next_update.setOnClickListener(this);
        ignore.setOnClickListener(this);
    }

    /**
     * displays the version update dialog
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ec_close:
                dismiss();
                break;
            case R.id.update:
                AppVersion av = new AppVersion();
                av.setApkName("bridatec.apk");
                av.setSha1("FCDA0D0E1E7D620A75DA02A131E2FFEDC1742AC8");
                av.setAppName("风眼");
                av.setUrl(versionUrl);
                av.setContent(versionDesc);
                av.setVerCode(versionCode);
                AppUpdateUtils.init(context, av, true, true);
                // Forced updates pass versionUrl straight to updateFile; optional ones go through
                // upDate().
                if (updateType == 1) {
                    AppUpdateUtils.updateFile(versionUrl);
                } else {
                    AppUpdateUtils.upDate();
                }
                break;
            case R.id.next_update:
                // Deferring and ignoring each write two entries under "upate_version": "key" holds
                // the last answered versionCode, and an entry named by that code holds the choice.
                // For example, deferring version 25 stores key=25 and "25"=1, while ignoring it
                // stores "25"=2.
                SlackerUtil.putVersionUpdateValue(context, "upate_version", "key", versionCode);
                SlackerUtil.putVersionUpdateValue(context, "upate_version", versionCode + "", 1);//1为下次更新
                dismiss();
                break;
            case R.id.ignore:
                SlackerUtil.putVersionUpdateValue(context, "upate_version", "key", versionCode);
                SlackerUtil.putVersionUpdateValue(context, "upate_version", versionCode + "", 2);//2为忽略
                dismiss();
                break;
        }
    }

}
