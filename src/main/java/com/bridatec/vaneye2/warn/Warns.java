/*
 * Static lookup tables of warning texts for different device types, indexed by the code a device
 * reports. Five of the eight tables put an unknown-fault text at index 0 as a fallback. warns_ktzj
 * and pt_aircondition_warn start straight with a real fault, and midea_range_hood_warns has an
 * empty string there.
 */
package com.bridatec.vaneye2.warn;

public class Warns {
    public static String[] warns = new String[] {
            "未知故障",
            "进水温度传感器开路或短路(E0-01)",
            "进水温度超温(E0-02)",
            "出水温度传感器开路或短路(E0-03)",
            "出水温度超温(E0-04)",
            "伪火故障(E1-10)",
            "点火失败(E1-11)",
            "正常燃烧意外熄火(E1-12)",
            "启动时，超温温控器断开(E2-20)",
            "正常燃烧时，超温温控器断开(E2-21)",
            "启动时，烟道堵塞保护(E3-30)",
            "正常燃烧时，烟道堵塞保护(E3-31)",
            "风机不转或风机转速没信号(E3-32)",
            "电磁阀驱动电路异常(E4-40)",
            "定时保护时间到(E5-50)",
            "CO超标报警(E6-60)",
            "燃气漏泄故障(E6-61)",
            "水比例阀不转或不复位77(E7-70)",
            "显示板与电源板通信故障(E8-80)",
            "通讯模块与电源板通信故障(E8-81)"};

    public static String[] warns_11 = new String[] {
        "未知故障",
        "开启时长超过1小时",
        "开启时长超过2小时"};

    /**
     * WarnAdapter reads this table for the hot water furnace type: code n shows entry n, and 0 or
     * any code of 12 or more shows entry 0.
     */
    public static String[] codes = new String[] {
            "未知故障",
            "结冰故障(<1℃)(E0)",
            "点火失败或残火故障(E1)",
            "风压/风机故障(E2)",
            "风压/风机故障(E3)",
            "机械温控器过热保护故障(E4)",
            "卫浴冷水温度传感器故障(E5)",
            "卫浴热水温度传感器故障(E6)",
            "采暖温度传感器故障(E7)",
            "伪火故障(E8)",
            "水压故障(E9)",
            "冷凝水堵塞(Eb)"};

    public static String[] warns_dyrqz = new String[] {
            "未知故障",
            "点火失败(E1)",
            "意外熄火(E2)",
            "超温故障(E3)",
            "残火故障(E6)",
            "超时保护(EE)",
            "电磁阀连接故障(Eh)",
            "通信故障(EC)"};

    public static String[] warns_dyrqz_16 = new String[] {
        "未知故障",
        "开启时长超过1小时",
        "开启时长超过2小时",
        "超过使用年限",
        "故障性熄火保护",
        "频繁意外熄火"};

    /**
     * Has no placeholder at index 0, so WarnAdapter reads it with code minus one; its 15 entries
     * cover codes 1 to 15.
     */
    public static String[] warns_ktzj = new String[] {
            "EEPROM数据错",
            "环温探头故障",
            "压机低压",
            "压机高压",
            "压机电流过大",
            "压机电流过小",
            "盘管温度探头故障",
            "排气温度探头故障",
            "排气温度过高",
            "出水温度过低",
            "出水温度过高",
            "出水温度故障",
            "水流不足",
            "风机保护",
            "回水温度故障"};

    /**
     * WarnAdapter indexes this table directly by code, so codes run from 0 to 7; entries 0 and 4
     * are empty strings.
     */
    public static String[] midea_range_hood_warns = new String[] {
        "",
        "传感器开路",
        "传感器短路",
        "未知故障",
        "",
        "蒸汽发生器不加热",
        "过热报警",
        "未知故障"};

    public static String[] pt_aircondition_warn = new String[] {
            "空气湿度过大",
            "空气质量超标",
            "清洗告警"};
}
