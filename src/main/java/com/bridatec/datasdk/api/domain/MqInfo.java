/*
 * Holds message-queue connection settings: host, TCP port, WebSocket port, user and password, all
 * as strings. The five-argument constructor takes them in the order tcp_port, pwd, host, ws_port,
 * user, and positional calls must follow that order exactly, since every argument is a String.
 */
package com.bridatec.datasdk.api.domain;

/**
 * 服务器返回的MQ数据
 */
public class MqInfo {

    /**
     * Leaves all five fields null until their setters run.
     */
    public MqInfo() {
    }

    public MqInfo(String tcp_port, String pwd, String host, String ws_port, String user) {
        this.tcp_port = tcp_port;
        this.pwd = pwd;
        this.host = host;
        this.ws_port = ws_port;
        this.user = user;
    }

    /**
     * Ports are kept as text with no format or range check. Code that opens a connection must
     * convert them; for example, Integer.parseInt("8080") gives 8080, and non-numeric text throws
     * NumberFormatException there, not in this class.
     */
    private String tcp_port;
    private String pwd;
    private String host;
    private String ws_port;
    private String user;

    public String getTcp_port() {
        return tcp_port;
    }

    public void setTcp_port(String tcp_port) {
        this.tcp_port = tcp_port;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getWs_port() {
        return ws_port;
    }

    public void setWs_port(String ws_port) {
        this.ws_port = ws_port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
