/*
 * Keeps the library's switches and values in static fields with static accessors, so every caller
 * in the process sees one shared copy. No field is volatile and no accessor is synchronized.
 * Values set on one thread therefore reach worker threads reliably only through a happens-before
 * edge made elsewhere, such as starting the worker after setting them. DataPacketSender reads the
 * packet target host on every send, so a change applies from the next packet on.
 */
package com.seltalin.omnicfgprivatelib.contants;

/**
 * Process-wide settings of the configuration library, set by the screens before a run.
 */
public class OmniSetting {
    /** True during one-key configuration, where devices leave sniffer mode as they are set up */
    public static boolean IS_NEED_LEAVE_SNIFFER = false;
    /** When true only the device whose MAC contains TEST_DEVICE is handled */
    public static boolean IS_TEST_DEVICE = false;
    public static String TEST_DEVICE = "";

    private static int vendorId = 0xFFFF;
    private static boolean bKeepScreenOn = false;
    private static boolean bPermitChangeSetting = true;
    private static boolean bDataEncrypt = true;
    private static boolean bOnlySupportApMode = false;
    private static boolean bDeviceNeedAuth = false;
    private static boolean bSupportPassChange = false;
    private static boolean bShowDebugInfo = true;
    private static boolean bWispCanApply = true;
    private static boolean bBonjourSearch = true;
    private static int deviceMode = 9;
    private static String defaultPass = "vane";
    /**
     * Stays null until setLoginName is called.
     */
    private static String loginName;
    /** 0: commands in hidden SSIDs, 1: smart config (multicast packets and SSID probes) */
    private static int selectedSolution = 0;
    /**
     * Host that smart-config packets go to instead of the multicast groups they encode; null
     * keeps the groups.
     */
    private static String packetTargetHost;

    /**
     * Setters such as this one only store the value; nothing here validates it.
     */
    public static void setVendorId(int id) { vendorId = id; }
    public static void setbKeepScreenOn(boolean b) { bKeepScreenOn = b; }
    public static void setbPermitChangeSetting(boolean b) { bPermitChangeSetting = b; }
    public static boolean isDataEncrypt() { return bDataEncrypt; }
    public static void setIsDataEncrypt(boolean b) { bDataEncrypt = b; }
    public static boolean isOnlySupportApMode() { return bOnlySupportApMode; }
    public static void setbOnlySupportApMode(boolean b) { bOnlySupportApMode = b; }
    public static void setbDeviceNeedAuth(boolean b) { bDeviceNeedAuth = b; }
    public static void setbSupportPassChange(boolean b) { bSupportPassChange = b; }
    public static void setbShowDebugInfo(boolean b) { bShowDebugInfo = b; }
    public static void setbWispCanApply(boolean b) { bWispCanApply = b; }
    public static boolean isBonjourSearch() { return bBonjourSearch; }
    public static int getDeviceMode() { return deviceMode; }
    public static void setDeviceMode(int mode) { deviceMode = mode; }
    public static void setDefaultPass(String pass) { defaultPass = pass; }
    public static void setLoginName(String name) { loginName = name; }
    public static int getSelectedSolution() { return selectedSolution; }
    /**
     * Accepts any int; the comment above names only 0 and 1, and nothing here checks the range.
     */
    public static void setSelectedSolution(int solution) { selectedSolution = solution; }
    public static String getPacketTargetHost() { return packetTargetHost; }
    /**
     * Null restores sending to the encoded multicast groups; a host name is resolved by
     * DataPacketSender at each send.
     */
    public static void setPacketTargetHost(String host) { packetTargetHost = host; }
}
