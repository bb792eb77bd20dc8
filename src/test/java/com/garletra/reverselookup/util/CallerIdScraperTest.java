/*
 * Pins down the static text rules of CallerIdScraper and, with the static HttpFetcher.fetch
 * mocked, its three page parsers. The rule tests call the helpers directly with edge-case inputs.
 * The parser test returns one HTML document from every fetch, holding a listing table, a record
 * overview and a keyed record, so each lookup reads its own part of the same page.
 */
package com.garletra.reverselookup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;

import com.garletra.reverselookup.model.ContactItem;
import com.garletra.reverselookup.model.ListRow;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerIdScraperTest {

    @Test
    public void carrierAndLineTypeRules() {
        // Whitespace gives an empty string, known carrier names map to short brand names and a
        // trailing ", Inc" is dropped. A trailing * is removed from a longer name, but a single
        // letter followed by * gives null.
        assertEquals("", CallerIdScraper.normalizeCarrier(" "));
        assertEquals("AT&T", CallerIdScraper.normalizeCarrier("CRICKET WIRELESS"));
        assertEquals("Verizon", CallerIdScraper.normalizeCarrier("Cellco Partnership dba Verizon"));
        assertEquals("Foo Tel", CallerIdScraper.normalizeCarrier("Foo Tel, Inc"));
        assertNull(CallerIdScraper.normalizeCarrier("X*"));
        assertEquals("Acme Telco", CallerIdScraper.normalizeCarrier("Acme Telco*"));

        // "mobile" wins over "landline" in the same text, and a partial "Land" still counts. A
        // type with no rule, or null, gives null.
        assertEquals("Wireless", CallerIdScraper.classifyLineType("mobile or landline"));
        assertEquals("Landline", CallerIdScraper.classifyLineType("Land"));
        assertEquals("Toll Free", CallerIdScraper.classifyLineType("toll free"));
        assertNull(CallerIdScraper.classifyLineType("voip"));
        assertNull(CallerIdScraper.classifyLineType(null));

        // CELL stays Wireless unless the carrier is the one these tests treat as wholesale, which
        // turns it into "Landline or VoIP". A null carrier keeps Wireless, and an empty type gives
        // null whatever the carrier.
        assertEquals("Landline or VoIP", CallerIdScraper.resolveLineType("CELL", "Level 3"));
        assertEquals("Wireless", CallerIdScraper.resolveLineType("CELL", "Verizon"));
        assertEquals("Wireless", CallerIdScraper.resolveLineType("CELL", null));
        assertNull(CallerIdScraper.resolveLineType("", "Verizon"));
    }

    @Test
    public void nameAndEntryRules() {
        // Only the upper-case form counts as a state suffix.
        assertTrue(CallerIdScraper.hasStateSuffix("SPRINGFIELD, IL"));
        assertFalse(CallerIdScraper.hasStateSuffix("Springfield, il"));

        // A place with a state suffix, a generic caller label and three one-letter words are all
        // rejected, while a short name joined by & passes.
        assertFalse(CallerIdScraper.isPlausibleName("SPRINGFIELD, IL"));
        assertFalse(CallerIdScraper.isPlausibleName("Wireless Caller"));
        assertFalse(CallerIdScraper.isPlausibleName("A B C"));
        assertTrue(CallerIdScraper.isPlausibleName("A&B"));
        assertTrue(CallerIdScraper.isPlausibleName("JOHN DOE"));

        // A null first argument and a realtime-info label are rejected. A person's name passes
        // with no second value or with a city and state, but fails with an area-code text or a
        // bare state, which the carrier name does pass with.
        assertFalse(CallerIdScraper.isUsableEntry(new ContactItem(null, "X", null)));
        assertFalse(CallerIdScraper.isUsableEntry(new ContactItem("Realtime Info", null, null)));
        assertTrue(CallerIdScraper.isUsableEntry(new ContactItem("AT&T", "NY", null)));
        assertTrue(CallerIdScraper.isUsableEntry(new ContactItem("JOHN DOE", null, null)));
        assertFalse(CallerIdScraper.isUsableEntry(new ContactItem("JOHN DOE", "Area code 555", null)));
        assertFalse(CallerIdScraper.isUsableEntry(new ContactItem("JOHN DOE", "NY", null)));
        assertTrue(CallerIdScraper.isUsableEntry(new ContactItem("JOHN DOE", "Springfield IL", null)));

        // Trace: + becomes a space, %20, %26 and %23 decode to a space, & and #, &amp; collapses
        // to &, and the dot after St is dropped. %26lt; decodes to &lt; and stays as it is.
        assertEquals("St Louis & Co #1", CallerIdScraper.cleanText("St.+Louis%20%26amp;%20Co%20%231"));
        assertEquals("&lt;", CallerIdScraper.cleanText("%26lt;"));
    }

    /** Wraps text in the tag that the keyed record source names with these bytes. */
    private static String tag(byte[] name, String text) {
        String t = new String(name);
        return "<" + t + ">" + text + "</" + t + ">";
    }

    @Test
    public void tableListingsAndRecordOverviewsParsePages() {
        String page = "<table>"
                + "<tr class='ss_tr_1'><td>1</td><td>John Q. Doe</td><td>Springfield, IL.</td></tr>"
                + "<tr class='ss_tr_2'><td>2</td><td>Realtime Information</td><td>Here</td></tr>"
                + "<tr class='ss_tr_3'><td>3</td><td>Mary Major</td><td></td></tr>"
                + "<tr class='other'><td>3</td><td>Not A Row</td><td>There</td></tr>"
                + "</table>"
                + "<div class='x record-overview col-md-5'><a>JANE ROE</a>"
                + "<span itemprop='streetAddress'>1 Main St</span><span itemprop='addressLocality'>Dover</span>"
                + "<span itemprop='addressRegion'>DE</span><span itemprop='postalCode'>19901</span></div>"
                + "<div class='record-age'><span class='active'>30-34</span></div>"
                + tag(new byte[]{105, 100}, "9") + tag(new byte[]{110, 97, 109, 101}, "ANN LEE")
                + tag(new byte[]{97, 100, 100, 114, 101, 115, 115, 49}, "");
        try (MockedStatic<HttpFetcher> fetcher = Mockito.mockStatic(HttpFetcher.class)) {
            // Every fetch, whatever its URL and other arguments, returns this same parsed page.
            // Closing the MockedStatic at the end of the try brings the real fetch back.
            fetcher.when(() -> HttpFetcher.fetch(anyString(), any(), any())).thenReturn(Jsoup.parse(page));
            CallerIdScraper scraper = new CallerIdScraper(RuntimeEnvironment.getApplication(), "5551234567");

            // Only the ss_tr_ rows are read, and the realtime-information row is dropped, which
            // leaves the first and third rows. Trailing dots in name and place are stripped, and
            // an empty cell gives an empty location.
            List<ListRow> rows = scraper.lookupTableListings();
            assertEquals(2, rows.size());
            assertEquals("John Q Doe", ((ContactItem) rows.get(0)).getName());
            assertEquals("Springfield, IL", ((ContactItem) rows.get(0)).getLocation());
            assertEquals("", ((ContactItem) rows.get(1)).getLocation());
            assertEquals("John Q Doe", scraper.getDisplayName());

            List<ListRow> overviews = scraper.lookupRecordOverviews();
            ContactItem jane = (ContactItem) overviews.get(0);
            assertEquals("JANE ROE", jane.getName());
            // The street and the locality are joined by a space, followed by ", ", the region, a
            // space and the postal code. The note is "Age Range: " plus the active age span.
            assertEquals("1 Main St Dover, DE 19901", jane.getLocation());
            assertEquals("Age Range: 30-34", jane.getNote());

            // A keyed record with a name and an empty street keeps the name.
            ContactItem keyed = (ContactItem) scraper.lookupKeyedRecord();
            assertEquals("ANN LEE", keyed.getName());
            assertNull(keyed.getLocation());
        }
    }
}
