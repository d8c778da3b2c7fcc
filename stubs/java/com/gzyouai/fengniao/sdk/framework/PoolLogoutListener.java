/* Stand-in for the channel login and pay SDK (sign-in and billing can't be had here). */
package com.gzyouai.fengniao.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
