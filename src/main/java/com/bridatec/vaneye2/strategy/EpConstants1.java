/*
 * Repeats the endpoint key strings, device type codes, console filter values and special codes of
 * EpConstants as static fields, with no description lookup. Every name present in both classes
 * holds the same value, except PT_FUN_HEATER. This class declares fewer codes, and it declares six
 * type fields without final. Those six can be reassigned at runtime, and they cannot serve as
 * switch case labels.
 */
package com.bridatec.vaneye2.strategy;

public class EpConstants1 {

    /**
     * These keys equal the same-named keys in EpConstants, so values stored under either class's
     * key are found with the other's.
     */
    public final static String EPID_KEY = "EPID_KEY";

    public final static String EPTYPE_KEY = "EPTYPE_KEY";

    public final static String NAME_KEY = "NAME_KEY";

    public final static String APPID_KEY = "APPID_KEY";

    public final static String POSITION_KEY = "POSITION_KEY";


    /**
     * 设备类型
     */
    //风向标红外感应器
    public static final int FXBSENSOR = 10020000;

    //普通开关
    public static final int ZHENGS_EPTYPE = 10030000;
    public static final int ZHENGS2_EPTYPE = 10030001;

    //开窗器
    public static final int CURTAIN_KE_EPTYPE = 10040000;

    //灯
    public static final int LIGHT_EPTYPE = 10050000;

    //插座
    public static final int CHAZUO_ZS2_EPTYPE = 10070000;
    /**
     * This short code matches EpConstants.CHAZUO_ZS1_EPTYPE, so the two classes treat the same
     * plug value alike.
     */
    public static final int CHAZUO_ZS1_EPTYPE = 1006;
    public static final int CHAZUO_KPL_EPTYPE = 10070001;
    public static final int CHAZUO_KPL_WIFI_EPTYPE = 100700003;          //wifi
    public static final int CHAZUO_PC_EPTYPE = 100700007;
    public static final int CHAZUO_VANE_WIFI_EPTYPE = 100700014;
    public static final int CHAZUO_STEVE_WIFI_EPTYPE = 100700017;

    //智能窗帘
    public static final int CURTAIN_ZS_EPTYPE = 10060000;
    public static final int CURTAIN_JLM_EPTYPE = 10060001;
    public static final int CURTAIN_JLM_V2_EPTYPE = 10060002;                      //嘉立慕2.0

    //门磁
    public static final int MENCI_EPTYPE = 10080000;

    //摄像机
    public static final int CAMERA1_EPTYPE = 10090001;                      //Sricam摄像机
    public static final int CAMERA2_EPTYPE = 10090002;                      //先讯康摄像头
    public static final int WSDK_CAMERA_EPTYPE = 10090003;                  //智能摄像机
    public static final int WSDK_CAMERA_EPTYPE2 = 100900004;                   //智能摄像机
    public static final int GATEWAY_CAMERA_EPTYPE = 100900005;                  //网关摄像机

    //空气净化器
    public static final int YOUAO_PURIFIER1_EPTYPE = 10000;                   //友奥
    public static final int YOUAO_PURIFIER2_EPTYPE = 10000000;                  //友奥
    public static final int ZHEKAI_PURIFIER1_EPTYPE = 10001;                          //哲恺
    public static final int ZHEKAI_PURIFIER2_EPTYPE  = 10000001;                          //哲恺
    public static final int AIR_CLEANER_EPTYPE = 10000002;                          //空气净化器
    public static final int JMS_AIR_CLEANER_EPTYPE = 100000036;                           //净美神

    //烟雾（凯普乐）
    public static final int KAIPULE03_SMOKE_EPTYPE = 10100001;
    //燃气（凯普乐）
    public static final int KAIPULE02_GAS_EPTYPE = 10110001;

    //红外（凯普乐）
    public static final int KAIPULE01_EPTYPE = 10130001;
    //airQuality（科厄）
    public static final int AIRQUALITY_EPTYPE = 10120000;

