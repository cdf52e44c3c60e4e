/*
 * Stand-in for the game platform's SDK, which no registry serves: only what MainActivity57K
 * uses. See HuosdkManager.
 */
package com.game.sdk.domain;

/** The signed-in account. */
public class LogincallBack {

    public String mem_id;
    public String user_token;
    public boolean isAuthenticated;
    public String birthday;
}
