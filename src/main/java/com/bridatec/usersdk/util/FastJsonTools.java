/*
 * Static wrappers around fastjson that turn JSON text into a bean or a bean list, turn a bean into
 * JSON text, and read one of three fixed keys from a response object.
 */
package com.bridatec.usersdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON 工具（fastjson）。格式错误的文本抛出 com.alibaba.fastjson.JSONException。
 */
public class FastJsonTools {

    /** get_code_or_msg_or_result 的下标对应的键：0 返回码，1 信息，2 结果 */
    private static final String[] CODE_MSG_RESULT = {"code", "msg", "result"};

    public static <T> T createJsonBean(String jsonString, Class<T> cls) {
        return JSON.parseObject(jsonString, cls);
    }

    public static <T> List<T> createJsonToListBean(String jsonString, Class<T> cls) {
        return JSON.parseArray(jsonString, cls);
    }

    public static String createJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * 取商城接口应答 {"code":..,"msg":..,"result":..} 中的一项：index 0 为 code，1 为 msg，2 为 result
     * （对象或数组按 JSON 文本返回）；没有该项时返回 null。
     */
    public static String get_code_or_msg_or_result(String jsonString, int index) {
        JSONObject object = JSON.parseObject(jsonString);
        // index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException. For
        // example, index 1 on {"code":0,"msg":"ok"} returns "ok", and index 2 there returns null.
        return object.getString(CODE_MSG_RESULT[index]);
    }
}
