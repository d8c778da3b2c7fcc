/*
 * Tests StartESPayCenter.startPortraitDialog and the confirm screen. A start first rejects a
 * missing context, a missing map, blank required fields or a lost network, each with an error
 * code, and opens no screen. Otherwise it fetches the channel icons and opens the confirm screen.
 * The confirm screen shows the price, turns the typed amount into money with a cap, hands both to
 * the pay centre, and reports a cancel when closed.
 */
package com.android.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Async.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.activity.UnipayConfirmActivity;
import com.android.unipay.plugin.StartESPayCenter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PayStartTest extends PayTestBase {

    @Test
    public void startFetchesChannelIconsAndOpensConfirmScreen() {
        // The start is asynchronous, so the test waits for the confirm screen to be started; no
        // result reaches the game until the user acts.
        StartESPayCenter.startPortraitDialog(game, order());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent confirm = nextStarted(game);
        assertEquals(UnipayConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("qn_ship", confirm.getStringExtra("qn"));
        assertEquals("100", confirm.getStringExtra("amount"));
        assertTrue(results.isEmpty());
        // The confirm intent is used as-is to build the centre. An icon drawable on every row
        // shows that the icons were fetched before the confirm screen opened.
        UniPayCenterActivity centre = Robolectric.buildActivity(UniPayCenterActivity.class, confirm).setup().get();
        for (String row : new String[] {"wx", "yl", "mc", "web"}) {
            assertNotNull(row, ((ImageView) view(centre, "unipay_id_" + row + "ChannelIcon")).getDrawable());
        }
    }

    @Test
    public void startRejectsMissingFieldsInOrderWith9008() {
        // A null context or map is reported at once with 9008; the idle loop in assertResult is
        // enough to deliver it, with no wait.
        StartESPayCenter.startPortraitDialog(null, order());
        assertResult(1, "9008", "context is null");
        StartESPayCenter.startPortraitDialog(game, null);
        assertResult(1, "9008", "map is null");
        Map<String, String> map = order();
        String[][] checks = {{"key", "key is null"}, {"appId", "appid is null"}, {"money", "money is null"},
                {"amount", "amount is null"}};
        // All four fields are blanked first and then restored one per round, so each start fails
        // on the next field in check order. Round one fails on key, round two on appId, and so on,
        // which proves the order key, appId, money, amount.
        for (String[] check : checks) {
            map.put(check[0], "");
        }
        for (String[] check : checks) {
            int before = results.size();
            StartESPayCenter.startPortraitDialog(game, map);
            // These failures may arrive asynchronously, so each round waits for one more result
            // than before.
            waitFor(() -> results.size() > before);
            assertResult(1, "9008", check[1]);
            map.put(check[0], order().get(check[0]));
        }
        // None of the failed starts opened a screen.
        assertNull(nextStarted(game));
    }

    @Test
    public void confirmShowsOrderAndEditsAmount() {
        UnipayConfirmActivity confirm = Robolectric.buildActivity(UnipayConfirmActivity.class,
                orderIntent(UnipayConfirmActivity.class)).setup().get();
        assertEquals("充值钻石", ((TextView) view(confirm, "unipay_id_tittleBuyInfo")).getText().toString());
        assertEquals("1元=10钻石", ((TextView) view(confirm, "unipay_id_PerPrice")).getText().toString());
        TextView amt = view(confirm, "unipay_id_tittleAmt");
        TextView point = view(confirm, "unipay_id_tittlePoint");
        // The amount is shown as integer and fraction in two views; 100 diamonds at 10 per yuan is
        // "10" + ".00".
        assertEquals("10.00", amt.getText().toString() + point.getText());

        EditText num = view(confirm, "unipay_id_apNumEdit");
        num.setText("255");
        // 255 ÷ 10 = 25.50, and the confirm button passes money "25.50" with amount "255" on to
        // the centre.
        assertEquals("25.50", amt.getText().toString() + point.getText());
        view(confirm, "unipay_id_apSureBtn").performClick();
        Intent centre = nextStarted(confirm);
        assertEquals(UniPayCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("25.50", centre.getStringExtra("money"));
        assertEquals("255", centre.getStringExtra("amount"));

        num.setText("12345678");
        // Eight digits are cut down to the maximum 9999999, which gives 999999.9... shown as
        // 99999.99, and a toast explains the limit.
        assertEquals("9999999", num.getText().toString());
        assertEquals("99999.99", amt.getText().toString() + point.getText());
        assertEquals("购买数量不能超过最大限制", ShadowToast.getTextOfLatestToast());

        view(confirm, "unipay_id_CloseBtn").performClick();
        // Closing reports 9006 as a user cancel and finishes the screen.
        assertResult(1, "9006", "用户取消");
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void confirmAmountIsFixedUnlessAcctTypeTrue() {
        Intent intent = orderIntent(UnipayConfirmActivity.class).putExtra("acctType", "false");
        UnipayConfirmActivity confirm = Robolectric.buildActivity(UnipayConfirmActivity.class, intent).setup().get();
        EditText num = view(confirm, "unipay_id_apNumEdit");
        // With acctType other than "true", the amount field cannot take focus and typed text does
        // not change the price, which stays "10".
        assertFalse(num.isFocusable());
        num.setText("300");
        assertEquals("10", ((TextView) view(confirm, "unipay_id_tittleAmt")).getText().toString());
    }

    @Test
    public void noNetworkReports9001() {
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network as disconnected so the network check fails.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        StartESPayCenter.startPortraitDialog(game, order());
        // The start fails synchronously with 9001 and the same text as a toast, and opens no
        // screen.
        assertResult(1, "9001", "网络连接失败，请检查网络");
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(game));

        UniPayCenterActivity centre = Robolectric.buildActivity(UniPayCenterActivity.class,
                orderIntent(UniPayCenterActivity.class)).setup().get();
        // Cleared so that reading the last result after the click cannot pick up the earlier one;
        // if the click posted nothing, assertResult would fail on the empty list.
        results.clear();
        view(centre, "unipay_id_wxChannelLayout").performClick();
        assertResult(1, "9001", "网络连接失败，请检查网络");
        // The centre checks the network before ordering, so no plugin is started.
        assertNull(shadowOf(centre).getNextStartedActivityForResult());
    }
}
