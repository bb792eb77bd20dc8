/*
 * Removes all WebView cookies off the main thread, then posts COOKIES_CLEARED to SearchHandler
 * only if the clearing step is still flagged, clearing the flag first.
 */
package com.garletra.reverselookup;

import android.webkit.CookieManager;

/**
 * Starts the lookup with no cookies left from an earlier one.
 */
public class CookieClearTask implements Runnable {
    @Override
    public void run() {
        CookieManager.getInstance().removeAllCookie();
        if (ViewSearch.cookieClearing) {
            ViewSearch.cookieClearing = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.COOKIES_CLEARED);
        }
    }
}
