/* Stand-in for the game engine's API: the channel's pay, called by the game with the pay request. */
package com.mofang.api;

public interface IPayHandler {
    void onPay(EventArgs e);
}
