/*
 * Each array becomes a String through new String(...) at the point of use, as SearchHandler does
 * with NOT_FOUND, so it is decoded with the platform default charset.
 */
package com.garletra.reverselookup;

/**
 * ViewSearch's status texts, kept as bytes like the other strings of the app. The matched
 * carriers are wholesale VoIP carriers, whose numbers need a second look at their line type.
 */
public class Texts {
    /**
     * A text is changed by replacing its whole array; every element must stay within the byte
     * range of -128 to 127 and suit the charset used to decode it.
     */
    static final byte[] SEARCH_STATUS = {83, 101, 97, 114, 99, 104, 105, 110, 103, 46, 46, 46};
    static final byte[] WEB_SEARCH_STATUS = {83, 101, 97, 114, 99, 104, 105, 110, 103, 32, 116, 104, 101, 32, 119, 101, 98, 46, 46, 46};
    static final byte[] EXTRAS_STILL_LOOKING = {83, 116, 105, 108, 108, 32, 108, 111, 111, 107, 105, 110, 103, 32, 102, 111, 114, 32, 101, 120, 116, 114, 97, 115, 46, 46, 46};
    static final byte[] TYPE_STILL_LOOKING = {83, 116, 105, 108, 108, 32, 108, 111, 111, 107, 105, 110, 103, 32, 102, 111, 114, 32, 116, 104, 101, 32, 108, 105, 110, 101, 32, 116, 121, 112, 101, 46, 46, 46};
    static final byte[] NOT_FOUND = {78, 111, 116, 32, 70, 111, 117, 110, 100};
    static final byte[] MATCHED_CARRIER = {76, 69, 86, 69, 76, 32, 51, 32, 67, 79, 77, 77, 85, 78, 73, 67, 65, 84, 73, 79, 78, 83, 44, 32, 76, 76, 67};
    static final byte[] MATCHED_CARRIER_ALT = {66, 65, 78, 68, 87, 73, 68, 84, 72, 46, 67, 79, 77, 32, 67, 76, 69, 67, 44, 32, 76, 76, 67};
    static final byte[] MATCHED_CARRIER_PART = {76, 69, 86, 69, 76, 32, 51};
}
