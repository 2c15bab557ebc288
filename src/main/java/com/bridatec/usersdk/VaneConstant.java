package com.bridatec.usersdk;

/**
 * 用户 SDK 的服务器地址。均为设置项：默认指向本机 (127.0.0.1) 的云端替身，运行或测试时可改写。
 */
public class VaneConstant {

    /** 用户 API：相对的方法名（如 "user/login"）拼在此地址之后 */
    public static String BASE_URL = "http://127.0.0.1:18080/";

    /** 商城（联动服务、订单、地址） */
    public static String VMALL_BASE_URL = "http://127.0.0.1:18080/vmall/";

    /** 第三方设备 */
    public static String THIRD_DEVICE_BASE_URL = "http://127.0.0.1:18080/third/";

    /** 虚拟设备 */
    public static String VIRTUAL_DEVICE_BASE_URL = "http://127.0.0.1:18080/virtual/";

    /** 微服务（积分兑换） */
    public static String MICRO_SERVICE = "http://127.0.0.1:18080/micro/";
}
