/*
 * Serializable holder of one device's descriptive texts plus its DeviceStatus. Values go in and
 * out through getters and setters that make no checks, so any field stays null until it is set.
 */
package com.bridatec.datasdk.bean;

import java.io.Serializable;

/**
 * Cached information and status of one device (PaaS app id).
 */
public class DeviceInfo implements Serializable {

    /**
     * Fixed serialization id: a cached instance read back must carry this value, so changing it
     * breaks reading data written earlier.
     */
    private static final long serialVersionUID = 1L;

    private String appId;

    private String vendor;

    private String model;

    private String swVersion;

    private String hwVersion;

    private String description;

    /**
     * The status is serialized along with the device, so a non-null status must itself be
     * serializable or writing the object fails.
     */
    private DeviceStatus status;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }
}
