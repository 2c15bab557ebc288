/*
 * Status subtype for devices that adds no fields of its own; both constructors pass their
 * arguments straight to Status.
 */
package com.bridatec.datasdk.bean;

public class DeviceStatus extends Status {
    public DeviceStatus() {
        super();
    }

    public DeviceStatus(int battery, int signal, boolean online, String alias, int ability) {
        super(battery, signal, online, alias, ability);
    }
}
