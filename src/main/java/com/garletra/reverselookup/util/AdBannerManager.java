/*
 * Owns one screen's banner and mirrors that screen's lifecycle calls onto it. Once createAdView
 * has found and loaded a banner, pause, resume and destroy pass through to it. If no banner was
 * found, if hideAds is set, or after destroy, they all do nothing, because each of them first
 * checks the null reference.
 */
package com.garletra.reverselookup.util;

import android.app.Activity;
import android.view.View;

import com.garletra.reverselookup.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Drives the banner (R.id.adView) of a screen through its lifecycle. With hideAds the banner is
 * hidden and never loaded.
 */
public class AdBannerManager {
    private final Activity activity;
    private final boolean hideAds;
    private AdView adView;

    public AdBannerManager(Activity activity, boolean hideAds) {
        this.activity = activity;
        this.hideAds = hideAds;
    }

    /**
     * Finds the screen's banner and requests an ad for it. A screen without one is left alone.
     */
    public void createAdView() {
        // The activity must already have its layout set, or this lookup finds nothing and the
        // method returns early.
        adView = (AdView) activity.findViewById(R.id.adView);
        if (adView == null) {
            return;
        }
        if (hideAds) {
            adView.setVisibility(View.GONE);
            // Dropping the reference turns the later pause, resume and destroy calls into no-ops
            // for a hidden banner.
            adView = null;
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            // Clearing the reference makes a second destroy, or a pause after destroy, do nothing.
            adView = null;
        }
    }
}
