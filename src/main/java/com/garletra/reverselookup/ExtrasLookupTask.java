/*
 * Fetches the extras page without the cache; if the step is still flagged it stores the trimmed
 * #extras text and posts EXTRAS_RESULT, where an empty text triggers ExtrasCheckTask's second
 * look.
 */
package com.garletra.reverselookup;

/**
 * Reads the extras from the extras page.
 */
public class ExtrasLookupTask implements Runnable {
    @Override
    public void run() {
        String extras = ViewSearch.fetchDocument(Urls.get(Urls.EXTRAS_URL) + ViewSearch.cphNumber)
                .select("#extras").text().trim();
        if (ViewSearch.extrasRunning) {
            ViewSearch.extrasText = extras;
            ViewSearch.extrasRunning = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.EXTRAS_RESULT);
        }
    }
}
