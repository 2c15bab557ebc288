/*
 * Holds the shared identifiers for device endpoints. These are string keys for an endpoint's id,
 * type, name, app id and position, integer type codes for each device model, console filter
 * values, and a few special codes for messages, bulk add and time conditions. getDesc turns a type
 * code into its Chinese display label and falls back to the generic 设备 label for any code it has
 * no case for. Every field and the one method are static, so the class is used without instances
 * and holds no mutable state.
 */
package com.bridatec.vaneye2.strategy;

public class EpConstants {
    /**
     * Each key string equals its own field name, so the five keys differ from one another and
     * equal the same-named keys in EpConstants1, and either class's key reads a value stored under
     * the other's.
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
     * This plug code is far shorter than the eight- and nine-digit codes around it. getDesc still
     * gives it the same mobile-plug label as CHAZUO_ZS2_EPTYPE, CHAZUO_KPL_EPTYPE and
     * CHAZUO_PC_EPTYPE, so callers cannot tell these four apart from the label alone.
     */
    public static final int CHAZUO_ZS1_EPTYPE = 1006;
    public static final int CHAZUO_KPL_EPTYPE = 10070001;
    public static final int CHAZUO_KPL_WIFI_EPTYPE = 100700003;
    public static final int CHAZUO_PC_EPTYPE = 100700007;
    public static final int CHAZUO_VANE_WIFI_EPTYPE = 100700014;
    /**
     * getDesc has no case for this code, so it returns the fallback 设备 label.
     */
    public static final int CHAZUO_STEVE_WIFI_EPTYPE = 100700017;

    //智能窗帘
    public static final int CURTAIN_ZS_EPTYPE = 10060000;
    public static final int CURTAIN_JLM_EPTYPE = 10060001;
    public static final int CURTAIN_JLM_V2_EPTYPE = 10060002;            //嘉立慕2.0

    //门磁
    public static final int MENCI_EPTYPE = 10080000;

    //摄像机
    public static final int CAMERA1_EPTYPE = 10090001;                   //Sricam摄像机
    public static final int CAMERA2_EPTYPE = 10090002;                   //先讯康摄像头
    public static final int WSDK_CAMERA_EPTYPE = 10090003;                   //智能摄像头
    /**
     * This nine-digit code and the eight-digit WSDK_CAMERA_EPTYPE both map to the same camera
     * label in getDesc.
     */
    public static final int WSDK_CAMERA_EPTYPE2 = 100900004;
    public static final int GATEWAY_CAMERA_EPTYPE = 100900005;            //网关摄像头

    /**
     * The pairs 10000 and 10000000 for 友奥, and 10001 and 10000001 for 哲恺, are distinct codes that
     * getDesc maps to one label per brand.
     */
    public static final int YOUAO_PURIFIER1_EPTYPE = 10000;
    //友奥空气净化器
    public static final int YOUAO_PURIFIER2_EPTYPE = 10000000;
    //哲恺空气净化器
    public static final int ZHEKAI_PURIFIER1_EPTYPE = 10001;

    //哲恺空气净化器
    public static final int ZHEKAI_PURIFIER2_EPTYPE = 10000001;

    //空气净化器
    public static final int AIR_CLEANER_EPTYPE = 10000002;
    //净美神空气净化器
    public static final int JMS_AIR_CLEANER_EPTYPE = 100000036;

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
    public static final int  PT_AirCondition_EPTYPE = 100100003;

    /**
     * getDesc has no case for this dimmer code, so it falls back to 设备; the 调色灯 label belongs to
     * LAMPION_LIGHT_EPTYPE below.
     */
    public final static int LIGHT_DIMMER_EPTYPE = 110400003;
    //调色灯
    public final static int LAMPION_LIGHT_EPTYPE = 110400001;
    // 暖风机
    public final static int FUN_HEATER = 110200001;
    // 暖风机控制器
    public static final int PT_FUN_HEATER = 110200012;

    //燃气热水器
    public static final int DY_WaterHeater_EPTYPE = 111100013;
    //燃气热水器
    public static final int DY_WaterHeater_EPTYPE_Open = 111100020;

    //燃气采暖热水炉
    public static final int SLT_Hot_Water_Furance_EPTYPE = 111100018;
    /**
     * The _Open variants here and for the water heater and CO alarm are separate codes, but
     * getDesc gives each one the same label as its base code.
     */
    public static final int SLT_Hot_Water_Furance_EPTYPE_Open = 111100023;

    //燃气灶
    public static final int DY_GasStove_EPTYPE = 111100022;
    //百特马桶
    public static final int PT_CLOSESTOOL = 111100010;
    //一氧化碳
    public static final int HW_COALARM_EPTYPE= 111100027;
    public static final int HW_COALARM_EPTYPE_Open= 101000001;

