/* Stand-in for the stats SDK: the events that the app sends are logged. */
package com.cizhen.synodex;

import android.content.Context;
import android.util.Log;

public class EasouTimesHolder {
    private static final String TAG = "EasouTimesHolder";

    public static void init(Context context, String qn, String gameId) {
        Log.d(TAG, "init qn=" + qn + " gameId=" + gameId);
    }

    public static void bootEvent() {
        Log.d(TAG, "bootEvent");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void sdkLoginEvent(String openId) {
        Log.d(TAG, "sdkLoginEvent " + openId);
    }

    public static void createdRoleEvent(long createTime, String userId, String roleName, int serverId, String roleId) {
        Log.d(TAG, "createdRoleEvent " + createTime + " " + userId + " " + roleName + " " + serverId + " " + roleId);
    }

    public static void enterGameEvent(long loginTime, String userId, String serverId, String roleId, String uuid) {
        Log.d(TAG, "enterGameEvent " + loginTime + " " + userId + " " + serverId + " " + roleId + " " + uuid);
    }
}
