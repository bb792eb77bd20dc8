/*
 * Looks up one phone number against several web sources and folds what they report into one shared
 * DetailedItem holding name, location, line type and carrier. Each lookup checks its own
 * PrefsStore switch, appends the number in ten-digit or dashed form to an endpoint decrypted by
 * CipherUtil, fetches the page through HttpFetcher and reads fields with jsoup CSS selectors. The
 * set helpers write the shared record in fixed ways: name through setNameIfUnlisted only while
 * none is stored, location only while empty, type and carrier only from non-null values. Because
 * of this, the order in which callers run the lookups decides which source's name and location
 * stick. isWireless re-runs the area-code/exchange lookup and reads the stored type, and static
 * helpers normalize carriers, classify line types and filter implausible names.
 */
package com.garletra.reverselookup.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garletra.reverselookup.model.ContactItem;
import com.garletra.reverselookup.model.DetailedItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.NameItem;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance is bound to one number at construction, and every lookup except lookupCallerType
 * queries that stored number. The lookups are synchronized on the instance, so calls on one
 * scraper run one at a time.
 */
public class CallerIdScraper
{
    // Encrypted endpoints.
    public static byte[] nxxSearchUrl = {115,48,55,51,119,84,109,90,86,52,89,52,99,100,55,121,55,43,73,53,99,48,55,70,80,111,67,107,87,79,51,82,90,77,79,84,69,84,107,121,111,56,109,98,54,102,97,84,105,55,119,51,65,56,81,82,66,67,55,114,86,78,80,85};
    /**
     * For each array that a lookup uses, CipherUtil.decryptBytes turns it into the URL prefix, and
     * the number is appended right after it.
     */
    public static byte[] callerLookupUrl = {121,79,79,70,99,81,117,81,65,111,111,71,104,122,86,83,103,103,90,48,109,52,77,70,73,52,106,53,90,53,104,103,102,99,80,75,66,53,69,100,97,52,70,109,115,113,72,43,100,117,98,53,84,119,61,61};
    byte[] listingUrl = {98,69,79,83,86,71,80,65,113,67,107,47,108,85,122,82,65,85,101,68,84,74,80,69,112,115,84,54,89,57,53,113,82,66,108,97,82,87,53,107,78,88,73,61};
    private String cityState;
    byte[] unusedEndpoint = {72,50,106,82,84,56,118,65,65,43,70,102,104,109,108,98,56,49,67,76,79,120,103,119,77,109,84,75,66,105,54,52,56,68,102,101,87,67,49,119,53,106,43,50,77,103,68,113,80,103,69,99,48,43,80,121,115,76,67,50,103,110,105,71,57,78,66,76,89,90,99,78,78,122,107,61};
    byte[] directoryUrl = {113,80,67,43,105,75,104,102,104,86,116,118,66,51,113,97,115,68,109,70,119,118,68,71,71,117,98,76,97,82,100,117,112,105,109,68,87,55,108,70,80,81,71,119,101,114,118,86,43,98,108,99,68,119,61,61};
    byte[] tableListingUrl = {115,48,55,51,119,84,109,90,86,52,89,71,85,113,80,80,81,48,119,122,97,69,112,86,76,112,113,57,106,122,110,109,54,114,105,66,54,71,47,85,43,49,77,88,118,97,70,67,48,109,48,51,90,109,76,66,97,78,107,88,119,57,73,115};
    byte[] unusedLookupUrl = {98,69,79,83,86,71,80,65,113,67,108,75,74,85,115,51,55,104,101,90,67,121,118,114,67,85,112,51,53,84,78,50,122,120,87,86,56,81,116,43,99,107,66,72,43,69,86,86,97,82,76,119,83,67,111,71,105,54,105,115,110,47,111,97,67,79,86,82,113,119,110,97,90,122,50,54,10,112,57,88,109,101,102,54,120,112,79,68,78,106,77,104,112,69,102,67,65};
    byte[] unusedSearchUrl = {80,70,52,81,57,114,73,89,51,98,90,43,107,65,116,80,48,49,122,57,120,118,114,102,107,81,112,52,54,57,48,52,82,65,88,73,100,117,98,117,105,80,111,61};
    byte[] callerIdUrl = {98,69,79,83,86,71,80,65,113,67,108,70,55,108,76,112,47,43,106,104,118,115,102,72,102,73,105,110,74,75,107,49};
    byte[] recordOverviewUrl = {98,69,79,83,86,71,80,65,113,67,107,97,67,119,54,121,102,115,88,80,70,81,110,101,68,88,117,76,51,48,71,71,74,108,107,112,76,79,109,75,118,56,111,61};
    byte[] keyedRecordUrl = {90,105,47,117,115,69,74,106,118,109,106,51,120,73,83,112,74,118,115,55,77,111,76,101,56,52,66,89,90,82,119,68,78,86,49,53,116,78,116,89,65,79,82,55,118,82,79,49,75,114,69,56,112,53,48,89,101,103,97,53,78,107,106,55,116,79,53,87,118,86,47,90,77,49,111,61};
    byte[] unusedQueryUrl = {98,69,79,83,86,71,80,65,113,67,110,89,43,90,105,80,76,83,81,116,80,115,120,88,116,102,84,100,54,111,112,78,108,73,49,101,88,114,104,90,110,50,120,101,51,76,115,84,104,100,116,70,72,55,116,65,51,119,105,116,115,80,101,120};
    byte[] peopleFinderUrl = {98,69,79,83,86,71,80,65,113,67,109,97,108,110,97,65,52,56,76,107,116,86,71,56,98,115,104,56,53,53,109,77,68,102,67,109,97,49,56,106,84,97,52,61};

