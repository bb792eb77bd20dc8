/*
 * Ad callback whose only action is calling the static ViewSearch.updateAds when onAdClosed fires.
 */
package com.garletra.reverselookup;

import com.google.android.gms.ads.AdListener;

/**
 * Requests a new banner once the shown one is closed.
 */
public class SearchAdListener extends AdListener {
    private final ViewSearch activity;

    public SearchAdListener(ViewSearch activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        ViewSearch.updateAds();
    }
}
