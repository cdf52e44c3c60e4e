package com.briberen.K57.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the activity's web view. The activity overrides onProgressChanged to show
 * the load progress.
 */
public class MyWebChromeClient extends WebChromeClient {

    protected final Activity activity;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
