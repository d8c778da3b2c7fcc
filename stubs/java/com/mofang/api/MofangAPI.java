/*
 * Stand-in for the game engine's API: the handlers that the shell sets for the game, and the
 * game's delegates. The game's own login and player data come from the game server, which is
 * not here: the delegate keeps what it is given.
 */
package com.mofang.api;

import android.util.Log;
import android.widget.Toast;

import com.gardenia.shell.GardeniaHelper;

import java.util.HashMap;
import java.util.Map;

public class MofangAPI {
    private static ILoginHandler loginHandler;
    private static IPayHandler payHandler;
    private static final LoginDelegate loginDelegate = new LoginDelegate();
    private static final CommonDelegate commonDelegate = new CommonDelegate();

    public static void setLoginHandler(ILoginHandler handler) {
        loginHandler = handler;
    }

    public static void setPayHandler(IPayHandler handler) {
        payHandler = handler;
    }

    public static ILoginHandler getLoginHandler() {
        return loginHandler;
    }

    public static IPayHandler getPayHandler() {
        return payHandler;
    }

    public static LoginDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public static CommonDelegate getCommonDelegate() {
        return commonDelegate;
    }

    public static class LoginDelegate {
        /** What the game knows of the player and the server, after its own login. */
        public final Map<String, String> playerInfo = new HashMap<String, String>();
        public final Map<String, String> serverInfo = new HashMap<String, String>();
        /** The channel login that the game was last handed. */
        public Map<String, String> loginData;

        public void login(Map<String, String> map) {
            loginData = map;
            Log.d("MofangAPI", "game login with " + map);
        }

        public String getPlayerInfoByKey(String key) {
            return playerInfo.get(key);
        }

        public String getServerByKey(String key) {
            return serverInfo.get(key);
        }
    }

    public static class CommonDelegate {
        public void hideWaitView() {
            Log.d("MofangAPI", "hideWaitView");
        }

        public void showToast(String text, int duration) {
            Toast.makeText(GardeniaHelper.activity, text, duration).show();
        }
    }
}
