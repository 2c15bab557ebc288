/*
 * Supplies the shared default values behind the AppSetting getters. Each overridden getter returns
 * a protected field, so a subclass changes a setting by assigning that field rather than by
 * overriding the getter. The login name is the only value with a setter and stays null until
 * setLoginName is called.
 */
package com.seltalin.omnicfglib.contants;

import com.seltalin.omnicfglib.virtual.AppSetting;

/**
 * Func:    所有厂商共用的设置，逻辑变化的设置，通过继承&多态
 */
public class DefaultSetting extends AppSetting {

    /**
     * Holds the same value as VendorId.VENDOR_ID_VANE.
     */
    protected int vendorId = 0xFFFF;           // 厂商
    /**
     * Starts as null; only setLoginName assigns it.
     */
    protected String loginName;                // 登录用户名
    protected String defaultPass = "vane";     // 默认密码
    protected boolean bKeepScreenOn = false;   // 激活页面是否保持屏幕常亮，默认不常亮
    protected boolean bPermitChangeSetting = true;   // 允许在设置页面添加调试选项，默认可添加设置选项
    protected boolean bDataEncrypt = true;           // 敏感数据加密，默认加密
    protected boolean bOnlySupportApMode = false;    // 只支持AP连接模式，默认是都支持
    protected boolean bDeviceNeedAuth = false;   // 设备是否需要auth，默认不需要
    protected boolean bSupportPassChange = false;        // 是否支持修改密码，默认不可修改
    protected boolean bWispCanApply = true;                 // 是否可apply WISP模式，默认可以
    protected boolean bShowDebugInfo = true;               // 显示debug信息功能，默认显示
    protected int deviceMode = 9;     // APP对应设备的工作能力

    @Override
    public int getVendorId() {
        return vendorId;
    }

    @Override
    public boolean isbKeepScreenOn() {
        return bKeepScreenOn;
    }

    @Override
    public boolean isbPermitChangeSetting() {
        return bPermitChangeSetting;
    }

    @Override
    public boolean isbDataEncrypt() {
        return bDataEncrypt;
    }

    @Override
    public boolean isbOnlySupportApMode() {
        return bOnlySupportApMode;
    }

    @Override
    public boolean isbDeviceNeedAuth() {
        return bDeviceNeedAuth;
    }

    @Override
    public boolean isbSupportPassChange() {
        return bSupportPassChange;
    }

    @Override
    public boolean isbShowDebugInfo() {
        return bShowDebugInfo;
    }

    @Override
    public int getDeviceMode() {
        return deviceMode;
    }

    @Override
    public String getDefaultPass() {
        return defaultPass;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    @Override
    public void setLoginName(String name) {
        loginName = name;
    }

    @Override
    public boolean isbWispCanApply() {
        return bWispCanApply;
    }
}
