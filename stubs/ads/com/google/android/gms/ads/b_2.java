/*
 * Stand-in for the ad SDK (not served by any registry): an ad request of the old screens, built by
 * d_2. It only carries its keywords; no ad is ever fetched.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    private final List<String> keywords;

    b_2(List<String> keywords) {
        this.keywords = Collections.unmodifiableList(new ArrayList<String>(keywords));
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
