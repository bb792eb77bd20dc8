/*
 * Its one method is callable from page JavaScript and writes straight into ViewSearch's static
 * lookupText.
 */
package com.garletra.reverselookup;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The WebView's "Android" interface: hands the loaded page's HTML to the search.
 */
public class JsBridge {
    private final Context context;
    private final ViewSearch activity;

    public JsBridge(Context context, ViewSearch activity) {
        this.context = context;
        this.activity = activity;
    }

    @JavascriptInterface
    public void showHTML(String html) {
        // Runs on a WebView thread; a null from JavaScript becomes empty, which SearchHandler's
        // WEB_WAIT treats as not loaded yet and polls again.
        ViewSearch.lookupText = html == null ? "" : html;
    }
}