    /**
     * Any candidate name containing one of these strings is accepted at once by isPlausibleName
     * and isUsableEntry, before their length checks.
     */
    static private final String[] acceptedSubstrings = {
        "&"
    };

    /**
     * Supplies both the per-source on/off switches and the user-agent choice read in the
     * constructor.
     */
    private PrefsStore settings;
    private Context context;
    /**
     * Starts false and is only ever set to true by lookupCallerType, so once raised it stays
     * raised for this instance.
     */
    private boolean found;
    private String userAgent;
    private String webViewUserAgent;
    /**
     * Accumulator shared by all lookups. It starts with null name and location, which
     * getDisplayName reports as "Unlisted".
     */
    private DetailedItem callerRecord;
    private String phoneNumber;

    /**
     * Runs the WebView probe below, so the Context passed in must be able to host a WebView.
     */
    public CallerIdScraper(Context c, String number) {
        context = c;
        settings = new PrefsStore(c);
        found = false;
        phoneNumber = number;
        callerRecord = new DetailedItem();
        callerRecord.setName(null);
        callerRecord.setLocation(null);

        // The WebView exists only to read its default user-agent string and is destroyed at once.
        WebView myWebView = new WebView(c);
        WebSettings webSettings = myWebView.getSettings();
        webViewUserAgent = webSettings.getUserAgentString();
        myWebView.destroy();

        // The user agent is picked once here and reused by every lookup except lookupKeyedRecord,
        // which sends UserAgents.agents[1] instead.
        if (settings.getBoolean("is_metro", false)) {
            userAgent = webViewUserAgent;
        } else {
            userAgent = UserAgents.getAgent();
        }
    }

    //// NXXLookup //// - Parses list and returns ContactItem object
    public synchronized ContactItem lookupNxxLocation()
    {
        String type = null;

        ContactItem result = null;
        ContactItem item = new ContactItem(null, null, null);
        // A disabled switch returns null. An enabled one always returns item, even when the fetch
        // or parsing fails, in which case its location is still null.
        boolean isFeatureEnabled = settings.getBoolean("src_ff", true);
        if (isFeatureEnabled) {
            try {
                String tenDigitNumber = PhoneUtils.toTenDigitNumber(context, phoneNumber);
                // The length test is on the raw phoneNumber, while the substrings come from
                // tenDigitNumber. If that form is shorter than ten characters, substring throws
                // and the catch leaves item empty.
                if (phoneNumber.length() >= 10) {
                    String npa = tenDigitNumber.substring(0, 3);
                    String nxx = tenDigitNumber.substring(3, 6);
                    String xblock = tenDigitNumber.substring(6, 10);
                    // For 5551234567 this gives npa 555, nxx 123 and thoublock 4567. The area code
                    // goes straight after the decrypted prefix, with no separator.
                    String fullUrl = CipherUtil.decryptBytes(nxxSearchUrl) + npa + "&nxx=" + nxx + "&thoublock=" + xblock + "&usaquerytype=Search+by+Number&cityname=";

                    Document doc = HttpFetcher.fetch(fullUrl, userAgent, null);
                    if (doc != null) {
                        Elements tables = doc.select("table");
                        if (tables.size() > 1) {

                            // Only the second table on the page holds the result. Cells 2, 3 and 4
                            // are city, state and carrier, and cell 5, when present, feeds
                            // resolveLineType.
                            Element resultsTable = tables.get(1);
                            Elements tds = resultsTable.select("td");
                            if (tds.size() >= 5) {
                                String city = tds.get(2).text(); // City
                                String state = tds.get(3).text(); // State
                                String carrier = normalizeCarrier(tds.get(4).text()); // Carrier
                                String llcr = tds.size() > 5 ? tds.get(5).text() : null;
                                type = resolveLineType(llcr, carrier);

                                // The location is uppercased, so "Austin" and "tx" give "AUSTIN,
                                // TX". Only the location goes into item, while carrier and type go
                                // only to the shared record.
                                item.setLocation(city.toUpperCase() + ", " + state.toUpperCase());
                                // These writes are what isWireless reads afterwards, so the line
                                // type must be stored here and not only in item.
                                setCarrier(carrier);
                                setCityState(city.toUpperCase() + ", " + state.toUpperCase());
                                setLineType(type);
                            }
                        }
                    }
                }

            } catch (Exception e) {

            }
            result = item;
        }
        return result;
    }

