/*
 * Stand-in for the WeChat pay plugin (billing can't be had here): pay() opens the plugin's screen
 * for a result, and that screen answers unpaid.
 */
package com.pribetra.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class PribetraPlugin {
    /** @param data "tokenId,agentId,billNo,payType" */
    public static void pay(Activity activity, String data) {
        Intent intent = new Intent(activity, PribetraPayActivity.class);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, 0);
    }
}
