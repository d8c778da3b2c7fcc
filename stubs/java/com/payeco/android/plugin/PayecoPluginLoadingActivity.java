/*
 * Stand-in for the UnionPay pay plugin's screen (billing can't be had here): it reads upPay.Req,
 * Broadcast and Environment, and answers on the Broadcast action with upPay.Rsp respCode W101
 * (the user left without paying).
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayecoPluginLoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Log.d("PayecoPlugin", "env " + request.getStringExtra("Environment") + " order " + request.getStringExtra("upPay.Req"));
        Intent answer = new Intent(request.getStringExtra("Broadcast"));
        answer.putExtra("upPay.Rsp", "{\"respCode\":\"W101\",\"respDesc\":\"用户退出\"}");
        sendBroadcast(answer);
        finish();
    }
}
