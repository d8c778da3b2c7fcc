/*
 * Stand-in for the game engine shell's activity (the engine itself can't be had here): the fields
 * and calls that the launcher uses, with the engine's start order. It renders no game.
 */
package com.gardenia.push;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardenia.shell.GardeniaHelper;

public class BasePushActivity extends Activity {
    private static final String TAG = "BasePushActivity";

    /** true: the engine takes its game config from loadData(). */
    protected boolean isLoadData;
    /** true: back shows the engine's own exit view, false: the channel's. */
    protected boolean isShowDefaultExitView = true;
    public String uId;
    public String serverId;
    public String identityId;
    /** What loadData() gave the engine. */
    public Bundle gameData;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GardeniaHelper.activity = this;
        onCreating(savedInstanceState);
    }

    protected void onCreating(Bundle bundle) {
        Log.d(TAG, "onCreating");
    }

    /** Runs once the subclass's onCreate is done, so loadData sees the channel config. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isLoadData) {
            gameData = loadData();
            Log.d(TAG, "game config: " + gameData);
        }
    }

    public Bundle loadData() {
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getServerId() {
        return serverId;
    }

    public void pushMsg() {
        Log.d(TAG, "pushMsg: push service started");
    }

    public void statData() {
        Log.d(TAG, "statData: start reported");
    }

    @Override
    public void onBackPressed() {
        if (isShowDefaultExitView) {
            showDefaultExitView();
        } else {
            showExitView();
        }
    }

    public void showExitView() {
        showDefaultExitView();
    }

    /** The engine's own exit view. */
    private void showDefaultExitView() {
        GardeniaHelper.showExitDialog("退出", "确定退出游戏吗？");
    }

    /** Back to the login screen: the logged-in user is dropped. */
    public void reset() {
        Log.d(TAG, "reset");
        uId = null;
        serverId = null;
        identityId = null;
    }
}
