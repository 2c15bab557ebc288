/*
 * Works out once, in its static initializer, which VM the device runs and which API level to
 * report, then initialises the native library with them; nativeReady records whether that
 * succeeded. Devices with YunOS properties are classed as AOC or Lemur, overriding the SDK-based
 * ART or Dalvik choice, and AOC gets an adjusted API level.
 */
package com.taobao.android.patch.dex.cold;

import android.os.Build;

import com.taobao.android.patch.dex.NativePatch;
import com.taobao.android.util.Logger2;

import java.lang.reflect.Method;

public class VmCompat {
    /**
     * Declared before the static block, so these initialisers run first and the block then
     * overwrites them.
     */
    public static VmType vmType = VmType.NotSupport;
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static boolean nativeReady;

    static {
        nativeReady = false;
        boolean inBlack = isInBlackList();
        if (!inBlack) {
            detectArtOrDalvik();
            detectSpecialVm();
        } else {
            // When the list check is true vmType stays NotSupport, so initNativeVm makes no native
            // call and nativeReady ends false.
            Logger2.error("Compat", "checkInBlackList is true");
        }
        if (vmType.code == VmType.AOC.code) {
            apiLevel = adjustApiLevel(apiLevel, System.getProperty("java.vm.version"));
        }
        nativeReady = initNativeVm();
    }

    /**
     * API 22 上，vm版本不以2.1或v1.2开头时按21处理。
     */
    public static int adjustApiLevel(int sdkVersion, String vmVersion) {
        // Only API 22 changes: with a VM version starting 2.1 or v1.2 it stays 22, and any other
        // or null version becomes 21. For example, (22, 1.6.0) gives 21, and (23, anything) gives
        // 23.
        int realVersion = sdkVersion;
        if (sdkVersion <= 22 && sdkVersion > 21) {
            Logger2.debug("Compat", "getAOCAPILevel", "vmVersion", vmVersion);
            if ((vmVersion != null && vmVersion.startsWith("2.1")) || (vmVersion != null && vmVersion.startsWith("v1.2"))) {
                realVersion = sdkVersion;
            } else {
                realVersion = 21;
            }
        }
        return realVersion;
    }

    public static boolean isYunOs() {
        String versionString = null;
        String vmVersionString = null;
        try {
            Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClass.getMethod("get", new Class<?>[]{String.class});
            versionString = (String) get.invoke(systemPropertyClass, new Object[]{"ro.yunos.version"});
            vmVersionString = (String) get.invoke(systemPropertyClass, new Object[]{"java.vm.name"});
        } catch (Exception e) {

        }

        // Reflection failure leaves both strings null and yields false; otherwise a VM name
        // containing lemur in any case, or a non-blank ro.yunos.version, is enough.
        return vmVersionString != null && vmVersionString.toLowerCase().contains("lemur") || versionString != null && versionString.trim().length() > 0;
    }

    public static boolean isAocRuntime() {
        try {
            Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClass.getMethod("get", new Class<?>[]{String.class});
            String runtimeLib = (String) get.invoke(systemPropertyClass, new Object[]{"persist.sys.dalvik.vm.lib"});
            Logger2.debug("Compat", "isAOC", "runtimeLib", runtimeLib);
            // Either runtime-library property naming libart.so marks the runtime as AOC; missing
            // properties or reflection errors give false.
            if (runtimeLib != null && "libart.so".equals(runtimeLib)) {
                return true;
            }
            String runtimeLib2 = (String) get.invoke(systemPropertyClass, new Object[]{"persist.sys.dalvik.vm.lib.2"});
            Logger2.debug("Compat", "isAOC", "runtimeLib2", runtimeLib2);
            if (runtimeLib2 != null && "libart.so".equals(runtimeLib2)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean initNativeVm() {
        boolean result = false;
        Logger2.debug("Compat", "initVMFunc", "vm", vmType);
        // NotSupport skips the native call and leaves the result false.
        if (vmType != VmType.NotSupport) {
            Logger2.debug("Compat", "initVMFunc", "vm", vmType.code, "apilevel", apiLevel);
            result = NativePatch.initVMFunc(vmType.code, apiLevel);
            Logger2.debug("Compat", "initVMFunc", "result", result);
        }
        return result;
    }

    private static boolean isInBlackList() {
        return false;
    }

    private static void detectArtOrDalvik() {
        if (Build.VERSION.SDK_INT < 21) { //android 5.0
            vmType = VmType.Dalvik;
        } else if (Build.VERSION.SDK_INT >= 21) {
            vmType = VmType.ART;
        }
    }

    /**
     * 检测YunOS上的AOC或Lemur虚拟机
     */
    private static void detectSpecialVm() {
        // Lemur is the fallback for any YunOS device whose runtime properties do not name
        // libart.so.
        if (isYunOs()) {
            if (isAocRuntime()) {
                vmType = VmType.AOC;
            } else {
                vmType = VmType.Lemur;
            }
        }
    }


}
