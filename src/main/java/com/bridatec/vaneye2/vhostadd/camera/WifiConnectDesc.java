/*
 * Turns device type codes, service codes and Chinese control words into the Chinese texts and
 * numeric values used when adding and controlling devices. A single shared instance is handed out
 * by getInstance. getEpTypeDesc supplies the device name that getVaneServiceErrorDesc splices into
 * its messages. The reset and timeout instruction texts pass through ToDBC, which turns full-width
 * characters into their half-width forms before they are returned. Methods keep no state between
 * calls, and unmatched inputs fall back to a default text, an empty string or zero.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import com.bridatec.vaneye2.strategy.EpConstants;

public class WifiConnectDesc {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static WifiConnectDesc mInstance;
    
    public static WifiConnectDesc getInstance() {
        if(null == mInstance) {
            mInstance = new WifiConnectDesc();
        }
        return mInstance;
    }
    
    /**
     * 设备类型描述
     * @param eptype
     */
    public String getEpTypeDesc(int eptype) {
        // Generic device name returned for any type code not listed below.
        String result = "设备";
        switch (eptype) {
        case EpConstants.VANE_NET_MINI_LQ: // 主机
            result = "主机";
            break;
        case EpConstants.AIR_CLEANER_EPTYPE: // 空气净化器
            result = "空气净化器";
            break;
        case EpConstants.AIR_STATION_EPTYPE: // 空气电台
            result = "空气电台";
            break;
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE://扫地机器人
        	result = "扫地机器人";
        	break;
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: // 插座
            result = "插座";
            break;
        // This literal code shares the camera branch, so it yields the same name as
        // WSDK_CAMERA_EPTYPE.
        case 10090000:
        case EpConstants.WSDK_CAMERA_EPTYPE: // 摄像头
            result = "摄像头";
            break;
        }
        return result;
    }
    
    /**   
     * @methodsName: getResetTextOneDesc
     * @description: 恢复出厂设置描述1 
     * @param eptype
     * @return
     */ 
	public String getResetTextOneDesc(int eptype) {
        String result = "";
        switch (eptype) {
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE://扫地机器人
        	result = ToDBC("长按免碰开关键，听到“嘀”一声");
        	break;
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: // 插座
            result = ToDBC("插入电源，长按ON/OFF键3秒");
            break;
        // Any type other than the sweeper, the socket included, gets the socket instruction.
        default:
            result = ToDBC("插入电源，长按ON/OFF键3秒");
            break;
        }
        return result;
    }
    
    /**   
     * @methodsName: getResetTextTwoDesc
     * @description: 恢复出厂设置描述2
     * @param eptype
     * @return
     */ 
    public String getResetTextTwoDesc(int eptype) {
        String result = "";
        switch (eptype) {
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE://扫地机器人
        	result = ToDBC("当数码管显示“cd”时，点击开始");
        	break;
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: // 插座
            result = ToDBC("当蓝灯开始闪烁时，点击开始");
            break;
        // Any type other than the sweeper gets the blinking blue light instruction, the same text
        // the socket gets.
        default:
            result = ToDBC("当蓝灯开始闪烁时，点击开始");
            break;
        }
        return result;
    }
    
    /**   
     * @methodsName: getFailTextOneDesc
     * @description: 超时失败文本描述1 
     * @param eptype
     * @return
     */ 
    public String getFailTextOneDesc(int eptype) {
        String result = "";
        switch (eptype) {
        case 10090000:
        case EpConstants.WSDK_CAMERA_EPTYPE: // 摄像头
            result = ToDBC("1.请检查您家中的摄像头是否正常工作，以及互联网信号是否稳定后重试。（摄像头需接通电源和连接互联网才可激活。）");
            break;
        case EpConstants.AIR_CLEANER_EPTYPE: // 空气净化器
            result = ToDBC("1.请检查您家中的空气净化器是否正常工作，以及互联网信号是否稳定后重试。（空气净化器需接通电源和连接互联网才可激活。）");
            break;
        case EpConstants.AIR_STATION_EPTYPE: // 空气电台
            result = ToDBC("1.请检查您家中的空气电台是否正常工作，以及互联网信号是否稳定后重试。（空气电台需接通电源和连接互联网才可激活。）");
            break;
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE://扫地机器人
        	result = ToDBC("1.请检查您家中的扫地机器人是否正常工作，以及互联网信号是否稳定后重试。（扫地机器人需接通电源和连接互联网才可激活。）");
        	break;
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: // 插座
            result = ToDBC("1.请检查您家中的插座是否正常工作，以及互联网信号是否稳定后重试。（插座需接通电源和连接互联网才可激活。）");
            break;
            
        // An unlisted type returns just its code as text, with no numbered prefix; for example, 42
        // gives "42".
        default:
            result = result + eptype;
        }
        return result;
    }

    /**   
     * @methodsName: getFailTextTwoDesc
     * @description: 超时失败文本描述2 
     * @param eptype
     * @return
     */ 
    public String getFailTextTwoDesc(int eptype) {
        String result = "";
        switch (eptype) {
        case 10090000:
        case EpConstants.WSDK_CAMERA_EPTYPE: // 摄像头
            result = ToDBC("2.如仍不能添加，请尝试恢复出厂设置：长按Reset键10秒后松开，语音提示“复位完成，即将重启设备”，成功恢复出厂设置。");
            break;
        case EpConstants.AIR_CLEANER_EPTYPE: // 空气净化器
            result = ToDBC("2.长按“设置”键5秒，空气质量数值变为888。此时设备开始恢复出厂设置。等待30秒，wifi信号灯闪烁后，便可重新添加设备。");
            break;
        case EpConstants.AIR_STATION_EPTYPE: // 空气电台
            result = ToDBC("2.如仍不能添加，请尝试恢复出厂设置：长按Reset键10秒后松开，语音提示“复位完成，即将重启设备”，成功恢复出厂设置。");
            break;
        case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE://扫地机器人
        	result = ToDBC("2.长按免碰开关键，听到“嘀”一声，同时数码管显示“cd”,便可重新添加设备。");
        	break;
        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE: // 插座
            result = ToDBC("2.长按“ON/OFF”键3秒，蓝色信号灯闪烁后，便可重新添加设备。");
            break;
        default:
            result = result + eptype;
        }
        return result;
    }
    
    /**   
     * @methodsName: getVaneServiceErrorDesc
     * @description: 添加设备错误描述
     * @param vaneServiceCode
     * @return
     */ 
    public String getVaneServiceErrorDesc(int vaneEpType, int vaneServiceCode) {
        // The device name is worked out once and reused in every message below.
        String eptype = getEpTypeDesc(vaneEpType);
        String desc = "";
        // Codes other than the five below leave desc empty. For an unlisted device type the name
        // is the generic fallback, so code 3 gives a connection-failed message naming 设备.
        switch (vaneServiceCode) {
        case 3:
            desc = "错误：连接" + eptype + "失败，请重新连接" + eptype + "！"; 
            break;
        case 5:
            desc = "错误：" + eptype + "认证失败，请重新连接" + eptype + "！"; 
            break;
        case 13:
            desc = eptype + "连接中..."; 
            break;
        case 1002:
            desc = "错误：未知错误，请重新连接" + eptype + "！";
            break;
        case 1003:
            desc = "错误：" + eptype + "忙，请重新连接" + eptype + "！";
            break;
        }
        return desc;
    }

    /**
     * 窗帘控制值
     * 停止=0 打开=1 关闭=2
     */
    public int getCurtainValue(String direction) {
        // direction must not be null, since equals is called on it; any text other than the three
        // listed gives 0, the same as stop.
        int value = 0;
        if (direction.equals("停止")) {
            value = 0;
        } else if (direction.equals("打开")) {
            value = 1;
        } else if (direction.equals("关闭")) {
            value = 2;
        }
        return value;
    }

    /**
     * 震动传感器开关值
     * 1打开 0关闭
     */
    public int getShakeSensorValue(String direction) {
        // direction must not be null; unrecognized text yields 0, the same as off.
        int value = 0;
        if (direction.equals("关闭")) {
            value = 0;
        } else if (direction.equals("打开")) {
            value = 1;
        }
        return value;
    }
    
    /**   
     * @methodsName: getFxbSensorValue
     * @description: 空气电台发送值
     * @param direction
     * @return
     */ 
    public int getFxbSensorValue(String direction,int dpid,Object paramStr) {
        int value = 0;
        // Concatenation turns any object into text, so a null paramStr becomes "null" and takes
        // the not-equal branches below.
        String str = "" + paramStr;
        // dpid 3 maps a humidity word plus a comparison sign to a threshold, where "=" picks the
        // level's own value and any other sign picks a boundary; for example, 干燥 with "<" gives 30
        // and 正常 with ">" gives 70.
        if(dpid == 3) {
            if (direction.equals("干燥")) {
                if(str.equals("=")) {
                    value = 15;
                } else {
                    value = 30;
                }
            } else if(direction.equals("潮湿")){
                if(str.equals("=")) {
                    value = 85;
                } else {
                    value = 70;
                }
            } else if(direction.equals("正常")){
                if(str.equals("=")) {
                    value = 50;
                } else if(str.equals(">")){
                    value = 70;
                } else {
                    value = 30;
                }
            }
        } else if(dpid == 4){
            if (direction.equals("优")) {
                value = 4;
            } else if(direction.equals("好")){
                value = 3;
            } else if(direction.equals("中")){
                value = 2;
            } else if(direction.equals("差")){
                value = 1;
            }
        }
        return value;
    }
    
    /**   
     * @methodsName: getMethod
     * @description: 比较符号描述
     * @param method
     * @return
     */ 
    public String getMethod(String method) {
        // Only < and > are translated; "=" or anything else returns an empty string.
        String value = "";
        if (method.equals("<")) {
            value = "小于";
        } else if(method.equals(">")){
            value = "大于";
        } 
        return value;
    }
    
    // 全角字符转半角
    public String ToDBC(String param) { 
        char[] c = param.toCharArray(); 
        // Works on a copy of the characters. U+3000 becomes an ordinary space, and codes 65281 to
        // 65374 (full-width ! to ~) shift down by 65248 to ASCII 33 to 126; for example,
        // full-width ！ at 65281 becomes ! at 33. All other characters are left as they are.
        for (int i = 0; i < c.length; i++) { 
            if (c[i] == 12288) { 
                c[i] = (char) 32; 
                // Skips the range test, since this character has already been converted.
                continue; 
            }if (c[i] > 65280&& c[i] < 65375) 
            c[i] = (char) (c[i] - 65248); 
            } 
        // The new string holds the converted characters, while param itself is left unchanged.
        return new String(c); 
    }
    
}
