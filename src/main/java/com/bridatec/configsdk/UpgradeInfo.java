/*
 * Plain data holder for one upgrade description: four strings and four ints, each with a getter
 * and setter, no validation and no defaults beyond Java's null and 0. The int constants name the
 * values meant for verType, upgradeStatus and energy; verType and energy match the int arguments
 * of the same names in ConfigService.gatewayUpgrade.
 */
package com.bridatec.configsdk;

public class UpgradeInfo 
{
	/**
	 * 网关版本
	 */
	public static final int VERSION_TYPE_GW = 0;
	
	/**
	 * 网关Zigbee版本
	 */
	public static final int VERSION_TYPE_GW_ZIGBEE = 1;
	
	/**
	 * 设备Zigbee版本
	 */
	public static final int VERSION_TYPE_DEV_ZIGBEE = 2;
	
	/**
	 * UPGRADE_STATUS_NORMAL 正常
	 * UPGRADE_STATUS_NEW  有新版本
	 * UPGRADE_STATUS_DOWNLOADING 下载中
	 * UPGRADE_STATUS_UPGRADING 升级中
	 */
	public static final int UPGRADE_STATUS_NORMAL      = 0;
	/**
	 * Status values run from 0 to 3 but are plain ints, so setUpgradeStatus accepts any other
	 * number as well.
	 */
	public static final int UPGRADE_STATUS_NEW  	   = 1;
	public static final int UPGRADE_STATUS_DOWNLOADING = 2;
	public static final int UPGRADE_STATUS_UPGRADING   = 3;
	
	/**
	 * ENERGY_NORMANT 正常升级
	 * ENERGY_DORMANT 强制升级
	 */
	public static final int ENERGY_NORMANT = 0;
	/**
	 * A new object has energy 0 and upgradeStatus 0, that is the normal-upgrade and normal-status
	 * values, until the setters change them.
	 */
	public static final int ENERGY_DORMANT = 1;
	
	private String verString;
	private String verDesc;
	private String verEpId;
	private String verCurrent;
	private int verCode;
	private int verType;
	private int energy;
	private int upgradeStatus;
	
	public String getVerString() {
		return verString;
	}
	public void setVerString(String verString) {
		this.verString = verString;
	}
	public String getVerDesc() {
		return verDesc;
	}
	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}
	public String getVerEpId() {
		return verEpId;
	}
	public void setVerEpId(String verEpId) {
		this.verEpId = verEpId;
	}
	public String getVerCurrent() {
		return verCurrent;
	}
	public void setVerCurrent(String verCurrent) {
		this.verCurrent = verCurrent;
	}
	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	public int getVerType() {
		return verType;
	}
	public void setVerType(int verType) {
		this.verType = verType;
	}
	public int getEnergy() {
		return energy;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	public int getUpgradeStatus() {
		return upgradeStatus;
	}
	public void setUpgradeStatus(int upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
	}
}
