/*
 * Drives a reverse lookup screen for one phone number, with six result rows (owner, type, area,
 * county, carrier, extras), each a text view paired with a progress bar. onCreate reads the number
 * from the intent, finds the views, builds a WebView in code with a JavaScript bridge, and resets
 * every row to the searching state. Each start method sets its volatile running flag, marks its
 * rows through setStatus, then runs a task on a new thread. All state is static and shared with
 * those tasks. appContext must be assigned before setStatus or clearCookies run, and onPause and
 * onDestroy clear every running flag.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garletra.reverselookup.util.UserAgents;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ViewSearch extends Activity {
    /**
     * Result texts for the current number, all reset to empty in onCreate before any lookup
     * starts.
     */
    static String numberText;
    static String carrierText;
    static String typeText;
    static String areaText;
    static String countyText;
    static String ownerText;
    static String lookupText;
    static String notesText;
    static String summaryText;
    static String extrasText;
    /**
     * Views and bars are static so the lookup tasks and the handler can update rows without an
     * activity reference; they are reassigned on every onCreate.
     */
    static TextView ownerView;
    static TextView typeView;
    static TextView areaView;
    static TextView countyView;
    static TextView carrierView;
    static TextView extrasView;
    private static TextView numberView;
    private static TextView bottomMsgView;
    static ProgressBar ownerProgress;
    static ProgressBar typeProgress;
    static ProgressBar areaProgress;
    static ProgressBar countyProgress;
    static ProgressBar carrierProgress;
    static ProgressBar extrasProgress;
    static Context appContext;
    static String cphNumber;
    /**
     * Reset to 1 and 0 by resetViews each time the rows are cleared.
     */
    static int state = 1;
    static int counter = 0;
    static int limit = 20;
    static int maxSteps = 9;
    /**
     * Incremented once per startPageLoad call and reset to 0 in onCreate and resetViews.
     */
    static int loadCount = 0;
    static int retryCount = 0;
    static boolean active = true;
    static boolean resultsReady = false;
    /**
     * Volatile so a flag written on one thread is visible to the task threads; each is set true by
     * its start method and cleared together in onPause and onDestroy.
     */
    static volatile boolean webLookupRunning = false;
    static volatile boolean extrasRunning = false;
    static volatile boolean ownerRunning = false;
    static volatile boolean carrierRunning = false;
    static volatile boolean extrasPending = false;
    static volatile boolean typeRunning = false;
    static volatile boolean detailsRunning = false;
    static volatile boolean pendingFlag = false;
    static volatile boolean cookieClearing = false;
    static volatile boolean cacheRunning = false;
    static boolean lookupDone = false;
    static boolean adsEnabled = true;
    private static boolean showExtras = true;
    static boolean cached = false;
    static WebView webView;
    static String userAgent;
    static Thread lookupThread;
    static Thread carrierThread;
    static Thread extrasLookupThread;
    static Thread detailsThread;
    static Thread typeThread;
    static Thread extrasCheckThread;
    private static Thread ownerThread;
    private static Thread cacheThread;
    private static Thread clearThread;
    private static Thread pendingThread;
    private static AdView adView;

    // Intentionally empty.
    private void initHook() {
    }

    /**
     * Puts all six rows back to mode 1 (searching, bar shown), resets the step counters and the
     * ready flag, then requests a fresh ad; onCreate calls it last, after every view has been
     * found.
     */
    private static void resetViews() {
        setStatus(ownerView, new String(Texts.SEARCH_STATUS), 1, ownerProgress);
        setStatus(typeView, new String(Texts.SEARCH_STATUS), 1, typeProgress);
        setStatus(areaView, new String(Texts.SEARCH_STATUS), 1, areaProgress);
        setStatus(countyView, new String(Texts.SEARCH_STATUS), 1, countyProgress);
        setStatus(carrierView, new String(Texts.SEARCH_STATUS), 1, carrierProgress);
        setStatus(extrasView, new String(Texts.SEARCH_STATUS), 1, extrasProgress);
        state = 1;
        counter = 0;
        resultsReady = false;
        loadCount = 0;
        updateAds();
    }

    /**
     * The running flag is set before the thread starts, so the flag is already true when
     * OwnerLookupTask begins.
     */
    static void startOwnerLookup() {
        ownerRunning = true;
        setStatus(ownerView, new String(Texts.SEARCH_STATUS), 1, ownerProgress);
        ownerThread = new Thread(new OwnerLookupTask());
        ownerThread.start();
    }


    /**
     * GONE rather than INVISIBLE, so a hidden bar gives up its layout space.
     */
    private static void setBarVisible(ProgressBar progressBar, boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the number, formatted by PhoneNumberUtils for the current locale, to the search URL
     * and loads it into the shared WebView; like every WebView call this must run on the thread
     * that created webView.
     */
    static void startWebLookup() {
        webLookupRunning = true;
        setStatus(ownerView, new String(Texts.WEB_SEARCH_STATUS), 1, ownerProgress);
        webView.loadUrl(Urls.get(Urls.NUMBER_SEARCH_URL) +
                android.telephony.PhoneNumberUtils.formatNumber(cphNumber));
    }


    /**
     * The page load is queued in the WebView first, then PageLoadTask starts on its own thread;
     * each call adds one to loadCount, so two calls leave it at 2.
     */
    static void startPageLoad() {
        loadCount = loadCount + 1;
        webView.loadUrl(Urls.get(Urls.PAGE_URL));
        lookupThread = new Thread(new PageLoadTask());
        lookupThread.start();
    }

    static void startCookieClear() {
        cookieClearing = true;
        clearThread = new Thread(new CookieClearTask());
        clearThread.start();
    }

    private static void startCacheLoad() {
        cacheRunning = true;
        cacheThread = new Thread(new CacheLoadTask());
        cacheThread.start();
    }

    /**
     * Only the type, area and county rows are marked as searching; owner and carrier keep whatever
     * they show.
     */
    static void startDetailsLookup() {
        detailsRunning = true;
        setStatus(typeView, new String(Texts.SEARCH_STATUS), 1, typeProgress);
        setStatus(areaView, new String(Texts.SEARCH_STATUS), 1, areaProgress);
        setStatus(countyView, new String(Texts.SEARCH_STATUS), 1, countyProgress);
        detailsThread = new Thread(new DetailsLookupTask());
        detailsThread.start();
    }

    static void startExtrasLookup() {
        extrasRunning = true;
        setStatus(extrasView, new String(Texts.SEARCH_STATUS), 1, extrasProgress);
        extrasLookupThread = new Thread(new ExtrasLookupTask());
        extrasLookupThread.start();
    }

    /**
     * Does nothing once extras text exists; otherwise it shows mode 2 (still looking) on the
     * extras row and starts ExtrasCheckTask.
     */
    static void startExtrasCheck() {
        if ((extrasText.isEmpty()) || (extrasText.equals(""))) {
            extrasPending = true;
            setStatus(extrasView, new String(Texts.EXTRAS_STILL_LOOKING), 2, extrasProgress);
            extrasCheckThread = new Thread(new ExtrasCheckTask());
            extrasCheckThread.start();
        }
    }

    /**
     * Creates the sync manager from appContext before touching CookieManager, so appContext must
     * already be set; the WebView cache is cleared only when a WebView exists, because on the
     * first onCreate call it may not yet be built.
     */
    static void clearCookies() {
        CookieSyncManager.createInstance(appContext);
        CookieManager.getInstance().removeAllCookie();
        if (webView != null)
            webView.clearCache(true);
    }


    // Modes: 0 and 3 not found, 1 searching, 2 still looking, 4 completed.
    static void setStatus(TextView view, String text, int mode, ProgressBar progressBar) {
        // Modes 0 and 3 render alike; a mode outside 0 to 4 leaves the view and bar untouched.
        switch (mode) {
            case 4:
                setBarVisible(progressBar, false);
                // Completed extras text is rendered as HTML without bold and in the normal colour,
                // so markup inside text is kept; other rows get wrapped in bold.
                if (view.equals(extrasView)) {
                    view.setText(Html.fromHtml(text));
                    view.setTextColor(appContext.getResources().getColor(R.color.normal_color));
                } else {
                    view.setText(Html.fromHtml("<b>" + text + "</b>"));
                    view.setTextColor(appContext.getResources().getColor(R.color.completed_color));
                }
                break;
            case 0:
                setBarVisible(progressBar, false);
                view.setText(Html.fromHtml("<b>" + text + "</b>"));
                view.setTextColor(appContext.getResources().getColor(R.color.not_found_color));
                break;
            case 3:
                setBarVisible(progressBar, false);
                view.setText(Html.fromHtml("<b>" + text + "</b>"));
                view.setTextColor(appContext.getResources().getColor(R.color.not_found_color));
                break;
            case 2:
                setBarVisible(progressBar, true);
                // Modes 1 and 2 set the text as plain text, so any HTML tags in it would show
                // literally.
                view.setText(text);
                view.setTextColor(appContext.getResources().getColor(R.color.still_looking_color));
                break;
            case 1:
                setBarVisible(progressBar, true);
                view.setText(text);
                view.setTextColor(appContext.getResources().getColor(R.color.search_color));
                break;
        }
    }

    /**
     * Synchronized on the class; removeCallbacks drops any posts of this Runnable still queued on
     * the static handler, and a null thread is skipped.
     */
    static synchronized void cancelThread(Thread curThread, int type) {
        if (curThread != null)
            handler.removeCallbacks(curThread);
    }

    private static void cancelThreads() {
        cancelThread(ownerThread, 1);
        cancelThread(lookupThread, 2);
        cancelThread(extrasLookupThread, 3);
        cancelThread(detailsThread, 4);
        cancelThread(pendingThread, 5);
        cancelThread(typeThread, 6);
        cancelThread(carrierThread, 7);
        cancelThread(extrasCheckThread, 8);
        cancelThread(cacheThread, 10);
    }

    /**
     * With withPhantom true, cookies and the WebView cache are cleared first and the type row
     * shows mode 2; otherwise only the carrier row is set to searching before TypeLookupTask
     * starts.
     */
    static void startTypeLookup(boolean withPhantom) {
        typeRunning = true;
        if (withPhantom) {
            clearCookies();
            setStatus(typeView, new String(Texts.TYPE_STILL_LOOKING), 2, typeProgress);
        } else {
            setStatus(carrierView, new String(Texts.SEARCH_STATUS), 1, carrierProgress);
        }

        typeThread = new Thread(new TypeLookupTask(withPhantom));
        typeThread.start();
    }

    static void startCarrierLookup(boolean withPhantom) {
        carrierRunning = true;
        setStatus(carrierView, new String(Texts.SEARCH_STATUS), 1, carrierProgress);
        // The extras row is marked only while showExtras is true.
        if (showExtras) {
            setStatus(extrasView, new String(Texts.SEARCH_STATUS), 1, extrasProgress);
        }
        carrierThread = new Thread(new CarrierLookupTask(withPhantom));
        carrierThread.start();
    }

    /**
     * Keeps the text before the first "OCN:" and deletes every "(" in it; for "Acme (OCN: 1234)"
     * the result is "Acme " with its trailing space. A line without "OCN:" comes back unchanged,
     * and a null line returns null because the exception is swallowed.
     */
    static String stripOcn(String line) {
        try {
            if (line.contains("OCN:")) {
                String[] parts = line.split("OCN:");
                line = parts[0].replace("(", "");
            }
        } catch (Exception ignored) {
        }
        return line;
    }


    /**
     * True on an exact match with either full constant or when carrierText contains the partial
     * one; carrierText must not be null.
     */
    static boolean isCarrierMatch() {
        return ((carrierText.equals(new String(Texts.MATCHED_CARRIER))) || (carrierText.equals(new String(Texts.MATCHED_CARRIER_ALT))) ||
                (carrierText.contains(new String(Texts.MATCHED_CARRIER_PART))));
    }

    /**
     * Keeps the text before the first " in " and upper-cases it with the default locale, so
     * "Dayton in Montgomery" gives "DAYTON"; text without " in " is just upper-cased.
     */
    static String cleanLocation(String line) {
        try {
            if (line.contains(" in ")) {
                String[] parts = line.split(" in ");
                return parts[0].toUpperCase(java.util.Locale.getDefault());
            }
        } catch (Exception ignored) {
            return line.toUpperCase(java.util.Locale.getDefault());
        }
        return line.toUpperCase(java.util.Locale.getDefault());
    }

    /**
     * An ad is requested only when WebViewDatabase returns an instance, otherwise the ad view is
     * hidden; any exception, including a null adView, is swallowed.
     */
    static void updateAds() {
        try {
            if (WebViewDatabase.getInstance(appContext) != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                if (adView != null)
                    adView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always returns a Document: on an IOException, including a 5 second connect or read timeout,
     * it returns the parse of an empty string. Lines are joined without separators, so "a" and "b"
     * become "ab". HTTP caching is turned off for this connection and as the default for later
     * ones.
     */
    static Document fetchDocument(String url) {
        Document doc = Jsoup.parse("");
        try {
            java.net.HttpURLConnection httpConn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            httpConn.setRequestProperty("User-Agent", userAgent);
            httpConn.setUseCaches(false);
            httpConn.setDefaultUseCaches(false);
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.connect();
            StringBuffer buffer = new StringBuffer();
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(httpConn.getInputStream()));
            do {
                String line;
                line = in.readLine();
                if (line == null) break;
                buffer.append(line);
            } while (true);
            httpConn.disconnect();
            doc = Jsoup.parse(String.valueOf(buffer));
            in.close();
        } catch (IOException ignored) {
        }
        return doc;
    }

    /**
     * Same as fetchDocument except that it sets GET explicitly and turns caching on, both for this
     * connection and as the default for later ones.
     */
    static Document fetchDocumentCached(String url) {
        Document doc = Jsoup.parse("");
        try {
            java.net.HttpURLConnection httpConn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            httpConn.setRequestProperty(new String("User-Agent"), userAgent);
            httpConn.setRequestMethod("GET");
            httpConn.setUseCaches(true);
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.setDefaultUseCaches(true);
            httpConn.connect();
            StringBuffer buffer = new StringBuffer();

            java.io.BufferedReader in =
                    new java.io.BufferedReader(new java.io.InputStreamReader(httpConn.getInputStream()));

            do {
                String line;
                line = in.readLine();
                if (line == null) break;
                buffer.append(line);
            } while (true);
            httpConn.disconnect();
            doc = Jsoup.parse(String.valueOf(buffer));
            in.close();
        } catch (IOException ignored) {
        }
        return doc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        setContentView(R.layout.search);
        // Must precede clearCookies and resetViews, both of which read appContext.
        appContext = this;
        AppUtils.refresh(appContext);
        clearCookies();
        initHook();

        // Counters and result texts are static and survive from an earlier instance, so each new
        // screen resets them.
        loadCount = 0;
        retryCount = 0;
        userAgent = UserAgents.getAgent();


        numberView = (TextView) findViewById(R.id.txtNumber);
        ownerView = (TextView) findViewById(R.id.txtOwner);
        typeView = (TextView) findViewById(R.id.txtType);
        areaView = (TextView) findViewById(R.id.txtArea);
        countyView = (TextView) findViewById(R.id.txtCounty);
        carrierView = (TextView) findViewById(R.id.txtCarrier);
        extrasView = (TextView) findViewById(R.id.txtExtras);
        bottomMsgView = (TextView) findViewById(R.id.txtBottomMsg);
        ownerProgress = (ProgressBar) findViewById(R.id.pStat1);
        typeProgress = (ProgressBar) findViewById(R.id.pStat2);
        areaProgress = (ProgressBar) findViewById(R.id.pStat3);
        countyProgress = (ProgressBar) findViewById(R.id.pStat4);
        carrierProgress = (ProgressBar) findViewById(R.id.pStat5);
        extrasProgress = (ProgressBar) findViewById(R.id.pStat6);
        numberText = "";
        carrierText = "";
        typeText = "";
        areaText = "";
        countyText = "";
        ownerText = "";
        lookupText = "";
        notesText = "";
        summaryText = "";
        extrasText = "";
        cached = false;
        lookupDone = false;
        // The "p_cph" extra is used for the web search and the "p_fph" extra is only displayed.
        cphNumber = getIntent().getStringExtra("p_cph");
        String fphNumber = getIntent().getStringExtra("p_fph");
        numberView.setText(fphNumber);

        Spanned msg = Html.fromHtml(getResources().getString(R.string.general_notes));
        bottomMsgView.setText(msg);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages loaded in this WebView can call the JsBridge methods through the global name
        // "Android", since JavaScript is enabled just above.
        webView.addJavascriptInterface(new JsBridge(
                this, this), "Android");
        // Images are neither loaded nor fetched, and LOAD_NO_CACHE makes every load go to the
        // network.
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient());
        webView.clearDisappearingChildren();

        webView.setWebViewClient(new SearchWebViewClient(this));

        // Replaces the plain WebChromeClient set earlier; only one chrome client is kept.
        webView.setWebChromeClient(new SearchChromeClient(this));

        try {
            adView = (AdView) this.findViewById(R.id.adView);
            if (WebViewDatabase.getInstance(this) != null) {
                adView = (AdView) this.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                View ad = this.findViewById(R.id.adView);
                if (ad != null)
                    ad.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        // Assigned again outside the try so the listener is attached even if the block above threw
        // before assigning adView.
        adView = (AdView) this.findViewById(R.id.adView);
        AppUtils.setup(this, 1);
        adView.setAdListener(new SearchAdListener(this));
        // Runs last because it needs every view and bar found above.
        resetViews();
    }

    @Override
    public void onDestroy() {
        // Every running flag and active are cleared before cookies are cleared and the handler
        // posts are cancelled.
        webLookupRunning = false;
        extrasRunning = false;
        ownerRunning = false;
        carrierRunning = false;
        extrasPending = false;
        typeRunning = false;
        detailsRunning = false;
        pendingFlag = false;
        cookieClearing = false;
        cacheRunning = false;
        active = false;
        AppUtils.refresh(appContext);
        clearCookies();
        cancelThreads();
        if (adView != null)
            adView.destroy();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // Flags are cleared before super.onPause, and the slide-right transition mirrors the
        // slide-left one used in onCreate.
        webLookupRunning = false;
        extrasRunning = false;
        ownerRunning = false;
        carrierRunning = false;
        extrasPending = false;
        typeRunning = false;
        detailsRunning = false;
        pendingFlag = false;
        cookieClearing = false;
        cacheRunning = false;
        active = false;
        if (adView != null)
            adView.pause();
        super.onPause();
        AppUtils.refresh(appContext);
        clearCookies();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.refresh(appContext);
        clearCookies();
        // Exceptions while resuming the ad are swallowed so the screen still resumes.
        try {
            if (adView != null)
                adView.resume();
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, so the queue is shared by all instances and is the one cancelThread removes posts
     * from.
     */
    static Handler handler = new SearchHandler();

}
