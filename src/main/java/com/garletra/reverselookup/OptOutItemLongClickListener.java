/*
 * Long-press listener for ViewOpt that records the position in selectedIndex and hands the site's
 * address to PhoneUtils.copyToClipboard.
 */
package com.garletra.reverselookup;

import android.view.View;
import android.widget.AdapterView;

import com.garletra.reverselookup.util.PhoneUtils;

/**
 * A long-pressed site becomes the selected one and its address is copied.
 */
public class OptOutItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ViewOpt activity;

    public OptOutItemLongClickListener(ViewOpt activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ViewOpt.selectedIndex = position;
        OptOutSite site = (OptOutSite) parent.getItemAtPosition(position);
        PhoneUtils.copyToClipboard(activity, site.url);
        // Returning true consumes the long press, so the list fires no click and opens no context
        // menu for it.
        return true;
    }
}
