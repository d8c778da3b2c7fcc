/* Stand-in for the game engine shell: a handler of an event that the game calls out of the shell. */
package com.gardenia.shell.listener;

public interface IToCallListener {
    String toCall(String paramJson);
}
