/*
 * Shared setup for the pay tests. Before each test it starts the servers and replaces Starter's
 * handler with one that records every message in results. It also builds a plain activity as the
 * game and sets Constant.context. The helpers build the standard order as a map or an intent, find
 * views by resource name, check the last recorded result and read the next started activity.
 */
package com.android.unipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.unipay.config.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** The game's side of a pay: its activity, an order, and what reaches Starter's handler. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
    /**
     * Each entry is a copy of one message's data, with what added under the key "what"; results
     * are kept in arrival order.
     */
    protected final List<Bundle> results = new ArrayList<Bundle>();
    protected Activity game;

    @Before
    public void setUpPay() throws Exception {
        StandInServers.start();
        // The handler is on the main looper, so messages are recorded only when that looper runs;
        // assertResult idles it first.
        Starter.getInstance().mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The data is copied so that later reuse of the Message cannot change what was
                // recorded.
                Bundle result = new Bundle(msg.getData());
                result.putInt("what", msg.what);
                results.add(result);
            }
        };
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.context = game; // as StartESPayCenter leaves it for the screens
    }

    @After
    public void tearDownPay() {
        // Resets the card flag so a paid charge does not leak into the next test.
        StandInServers.cardPaid = false;
    }

    protected static Map<String, String> order() {
        Map<String, String> map = new HashMap<String, String>();
        // Flat name/value pairs. money "10" and amount "100" give the rate of 10 diamonds per yuan
        // that the screens show.
        String[] pairs = {"key", "k1", "partnerId", "P1", "appId", "A1", "tradeId", "T1", "tradeName", "gems",
                "money", "10", "notifyUrl", "http://game.example/notify", "returnUrl", "http://game.example/return",
                "qn", "qn_ship", "productName", "钻石", "amount", "100", "acctType", "true", "needWeb", "true",
                "layoutType", "portrait"};
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected static Intent orderIntent(Class<? extends Activity> screen) {
        // The component uses the game's package name with the screen's class name; every order
        // field becomes a string extra.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.synodex.slg.ship", screen.getName());
        for (Map.Entry<String, String> entry : order().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String name) {
        // Views are found by resource name at runtime, so the tests do not need the generated R
        // class; the cast is unchecked.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    protected void assertResult(int what, String errorCode, String errorMessage) {
        // Runs the queued main-looper work so posted results are recorded first; with no results
        // the get below throws.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle last = results.get(results.size() - 1);
        assertEquals(what, last.getInt("what"));
        assertEquals(errorCode, last.getString("errorCode"));
        assertEquals(errorMessage, last.getString("errorMessage"));
    }

    protected Intent nextStarted(Activity from) {
        // Consumes the next recorded plain start and returns null when there is none.
        return shadowOf(from).getNextStartedActivity();
    }
}
