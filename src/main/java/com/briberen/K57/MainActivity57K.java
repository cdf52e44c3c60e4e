/*
 * Connects a web game page to the game SDK through the bridge of its base activity. On create,
 * initData sets the start page. It then either runs init at once when phone-state permission is
 * already held, or shows a dialog whose answer leads to init: directly on cancel, or after the
 * permission result on confirm. init sets up the SDK and its login and logout listeners, and a
 * successful login is sent back to the page as JSON through appToJs. jsToApp receives page
 * requests already mapped to a type and turns them into SDK calls.
 */
package com.briberen.K57;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.game.sdk.HuosdkManager;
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
import com.game.sdk.log.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that links the page's bridge requests to the game SDK. initData picks the start page
 * and puts SDK setup behind the phone-state permission prompt. jsToApp passes login, logout, pay
 * and role-upgrade requests on to the SDK.
 */
public class MainActivity57K extends WebViewActivity {


    // SDK管理实例
    static HuosdkManager sdkManager;
    /**
     * Set only when the user confirms the permission dialog, so that init reloads the start page
     * after the permission result. On every other path it stays false. That matters when
     * permission is already held: init then runs inside initData, before the base class has
     * created the web view, and loadUri would find no view.
     */
    private boolean isFirst = false;


    private static final String TAG = MainActivity57K.class.getSimpleName();
    /**
     * Start page assigned to url in initData, before the base class loads it.
     */
    private String localurl = "https://sdk.portal.example/sy57k/init/game/mhxj";//K57



    @Override
    protected void initData() {
        // Must be set here because onCreate calls initData before initView, and initView loads
        // url.
        url = localurl;
        showDialogTipUserRequestPermission(MainActivity57K.this);
    }

    private void init() {
        // Kept in the static field so that jsToApp and onDestroy reach the same manager instance.
        sdkManager = HuosdkManager.getInstance();

        // 是否开启默认弹窗登陆
        sdkManager.setDirectLogin(false);

        // 设置浮标位置
        sdkManager.setFloatInitXY(500, 200);

        // 初始化SDK
        sdkManager.initSdk(this, new OnInitSdkListener() {
            @Override
            public void initSuccess(String code, String msg) {
                // Success is only logged; nothing is sent to the page.
                Log.e(TAG, "initSdk=" + msg);
            }

            @Override
            public void initError(String code, String msg) {
                T.s(MainActivity57K.this, msg);
            }
        });

        // 登录的回调
        sdkManager.addLoginListener(new OnLoginListener() {

            /**
             * 登录成功
             */
            @Override
            public void loginSuccess(LogincallBack dataInfo) {
                Log.e(TAG, "登陆成功"
                        + " memId=" + dataInfo.mem_id
                        + "  isAuthenticated="
                        + dataInfo.isAuthenticated + "  birthday="
                        + dataInfo.birthday);
                // Builds the reply from the SDK login data. appToJs then tags it with type A02 and
                // code 1, so the page receives
                // {"user_id":…,"token":…,"is_authenticated":…,"birthday":…,"type":"A02","code":"1"}.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id",dataInfo.mem_id);
                    jsonObject.put("token",dataInfo.user_token);
                    jsonObject.put("is_authenticated",dataInfo.isAuthenticated);
                    jsonObject.put("birthday",dataInfo.birthday);
                    appToJs(CALLTYPE.LOGIN,true,jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The floating button is shown only after a successful login.
                sdkManager.showFloatView();
            }

            /**
             * 登录失败
             */
            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // A failed login is only logged; the page receives no reply for it.
                Log.e(TAG, " code=" + errorMsg.code
                        + "  msg=" + errorMsg.msg);
            }
        });

        // 添加注销监听
        sdkManager.addLogoutListener(new OnLogoutListener() {
            @Override
            public void logoutSuccess(int type, String code, String msg) {
                Log.e(TAG, "登出成功，类型type=" + type + " code=" + code + " msg=" + msg);
                // Type 1 only adds a log line and type 3 reopens the login dialog. Any other type
                // is just logged above.
                if (type == 1) {
                    Log.e(TAG, "登出成功1，类型type=" + type);
                }
                if (type == 3) {
                    // 重新弹出登录框
                    sdkManager.showLogin(true);
                }

            }

            @Override
            public void logoutError(int type, String code, String msg) {
                Log.e(TAG, "登出失败，类型type=" + type + " code=" + code + " msg=" + msg);
            }
        });

        // Reloads the start page only on the confirmed-permission path, where the web view already
        // exists because initView ran after initData returned.
        if (isFirst) {
            loadUri(localurl);
        }
    }

