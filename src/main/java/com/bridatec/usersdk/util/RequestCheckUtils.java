/*
 * Checks one required request argument and throws ApiRuleException with code -1001, naming the
 * field, when the value counts as empty.
 */
package com.bridatec.usersdk.util;

import com.bridatec.usersdk.exception.ApiRuleException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 请求参数检查
 */
public class RequestCheckUtils {

    public static final String ERROR_CODE_ARGUMENTS_MISSING = "-1001";

    /**
     * null、空白字符串、空集合、空 Map 与空数组视为缺少参数；数字（包括 0）总能通过。
     */
    public static void checkNotEmpty(Object value, String fieldName) throws ApiRuleException {
        boolean empty;
        if (value == null) {
            empty = true;
        } else if (value instanceof String) {
            // Trims before measuring, so "  " counts as empty while " a " passes.
            empty = ((String) value).trim().length() == 0;
        } else if (value instanceof Collection) {
            empty = ((Collection<?>) value).isEmpty();
        } else if (value instanceof Map) {
            empty = ((Map<?, ?>) value).isEmpty();
        } else if (value.getClass().isArray()) {
            // Reflection covers primitive arrays too, so an int[0] is caught as well as an empty
            // Object[].
            empty = Array.getLength(value) == 0;
        } else {
            // Any other object passes, including Integer 0 and Boolean false.
            empty = false;
        }
        if (empty) {
            throw new ApiRuleException(ERROR_CODE_ARGUMENTS_MISSING,
                    "client-error:Missing required arguments:" + fieldName);
        }
    }
}