    //空气电台
    public static final int AIR_STATION_EPTYPE = 10120001;
    //音乐播放器
    public static final int MUSIC_EPTYPE = 11000000;
    //燃气
    public static final int GAS_EPTYPE = 10110000;

    //滕海 热释电
    public static final int TENGHAI01_EPTYPE = 2007;    //旧款热释电
    public static final int TENGHAI02_EPTYPE = 10150000;

    //移动多联传感器
    public static final int SHOCK_SENSOR_EPTYPE = 10180000;
    public static final int SHOCK_SENSOR_EPTYPE_V2 = 10180002;

    //模拟8266 热水器
    public static final int TEST_8266 = 8266;
    //电动窗帘
    public static final int ELECTRIC_CURTAIN = 100600002;
    //扫地机器人
    public static final int ZY_ROBOT_SWEEPER_EPTYPE = 100000008;
    //百特
    public static final int PT_AirCondition_EPTYPE = 100100003;

    //调色灯
    public final static int LAMPION_LIGHT_EPTYPE = 110400001;
    public final static int LIGHT_DIMMER_EPTYPE = 110400003;


    // 暖风机
    public final static int FUN_HEATER = 110200001;

    //kpl
    public static final int KPL_PIRSENSOR = 101500001;
    public static final int KPL_DOORBELL = 100800004;
    public static final int KPL_DOORLOCK = 100800005;
    public static final int KPL_ALARM_HOST = 110300001;
    public static final int KPL_YAOKONGQI = 110300002;

    /**
     * The six type fields after this one lack final, so any code can change them and they are not
     * compile-time constants. PT_FUN_HEATER among them holds 110200008, while
     * EpConstants.PT_FUN_HEATER holds 110200012, so the two classes' fields are not
     * interchangeable for that device.
     */
    public static final int SYSTEM_LOG = 110300005;

    //燃气热水器
    public static int DY_WaterHeater_EPTYPE = 111100013;

    //燃气灶
    public static int DY_GasStove_EPTYPE = 111100022;

    //智能马桶盖
    public static int PT_CLOSESTOOL = 111100010;

    //燃气采暖热水炉
    public static int SLT_Hot_Water_Furance_EPTYPE = 111100018;
    //智能油烟机
    public static int MIDEA_RANGE_HOOD  = 111100015;
    //百特暖风机
    public static int PT_FUN_HEATER = 110200008;
    //控制台value
    public static final int ALL_TYPE = 0X01;
    /**
     * With ALL_TYPE these use the values 1 to 5 once each, the same as in EpConstants.
     */
    public static final int SALF_TYPE = 0X02;
    public static final int CONTROL_TYPE = 0X03;
    public static final int ENERGY_TYPE = 0X05;
    public static final int SENSOR_TYPE = 0X04;

    public static final int MESSAGE = 999900001;
    public static final int DEVICE_ADD_ALL = 291;
    /**
     * Being negative, this value cannot collide with any positive type code here.
     */
    public static final int TIME_CONDITION = -2;

    /**
     * 0X0A is 10 and 0X0C is 12, the same values EpConstants writes in decimal, so codes compare
     * equal across the two classes despite the different notation. DEVICE_OTHER at 11 sits between
     * them.
     */
    public static final int VANE_NET = 0X0A;
    public static final int VANE_NET_MINI_LQ = 0X0C;
    public static final int DEVICE_OTHER = 11;

    /**
     * 燃气报警器
     */
    public static final int GASALARM = 101100001;

    //一氧化碳
    public static final int HW_COALARM_EPTYPE = 111100027;

    public static final int PT_CHA_ZUO = 111100003;

    public static final int WIFI_SOUND_EPTYPE = 100300012;

    /**
     * 空气监测仪
     */
    public final static int AIR_DETECTOR_EPTYPE = 110500001;

    //空调
    public final static int AIR_CONDITIONER = 100100001;

    /**
     * 智能燃气表
     */
    public final static int GAS_METER = 111200001;



}
