/*
 * Stand-in for the WeChat pay plugin's screen (billing can't be had here): it reads the order
 * "tokenId,agentId,billNo,payType" and answers result code 4128 with respCode "-1" (not paid).
 */
package com.pribetra.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PribetraPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] order = String.valueOf(getIntent().getStringExtra("data")).split(",");
        Log.d("PribetraPlugin", "pay order " + order[0] + (order.length == 4 ? ", payType " + order[3] : ", malformed"));
        setResult(4128, new Intent().putExtra("respCode", "-1"));
        finish();
    }
}
