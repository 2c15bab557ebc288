/*
 * Holds one history record for an endpoint data point: the DPHistroyData value with a description
 * and a state, plus the file path, record time and thumbnail path of a recording.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;

public class HistroyData {

	private String epId;
	private int dpId;
	private DPHistroyData data;
	private String desc;
	private int state;
	// 录制文件路径
	private String filePath;
	// 记录时间
	private String recordTime;
	// 缩略图路径
	private String thumbPath;

	public HistroyData() {

	}

	/**
	 * Sets only data and desc; epId, dpId, state and the path and time fields keep their defaults
	 * of null or 0.
	 */
	public HistroyData(DPHistroyData data, String desc) {
		this.data = data;
		this.desc = desc;
	}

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

	public DPHistroyData getData() {
		return data;
	}

	public void setData(DPHistroyData data) {
		this.data = data;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

}
