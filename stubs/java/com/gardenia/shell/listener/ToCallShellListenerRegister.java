/* Stand-in for the game engine shell: keeps a listener per event, for the game to call. */
package com.gardenia.shell.listener;

import java.util.EnumMap;
import java.util.Map;

public class ToCallShellListenerRegister {
    private static final Map<ToCallShell, IToCallListener> listeners =
            new EnumMap<ToCallShell, IToCallListener>(ToCallShell.class);

    public static void registerToCallShell(ToCallShell event, IToCallListener listener) {
        listeners.put(event, listener);
    }

    /** The game's call: what the registered listener answers, or null when none is registered. */
    public static String toCall(ToCallShell event, String paramJson) {
        IToCallListener listener = listeners.get(event);
        return listener == null ? null : listener.toCall(paramJson);
    }
}
