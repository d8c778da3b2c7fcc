/*
 * Stand-in for the channel login and pay SDK (sign-in and billing can't be had here). Init
 * answers 11; login answers a new channel user unless a test set loginFailure; pay answers unpaid
 * unless a test set paid; the exit dialog answers 1 (exit) or 0 (stay). Calls are logged.
 */
package com.gzyouai.fengniao.sdk.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.UUID;

public class PoolSdkHelper {
    private static final String TAG = "PoolSdkHelper";
    /** A test's own settings: a login failure message, a paid answer. */
    public static String loginFailure;
    public static boolean paid;
    /** The role data last submitted. */
    public static PoolRoleInfo lastRoleInfo;

    private static Activity activity;
    private static PoolLogoutListener logoutListener;

    public static String getChannelParameter1() {
        return PoolSdkConfig.get("channelParameter1");
    }

    public static String getChannelParameter2() {
        return PoolSdkConfig.get("channelParameter2");
    }

    public static String getCustomValue() {
        return PoolSdkConfig.get("customValue");
    }

    public static String getGameChannelId() {
        return PoolSdkConfig.get("gameChannelId");
    }

    public static boolean hasChannelCenter() {
        return Boolean.parseBoolean(PoolSdkConfig.get("hasChannelCenter"));
    }

    public static boolean hasExitDialog() {
        return Boolean.parseBoolean(PoolSdkConfig.get("hasExitDialog"));
    }

    public static void init(Activity act, PoolSDKCallBackListener listener) {
        activity = act;
        Log.d(TAG, "init");
        listener.poolSdkCallBack(11, "init success");
    }

    public static void setLogoutCallback(PoolLogoutListener listener) {
        logoutListener = listener;
    }

    /** The user logs out in the channel's user centre. */
    public static void logout() {
        Log.d(TAG, "logout");
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    public static void login(String custom, PoolLoginListener listener) {
        Log.d(TAG, "login");
        if (loginFailure != null) {
            listener.onLoginFailed(loginFailure);
            return;
        }
        PoolLoginInfo info = new PoolLoginInfo();
        info.userType = "0";
        info.openID = "u" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
        info.username = "player_" + info.openID;
        info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        info.token = UUID.randomUUID().toString();
        info.serverSign = Integer.toHexString((info.openID + info.timestamp + info.token).hashCode());
        listener.onLoginSuccess(info);
    }

    public static void submitRoleData(PoolRoleInfo info, PoolRoleListener listener) {
        lastRoleInfo = info;
        Log.d(TAG, "submitRoleData " + info);
        listener.onRoleDataSuccess(info.getCustom());
    }

    public static void pay(PoolPayInfo info, PoolPayListener listener) {
        Log.d(TAG, "pay " + info);
        if (paid) {
            listener.onPaySuccess("paid");
        } else {
            listener.onPayFailed("未支付");
        }
    }

    public static void showExitDialog(final PoolExitDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogResult(1, "exit");
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogResult(0, "stay");
                    }
                })
                .show();
    }

    public static void openChannelCenter() {
        Log.d(TAG, "openChannelCenter");
    }

    public static void openForum() {
        Log.d(TAG, "openForum");
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onStop() {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onConfigurationChanged(Configuration configuration) {
        Log.d(TAG, "onConfigurationChanged");
    }
}