    public static final int KPL_PIRSENSOR = 101500001;//生物探测报警器
    //智能油烟机
    public static final int MIDEA_RANGE_HOOD =111100015 ;

    /**
     * Of the KPL codes and SYSTEM_LOG, only KPL_ALARM_HOST has a case in getDesc, so the others
     * resolve to 设备.
     */
    public static final int KPL_DOORBELL = 100800004;

    public static final int KPL_DOORLOCK = 100800005;

    public static final int KPL_ALARM_HOST =  110300001;
    public static final int KPL_YAOKONGQI =  110300002;

    public static final int SYSTEM_LOG =  110300005;

    //控制台value
    public static final int ALL_TYPE = 0X01;
    /**
     * Together with ALL_TYPE these take the values 1 through 5, each used once. Listing order
     * differs from numeric order, with SENSOR_TYPE at 4 declared after ENERGY_TYPE at 5.
     */
    public static final int SALF_TYPE = 0X02;
    public static final int CONTROL_TYPE = 0X03;
    public static final int ENERGY_TYPE = 0X05;
    public static final int SENSOR_TYPE = 0X04;

    public static final int MESSAGE = 999900001;
    public static final int DEVICE_ADD_ALL = 291;
    /**
     * Being negative, this value cannot equal any of the positive type codes declared here.
     */
    public static final int TIME_CONDITION = -2;

    /**
     * These three small codes (10, 12 and 11) share getDesc's switch with the long device codes.
     * Java requires every case value in one switch to be distinct, so a code newly added as a case
     * must not reuse 10 to 12 or any other value already handled there.
     */
    public static final int VANE_NET = 10;
    public static final int VANE_NET_MINI_LQ = 12;
    public static final int DEVICE_OTHER = 11;

    /**
     * 燃气报警器
     */
    public static final int GASALARM = 101100001;

    /**
     * 红外燃气报警器
     */
    public static final int GASALARM_SY = 101100004;

    public static final int PT_CHA_ZUO = 111100003;

    public static final int WIFI_SOUND_EPTYPE = 100300012;

    /**
     * LOCK and TMJL have no case in getDesc and resolve to the fallback label.
     */
    public final static int LOCK = 111800001;

    public final static int TMJL = 112100002;

    /**
     * 智能燃气表
     */
    public final static int GAS_METER = 111200001;

