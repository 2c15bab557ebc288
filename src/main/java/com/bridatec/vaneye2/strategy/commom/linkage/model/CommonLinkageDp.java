/*
 * Holds one data point chosen for a linkage condition or action: its DPInfo, whether it is ticked,
 * the chosen value, the device type, a comparison method and a delay. CommonLinkagePresenter fills
 * these in from a saved linkage and its modes, and CommonLinkageSelectActionDpPresenter fills only
 * DPInfo and ep type for the selectable list.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.model;

import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.io.Serializable;

/**
 * 描述: 通用联动参数对象
 */
public class CommonLinkageDp implements Serializable{

    /**
     * 参数信息
     */
    private DPInfo dpInfo;
    /**
     * 是否被选中
     */
    private boolean isSelected;
    /**
     * 选中的值
     */
    private Object select;

    /**
     * Copied from the owning device's summary; CommonLinkagePresenter stores -1 here when the
     * device was not found locally.
     */
    private int ep_type;

    /**
     * Starts as "="; action data points keep "=", while condition data points take the method
     * stored on the linkage condition.
     */
    private String method = "=";

    /**
     * Stays -1 unless set; action data points take the mode action's delay, and condition data
     * points never change it.
     */
    private int delay_time = -1;


    public DPInfo getDpInfo() {
        return dpInfo;
    }

    public void setDpInfo(DPInfo dpInfo) {
        this.dpInfo = dpInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Object getSelect() {
        return select;
    }

    public void setSelect(Object select) {
        this.select = select;
    }

    public int getEp_type() {
        return ep_type;
    }

    public void setEp_type(int ep_type) {
        this.ep_type = ep_type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }
}
