/*
 * Tests the web pay screen opened by start_H5WebView. The test drives the screen's WebViewClient
 * directly. A return URL with status success ends the pay, status fail or any other status reports
 * 9000, and the back button cancels. URLs with non-http schemes are handed to an ACTION_VIEW
 * intent, while https pages load in the web view.
 */
package com.android.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.unipay.activity.UnipayWebActivity;
import com.android.unipay.plugin.StartESPayCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayWebTest extends PayTestBase {
    private UnipayWebActivity web;
    private WebView webView;
    private WebViewClient client;
    private String roomUrl;

    @Before
    public void openWebPay() {
        // This start opens the screen at once, so the started intent can be read without waiting.
        StartESPayCenter.start_H5WebView(game, order());
        Intent intent = nextStarted(game);
        roomUrl = intent.getStringExtra("room_url");
        web = Robolectric.buildActivity(UnipayWebActivity.class, intent).setup().get();
        webView = view(web, "unipay_id_WebView");
        // Keeping the client lets the tests fire page events without a real page load.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsPayPageAndReturnUrlSuccessEndsPay() {
        assertTrue(roomUrl.startsWith("http://service.pay.example/basePay/chargePage.e?appId=A1"));
        assertEquals(roomUrl, shadowOf(webView).getLastLoadedUrl());
        // A success status seen when the page starts loading is enough to report success and
        // finish.
        client.onPageStarted(webView, "http://game.example/return?status=success", null);
        assertResult(0, null, null);
        assertTrue(web.isFinishing());
        client.onPageFinished(webView, "http://game.example/return?status=fail");
        // A fail status reached later on the finished screen does not replace the success as the
        // last result.
        assertResult(0, null, null);
    }

    @Test
    public void returnUrlFailOrOtherStatusReports9000() {
        // A fail status seen when the page finishes reports 9000 "支付失败" and shows it as a toast.
        client.onPageFinished(webView, "http://game.example/return?status=fail");
        assertResult(1, "9000", "支付失败");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Reopens a fresh screen so the next check starts clean.
        openWebPay();
        client.onPageStarted(webView, "http://game.example/return?status=pending", null);
        // Any status other than success or fail is reported as 9000 "支付异常".
        assertResult(1, "9000", "支付异常");
    }

    @Test
    public void backButtonCancelsWith9006() {
        view(web, "unipay_id_BackBtn").performClick();
        assertResult(1, "9006", "用户取消");
        assertTrue(web.isFinishing());
    }

    @Test
    public void otherSchemesOpenAnIntentAndPagesLoadInPlace() {
        // A non-http scheme is taken over: the client returns true and starts an ACTION_VIEW
        // intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), opened.getData());
        client.shouldOverrideUrlLoading(webView, "https://bank.example/pay");
        // An https URL is loaded in the same web view.
        assertEquals("https://bank.example/pay", shadowOf(webView).getLastLoadedUrl());
    }
}
