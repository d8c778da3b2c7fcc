/*
 * Checks that SignUtil sorts keys, drops empty values and appends the key before hashing.
 */
package com.android.unipay.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SignUtilTest {
    @Test
    public void signsSortedNonEmptyPairsWithKey() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        // "c" is dropped for its empty value, and "a" comes before "b" even though it was added
        // last.
        map.put("c", "");
        map.put("a", "1");
        // MD5 of "a=1&b=2&key=k1"
        assertEquals("c2a540c78ae9fba01ef8151c85e09a63", SignUtil.sign(map, "k1"));
    }
}
