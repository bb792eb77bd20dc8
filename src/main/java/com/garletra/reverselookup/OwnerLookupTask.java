/*
 * Fetches the owner page without the cache and, if the step is still flagged, stores the trimmed
 * #owner text and posts OWNER_RESULT, where an empty owner starts the web search.
 */
package com.garletra.reverselookup;

/**
 * Reads the owner from the owner page of the number.
 */
public class OwnerLookupTask implements Runnable {
    @Override
    public void run() {
        String owner = ViewSearch.fetchDocument(Urls.get(Urls.OWNER_URL) + ViewSearch.cphNumber)
                .select("#owner").text().trim();
        if (ViewSearch.ownerRunning) {
            ViewSearch.ownerText = owner;
            ViewSearch.ownerRunning = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.OWNER_RESULT);
        }
    }
}
