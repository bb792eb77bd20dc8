/*
 * Every finished page load is checked, but ViewSearch.startPageLoad is called only while the web
 * lookup runs and the URL begins with the search address, so other pages and later loads are
 * ignored.
 */
package com.garletra.reverselookup;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the web search for the number has loaded, loads its result page.
 */
public class SearchWebViewClient extends WebViewClient {
    private final ViewSearch activity;

    public SearchWebViewClient(ViewSearch activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (ViewSearch.webLookupRunning && url.startsWith(Urls.get(Urls.NUMBER_SEARCH_URL))) {
            ViewSearch.startPageLoad();
        }
    }
}
