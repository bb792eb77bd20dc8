/*
 * Mutable pair of two strings. It is not a ListRow. In RATest one serves as the spam result: its
 * name shows as a list row and its address in the spam message view.
 */
package com.garletra.reverselookup.model;

/**
 * A caller name with a second text, such as a call category or a spam description.
 */
public class NameItem {
    private String name;
    private String address;

    public NameItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
