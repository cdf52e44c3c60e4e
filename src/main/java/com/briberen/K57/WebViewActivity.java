/*
 * Hosts a full-screen bridge web view that a page drives with JSON messages, and sends JSON
 * replies back to it. onCreate holds a CPU wake lock and calls the subclass hook initData so it
 * can set url. initView then loads that url and registers one bridge handler. The handler reads a
 * handler code and a params object, acts on a few codes itself, and maps others to a request type
 * for the subclass hook jsToApp. Replies go the other way through appToJs, callHandler and
 * sendDataToJs. The back key walks web history, then needs a second press within two seconds to
 * exit.
 */
package com.briberen.K57;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briberen.K57.web.MyWebChromeClient;
import com.briberen.K57.web.OrderInfo;
import com.briberen.K57.web.RequestParams;
import com.briberen.K57.web.WebViewUtils;
import com.briberen.K57.web.jsbridge.BridgeHandler;
import com.briberen.K57.web.jsbridge.BridgeWebView;
import com.briberen.K57.web.jsbridge.CallBackFunction;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity hosting a bridge web view. Subclasses set url in initData and handle page requests
 * in jsToApp, and replies go back through appToJs.
 */
public class WebViewActivity extends Activity {


    /**
     * Screen lock made anew in each onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;//PowerManager  屏幕常亮标志
    /**
     * CPU lock held from onCreate until onDestroy.
     */
    private PowerManager.WakeLock mCpuWakeLock;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0, the first press
     * always shows the toast.
     */
    private long mExitTime;//点击返回键时判断是否2秒内点击了两次

    /**
     * Only bridgeWebView is loaded and bridged; payWebView is only looked up in initView.
     */
    private BridgeWebView bridgeWebView,payWebView;
    private ProgressBar progressBar;
    /**
     * Default page, replaced by subclasses in initData.
     */
    protected String url = "https://hdk.webapp.example/app.html?a=";


    /**
     * The window feature and flags are set before setContentView, as Android requires for
     * requestWindowFeature.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取CPU唤醒锁
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running. This lock is separate from the screen-on flag above and from the
        // per-resume screen lock, and it is released in onDestroy.
        mCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        mCpuWakeLock.acquire();

        setContentView(R.layout.loginsdk_activity_web_view);

        initData();//由子类完成初始化参数

        // Runs after initData so the page loaded is the url the subclass chose.
        initView();
    }

    private void initView() {

        // Any failure while looking up views, setting up or loading is printed and swallowed,
        // leaving the activity without a working page.
        try {
            bridgeWebView = findViewById(R.id.bwv);
            payWebView = findViewById(R.id.bwvpay);
            progressBar = findViewById(R.id.progressBar);
            WebViewUtils.initWebView(bridgeWebView,url);

            bridgeWebView.loadUrl(url);
            bridgeWebView.setWebChromeClient(myWebChromeClient);

            initJSBridge();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the progress bar while a page loads and hides it once progress reaches 100.
     */
    MyWebChromeClient myWebChromeClient = new MyWebChromeClient(this){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };


    /**
     * Used by subclasses and by the J04 request. It needs initView to have run, since
     * bridgeWebView is only set there.
     */
    protected void loadUri(String uri){
        bridgeWebView.loadUrl(uri);
    }

