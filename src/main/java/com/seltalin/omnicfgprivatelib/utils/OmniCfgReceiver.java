/*
 * Holds everything learned about one device from three sources: a scan result of its answer access
 * point, a Bonjour service and a UDP broadcast. Each source has its own constructor and parse
 * method, and all of them fill the same fields. arrayBssid stores the last answer's six bytes, and
 * getters such as getWifiStatus, getDeviceNonce and getAddress read those bytes according to the
 * kind of answer, so the caller must pick the getter that matches responseCmd. Flags such as
 * haveApply and noResponse, and startGetStatusTime, are left for the sender to set as a run goes
 * on. Identity is the MAC alone, so records of one device from different sources compare equal.
 */
package com.seltalin.omnicfgprivatelib.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

/**
 * One device as the configuration library knows it. A device answers a command with an access
 * point named "OMNI" + its MAC (12 hex digits); the six bytes of that access point's BSSID carry
 * the answer:
 * <pre>
 *   byte 0   sequence number &lt;&lt; 2, bit 1 set when the command succeeded
 *   byte 1   kind of answer: 0 command answer, 1 Wi-Fi status, 2 device nonce
 *   byte 2-5 for a probe: flags (bit 0 configured, bit 1 connected, bit 2 needs auth pass),
 *            vendor, product, bit 0 of byte 5 supports config timeout;
 *            for a Wi-Fi status: status (0 when known), detailed status;
 *            for a nonce: the device nonce, high byte first;
 *            for an address: the device's IPv4 address
 * </pre>
 * A configured device also announces itself by UDP broadcast (JSON) and Bonjour (TXT record) with
 * the keys ver, mac, vid, pid, cfg, conn and cur (configured in the current run).
 */
public class OmniCfgReceiver {
    private static final String CMD_START_STR = "OMNI";
    private static final int FLAG_CONFIG = 0x01;
    private static final int FLAG_CONNECT = 0x02;
    private static final int FLAG_NEED_AUTH = 0x04;

    private String ssidMac = "";
    private String deviceMac = "";
    private String wifiData = "";
    /**
     * Six bytes stored as 0–255 ints, all 0 until a scan answer or parseProbeInfo fills them.
     */
    private int[] arrayBssid = new int[6];
    /**
     * Kept in the range 1–63 by plusSeqNum, so that shifted left by two it fits in byte 0 of an
     * answer.
     */
    private int seqNum = 1;
    private boolean cmdSuccess;
    /**
     * -1 when the record did not come from a scan answer.
     */
    private int responseCmd = -1;
    private long timeStamp;
    private String strVid = "";
    private String strPid = "";
    private String version;
    private ServiceInfo serviceInfo;
    private JSONObject jsonUdpData;
    private InetAddress udpAddress;
    private String apSsid;
    private String apCapabilities;
    private int scanNonce;
    private boolean config;
    private boolean connect;
    private boolean currentConfig;
    private boolean haveWifiStatus;
    private boolean haveApply;
    private boolean connectBeforeApply;
    private boolean findByProbe;
    private boolean pureStaMode;
    private boolean noResponse;
    private boolean supportConfigTimeout;
    /**
     * -1 means no status wait is running; the sender sets it, and stopTimer resets it.
     */
    private long startGetStatusTime = -1;

    public OmniCfgReceiver() {
    }

