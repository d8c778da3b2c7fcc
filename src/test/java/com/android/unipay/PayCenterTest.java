/*
 * Robolectric tests for the pay-centre screen. They cover the header's order summary and fold
 * behaviour, which channel rows appear, and the wx and yl rows. Each of those two rows first
 * places an order with the server and then starts a plugin activity, and the plugin's answers are
 * mapped to results for the game. Refused or unsent orders come back as failures, and the card and
 * web rows open their own screens with the order passed on.
 */
package com.android.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Async.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import com.android.unipay.activity.UniPayCardActivity;
import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.activity.UnipayWebActivity;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.pribetra.plugin.api.PribetraPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PayCenterTest extends PayTestBase {

    /**
     * setup runs the full create, start and resume lifecycle before the screen is returned.
     */
    private UniPayCenterActivity centre(Intent intent) {
        return Robolectric.buildActivity(UniPayCenterActivity.class, intent).setup().get();
    }

    /**
     * Clicks a channel row and waits, because the order request is asynchronous. Peeking does not
     * consume the recorded start, so the following get can still read it; a start for a result is
     * preferred, and a plain start is used otherwise.
     */
    private Intent orderThenPlugin(UniPayCenterActivity centre, String row) {
        view(centre, row).performClick();
        waitFor(() -> shadowOf(centre).peekNextStartedActivityForResult() != null
                || shadowOf(centre).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(centre).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : nextStarted(centre);
    }

    @Test
    public void centreShowsOrderAndChannels() {
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class));
        assertEquals("钻石", ((TextView) view(centre, "unipay_id_tittleOfferName")).getText().toString());
        assertEquals("100", ((TextView) view(centre, "unipay_id_tittleMount")).getText().toString());
        assertEquals("10", ((TextView) view(centre, "unipay_id_tittleAmt")).getText().toString());
        // The rate is amount ÷ money, which is 100 ÷ 10 = 10 diamonds per yuan.
        assertEquals("1元=10钻石", ((TextView) view(centre, "unipay_id_PerPrice")).getText().toString());
        // All four rows show with the default order, whose needWeb is "true".
        for (String row : new String[] {"wx", "yl", "mc", "web"}) {
            assertEquals(row, View.VISIBLE, view(centre, "unipay_id_" + row + "ChannelLayout").getVisibility());
        }
        View details = view(centre, "unipay_id_dropInfo");
        // In portrait the details start visible, so the first header click hides them and the
        // second shows them again.
        view(centre, "unipay_id_HeadLayout").performClick();
        assertEquals(View.GONE, details.getVisibility());
        view(centre, "unipay_id_HeadLayout").performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
    }

    @Test
    public void webRowOnlyWithNeedWebAndHeaderFixedInLandscape() {
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class)
                .putExtra("needWeb", "false").putExtra("layoutType", "land"));
        // needWeb "false" hides the web row.
        assertEquals(View.GONE, view(centre, "unipay_id_webChannelLayout").getVisibility());
        // In landscape a header click leaves the details visible.
        view(centre, "unipay_id_HeadLayout").performClick();
        assertEquals(View.VISIBLE, view(centre, "unipay_id_dropInfo").getVisibility());
    }

    @Test
    public void wechatOrdersFromServerThenPaysInPlugin() {
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class));
        Intent plugin = orderThenPlugin(centre, "unipay_id_wxChannelLayout");
        assertEquals(PribetraPayActivity.class.getName(), plugin.getComponent().getClassName());
        // The plugin gets one comma-separated string. Field 0 starts with "wx", fields 1 and 2
        // carry appId and tradeId, and field 3 is checked as "30".
        String[] data = plugin.getStringExtra("data").split(",");
        assertEquals("A1", data[1]);
        assertEquals("T1", data[2]);
        assertEquals("30", data[3]);
        assertTrue(data[0].startsWith("wx"));

        // The centre handles several results in turn. respCode "-1" gives 9000, "00" gives 9002 as
        // still in progress, and only "01" reports success and closes the screen.
        shadowOf(centre).receiveResult(plugin, 4128, new Intent().putExtra("respCode", "-1"));
        assertResult(1, "9000", "支付失败");
        shadowOf(centre).receiveResult(plugin, 4128, new Intent().putExtra("respCode", "00"));
        assertResult(1, "9002", "处理中...");
        shadowOf(centre).receiveResult(plugin, 4128, new Intent().putExtra("respCode", "01"));
        assertResult(0, null, null);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void refusedOrUnsentOrderReachesGameAsFailure() throws Exception {
        // An empty tradeId makes the order fail; the message comes back as errorMessage with
        // errorCode 9001.
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class).putExtra("tradeId", ""));
        view(centre, "unipay_id_wxChannelLayout").performClick();
        waitFor(() -> !results.isEmpty());
        assertResult(1, "9001", "缺少参数tradeId");

        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing the socket right away leaves a local port with nothing
        // listening, so the next order request through the proxy fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            view(centre(orderIntent(UniPayCenterActivity.class)), "unipay_id_wxChannelLayout").performClick();
            // Two results are expected: the one from the first part of this test plus the new one.
            waitFor(() -> results.size() == 2);
        } finally {
            // The proxy port is put back in finally so that later tests can still reach the
            // servers.
            System.setProperty("http.proxyPort", port);
        }
        assertResult(1, "9001", "网络异常，请稍后重试");
    }

    @Test
    public void unionPayOrdersFromServerThenAnswersByBroadcast() throws Exception {
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class));
        Intent plugin = orderThenPlugin(centre, "unipay_id_ylChannelLayout");
        assertEquals(PayecoPluginLoadingActivity.class.getName(), plugin.getComponent().getClassName());
        // The plugin request is JSON: MerchOrderId is the tradeId, Amount is the order's money
        // "10", and Environment is passed as "01".
        JSONObject req = new JSONObject(plugin.getStringExtra("upPay.Req"));
        assertEquals("T1", req.getString("MerchOrderId"));
        assertEquals("10", req.getString("Amount"));
        assertEquals("01", plugin.getStringExtra("Environment"));

        // Creating the plugin activity with this intent alone yields 9003, the result for a user
        // who leaves the plugin with the order unpaid.
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).create();
        assertResult(1, "9003", "订单未支付，用户主动退出插件");
        // The intent names the broadcast action the centre listens on; a response is sent as a
        // broadcast from the game's context.
        String action = plugin.getStringExtra("Broadcast");
        game.sendBroadcast(new Intent(action).putExtra("upPay.Rsp", "{\"respCode\":\"E12\",\"respDesc\":\"卡余额不足\"}"));
        // A failing respCode gives 9004, with respDesc appended to the fixed message.
        assertResult(1, "9004", "订单支付响应异常卡余额不足");
        // respCode "0000" is reported as success.
        game.sendBroadcast(new Intent(action).putExtra("upPay.Rsp", "{\"respCode\":\"0000\"}"));
        assertResult(0, null, null);
    }

    @Test
    public void cardAndWebRowsOpenTheirScreens() {
        UniPayCenterActivity centre = centre(orderIntent(UniPayCenterActivity.class));
        view(centre, "unipay_id_mcChannelLayout").performClick();
        // The card screen gets the order's extras, for example tradeId T1.
        Intent card = nextStarted(centre);
        assertEquals(UniPayCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("T1", card.getStringExtra("tradeId"));
        view(centre, "unipay_id_webChannelLayout").performClick();
        Intent web = nextStarted(centre);
        assertEquals(UnipayWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen's room_url is a charge page for the order's appId, and back_url is the
        // order's returnUrl.
        assertTrue(web.getStringExtra("room_url").startsWith("http://pay.vendor.example/basePay/chargePage.e?appId=A1"));
        assertEquals("http://game.example/return", web.getStringExtra("back_url"));
    }
}
