/*
 * Shows failure guidance after a host setup fails, and offers a retry and a customer-service call.
 * The ep_type extra changes the reset text for two host types, and for one of them also the
 * images. Retry sends those two types to CameraConfigGuideActivity and any other type to
 * VHostDeviceCheck_01. The guide flag changes key handling: inside the first-run guide any key
 * press finishes the screen, and otherwise back opens DeviceAddListActivity.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.deviceadd.DeviceAddListActivity;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.vhostadd.camera.CameraConfigGuideActivity;

/**
 * 主机配置失败
 */
public class VHostConfigFail_05 extends BaseActivity {
    private ImageView ivConnect, ivFailed2, ivReset;
    /**
     * Defaults to true when the extra is absent, so a launch without it is treated as part of the
     * first-run guide.
     */
    private boolean isFirstGuide = true;
    private int epType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhost_config_fail);
        isFirstGuide = this.getIntent().getBooleanExtra("isFirstGuide", true);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivFailed2 = (ImageView) findViewById(R.id.ivFailed2);
        ivReset = (ImageView) findViewById(R.id.ivReset);
        epType = this.getIntent().getIntExtra("ep_type", 0);
        // The first type changes only the reset text; the KPL host also swaps two images and hides
        // the second failure image.
        if (epType == EpConstants.VANE_NET_MINI_LQ) {
            ((TextView)findViewById(R.id.tvResetDesc)).setText("3.\u91cd\u7f6e\u4e3b\u673a\uff0c\u8bbe\u5907\u901a\u7535\u7684\u524d\u63d0\u4e0b\u7528\u9876\u9488\u70b9\u51fb\u80cc\u90e8RESET\u952e1\u79d2\u540e\u677e\u5f00\u3002\u7b49\u5f8510\u79d2\u540e\u70b9\u51fb\u91cd\u8bd5\u6309\u94ae\u3002");
        } else if (epType == EpConstants.KPL_ALARM_HOST) {
            ((TextView)findViewById(R.id.tvResetDesc)).setText("3.\u91cd\u7f6e\u4e3b\u673a\uff0c\u8bbe\u5907\u901a\u7535\u7684\u524d\u63d0\u4e0b\u7528\u77ed\u6309\u590d\u4f4d\u6309\u94ae\u3002");
            ivConnect.setImageResource(R.drawable.kpl_alarmhost_addfailed_unconnected);
            ivFailed2.setVisibility(View.GONE);
            ivReset.setImageResource(R.drawable.kpl_alarmhost_addfailed_reset);
        }
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry for the two host types forwards both the guide flag and the type. Retry
                // for other types starts the device check without any extras.
                if (epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST) {
                    Intent intent = new Intent(VHostConfigFail_05.this,
                            CameraConfigGuideActivity.class);
                    intent.putExtra("isFirstGuide", isFirstGuide);
                    intent.putExtra("ep_type", epType);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(VHostConfigFail_05.this,
                            VHostDeviceCheck_01.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // The span colours characters 16 to 29 (end exclusive) of config_fail3_4 in
        // RGB(0,170,238). If a translation of that string is shorter than 30 characters, setSpan
        // throws IndexOutOfBoundsException.
        SpannableString telStr = new SpannableString(
                res.getString(R.string.config_fail3_4));
        TextView tel = (TextView) findViewById(R.id.tel);
        telStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 16, 30,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tel.setText(telStr);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission;
                // without it startActivity throws SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + res.getString(R.string.tel_customer_service)));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside the guide this finishes on any key, not only back, and the event is still passed
        // to the superclass afterwards.
        if (isFirstGuide) {
            finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(VHostConfigFail_05.this,
                        DeviceAddListActivity.class);
                intent.putExtra("FROM_LOADING", false);
                // Clears the first-add flag before returning to the list, outside the guide flow.
                DefaultSP.getInstance(this).putFirstAddFlag(false);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        // Returned in every branch, even after finish, so the base class also handles the key.
        return super.onKeyDown(keyCode, event);
    }
}