    /**
     * 注册H5调用App的处理器
     */
    private void initJSBridge() {
        // Page messages are JSON such as {"handler":"J07","params":{...}}. Empty data is ignored,
        // and on any parse error the error is printed and the request is dropped.
        bridgeWebView.registerHandler("JsHandlerApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {//js数据传递给App

                Log.e("urlHandler", data + "");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject mainjson = new JSONObject(data);
                        JSONObject json;
                        String handler = mainjson.getString("handler");

                        // params is optional. When it is missing or not an object, an empty object
                        // is used, so jsToApp still gets non-null data.
                        try{
                            json = mainjson.getJSONObject("params");
                        }catch (Exception e){
                            json = new JSONObject();
                        }

                        // Stays null for codes that set no type, including J01, J04 and unknown
                        // codes, and jsToApp is still called with it.
                        RECEIVETYPE receivetype = null;
                        switch (handler){

                            case "J01"://关闭webview
                                finish();
                                break;
                            case "J02":
                                break;
                            case "J03":
                                break;
                            case "J04"://拼接页面地址
                                // action is required: without it the outer catch drops the request
                                // before jsToApp. The data part is optional, and only an object
                                // with at least one key triggers a load.
                                String action = json.getString("action");
                                try{
                                    JSONObject queryData = json.getJSONObject("data");
                                    if(queryData.length() > 0){
                                        loadUri(joinUrl(action,queryData));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                break;
                            case "J05":
                                break;
                            case "J06"://登录
                                receivetype = RECEIVETYPE.LOGIN;
                                break;
                            case "J07"://支付
                                receivetype = RECEIVETYPE.PAY;
                                break;
                            case "J08":
                                break;
                            case "J09"://创建角色
                                receivetype = RECEIVETYPE.CREATEROLE;
                                break;
                            case "J10"://获取用户ID
                                receivetype = RECEIVETYPE.GETUID;
                                break;
                            case "J11"://获取登录TOKEN
                                receivetype = RECEIVETYPE.TOKEN;
                                break;
                            case "J12"://获取防沉迷信息
                                receivetype = RECEIVETYPE.INDULGE;
                                break;
                            case "J13"://退出信息调用，
                                receivetype = RECEIVETYPE.EXIT;
                                break;
                            case "J14"://进入游戏信息调用
                                receivetype = RECEIVETYPE.ENTERGAME;
                                break;
                            case "J15"://升级信息调用
                                receivetype = RECEIVETYPE.ROLEUPGRADE;
                                break;
                            case "J21":
                                break;

                        }
                        // Called once for each message that parsed, after any local action such as
                        // finish or a page load.
                        jsToApp(receivetype,json);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



    }

    /**
     *
     * @param type 类型
     * @param dataJson 数据
     */
    protected void appToJs(CALLTYPE type,boolean success,String dataJson){
        String typeCode = null;
        // Every CALLTYPE value has a case, so typeCode is set for any non-null type. The codes do
        // not follow enum order: CREATEROLE is A04, GETUID A05 and REGISTER A06.
        switch (type){
            case INIT:
                typeCode = "A01";
                break;
            case LOGIN:
                typeCode = "A02";
                break;
            case LOGOUT:
                typeCode = "A03";
                break;
            case REGISTER:
                typeCode = "A06";
                break;
            case PAY:
                typeCode = "A07";
                break;
            case GETUID:
                typeCode = "A05";
                break;
            case CREATEROLE:
                typeCode = "A04";
                break;
            case TOKEN:
                typeCode = "A08";
                break;
            case INDULGE:
                typeCode = "A09";
                break;
            case USERINFO:
                typeCode = "A10";
                break;
            case EXIT:
                typeCode = "A11";
                break;
            case ENTERGAME:
                typeCode = "A12";
                break;
            case ROLEUPGRADE:
                typeCode = "A13";
                break;
        }
        callHandler(typeCode,dataJson,success);
    }

    /**
     * Adds type and a code of "1" or "0" to the reply JSON. For example, a success with
     * {"user_id":"5"} and type A02 gives {"user_id":"5","type":"A02","code":"1"}. If json does not
     * parse, it is sent unchanged without these fields.
     */
    private void callHandler(final String type,final String json, boolean success) {
        String jsonTmp = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("type",type);
            jsonObject.put("code",success ? "1" :"0");
            jsonTmp = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataToJs(jsonTmp);
    }

    /**
     * Sends to the page's AppHandlerJs handler; the page's answer is received and ignored.
     */
    private void sendDataToJs(String json){
        //将数据传出给H5
        bridgeWebView.callHandler("AppHandlerJs", json, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }


    /**
     * baseUrl 拼接 data里的参数，支持无？url，和有？url
     */
    private static String joinUrl(String baseUrl,JSONObject data){
        //判断url是否有"?"
        if(!baseUrl.contains("?")){
            baseUrl = baseUrl+"?";
        }
        // Appends each key=value pair of data in iteration order, with & between pairs. For
        // example, "game" and {"a":"1","b":"2"} give "game?a=1&b=2". A failure while reading keys
        // returns the url built so far.
        try {
            Iterator<String> keys = data.keys();
            int i = 0;
            while (keys.hasNext()){
                String key = keys.next();
                String value = data.getString(key);

                if(i == 0){
                    baseUrl = baseUrl + key+"="+value;
                }else {
                    baseUrl = baseUrl + "&"+key+"="+value;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    /**
     * Adds every key of data as a body parameter, with each value read as a string.
     */
    private static void addParams(RequestParams params,JSONObject data) {
        if (params == null){ params = new RequestParams();}

        Iterator<String> keys = data.keys();
        try{
            while (keys.hasNext()){
                String key = keys.next();
                String value = data.getString(key);
                params.addBodyParameter(key,value);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    protected void toPay(JSONObject data) throws JSONException {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.put("money",data.getString("money"));
        orderInfo.put("product_id",data.getString("product_id"));
        orderInfo.put("cporder",data.getString("cporder"));
        orderInfo.put("server_id",data.getString("server_id"));
        orderInfo.put("server_name",data.getString("server_name"));
        orderInfo.put("role",data.getString("role"));
        orderInfo.put("role_level",data.getString("role_level"));
        orderInfo.put("fee_type","USD");
        orderInfo.put("ext",data.getString("ext"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made on each resume, so onPause has the current one to release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "QHWebViewActivity");

        mWakeLock.acquire();
        try {
            if (bridgeWebView != null){
                bridgeWebView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null)
            mWakeLock.release();
        try {
            if (bridgeWebView != null){
                bridgeWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the CPU lock taken in onCreate. MainActivity57K calls super first, so this lock
        // is released before the SDK is recycled there.
        mCpuWakeLock.release();
    }

    /**
     * Back first walks the web view's history. Only at its first page does it go to exit, and
     * held-key repeats fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && bridgeWebView.canGoBack()) {//这是按手机物理返回键
            bridgeWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//这是按返回键时处理方式
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two back presses within 2000 ms exit. Presses at 10000 and 11500 ms show the toast and
        // then finish; a second press at 12500 ms instead only shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish, System.exit(0) also ends the whole process.
            System.exit(0);
        }
    }



    /**
     * Reply types sent to the page, mapped to A codes in appToJs.
     */
    public enum CALLTYPE{
        INIT,LOGIN,REGISTER,PAY,GETUID,CREATEROLE,EXIT,LOGOUT,TOKEN,USERINFO,INDULGE,ROLEUPGRADE,ENTERGAME
    }

    /**
     * Request types passed to jsToApp, mapped from J codes in the bridge handler. INIT, REGISTER,
     * LOGOUT and USERINFO are never produced there.
     */
    public enum RECEIVETYPE{
        INIT,LOGIN,REGISTER,PAY,GETUID,CREATEROLE,EXIT,LOGOUT,TOKEN,USERINFO,INDULGE,ROLEUPGRADE,ENTERGAME
    }


    /**
     * Hook run in onCreate before the page loads; subclasses set url here.
     */
    protected void initData() {
    }

    /**
     * Hook for page requests. receivetype may be null, and data is never null.
     */
    protected void jsToApp(RECEIVETYPE receivetype, JSONObject data) {
    }
}
