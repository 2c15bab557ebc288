/*
 * Serializable base for one endpoint, holding the SDK summary, the app id and a metadata string.
 * Its status methods return false or "" and its commands do nothing unless a subclass overrides
 * them; the settings screen receives it as an intent extra.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.datasdk.api.domain.EPSummary;

import java.io.Serializable;

public class CommEpCtrl implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The object can only be serialized if EPSummary is serializable too.
	 */
	private EPSummary mSummary;
	private String mAppId;
	private String meta_datas;

	/**
	 * 是否是存在于已配置设备清单中
	 */
	public boolean isKnown(){
		return false;
	}

	/**
	 * 设备的开关状态
	 */
	public boolean powerState(){
		return false;
	}

	public String powerDesc(){
		return "";
	}
	
	/**
	 * 命令：开
	 */
	public void powerOn(){
	}

	/**
	 * 命令：关
	 */
	public void powerOff(){
    }

	public EPSummary getSummary() {
		return mSummary;
	}
	
	public void setSummary(EPSummary summary) {
		mSummary = summary;
	}
	
	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}
	
	public void queryDPointInfo(){
		
	}

	public String getMeta_datas() {
		return meta_datas;
	}

	public void setMeta_datas(String meta_datas) {
		this.meta_datas = meta_datas;
	}
}
