/*
 * Fetches the result page through ViewSearch's cached fetch on its own thread, then marks the
 * cache step done only if it is still flagged running.
 */
package com.garletra.reverselookup;

/**
 * Loads the result page into the HTTP cache.
 */
public class CacheLoadTask implements Runnable {
    @Override
    public void run() {
        ViewSearch.fetchDocumentCached(Urls.get(Urls.PAGE_URL));
        if (ViewSearch.cacheRunning) {
            ViewSearch.cached = true;
            ViewSearch.cacheRunning = false;
        }
    }
}
