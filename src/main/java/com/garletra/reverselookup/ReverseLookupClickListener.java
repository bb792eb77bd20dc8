/*
 * Reads ViewMain's static numberField at click time and passes the text as typed, with the
 * activity as context, to PhoneUtils.lookUpNumber.
 */
package com.garletra.reverselookup;

import android.view.View;

import com.garletra.reverselookup.util.PhoneUtils;

/**
 * The Reverse Lookup button: looks up the number in ViewMain's field.
 */
public class ReverseLookupClickListener implements View.OnClickListener {
    private final ViewMain activity;

    public ReverseLookupClickListener(ViewMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PhoneUtils.lookUpNumber(activity, ViewMain.numberField.getText().toString());
    }
}
