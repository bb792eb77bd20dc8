/*
 * Stand-in for the ad SDK (not served by any registry): the old screens' request builder.
 * a(keyword) adds a keyword, a() builds the request.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<String> keywords = new ArrayList<String>();

    public d_2 a(String keyword) {
        keywords.add(keyword);
        return this;
    }

    public b_2 a() {
        return new b_2(keywords);
    }
}
