/*
 * A string-to-string map whose extra put overload turns any value into its toString text and keeps
 * null as null.
 */
package com.bridatec.usersdk.util;

import java.util.HashMap;

/**
 * 请求参数表：值一律以文本保存，数字等非文本值取其 toString()
 */
public class BridaTecHashMap extends HashMap<String, String> {
    private static final long serialVersionUID = 5012764593231574735L;

    /**
     * Overloads put rather than overriding it; for example, put("n", 5) stores "5".
     */
    public String put(String key, Object value) {
        return super.put(key, value == null ? null : value.toString());
    }
}
