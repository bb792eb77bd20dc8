/*
 * Ad callback whose only action is calling the static ViewOpt.updateAds when onAdClosed fires.
 */
package com.garletra.reverselookup;

import com.google.android.gms.ads.AdListener;

/**
 * Requests a new banner once the shown one is closed.
 */
public class OptOutAdListener extends AdListener {
    private final ViewOpt activity;

    public OptOutAdListener(ViewOpt activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        ViewOpt.updateAds();
    }
}
