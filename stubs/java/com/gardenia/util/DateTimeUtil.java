/* Stand-in for the game engine shell's date helper. */
package com.gardenia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /** Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss". */
    public static String fromLong(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
