/*
 * Steps follow a fixed chain: START clears cookies, COOKIES_CLEARED fetches the owner, an empty
 * owner detours through the WebView polled by WEB_WAIT, then come details, carrier, an optional
 * second line-type look, and extras with an optional cached check. Each Runnable task runs off
 * this thread, writes ViewSearch's static fields and posts the next code; this handler shows
 * results and starts the next task, so view updates stay on the main thread.
 */
package com.garletra.reverselookup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.jsoup.Jsoup;

/**
 * Carries ViewSearch's lookup from step to step on the main thread. Each task posts its step's
 * result here; a paused or closed screen (active cleared) takes no further step.
 */
public class SearchHandler extends Handler {
    static final int START = 1;
    static final int COOKIES_CLEARED = 2;
    static final int OWNER_RESULT = 3;
    static final int WEB_WAIT = 4;
    static final int READ_PAGE = 5;
    static final int DETAILS_RESULT = 6;
    static final int CARRIER_RESULT = 7;
    static final int TYPE_RESULT = 8;
    static final int EXTRAS_RESULT = 9;
    static final int EXTRAS_CHECK_RESULT = 10;
    /** The pause between two looks at the WebView's page, in milliseconds. */
    static final int WEB_WAIT_MILLIS = 250;

    public SearchHandler() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted
        // the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Queued and delayed messages still arrive after the screen stops; this check turns them
        // into no-ops.
        if (!ViewSearch.active) {
            return;
        }
        switch (msg.what) {
            case START:
                ViewSearch.startCookieClear();
                break;
            case COOKIES_CLEARED:
                ViewSearch.startOwnerLookup();
                break;
            case OWNER_RESULT:
                if (ViewSearch.ownerText.isEmpty()) {
                    // The owner's page has none: the web search gets its chance.
                    ViewSearch.lookupText = "";
                    // counter and lookupText are reset before polling, so a previous web search
                    // cannot end this one early.
                    ViewSearch.counter = 0;
                    ViewSearch.startWebLookup();
                    sendEmptyMessageDelayed(WEB_WAIT, WEB_WAIT_MILLIS);
                } else {
                    finish(ViewSearch.ownerView, ViewSearch.ownerText, ViewSearch.ownerProgress);
                    ViewSearch.startDetailsLookup();
                }
                break;
            case WEB_WAIT:
                if (!ViewSearch.webLookupRunning) {
                    break;
                }
                // Example: with a limit of 20, empty polls raise counter from 1 to 19 and repost;
                // the 20th fails the test and the search gives up about 5 seconds after
                // OWNER_RESULT.
                if (!ViewSearch.lookupText.isEmpty()) {
                    // A page without #owner gives an empty text, which finish shows as not found.
                    ViewSearch.ownerText = Jsoup.parse(ViewSearch.lookupText).select("#owner").text();
                } else if (++ViewSearch.counter < ViewSearch.limit) {
                    sendEmptyMessageDelayed(WEB_WAIT, WEB_WAIT_MILLIS);
                    break;
                }
                ViewSearch.webLookupRunning = false;
                finish(ViewSearch.ownerView, ViewSearch.ownerText, ViewSearch.ownerProgress);
                ViewSearch.startDetailsLookup();
                break;
            case READ_PAGE:
                // window.Android must be the JsBridge given to the WebView; its showHTML stores
                // the page, which the next WEB_WAIT poll reads.
                ViewSearch.webView.loadUrl("javascript:window.Android.showHTML("
                        + "document.documentElement.outerHTML);");
                break;
            case DETAILS_RESULT:
                finish(ViewSearch.typeView, ViewSearch.typeText, ViewSearch.typeProgress);
                finish(ViewSearch.areaView, ViewSearch.areaText, ViewSearch.areaProgress);
                finish(ViewSearch.countyView, ViewSearch.countyText, ViewSearch.countyProgress);
                ViewSearch.startCarrierLookup(false);
                break;
            case CARRIER_RESULT:
                finish(ViewSearch.carrierView, ViewSearch.carrierText, ViewSearch.carrierProgress);
                // A match sends the number for a second line-type look before the extras;
                // otherwise the extras come straight after the carrier.
                if (ViewSearch.isCarrierMatch()) {
                    ViewSearch.startTypeLookup(true);
                } else {
                    ViewSearch.startExtrasLookup();
                }
                break;
            case TYPE_RESULT:
                finish(ViewSearch.typeView, ViewSearch.typeText, ViewSearch.typeProgress);
                ViewSearch.startExtrasLookup();
                break;
            case EXTRAS_RESULT:
                if (ViewSearch.extrasText.isEmpty()) {
                    ViewSearch.startExtrasCheck();
                } else {
                    finishLookup();
                }
                break;
            case EXTRAS_CHECK_RESULT:
                finishLookup();
                break;
        }
    }

    /** Shows a line's value as completed, or the line as not found when there is none. */
    private static void finish(TextView view, String value, ProgressBar bar) {
        // A value is trimmed only for this test; a found value is shown as given with status 4,
        // and a null or blank one as NOT_FOUND with status 0.
        if (value == null || value.trim().isEmpty()) {
            ViewSearch.setStatus(view, new String(Texts.NOT_FOUND), 0, bar);
        } else {
            ViewSearch.setStatus(view, value, 4, bar);
        }
    }

    private static void finishLookup() {
        finish(ViewSearch.extrasView, ViewSearch.extrasText, ViewSearch.extrasProgress);
        // Both flags are set only here, after the extras line, the last one of the lookup.
        ViewSearch.lookupDone = true;
        ViewSearch.resultsReady = true;
    }
}
