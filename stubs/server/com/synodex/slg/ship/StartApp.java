/*
 * The app's start run (not a test): the launcher activity under Robolectric, the Android host
 * here, with the stand-in servers running. It prints the app's log and what the app did at start.
 * Run: mvn -B -q test -Dtest=StartApp
 */
package com.synodex.slg.ship;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mofang.api.MofangAPI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServers.start();
        Gardenia_PoolSDKActivity activity = Robolectric.buildActivity(Gardenia_PoolSDKActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 100 && !StandInServers.received.containsKey("/DataAnalysis/parameter/dgsdStatus"); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== started " + activity.getClass().getName());
        System.out.println("channel: gameId|qn from parameter 2, qn = " + activity.qn);
        System.out.println("game config (loadData): " + activity.gameData);
        System.out.println("channel SDK init after 1 s: isInit = " + activity.isInit);
        System.out.println("login handler: " + MofangAPI.getLoginHandler().getClass().getSimpleName()
                + ", pay handler: " + MofangAPI.getPayHandler().getClass().getSimpleName());
        System.out.println("pay way from the stats server: " + activity.payWay);
    }
}
