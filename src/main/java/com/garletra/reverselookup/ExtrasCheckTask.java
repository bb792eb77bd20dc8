/*
 * Fetches the extras page through the cached fetch and, if the check is still pending, stores the
 * trimmed #extras text even when empty and posts EXTRAS_CHECK_RESULT, on which SearchHandler
 * finishes the lookup whatever the text.
 */
package com.garletra.reverselookup;

/**
 * Takes a second look at the extras page, through the cache, when the first found none.
 */
public class ExtrasCheckTask implements Runnable {
    @Override
    public void run() {
        String extras = ViewSearch.fetchDocumentCached(Urls.get(Urls.EXTRAS_URL) + ViewSearch.cphNumber)
                .select("#extras").text().trim();
        if (ViewSearch.extrasPending) {
            ViewSearch.extrasText = extras;
            ViewSearch.extrasPending = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.EXTRAS_CHECK_RESULT);
        }
    }
}
