/*
 * Encodes the configuration bytes plus one CRC byte into a list of SSID strings, one per 15-byte
 * block, and on each send registers the next one as an open hidden network and starts a Wi-Fi
 * scan. The constructor builds the whole list, then removes every saved network whose SSID starts
 * with "OMNI", including ones left from earlier runs. send() walks the list round-robin through
 * sendIndex. Before each add it deletes a saved entry with the same SSID, so only one copy of each
 * is saved.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.seltalin.omnicfglib.system.DebugMessage;

import java.util.ArrayList;
import java.util.List;

class SmrtCfgProber {
    /**
     * Base64 of 15 bytes is exactly 20 characters with no padding, because 15 is a multiple of 3.
     * Together with "OMNI" and two 2-digit hex fields that gives 28 characters.
     */
    private static final int blockSize = 15;                //Max block size is 15 bytes, ESSID max size is 32 bytes
    private static final int maxBlockCount = 8;

    private WifiManager wifiManager;
    private ArrayList<String> packetSsids;
    private int sendIndex;

    public SmrtCfgProber(WifiManager wifiManager, byte[] cfgData, int crc) {
        this.wifiManager = wifiManager;
        sendIndex = 0;
        initPackets(cfgData, crc);
        clearNetworkId();
    }

    private void initPackets(byte[] cfgData, int crc) {
        packetSsids = new ArrayList<>();
        byte[] cfgBytes = mergeDataWithCrc(cfgData, crc);

        // Ceiling division: 20 bytes give (20+14)/15 = 2 blocks, 30 bytes give 2 and 31 bytes give
        // 3.
        int blockNum = (cfgBytes.length + blockSize - 1) / blockSize;
        // This only logs a message; every block is still built and sent.
        if(blockNum >= maxBlockCount)
            DebugMessage.getInstance().debug("Data over 120 bytes...", 1);

        for(int i = 0; i < blockNum; i++) {
            StringBuilder networkSSID = new StringBuilder("OMNI");
            // The block index is written as two hex digits (block 10 becomes "0a"), so the blocks
            // can be told apart in any order.
            networkSSID.append(String.format("%02x", i));   //message[0]
            networkSSID.append(String.format("%02x", 82));  //message[1]

            // Bytes past the end of cfgBytes are filled with 0x30, so every block encodes to the
            // same length.
            byte[] appendData = new byte[blockSize];

            // pad the last block with '0' characters
            for(int j = 0; j < blockSize; j++)
                if(i * blockSize + j < cfgBytes.length)
                    appendData[j] = cfgBytes[i * blockSize + j];
                else
                    appendData[j] = (byte)0x30;

            byte[] encodeData =
                    android.util.Base64.encodeToString(appendData, android.util.Base64.NO_WRAP).getBytes();
            for(byte data : encodeData)
                networkSSID.append((char)data);

            packetSsids.add(networkSSID.toString());
        }
    }

    private byte[] mergeDataWithCrc(byte[] cfgData, int crc) {
        byte[] retData = new byte[cfgData.length + 1];
        System.arraycopy(cfgData, 0, retData, 0, cfgData.length);
        // Only the low 8 bits of crc are kept, as the last byte after the data.
        retData[retData.length - 1] = (byte)(crc & 0xFF);
        return retData;
    }

    public void send() {
        if (wifiManager == null) {
            DebugMessage.getInstance().debug("WifiManager is null in smartconfig method", 1);
            return;
        }
        // The post-increment makes successive calls cycle through the list: with 3 SSIDs the calls
        // use indexes 0, 1, 2, 0 and so on.
        String cfgData = packetSsids.get((sendIndex++) % packetSsids.size());
        DebugMessage.getInstance().debug("Probe SSID = " + cfgData, 1);
        try {
            WifiConfiguration conf = new WifiConfiguration();
            conf.allowedAuthAlgorithms.clear();
            conf.allowedGroupCiphers.clear();
            conf.allowedKeyManagement.clear();
            conf.allowedPairwiseCiphers.clear();
            conf.allowedProtocols.clear();
            // WifiConfiguration expects the SSID in double quotes. isExsits compares against the
            // same quoted form.
            conf.SSID = "\"" + cfgData + "\"";
            conf.hiddenSSID = true;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            WifiConfiguration tempConfig = isExsits(cfgData);
            if (tempConfig != null) {
                wifiManager.removeNetwork(tempConfig.networkId);
            }
            int netId = wifiManager.addNetwork(conf);
            if (netId != -1) {
                // Passing false enables this entry without disabling the others. The scan that
                // follows is what probes for the hidden SSID.
                wifiManager.enableNetwork(netId, false);
                wifiManager.startScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first saved configuration whose quoted SSID matches exactly, or null if none
     * does.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Matches on the prefix after stripping quotes. Any saved network named "OMNI…" is removed,
     * not only ones this object added.
     */
    public void clearNetworkId()
    {
        DebugMessage.getInstance().debug("clearNetworkId()", 1);
        List<WifiConfiguration> listConfig = wifiManager.getConfiguredNetworks();
        if (listConfig != null ) {
            for (WifiConfiguration config : listConfig) {
                if(config.SSID.replace("\"", "").startsWith("OMNI")) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        DebugMessage.getInstance().debug("clearNetworkId() finished", 1);
    }
}
