/*
 * Abstract holder of per-project options, read through getters: vendor id, HTTP login name and
 * default password, flags for screen, encryption, AP-only mode, authentication, password change,
 * WISP apply and debug display, and the device mode. Subclasses change defaults by assigning the
 * protected fields. Most options also have public setters, but vendorId, bKeepScreenOn and
 * bPermitChangeSetting have none, so only subclasses can change them.
 */
package com.seltalin.omnicfglib.virtual;

public abstract class AppSetting {
	/*-----------------模式---------------------*/
	protected static final int WISP_MODE = 3;
	protected static final int PURE_STA_MODE = 9;

	/*-----------------项目参数---------------------*/
	protected int vendorId = 1;
	/**
	 * Null until setLoginName is called.
	 */
	protected String loginName; // 在进行http请求时所使用的登陆名
	protected String defaultPass = "admin"; // 默认密码。
	protected boolean bKeepScreenOn = false; // 是否保持屏幕常亮。
	protected boolean bPermitChangeSetting = true; // 是否允许改变设置选项。
	protected boolean bDataEncrypt = true; // 当前数据是否加密传输。
	protected boolean bOnlySupportApMode = false; // 当前设备是否只支持ＡＰ模式。
	protected boolean bDeviceNeedAuth = false; // 当前设备在进行探测或设置时，是否需要校验用户名、密码。
	protected boolean bSupportPassChange = false; // 当前设备是否支持更改登陆密码（admin密码）。
	protected boolean bWispCanApply = true;
	protected boolean bShowDebugInfo = true; // 是否显示设备的相关信息(mac，ip等)。

	/**
	 * Mode codes are plain ints shared with subclasses through the protected constants above.
	 */
	protected int deviceMode = AppSetting.WISP_MODE; // 默认模式。

	public int getVendorId() {
		return vendorId;
	}

	public boolean isbKeepScreenOn() {
		return bKeepScreenOn;
	}

	public boolean isbPermitChangeSetting() {
		return bPermitChangeSetting;
	}

	public boolean isbDataEncrypt() {
		return bDataEncrypt;
	}

	public void setIsDataEncrypt(boolean b) {
		bDataEncrypt = b;
	}

	public boolean isbOnlySupportApMode() {
		return bOnlySupportApMode;
	}

	public void setIsOnlySupportApMode(boolean b) {
		bOnlySupportApMode = b;
	}

	public boolean isbDeviceNeedAuth() {
		return bDeviceNeedAuth;
	}

	public void setIsDeviceNeedAuth(boolean b) {
		bDeviceNeedAuth = b;
	}

	public boolean isbSupportPassChange() {
		return bSupportPassChange;
	}

	public void setIsSupportPassChange(boolean b) {
		bSupportPassChange = b;
	}

	public boolean isbShowDebugInfo() {
		return bShowDebugInfo;
	}

	public void setIsShowDebugInfo(boolean b) {
		bShowDebugInfo = b;
	}

	public int getDeviceMode() {
		return deviceMode;
	}

	public void setDeviceMode(int mode) {
		deviceMode = mode;
	}

	public void setDefaultPass(String pass) {
		defaultPass = pass;
	}

	public String getDefaultPass() {
		return defaultPass;
	}

	public void setLoginName(String name) {
		loginName = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setIsWispCanApply(boolean b) {
		bWispCanApply = b;
	}

	public boolean isbWispCanApply() {
		return bWispCanApply;
	}

}
