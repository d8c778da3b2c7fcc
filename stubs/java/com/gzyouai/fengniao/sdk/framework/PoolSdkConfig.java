/*
 * Stand-in for the channel SDK's config: reads the channel settings that the app ships in
 * assets/poolsdk.properties. Values put into overrides win over the file (a test's own settings).
 */
package com.gzyouai.fengniao.sdk.framework;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PoolSdkConfig {
    public static final Properties overrides = new Properties();
    static final Properties config = new Properties();

    public static void readPoolSdkConfigData(Context context) {
        config.clear();
        try (InputStream in = context.getAssets().open("poolsdk.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/poolsdk.properties is missing", e);
        }
        config.putAll(overrides);
    }

    static String get(String key) {
        return config.getProperty(key, "");
    }
}
