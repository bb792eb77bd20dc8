/*
 * Immutable name and address pair, read directly by OptOutAdapter and by ViewOpt's click
 * listeners.
 */
package com.garletra.reverselookup;

/**
 * A site that explains how to have one's listing removed: its name and address.
 */
public class OptOutSite {
    final String name;
    final String url;

    public OptOutSite(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
