/* Stand-in for the game engine's API: the channel's login, called by the game. */
package com.mofang.api;

public interface ILoginHandler {
    void onLogin(EventArgs e);

    void onLoginCompleted(EventArgs e);

    boolean isAccountManager();

    void onAccountManage(EventArgs e);

    void onLoginError(EventArgs e);

    void onLoginCompletedWithGame(EventArgs e);
}
