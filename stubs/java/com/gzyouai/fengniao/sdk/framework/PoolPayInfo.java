/* Stand-in for the channel login and pay SDK (sign-in and billing can't be had here). */
package com.gzyouai.fengniao.sdk.framework;

public class PoolPayInfo {
    private String amount, productName, orderID, custom;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "order=" + orderID + " amount=" + amount + " product=" + productName + " custom=" + custom;
    }
}
