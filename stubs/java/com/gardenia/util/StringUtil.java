/* Stand-in for the game engine shell's string helpers. */
package com.gardenia.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }
}
