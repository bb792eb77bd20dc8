/*
 * Row for a person or business tied to a number, with a shared comparator that sorts lists of
 * these rows by name.
 */
package com.garletra.reverselookup.model;

import java.util.Comparator;

/**
 * A person or business found for a number: a name, a location and an optional note.
 */
public class ContactItem implements ListRow {
    /**
     * Orders contact rows by name, ignoring case.
     */
    public static final Comparator<ListRow> BY_NAME = new Comparator<ListRow>() {
        @Override
        public int compare(ListRow a, ListRow b) {
            // Both rows are cast to ContactItem, so sorting a list that holds any other ListRow
            // throws ClassCastException, and a null name throws NullPointerException. Case is
            // ignored, so "amy" sorts before "Zed".
            return ((ContactItem) a).getName().compareToIgnoreCase(((ContactItem) b).getName());
        }
    };

    private String name;
    private String location;
    private String note;

    public ContactItem() {
    }

    public ContactItem(String name, String location, String note) {
        this.name = name;
        this.location = location;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNote() {
        return note;
    }
}
