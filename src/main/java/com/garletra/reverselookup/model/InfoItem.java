/*
 * Immutable help row. Its title, text, int icon and index are all fixed by the constructor, and
 * only the title and text can be read back.
 */
package com.garletra.reverselookup.model;

/**
 * A help entry: a question and its answer.
 */
public class InfoItem implements ListRow {
    private final String title;
    private final String text;
    private final int icon;
    private final int index;

    public InfoItem(String title, String text, int icon, int index) {
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
