/*
 * Item listener for ViewCallLog's list that ends the screen with the tapped call's number as its
 * result.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped call goes back to ViewMain as the "p_cl" extra.
 */
public class CallLogItemClickListener implements AdapterView.OnItemClickListener {
    private final ViewCallLog activity;

    public CallLogItemClickListener(ViewCallLog activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds only while the list is backed by an adapter of CallLogEntry items.
        CallLogEntry entry = (CallLogEntry) parent.getItemAtPosition(position);
        // setResult comes before finish, since a result set after finishing is not delivered to
        // the caller.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("p_cl", entry.number));
        activity.finish();
    }
}
