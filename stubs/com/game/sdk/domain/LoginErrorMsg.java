/*
 * Stand-in for the game platform's SDK, which no registry serves: only what MainActivity57K
 * uses. See HuosdkManager.
 */
package com.game.sdk.domain;

public class LoginErrorMsg {

    public final int code;
    public final String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
