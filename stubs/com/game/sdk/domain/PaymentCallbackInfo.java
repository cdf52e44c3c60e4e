/*
 * Stand-in for the game platform's SDK, which no registry serves: only what MainActivity57K
 * uses. See HuosdkManager.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {

    public final float money;
    public final String msg;

    public PaymentCallbackInfo(float money, String msg) {
        this.money = money;
        this.msg = msg;
    }
}
