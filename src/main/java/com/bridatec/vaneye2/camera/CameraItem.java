/*
 * Plain holder for one camera list entry: endpoint and data point ids, a name, a video time kept
 * as a string, and a local file path whose presence marks the item as downloaded.
 */
package com.bridatec.vaneye2.camera;

import android.text.TextUtils;

/**
 * 摄像头列表显示的item
 */
public class CameraItem{
	private String epId;
	private int dpId;
	private String date;
	private String filePath;
	private String dpName;
	
	public String getEpId() {
		return epId;
	}
	public void setEpId(String epId) {
		this.epId = epId;
	}
	public int getDpId() {
		return dpId;
	}
	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
	public String getDpName() {
		return dpName;
	}
	public void setDpName(String dpName) {
		this.dpName = dpName;
	}
	/**
	 * True for any non-empty path; null or an empty string counts as not downloaded.
	 */
	public boolean isDownLoad(){
		return !TextUtils.isEmpty(filePath);
	}
	public void setVideoTime(String mills) {
		date = mills;
	}
	public String getVideoTime() {
		return date;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}

}
