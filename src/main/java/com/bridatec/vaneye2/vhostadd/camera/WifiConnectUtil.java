/*
 * Maps a device type code to the Chinese guide text, option values and drawable resource ids that
 * the add-device and setup screens show. Each device lookup is a switch over EpConstants type
 * codes, with a fallback for types that have no case. The device text lookups pass their literals
 * through ToDBC, so full-width ASCII punctuation in the source strings comes back as plain ASCII.
 * The class keeps no state besides its lazily created shared instance, so after getInstance the
 * lookups can be called in any order. The last few helpers turn option labels for curtains, shake
 * sensors and humidity or grade sensors into integers.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.EpConstants;

public class WifiConnectUtil {

    /**
     * Shared instance, null until the first getInstance call. The class has no other fields, so
     * every caller gets the same lookups.
     */
    private static WifiConnectUtil mInstance;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards. No
     * constructor is declared, so the implicit public one also allows direct construction.
     */
    public static WifiConnectUtil getInstance() {
        if (mInstance == null) {
            mInstance = new WifiConnectUtil();
        }
        return mInstance;
    }

    /**
     * Returns the first step for putting a device of the given type into network setup mode. Types
     * with the same wording share one return. Unlisted types get the same text as the two socket
     * types. Case labels must be compile-time constants with distinct values, or the switch will
     * not compile.
     */
    public String getResetTextOneDesc(int eptype) {
        switch (eptype) {
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            return ToDBC("长按免碰开关键，听到“嘀”一声");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            // The literal holds a tab after the beeps. ToDBC keeps it, since it only rewrites the
            // ideographic space and the full-width block.
            return ToDBC("长按智能模式键，听到“嘀嘀嘀\t”三声");
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            return ToDBC("配置Wifi时，Wifi指示灯快速闪烁");
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            return ToDBC("1、出厂后，音箱自动处于网络配置状态，并有相应的提示音。");
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            return ToDBC("插入电源，长按ON/OFF键3秒");
        case EpConstants.GASALARM:
        case EpConstants.HW_COALARM_EPTYPE:
            return ToDBC("长按“复位”键，直至黄灯亮起");
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            return ToDBC("关机状态下，长按顶部电源键");
        case EpConstants.PT_CLOSESTOOL:
            return ToDBC("设备断电，按住座温键和臀部清洗键的同时，接通电源，听到声音并闪烁，松开按键即开始添加。");
        case EpConstants.DY_WaterHeater_EPTYPE:
            return ToDBC("开机状态下，长按“开关键”和“上升键”组合键3秒，蜂鸣器长鸣一声，进入配网模式");
        case EpConstants.MIDEA_RANGE_HOOD:
            return ToDBC("长按“照明“键和“蒸汽洗”键3秒");
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            return ToDBC("在开机状态下，同时按“△”“▽”组合键5s");
        // The gas stove's first step is empty, and ToDBC of an empty string is empty. Its whole
        // setup instruction comes from getResetTextTwoDesc.
        case EpConstants.DY_GasStove_EPTYPE:
            return ToDBC("");
        default:
            return ToDBC("插入电源，长按ON/OFF键3秒");
        }
    }
    
    /**
     * Returns the second setup step, read together with getResetTextOneDesc for the same type.
     * Types whose second step is only the phrase for entering network mode share one return.
     */
    public String getResetTextTwoDesc(int eptype) {
        switch (eptype) {
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            return ToDBC("当数码管显示“cd”时，点击开始");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            return ToDBC("点击开始");
        case EpConstants.PT_AirCondition_EPTYPE:
        case EpConstants.GASALARM:
        case EpConstants.MIDEA_RANGE_HOOD:
        case EpConstants.HW_COALARM_EPTYPE:
            return ToDBC("进入配网模式");
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            return ToDBC("2、如果不处于“网络配置状态”，长按reset键5s恢复出厂设备，回到“网络配置状态”。");
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            return ToDBC("当蓝灯开始快闪时，点击开始");
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            return ToDBC("直至屏幕右上角wifi图标开始闪烁");
        // These two types return an empty second step because their step-one text already holds
        // the full procedure.
        case EpConstants.PT_CLOSESTOOL:
        case EpConstants.DY_WaterHeater_EPTYPE:
            return ToDBC("");
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            return ToDBC("发出“滴”的声音，点击开始");
        case EpConstants.DY_GasStove_EPTYPE:
            return ToDBC("在左右炉童锁开启的情况下，长按左炉或右炉定时键10s，指示灯闪烁，进入配网模式");
        default:
            return ToDBC("当蓝灯开始快闪时，点击开始");
        }
    }

    /**
     * Returns the third step. Both branches hold the same literal, so the result is the same for
     * every eptype. Its full-width parentheses become ASCII in ToDBC: for example, 65288 minus
     * 65248 gives 40, '('.
     */
    public String getResetTextThreeDesc(int eptype) {
        
        switch (eptype) {
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            return ToDBC("3、在任何状态下，按“直连按键”，则设备进入直连模式。在这种状态下，手机可以直接连接设备热点，然后推送歌曲。（暂不支持连接5G频段的Wi-Fi，请您选择2.4G频段的Wi-Fi）");
        default:
            return ToDBC("3、在任何状态下，按“直连按键”，则设备进入直连模式。在这种状态下，手机可以直接连接设备热点，然后推送歌曲。（暂不支持连接5G频段的Wi-Fi，请您选择2.4G频段的Wi-Fi）");
        }
    }

    /**
     * First hint after a failed add. eptype is not read, so every type gets this text.
     */
    public String getFailTextOneDesc(int eptype) {
        return ToDBC("1.请检查您家中互联网信号是否稳定，如果帐号下已存在此设备，请在【我的设备】中删除后重试。（设备需接通电源和连接互联网才可激活。）");
    }
    
    /**
     * Second failure hint, mostly a factory-reset procedure for the given type. The camera types
     * and the air station return identical text. The fan heater, the hot water furnace and the
     * default all ask the user to tap re-add after resetting.
     */
    public String getFailTextTwoDesc(int eptype) { 
        switch (eptype) {
        /*空气净化器*/
        case EpConstants.AIR_CLEANER_EPTYPE:
            return ToDBC("2.长按“设置”键5秒，空气质量数值变为888。此时设备开始恢复出厂设置。等待30秒，wifi信号灯闪烁后，便可重新添加设备。");
        /*摄像头*/
        case EpConstants.WSDK_CAMERA_EPTYPE:
        case EpConstants.WSDK_CAMERA_EPTYPE2:
        case EpConstants.GATEWAY_CAMERA_EPTYPE:
            return ToDBC("2.如仍不能添加，请尝试恢复出厂设置：长按Reset键10秒后松开，语音提示“复位完成，即将重启设备”，成功恢复出厂设置。");
        /*空气电台*/
        case EpConstants.AIR_STATION_EPTYPE:
            return ToDBC("2.如仍不能添加，请尝试恢复出厂设置：长按Reset键10秒后松开，语音提示“复位完成，即将重启设备”，成功恢复出厂设置。");
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            return ToDBC("2.长按免碰开关键，听到“嘀”一声，同时数码管显示“cd”,便可重新添加设备。");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            return ToDBC("2.同时长按左+右+风速按键3秒，完成恢复出厂设置操作。");
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            return ToDBC("2.用针插入WiFi音箱背面的Reset孔，保持5S，至音箱提示恢复出厂成功。");
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            return ToDBC("2.长按“ON/OFF”键3秒，蓝色信号灯闪烁后，便可重新添加设备。");
        /*暖风机*/
        case EpConstants.PT_FUN_HEATER:
            return ToDBC("2.重置设备完成后，点击【重新添加】按钮。");
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            return ToDBC("2.用针插入空气质量检测仪底部小孔，长按片刻，当屏幕数字变为横杠，成功恢复出厂设置。");
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            return ToDBC("2.重置设备完成后，点击【重新添加】按钮。");
        default:
            return ToDBC("2.重置设备完成后，点击【重新添加】按钮。");
        }
    }

    /**
     * Explains what the access password is for and names the device kind. Both air cleaner types
     * produce the same sentence, and unlisted types get a generic smart-device wording.
     */
    public String getPwdModifyDesc(int eptype) {
        switch (eptype) {
        /*空气净化器*/
        case EpConstants.AIR_CLEANER_EPTYPE:
            return ToDBC("空气净化器访问密码，用于连接APP和空气净化器，对设备进行管理。");
        /*摄像头*/
        case EpConstants.WSDK_CAMERA_EPTYPE:
        case EpConstants.WSDK_CAMERA_EPTYPE2:
        case EpConstants.GATEWAY_CAMERA_EPTYPE:
            return ToDBC("摄像头访问密码，用于连接APP和摄像头，对设备进行管理。");
        /*空气电台*/
        case EpConstants.AIR_STATION_EPTYPE:
            return ToDBC("空气电台访问密码，用于连接APP和空气电台，对设备进行管理。");
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            return ToDBC("扫地机器人访问密码，用于连接APP和扫地机器人，对设备进行管理。");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            return ToDBC("空气净化器访问密码，用于连接APP和空气净化器，对设备进行管理。");
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            return ToDBC("厨卫空调访问密码，用于连接APP和厨卫空调，对设备进行管理。");
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            return ToDBC("音箱访问密码，用于连接APP和音箱，对设备进行管理。");
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            return ToDBC("插座访问密码，用于连接APP和插座，对设备进行管理。");
        /*暖风机*/
        case EpConstants.PT_FUN_HEATER:
            return ToDBC("暖风机访问密码，用于连接APP和暖风机，对设备进行管理。");
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            return ToDBC("空气质量检测仪访问密码，用于连接APP和空气质量检测仪，对设备进行管理。");
        /*热水炉*/
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            return ToDBC("热水炉访问密码，用于连接APP和热水炉，对设备进行管理。");
        default:
            return ToDBC("智能设备访问密码，用于连接APP和智能设备，对设备进行管理。");
        }
    }
    
    /**
     * Title for the nickname field. It uses the same type grouping as getPwdModify, so both fields
     * name the device kind the same way.
     */
    public String getNameModify(int eptype) {
        switch (eptype) {
        case EpConstants.AIR_CLEANER_EPTYPE:                                                          return ToDBC("定义空气净化器昵称");
        case EpConstants.WSDK_CAMERA_EPTYPE: 
        case EpConstants.WSDK_CAMERA_EPTYPE2: 
        case EpConstants.GATEWAY_CAMERA_EPTYPE:                                                         return ToDBC("定义摄像头昵称");
        case EpConstants.AIR_STATION_EPTYPE:                                                          return ToDBC("定义空气电台昵称");
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:                                                         return ToDBC("定义扫地机器人昵称");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:                                                         return ToDBC("定义空气净化器昵称");
        case EpConstants.PT_AirCondition_EPTYPE:                                                         return ToDBC("定义厨卫空调昵称");
        case EpConstants.WIFI_SOUND_EPTYPE:                                                         return ToDBC("定义音箱昵称");
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: 
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:                                                         return ToDBC("定义插座昵称");
        case EpConstants.PT_FUN_HEATER:                                                         return ToDBC("定义暖风机昵称");
        case EpConstants.AIR_DETECTOR_EPTYPE:                                                         return ToDBC("定义空气质量检测仪昵称");
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:                                                         return ToDBC("定义热水炉昵称");
        default:
                                                                                return ToDBC("定义智能设备昵称");
        }
    }

    
    /**
     * Title for the management password field. Type grouping and the generic fallback match
     * getNameModify.
     */
    public String getPwdModify(int eptype) {
        switch (eptype) {
        case EpConstants.AIR_CLEANER_EPTYPE:                                                          return ToDBC("空气净化器管理密码");
        case EpConstants.WSDK_CAMERA_EPTYPE: 
        case EpConstants.WSDK_CAMERA_EPTYPE2: 
        case EpConstants.GATEWAY_CAMERA_EPTYPE:                                                         return ToDBC("摄像头管理密码");
        case EpConstants.AIR_STATION_EPTYPE:                                                          return ToDBC("空气电台管理密码");
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:                                                         return ToDBC("扫地机器人管理密码");
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:                                                         return ToDBC("空气净化器管理密码");
        case EpConstants.PT_AirCondition_EPTYPE:                                                         return ToDBC("厨卫空调管理密码");
        case EpConstants.WIFI_SOUND_EPTYPE:                                                         return ToDBC("音箱管理密码");
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: 
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:                                                         return ToDBC("插座管理密码");
        case EpConstants.PT_FUN_HEATER:                                                         return ToDBC("暖风机管理密码");
        case EpConstants.AIR_DETECTOR_EPTYPE:                                                         return ToDBC("空气质量检测仪管理密码");
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:                                                         return ToDBC("热水炉管理密码");
        default:
                                                                                return ToDBC("智能设备管理密码");
        }
    }

    /**
     * Builds a status message for a connection result code, with the device name from
     * EpConstants.getDesc inserted. Unlike the other device text lookups, the result does not go
     * through ToDBC. A failType outside the five handled codes returns an empty string, which
     * callers can tell apart from a real message.
     */
    public String getVaneServiceErrorDesc(int eptype, int failType) {
        // Both start empty and epName is overwritten at once. desc stays empty only in the default
        // branch.
        String epName = "";
        String desc = "";
        epName = EpConstants.getDesc(eptype);
        // 3,13,5,1002,1003
        switch (failType) {
        case 3:
            desc = "错误：连接" + epName + "失败，请重新连接" + epName + "！";
            break;
        case 5:
            desc = "错误：" + epName + "认证失败，请重新连接" + epName + "！";
            break;
        // Code 13 gives a progress message rather than an error: the device name followed by the
        // connecting wording.
        case 13:
            desc = epName + "连接中...";
            break;
        case 1002:
            desc = "错误：未知错误，请重新连接" + epName + "！";
            break;
        case 1003:
            desc = "错误：" + epName + "忙，请重新连接" + epName + "！";
            break;
         default:
            break;
        }
        return desc;
    }

    /**
     * Small icon for the config screen. The initial value survives only for the air cleaner and
     * air station, whose case breaks without assigning. Every other unlisted type is set to the
     * common small icon by the default branch.
     */
    public int getDeviceConfigIcon(int epType) {
        int resId = R.drawable.icon_airclean_config;
        // special case
        switch (epType) {
        /*空气净化器、空气电台*/
        case EpConstants.AIR_CLEANER_EPTYPE:
        case EpConstants.AIR_STATION_EPTYPE:
            break;
        /*摄像头*/
        case EpConstants.WSDK_CAMERA_EPTYPE: 
        case EpConstants.WSDK_CAMERA_EPTYPE2: 
        case EpConstants.GATEWAY_CAMERA_EPTYPE:
            resId = R.drawable.icon_camer_config;
            break;
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            resId = R.drawable.icon_robot_sweeper_config;
            break;
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            resId = R.drawable.icon_mfresh_config;
            break;
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            resId = R.drawable.pt_ac_joinnet_small_img;
            break;
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            resId = R.drawable.icon_sound_config;
            break;
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            resId = R.drawable.icon_socket_config;
            break;
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            resId = R.drawable.icon_air_detector_config;
            break;
        case EpConstants.DY_WaterHeater_EPTYPE:  
            resId = R.drawable.dyw_joinnet_small_img;
            break;
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            resId = R.drawable.slt_joinnet_small_img;
            break;
        case EpConstants.DY_GasStove_EPTYPE:
            resId = R.drawable.dy_joinnet_small_img;
            break;

        default:
            resId = R.drawable.vane_common_small_icon;
            break;
        }
        return resId;
    }
    /**
     * 设备入网图片
     * @param epType
     * @return
     */
    public int getDevicevNetworkIcon(int epType) {
        // The initial camera image is also the result for any type without a case, because the
        // default branch does not assign. Camera types therefore need no case of their own.
        int resId = R.drawable.vhost_camera_network;

        // special case
        switch (epType) {
        /*空气净化器*/
        case EpConstants.AIR_CLEANER_EPTYPE: {
            resId = R.drawable.vhost_airclean_network;
        }
            break; 
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE: {
            resId = R.drawable.vhost_robot_sweeper_network;
        }
            break;
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            resId = R.drawable.vhost_mfresh_network;
            break;
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            resId = R.drawable.pt_ac_joinnet_big_img;
            break;
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            resId = R.drawable.vhost_sound_network;
            break;
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            resId = R.drawable.vhost_socket_network;
            break;
        /*暖风机*/
        case EpConstants.PT_FUN_HEATER:
            // The fan heater shows a wait-for-power image here instead of a network image.
            resId = R.drawable.pt_device_need_power_wait_flag;
            break;
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE: {
            resId = R.drawable.vhost_air_detector_network;
        }
            break;
        case EpConstants.DY_WaterHeater_EPTYPE:  
            resId = R.drawable.dyw_joinnet_big_img;
            break;
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            resId = R.drawable.slt_joinnet_big_img;
            break;
        case EpConstants.DY_GasStove_EPTYPE:
            resId = R.drawable.dy_joinnet_big_img;
            break;
        default:
            break;
        }
        return resId;
    }
    
    /**
     * 设备重置图片
     * @param epType
     * @return
     */
    public int getDevicevResetIcon(int epType) {
        // Works like getDevicevNetworkIcon: unlisted types, cameras included, keep the camera
        // reset image. The water heater, hot water furnace and gas stove reuse their join-net big
        // image, so their reset and network screens show the same picture.
        int resId = R.drawable.vhost_camera_reset;

        // special case
        switch (epType) {
        /*空气净化器*/
        case EpConstants.AIR_CLEANER_EPTYPE: {
            resId = R.drawable.vhost_airclean_reset;
        }
            break; 
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE: {
            resId = R.drawable.vhost_robot_sweeper_reset;
        }
            break;
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            resId = R.drawable.vhost_mfresh_reset;
            break;
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            resId = R.drawable.pt_ac_joinnet_big_img;
            break;
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            resId = R.drawable.vhost_sound_reset;
            break;
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            resId = R.drawable.vhost_socket_reset;
            break;
        /*暖风机*/
        case EpConstants.PT_FUN_HEATER:
            resId = R.drawable.vane_common_big_icon;
            break;
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            resId = R.drawable.vhost_air_detector_reset;
            break;
        case EpConstants.DY_WaterHeater_EPTYPE:  
            resId = R.drawable.dyw_joinnet_big_img;
            break;
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            resId = R.drawable.slt_joinnet_big_img;
            break;
        case EpConstants.DY_GasStove_EPTYPE:
            resId = R.drawable.dy_joinnet_big_img;
            break;
        default:
            break;
        }
        return resId;
    }
    /*设备入网闪烁图片*/
    public int getDevicevFlashIcon(int epType) {
        // Unlisted types keep the camera ready image set here, since the default does not assign.
        // That includes the camera types and the fan heater.
        int resId = R.drawable.deviceadd_guide_camera_ready;

        // special case
        switch (epType) {
        case EpConstants.AIR_CLEANER_EPTYPE:                                                         // 空气净化器
            resId = R.drawable.aircleanadd_guide_flash_ready;
            break; 
        /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE: {
            resId = R.drawable.deviceadd_guide_robot_sweeper_ready;
        }
            break;
        case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            resId = R.drawable.deviceadd_guide_mfresh_ready;
            break;
        /*厨卫空调*/
        case EpConstants.PT_AirCondition_EPTYPE:
            resId = R.drawable.pt_ac_joinnet_big_img;
            break;
        /*音箱*/
        case EpConstants.WIFI_SOUND_EPTYPE:
            resId = R.drawable.deviceadd_guide_sound_ready;
            break;
        /*智能插座*/
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            resId = R.drawable.deviceadd_guide_socket_ready;
            break;
        /*空气质量检测仪*/
        case EpConstants.AIR_DETECTOR_EPTYPE:
            resId = R.drawable.deviceadd_guide_air_detector_ready;
            break;
        case EpConstants.DY_WaterHeater_EPTYPE:  
            resId = R.drawable.dyw_joinnet_big_img;
            break;
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            resId = R.drawable.slt_joinnet_big_img;
            break;
        case EpConstants.DY_GasStove_EPTYPE:
            resId = R.drawable.dy_joinnet_big_img;
            break;
        default:
            break;
        }
        return resId;
    }
    
