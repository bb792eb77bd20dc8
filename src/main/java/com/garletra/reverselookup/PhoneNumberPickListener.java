/*
 * Dialog item listener holding the offered numbers; which is the tapped item's index, so the array
 * must be in the dialog's item order.
 */
package com.garletra.reverselookup;

import android.content.DialogInterface;

/**
 * The "Choose One..." dialog's items: the picked number fills ViewMain's field.
 */
public class PhoneNumberPickListener implements DialogInterface.OnClickListener {
    private final ViewMain activity;
    private final String[] numbers;

    public PhoneNumberPickListener(ViewMain activity, String[] numbers) {
        this.activity = activity;
        this.numbers = numbers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewMain.numberField.setText(numbers[which]);
    }
}
