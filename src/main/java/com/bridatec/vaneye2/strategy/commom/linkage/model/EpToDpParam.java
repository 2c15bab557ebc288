/*
 * Carries one device's app id, ep id, name and type together with the data points picked on it.
 * The app id, ep id and type fields line up with the arguments
 * CommonLinkageSelectActionDpPresenter.query_dp takes.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: epid转dp参数对象
 */
public class EpToDpParam implements Serializable {

    private String appid;
    private String ep_id;
    private String ep_name;
    /**
     * Device type code, the same kind of value CommonLinkageDp keeps in ep_type.
     */
    private int ep_type;

    private List<CommonLinkageDp> selectDps = new ArrayList<CommonLinkageDp>();

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getEp_id() {
        return ep_id;
    }

    public void setEp_id(String ep_id) {
        this.ep_id = ep_id;
    }

    public int getEp_type() {
        return ep_type;
    }

    public String getEp_name() {
        return ep_name;
    }

    public void setEp_name(String ep_name) {
        this.ep_name = ep_name;
    }

    public void setEp_type(int ep_type) {
        this.ep_type = ep_type;
    }

    public List<CommonLinkageDp> getSelectDps() {
        return selectDps;
    }

    public void setSelectDps(List<CommonLinkageDp> selectDps) {
        this.selectDps = selectDps;
    }
}
