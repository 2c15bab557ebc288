package com.taobao.android.patch.dex;

/**
 * Loads the "sophix" library when the class initializes. If loading fails, class initialization
 * fails, so none of the native methods here can be reached.
 */
public class NativePatch {
    static {
        System.loadLibrary("sophix");
    }

    /**
     * 初始化虚拟机相关函数
     *
     * @param vm       当前虚拟机类型的编号
     * @param apiLevel 当前虚拟机对应的api level
     * @return 初始化虚拟机相关函数是否成功
     */
    public static native boolean initVMFunc(int vm, int apiLevel);
    /**
     * 在native层预先解析patch dex中的类
     *
     * @param preResolveClass 预解析的类名
     * @param referrerClass   引用该类的类名
     * @param preResolveClzIdx 类的idx
     * @return native处理是否成功
     */
    public static native boolean resolvePatchClass(String preResolveClass, String referrerClass, long preResolveClzIdx);

    /**
     * 在native层用dest替换src方法
     *
     * @param src 被补丁方法
     * @param dest 补丁方法
     */
    public static native void replaceMethod(Object src, Object dest);

    /**
     * 初始化热修复的native支持
     *
     * @return native初始化是否成功
     */
    public static native boolean initHotNative();
}
