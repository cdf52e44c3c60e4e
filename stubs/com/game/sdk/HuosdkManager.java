/*
 * Stand-in for the game platform's SDK, which no registry serves. It draws no login box, float or
 * pay screen and has no server behind it:
 * - initSdk always succeeds;
 * - showLogin signs in the account that a test has set with setAccount, or fails when none is set;
 * - logout drops the account and asks for a new login (type 3);
 * - showPay answers unpaid, unless a test has called setPaying(true);
 * - setRoleInfo keeps the role, and refuses a null one.
 */
package com.game.sdk;

import android.content.Context;

import com.game.sdk.domain.CustomPayParam;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.SubmitRoleInfoCallBack;
import com.game.sdk.listener.OnInitSdkListener;
import com.game.sdk.listener.OnLoginListener;
import com.game.sdk.listener.OnLogoutListener;
import com.game.sdk.listener.OnPaymentListener;

public class HuosdkManager {

    /** Logout type: signed out, log in again. */
    public static final int LOGOUT_LOGIN_AGAIN = 3;
    public static final int CODE_NOT_SIGNED_IN = 1001;
    public static final int CODE_UNPAID = 2001;

    private static HuosdkManager instance;

    private boolean directLogin;
    private int floatX;
    private int floatY;
    private boolean floatShown;
    private OnLoginListener loginListener;
    private OnLogoutListener logoutListener;
    private LogincallBack account;
    private boolean paying;
    private RoleInfo roleInfo;
    private CustomPayParam payParam;

    public static synchronized HuosdkManager getInstance() {
        if (instance == null) {
            instance = new HuosdkManager();
        }
        return instance;
    }

    public void setDirectLogin(boolean directLogin) {
        this.directLogin = directLogin;
    }

    public void setFloatInitXY(int x, int y) {
        floatX = x;
        floatY = y;
    }

    public void initSdk(Context context, OnInitSdkListener listener) {
        listener.initSuccess("1", "init success");
    }

    public void addLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public void addLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    /** Only tests call this: the account that the next showLogin signs in, or null for none. */
    public void setAccount(LogincallBack account) {
        this.account = account;
    }

    /** Only tests call this: whether billing pays. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void showLogin(boolean isShowQuickLogin) {
        if (loginListener == null) {
            return;
        }
        if (account != null) {
            loginListener.loginSuccess(account);
        } else {
            loginListener.loginError(new LoginErrorMsg(CODE_NOT_SIGNED_IN, "nobody is signed in"));
        }
    }

    public void showFloatView() {
        floatShown = true;
    }

    public boolean isFloatShown() {
        return floatShown;
    }

    public void logout() {
        if (logoutListener == null) {
            return;
        }
        if (account == null) {
            logoutListener.logoutError(LOGOUT_LOGIN_AGAIN, String.valueOf(CODE_NOT_SIGNED_IN), "nobody is signed in");
            return;
        }
        account = null;
        logoutListener.logoutSuccess(LOGOUT_LOGIN_AGAIN, "1", "signed out");
    }

    /** Only tests call this: the param of the last showPay. */
    public CustomPayParam getPayParam() {
        return payParam;
    }

    public void showPay(CustomPayParam param, OnPaymentListener listener) {
        payParam = param;
        if (paying) {
            listener.paymentSuccess(new PaymentCallbackInfo(param.getProduct_price(), "paid"));
        } else {
            listener.paymentError(new PaymentErrorMsg(CODE_UNPAID, param.getProduct_price(), "unpaid: billing is not available"));
        }
    }

    public void setRoleInfo(RoleInfo info, SubmitRoleInfoCallBack callBack) {
        if (info == null) {
            callBack.submitFail("role info is missing");
            return;
        }
        roleInfo = info;
        callBack.submitSuccess();
    }

    /** Drops the listeners and the float. */
    public void recycle() {
        loginListener = null;
        logoutListener = null;
        floatShown = false;
    }
}
