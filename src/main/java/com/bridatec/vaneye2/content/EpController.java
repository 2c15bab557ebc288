/*
 * Holds one entry of the endpoint control configuration: a numeric endpoint type with the class
 * names of its bean and its controller Activity.
 */
package com.bridatec.vaneye2.content;

/**
 * 端点控制实体类
 */
public class EpController {

	private int epType;
	private String epControl;
	private String epBean;
	
	public int getEpType() {
		return epType;
	}
	public void setEpType(int epType) {
		this.epType = epType;
	}
	public String getEpControl() {
		return epControl;
	}
	public void setEpControl(String epControl) {
		this.epControl = epControl;
	}
	
	public String getEpBean() {
		return epBean;
	}
	public void setEpBean(String epBean) {
		this.epBean = epBean;
	}
	
}
