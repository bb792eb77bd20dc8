/*
 * Immutable record of one call-log row, whose package-private fields CallLogAdapter reads to draw
 * it and CallLogItemClickListener reads for the number.
 */
package com.garletra.reverselookup;

/**
 * One call of ViewCallLog's list: its type icon, number, cached name and label.
 */
public class CallLogEntry {
    /**
     * A drawable resource id, handed to ImageView.setImageResource.
     */
    final int icon;
    final String number;
    final String name;
    final String label;

    public CallLogEntry(int icon, String number, String name, String label) {
        this.icon = icon;
        this.number = number;
        this.name = name;
        this.label = label;
    }
}
