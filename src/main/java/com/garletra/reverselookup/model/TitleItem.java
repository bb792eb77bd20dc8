/*
 * Immutable header row that holds only its title text.
 */
package com.garletra.reverselookup.model;

/**
 * A header row.
 */
public class TitleItem implements ListRow {
    private final String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
