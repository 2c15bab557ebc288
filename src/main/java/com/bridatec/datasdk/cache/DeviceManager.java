/*
 * Process-wide cache of devices keyed by app id, which also owns an EPManager and hands endpoint
 * and data point calls on to it. Devices are added or merged through updateDevice and
 * updateDeviceStatus, the current device is chosen with switchDevice, and removeDevice drops a
 * device together with its endpoints and their data points. Several endpoint and data point calls
 * take an appId they do not pass on, so those lookups and updates work by endpoint id alone.
 */
package com.bridatec.datasdk.cache;

import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.DeviceInfo;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.util.HashMap;
import java.util.List;

public class DeviceManager {
	private static DeviceManager mDeviceManager = null;
	private HashMap<String, DeviceInfo> mDevInfoMap = null;
	/**
	 * Private so that getInstance is the only way to obtain the shared instance.
	 */
	private DeviceManager() {
		mDevInfoMap  = new HashMap<String, DeviceInfo>();
		mEpManager = new EPManager();
	}
	
	
	
	/**
	 * Current app id, null until switchDevice sets it; getDefaultDevice reads the device stored
	 * under it.
	 */
	private String mAppId = null;
	private EPManager mEpManager = null;

	/**
	 * get DeviceManager singleton instance
	 * 
	 * @return device manager
	 */
	synchronized public static DeviceManager getInstance() {
		if (mDeviceManager == null) {
			mDeviceManager = new DeviceManager();
		}
		return mDeviceManager;
	}

	/**
	 * Null devices are ignored; a device with an app id already cached replaces the stored object.
	 */
	private void addDevice(DeviceInfo dev) {
		if (dev != null) {
			mDevInfoMap.put(dev.getAppId(), dev);
		}	
	}	
	
	/**
	 * Known app id: vendor, model, versions, description and status are copied onto the stored
	 * object so holders of it see them; unknown app id: dev itself is stored.
	 */
	synchronized public void updateDevice(DeviceInfo dev){
		DeviceInfo info = mDevInfoMap.get(dev.getAppId());
		if (info != null) {
			info.setVendor(dev.getVendor());
			info.setModel(dev.getModel());
			info.setSwVersion(dev.getSwVersion());
			info.setHwVersion(dev.getHwVersion());
			info.setDescription(dev.getDescription());
			info.setStatus(dev.getStatus());
		} else {
			addDevice(dev);
		}
	}
	
	/**
	 * With no cached device, stores a new one holding only appId and status, so a later
	 * updateDevice merges details into it.
	 */
	synchronized public void updateDeviceStatus(final String appId,final DeviceStatus status){
		DeviceInfo info = mDevInfoMap.get(appId);
		if (info != null) {
			info.setStatus(status);
		} else {
			DeviceInfo devInfo = new DeviceInfo();
			devInfo.setAppId(appId);
			devInfo.setStatus(status);
			addDevice(devInfo);
		}
	}

	public String getCurrentAppId() {
		return mAppId;
	}

	/**
	 * Returns null when no dp id list was ever set for the endpoint.
	 */
	public int[] getDPIds(final String epId) {

		return mEpManager.getDPidList(epId);
	}

	public DeviceInfo getDevice(final String appId) {
        return mDevInfoMap.get(appId);
      }

	public DeviceStatus getDeviceStatus(final String appId) {
        DeviceInfo devInfo = mDevInfoMap.get(appId);
        return devInfo==null?null:devInfo.getStatus();
      }
	

	/**
	 * curr_appId is not read; the current id always becomes another_appId, and another_dev, when
	 * non-null, replaces any cached device under it.
	 */
	public void switchDevice(String curr_appId, String another_appId,
			DeviceInfo another_dev) {
		mAppId = another_appId;
		if (another_dev != null) {
			mDevInfoMap.put(mAppId, another_dev);
		}
	}

	/**
	 * Null before any switchDevice call or after the current device was removed.
	 */
	public DeviceInfo getDefaultDevice() {

		return mDevInfoMap.get(mAppId);
	}

	/**
	 * Endpoints and their data points are cleared before the device entry goes; mAppId is left as
	 * is, so getDefaultDevice returns null if the current device was removed.
	 */
	synchronized public void removeDevice(String appId) {
		mEpManager.cleanByAppId(appId);
		mDevInfoMap.remove(appId);
	}

	synchronized public void addEp(String appId, EPInfo ep) {

		mEpManager.addEP(appId, ep);
	}

	/**
	 * appId is not used: endpoints are stored by endpoint id alone.
	 */
	public EPInfo getEPInfoById(String appId, String epId) {

		return mEpManager.getEPInfo(epId);
	}

	public List<EPInfo> getEPListById(String appId) {

		return mEpManager.getEPList(appId);
	}

	public EPStatus getEPStatusById(String appId, String epId) {

		return mEpManager.getEPStatus(appId, epId);
	}

	synchronized public DPInfo getDPInfo(String epId, int dpId) {

		return mEpManager.getDPInfo(epId, dpId);
	}

	synchronized public List<DPInfo> getDPList(String epId) {

		return mEpManager.getDPList(epId);
	}

	synchronized public void epListChange(String appId, List<EPSummary> epList) {
		mEpManager.epListChange(appId, epList);
	}

	synchronized public void epInfoChange(String appId, EPInfo poEp) {
        this.mEpManager.epInfoChange(appId, poEp);
    }

	synchronized public void epStatusChange(String appId, String epId,
			EPStatus status) {
		mEpManager.epStatusChange(appId, epId, status);
	}
	
	/**
	 * appId is not passed on; data points are keyed by endpoint id and dp id only.
	 */
	synchronized public void dpInfoChange(String appId, String epId, final DPInfo dp) {
		mEpManager.dpInfoChange(epId, dp);
	}

	/**
	 * Replaces the endpoint's whole dp id list; appId is not passed on.
	 */
	synchronized public void dpIdListChanged(String appId, String epId, final int[] dpIdArray) {
		mEpManager.dpIdListChange(epId, dpIdArray);
	}

}
