/*
 * Robolectric tests that build Gardenia_PoolSDKActivity and drive it the way the channel SDK, the
 * engine shell and the game would. They go through MofangAPI's login and pay handlers,
 * ToCallShellListenerRegister events, dialogs and lifecycle calls, and check the results in log
 * lines, toasts, dialogs, started intents and the requests that StandInServers received.
 * PoolSdkConfig.overrides, the PoolSdkHelper switches and a system property are static, so a test
 * sets them before start() and tearDown clears them. The handlers and listeners are read only
 * after start(), once setup and the main looper have run.
 */
package com.synodex.slg.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Async.logged;
import static testsupport.Async.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.activity.UnipayConfirmActivity;
import com.android.unipay.activity.UnipayWebActivity;
import com.gardenia.shell.listener.ToCallShell;
import com.gardenia.shell.listener.ToCallShellListenerRegister;
import com.gardenia.util.DateTimeUtil;
import com.gzyouai.fengniao.sdk.framework.PoolSdkConfig;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.mofang.api.EventArgs;
import com.mofang.api.ILoginHandler;
import com.mofang.api.MofangAPI;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Each test gets a fresh activity, but static SDK state lives on across tests in the same JVM,
 * which is why tearDown resets every static switch a test may set.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private ActivityController<Gardenia_PoolSDKActivity> controller;
    private Gardenia_PoolSDKActivity activity;
    /**
     * Tests read loginData to see what the activity handed the game, and playerInfo and serverInfo
     * to feed role events.
     */
    private final MofangAPI.LoginDelegate game = MofangAPI.getLoginDelegate();

    @Before
    public void setUp() throws Exception {
        // Started before any activity exists, so the loginAcc and regAcc posts in the role and
        // enter-game tests have somewhere to land.
        StandInServers.start();
        // Cleared so the assertNull(game.loginData) checks see only this test's login, not one
        // left from an earlier test.
        game.loginData = null;
        game.playerInfo.put("playerId", "p9");
        game.playerInfo.put("playerName", "Hero");
        game.playerInfo.put("lvl", "12");
        // Seconds: the create-role test expects 1700000000 × 1000 = 1700000000000 in the stats log
        // and in regTime.
        game.playerInfo.put("createTime", "1700000000");
        game.serverInfo.put("name", "S3");
    }

    @After
    public void tearDown() {
        // Without this, an override such as hasExitDialog=false would reach every later test's
        // readPoolSdkConfigData, because overrides are copied into the config on each read.
        PoolSdkConfig.overrides.clear();
        PoolSdkHelper.loginFailure = null;
        PoolSdkHelper.paid = false;
        System.clearProperty("payWay.qn_ship");
    }

    private void start() {
        // setup() runs create, start and resume. Init finishes only once the main looper runs, as
        // the first test shows by checking isInit before and after idling.
        controller = Robolectric.buildActivity(Gardenia_PoolSDKActivity.class).setup();
        activity = controller.get();
        // One second of main-looper time lets the SDK init callback and other posted work run
        // before a test touches handlers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Takes alternating key, value arguments: args("a","1","b","2") gives {a=1, b=2}, and args()
     * gives an empty map. An odd count throws at pairs[i + 1], and a repeated key keeps its last
     * value.
     */
    private static EventArgs args(String... pairs) {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new EventArgs(data);
    }

    @Test
    public void startInitsChannelSdkSetsHandlersAndReadsPayWay() {
        // Must be set before the activity is built. payWay becomes 2 only later, hence the waitFor
        // below instead of a direct assert.
        System.setProperty("payWay.qn_ship", "2");
        controller = Robolectric.buildActivity(Gardenia_PoolSDKActivity.class).setup();
        activity = controller.get();
        assertFalse(activity.isInit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isInit);
        assertEquals("qn_ship", activity.qn);
        assertTrue(logged("EasouTimesHolder", "init qn=qn_ship gameId=ship01"));
        assertTrue(MofangAPI.getLoginHandler() instanceof PoolSDKLoginHandler);
        assertTrue(MofangAPI.getPayHandler() instanceof PoolSDKPayHandler);
        // An empty answer, not null, proves that start registered a listener for this event,
        // because the register answers null when none is registered.
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.OpenUserCenter, "{}"));
        waitFor(() -> activity.payWay == 2);

        activity.setUserId("u1");
        // A logout from the channel side must reach the engine's changeAccount, which drops the
        // logged-in user id.
        PoolSdkHelper.logout();
        assertNull(activity.getLoginUserId());
        assertTrue(logged("GardeniaHelper", "changeAccount"));
    }

    @Test
    public void parameter2WithoutBarShowsExitDialog() {
        // A value with no '|' cannot be split into gameId and qn. The activity then shows a dialog
        // naming the expected format and skips init, and its button finishes the activity.
        PoolSdkConfig.overrides.setProperty("channelParameter2", "ship01");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("渠道标识2（gameId|qn）"));
        assertFalse(activity.isInit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadDataTurnsCustomValueIntoGameConfig() {
        start();
        Bundle data = activity.gameData;
        assertEquals("http://login.game.example/setting", data.getString("LoginSettingUrl"));
        assertEquals("http://login2.game.example/setting", data.getString("BackupLoginSettingUrl"));
        assertEquals("http://api.game.example/auth", data.getString("AuthUrl"));
        assertEquals("http://api.game.example/createdOrder", data.getString("createOrderUrl"));
        assertEquals("ship_channel", data.getString("QD_Key"));
        assertEquals(2001, data.getInt("QD_Code1"));
        assertEquals(1001, data.getInt("QD_Code2"));
        // These values come from the customValue in the shipped config, read through loadData
        // during onPostCreate.
        assertEquals("ship_parent", activity.getParentChannelKey());
    }

    @Test
    public void loadDataRefusesShortOrNonNumericValues() {
        start();
        // Only four '|'-separated parts: loadData returns null and shows the whole value in a
        // toast.
        PoolSdkConfig.overrides.setProperty("customValue", "p|2001|l|b");
        // Overrides take effect only when the config is read again, so each bad value is followed
        // by a fresh read.
        PoolSdkConfig.readPoolSdkConfigData(activity);
        assertNull(activity.loadData());
        assertEquals("配置数据不正确，请确认数据！！CustomValue：p|2001|l|b", ShadowToast.getTextOfLatestToast());

        // Five parts, but the second is not a number: this is also refused, and logged rather than
        // only toasted.
        PoolSdkConfig.overrides.setProperty("customValue", "p|x|l|b|s");
        PoolSdkConfig.readPoolSdkConfigData(activity);
        assertNull(activity.loadData());
        assertTrue(logged("LoadData", "getCustomValue: p|x|l|b|s"));
    }

    @Test
    public void loginHandsChannelUserToGame() {
        start();
        // With no user id set, the channel login succeeds with a new user whose openID starts with
        // "u". That id becomes the game's userId, and channelParam takes the parent channel key.
        MofangAPI.getLoginHandler().onLogin(args());
        Map<String, String> login = game.loginData;
        assertEquals("ship_parent", login.get("channelParam"));
        assertTrue(login.get("userId").startsWith("u"));
        assertTrue(logged("EasouTimesHolder", "sdkLoginEvent " + login.get("userId")));
        // Every field the game needs for its own auth must be filled from the channel's login
        // info.
        for (String key : new String[] {"userType", "userName", "sign", "tstamp", "token"}) {
            assertFalse(key, login.get(key).isEmpty());
        }
    }

    @Test
    public void loginWithUserInChangesAccountAndFailedLoginResets() {
        start();
        ILoginHandler handler = MofangAPI.getLoginHandler();
        activity.setUserId("u1");
        // A user is already set, so onLogin switches account instead of logging in: the game gets
        // no loginData and the id is cleared.
        handler.onLogin(args());
        assertNull(game.loginData);
        assertTrue(logged("GardeniaHelper", "changeAccount"));
        assertNull(activity.getLoginUserId());

        // A channel login failure must also leave the game without login data and without a user
        // id.
        PoolSdkHelper.loginFailure = "cancelled";
        activity.setUserId("u2");
        handler.onLogin(args());
        assertNull(game.loginData);
        assertNull(activity.getLoginUserId());
    }

    @Test
    public void enterGameKeepsIdsSubmitsRoleAndPostsLoginAcc() {
        start();
        ILoginHandler handler = MofangAPI.getLoginHandler();
        // tstamp is in milliseconds and passes unchanged into the stats log and the loginTime
        // posted below.
        handler.onLoginCompleted(args("userId", "u7", "serverId", "3", "identityId", "id7", "tstamp", "1700000100000"));
        assertEquals("u7", activity.getLoginUserId());
        assertEquals("3", activity.getServerId());
        assertEquals("id7", activity.identityId);

        // Entering the game submits role data with call type 1, logs enterGameEvent with user u7,
        // server 3 and role p9, and posts loginAcc to the server.
        handler.onLoginCompletedWithGame(args());
        assertEquals("1", PoolSdkHelper.lastRoleInfo.getCallType());
        assertTrue(logged("EasouTimesHolder", "enterGameEvent 1700000100000 u7 3 p9"));
        // The post finishes off the test thread, so the test polls the main looper until the
        // server has the record for u7.
        waitFor(() -> StandInServers.received.containsKey("/cp/loginAcc")
                && "u7".equals(StandInServers.received.get("/cp/loginAcc").get("account")));
        Map<String, String> posted = StandInServers.received.get("/cp/loginAcc");
        // Compared through the same formatter because its output depends on the JVM's default time
        // zone.
        assertEquals(DateTimeUtil.fromLong(1700000100000L), posted.get("loginTime"));
        assertEquals("qn_ship", posted.get("qn"));
    }

    @Test
    public void roleEventsFromGameReachChannelStatsAndServer() {
        start();
        activity.setUserId("u8");
        activity.setServerId("5");
        // CreateRole submits call type 2 and logs createTime in milliseconds (1700000000 s →
        // 1700000000000) with server "5" as the number 5.
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.CreateRole, "{}"));
        assertEquals("2", PoolSdkHelper.lastRoleInfo.getCallType());
        assertTrue(logged("EasouTimesHolder", "createdRoleEvent 1700000000000 u8 Hero 5 p9"));
        waitFor(() -> StandInServers.received.containsKey("/cp/regAcc")
                && "u8".equals(StandInServers.received.get("/cp/regAcc").get("account")));
        assertEquals(DateTimeUtil.fromLong(1700000000000L), StandInServers.received.get("/cp/regAcc").get("regTime"));

        // UpgradeLvl reads lvl at call time, so raising it here must show up as roleLevel 13 with
        // call type 3.
        game.playerInfo.put("lvl", "13");
        ToCallShellListenerRegister.toCall(ToCallShell.UpgradeLvl, "{}");
        assertEquals("3", PoolSdkHelper.lastRoleInfo.getCallType());
        assertEquals("13", PoolSdkHelper.lastRoleInfo.getRoleLevel());

        ToCallShellListenerRegister.toCall(ToCallShell.OpenUserCenter, "{}");
        assertTrue(logged("PoolSdkHelper", "openChannelCenter"));
        ToCallShellListenerRegister.toCall(ToCallShell.OpenBBS, "{}");
        assertTrue(logged("PoolSdkHelper", "openForum"));
    }

    @Test
    public void goldItemAndInstanceEventsAnswerEmpty() {
        start();
        // All six events answer an empty string whatever the payload, even "not json".
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.AddGold, "{\"code\":\"1\",\"gold\":\"50\"}"));
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.ConsumeGold, "{}"));
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.AddItem, "{\"itemName\":\"axe\",\"itemNum\":\"2\"}"));
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.UseItem, "not json"));
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.StartInstance, "{}"));
        assertEquals("", ToCallShellListenerRegister.toCall(ToCallShell.FinishInstance,
                "{\"task\":\"t1\",\"isPass\":\"Success\",\"takeTime\":\"30\"}"));
    }

    @Test
    public void backWithoutChannelExitDialogShowsEngineExitView() {
        // With no channel exit dialog, back falls through to the engine's own exit view, whose
        // title is "退出".
        PoolSdkConfig.overrides.setProperty("hasExitDialog", "false");
        start();
        activity.onBackPressed();
        assertEquals("退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void exitDialogStatus1FinishesAndLifecycleReachesSdks() {
        start();
        activity.onBackPressed();
        // The negative button reports status 0 (stay), so the activity must keep running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // This time the positive button reports status 1, which finishes the activity and calls
        // System.exit.
        activity.showExitView();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SecurityManager previous = System.getSecurityManager();
        // Turns the System.exit(0) that runs on the next idle into a catchable exception so the
        // test JVM survives. checkPermission is a no-op so that every other check, including
        // restoring the previous manager, still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());

        // The lifecycle calls must reach both the channel SDK and the stats SDK, as their log
        // lines show.
        controller.pause().stop().destroy();
        for (String call : new String[] {"onPause", "onStop", "onDestroy"}) {
            assertTrue(call, logged("PoolSdkHelper", call));
        }
        assertTrue(logged("EasouTimesHolder", "onPause"));
    }

    private void pay(int payWay) {
        start();
        // Sets payWay directly after start, overriding whatever the config or the property gave.
        activity.payWay = payWay;
        // Both money (10) and amount (100) are sent. The channel pay logs amount=10 and
        // product=钻石, with custom built as gameId|qn.
        MofangAPI.getPayHandler().onPay(args("key", "k1", "partnerId", "P1", "appId", "A1", "tradeId", "T1",
                "tradeName", "gems", "money", "10", "notifyUrl", "http://game.example/notify",
                "returnUrl", "http://game.example/return", "productName", "钻石", "amount", "100"));
    }

    @Test
    public void payWay0PaysThroughChannelSdk() {
        pay(0);
        assertTrue(logged("PoolSdkHelper", "pay order=T1 amount=10 product=钻石 custom=ship01|qn_ship"));
        // PoolSdkHelper.paid is false here, so the channel answers a failure, shown as "支付失败："
        // plus its message.
        assertEquals("支付失败：未支付", ShadowToast.getTextOfLatestToast());
        PoolSdkHelper.paid = true;
        // A second order with only tradeId set still goes through the channel and, with paid now
        // true, gives the success toast.
        MofangAPI.getPayHandler().onPay(args("tradeId", "T2"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWay1OpensPaymentSdkScreens() {
        pay(1);
        // The confirm screen starts only after background work, so the test polls for it instead
        // of reading it at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnipayConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("qn_ship", confirm.getStringExtra("qn"));
        assertEquals("T1", confirm.getStringExtra("tradeId"));
        assertEquals("k1", confirm.getStringExtra("key"));
    }

    @Test
    public void payWay2OpensWebPayAndPaymentResultReachesPlayer() {
        pay(2);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnipayWebActivity.class.getName(), web.getComponent().getClassName());
        // includeChannels=null appears because the order carries no includeChannels value. The URL
        // also holds appId, tradeId, qn and a sign.
        assertTrue(web.getStringExtra("room_url").contains("appId=A1&includeChannels=null&tradeId=T1&qn=qn_ship&sign="));
        assertEquals("http://game.example/return", web.getStringExtra("back_url"));

        // Failure and success come back through static callbacks and are handled on the main
        // looper, hence the idle before each toast check. A failure shows as message(code), for
        // example 用户取消(9006).
        UniPayCenterActivity.onFailedCallBack("9006", "用户取消");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败：用户取消(9006)", ShadowToast.getTextOfLatestToast());
        UniPayCenterActivity.onSuccCallBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
