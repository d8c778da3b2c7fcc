/* Stand-in for the game engine's API: the data of an event that the game hands to a handler. */
package com.mofang.api;

import java.util.Map;

public class EventArgs {
    private final Map<String, String> data;

    public EventArgs(Map<String, String> data) {
        this.data = data;
    }

    public String getEventData(String key) {
        return data.get(key);
    }
}
