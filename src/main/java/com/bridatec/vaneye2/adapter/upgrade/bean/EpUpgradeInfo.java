/*
 * Holds a gateway ID string (gwId) together with a configuration-SDK UpgradeInfo object in a
 * mutable holder. The constructor sets both fields, and each getter and setter reads or replaces
 * one field independently.
 */
package com.bridatec.vaneye2.adapter.upgrade.bean;

import com.bridatec.configsdk.UpgradeInfo;

public class EpUpgradeInfo {

    private String gwId;
    private UpgradeInfo ugradeInfo;

    public EpUpgradeInfo(String gwId, UpgradeInfo ugradeInfo){
        this.gwId = gwId;
        this.ugradeInfo = ugradeInfo;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public UpgradeInfo getUgradeInfo() {
        return ugradeInfo;
    }

    public void setUgradeInfo(UpgradeInfo ugradeInfo) {
        this.ugradeInfo = ugradeInfo;
    }
}
