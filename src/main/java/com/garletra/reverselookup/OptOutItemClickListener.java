/*
 * Item listener for ViewOpt that records the tapped position in the static selectedIndex and opens
 * the site's address with an ACTION_VIEW intent.
 */
package com.garletra.reverselookup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped site becomes the selected one and opens in the browser.
 */
public class OptOutItemClickListener implements AdapterView.OnItemClickListener {
    private final ViewOpt activity;

    public OptOutItemClickListener(ViewOpt activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewOpt.selectedIndex = position;
        OptOutSite site = (OptOutSite) parent.getItemAtPosition(position);
        // The address is parsed as it stands; the app that opens it is whichever handles
        // ACTION_VIEW for that URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site.url)));
    }
}
