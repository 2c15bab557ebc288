/*
 * String helpers; the only one here checks the shape of an e-mail address against a pattern
 * compiled once.
 */
package com.bridatec.usersdk.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 是否为邮箱地址；null 不是
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }
}
