/*
 * Closes the dialog it is attached to and stores nothing, so no choice of the user is remembered
 * here.
 */
package com.garletra.reverselookup;

import android.content.DialogInterface;

/**
 * The update dialog's Not now button: closes the dialog.
 */
public class UpdateDismissListener implements DialogInterface.OnClickListener {
    private final ViewMain activity;

    public UpdateDismissListener(ViewMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
