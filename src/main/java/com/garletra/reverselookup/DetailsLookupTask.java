/*
 * Fetches the details page for ViewSearch.cphNumber without the cache and, if the step is still
 * flagged, stores three trimmed fields and posts DETAILS_RESULT.
 */
package com.garletra.reverselookup;

import org.jsoup.nodes.Document;

/**
 * Reads the line type, the area (the place before " in ") and the county from the details page.
 */
public class DetailsLookupTask implements Runnable {
    @Override
    public void run() {
        Document page = ViewSearch.fetchDocument(Urls.get(Urls.DETAILS_URL) + ViewSearch.cphNumber);
        if (ViewSearch.detailsRunning) {
            // A missing element gives an empty string, which SearchHandler's finish shows as not
            // found.
            ViewSearch.typeText = page.select("#type").text().trim();
            ViewSearch.areaText = ViewSearch.cleanLocation(page.select("#area").text().trim());
            ViewSearch.countyText = page.select("#county").text().trim();
            ViewSearch.detailsRunning = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.DETAILS_RESULT);
        }
    }
}
