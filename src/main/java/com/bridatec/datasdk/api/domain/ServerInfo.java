/*
 * Gathers the server's reply in one object: the message-queue settings, three String-to-String
 * maps named api, app and mq_heart, and the Turn, Stun and NatProber objects. Only the first four
 * can go through the constructor. turn, stun and nat_prober stay null until their setters are
 * called, even after the four-argument constructor.
 */
package com.bridatec.datasdk.api.domain;

import java.util.Map;

/**
 * 服务器返回的信息
 */
public class ServerInfo {

    private MqInfo mq;
    /**
     * The three maps are stored by reference, and Map.get on a key that is absent returns null, so
     * callers must handle a missing entry.
     */
    private Map<String,String> api;
    private Map<String,String> app;
    private Map<String,String> mq_heart;
    private Turn turn;
    private Stun stun;
    private NatProber nat_prober;

    public ServerInfo() {
    }

    /**
     * Sets mq and the three maps only; turn, stun and nat_prober remain null here.
     */
    public ServerInfo(MqInfo mq, Map<String, String> api, Map<String, String> app, Map<String, String> mq_heart) {
        this.mq = mq;
        this.api = api;
        this.app = app;
        this.mq_heart = mq_heart;
    }

    public MqInfo getMq() {
        return mq;
    }

    public void setMq(MqInfo mq) {
        this.mq = mq;
    }

    public Map<String, String> getApi() {
        return api;
    }

    public void setApi(Map<String, String> api) {
        this.api = api;
    }

    public Map<String, String> getApp() {
        return app;
    }

    public void setApp(Map<String, String> app) {
        this.app = app;
    }

    public Map<String, String> getMq_heart() {
        return mq_heart;
    }

    public void setMq_heart(Map<String, String> mq_heart) {
        this.mq_heart = mq_heart;
    }

    /**
     * Returns null unless setTurn was called; the same holds for getStun and getNat_prober.
     */
    public Turn getTurn() {
        return turn;
    }

    public void setTurn(Turn turn) {
        this.turn = turn;
    }

    public Stun getStun() {
        return stun;
    }

    public void setStun(Stun stun) {
        this.stun = stun;
    }

    public NatProber getNat_prober() {
        return nat_prober;
    }

    public void setNat_prober(NatProber nat_prober) {
        this.nat_prober = nat_prober;
    }
}
