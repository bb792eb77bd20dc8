/*
 * Mutable holder for one call log entry that can sit in a list as a ListRow: a name, a number, a
 * details text, an int image, the call time in milliseconds and an int call type. Every field
 * starts at null or zero until its setter runs, and nothing here checks or formats the values.
 */
package com.garletra.reverselookup.model;

/**
 * One call of the device's call log.
 */
public class CallItem implements ListRow {
    private String name;
    private String number;
    private String details;
    private int image;
    private long millis;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public void setType(int type) {
        this.type = type;
    }
}
