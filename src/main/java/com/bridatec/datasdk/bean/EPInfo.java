/*
 * Serializable holder of one endpoint's ids, type, name, descriptive texts and EPStatus, filled
 * and read through getters and setters that make no checks. It carries the device's appId next to
 * its own epId, so an endpoint can be matched to its device.
 */
package com.bridatec.datasdk.bean;

import java.io.Serializable;

/**
 * Cached information and status of one endpoint of a device.
 */
public class EPInfo implements Serializable {

    /**
     * Fixed serialization id: changing it makes earlier serialized instances fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String appId;

    private String epId;

    /**
     * A primitive int, so an unset type reads as 0, never null.
     */
    private int epType;

    private String name;

    /**
     * The status is serialized with the endpoint, so a non-null status must be serializable or
     * writing fails.
     */
    private EPStatus epStatus;

    private String vendor;

    private String model;

    private String swVersion;

    private String hwVersion;

    /**
     * Free-text description; this class names it desc, while DeviceInfo names it description.
     */
    private String desc;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEpId() {
        return epId;
    }

    public void setEpId(String epId) {
        this.epId = epId;
    }

    public int getEpType() {
        return epType;
    }

    public void setEpType(int epType) {
        this.epType = epType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EPStatus getEpStatus() {
        return epStatus;
    }

    public void setEpStatus(EPStatus epStatus) {
        this.epStatus = epStatus;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
