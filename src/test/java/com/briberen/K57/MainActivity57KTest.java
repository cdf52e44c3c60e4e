/*
 * Runs MainActivity57K under Robolectric and checks how it reacts to the page, the SDK and the
 * Android lifecycle. Most tests build the activity with launch, feed a page message into the
 * bridge's page-side entry wrapped as a "JsHandlerApp" call, and idle the main looper so the
 * posted receive runs. They then read the outcome from shadows: the last loaded URL, the last
 * evaluated script, toasts, dialogs, wake locks and log lines. HuosdkManager is a singleton shared
 * with the activity, so resetSdk clears its account and paying flag before each test. Tests that
 * need a signed-in account set one and then send J06.
 */
package com.briberen.K57;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briberen.K57.web.jsbridge.BridgeWebView;
import com.game.sdk.HuosdkManager;
import com.game.sdk.domain.LogincallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as it is joined: MainActivity57K built by Robolectric, the page's messages handed to the
 * bridge's page-side entry as the page's script would, and the SDK stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity57KTest {

    /**
     * The address the activity is expected to load at start, and again after the phone-state
     * permission is granted.
     */
    private static final String START_PAGE = "https://sdk.portal.example/sy57k/init/game/mhxj";
    /**
     * JSON members without braces, so the same role can be spliced into the J15 params and,
     * through PAY, into the J07 params.
     */
    private static final String ROLE = "\"role_type\":\"1\",\"party_name\":\"p\",\"role_balence\":\"2.5\","
            + "\"role_id\":\"r1\",\"role_level\":\"10\",\"role_name\":\"n\",\"role_vip\":\"3\","
            + "\"server_id\":\"s1\",\"server_name\":\"S\"";
    /**
     * The order fields plus ROLE: money "6" is expected to show as 6.0 in the toasts, and
     * exchange_rate "10" to be read back as the int 10.
     */
    private static final String PAY = "\"orderid\":\"o1\",\"money\":\"6\",\"product_count\":\"1\","
            + "\"product_id\":\"p1\",\"product_name\":\"gem\",\"product_desc\":\"d\",\"exchange_rate\":\"10\","
            + "\"currency_name\":\"元宝\",\"ext1\":\"e\"," + ROLE;

    /**
     * The same instance the activity uses, so its account, paying flag and last pay param carry
     * over between tests unless reset.
     */
    private final HuosdkManager sdk = HuosdkManager.getInstance();
    private ActivityController<MainActivity57K> controller;
    private MainActivity57K activity;
    private BridgeWebView web;

    @Before
    public void resetSdk() {
        sdk.setAccount(null);
        sdk.setPaying(false);
    }

    /**
     * Granting before setup lets the activity see READ_PHONE_STATE as already granted; passing
     * false leaves it denied, so the permission prompt is expected. setup runs the activity
     * through create, start and resume.
     */
    private void launch(boolean phoneStateGranted) {
        if (phoneStateGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        controller = Robolectric.buildActivity(MainActivity57K.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.bwv);
    }

    /** What the page's script does: WebViewJavascriptBridge.callHandler("JsHandlerApp", message). */
    private void page(String message) throws JSONException {
        // Fetches the object that the BridgeWebView constructor registered under JS_INTERFACE,
        // which is a PageEntry.
        BridgeWebView.PageEntry entry = (BridgeWebView.PageEntry) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        // Builds the same envelope the bridge script's send would, but with no callbackId, so the
        // handler's answer is never sent back.
        entry.send(new JSONObject().put("handlerName", "JsHandlerApp").put("data", message).toString());
        // send only posts to the main handler; idling the main looper runs receive and the
        // activity's response to it, so assertions made after page() see the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last message that the app sent to the page's "AppHandlerJs" handler. */
    private String sentToPage() throws JSONException {
        // dispatch wraps each message as WebViewJavascriptBridge._handleMessageFromJava({...});
        // taking the text between the first '(' and the last ')' recovers the JSON. The prefix has
        // no '(', so any parentheses inside the JSON stay intact.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject message = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals("AppHandlerJs", message.getString("handlerName"));
        return message.getString("data");
    }

    /**
     * Substring match against every entry under the tag, so "initSdk=" matches whatever value
     * follows it.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The account set here is what the next showLogin signs in; the J06 message then starts the
     * login that sends the account to the page.
     */
    private void logIn() throws JSONException {
        LogincallBack account = new LogincallBack();
        account.mem_id = "7";
        account.user_token = "tk";
        account.isAuthenticated = true;
        account.birthday = "2000-01-02";
        sdk.setAccount(account);
        page("{\"handler\":\"J06\",\"params\":{}}");
    }

    /**
     * Builds the activity with create only, so the latest wake lock is still the "MyWakelockTag"
     * lock. The lock taken on resume in the other tests would otherwise replace it.
     */
    @Test
    public void launchShowsStartPageFullScreenWithBridge() throws JSONException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(MainActivity57K.class).create();
        PowerManager.WakeLock cpuLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("MyWakelockTag", shadowOf(cpuLock).getTag());
        assertTrue(cpuLock.isHeld());
        activity = controller.get();
        web = activity.findViewById(R.id.bwv);

        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(START_PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.myWebChromeClient, shadowOf(web).getWebChromeClient());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // The permission was granted before create, so no prompt dialog is expected.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logged("MainActivity57K", "initSdk="));

        // J10 carries no params; the expected log line shows a missing params member arriving as
        // an empty JSONObject.
        page("{\"handler\":\"J10\"}");
        assertTrue(logged("查看参数：", "receivetype: GETUID  JSONObject:{}"));

        // Destroy is expected to release the lock taken in create.
        controller.destroy();
        assertFalse(cpuLock.isHeld());
    }

    /**
     * 8888 is the request code the activity is expected to use. The SDK must not be initialised
     * while the prompt is answered.
     */
    @Test
    public void promptConfirmRequestsPermissionThenSetsUpSdkAndReloads() {
        launch(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", dialog.getTitleView().getText().toString());
        assertEquals("确定", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("取消", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(8888, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(logged("MainActivity57K", "initSdk="));

        // Loading a blank page first means the START_PAGE check below proves a reload after the
        // grant, not just the launch-time load.
        web.loadUrl("about:blank");
        activity.onRequestPermissionsResult(8888, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("MainActivity57K", "initSdk="));
        assertEquals(START_PAGE, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Cancelling requests no permission but still initialises the SDK.
     */
    @Test
    public void promptCancelSetsUpSdk() {
        launch(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logged("MainActivity57K", "initSdk="));
    }

    /**
     * Clearing the static sdkManager makes this look like a first launch. The test only needs the
     * lifecycle to finish, with the prompt unanswered, without throwing.
     */
    @Test
    public void destroyBeforePromptIsAnsweredOnFirstLaunch() {
        MainActivity57K.sdkManager = null;
        launch(false);
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * With no account set, showLogin reports CODE_NOT_SIGNED_IN and logout reports an error, both
     * through the listeners the activity registered at launch.
     */
    @Test
    public void sdkListenersAnswerLoginAndLogout() {
        launch(true);
        sdk.showLogin(true);
        assertTrue(logged("MainActivity57K", " code=" + HuosdkManager.CODE_NOT_SIGNED_IN));
        sdk.logout();
        assertTrue(logged("MainActivity57K", "登出失败"));
    }

    /**
     * The page is expected to receive type "A02" and code "1", together with the account fields
     * under their page-side names, for example mem_id as user_id.
     */
    @Test
    public void loginSendsAccountToPageAndShowsFloat() throws JSONException {
        launch(true);
        logIn();
        JSONObject sent = new JSONObject(sentToPage());
        assertEquals("7", sent.getString("user_id"));
        assertEquals("tk", sent.getString("token"));
        assertTrue(sent.getBoolean("is_authenticated"));
        assertEquals("2000-01-02", sent.getString("birthday"));
        assertEquals("A02", sent.getString("type"));
        assertEquals("1", sent.getString("code"));
        assertTrue(sdk.isFloatShown());
    }

    /**
     * Without an account the login fails. A null last script means nothing at all was evaluated
     * since launch.
     */
    @Test
    public void loginWithoutAccountSendsNothing() throws JSONException {
        launch(true);
        page("{\"handler\":\"J06\",\"params\":{}}");
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * After resetSdk, paying is false, so showPay takes the CODE_UNPAID path. The string fields
     * are expected to be converted into the pay param: exchange_rate to int and ext1 to ext.
     */
    @Test
    public void payIsUnpaidByDefault() throws JSONException {
        launch(true);
        page("{\"handler\":\"J07\",\"params\":{" + PAY + "}}");
        assertEquals("充值失败：code:" + HuosdkManager.CODE_UNPAID + "  ErrorMsg:unpaid: billing is not available  预充值的金额：6.0",
                ShadowToast.getTextOfLatestToast());
        assertEquals(10, sdk.getPayParam().getExchange_rate());
        assertEquals("元宝", sdk.getPayParam().getCurrency_name());
        assertEquals("e", sdk.getPayParam().getExt());
    }

    @Test
    public void payPaidShowsAmount() throws JSONException {
        launch(true);
        sdk.setPaying(true);
        page("{\"handler\":\"J07\",\"params\":{" + PAY + "}}");
        assertEquals("充值金额数：6.0 消息提示：paid", ShadowToast.getTextOfLatestToast());
    }

    /**
     * "six" cannot be read as a number, so no pay result and no toast are expected.
     */
    @Test
    public void payWithMoneyNotANumberStopsBeforeSdk() throws JSONException {
        launch(true);
        sdk.setPaying(true);
        page("{\"handler\":\"J07\",\"params\":{" + PAY.replace("\"6\"", "\"six\"") + "}}");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void roleUpgradeSubmitsRole() throws JSONException {
        launch(true);
        page("{\"handler\":\"J15\",\"params\":{" + ROLE + "}}");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Renaming role_id is expected to produce no role at all, which gives the failure text that
     * setRoleInfo uses for a null role.
     */
    @Test
    public void roleUpgradeWithMissingFieldShowsFailure() throws JSONException {
        launch(true);
        page("{\"handler\":\"J15\",\"params\":{" + ROLE.replace("\"role_id\"", "\"id\"") + "}}");
        assertEquals("role info is missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeFinishes() throws JSONException {
        launch(true);
        page("{\"handler\":\"J01\"}");
        assertTrue(activity.isFinishing());
    }

    /**
     * The data members are expected to be joined onto action as a query string: {"x":1,"y":2}
     * gives ?x=1&y=2.
     */
    @Test
    public void joinedAddressIsLoaded() throws JSONException {
        launch(true);
        page("{\"handler\":\"J04\",\"params\":{\"action\":\"https://game.example/a.html\",\"data\":{\"x\":1,\"y\":2}}}");
        assertEquals("https://game.example/a.html?x=1&y=2", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * An empty message, non-JSON text, and params given as a string instead of an object must all
     * be absorbed. In the J11 case, the string params are logged as an empty JSONObject.
     */
    @Test
    public void badMessagesBreakNothing() throws JSONException {
        launch(true);
        page("");
        page("not json");
        page("{\"handler\":\"J11\",\"params\":\"x\"}");
        assertTrue(logged("查看参数：", "receivetype: TOKEN  JSONObject:{}"));
        assertFalse(activity.isFinishing());
    }

    /**
     * For object data, appToJs adds type and code ("0" for false, "A04" for CREATEROLE). Array
     * data has nothing to merge into and is sent unchanged.
     */
    @Test
    public void appToJsAddsTypeAndCode() throws JSONException {
        launch(true);
        activity.appToJs(WebViewActivity.CALLTYPE.CREATEROLE, false, "{\"a\":1}");
        JSONObject sent = new JSONObject(sentToPage());
        assertEquals("A04", sent.getString("type"));
        assertEquals("0", sent.getString("code"));
        assertEquals(1, sent.getInt("a"));

        activity.appToJs(WebViewActivity.CALLTYPE.PAY, true, "[1]");
        assertEquals("[1]", sentToPage());
    }

    /**
     * With an account signed in, logout succeeds with type 3 and clears the account, so the login
     * it reopens reports CODE_NOT_SIGNED_IN.
     */
    @Test
    public void logoutSignsOutAndReopensLogin() throws JSONException {
        launch(true);
        logIn();
        activity.jsToApp(WebViewActivity.RECEIVETYPE.LOGOUT, new JSONObject());
        assertTrue(logged("MainActivity57K", "登出成功，类型type=3"));
        assertTrue(logged("MainActivity57K", " code=" + HuosdkManager.CODE_NOT_SIGNED_IN));
    }

    /**
     * Back with history only goes back and shows no toast. Without history, the first press only
     * shows a toast and does not finish.
     */
    @Test
    public void backGoesBackInHistoryElseAsksForSecondPress() {
        launch(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(web).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Below 100 the bar shows the progress value; at 100 it is hidden.
     */
    @Test
    public void progressBarShowsUntilLoaded() {
        launch(true);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * The resume inside setup takes the "QHWebViewActivity" lock and pause releases it. Destroy is
     * expected to call recycle, which clears the float that logIn turned on.
     */
    @Test
    public void lifecycleHoldsScreenLockAndRecyclesSdk() throws JSONException {
        launch(true);
        PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("QHWebViewActivity", shadowOf(screenLock).getTag());
        assertTrue(screenLock.isHeld());
        assertTrue(shadowOf(web).wasOnResumeCalled());
        logIn();

        controller.pause();
        assertFalse(screenLock.isHeld());
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.stop().destroy();
        assertFalse(sdk.isFloatShown());
    }
}
