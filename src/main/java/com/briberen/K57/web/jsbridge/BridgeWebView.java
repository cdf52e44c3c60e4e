package com.briberen.K57.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view with a two-way bridge between the page's script and Java.
 * <p>
 * Page to app: the page calls {@code WebViewJavascriptBridge.callHandler(name, data, callback)};
 * the bridge script sends the message to {@link PageEntry#send}, and the BridgeHandler registered
 * under that name gets it on the UI thread. The answer it gives goes back to the page's callback.
 * <p>
 * App to page: {@link #callHandler} hands data to the handler that the page registered with
 * {@code WebViewJavascriptBridge.registerHandler(name, fn)}, and the page's answer comes back to
 * the CallBackFunction.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /** The name under which the page-side entry is added to each page. */
    public static final String JS_INTERFACE = "K57Bridge";

    /** Defines window.WebViewJavascriptBridge in the page. */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m){window." + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){m.callbackId='cb_'+(++uid);callbacks[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromJava:function(m){"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb)cb(m.responseData);return;}"
            + "var fn=handlers[m.handlerName];"
            + "if(fn)fn(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}"
            + "};"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageEntry(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Sends data to the page's handler of that name; callBack gets the page's answer.
     */
    public void callHandler(String name, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", name);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            dispatch(message);
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + name, e);
        }
    }

    private void dispatch(JSONObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + message + ");", null);
    }

    /**
     * A message from the page: an answer to one of callHandler's messages, or a call of a
     * registered handler.
     */
    private void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("responseId")) {
                CallBackFunction callBack = callbacks.remove(message.getString("responseId"));
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData"));
                }
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                Log.w(TAG, "no handler for " + json);
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            handler.handler(message.optString("data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject();
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                        dispatch(response);
                    } catch (JSONException e) {
                        Log.e(TAG, "answer to " + callbackId, e);
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "not a bridge message: " + json, e);
        }
    }

    /**
     * The page-side entry, added to the page as window.K57Bridge. Android calls it off the UI
     * thread, so each message is handed on to the UI thread.
     */
    public class PageEntry {

        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }
    }
}
