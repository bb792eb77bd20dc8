/*
 * Builds the carrier URL from Urls and ViewSearch.cphNumber, fetches it directly or through the
 * cache, and posts CARRIER_RESULT to SearchHandler once the carrier text is stored.
 */
package com.garletra.reverselookup;

import org.jsoup.nodes.Document;

/**
 * Reads the carrier, without its OCN part, from the carrier page. With phantom it asks the site
 * afresh; otherwise a cached page will do.
 */
public class CarrierLookupTask implements Runnable {
    private final boolean withPhantom;

    public CarrierLookupTask(boolean withPhantom) {
        this.withPhantom = withPhantom;
    }

    @Override
    public void run() {
        String url = Urls.get(Urls.CARRIER_URL) + ViewSearch.cphNumber;
        Document page = withPhantom ? ViewSearch.fetchDocument(url) : ViewSearch.fetchDocumentCached(url);
        // A cleared carrierRunning means the step was dropped; the page is then discarded and no
        // message is sent.
        if (ViewSearch.carrierRunning) {
            ViewSearch.carrierText = ViewSearch.stripOcn(page.select("#carrier").text()).trim();
            ViewSearch.carrierRunning = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.CARRIER_RESULT);
        }
    }
}
