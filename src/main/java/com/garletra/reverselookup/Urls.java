/*
 * Path constants are kept as byte arrays and joined to PhoneLookupClient.vendorBase() by get,
 * which every lookup task calls before appending ViewSearch.cphNumber.
 */
package com.garletra.reverselookup;

import com.garletra.reverselookup.util.PhoneLookupClient;

/**
 * ViewSearch's pages, kept as bytes like the other strings of the app. They are paths on the
 * vendor's site, the host of PhoneLookupClient's update address.
 */
public class Urls {
    static final byte[] NUMBER_SEARCH_URL = {47, 115, 101, 97, 114, 99, 104, 47};
    static final byte[] PAGE_URL = {47, 114, 101, 115, 117, 108, 116, 115};
    static final byte[] OWNER_URL = {47, 108, 111, 111, 107, 117, 112, 47, 111, 119, 110, 101, 114, 47};
    static final byte[] DETAILS_URL = {47, 108, 111, 111, 107, 117, 112, 47, 100, 101, 116, 97, 105, 108, 115, 47};
    static final byte[] CARRIER_URL = {47, 108, 111, 111, 107, 117, 112, 47, 99, 97, 114, 114, 105, 101, 114, 47};
    static final byte[] TYPE_URL = {47, 108, 111, 111, 107, 117, 112, 47, 116, 121, 112, 101, 47};
    static final byte[] EXTRAS_URL = {47, 108, 111, 111, 107, 117, 112, 47, 101, 120, 116, 114, 97, 115, 47};

    /**
     * Decodes the path with the platform default charset on every call and concatenates it to
     * vendorBase() without adding or removing any separator.
     */
    static String get(byte[] path) {
        return PhoneLookupClient.vendorBase() + new String(path);
    }
}