    /** A device's answer read from a scan result */
    public OmniCfgReceiver(String ssid, String bssid) {
        // Drops the first four characters, the length of "OMNI", so the caller must pass only
        // SSIDs that start with it. "OMNIAABBCCDDEEFF" gives ssidMac "aabbccddeeff" and deviceMac
        // "aa:bb:cc:dd:ee:ff"; an SSID shorter than four characters throws.
        ssidMac = ssid.substring(CMD_START_STR.length()).toLowerCase();
        deviceMac = toColonMac(ssidMac);
        wifiData = bssid;
        // A null BSSID, or one with fewer than six parts, leaves the missing bytes at 0. A part
        // that is not hex throws NumberFormatException.
        String[] parts = bssid == null ? new String[0] : bssid.split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) {
            arrayBssid[i] = Integer.parseInt(parts[i], 16);
        }
        // A byte 0 of 0x0E (binary 1110) gives sequence number 3 and, since bit 1 is set, success.
        seqNum = arrayBssid[0] >> 2;
        cmdSuccess = (arrayBssid[0] & 0x02) != 0;
        responseCmd = arrayBssid[1];
        findByProbe = true;
    }

    /** A device found by Bonjour */
    public OmniCfgReceiver(ServiceInfo info) {
        serviceInfo = info;
        parseServiceInfo(info);
    }

    /** A device found by its UDP broadcast */
    public OmniCfgReceiver(JSONObject json, InetAddress address) throws JSONException {
        parseBroadcastInfo(json, address);
    }

    private static String toColonMac(String mac) {
        StringBuilder sb = new StringBuilder();
        // Copies pairs of characters with colons between them; an odd last character is dropped,
        // so "abcde" gives "ab:cd".
        for (int i = 0; i + 2 <= mac.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(mac, i, i + 2);
        }
        return sb.toString();
    }

    private void setMac(String mac) {
        // Accepts a MAC with or without colons and in any case, and stores both forms.
        ssidMac = mac.replace(":", "").toLowerCase();
        deviceMac = toColonMac(ssidMac);
    }

    /** Reads the configured and connected flags of a probe answer */
    public void checkIsConfiged() {
        // Reads byte 2 as flags, so it means something only for a probe answer; 0x03 sets both
        // config and connect.
        config = (arrayBssid[2] & FLAG_CONFIG) != 0;
        connect = (arrayBssid[2] & FLAG_CONNECT) != 0;
    }

    public void initVendorAndProduct() {
        // Two lowercase hex digits each, e.g. byte 10 gives "0a". This replaces any vid or pid
        // taken from Bonjour or UDP.
        strVid = String.format("%02x", arrayBssid[3]);
        strPid = String.format("%02x", arrayBssid[4]);
        supportConfigTimeout = (arrayBssid[5] & 0x01) != 0;
    }

    public void checkIsSupportConfigTimeout(int[] bssid) {
        // Reads byte 5 of the array passed in, not this record's own; that array must hold at
        // least six entries.
        supportConfigTimeout = (bssid[5] & 0x01) != 0;
    }

    /** Takes over what a newer probe answer tells of the same device */
    public void parseProbeInfo(OmniCfgReceiver probe) {
        // Takes a copy, so later changes to the probe's array do not reach this record. MAC,
        // sequence number and Bonjour or UDP data stay as they were.
        arrayBssid = probe.arrayBssid.clone();
        wifiData = probe.wifiData;
        timeStamp = probe.timeStamp;
        config = probe.config;
        connect = probe.connect;
        findByProbe = true;
        initVendorAndProduct();
    }

    public void parseServiceInfo(ServiceInfo info) {
        serviceInfo = info;
        String mac = info.getPropertyString("mac");
        // Without a mac property, the MAC already held is kept.
        if (mac != null) {
            setMac(mac);
        }
        version = info.getPropertyString("ver");
        strVid = nonNull(info.getPropertyString("vid"));
        strPid = nonNull(info.getPropertyString("pid"));
        // Only the exact string "1" counts; a missing property gives false.
        config = "1".equals(info.getPropertyString("cfg"));
        connect = "1".equals(info.getPropertyString("conn"));
        currentConfig = "1".equals(info.getPropertyString("cur"));
        String[] hosts = info.getHostAddresses();
        // Only the first host address is used. With no addresses the previous udpAddress stays,
        // and a failed lookup clears it.
        if (hosts != null && hosts.length > 0) {
            try {
                udpAddress = InetAddress.getByName(hosts[0]);
            } catch (Exception e) {
                udpAddress = null;
            }
        }
    }

    public void parseBroadcastInfo(JSONObject json, InetAddress address) throws JSONException {
        jsonUdpData = json;
        udpAddress = address;
        // getString throws when mac is missing, which makes the JSON constructor throw; every
        // other key is optional.
        setMac(json.getString("mac"));
        // The null default leaves version null when ver is absent, and isValidBroadcast then
        // rejects the record.
        version = json.optString("ver", null);
        strVid = json.optString("vid", "");
        strPid = json.optString("pid", "");
        config = json.optInt("cfg", 0) == 1;
        connect = json.optInt("conn", 0) == 1;
        currentConfig = json.optInt("cur", 0) == 1;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public boolean isValidBroadcast() {
        // Applies to Bonjour records too, since both parse methods fill version from ver.
        return version != null && !version.isEmpty();
    }

    public void setDeviceApInfo(String ssid, String capabilities) {
        apSsid = ssid;
        apCapabilities = capabilities;
    }

    public int getWifiStatus() {
        // Byte 2 holds the status only in a Wi-Fi status answer; in a probe answer the same byte
        // holds the flags.
        return arrayBssid[2];
    }

    public int getDetailWifiStatus() {
        return arrayBssid[3];
    }

    public int getDeviceNonce() {
        // High byte first: bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678. A byte 2 of 128 or more
        // makes the int negative, which KeyExchange.generateKey reads back as unsigned.
        return (arrayBssid[2] << 24) | (arrayBssid[3] << 16) | (arrayBssid[4] << 8) | arrayBssid[5];
    }

    public boolean isNeedAuthPass() {
        // Bit 2 of byte 2, meaningful only for a probe answer.
        return (arrayBssid[2] & FLAG_NEED_AUTH) != 0;
    }

    public String getAddress() {
        return arrayBssid[2] + "." + arrayBssid[3] + "." + arrayBssid[4] + "." + arrayBssid[5];
    }

    public void plusSeqNum() {
        seqNum++;
        // After 63 it wraps to 1, so 0 is never used again once counting starts.
        if (seqNum > 63) {
            seqNum = 1;
        }
    }

    /** Marks the last answer a success, as a device newly found by a probe is reported as one */
    public void resetCmdSuccess() {
        cmdSuccess = true;
    }

    /** Ends the wait for this device's status */
    public void stopTimer() {
        startGetStatusTime = -1;
        // Also clears noResponse.
        noResponse = false;
    }

    public void setIsConnectBeforeApply() {
        // Takes a snapshot of connect at the moment of the call; later changes to connect do not
        // change it.
        connectBeforeApply = connect;
    }

    public String getSsidMac() { return ssidMac; }
    public String getDeviceMac() { return deviceMac; }
    public String getWifiData() { return wifiData; }
    /**
     * Returns the live array, so a caller's writes change this record.
     */
    public int[] getArrayBssid() { return arrayBssid; }
    public int getSeqNum() { return seqNum; }
    public void setSeqNum(int seqNum) { this.seqNum = seqNum; }
    public boolean isCmdSuccess() { return cmdSuccess; }
    public int getResponseCmd() { return responseCmd; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public String getStrVid() { return strVid; }
    public String getStrPid() { return strPid; }
    public String getVersion() { return version; }
    public ServiceInfo getServiceInfo() { return serviceInfo; }
    public JSONObject getJsonUdpData() { return jsonUdpData; }
    public InetAddress getUdpAddress() { return udpAddress; }
    public int getScanNonce() { return scanNonce; }
    public void setScanNonce(int nonce) { scanNonce = nonce; }
    public boolean isConfig() { return config; }
    public void setConfig(boolean config) { this.config = config; }
    public boolean isConnect() { return connect; }
    public void setConnect(boolean connect) { this.connect = connect; }
    public boolean isCurrentConfig() { return currentConfig; }
    public boolean isHaveWifiStatus() { return haveWifiStatus; }
    public void setHaveWifiStatus(boolean b) { haveWifiStatus = b; }
    public boolean isHaveApply() { return haveApply; }
    public void setHaveApply(boolean b) { haveApply = b; }
    public boolean isConnectBeforeApply() { return connectBeforeApply; }
    public boolean isFindByProbe() { return findByProbe; }
    public void setFindByProbe(boolean b) { findByProbe = b; }
    public void setPureStaMode(boolean b) { pureStaMode = b; }
    public boolean isNoResponse() { return noResponse; }
    public void setNoResponse(boolean b) { noResponse = b; }
    public long getStartGetStatusTime() { return startGetStatusTime; }
    public void setStartGetStatusTime(long t) { startGetStatusTime = t; }

    @Override
    public boolean equals(Object o) {
        // Only deviceMac is compared, so a scan answer and a Bonjour record of one device are
        // equal and hash alike, and list lookups find either one.
        return o instanceof OmniCfgReceiver && deviceMac.equals(((OmniCfgReceiver) o).deviceMac);
    }

    @Override
    public int hashCode() {
        return deviceMac.hashCode();
    }
}
