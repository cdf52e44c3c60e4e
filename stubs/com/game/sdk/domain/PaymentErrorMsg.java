/*
 * Stand-in for the game platform's SDK, which no registry serves: only what MainActivity57K
 * uses. See HuosdkManager.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {

    public final int code;
    public final float money;
    public final String msg;

    public PaymentErrorMsg(int code, float money, String msg) {
        this.code = code;
        this.money = money;
        this.msg = msg;
    }
}
