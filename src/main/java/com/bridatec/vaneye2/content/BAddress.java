/*
 * Holds one set of server addresses: server URL, MQTT host and port, description, vmall URL,
 * alipay callback and an OSGi URL, plus a numeric id. osgiUrl defaults to AppConstants.SERVER
 * unless the seven-argument constructor supplies another; every other field starts null or 0 until
 * set. Accessors store and return values without checks.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.vaneye2.utils.AppConstants;

public class BAddress {
    private int id;
    /**
     * The default holds for the no-argument and six-argument constructors; the seven-argument one
     * overwrites it, even with null.
     */
    private String osgiUrl = AppConstants.SERVER;
    private String serverUrl;
    private String mqttUrl;
    /**
     * Stays 0 when the no-argument constructor is used and no setter is called.
     */
    private int mqttPort;
    private String desc;
    private String vmallUrl;
    private String alipayCallBack;

    public BAddress(){}

    /**
     * Leaves id at 0 and osgiUrl at its default.
     */
    public BAddress(String serverUrl, String mqttUrl, int mqttPort, String desc, String vmallUrl, String alipayCallBack) {
        this.serverUrl = serverUrl;
        this.mqttUrl = mqttUrl;
        this.mqttPort = mqttPort;
        this.desc = desc;
        this.vmallUrl = vmallUrl;
        this.alipayCallBack = alipayCallBack;
    }
    
    public BAddress(String serverUrl, String mqttUrl, int mqttPort, String desc, String vmallUrl, String alipayCallBack,String osgiUrl) {
        this.serverUrl = serverUrl;
        this.mqttUrl = mqttUrl;
        this.mqttPort = mqttPort;
        this.desc = desc;
        this.vmallUrl = vmallUrl;
        this.alipayCallBack = alipayCallBack;
        this.osgiUrl = osgiUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getOsgiUrl(){
    	return osgiUrl;
    }
    
    public void setOsgiUrl(String osgiUrl){
    	this.osgiUrl = osgiUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public void setMqttUrl(String mqttUrl) {
        this.mqttUrl = mqttUrl;
    }

    public int getMqttPort() {
        return mqttPort;
    }

    public void setMqttPort(int mqttPort) {
        this.mqttPort = mqttPort;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVmallUrl() {
        return vmallUrl;
    }

    public void setVmallUrl(String vmallUrl) {
        this.vmallUrl = vmallUrl;
    }

    public String getAlipayCallBack() {
        return alipayCallBack;
    }

    public void setAlipayCallBack(String alipayCallBack) {
        this.alipayCallBack = alipayCallBack;
    }
}
