/*
 * Stand-in for the ad SDK (not served by any registry): an ad request. No ad is ever fetched, so
 * the keywords that the builder takes go nowhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