/*设备列表图标*/
    public int getDevicevItemIcon(int epType) {
        // Camera and air station types keep this initial camera item icon through their empty
        // case. The default moves other unlisted types to the common small icon, so this
        // initializer matters only for those four labels.
        int resId = R.drawable.camera_item_icon;

        // special case
        switch (epType) {
      case EpConstants.AIR_CLEANER_EPTYPE:  
            resId = R.drawable.airclean_item_icon;
            break; 
       /*摄像头、空气电台*/
       case EpConstants.WSDK_CAMERA_EPTYPE: 
       case EpConstants.AIR_STATION_EPTYPE: 
       case EpConstants.WSDK_CAMERA_EPTYPE2:
       case EpConstants.GATEWAY_CAMERA_EPTYPE:
           break;
            /*扫地机器人*/
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE: {
            resId = R.drawable.robot_sweeper_item_icon;
        }
            break;
       case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            resId = R.drawable.mfresh_item_icon;
            break;
        case EpConstants.PT_AirCondition_EPTYPE: {                                                      // 厨卫空调
            resId = R.drawable.pt_ac_joinnet_small_img;
        }
            break;
      case EpConstants.WIFI_SOUND_EPTYPE:
            resId = R.drawable.sound_item_icon;
            break;
       case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
       case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            resId = R.drawable.socket_item_icon;
            break;
       case EpConstants.PT_FUN_HEATER:                                                         // 暖风机
           resId = R.drawable.vane_device_unknow_small_off;  
           break;
        case EpConstants.AIR_DETECTOR_EPTYPE:
             resId = R.drawable.air_detector_item_icon;  
             break;
       case EpConstants.DY_WaterHeater_EPTYPE:  
            resId = R.drawable.dyw_joinnet_small_img;
            break;
        case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            resId = R.drawable.slt_joinnet_small_img;
            break;
        case EpConstants.DY_GasStove_EPTYPE:
            resId = R.drawable.dy_joinnet_small_img;
            break;
        default:
            resId = R.drawable.vane_common_small_icon;
            break;
        }
        return resId;
    }
    /**
     * 帘开关
     * @param selected
     * @return
     */
    public int getCurtainValue(String selected) {
        // Maps the curtain labels stop, open and close to 0, 1 and 2. An unmatched label also
        // gives 0, the same value as stop. A null label throws NullPointerException from equals.
        int value = 0;
        if (selected.equals("停止")) {
            value = 0;
        } else if (selected.equals("打开")) {
            value = 1;
        } else if (selected.equals("关闭")) {
            value = 2;
        }

        return value;
    }
    /**
     * 震动传感器开关
     * @param selected
     * @return
     */
    public int getShakeSensorValue(String selected) {
        // Maps close to 0 and open to 1. Any other label also gives 0, so only the exact open
        // label yields 1. selected must not be null.
        int value = 0;
        if (selected.equals("关闭")) {
            value = 0;
        } else if (selected.equals("打开")) {
            value = 1;
        } 

        return value;
    }
    /**
     * 传感器选项转换为数值：dpid 3 为湿度，dpid 4 为等级
     * @param selected
     * @param dpid
     * @param method
     * @return
     */
    public int getFxbSensorValue(String selected, int dpid, Object method) {
        // Converts a sensor option label into a threshold. For dpid 3 the value depends on both
        // label and comparison: dry gives 15 for '=' and 30 otherwise, humid gives 85 for '=' and
        // 70 otherwise. Normal gives 50 for '=', 70 for '>' and 30 for anything else. For dpid 4
        // the grade labels from best to worst map to 4 down to 1. Any other dpid or label gives 0.
        int value = 0;
        // Concatenation turns the method object into its string form. A null method becomes "null"
        // and falls into the else branches instead of throwing.
        String methodStr = "" + method;
        if (dpid == 3) {
            if (selected.equals("干燥")) {
                if (methodStr.equals("=")) {
                    value = 15;
                } else {
                    value = 30;
                }
            } else if (selected.equals("潮湿")) {
                if (methodStr.equals("=")) {
                    value = 85;
                } else {
                    value = 70;
                }
            } else if (selected.equals("正常")) {
                if (methodStr.equals("=")) {
                    value = 50;
                } else if (methodStr.equals(">")) {
                    value = 70;
                } else {
                    value = 30;
                }
            }
        } else if (dpid == 4) {
            if (selected.equals("优")) {
                value = 4;
            } else if (selected.equals("好")) {
                value = 3;
            } else if (selected.equals("中")) {
                value = 2;
            } else if (selected.equals("差")) {
                value = 1;
            }
        }
        return value;
    }

    /**
     * Turns '<' or '>' into the Chinese word for less than or greater than. Any other sign, '='
     * included, gives an empty string. method must not be null.
     */
    public String getMethod(String method) {
        String result = "";
        if (method.equals("<")) {
            result = "小于";
        } else if (method.equals(">")) {
            result = "大于";
        }
        return result;
    }

    /** 
     * 全角转换为半角 
     * @param input 
     * @return 
     */  
    public String ToDBC(String input) {  
        // Rewrites full-width characters to half-width in the char array from toCharArray and
        // builds a new string from it. A null input throws at toCharArray, and an empty input
        // returns an empty string.
        char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            // 12288 is the ideographic space U+3000, which becomes the ASCII space 32. continue
            // skips the range test, since this character is already handled.
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
                continue;  
            }  
            // The open range 65281 to 65374 is the full-width ASCII block U+FF01 to U+FF5E, and
            // subtracting 65248 lands on 33 to 126. For example, the full-width comma 65292
            // becomes 44, ','. Characters outside the range, such as 【, 。 or the curly quotes,
            // stay unchanged.
            if (c[i] > 65280 && c[i] < 65375)  
                c[i] = (char) (c[i] - 65248);  
        }  
        return new String(c);  
    }  
}
