/*
 * Binds each CallLogEntry to one inflated row layout, whose id is given at construction and must
 * hold icon, row1 and row2 views.
 */
package com.garletra.reverselookup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewCallLog's rows: the call's type icon, its number, and its name with its label.
 */
public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {
    private final int layout;

    public CallLogAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated only when the list offers no recycled row; a recycled row keeps its views,
            // and every field is overwritten below.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // Name and label share row2, split by a newline; a null name or label is shown as the text
        // null, since string concatenation turns null into that word.
        CallLogEntry entry = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(entry.icon);
        ((TextView) view.findViewById(R.id.row1)).setText(entry.number);
        ((TextView) view.findViewById(R.id.row2)).setText(entry.name + "\n" + entry.label);
        return view;
    }
}
