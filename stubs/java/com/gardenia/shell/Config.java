/* Stand-in for the game engine shell's config: the device's uuid. */
package com.gardenia.shell;

import java.util.UUID;

public class Config {
    private static final Config instance = new Config();

    public final String uuid = UUID.randomUUID().toString();

    public static Config instance() {
        return instance;
    }
}
