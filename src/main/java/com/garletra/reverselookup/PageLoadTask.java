/*
 * Sleeps one second on its own thread, then posts READ_PAGE only if the web lookup is still
 * running; an interrupt ends it silently.
 */
package com.garletra.reverselookup;

/**
 * Gives the WebView's result page a moment to load, then has its HTML handed to JsBridge.
 */
public class PageLoadTask implements Runnable {
    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        if (ViewSearch.webLookupRunning) {
            ViewSearch.handler.sendEmptyMessage(SearchHandler.READ_PAGE);
        }
    }
}
