/* Stand-in for the channel login and pay SDK (sign-in and billing can't be had here). */
package com.gzyouai.fengniao.sdk.framework;

public class PoolLoginInfo {
    String userType;
    String openID;
    String username;
    String serverSign;
    String timestamp;
    String token;

    public String getUserType() {
        return userType;
    }

    public String getOpenID() {
        return openID;
    }

    public String getUsername() {
        return username;
    }

    public String getServerSign() {
        return serverSign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }
}
