/*
 * Singleton that turns an SSID and password into a length-prefixed byte array and computes a CRC-8
 * over it. It hands both to a hidden-SSID prober and a multicast sender, then drives them from one
 * background thread. init must run before startSender; otherwise both helpers are null and the
 * loop does nothing. stopSender joins the thread, stops and drops the helpers, and clears the
 * static instance, so the next getInstance builds a fresh object.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.net.wifi.WifiManager;

import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfglib.system.DebugMessage;

class SmrtCfgSender implements Runnable {

    public static SmrtCfgSender instance = null;

    private static final int probePort = 4208;

    private Thread thread;
    private boolean running;
    private boolean started;

    private SmrtCfgProber prober;
    private SmrtCfgSisoSender sisoSender;

    private SmrtCfgSender() {}

    public static SmrtCfgSender getInstance() {
        if(instance == null)
            instance = new SmrtCfgSender();
        return instance;
    }

    public void init(WifiManager wifiManager, String applySsid, String applyPass) {
        byte[] cfgData = createConfigData(applySsid, applyPass);
        int crc = getCrc8(cfgData, cfgData.length);
        prober = new SmrtCfgProber(wifiManager, cfgData, crc);
        sisoSender = new SmrtCfgSisoSender(cfgData, crc);
    }

    private byte[] createConfigData(String applySsid, String applyPass) {
        // getBytes uses the platform default charset, which is UTF-8 on Android, so a non-ASCII
        // character takes more than one byte.
        byte[] byteSsid = applySsid.getBytes();
        byte[] bytePass = applyPass.getBytes();

        int ssidLength = byteSsid.length;
        int pwLength = bytePass.length;

        // The four extra bytes are the total length, the device mode, the SSID length and the
        // password length. SSID "ab" with password "xyz" gives [9, mode, 2, 'a', 'b', 3, 'x', 'y',
        // 'z']. The (byte) casts keep only the low 8 bits of each length.
        int totalLength = ssidLength + pwLength + 4;

        byte[] byteData = new byte[totalLength];

        int index = 0;
        byteData[index++] = (byte) totalLength;
        byteData[index++] = (byte) OmniSetting.getDeviceMode();
        byteData[index++] = (byte) ssidLength;
        for (byte aByteSsid : byteSsid) byteData[index++] = aByteSsid;
        byteData[index++] = (byte) pwLength;
        for (byte bytePas : bytePass) byteData[index++] = bytePas;
        return byteData;
    }

    /**
     * Each byte is XORed into bits 8–15 of the register, followed by eight rounds of a conditional
     * XOR with poly and a left shift. The result comes from bits 8–15. Bits that move above bit 15
     * never feed back into lower bits, so the missing 16-bit mask after the shift does not change
     * the result.
     */
    private int getCrc8(byte[] byteData, int dataLen) {
        int poly = 0x8380;
        int crc = 0x0;
        for (int x = 0; x < dataLen; x++) {
            crc ^= ((byteData[x] << 8) & 0xFFFF);
            for (int i = 0; i < 8; i++) {
                if ((0x8000 & crc) != 0) crc = crc ^ poly;
                crc = crc << 1;
            }
        }
        crc = (crc >> 8) & 0xFF;
        DebugMessage.getInstance().debug("Crc = " + crc, 1);
        return crc;
    }

    public void startSender() {
        // The started flag keeps repeated calls from launching a second thread.
        if(!started) {
            startThread();
            started = true;
        }
    }

    public void stopSender() {
        if(started) {
            stopThread();
            if (prober != null)
                prober = null;
            if (sisoSender != null) {
                sisoSender.stop();
                sisoSender = null;
            }
            if (instance != null) {
                instance = null;
            }
            started = false;
        }
    }

    private void startThread() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing running lets run() finish its current pass, which can include a full delay sleep
     * and both sends. join is retried until it returns, even if this thread is interrupted.
     */
    private void stopThread() {
        if(thread != null) {
            running = false;
            boolean retry = true;
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        // The delay is read once, when the thread starts. A value of 0 means the sends run back to
        // back with no pause.
        int delayTime = Constants.Threshold.getHybridDelayTime();
        while(running) {
            if(delayTime != 0) {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendNotifyProbe();
            sendSmartConfigPacket();
        }
    }

    private void sendNotifyProbe() {
        if(prober != null)
            prober.send();
    }

    private void sendSmartConfigPacket() {
        if(sisoSender != null)
            sisoSender.send();
    }
}
