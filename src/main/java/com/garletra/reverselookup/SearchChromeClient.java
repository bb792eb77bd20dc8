/*
 * WebChromeClient with no overrides, so the WebView gets the default behaviour of every chrome
 * callback.
 */
package com.garletra.reverselookup;

import android.webkit.WebChromeClient;

/**
 * The search WebView's chrome client.
 */
public class SearchChromeClient extends WebChromeClient {
    private final ViewSearch activity;

    public SearchChromeClient(ViewSearch activity) {
        this.activity = activity;
    }
}
