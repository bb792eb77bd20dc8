/*
 * Immutable action row that pairs an id with a label and a Drawable icon. Its fields are fixed
 * when it is built.
 */
package com.garletra.reverselookup.model;

import android.graphics.drawable.Drawable;

/**
 * A tappable action row. The id says what it opens: 0 the extended search, 4 to 9 the search
 * engines of PhoneUtils.openSearchEngine.
 */
public class IconTextItem implements ListRow {
    private final int id;
    private final String text;
    private final Drawable icon;

    public IconTextItem(int id, String text, Drawable icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }
}
