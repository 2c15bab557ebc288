/*
 * Serializable status snapshot used for both devices and endpoints. There are three constructors:
 * one with no values, one with five, and one with the five plus a NAT type. The six-value
 * constructor delegates to the five-value one and then sets natType, so natType stays 0 unless
 * that constructor or its setter is used.
 */
package com.bridatec.datasdk.bean;

import java.io.Serializable;

/**
 * Status of a device or endpoint: battery, signal, online state, alias, ability bits and NAT type.
 */
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    private int battery;

    private int signal;

    /**
     * A primitive boolean, so a Status built with no arguments reads as offline.
     */
    private boolean online;

    private String alias;

    /**
     * Ability flags packed as bits in one int; this class stores them but does not decode them.
     */
    private int ability;

    /**
     * Stays 0 when the object is built with the no-argument or the five-value constructor.
     */
    private int natType;

    public Status() {
    }

    public Status(int battery, int signal, boolean online, String alias, int ability) {
        this.battery = battery;
        this.signal = signal;
        this.online = online;
        this.alias = alias;
        this.ability = ability;
    }

    public Status(int battery, int signal, boolean online, String alias, int ability, int natType) {
        this(battery, signal, online, alias, ability);
        this.natType = natType;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }
}
