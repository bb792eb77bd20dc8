/*
 * Binds each OptOutSite to one inflated row layout, chosen at construction, whose row1 and row2
 * views take the name and the address.
 */
package com.garletra.reverselookup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * ViewOpt's rows: a site's name over its address.
 */
public class OptOutAdapter extends ArrayAdapter<OptOutSite> {
    private final int layout;

    public OptOutAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflated only when no recycled row is offered; a recycled row's texts are overwritten,
        // so nothing of its old site remains.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        OptOutSite site = getItem(position);
        ((TextView) view.findViewById(R.id.row1)).setText(site.name);
        ((TextView) view.findViewById(R.id.row2)).setText(site.url);
        return view;
    }
}