    /**
     * A single switch overwrites the preset fallback and breaks out of each case. Any code without
     * a case keeps 设备, including 0, negative values such as TIME_CONDITION, the console filter
     * values, and constants such as MESSAGE or GAS_METER's neighbours without cases. For example,
     * getDesc(VANE_NET) with 10 returns 智慧家居主机, while getDesc(12345) returns 设备. Because many
     * codes share one label, a label cannot be mapped back to a unique code.
     */
    public static String getDesc(int epType) {
        String str = "设备";
        switch (epType) {
            case AIR_STATION_EPTYPE:
                str = "空气电台";
                break;
            case MUSIC_EPTYPE:
                str = "音乐播放器";
                break;
            case TENGHAI01_EPTYPE:
                str = "滕海红外报警器";
                break;
            case TENGHAI02_EPTYPE:
                str = "滕海红外报警器";
                break;
            case VANE_NET:
                str = "智慧家居主机";
                break;
            case VANE_NET_MINI_LQ:
                str = "智慧家居主机+";
                break;
            case AIR_CLEANER_EPTYPE:
                str = "智能空气净化器";
                break;

            case FXBSENSOR:
                str = "风向标红外感应器";
                break;
            case ZHENGS_EPTYPE:
                str = "(正尚)开关";
                break;
            case ZHENGS2_EPTYPE:
                str = "(科厄)开关";
                break;
            case CURTAIN_KE_EPTYPE:
                str = "智能开窗器";
                break;
            case LIGHT_EPTYPE:
                str = "调光灯";
                break;
            case CHAZUO_ZS2_EPTYPE:
                str = "智能移动插座";
                break;
            case CHAZUO_ZS1_EPTYPE:
                str = "智能移动插座";
                break;
            case CHAZUO_KPL_EPTYPE:
                str = "智能移动插座";
                break;
            case CHAZUO_KPL_WIFI_EPTYPE:
                str = "智能WiFi插座";
                break;
            case CHAZUO_PC_EPTYPE:
                str = "智能移动插座";
                break;
            case CURTAIN_JLM_EPTYPE:
                str = "智能窗帘";
                break;
            case CURTAIN_JLM_V2_EPTYPE:
                str = "智能窗帘";
                break;
            case MENCI_EPTYPE:
                str = "门磁";
                break;
            case CAMERA1_EPTYPE:
                str = "Sricam摄像头";
                break;
            case CAMERA2_EPTYPE:
                str = "先讯康摄像头";
                break;
            case CURTAIN_ZS_EPTYPE:
                str = "智能窗帘";
                break;
            case CHAZUO_VANE_WIFI_EPTYPE:
                str = "智能WiFi插座";
                break;
            case JMS_AIR_CLEANER_EPTYPE:
                str = "智能空气净化器";
                break;
            case YOUAO_PURIFIER1_EPTYPE:
                str = "(友奥)空气净化器";
                break;
            case YOUAO_PURIFIER2_EPTYPE:
                str = "(友奥)空气净化器";
                break;
            case ZHEKAI_PURIFIER1_EPTYPE:
                str = "(哲恺)空气净化器";
                break;
            case ZHEKAI_PURIFIER2_EPTYPE:
                str = "(哲恺)空气净化器";
                break;
            case TEST_8266:
                str = "热水器";
                break;
            case WSDK_CAMERA_EPTYPE2:
                str = "智能摄像头";
                break;
            case WSDK_CAMERA_EPTYPE:
                str = "智能摄像头";
                break;
            case GATEWAY_CAMERA_EPTYPE:
                str = "网关摄像头";
                break;
            case PT_AirCondition_EPTYPE:
                str = "智能厨卫空调";
                break;


            case KAIPULE01_EPTYPE:
                str = "凯普乐-红外";
                break;

            case KAIPULE02_GAS_EPTYPE:
                str = "凯普乐-燃气";
                break;

            case KAIPULE03_SMOKE_EPTYPE:
                str = "凯普乐-烟雾";
                break;

            case AIRQUALITY_EPTYPE:
                str = "空气质量(科厄)感应器";
                break;


            case GAS_EPTYPE:
                str = "燃气报警器";
                break;

            case SHOCK_SENSOR_EPTYPE:
                str = "移动多联传感器";
                break;
            case SHOCK_SENSOR_EPTYPE_V2:
                str = "移感懒虫版";
                break;

            case ZY_ROBOT_SWEEPER_EPTYPE:
                str = "扫地机器人";
                break;


            case PT_FUN_HEATER:
                str = "暖风机控制器";
                break;


            //热水器
            case DY_WaterHeater_EPTYPE:
                str = "燃气热水器";
                break;
            case DY_WaterHeater_EPTYPE_Open:
                str = "燃气热水器";
                break;
            //燃气灶
            case DY_GasStove_EPTYPE:
                str = "智能燃气灶";
                break;

            //采暖热水炉
            case SLT_Hot_Water_Furance_EPTYPE:
                str = "燃气采暖热水炉";
                break;
            case SLT_Hot_Water_Furance_EPTYPE_Open:
                str = "燃气采暖热水炉";
                break;

            //百特马桶
            case PT_CLOSESTOOL:
                str = "智能马桶盖";
                break;
            //一氧化碳
            case HW_COALARM_EPTYPE:
                str = "一氧化碳报警器";
                break;
            case HW_COALARM_EPTYPE_Open:
                str = "一氧化碳报警器";
                break;

            case MIDEA_RANGE_HOOD:
                str = "智能油烟机";
                break;

            case DEVICE_OTHER:
                str = "其他设备";
                break;


            case GASALARM:
                str =  "燃气报警器";
                break;

            case GASALARM_SY:
                str =  "红外燃气报警器";
                break;

            case LAMPION_LIGHT_EPTYPE:
                str = "调色灯";
                break;

            case KPL_ALARM_HOST:
                str = "报警主机";
                break;

            // AIR_DETECTOR_EPTYPE is declared after this method. As a static final int with a
            // constant initializer it is a compile-time constant, so it is legal here as a case
            // label wherever it is declared.
            case AIR_DETECTOR_EPTYPE:
                str = "空气质量检测仪";
                break;

            case GAS_METER:
                str = "智能燃气表";
                break;

            // 291 is not a device model. It labels the one-key add entry, so lists built from
            // getDesc can show it beside real devices.
            case DEVICE_ADD_ALL:
                str =  "一键添加设备";
                break;
            case WIFI_SOUND_EPTYPE:
                str = "WiFi音箱";
                break;

        }

        return str;
    }

    public final static int AIR_DETECTOR_EPTYPE = 110500001;                    //空气检测仪

    /**
     * getDesc has no case for this code and returns 设备, unlike PT_AirCondition_EPTYPE, which has
     * its own label.
     */
    public final static int AIR_CONDITIONER = 100100001;                        //空调


}