    /**
     * Called by the base bridge handler for each parsed page request. data is the request's params
     * object, or an empty object when params is absent.
     */
    @Override
    protected void jsToApp(WebViewActivity.RECEIVETYPE receivetype, JSONObject data) {
        Log.e("查看参数：","receivetype: "+receivetype+"  JSONObject:"+data);

        // Only LOGIN, LOGOUT, PAY and ROLEUPGRADE act here. Every other type is ignored, and so is
        // the null type of unmapped codes.
        if (receivetype == null) {
            return;
        }
        switch (receivetype){
            case LOGIN://J06
                // The login result comes back later through the login listener set in init, not
                // from this call.
                sdkManager.showLogin(true);
            break;
            case LOGOUT:
                // The outcome arrives in the logout listener registered in init, where type 3
                // reopens login.
                sdkManager.logout();
            break;
            case PAY://J07
                // The same data object supplies both the order fields and the role fields, so a
                // pay request must also carry role_type, role_level and the other role keys.
                CustomPayParam param = new CustomPayParam();
                // A missing key makes initPayParam stop at that field, and the partly filled
                // param is still sent to showPay. A non-numeric value throws
                // NumberFormatException, which escapes to the bridge handler's catch.
                initPayParam(param,data);
                // If a role key is missing, initRoleInfo returns null and that null is set as the
                // role info.
                RoleInfo info = initRoleInfo(data);
                param.setRoleinfo(info);
                sdkManager.showPay(param, new OnPaymentListener() {
                    /**
                     * 充值成功的回调
                     */
                    @Override
                    public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                        // Success and failure are shown only as toasts; unlike login, nothing is
                        // sent back to the page.
                        Toast.makeText(getApplication(),
                                "充值金额数：" + callbackInfo.money + " 消息提示：" + callbackInfo.msg,
                                Toast.LENGTH_LONG).show();

                    }

                    /**
                     * 充值失败的回调
                     */
                    @Override
                    public void paymentError(PaymentErrorMsg errorMsg) {
                        Toast.makeText(getApplication(),
                                "充值失败：" + "code:" + errorMsg.code + "  ErrorMsg:"
                                        + errorMsg.msg + "  预充值的金额：" + errorMsg.money,
                                Toast.LENGTH_LONG).show();
                    }
                });

            break;
            case ROLEUPGRADE://J15
                // Role fields come from the request's params; initRoleInfo shows the keys and how
                // numbers are parsed.
                RoleInfo roleInfo = initRoleInfo(data);

                // 提交角色信息
                sdkManager.setRoleInfo(roleInfo, new SubmitRoleInfoCallBack() {
                    @Override
                    public void submitSuccess() {
                        // 成功回调
                        Toast.makeText(MainActivity57K.this, "提交成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void submitFail(String msg) {
                        // 失败回调
                        T.s(MainActivity57K.this, msg);
                    }
                });
            break;
        }
    }

    /**
     * Builds role info from string values in data, parsing role_type, role_level and role_vip as
     * integers and role_balence as a float. A missing key throws JSONException, which is caught
     * here so the method returns null. A value that is not a number throws NumberFormatException,
     * which is not caught and reaches the bridge handler's catch.
     */
    private RoleInfo initRoleInfo(JSONObject data) {
        try {
            RoleInfo info = new RoleInfo();
            // Creation and modification times are both the current Unix time in seconds as a
            // string, e.g. 1700000000123 ms gives "1700000000".
            info.setRolelevel_ctime(System.currentTimeMillis() / 1000 + "");
            info.setRolelevel_mtime(System.currentTimeMillis() / 1000 + "");
            info.setRole_type(Integer.valueOf(data.getString("role_type"))); // 角色类型
            info.setParty_name(data.getString("party_name")); // 帮派名称
            info.setRole_balence(Float.valueOf(data.getString("role_balence"))); // 角色游戏币余额
            info.setRole_id(data.getString("role_id")); // 角色ID（游戏方角色ID）
            info.setRole_level(Integer.valueOf(data.getString("role_level"))); // 等级
            info.setRole_name(data.getString("role_name")); // 角色名称
            info.setRole_vip(Integer.valueOf(data.getString("role_vip"))); // VIP

            info.setServer_id(data.getString("server_id")); // 服务器ID（游戏方的服务器ID）
            info.setServer_name(data.getString("server_name")); // 服务器名称
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Page keys differ from the SDK's field names: orderid becomes the order id, money the product
     * price, and ext1 the pass-through ext.
     */
    private void initPayParam(CustomPayParam param,JSONObject data) {
        try {
            param.setCp_order_id(data.getString("orderid")); // CP方订单号
            // money is parsed as a float, so "6" and "6.00" both give 6.0.
            param.setProduct_price(Float.parseFloat(data.getString("money"))); // 支付金额

            param.setProduct_count(Integer.valueOf(data.getString("product_count")));//购买数量
            param.setProduct_id(data.getString("product_id")); // 产品ID号（游戏方）
            param.setProduct_name(data.getString("product_name")); // 产品名称
            param.setProduct_desc(data.getString("product_desc")); // 商品描述

            // 汇率
            int rate = Integer.valueOf(data.getString("exchange_rate"));
            // exchange_rate must be an integer string; a decimal such as "10.5" makes
            // Integer.valueOf throw.
            param.setExchange_rate(rate);
            param.setCurrency_name(data.getString("currency_name")); // 货币单位如：元宝
            param.setExt(data.getString("ext1")); // 透传字段

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Checks READ_PHONE_STATE. init runs at once when it is granted, on cancel, or from
     * onRequestPermissionsResult after the system prompt answers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDialogTipUserRequestPermission(Context context) {

        //判断权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("游戏需要获取您的设备码权限")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Set before the request so that init, once the result arrives, knows
                            // to reload the start page.
                            isFirst = true;
                            // 8888 is the request code that onRequestPermissionsResult matches in
                            // order to call init.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    8888);
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Declining still initialises the SDK, only without the permission and
                            // without a page reload.
                            init();
                        }
                    })
                    .show();
        } else {
            //具有权限
            init();
        }
    }

    /**
     * init runs for request code 8888 whether the permission was granted or denied, since
     * grantResults is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 8888:
                //授权结果返回后初始化
                init();
                break;
        }
    }


    private void showPreemission() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK manager held in the static field. It is still null when the permission
        // prompt was never answered.
        if (sdkManager != null) {
            sdkManager.recycle();
        }
    }
}
