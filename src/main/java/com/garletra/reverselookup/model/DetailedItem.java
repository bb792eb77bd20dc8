/*
 * Record of the main result for a number. Beyond its getters and setters it builds two display
 * strings: a trimmed location line and a combined line type, carrier and note block. Null and
 * whitespace-only fields count as absent in both.
 */
package com.garletra.reverselookup.model;

/**
 * The primary record of a number: name, location, line type, carrier and a note.
 */
public class DetailedItem implements ListRow {
    private String name;
    private String location;
    private String type;
    private String carrier;
    private String note;

    public DetailedItem() {
    }

    public DetailedItem(String name, String location, String type, String carrier, String note) {
        this.name = name;
        this.location = location;
        this.type = type;
        this.carrier = carrier;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The location line, or "" when there is none.
     */
    public String getDisplayText() {
        // Trimming means a location of "  DOVER DE " shows as "DOVER DE".
        return isBlank(location) ? "" : location.trim();
    }

    /**
     * The line type with the carrier in brackets, then the note, one per line. "" when all three
     * are empty.
     */
    public String getDisplayNote() {
        // Each part is trimmed and added only when present, so missing parts leave no stray
        // brackets or newlines.
        StringBuilder sb = new StringBuilder();
        if (!isBlank(type)) {
            sb.append(type.trim());
        }
        if (!isBlank(carrier)) {
            // The carrier is bracketed only when a type came before it: type "Mobile" with carrier
            // "Acme" gives "Mobile (Acme)", and carrier "Acme" alone gives "Acme".
            sb.append(sb.length() > 0 ? " (" + carrier.trim() + ")" : carrier.trim());
        }
        if (!isBlank(note)) {
            // The newline goes in only when something came before the note. "Mobile (Acme)" with
            // note "Spam" gives "Mobile (Acme)\nSpam", and the note alone gives "Spam".
            sb.append(sb.length() > 0 ? "\n" : "").append(note.trim());
        }
        return sb.toString();
    }

    private static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, so "   " is treated like null.
        return s == null || s.trim().isEmpty();
    }
}
