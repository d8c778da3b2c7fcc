/*
 * Implements the MofangAPI login callbacks on top of the pool SDK. onLogin starts the SDK login
 * only once the activity's isInit flag is set, and on success hands the SDK credentials to the
 * login delegate. onLoginCompleted stores the user, server and identity ids and the login
 * timestamp on the activity. onLoginCompletedWithGame then reports the role login to the pool SDK,
 * EasouTimesHolder and an HTTP endpoint using that stored state, so it needs onLoginCompleted to
 * have run first. A login failure resets the activity.
 */
package com.synodex.slg.ship;

import com.cizhen.synodex.EasouTimesHolder;
import com.gardenia.shell.Config;
import com.gardenia.shell.GardeniaHelper;
import com.gardenia.util.DateTimeUtil;
import com.gardenia.util.HttpConnection;
import com.gardenia.util.StringUtil;
import com.gzyouai.fengniao.sdk.framework.PoolLoginInfo;
import com.gzyouai.fengniao.sdk.framework.PoolLoginListener;
import com.gzyouai.fengniao.sdk.framework.PoolRoleInfo;
import com.gzyouai.fengniao.sdk.framework.PoolRoleListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.mofang.api.EventArgs;
import com.mofang.api.ILoginHandler;
import com.mofang.api.MofangAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PoolSDKLoginHandler implements ILoginHandler {
    private Gardenia_PoolSDKActivity activity;
    /**
     * Set from the completion event's "tstamp". It stays 0 until onLoginCompleted runs, and that 0
     * would then reach onLoginCompletedWithGame.
     */
    private long loginTime;

    public PoolSDKLoginHandler(Gardenia_PoolSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin(EventArgs e) {
        // Before the delayed SDK init succeeds this does nothing, and no callback or error
        // follows.
        if (activity.isInit) {
            PoolSdkHelper.login("", new PoolLoginListener() {
                @Override
                public void onLoginFailed(String s) {
                    // An SDK failure goes through onLoginError with a null event, which resets the
                    // activity.
                    PoolSDKLoginHandler.this.onLoginError(null);
                }

                @Override
                public void onLoginSuccess(PoolLoginInfo param) {

                    // A user id left from a completed login means this success is treated as an
                    // account switch instead of a new login.
                    if (!StringUtil.isEmpty(activity.getLoginUserId())) {
                        GardeniaHelper.changeAccount();
                    } else {
                        // channelParam is the parent channel key from loadData, and it is empty if
                        // the custom value had fewer than five fields.
                        Map<String, String> map = new HashMap<String, String>(6);
                        map.put("userType", param.getUserType());
                        map.put("userId", param.getOpenID());
                        map.put("userName", param.getUsername());
                        map.put("sign", param.getServerSign());
                        map.put("tstamp", param.getTimestamp());
                        map.put("token", param.getToken());
                        map.put("channelParam", activity.getParentChannelKey());
                        MofangAPI.getLoginDelegate().login(map);

                        //易搜
                        EasouTimesHolder.sdkLoginEvent(param.getOpenID());
                        MofangAPI.getCommonDelegate().hideWaitView();
                    }
                }

            });
        }
    }

    @Override
    public void onLoginCompleted(EventArgs e) {
        activity.setUserId(e.getEventData("userId"));
        activity.setServerId(e.getEventData("serverId"));
        activity.setIdentityId(e.getEventData("identityId"));
        // The ids are set before this parse, so a missing or non-numeric "tstamp" throws only
        // after they are stored, and loginTime keeps its old value.
        loginTime = Long.valueOf(e.getEventData("tstamp"));
    }

    @Override
    public boolean isAccountManager() {
        // Always false, so onAccountManage is left empty.
        return false;
    }

    @Override
    public void onAccountManage(EventArgs e) {

    }

    @Override
    public void onLoginError(EventArgs e) {
        activity.reset();
    }

    @Override
    public void onLoginCompletedWithGame(EventArgs e) {
        PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
        poolRoleInfo.setRoleID(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerId"));        //用户角色ID
        poolRoleInfo.setRoleLevel(MofangAPI.getLoginDelegate().getPlayerInfoByKey("lvl"));          //用户角色级别
        poolRoleInfo.setRoleSex(MofangAPI.getLoginDelegate().getPlayerInfoByKey("sex"));            //用户角色性别
        poolRoleInfo.setRoleName(MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerName"));    //用户角色名称
        poolRoleInfo.setServerID(String.valueOf(activity.getServerId()));                           //角色所在的服务器ID
        poolRoleInfo.setServerName(MofangAPI.getLoginDelegate().getServerByKey("name"));            //角色所在的服务器名称
        poolRoleInfo.setCallType("1");  //(1-角色登录,2-创建角色,3-等级提升)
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
        //易搜
        EasouTimesHolder.enterGameEvent(loginTime, activity.getLoginUserId(), activity.getServerId(),
                MofangAPI.getLoginDelegate().getPlayerInfoByKey("playerId"), Config.instance().uuid);
        // Posts the account, the formatted loginTime, qn and the device uuid; the response is
        // ignored.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("account", activity.getLoginUserId()));
        params.add(new BasicNameValuePair("loginTime", DateTimeUtil.fromLong(loginTime)));
        params.add(new BasicNameValuePair("qn", activity.qn));
        params.add(new BasicNameValuePair("imei", Config.instance().uuid));
        HttpConnection.create("http://sdk.game.example/cp/loginAcc", params, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(int responseCode, String result) {
            }
        }).exec(true);

    }
}
