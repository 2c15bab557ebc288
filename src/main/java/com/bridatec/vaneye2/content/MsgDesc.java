/*
 * Maps a device report, given either as device type plus data-point id or as a tap code string, to
 * the Chinese text shown in the message center. Every unmatched input yields an empty string
 * rather than null.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.vaneye2.strategy.EpConstants;

public class MsgDesc {
    /**
     * Desc : <br>
     * 获取消息中心上报desc对应的描述内容<br>
     *
     * @param epType
     * @param dpId <br>
     * @return <br>
     */
    public static String getMsgDpDesc(int epType, int dpId) {
        // Only the shock-sensor type is mapped; other types fall to default and return empty. Data
        // points 1 to 5 map to move, open, double tap, low battery and shake.
        String result = "";
        switch (epType) {
            case EpConstants.SHOCK_SENSOR_EPTYPE:
                if (dpId == 1) {
                    result = "移动";
                } else if (dpId == 2) {
                    result = "打开";
                } else if (dpId == 3) {
                    result = "双击";
                } else if (dpId == 4) {
                    result = "低电量";
                } else if (dpId == 5) {
                    result = "晃动";
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Desc : <br>
     * 获取消息中心上报desc对应的描述内容<br>
     *
     * @param isSlacker
     * @param mtap
     * @param dpID <br>
     * @return <br>
     */
    public static String getMsgDpDesc(boolean isSlacker, String mtap, int dpID) {
        String result = "";
        // Checks run in order: data point 2 always means low battery, and data point 1 means a
        // movement notice only when isSlacker is false. Everything else is decoded from mtap.
        if (dpID == 2) {
            result = "低电量警告";
        } else if (dpID == 1 && !isSlacker) {
            result = "移动通知";
        } else {
            if (null == mtap) {
                result = "";
            } else if ("-1".equals(mtap)) {
                result = "低电量警告";
            } else {
                // mtap must be a decimal integer here, otherwise Integer.valueOf throws
                // NumberFormatException. Example: isSlacker true, dpID 1 and mtap "32" reach this
                // switch and yield the three-tap label. Codes 21 and 22 both give two taps, and 31
                // and 32 give three.
                switch (Integer.valueOf(mtap)) {
                    case 21:
                        result = "敲2下";
                        break;
                    case 31:
                        result = "敲3下";
                        break;
                    case 22:
                        result = "敲2下";
                        break;
                    case 32:
                        result = "敲3下";
                        break;
                    case 4:
                        result = "敲4下";
                        break;
                    case 5:
                        result = "敲5下";
                        break;
                    case 6:
                        result = "敲6下";
                        break;
                    // Unknown codes, such as 7, leave the result empty.
                    default:
                        break;
                }
            }
        }
        return result;
    }
}
