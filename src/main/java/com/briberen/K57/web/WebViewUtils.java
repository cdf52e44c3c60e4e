package com.briberen.K57.web;

import android.webkit.WebSettings;

import com.briberen.K57.web.jsbridge.BridgeWebView;

/**
 * Web view set-up shared by the activities.
 */
public class WebViewUtils {

    /**
     * Turns on what the page needs: JavaScript, for the page and its bridge, and DOM storage. The
     * bridge's own WebViewClient stays in place.
     */
    public static void initWebView(BridgeWebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
