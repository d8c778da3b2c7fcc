/*
 * Answers the game's pay events. onPay copies a fixed list of event fields into a map and adds qn.
 * It then points Starter's handler at this object's resultHandler, so the unipay screens report
 * back here. activity.payWay picks the route: 1 opens the portrait dialog flow, 2 opens the H5 web
 * view, and any other value pays through PoolSdkHelper with its own listener. Every outcome
 * reaches the player as a toast through showResult.
 */
package com.synodex.slg.ship;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.unipay.Starter;
import com.android.unipay.config.Constant;
import com.android.unipay.plugin.StartESPayCenter;
import com.gzyouai.fengniao.sdk.framework.PoolPayInfo;
import com.gzyouai.fengniao.sdk.framework.PoolPayListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.mofang.api.EventArgs;
import com.mofang.api.IPayHandler;
import com.mofang.api.MofangAPI;

import java.util.HashMap;
import java.util.Map;

public class PoolSDKPayHandler implements IPayHandler {
    // 支付请求中交给支付SDK的字段
    private static final String[] PAY_KEYS = {"key", "partnerId", "appId", "tradeId", "tradeName", "money",
            "notifyUrl", "returnUrl", "productName", "amount", "acctType", "needWeb", "includeChannels", "layoutType"};

    private Gardenia_PoolSDKActivity activity;
    private String qn;
    private String gameId;

    // 支付SDK的结果：what 0 成功；what 1 失败（errorCode, errorMessage）
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.UNIPAY_SUC) {
                showResult("支付成功");
            } else {
                // For example, errorMessage "用户取消" with errorCode "9006" shows "支付失败：用户取消(9006)".
                showResult("支付失败：" + msg.getData().getString("errorMessage")
                        + "(" + msg.getData().getString("errorCode") + ")");
            }
        }
    };

    public PoolSDKPayHandler(Gardenia_PoolSDKActivity activity, String qn, String gameId) {
        this.activity = activity;
        this.qn = qn;
        this.gameId = gameId;
    }

    @Override
    public void onPay(EventArgs e) {
        Map<String, String> map = new HashMap<String, String>();
        for (String key : PAY_KEYS) {
            map.put(key, e.getEventData(key));
        }
        map.put("qn", qn);
        // This must be set before either unipay flow starts, because those flows post their result
        // to Starter's handler; it replaces whatever handler was there, so the latest pay receives
        // results.
        Starter.getInstance().mHandler = resultHandler;
        switch (activity.payWay) {
            case 1:
                StartESPayCenter.startPortraitDialog(activity, map);
                break;
            case 2:
                StartESPayCenter.start_H5WebView(activity, map);
                break;
            default:
                // This route does not use Starter's handler; success and failure come back only
                // through the listener below.
                PoolPayInfo payInfo = new PoolPayInfo();
                payInfo.setOrderID(map.get("tradeId"));
                payInfo.setAmount(map.get("money"));
                payInfo.setProductName(map.get("productName"));
                // The custom field joins the two ids with '|', e.g. gameId "g1" and qn "qn_ship"
                // give "g1|qn_ship".
                payInfo.setCustom(gameId + "|" + qn);
                PoolSdkHelper.pay(payInfo, new PoolPayListener() {
                    @Override
                    public void onPaySuccess(String msg) {
                        showResult("支付成功");
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        showResult("支付失败：" + msg);
                    }
                });
                break;
        }
    }

    private void showResult(String text) {
        MofangAPI.getCommonDelegate().showToast(text, 1);
    }
}
