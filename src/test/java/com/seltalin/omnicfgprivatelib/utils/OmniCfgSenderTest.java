/*
 * Tests OmniCfgSender on its own, with a bare Activity and no app. sentSsid reads the one OMNI
 * network the sender has configured. reply and deviceAnswers play the device by putting a single
 * scan result in place and broadcasting it. The tests therefore alternate between checking the
 * sent SSID and answering it. The last test also plays the device's side of the key exchange with
 * base 5 and modulus P, then decrypts the first block of the Wi-Fi data to check its layout.
 */
package com.seltalin.omnicfgprivatelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * One-key Wi-Fi set-up of a gateway, as OmniCfgSender runs it: the commands go out as hidden
 * SSIDs and a device stand-in answers through scan results. No packet is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmniCfgSenderTest {
    /**
     * Modulus of the key exchange; the device's nonce and the shared value are reduced by it, so
     * each fits the four bytes it is sent in.
     */
    private static final BigInteger P = BigInteger.valueOf(4294967291L);
    private static final String MAC = "a1b2c3d4e5f6";

    private Activity activity;
    private WifiManager wifi;
    private long stamp = 1000;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // The same sender settings for every test; the last test depends on encryption being on.
        OmniSetting.setSelectedSolution(0);
        OmniSetting.setIsDataEncrypt(true);
        OmniSetting.setDeviceMode(9);
    }

    @After
    public void tearDown() {
        // A static flag of OmniSetting, reset so it does not carry into the next test.
        OmniSetting.IS_NEED_LEAVE_SNIFFER = false;
    }

    /** The one OMNI network the sender has configured, without quotes */
    private String sentSsid() {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            String s = c.SSID.replace("\"", "");
            if (s.startsWith("OMNI")) {
                ssids.add(s);
            }
        }
        // Fails, listing them all, unless exactly one OMNI network is configured, so each step
        // must leave only its latest command in place.
        assertEquals(ssids.toString(), 1, ssids.size());
        return ssids.get(0);
    }

    /**
     * One scan's results. Robolectric's startScan re-delivers the last results whenever they are
     * not empty; this list reports itself empty to that check, so each reply is delivered once,
     * by deviceAnswers.
     */
    private static class Reply extends ArrayList<ScanResult> {
        Reply(ScanResult r) {
            add(r);
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }

    /** The device answers with an access point "OMNI"+MAC whose BSSID carries the reply */
    private void deviceAnswers(int seq, int... data) {
        // deviceAnswers(2) gives head (2 << 2) | 2 = 0x0a.
        reply((seq << 2) | 2, data);
    }

    /** A reply whose first byte is given whole: the sequence number shifted by 2, with the success flag (2) or without */
    private void reply(int head, int... data) {
        ScanResult r = new ScanResult();
        r.SSID = "OMNI" + MAC;
        // The second octet is always 00, followed by four data bytes: reply(6, 0x12) gives
        // "06:00:12:00:00:00".
        StringBuilder bssid = new StringBuilder(String.format("%02x:00", head));
        for (int i = 0; i < 4; i++) {
            bssid.append(String.format(":%02x", i < data.length ? data[i] : 0));
        }
        r.BSSID = bssid.toString();
        r.timestamp = stamp++;
        shadowOf(wifi).setScanResults(new Reply(r));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback that hands each call to the given handler */
    private static IWifiSenderCallback callback(java.lang.reflect.InvocationHandler calls) {
        // A java.lang.reflect.Proxy, so each test handles only the calls it cares about; the
        // handler's return value becomes the call's result.
        return (IWifiSenderCallback) java.lang.reflect.Proxy.newProxyInstance(OmniCfgSenderTest.class.getClassLoader(),
                new Class<?>[]{IWifiSenderCallback.class}, calls);
    }

    private static byte[] md5(byte[] b) throws Exception {
        return MessageDigest.getInstance("MD5").digest(b);
    }

    @Test
    public void aSenderMadeAfterAnUnregisteredOneHearsTheDeviceBroadcast() throws Exception {
        // the sender's mDNS search binds to the phone's address: keep it on the loopback
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        List<Object> found = new ArrayList<>();
        IWifiSenderCallback callback = callback((proxy, method, args) -> {
            if (method.getName().equals("onUpdateProbeInfo")) {
                found.addAll((List<?>) args[0]);
            }
            return null;
        });
        IWifiSenderCallback first = callback((proxy, method, args) -> null);
        // a set-up screen closed, then opened again
        new OmniCfgSender(activity, first).unRegister(activity);
        OmniCfgSender sender = new OmniCfgSender(activity, callback);
        sender.probeDevice("", "");

        // a connected device broadcasts itself to the phone
        byte[] b = ("{\"mac\":\"" + MAC + "\",\"ver\":\"1\",\"conn\":1}").getBytes("US-ASCII");
        try (DatagramSocket device = new DatagramSocket()) {
            // Up to 50 sends 100 ms apart, about five seconds in all, stopping once the callback
            // has reported; idling the main looper delivers the report.
            for (int i = 0; i < 50 && found.isEmpty(); i++) {
                device.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), UdpServer.SERVER_PORT));
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // In finally, so the second sender is unregistered even when a send throws.
            sender.unRegister(activity);
        }
        assertEquals(1, found.size());
    }

    @Test
    public void oneKeySearchGoesOnAfterAFailedReply() throws Exception {
        IWifiSenderCallback callback = callback((proxy, method, args) -> null);
        OmniCfgSender sender = new OmniCfgSender(activity, callback);

        sender.oneKeyConfiguration("HomeNet", "secret12");
        // The probe is in place as soon as oneKeyConfiguration returns, before any reply.
        assertEquals("OMNI045100", sentSsid());
        // the device answers the probe, seq 1, without its success flag
        reply(1 << 2);

        // the probe goes out again, with the next sequence number
        assertEquals("OMNI085100", sentSsid());
    }

    @Test
    public void oneKeyConfigurationSendsTheWifiEncryptedUnderTheExchangedKey() throws Exception {
        IWifiSenderCallback callback = callback((proxy, method, args) -> null);
        OmniCfgSender sender = new OmniCfgSender(activity, callback);

        sender.oneKeyConfiguration("HomeNet", "secret12");
        // probe: seq 1 (4*1 = 04), command 81 (0x51), no data
        assertEquals("OMNI045100", sentSsid());

        // This first answer comes while the 20 s search is still running.
        deviceAnswers(1);
        // the device search runs on the wall clock for 20 s: let it be over
        java.lang.reflect.Field started = OmniCfgSender.class.getDeclaredField("probeStartTime");
        started.setAccessible(true);
        // Set 21 s back, one past the 20 s, so the scans run by the next 2 s of idling see the
        // search over and the next answer moves the sender on.
        started.setLong(sender, System.currentTimeMillis() - 21000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        deviceAnswers(1);

        // the search is over: nonce command to the found device, seq 2, slot 01
        Matcher m = Pattern.compile("OMNI080316([0-9a-f]{8})" + MAC + "01").matcher(sentSsid());
        assertTrue(sentSsid(), m.matches());
        // The app's nonce, the 8 hex digits after the command prefix.
        BigInteger appNonce = new BigInteger(m.group(1), 16);

        BigInteger secret = BigInteger.valueOf(123456789L);
        // The device's nonce, 5^secret mod P, sent big-endian in the four data bytes of its
        // answer.
        long deviceNonce = BigInteger.valueOf(5).modPow(secret, P).longValue();
        deviceAnswers(2, (int) (deviceNonce >> 24) & 0xff, (int) (deviceNonce >> 16) & 0xff,
                (int) (deviceNonce >> 8) & 0xff, (int) deviceNonce & 0xff);
        // The device's side of the shared value, appNonce^secret mod P; the decryption below
        // succeeds only if the sender reaches the same number from deviceNonce.
        long shared = appNonce.modPow(secret, P).longValue();
        // The shared value as four big-endian bytes; their MD5 digest is the 16-byte AES key.
        byte[] key = {(byte) (shared >> 24), (byte) (shared >> 16), (byte) (shared >> 8), (byte) shared};

        // Wi-Fi info, seq 3, in chunks of 18 hex digits each followed by the slot number
        Matcher c0 = Pattern.compile("OMNI0c0114([0-9a-f]{18})01").matcher(sentSsid());
        assertTrue(sentSsid(), c0.matches());
        deviceAnswers(3);
        // After acknowledging seq 3, the second chunk carries seq 4, and 4 * 4 = 16 = 0x10.
        Matcher c1 = Pattern.compile("OMNI100114([0-9a-f]{18})01").matcher(sentSsid());
        assertTrue(sentSsid(), c1.matches());

        // The leading "1" keeps toByteArray from dropping leading zero bytes: 33 hex digits give
        // 17 bytes, the first being 0x01; 32 of the chunks' 36 digits make one 16-byte AES block.
        byte[] block = new BigInteger("1" + (c0.group(1) + c1.group(1)).substring(0, 32), 16).toByteArray();
        byte[] cipherBlock = java.util.Arrays.copyOfRange(block, 1, 17);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(key), "AES"));
        // lengths of SSID and password (two hex digits each), then the SSID and password
        assertEquals("0708HomeNetsecre", new String(aes.doFinal(cipherBlock), "US-ASCII"));
    }
}
