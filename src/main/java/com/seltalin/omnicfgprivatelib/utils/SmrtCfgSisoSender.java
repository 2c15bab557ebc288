/*
 * Splits the configuration bytes plus the CRC into two-byte pairs. Each pair, together with its
 * index, is encoded into an IPv4 multicast sender and an IPv6 multicast sender, and each sender's
 * data length is set to index+10. send() then works through them: IPv4 by ascending index, IPv6 by
 * descending index, three of each per call. Lookups reuse the create methods, called with a zero
 * pair.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfglib.system.DebugMessage;

import java.util.ArrayList;

class SmrtCfgSisoSender {
    private ArrayList<DataPacketSender> ipv4Senders;
    private ArrayList<DataPacketSender> ipv6Senders;
    private int packetCount;
    private int sendIndex;

    private final static int dataLengthOffset = 10;
    private final static int repeatCount = 3;

    public SmrtCfgSisoSender(byte[] cfgData, int crc) {
        ipv4Senders = new ArrayList<>();
        ipv6Senders = new ArrayList<>();
        initSettings();
        initPackets(cfgData, crc);
    }

    private void initSettings() {
        sendIndex = 0;
        ipv4Senders.clear();
        ipv6Senders.clear();
    }

    private void initPackets(byte[] cfgData, int crc) {
        int infoLength = cfgData.length + 1; //Config data plus the CRC byte
        int i, data1, data2, arrayIndex;
        // With 9 config bytes, infoLength is 10, so pairs i=0..6 come straight from cfgData and
        // i=8 gives (cfgData[8], crc). With 8 config bytes (infoLength 9), i=8 gives (crc, 0).
        // Both cases end with i=10, so packetCount is 5.
        for(i = 0, arrayIndex = 0; i < infoLength; i += 2, arrayIndex++) {
            if(i + 2 < infoLength) {
                data1 = cfgData[i];
                data2 = cfgData[i + 1];
            }
            else {
                if(infoLength % 2 != 0) {
                    data1 = crc;
                    data2 = 0;
                }
                else {
                    data1 = cfgData[i];
                    data2 = crc;
                }
            }

            byte bData1 = (byte)(data1 & 0xFF);
            byte bData2 = (byte)(data2 & 0xFF);

            DataPacketSender ipv4Sender =
                    getIPv4SenderFromIndex(arrayIndex, bData1, bData2);
            ipv4Sender.setDataLength(arrayIndex + dataLengthOffset);

            DataPacketSender ipv6Sender =
                    getIPv6SenderFromIndex(arrayIndex, bData1, bData2);
            ipv6Sender.setDataLength(arrayIndex + dataLengthOffset);
        }
        packetCount = i / 2;
    }

    private DataPacketSender getIPv4SenderFromIndex(int index, byte data1, byte data2) {
        DataPacketSender ret = new DataPacketSender();
        // During initPackets index always equals the list size, so a new sender is created. A zero
        // pair with an existing index fetches the stored sender, which is how send() looks them
        // up.
        if(index < ipv4Senders.size() && data1 == 0 && data2 == 0) {
            ret = ipv4Senders.get(index);
        }
        else {
            // The low byte is 224, followed by the index, data1 and data2 in successively higher
            // bytes. Index 1 with data 0x09, 0x01 gives 0x010901E0.
            int addr = (index << 8) + ((data1 & 0xFF) << 16) + ((data2 & 0xFF) << 24);
            ret.initWithAddress(addr + 224, 0);
            ipv4Senders.add(ret);
        }

        return ret;
    }

    private DataPacketSender getIPv6SenderFromIndex(int index, byte data1, byte data2) {
        DataPacketSender ret = new DataPacketSender();
        if(index < ipv6Senders.size() && data1 == 0 && data2 == 0) {
            ret = ipv6Senders.get(index);
        }
        else {
            // Index 1 with data 0x09, 0x01 gives "FF02::6601:0901".
            String multicastAddr = String.format("FF02::66%02x:%02x%02x", index, data1, data2);
            ret.initWithIPv6Address(multicastAddr, 0);
            ipv6Senders.add(ret);
        }
        return ret;
    }

    public void send() {
        DataPacketSender sender;
        for (int i = 0; i < repeatCount; i++) {
            // With packetCount 5 and sendIndex 0, IPv4 sender 0 and IPv6 sender 4 go out first.
            // Each call advances sendIndex by 3.
            sender = getIPv4SenderFromIndex(sendIndex % packetCount, (byte)0, (byte)0);
            if(sender.send() == DataPacketSender.Result.SendFailed)
                DebugMessage.getInstance().debug("Send IPv4 packet failed", 1);
            sender = getIPv6SenderFromIndex(packetCount - 1 - (sendIndex % packetCount), (byte)0, (byte)0);
            if(sender.sendIPv6() == DataPacketSender.Result.SendFailed)
                DebugMessage.getInstance().debug("Send IPv6 packet failed", 1);
            sendIndex++;
        }
    }

    public void stop() {
        for (DataPacketSender ipv4Sender : ipv4Senders) {
            ipv4Sender.stop();
        }
        for (DataPacketSender ipv6Sender : ipv6Senders) {
            ipv6Sender.stop();
        }
    }
}
