/*
 * Accepts only 11-digit strings that start with 1 followed by a digit from 3 to 9, and rejects
 * null.
 */
package com.evtavio.mobile.utils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否是有效的手机号码
     */
    public static boolean isMobileNo(String str) {
        return str != null && MOBILE_NO.matcher(str).matches();
    }
}
