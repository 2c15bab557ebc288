package com.seltalin.omnicfgprivatelib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.seltalin.omnicfgprivatelib.contants.OmniSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Smart config: the Wi-Fi goes out in SSID probes and as packets whose lengths tell their place;
 * the packets are sent to 127.0.0.1 here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmrtCfgSenderTest {

    @After
    public void tearDown() {
        OmniSetting.setPacketTargetHost(null);
    }

    @Test
    public void smartConfigSendsTheWifiInProbesAndPacketsOfEachLength() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        OmniSetting.setDeviceMode(9);
        OmniSetting.setPacketTargetHost("127.0.0.1");
        Set<Integer> lengths = new TreeSet<>();
        try (DatagramSocket device = new DatagramSocket(DataPacketSender.DEFAULT_PORT, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(2000);
            SmrtCfgSender.getInstance().init(wifi, "HomeNet", "secret12");
            SmrtCfgSender.getInstance().startSender();
            try {
                byte[] buf = new byte[64];
                long end = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < end && lengths.size() < 10) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        device.receive(p);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    lengths.add(p.getLength());
                }
            } finally {
                SmrtCfgSender.getInstance().stopSender();
            }
        }
        // 19 bytes of data and the CRC: ten pairs, sent with lengths 10 to 19
        assertTrue(lengths.toString(), lengths.equals(new TreeSet<>(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18, 19))));

        String first = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.startsWith("\"OMNI0052")) {
                first = c.SSID.replace("\"", "");
            }
        }
        assertTrue(String.valueOf(wifi.getConfiguredNetworks()), first != null);
        byte[] block = Base64.decode(first.substring(8), Base64.NO_WRAP);
        // length of all, device mode, SSID length and SSID, password length and password...
        byte[] expected = new byte[15];
        byte[] head = {19, 9, 7, 'H', 'o', 'm', 'e', 'N', 'e', 't', 8, 's', 'e', 'c', 'r'};
        System.arraycopy(head, 0, expected, 0, 15);
        assertArrayEquals(expected, block);
    }
}
