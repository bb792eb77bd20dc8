/*
 * Dialog listener that ignores which button fired and hands ViewMain to PhoneUtils.openPlayStore.
 */
package com.garletra.reverselookup;

import android.content.DialogInterface;

import com.garletra.reverselookup.util.PhoneUtils;

/**
 * The update dialog's Update button: opens the app's store page.
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private final ViewMain activity;

    public UpdateConfirmListener(ViewMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneUtils.openPlayStore(activity);
    }
}
