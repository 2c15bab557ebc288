/*
 * Lets the user rename the gateway tied to the app_id passed in the launching intent. onCreate
 * resolves the gateway id from that app_id and registers this screen as a UserFunction listener,
 * and onDestroy removes it. The confirm button writes the new alias into the gateway's meta data
 * JSON and asks UserFunction to modify the access id. The outcome arrives later in
 * onModifyAccessIdListener, the only listener override with a body.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.configsdk.ConfigService;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.UserFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceModifyActivity extends ConfigBaseActivity implements UserFunction.OnUserFunctionListener {

    @ViewInject(R.id.title)
    private TextView title;
    private EditText devName;

    private String currAppId = "";
    private String currDeviceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        ViewUtils.inject(this);

        title.setText("自定义名字");

        currAppId = getIntent().getExtras().getString("app_id");
        // The gateway id is looked up once here. The confirm handler later uses it to fetch both
        // the Gataway object and its meta data.
        currDeviceId = UserFunction.getInstance(this).getGatewayId(currAppId);

        // This registration is paired with the unregister in onDestroy, so modify results stop
        // reaching this activity once it is destroyed.
        UserFunction.getInstance(this).registOnUserFunctionListener(this);

        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
    }

    private void init() {
        devName = (EditText) findViewById(R.id.dev_name);
        // isEmpty is true both for a missing extra (getString returns null) and for an empty
        // string. In that case the activity finishes without wiring the confirm or back buttons.
        if (TextUtils.isEmpty(currAppId)) {
            Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String devnameStr = devName.getText().toString();

                    if (TextUtils.isEmpty(devnameStr)) {
                        Toast.makeText(DeviceModifyActivity.this, "请输入设备名字", Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            URLEncoder.encode(new String(devnameStr.getBytes("UTF-8")), "UTF-8");

                            // The progress dialog goes up before the lookup. Each path that does
                            // not send the request (no gateway, or the encoding exception)
                            // dismisses it itself; otherwise it is dismissed in
                            // onModifyAccessIdListener.
                            showProgressWithTimeout("设备信息更改中...");
                            UserFunction userFunction = UserFunction.getInstance(DeviceModifyActivity.this);
                            Gataway gataway = userFunction.getGatewayByGwId(currDeviceId);

                            if (gataway == null) {
                                dismissProgressDialog();
                                Toast.makeText(DeviceModifyActivity.this, "您帐户中未添加此网关", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only gw_id and gw_alias are overwritten. The other meta data
                                // fields returned for this gateway are serialized back unchanged
                                // into the gateway's meta_datas string.
                                MetaDatas metaDatas = userFunction.getGatewayMetaDatasByGwId(currDeviceId);
                                metaDatas.setGw_id(currDeviceId);
                                metaDatas.setGw_alias(devName.getText().toString());
                                gataway.setMeta_datas(FastJsonTools.createJsonString(metaDatas));
                                // The call returns no result here. Success or failure is delivered
                                // through onModifyAccessIdListener.
                                UserFunction.getInstance(DeviceModifyActivity.this).modifyUserAccessId(currAppId, gataway);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            Toast.makeText(DeviceModifyActivity.this, "设备名字不符合UTF8规范！", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });

            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeviceModifyActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void onConfigService(ConfigService cfgService) {

    }

    @Override
    public void onAddAccessIdListener(int result, String app_id) {

    }

    @Override
    public void onRemoveAccessIdListener(int result, String app_id) {

    }

    @Override
    public void onModifyAccessIdListener(int result, String app_id) {
        dismissProgressDialog();
        // Result codes map to outcomes: 0 refreshes the endpoint list for the returned app_id, -1
        // shows the network-error toast, and any positive value such as 2 shows the modify-error
        // toast. Other negative values, such as -2, only dismiss the progress dialog.
        if (result == 0) {
            EPointFunction.getInstance(this).queryEPointList(app_id);
        } else if (result == -1) {
            Toast.makeText(this, "失败：网络错误", Toast.LENGTH_SHORT).show();
        } else if (result > 0) {
            Toast.makeText(this, "失败：修改错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAccessIdChange(int result) {

    }

    @Override
    public void onAddModeListener(int result, int code) {

    }

    @Override
    public void onRemoveModeListener(int result, int modeId) {

    }

    @Override
    public void onAddLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onRemoveLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onModesChange(int result) {

    }

    @Override
    public void onModeDetailChange(int result, int modeId) {

    }

    @Override
    public void onLinkagesChange(int result) {

    }

    @Override
    public void onLinkageDetailChange(int result, int linkageId) {

    }

    @Override
    public void onModifyModeListener(int result, int modeId) {

    }

    @Override
    public void onModifyLinkageListener(int result, int linkageId) {

    }

}
