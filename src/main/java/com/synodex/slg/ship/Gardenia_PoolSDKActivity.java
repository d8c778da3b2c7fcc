/*
 * Game-shell activity that ties the pool SDK, the MofangAPI login and pay handlers, and shell
 * event listeners together. onCreate reads channel parameter 2 as "gameId|qn", starts
 * EasouTimesHolder, schedules PoolSdkHelper.init one second later, registers handlers and
 * listeners, and asks a stats endpoint for payWay. loadData splits the custom value on "|" into a
 * Bundle of URLs and channel codes. The nested listeners read player data from the login delegate
 * and pass it to the pool SDK, EasouTimesHolder and HTTP endpoints. PoolSDKLoginHandler reads and
 * writes the user, server and identity ids through the package-private accessors here.
 */
package com.synodex.slg.ship;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cizhen.synodex.EasouTimesHolder;
import com.gardenia.push.BasePushActivity;
import com.gardenia.shell.Config;
import com.gardenia.shell.GardeniaHelper;
import com.gardenia.shell.listener.IToCallListener;
import com.gardenia.shell.listener.ToCallShell;
import com.gardenia.shell.listener.ToCallShellListenerRegister;
import com.gardenia.shell.utils.Log;
import com.gardenia.util.DateTimeUtil;
import com.gardenia.util.HttpConnection;
import com.gardenia.util.StringUtil;
import com.gzyouai.fengniao.sdk.framework.PoolExitDialogListener;
import com.gzyouai.fengniao.sdk.framework.PoolLogoutListener;
import com.gzyouai.fengniao.sdk.framework.PoolRoleInfo;
import com.gzyouai.fengniao.sdk.framework.PoolRoleListener;
import com.gzyouai.fengniao.sdk.framework.PoolSDKCallBackListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkConfig;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.mofang.api.MofangAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Gardenia_PoolSDKActivity extends BasePushActivity {

    /**
     * Becomes true only when the delayed init callback reports status 11. PoolSDKLoginHandler
     * skips login while it is false, so a login attempt in the first second after onCreate does
     * nothing.
     */
    boolean isInit = false;
    /**
     * First "|" field of the custom value, set by loadData before any number parsing, so it
     * survives a later parse failure. PoolSDKLoginHandler sends it as channelParam, and it stays
     * empty when the custom value has fewer than five fields.
     */
    private String parentChannelKey = "";
    /**
     * Second part of channel parameter 2. It is sent as the "qn" field of the stats request, the
     * role registration request and the login request.
     */
    String qn = "";
    /**
     * Numeric status from the stats request. It is written on the HTTP callback and stays 0 when
     * the request fails, the body is empty or the status is not a number.
     */
    int payWay = 0;
    private String url = "http://stats.game.example/DataAnalysis/parameter/dgsdStatus";

    @Override
    protected void onCreating(Bundle bundle) {
        super.onCreating(bundle);

        pushMsg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isLoadData = true;
        super.onCreate(savedInstanceState);
        // Called before the PoolSdkHelper getters below read the channel parameters.
        PoolSdkConfig.readPoolSdkConfigData(this);
        statData();

        // Example: "1001|abc" gives gameId "1001" and qn "abc", and "1001|abc|x" is also accepted
        // with its extra part ignored. String.split never returns null, so only the length check
        // decides; a value with no "|" goes to the else branch.
        String[] gameIdAndQn = PoolSdkHelper.getChannelParameter2().split("\\|");
        if (gameIdAndQn != null && gameIdAndQn.length >= 2) {
            qn = gameIdAndQn[1];
            //易搜
            EasouTimesHolder.init(this, gameIdAndQn[1], gameIdAndQn[0]);
            EasouTimesHolder.bootEvent();

            // 初始化Gardenia_Pool接口
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PoolSdkHelper.init(Gardenia_PoolSDKActivity.this, new PoolSDKCallBackListener() {
                        @Override
                        public void poolSdkCallBack(int statusCode, String msg) {
                            // Only status 11 is acted on. Any other code leaves isInit false, so
                            // PoolSDKLoginHandler.onLogin never starts a login.
                            switch (statusCode) {
                                case 11:
                                    isInit = true;
                                    break;
                            }
                        }
                    });

                    PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
                        @Override
                        public void onLogoutSuccess() {
                            // A logout from the channel side is turned into an account change in
                            // the shell.
                            GardeniaHelper.changeAccount();
                        }
                    });

                    // The user-center listener is registered only when the channel has a center,
                    // so the shell event has no handler otherwise.
                    if (PoolSdkHelper.hasChannelCenter()) {
                        ToCallShellListenerRegister.registerToCallShell(
                                ToCallShell.OpenUserCenter,
                                new OpenUserCenterListener());
                    }
                    // Inherited flag: the shell's default exit view is used only when the channel
                    // provides no exit dialog. Until this delayed block runs, the flag keeps its
                    // inherited value.
                    isShowDefaultExitView = !PoolSdkHelper.hasExitDialog();
                }
            }, 1000);


            // 设置Api接口的回调
            MofangAPI.setLoginHandler(new PoolSDKLoginHandler(this));
            MofangAPI.setPayHandler(new PoolSDKPayHandler(this, gameIdAndQn[1], gameIdAndQn[0]));

            // 注册shell外的事件处理
            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.CreateRole,
                    new CreateRoleListener(Gardenia_PoolSDKActivity.this)
            );
            // CreateRole and UpgradeLvl listeners hold this activity so they can read ids and qn
            // later. The listeners registered below hold no state.
            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.UpgradeLvl,
                    new UpgradeLvlListener(Gardenia_PoolSDKActivity.this)
            );

            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.ConsumeGold,
                    new ConsumeGoldListener()
            );

            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.AddGold,
                    new AddGoldListener()
            );

            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.AddItem,
                    new AddItemListener()
            );

            ToCallShellListenerRegister.registerToCallShell(
                    ToCallShell.UseItem,
                    new UseItemListener()
            );


            ToCallShellListenerRegister.registerToCallShell(ToCallShell.StartInstance, new StartInstanceListener());
            ToCallShellListenerRegister.registerToCallShell(ToCallShell.FinishInstance, new FinishInstanceListener());
            ToCallShellListenerRegister.registerToCallShell(ToCallShell.OpenBBS, new OpenBBSListener());

            // The stats request carries only qn.
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("qn", qn));
            // The callback runs after onCreate returns, so payWay stays 0 until a response
            // arrives.
            HttpConnection.create(url, paramsList, new HttpConnection.CallbackListener() {
                @Override
                public void callBack(int responseCode, String result) {
                    if (responseCode == 200) {
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String status = json.optString("status", "0");
                                // Example: {"status":"2"} sets payWay to 2. A missing status falls
                                // back to "0", and a non-numeric one such as "x" also gives 0.
                                payWay = StringUtil.isNumber(status) ? Integer.valueOf(status) : 0;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).exec(true);
        } else {
            // Without a valid "gameId|qn" no SDK init, handler or listener is set up, so isInit
            // stays false and login never starts.
            GardeniaHelper.showExitDialog("提示", "获取gameId和qn失败，请在公共平台后台填入 渠道标识2（gameId|qn）");
        }
    }

    /**
     * These package-private accessors wrap inherited fields. PoolSDKLoginHandler.onLoginCompleted
     * fills them from event data, and the listeners read them.
     */
    void setUserId(String id) {
        uId = id;
    }

    String getLoginUserId() {
        return uId;
    }

    void setServerId(String id) {
        serverId = id;
    }

    void setIdentityId(String id) {
        identityId = id;
    }


    // 退出游戏
    @Override
    public void showExitView() {
        // Only status 1 ends the game. Any other result leaves the activity running.
        PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
            @Override
            public void onDialogResult(int statusCode, String msg) {
                switch (statusCode) {
                    case 1:
                        finish();
                        // finish alone closes only this activity; System.exit(0) then ends the
                        // whole process.
                        System.exit(0);
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to
        // PoolSdkHelper. Resume and pause are also passed to EasouTimesHolder.
        PoolSdkHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        PoolSdkHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PoolSdkHelper.onDestroy();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        PoolSdkHelper.onResume();

        EasouTimesHolder.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PoolSdkHelper.onPause();

        EasouTimesHolder.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PoolSdkHelper.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PoolSdkHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolSdkHelper.onConfigurationChanged(newConfig);
    }


    /**
     * Handles the shell's CreateRole event. It builds a role record with call type "2", submits it
     * to the pool SDK, reports the creation to EasouTimesHolder, and posts the account,
     * registration time, qn and device uuid to a registration endpoint. The submit and HTTP
     * callbacks ignore their results.
     */
    public static class CreateRoleListener implements IToCallListener {

        private Gardenia_PoolSDKActivity activity;

        public CreateRoleListener(Gardenia_PoolSDKActivity activity) {
            this.activity = activity;
        }

        @Override
        public String toCall(String paramJson) {
            PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
            poolRoleInfo.setRoleID(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerId"));        //用户角色ID
            poolRoleInfo.setRoleLevel(MofangAPI.getLoginDelegate().getPlayerInfoByKey("lvl"));          //用户角色级别
            poolRoleInfo.setRoleSex(MofangAPI.getLoginDelegate().getPlayerInfoByKey("sex"));            //用户角色性别
            poolRoleInfo.setRoleName(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerName"));    //用户角色名称
            // getServerId comes from the base class, and its value is turned into a string for the
            // SDK.
            poolRoleInfo.setServerID(String.valueOf(activity.getServerId()));                           //角色所在的服务器ID
            poolRoleInfo.setServerName(MofangAPI.getLoginDelegate().getServerByKey("name"));            //角色所在的服务器名称
            poolRoleInfo.setCallType("2");  //(1-角色登录,2-创建角色,3-等级提升)
            String createTime = MofangAPI.getLoginDelegate().getPlayerInfoByKey("createTime");
            // When the delegate gives no creation time, the current time in seconds is used. For
            // example, 12345678 ms becomes "12345".
            if (StringUtil.isEmpty(createTime)) {
                createTime = String.valueOf(System.currentTimeMillis() / 1000);
            }
            poolRoleInfo.setCustom(createTime); //角色创建时间，格式为Linux时间戳 (单位秒)

            PoolSdkHelper.submitRoleData(poolRoleInfo, new PoolRoleListener() {
                @Override
                public void onRoleDataSuccess(String paramCustom) {
                }
            });

            // Seconds go back to milliseconds by multiplying by 1000.
            // Integer.valueOf(activity.serverId) throws NumberFormatException for a non-numeric
            // server id, and the registration request below is then never sent.
            EasouTimesHolder.createdRoleEvent(Long.valueOf(createTime) * 1000, activity.uId,
                    MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerName"), Integer.valueOf(activity.serverId),
                    MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerId"));

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("account", activity.getLoginUserId()));
            // regTime is formatted from milliseconds, so "12345" seconds is passed as 12345000.
            params.add(new BasicNameValuePair("regTime", DateTimeUtil.fromLong(Long.valueOf(createTime) * 1000)));
            params.add(new BasicNameValuePair("qn", activity.qn));
            params.add(new BasicNameValuePair("imei", Config.instance().uuid));
            HttpConnection.create("http://sdk.game.example/cp/regAcc", params, new HttpConnection.CallbackListener() {
                @Override
                public void callBack(int responseCode, String result) {
                }
            }).exec(true);
            // The shell always gets an empty string back, whatever happened above.
            return "";
        }
    }

    /**
     * Handles the UpgradeLvl event with the same role record as CreateRole but call type "3". It
     * only submits to the pool SDK; nothing goes to EasouTimesHolder or HTTP.
     */
    public static class UpgradeLvlListener implements IToCallListener {

        private Gardenia_PoolSDKActivity activity;

        public UpgradeLvlListener(Gardenia_PoolSDKActivity activity) {
            this.activity = activity;
        }

        @Override
        public String toCall(String paramJson) {
            // lvl is parsed to int and turned back into a string. A missing or non-numeric level
            // throws NumberFormatException before anything is submitted.
            int lvl = Integer.valueOf(MofangAPI.getLoginDelegate().getPlayerInfoByKey("lvl"));
            PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
            poolRoleInfo.setRoleID(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerId"));        //用户角色ID
            poolRoleInfo.setRoleLevel(String.valueOf(lvl));          //用户角色级别
            poolRoleInfo.setRoleSex(MofangAPI.getLoginDelegate().getPlayerInfoByKey("sex"));            //用户角色性别
            poolRoleInfo.setRoleName(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerName"));    //用户角色名称
            poolRoleInfo.setServerID(String.valueOf(activity.getServerId()));                           //角色所在的服务器ID
            poolRoleInfo.setServerName(MofangAPI.getLoginDelegate().getServerByKey("name"));            //角色所在的服务器名称
            poolRoleInfo.setCallType("3");  //(1-角色登录,2-创建角色,3-等级提升)
            String createTime = MofangAPI.getLoginDelegate().getPlayerInfoByKey("createTime");
            if (StringUtil.isEmpty(createTime)) {
                createTime = String.valueOf(System.currentTimeMillis() / 1000);
            }
            poolRoleInfo.setCustom(createTime); //角色创建时间，格式为Linux时间戳 (单位秒)

            PoolSdkHelper.submitRoleData(poolRoleInfo, new PoolRoleListener() {
                @Override
                public void onRoleDataSuccess(String paramCustom) {
                }
            });
            return "";
        }
    }

    public static class ConsumeGoldListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            return "";
        }
    }

    public static class AddGoldListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            // A malformed JSON body or a missing "code" or "gold" key throws JSONException, which
            // is printed. A non-numeric value throws NumberFormatException, which this catch does
            // not handle.
            try {
                JSONObject jb = new JSONObject(paramJson);
                int code = Integer.valueOf(jb.getString("code"));
                int gold = Integer.valueOf(jb.getString("gold"));
                String source = jb.optString("source", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    public static class AddItemListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            try {
                JSONObject jb = new JSONObject(paramJson);

                String itemName = jb.getString("itemName");
                int itemNum = Integer.valueOf(jb.getString("itemNum"));
                // "source" is optional; checking has first avoids a JSONException when it is
                // absent.
                if (jb.has("source"))
                    jb.getString("source");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public static class UseItemListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            try {
                JSONObject jb = new JSONObject(paramJson);

                String itemName = jb.getString("itemName");
                int itemNum = Integer.valueOf(jb.getString("itemNum"));
                String desc = "";
                // "desc" is optional and stays empty when the key is absent.
                if (jb.has("desc"))
                    desc = jb.getString("desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public static class FinishInstanceListener implements IToCallListener {
        @Override
        public String toCall(String paramJson) {
            try {
                JSONObject jb = new JSONObject(paramJson);

                String instanceName = jb.getString("task");
                // The comparison is exact and case-sensitive: only "Success" gives true, and
                // "success" gives false.
                boolean isSuccess = jb.getString("isPass").equals("Success");
                int takeTime = Integer.valueOf(jb.getString("takeTime"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Registered only when PoolSdkHelper.hasChannelCenter() was true during the delayed setup.
     */
    public static class OpenUserCenterListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            PoolSdkHelper.openChannelCenter();
            return "";
        }
    }

    public static class OpenBBSListener implements IToCallListener {

        @Override
        public String toCall(String paramJson) {
            PoolSdkHelper.openForum();
            return "";
        }
    }

    public static class StartInstanceListener implements IToCallListener {
        @Override
        public String toCall(String paramJson) {
            return "";
        }
    }

    // 自定义参数格式：父渠道key|QD_Code1|登录配置地址|备用登录配置地址|服务地址
    @Override
    public Bundle loadData() {
        Bundle bundle;
        try {
            // Example: "ck|12|L|B|S" gives parentChannelKey "ck", QD_Code1 12, LoginSettingUrl
            // "L", BackupLoginSettingUrl "B", AuthUrl "S/auth" and createOrderUrl
            // "S/createdOrder". Fields after the fifth are ignored.
            String[] values = PoolSdkHelper.getCustomValue().split("\\|");
            // Fewer than five fields shows a toast with the raw value and returns null.
            if (values != null && values.length >= 5) {
                parentChannelKey = values[0];
                bundle = new Bundle();
                bundle.putString("LoginSettingUrl", values[2]);
                bundle.putString("BackupLoginSettingUrl", values[3]);
                bundle.putString("AuthUrl", values[4] + "/auth");
                bundle.putString("createOrderUrl", values[4] + "/createdOrder");
                bundle.putString("Service_Url", "http://service.game.example/service/services");
                bundle.putString("QD_Key", PoolSdkHelper.getGameChannelId());
                bundle.putString("Game_Key", "Empire");
                bundle.putString("PayRefIds",
                        "rechargeAndroid_001|rechargeAndroid_002|rechargeAndroid_003|rechargeAndroid_004|rechargeAndroid_005|rechargeAndroid_006");
                // Both codes must be numeric. A NumberFormatException here, like any other
                // exception in this block, is logged and leads to a null bundle.
                bundle.putInt("QD_Code1", Integer.valueOf(values[1]));
                bundle.putInt("QD_Code2", Integer.valueOf(PoolSdkHelper.getChannelParameter1()));
            } else {
                MofangAPI.getCommonDelegate().showToast("配置数据不正确，请确认数据！！CustomValue："
                        + PoolSdkHelper.getCustomValue(), 1);
                bundle = null;
            }
        } catch (Exception e) {
            // The second log line records the raw custom value, so a bad configuration can be seen
            // in the log.
            Log.e("LoadData", "json数据呢！！", e);
            Log.e("LoadData", "getCustomValue: " + PoolSdkHelper.getCustomValue());
            bundle = null;
        }
        return bundle;
    }

    /**
     * Read by PoolSDKLoginHandler as the channelParam sent at login.
     */
    public String getParentChannelKey() {
        return parentChannelKey;
    }
}