    //// Caller ID LOOKUP //// - Parses list and returns NameItem object
    public synchronized NameItem lookupCallerType(String number)
    {
        // Unlike the other lookups, this one queries the number passed in and not the number held
        // by the instance.
        NameItem info = new NameItem(null, null);

        try {

            if ( !settings.getBoolean("src_nt", true) ) {
                return null;
            }

            String fd = PhoneUtils.formatDashedNumber(context, number);
            String url = CipherUtil.decryptBytes(callerLookupUrl) + fd;
            Document doc = HttpFetcher.fetch(url, userAgent, null);
            if (doc != null) {
                // Collects every li under a ul whose class attribute is exactly callDetails.
                Elements resultDivs = doc.select("ul[class=callDetails]").select("li");
                for (Element e : resultDivs)
                {
                    // The marker test runs on the HTML of the whole list, not of e. Once any item
                    // starts with that marker, every item's text is run through this branch.
                    if (resultDivs.toString().contains("<li>Caller:")) {
                        // Both label kinds are stripped, so a call-type item that reaches this
                        // branch is left holding only its type text, which the name filter then
                        // judges.
                        String resCaller = e.text().replace("Caller:", "").replace("CALLER:", "").replace("Call type:", "").replace("Call Type:", "");
                        if (isPlausibleCallerName(resCaller)) {
                            info.setName(resCaller.trim());
                            // Writes the record name directly, replacing any name already stored,
                            // unlike setNameIfUnlisted.
                            callerRecord.setName(resCaller.trim());
                            setFound(true);
                        }
                    }

                    if (resultDivs.toString().contains("<li>Call type:")) {
                        String resType = e.text().replace("Call type:", "").replace("Call Type:", "").replace("CALL TYPE:", "");
                        // Type text that is empty or contains a digit is skipped.
                        if (!PhoneUtils.isNull(resType) && !PhoneUtils.containsDigit(resType)) {
                            String localType = classifyCallType(resType);
                            if (!PhoneUtils.isNull(localType)) {
                                info.setAddress(localType);
                                setFound(true);
                            }
                        }
                    }
                } // for loop

                // Returns null when neither field was filled. Otherwise found is set and the
                // partly filled item is returned.
                if (PhoneUtils.isNull(info.getName()) && PhoneUtils.isNull(info.getAddress())) {
                    return null;
                } else {
                    setFound(true);
                }

            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure is logged and reported as null, the same as finding nothing.
            e.printStackTrace();
            Trace.traceInput("" + e.getMessage());
            return null;
        }
        return info;
    }

    private String classifyCallType(String rawValue) {
        String callType = null;
        if (!PhoneUtils.isNull(rawValue)) {
            String normalized = rawValue.toLowerCase();
            // Matching ignores case and the first hit in this order wins: "Political survey" gives
            // "Political Call". Text matching none of the words gives null.
            callType = normalized.contains("debt") ? "Debt Collector"
                : normalized.contains("political") ? "Political Call"
                : normalized.contains("prank") ? "Scam Caller"
                : normalized.contains("survey") ? "Survey Call"
                : normalized.contains("telemarket") ? "Telemarketer"
                : null;
        }
        return callType;
    }

    private boolean isPlausibleCallerName(String text) {
        if (PhoneUtils.isNull(text)) {
            return false;
        }
        // Filter words are tested against the lowercased copy, so "UNKNOWN" is rejected the same
        // way as "unknown".
        String candidate = text.toLowerCase();

        // Filter names that have these values contained
        String[] filter = {
            "unavailable",
            "unlisted",
            "unknown",
            "prank",
            "telemarket",
            "?",
            "*",
            "[",
            "]",
            "&",
            "%",
            "$",
            "#",
            "@",
            "!",
            "+",
            "(",
            ")",
            ">",
            "<"
        };

        for (String current : filter) {
            if (candidate.contains(current)) {
                return false;
            }
        }

        // Return false if name has numbers
        if (PhoneUtils.containsDigit(text)) {
            return false;
        }

        // Return false if name is too short or too long
        if ((text.length() < 7) || (text.length() > 20)) {
            return false;
        }

        return true;
    }

    public void setFound(boolean value)
    {
        found = value;
    }

    public void setCityState(String value)
    {
        cityState = value;
    }

    /**
     * The check goes through getDisplayName, so a null stored name reaches PhoneUtils.isUnlisted
     * as the literal "Unlisted".
     */
    public void setNameIfUnlisted(String nameItem)
    {
        if (PhoneUtils.isUnlisted(getDisplayName())) {
            callerRecord.setName(nameItem);
        }
    }

    public void setNameIfPresent(String name)
    {
        if (!PhoneUtils.isNull(name)) {
            callerRecord.setName(name);
        }
    }

    /**
     * The first non-empty location wins, and later sources cannot replace it.
     */
    public void setLocationIfAbsent(String value)
    {
        if (PhoneUtils.isNull(callerRecord.getLocation())) {
            callerRecord.setLocation(value);
        }
    }

    /**
     * Null or empty values are ignored, so an earlier type survives a source that reports none.
     */
    public void setLineType(String value)
    {
        if (!PhoneUtils.isNull(value)) {
            callerRecord.setType(value);
        }
    }

    /**
     * Same rule as setLineType: a failed source never clears a stored carrier.
     */
    public void setCarrier(String value)
    {
        if (!PhoneUtils.isNull(value)) {
            callerRecord.setCarrier(value);
        }
    }

    public boolean getFound()
    {
        return found;
    }

    /**
     * Stays null until lookupNxxLocation parses a result table.
     */
    public String getCityState()
    {
        return cityState;
    }

    //// CALLERID LOOKUP //// - Parses HTML and returns ContactItem object
    public synchronized ListRow lookupCallerId()
    {
        // Unlike the list lookups, this returns an empty ContactItem, not null, when the switch is
        // off or parsing fails.
        ContactItem item = new ContactItem();
        try {

            if (settings.getBoolean("src_wc", true)) {

                String td = PhoneUtils.toTenDigitNumber(context, phoneNumber);
                String fullUrl = CipherUtil.decryptBytes(callerIdUrl) + td;
                Document doc = HttpFetcher.fetch(fullUrl, userAgent, null);
                if (doc != null) {

                    Elements divs = doc.select("div[id=callerid]");
                    // jsoup's first() gives null when nothing matches, so a missing heading throws
                    // here. The catch then returns item as it was before this point, still empty.
                    String name = divs.select("h2").first().text();
                    String loc = divs.select("h3[class=location]").first().text();

                    // Filter location
                    String carrier = null;
                    if (loc != null) {
                        // Toll-free text is a number class and not a place: it is moved uppercased
                        // into carrier and the location is dropped.
                        if (loc.toLowerCase().contains("toll free")) {
                            carrier = loc.toUpperCase();
                            loc = null;
                        }
                        if (loc != null) {
                            // A location of three characters or fewer is discarded, e.g. "USA".
                            if (loc.length() <= 3) {
                                loc = null;
                            }
                        }
                    }

                    // The line type comes from the alt text of the first img whose class starts
                    // with "symbol".
                    String type = classifyLineType(divs.select("img[class^=symbol]").first().attr("alt"));

                    item = new ContactItem(name, loc, null);
                    setCarrier(carrier);
                    setLineType(type);

                    // Passing null to setLocationIfAbsent leaves an empty record location empty,
                    // so only a surviving location changes anything.
                    if (loc != null) {
                        setLocationIfAbsent(loc.toUpperCase());
                    } else {
                        setLocationIfAbsent(loc);
                    }

                    // The name is stored only when it is non-empty, the record still reads as
                    // unlisted and isPlausibleName accepts it.
                    if (!PhoneUtils.isNull(name)) {
                        if (PhoneUtils.isUnlisted(getDisplayName())) {
                            if (isPlausibleName(name)) {
                                setNameIfUnlisted(name);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
        return item;
    }

    //// LISTING LOOKUP //// - Parses list and returns ContactItem list
    public synchronized List<ListRow> lookupListings()
    {
        List<ListRow> rows = new ArrayList<ListRow>();
        try {
            // Disabled returns null, as do no results and failures, so callers must handle null
            // rather than an empty list.
            if (!settings.getBoolean("src_fo", true)) {
                return null;
            }

            String fd = PhoneUtils.formatDashedNumber(context, phoneNumber);
            String fullUrl = CipherUtil.decryptBytes(listingUrl) + fd;
            Document doc = HttpFetcher.fetch(fullUrl, userAgent, null);

            if (doc != null) {
                // Matches each div whose id starts with list_item_.
                Elements resultDivs = doc.select("div[id^=list_item_]");
                // This pass reads addresses from adr_b blocks. An entry without one throws inside
                // the inner try and is skipped for this pass only.
                if (resultDivs.size() > 0) {
                    for (Element e : resultDivs) {
                        try {
                            String name = e.select("div[class=cname]").first().text();
                            String address = e.select("div[class=adr_b]").first().text();
                            rows.add(new ContactItem(name, address, null));
                            setNameIfUnlisted(name);
                            setLocationIfAbsent(address);
                        } catch (Exception eb) {
                        }
                    } // for
                }
                // A second pass over the same entries reads adr_p blocks, so an entry holding both
                // kinds yields two rows, with all adr_b rows listed first.
                if (resultDivs.size() > 0) {
                    for (Element e : resultDivs) {
                        try {
                            String name = e.select("div[class=cname]").first().text();
                            String address = e.select("div[class=adr_p]").first().text();
                            rows.add(new ContactItem(name, address, null));
                            setNameIfUnlisted(name);
                            setLocationIfAbsent(address);
                        } catch (Exception eb) {
                        }
                    } // for
                }
            }
            if (rows.size() > 0) {
                return rows;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    //// DIRECTORY LOOKUP //// - Parses list and returns ContactItem list
    public synchronized List<ListRow> lookupDirectory()
    {
        List<ListRow> rows = new ArrayList<ListRow>();
        try {
            if ( !settings.getBoolean("src_td", true) ) {
                return null;
            }

            String td = PhoneUtils.toTenDigitNumber(context, phoneNumber);
            String fullUrl = CipherUtil.decryptBytes(directoryUrl) + td;
            Document doc = HttpFetcher.fetch(fullUrl, userAgent, null);

            if (doc != null) {
               // The class attribute must equal directorio exactly, so an li carrying extra
               // classes is not matched.
               Elements resultDivs = doc.select("li[class=directorio]");

                for (Element e : resultDivs)
                {
                    // There is no per-item try here, so one entry lacking h3 or p sends control to
                    // the outer catch, and rows already collected are lost as the method returns
                    // null.
                    String name = e.select("h3").first().text();
                    // Dots are stripped from the address, so "Main St." becomes "Main St". This
                    // lookup never writes the shared record.
                    String address = e.select("p").first().text().replace(".", "");
                    rows.add(new ContactItem(name, address, null));
                }
            }
            if (rows.size() > 0) {
                return rows;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    //// TABLE LISTING LOOKUP //// - Parses table rows and returns ContactItem list
    public synchronized List<ListRow> lookupTableListings()
    {
        List<ListRow> rows = new ArrayList<ListRow>();
        try {

            if ( !settings.getBoolean("src_ok", true) ) {
                return null;
            }

            String td = PhoneUtils.toTenDigitNumber(context, phoneNumber);
            String fullUrl = CipherUtil.decryptBytes(tableListingUrl) + td;

            Document doc = HttpFetcher.fetch(fullUrl, userAgent, null);
            if (doc != null)
            {
                // Reads only table rows whose class starts with ss_tr_.
                Elements tRows = doc.select("tr[class^=ss_tr_]");

                for (Element row : tRows)
                {
                    // Cells 1 and 2 are read without a size check, so a row with fewer than three
                    // cells makes the whole lookup return null.
                    Elements tds = row.select("td");
                    // Get callerid listings
                    String name = tds.get(1).text().replace(".", "").trim();
                    if (isPlausibleName(name)) {
                        setNameIfUnlisted(name);
                    }
                    String location = tds.get(2).text().replace(".", "");
                    // Location fallback order: the row's cell, then the stored record location. If
                    // still empty it becomes "" when no type is stored or for Landline or Wireless
                    // types, or the type text itself.
                    if (location.toLowerCase().contains("queried") || (PhoneUtils.isNull(location))) {
                        location = getRecordLocation();
                    }
                    if (PhoneUtils.isNull(location)) {
                        if (PhoneUtils.isNull(getRecordType()) || getRecordType().contains("Landline") || getRecordType().contains("Wireless")) {
                            location = "";
                        } else {
                            location = getRecordType();
                        }
                    }

                    // Rows naming the source's own placeholder text are left out of the results.
                    // isPlausibleName has already rejected that text, so it never reached the
                    // record either.
                    if (!name.toLowerCase().contains("realtime information")) {
                        rows.add(new ContactItem(name, location, null));
                        Trace.traceMessage(name + " --> " + location);
                    }

                    Trace.traceMessage("location=" + location);
                }
            }

            if (rows.size() > 0) {
                return rows;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    //// RECORD OVERVIEW LOOKUP //// - Parses HTML and returns ContactItem list
    public synchronized List<ListRow> lookupRecordOverviews()
    {
        List<ListRow> rows = new ArrayList<ListRow>();
        try {

            if ( !settings.getBoolean("src_tt", true) ) {
                return null;
            }

            String fd = PhoneUtils.formatDashedNumber(context, phoneNumber);
            String url = CipherUtil.decryptBytes(recordOverviewUrl) + fd;
            Document doc = HttpFetcher.fetch(url, userAgent, null);

            if (doc != null) {

                // The $= match applies to the whole class attribute string, so the two classes
                // must appear last and in this order.
                Elements divs = doc.select("div[class$=record-overview col-md-5]");
                Elements ageDivs = doc.select("div[class*=record-age]");
                // i pairs the i-th overview with the i-th active span found across all age blocks,
                // purely by position.
                int i = 0;

                for (Element div : divs ) {

                    String name = div.select("a").first().text();
                    // Builds "STREET CITY, ST ZIP". A missing span throws to the outer catch, and
                    // the whole list comes back null.
                    String address = div.select("span[itemprop=streetAddress]").first().text() + " " + div.select("span[itemprop=addressLocality]").first().text()
                            + ", " + div.select("span[itemprop=addressRegion]").first().text() + " " + div.select("span[itemprop=postalCode]").first().text();

                    String extras = "";

                    try {
                        // When there are fewer active spans than overviews, get throws here and
                        // the catch leaves extras empty instead of failing the row.
                        Element ageSpan = ageDivs.select("span[class=active]").get(i);

                        if (ageSpan.hasText()) {
                            extras = ageSpan.text();
                            if (!PhoneUtils.isNull(extras)) {
                                // Only range-like text is kept: "30-34" gives "Age Range: 30-34",
                                // while "45" gives an empty string.
                                if (extras.contains("+") || extras.contains("-")) {
                                    extras = "Age Range: " + extras;
                                } else {
                                    extras = "";
                                }
                            } else {
                                extras = "";
                            }
                        } else {
                            extras = "";
                        }
                    } catch (Exception ei) {
                        extras = "";
                        Trace.traceInput("error=" + ei.getMessage());
                    }

                    rows.add(new ContactItem(name, address, extras));
                    Trace.traceMessage(name + " --> " + address + " extras-->" + extras);
                    i++;
                }
            }

            if (rows.size() > 0) {
                return rows;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    //// KEYED RECORD LOOKUP //// - Parses tagged response and returns ContactItem object
    public synchronized ListRow lookupKeyedRecord()
    {
        // Stays null when the switch is off, so that case also returns null.
        ContactItem item = null;
        try {

            if ( settings.getBoolean("src_br", true) ) {

                String td = PhoneUtils.toTenDigitNumber(context, phoneNumber);
                // The key is read from the src_bc preference, passed through CipherUtil.decrypt
                // and sent as the third argument to HttpFetcher.fetch.
                String key = CipherUtil.decrypt(settings.getString("src_bc", "mAnAwUZw2pIy1R3C70xZdAtsqlSnft0P"));

                String fullUrl = CipherUtil.decryptBytes(keyedRecordUrl) + td;
                Document doc = HttpFetcher.fetch(fullUrl, UserAgents.agents[1], key);

                // Build string values
                String recordTag = new String(new byte[]{105, 100});
                String nameTag = new String(new byte[]{110, 97, 109, 101});
                String streetTag = new String(new byte[]{97, 100, 100, 114, 101, 115, 115, 49});
                String cityTag = new String(new byte[]{99, 105, 116, 121});
                String stateTag = new String(new byte[]{115, 116, 97, 116, 101});
                String zipTag = new String(new byte[]{122, 105, 112});

                // Return object if exists
                if (doc != null) {
                    // The record's opening element must appear after index 0 of the serialized
                    // document, otherwise the method returns null.
                    if (doc.toString().indexOf("<" + recordTag + ">") > 0) {

                        // Each field is the text between its opening and closing tags, searched
                        // over a freshly serialized copy of the whole document.
                        String rname = PhoneUtils.substringBetween(doc.toString(), "<" + nameTag + ">", "</" + nameTag + ">");
                        String rstreet = PhoneUtils.substringBetween(doc.toString(), "<" + streetTag + ">", "</" + streetTag + ">");
                        String rcity = PhoneUtils.substringBetween(doc.toString(), "<" + cityTag + ">", "</" + cityTag + ">");
                        String rstate = PhoneUtils.substringBetween(doc.toString(), "<" + stateTag + ">", "</" + stateTag + ">");
                        String rzip = PhoneUtils.substringBetween(doc.toString(), "<" + zipTag + ">", "</" + zipTag + ">");

                        // The record is updated only while still unlisted. Its location has no
                        // comma ("1 Main St Austin TX 78701"), while the returned item's has one
                        // ("1 Main St Austin, TX 78701").
                        if (PhoneUtils.isUnlisted(getDisplayName())) {
                            setNameIfUnlisted(rname);
                            if (!PhoneUtils.isNull(rstreet)) {
                                setLocationIfAbsent(cleanText(rstreet + " " + rcity + " " + rstate + " " + rzip));
                            }
                        }

                        String rlocation = null;
                        // Without a street the location stays null, even when city, state and zip
                        // were found.
                        if (!PhoneUtils.isNull(rstreet)) {
                            rlocation = cleanText(rstreet + " " + rcity + ", " + rstate + " " + rzip);
                        }

                        item = new ContactItem(rname, rlocation, null);

                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception e) {

        }
        return item;
    }

    //// PEOPLE FINDER LOOKUP //// - Parses HTML and returns ContactItem object
    public synchronized ListRow lookupPeopleFinder()
    {
        ContactItem item = null;
        Document doc = null;

        try {

            if ( !settings.getBoolean("src_uspb", true)) {
                return null;
            }

            String fd = PhoneUtils.formatDashedNumber(context, phoneNumber);
            String fullUrl = CipherUtil.decryptBytes(peopleFinderUrl) + fd + "/detailed";

            // The result is not null-checked, so a failed fetch throws at the next select and the
            // outer catch returns null.
            doc = HttpFetcher.fetch(fullUrl, userAgent, null);

            Elements resultSectionDiv = doc.select("div[class=ls_contacts-people-finder-wrapper]");
            Element ageDiv = resultSectionDiv.select("h3[class=ls_number-text]").first();

            String name = "";
            String related = "";
            String age = "";
            // Name, location and related text each have their own catch, so a failure in one
            // leaves only that part at its "" default.
            try {
                if (ageDiv.hasText()) {
                    name = ageDiv.text();
                    // The header repeats the number, which is removed. "JOHN DOE, Age 45" then
                    // splits into name "JOHN DOE" and age "Age 45".
                    name = name.replace(PhoneUtils.formatParenthesizedNumber(context, phoneNumber), "").trim();

                    // Split off the age, which is appended to related
                    if (name.toLowerCase().replace(" ", "").contains(",age")) {
                        // The split is on every comma and only the first two pieces are kept:
                        // "JOHN DOE, Age 45" gives parse[1] " Age 45", which is trimmed to "Age
                        // 45".
                        String[] parse = name.split(",");
                        name = parse[0];
                        age = parse[1].replace(",", "").trim();
                    }
                }
            } catch (Exception ea) {

            }

            String location = "";
            try {
                Element resultDiv = doc.select("div[class=ls_contacts-block ls_contacts-group]").first();
                Element addressText = resultDiv.select("p[class=ls_contacts__text]").first();
                Element numberSpan = resultDiv.select("span").first();

                // This local hides the phoneNumber field for the rest of this block.
                String phoneNumber = "";
                try {
                    // Digits are split from the label: "Cell 5551234567" gives digits
                    // "5551234567", remainder "Cell " and result "Cell  5551234567".
                    phoneNumber = numberSpan.text().replaceAll("\\D+", ""); //numbers only
                    phoneNumber = numberSpan.text().replace(phoneNumber, "") + " " + phoneNumber;
                } catch (Exception e3) {

                }

                // Semicolons in the address become commas before the number text is appended.
                location = addressText.text().replace(";", ",") + " " + phoneNumber;
                location = location.trim();

                Trace.traceMessage("location=" + location);

            } catch (Exception eb) {

            }

            try {
                Elements relatedSpans = doc.select("span[itemprop=relatedTo]");
                // The prefix is 9 characters long, so the test below keeps the text only when the
                // spans add more than 4 characters. Span texts are joined with nothing between
                // them.
                related = "Related: ";
                for (Element relatedSpan : relatedSpans) {
                    related += relatedSpan.text();
                    Trace.traceInput("rel:" + relatedSpan.text());
                }

                if (related.length() > 13) {
                    // "Related: Ann,Bo" has 15 characters, passes the test and becomes "Related:
                    // Ann, Bo".
                    related = related.replace(",", ", ");
                } else {
                    related = "";
                }

                // The age is appended with no separator, giving "Related: Ann, BoAge 45", or just
                // "Age 45" when no related text survived.
                related += age;

            } catch (Exception ec) {
                related = "";
            }

            // Only the location reaches the shared record, and only while it is unlisted. The name
            // found here is never stored there.
            if (PhoneUtils.isUnlisted(getDisplayName())) {
               if (!PhoneUtils.isNull(location)) {
                   setLocationIfAbsent(location);
               }
            }

            item = new ContactItem(name, location, related);

        } catch (Exception e) {

        }
        return item;
    }

    /**
     * Each call makes a full network lookup. Because a null type is ignored on store, a failed
     * fetch leaves an older stored type to decide the answer.
     */
    public synchronized boolean isWireless() {
        lookupNxxLocation();
        if (PhoneUtils.isNull(callerRecord.getType())) {
            return false;
        } else {
            return (callerRecord.getType().toLowerCase().contains("wireless"));
        }
    }

    public String getDisplayName() {
        // "Unlisted" is what PhoneUtils.isUnlisted is asked about whenever no name is stored.
        return (PhoneUtils.isNull(callerRecord.getName())) ? "Unlisted" : callerRecord.getName();
    }

    public String getRecordLocation() {
        return callerRecord.getLocation();
    }

    public String getRecordType() {
        return callerRecord.getType();
    }

    public String getRecordCarrier() {
        return callerRecord.getCarrier();
    }

    /**
     * Returns the record's note field, which no method in this class sets.
     */
    public String getRecordSubtype() {
        return callerRecord.getNote();
    }

    public static String normalizeCarrier(String rawValue) {
        if (PhoneUtils.isNull(rawValue)) {
            return "";
        }
        // The lowercased copy is used only for matching. The last branch returns the original
        // casing.
        String carrier = rawValue.toLowerCase().replace("(not verified)", "").replace("*", "");

        // Known names map to fixed labels, checked in this order. Any other name containing a
        // comma keeps only its first segment, so "Acme Telecom, LLC" gives "Acme Telecom". Cleaned
        // text under three characters gives null, while empty input gives "" instead. In the final
        // branch the removal of "(not verified)" is case-sensitive.
        return carrier.contains("verizon") ? "Verizon"
            : (carrier.contains("cricket") || carrier.contains("at&t") || carrier.contains("cingular")) ? "AT&T"
            : carrier.contains("sprint") ? "Sprint"
            : carrier.contains("t-mobile") ? "T-Mobile"
            : carrier.contains(",") ? rawValue.split(",")[0].trim()
            : (carrier.length() < 3) ? null
            : rawValue.trim().replace("(not verified)", "").replace("*", "");
    }

    public static String classifyLineType(String value) {
        if (PhoneUtils.isNull(value)) {
            return null;
        }

        String normalized = value.toLowerCase();

        // Wireless words are tested first, so "Mobile landline" gives "Wireless". Each term is a
        // plain substring test, so "pcs" matches anywhere in the text.
        if (normalized.contains("wireless") || normalized.contains("mobile") || normalized.contains("cell") || normalized.contains("pcs")) {
            return "Wireless";
        } else if (normalized.contains("landline") || normalized.contains("land line") || normalized.startsWith("land") || normalized.contains("telco")) {
            return "Landline";
        } else if (normalized.contains("toll free")) {
            return "Toll Free";
        }
        return null;
    }

    public static String resolveLineType(String llcrvalue, String carrier) {
        if (!PhoneUtils.isNull(llcrvalue)) {
            // An empty carrier, one naming UNKNOWN, or one without "level" in any case has
            // llcrvalue classified by classifyLineType. Any other gives "Landline or VoIP".
            return (PhoneUtils.isNull(carrier) || carrier.contains("UNKNOWN") || !carrier.toLowerCase().contains("level"))
                ? classifyLineType(llcrvalue) : "Landline or VoIP";
        }
        // With no cell value, the result is null, and setLineType then keeps whatever type was
        // stored before.
        return null;
    }

    public static boolean hasStateSuffix(String listRef) {
        // The pattern is compiled on each call and needs a comma, one space and two capital
        // letters at the end: "SPRINGFIELD, IL" matches, while "Springfield, Il" and
        // "SPRINGFIELD,IL" do not. A null argument throws, so callers test for null first.
        Pattern statePattern = Pattern.compile("(.*), ([A-Z]{2}$)");
        Matcher m = statePattern.matcher(listRef);
        return m.find();
    }

    /**
     * Rejects empty input, "CITY, ST" strings and two known placeholder phrases. An accepted
     * substring accepts at once. Otherwise at least 4 non-space characters are needed, so "A B C"
     * (3) fails.
     */
    public static boolean isPlausibleName(String value) {
        if (PhoneUtils.isNull(value)) {
            return false;
        }

        // Filter names that have these values contained
        if (hasStateSuffix(value)) {
            return false;
        } else if (value.toLowerCase().contains("wireless call")) {
            return false;
        } else if (value.toLowerCase().contains("realtime info")) {
            return false;
        } else {
            for (String substringToSearchFor : acceptedSubstrings) {
                if (value.toLowerCase().contains(substringToSearchFor)) {
                    return true;
                }
            }

            // Name is too short
            if (value.replace(" ", "").length() > 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Takes a non-null item. An accepted substring returns true before the length and location
     * checks run. A null location is accepted, while "area code", "postcode" or a location of
     * three characters or fewer rejects the entry.
     */
    public static boolean isUsableEntry(ContactItem item) {
        String name = item.getName();
        if (PhoneUtils.isNull(name)) {
            return false;
        }

        // Filter names that have these values contained
        if (hasStateSuffix(name)) {
            return false;
        } else if (name.toLowerCase().contains("wireless call")) {
            return false;
        } else if (name.toLowerCase().contains("realtime info")) {
            return false;
        } else {
            // Search for these substrings in the record name
            for (String substringToSearchFor : acceptedSubstrings) {
                if (name.toLowerCase().contains(substringToSearchFor)) {
                    return true;
                }
            }
        }

        // Name is too short
        if (!(name.replace(" ", "").length() > 3)) {
            return false;
        }

        if (PhoneUtils.isNull(item.getLocation())) {
            return true;
        }

        String lowerLocation = item.getLocation().toLowerCase();

        // Return false if address is only an area code, a postcode or too short
        if ((lowerLocation.contains("area code"))
            || (lowerLocation.contains("postcode"))
            || (lowerLocation.length() <= 3)) {
            return false;
        }

        return true;
    }

    /**
     * Takes a non-null value. Order matters: "&lt;" and "&gt;" are removed before "%26" becomes
     * "&", so "%26lt;" ends as "&lt;". Dots go last, e.g. "St.+Louis" becomes "St Louis".
     */
    public static String cleanText(String value) {
        String s = value;
        s = s.replace("+", " ").replace("%20", " ").replace("&nbsp;", " ").replace("&NBSP;", " ").replace("%23", "#");
        s = s.replace("&lt;", "").replace("&LT;", "").replace("&gt;", "").replace("&GT;", "");
        s = s.replace("%26", "&").replace("&amp;", "&").replace("&AMP;", "&");
        s = s.replace("%22", "").replace("&quot;", "").replace("&QUOT;", "");
        s = s.replace("%27", "").replace("&apos;", "").replace("&APOS;", "");
        s = s.replace(".", "");
        return s;
    }

} // class
