/*
 * Builds the line-type URL from Urls and ViewSearch.cphNumber, fetches it directly or through the
 * cache, and posts TYPE_RESULT, on which SearchHandler redisplays typeText and moves on to the
 * extras.
 */
package com.garletra.reverselookup;

import org.jsoup.nodes.Document;

/**
 * Takes a second look at the line type on the line-type page; the type found before stays when
 * that page has none. With phantom it asks the site afresh; otherwise a cached page will do.
 */
public class TypeLookupTask implements Runnable {
    private final boolean withPhantom;

    public TypeLookupTask(boolean withPhantom) {
        this.withPhantom = withPhantom;
    }

    @Override
    public void run() {
        String url = Urls.get(Urls.TYPE_URL) + ViewSearch.cphNumber;
        Document page = withPhantom ? ViewSearch.fetchDocument(url) : ViewSearch.fetchDocumentCached(url);
        // A cleared typeRunning drops the page: typeText stays as it was and no message is sent.
        if (ViewSearch.typeRunning) {
            String type = page.select("#linetype").text().trim();
            if (!type.isEmpty()) {
                ViewSearch.typeText = type;
            }
            ViewSearch.typeRunning = false;
            ViewSearch.handler.sendEmptyMessage(SearchHandler.TYPE_RESULT);
        }
    }
}
