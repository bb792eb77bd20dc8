/*
 * Stand-in for the ad SDK (not served by any registry): an ad request with no keywords.
 */
package com.google.android.gms.ads;

import java.util.Collections;

public class AdRequest extends b_2 {
    private AdRequest() {
        super(Collections.<String>emptyList());
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
