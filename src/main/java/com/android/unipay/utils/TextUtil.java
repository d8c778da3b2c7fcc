/*
 * Fetches a map value and trims it, logging and returning null or empty values unchanged.
 */
package com.android.unipay.utils;

import java.util.HashMap;

public class TextUtil {
    private String getKey(HashMap<String, String> map, String key) {
        String value = map.get(key);
        if (value == null || "".equals(value)) {
            UnipayLog.d(key + "值为空");
            return value;
        }
        value = value.trim();
        return value;
    }
}
