/*
 * Stand-in for the ad SDK (not served by any registry): the base class of a banner's listeners.
 * This stand-in serves no ads, so it never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
