/*
 * Passes the click to ViewMain.openContextMenu for the clicked button, so the menu shown is
 * whatever the activity builds for that view.
 */
package com.garletra.reverselookup;

import android.view.View;

/**
 * The Insert button: opens its menu (contacts or call log).
 */
public class InsertNumberClickListener implements View.OnClickListener {
    private final ViewMain activity;

    public InsertNumberClickListener(ViewMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openContextMenu(v);
    }
}
