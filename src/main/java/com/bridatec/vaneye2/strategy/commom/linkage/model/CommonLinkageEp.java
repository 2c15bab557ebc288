/*
 * Groups one device with the data points a linkage uses on it. CommonLinkagePresenter builds one
 * such object per distinct ep id, taking the first object seen for an ep id, and appends each
 * later data point for the same ep id to that object's list.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.model;

import com.bridatec.vaneye2.content.EPointFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 通用联动设备对象
 */
public class CommonLinkageEp implements Serializable {

    /**
     * 设备
     */
    private EPointFunction.EPSummaryWithAppId epSummaryWithAppId;
    /**
     * 是否被选中
     */
    private boolean isSelected;

   /**
     * 参数
     */
    private List<CommonLinkageDp> commonLinkageDps = new ArrayList<CommonLinkageDp>();

    /**
     * Leaves the device summary null, so callers must set it before anything compares ep ids
     * through it.
     */
    public CommonLinkageEp() {

    }

    /**
     * Starts with the default empty data point list.
     */
    public CommonLinkageEp(EPointFunction.EPSummaryWithAppId epSummaryWithAppId, boolean isSelected) {
        this.epSummaryWithAppId = epSummaryWithAppId;
        this.isSelected = isSelected;
    }

    public EPointFunction.EPSummaryWithAppId getEpSummaryWithAppId() {
        return epSummaryWithAppId;
    }

    public void setEpSummaryWithAppId(EPointFunction.EPSummaryWithAppId epSummaryWithAppId) {
        this.epSummaryWithAppId = epSummaryWithAppId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<CommonLinkageDp> getCommonLinkageDps() {
        return commonLinkageDps;
    }

    /**
     * Swaps in the given list instead of copying into the current one; CommonLinkagePresenter uses
     * this to attach a fresh one-element list to the first object for each device.
     */
    public void setCommonLinkageDps(List<CommonLinkageDp> commonLinkageDps) {
        this.commonLinkageDps = commonLinkageDps;
    }

}
