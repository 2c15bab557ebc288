/*
 * Keeps a target address and port from one of the two init methods and a packet length from
 * setDataLength. Each send then sends a datagram of that many zero bytes. The socket opens on the
 * first send and stays open for reuse until stop. Every failure, from a bad address to an I/O
 * error, comes back as SendFailed rather than as an exception.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfgprivatelib.contants.OmniSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one smart-config packet: the data is in the multicast group the packet goes to, and the
 * packet's length tells its place. OmniSetting.setPacketTargetHost sends it to that host instead.
 */
class DataPacketSender {
    enum Result { Success, SendFailed }

    /** Port used when the caller gives 0 */
    static final int DEFAULT_PORT = 4209;

    private InetAddress address;
    private int port;
    private int dataLength;
    private DatagramSocket socket;

    /** @param addr IPv4 address, first octet in the low byte */
    void initWithAddress(int addr, int port) {
        // Low byte first: 0x0100A8C0 gives bytes C0 A8 00 01, that is 192.168.0.1.
        byte[] b = {(byte) addr, (byte) (addr >> 8), (byte) (addr >> 16), (byte) (addr >> 24)};
        try {
            address = InetAddress.getByAddress(b);
        } catch (Exception e) {
            // A null address makes every later send return SendFailed, unless a packet target host
            // is set.
            address = null;
        }
        // Port 0 means DEFAULT_PORT; other values are used as given.
        this.port = port == 0 ? DEFAULT_PORT : port;
    }

    void initWithIPv6Address(String addr, int port) {
        try {
            address = InetAddress.getByName(addr);
        } catch (Exception e) {
            address = null;
        }
        this.port = port == 0 ? DEFAULT_PORT : port;
    }

    void setDataLength(int length) {
        dataLength = length;
    }

    Result send() {
        return sendTo(address);
    }

    Result sendIPv6() {
        // Same path as send: both go to whichever address the last init call stored, IPv4 or IPv6.
        return sendTo(address);
    }

    private Result sendTo(InetAddress target) {
        try {
            String host = OmniSetting.getPacketTargetHost();
            if (host != null) {
                // The override host is resolved on every send, which may take a name lookup; a
                // failed lookup returns SendFailed.
                target = InetAddress.getByName(host);
            }
            if (target == null) {
                return Result.SendFailed;
            }
            if (socket == null) {
                socket = new DatagramSocket();
            }
            // The payload is dataLength zero bytes. With the default length of 0 an empty datagram
            // is sent, and a negative length throws and ends as SendFailed.
            socket.send(new DatagramPacket(new byte[dataLength], dataLength, target, port));
            return Result.Success;
        } catch (Exception e) {
            return Result.SendFailed;
        }
    }

    void stop() {
        if (socket != null) {
            socket.close();
            // Cleared so that the next send opens a new socket.
            socket = null;
        }
    }
}
