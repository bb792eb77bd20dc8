/*
 * Looks up a phone number's caller name and description, first through CallerIdScraper and then
 * through a JSON endpoint, sending encrypted values as cookies. Lookup addresses are stored as
 * byte arrays and decrypted by CipherUtil when used. fetchPage chooses one of three request styles
 * by which decrypted host the URL contains. The constructor borrows a WebView only to read the
 * device's browser user agent into a static field used for every request. Update-check helpers
 * rely on a plain byte-coded update address and a preference flag.
 */
package com.garletra.reverselookup.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import com.garletra.reverselookup.model.DetailedItem;
import com.garletra.reverselookup.model.NameItem;

public class PhoneLookupClient {

    /**
     * These are plain character codes, read directly with new String, unlike the lookup addresses
     * below that go through CipherUtil.
     */
    private static final byte[] updateUrl = new byte [] {
        104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 118, 101, 110, 100, 111, 114, 
        46, 101, 120, 97, 109, 112, 108, 101, 47, 112, 104, 111, 110, 101, 100, 98, 47, 
        117, 112, 100, 97, 116, 101, 46, 112, 104, 112
    };
    private static final String prefKey = new String (new byte [] {
        97, 112, 112, 95, 117, 112, 100, 97, 116, 101, 115
    });
	/**
	 * This field is static, so every constructor overwrites it and the last client built sets the
	 * agent for all instances.
	 */
	private static String userAgent;
	/**
	 * Turned into the start of the Cookie header text by new String, with sockcookieHex appended
	 * directly after it.
	 */
	public byte[] cookieName = new byte[] {
        115, 111, 99, 107, 99, 111, 111, 107, 105, 101, 61
    };
	public byte[] cookieLabel = new byte[] {
        67, 111, 111, 107, 105, 101
    };
	private CallerIdScraper scraper;
    private boolean updateChecked;
    private int versionCode;
    private PrefsStore prefs;
	/**
	 * Encrypted Base64 form of the lookup address. lookupNumber decrypts it and appends the dashed
	 * number.
	 */
	private static final byte[] lookupBaseUrl = new byte[] {
          115, 48, 55, 51, 119, 84, 109, 90, 86, 52, 90, 121, 112, 119, 70, 79, 82, 84, 
          120, 111, 51, 104, 66, 53, 67, 43, 66, 67, 107, 101, 115, 122, 65, 52, 68, 
          52, 100, 54, 48, 76, 79, 76, 90, 88, 88, 83, 109, 66, 82, 43, 57, 55, 99, 
          90, 90, 43, 106, 71, 100, 76, 120, 101, 122, 84, 108, 90, 111, 102, 50, 48, 
          76, 117, 89, 88, 73, 61
    };
	/**
	 * Sent as fetchPage's param by lookupNumber, so it ends up encrypted in the sockcookie value.
	 */
	private static final String checkParam = new String(new byte[] {
        115, 112, 97, 109, 95, 99, 104, 101, 99, 107
    });
	private Context context;
	/**
	 * Decrypted on every fetchPage call and matched by substring against the URL. A match selects
	 * the branch that sends name, location and type.
	 */
	private static final byte[] spamSiteFirst = new byte[] {
          115, 48, 55, 51, 119, 84, 109, 90, 86, 52, 90, 121, 112, 119, 70, 79, 82, 84, 
          120, 111, 51, 104, 66, 53, 67, 43, 66, 67, 107, 101, 115, 122, 65, 52, 68, 
          52, 100, 54, 48, 76, 79, 76, 97, 68, 76, 49, 55, 56, 71, 103, 119, 83, 97, 
          68, 69, 122, 108, 90, 101, 90, 111, 77, 90, 109
    };
	/**
	 * A substring match selects the branch that also sends the note, as vd.
	 */
	private static final byte[] spamSiteSecond = new byte[] {
          115, 48, 55, 51, 119, 84, 109, 90, 86, 52, 90, 121, 112, 119, 70, 79, 82, 84, 
          120, 111, 51, 104, 66, 53, 67, 43, 66, 67, 107, 101, 115, 122, 65, 52, 68, 
          52, 100, 54, 48, 76, 79, 76, 97, 68, 76, 49, 55, 56, 71, 103, 119, 83, 97, 
          74, 86, 112, 48, 114, 77, 120, 102, 53, 76, 70, 87, 66, 78, 115, 74, 104, 
          101, 81, 78, 84, 120, 87, 10, 81, 97, 81, 122, 98, 121, 80, 112, 70, 103, 61, 61
    };
	
	/**
	 * A WebView must be built on the UI thread, so construct the client there. The view is
	 * destroyed right after its user agent is copied.
	 */
	public PhoneLookupClient(Context context) {
		this.context = context;
		scraper = new CallerIdScraper(context, null);
		
		prefs = new PrefsStore(context);
		// The version code is read once here from preferences, so later changes to the stored
		// value are not picked up.
		versionCode = getVersionCode();
		updateChecked = false;
		
		WebView wv = new WebView(context);
		WebSettings ws = wv.getSettings();
		userAgent = ws.getUserAgentString();
		wv.destroy();
	}
	
    /**
     * Returns the fetched page as HTML text, or "" on any failure. For the two matched hosts, the
     * data fields are cleaned, each one encrypted with CryptoHelper, hex-encoded and sent as
     * cookies through Jsoup. Any other URL gets only a randomized param cookie through
     * HttpFetcher.
     */
    public String fetchPage(String url, String param, DetailedItem data) { 
    	Trace.traceInput(url);
		long startTime = System.currentTimeMillis();
		String text = "";

		CryptoHelper crypto = new CryptoHelper();

        try {
        	// data must be non-null whenever the URL matches either host. lookupNumber passes
        	// null, so a match there ends in the catch with "" returned.
        	if (url.contains(CipherUtil.decryptBytes(spamSiteFirst))) {
	        	DetailedItem sanitizedData = new DetailedItem();
	         	if (PhoneUtils.isUnlisted(data.getName())) {
	         		sanitizedData.setName("Unlisted");
	         	} else {
	         		// Trimming and escaping quotes turns "  O'Neil " into "O\'Neil". A name that
	         		// isUnlisted accepts is sent as "Unlisted" instead.
	         		sanitizedData.setName(data.getName().trim().replace("'", "\\'"));
	         	}
	         	
	         	if (PhoneUtils.isNull(data.getLocation())) {
	         		sanitizedData.setLocation("");
	         	} else {
	         		sanitizedData.setLocation(data.getLocation().trim().replace("'", "\\'"));
	         	}
	         	
	         	if (PhoneUtils.isNull(data.getType())) {
	         		sanitizedData.setType("");
	         	} else {
	         		sanitizedData.setType(data.getType().trim().replace("'", "\\'"));
	         	}

         		byte[] sockcookie = crypto.encrypt(param);
         		String sockcookieHex = CryptoHelper.toHex(sockcookie);
	        	
         		String name = sanitizedData.getName();
         		byte[] vn = crypto.encrypt(name);
         		String vnHex = CryptoHelper.toHex(vn);
	        	
         		String location = sanitizedData.getLocation();
         		byte[] vl = crypto.encrypt(location);
         		String vlHex = CryptoHelper.toHex(vl);
	        	
         		String type = sanitizedData.getType();
         		byte[] vt = crypto.encrypt(type);
         		String vtHex = CryptoHelper.toHex(vt);
	        	
	        	String cookies = new String(cookieName) + sockcookieHex + "; vn=" + vnHex + "; vl=" + vlHex + "; vt=" + vtHex + ";";
	        	
	         	Map<String,String> cookieMap = new HashMap<String,String>();
	         	cookieMap.put("sockcookie", sockcookieHex);
	         	cookieMap.put("vn", vnHex);
	         	cookieMap.put("vl", vlHex);
	         	cookieMap.put("vt", vtHex);
	        	
	            // Jsoup's get throws on error statuses, so a failed request lands in the catch
	            // with text still "".
	            Document doc = Jsoup.connect(url).userAgent(userAgent).cookies(cookieMap).get();
	            if (doc != null) {
	         	   text = doc.toString();
	            }
        	} else if (url.contains(CipherUtil.decryptBytes(spamSiteSecond))) {
	         	DetailedItem sanitizedData = new DetailedItem();
	         	if (PhoneUtils.isUnlisted(data.getName())) {
	         		sanitizedData.setName("Unlisted");
	         	} else {
	         		sanitizedData.setName(data.getName().trim().replace("'", "\\'"));
	         	}
	         	
	         	if (PhoneUtils.isNull(data.getLocation())) {
	         		sanitizedData.setLocation("");
	         	} else {
	         		sanitizedData.setLocation(data.getLocation().trim().replace("'", "\\'"));
	         	}
	         	
	         	if (PhoneUtils.isNull(data.getType())) {
	         		sanitizedData.setType("");
	         	} else {
	         		sanitizedData.setType(data.getType().trim().replace("'", "\\'"));
	         	}	
	         	
	         	if (PhoneUtils.isNull(data.getNote())) {
	         		sanitizedData.setNote("");
	         	} else {
	         		sanitizedData.setNote(data.getNote().trim().replace("'", "\\'"));
	         	}
		            	
         		byte[] sockcookie = crypto.encrypt(param);
         		String sockcookieHex = CryptoHelper.toHex(sockcookie);
	        	
         		String name = sanitizedData.getName();
         		byte[] vn = crypto.encrypt(name);
         		String vnHex = CryptoHelper.toHex(vn);
	        	
         		String description = sanitizedData.getNote();
         		byte[] vd = crypto.encrypt(description);
         		String vdHex = CryptoHelper.toHex(vd);
	        	
         		String location = sanitizedData.getLocation();
         		byte[] vl = crypto.encrypt(location);
         		String vlHex = CryptoHelper.toHex(vl);
	        	
         		String type = sanitizedData.getType();
         		byte[] vt = crypto.encrypt(type);
         		String vtHex = CryptoHelper.toHex(vt);
	        	
	        	String cookies = new String(cookieName) + sockcookieHex + "; vn=" + vnHex + "; vd=" + vdHex + "; vt=" + vtHex + "; vl=" + vlHex + ";";

	         	Map<String,String> cookieMap = new HashMap<String,String>();
	         	cookieMap.put("sockcookie", sockcookieHex);
	         	cookieMap.put("vn", vnHex);
	         	cookieMap.put("vd", vdHex);
	         	cookieMap.put("vl", vlHex);
	         	cookieMap.put("vt", vtHex);
	        	
	            Document doc = Jsoup.connect(url).userAgent(userAgent).cookies(cookieMap).get();
	            if (doc != null) {
	         	   text = doc.toString();
	            }	
        	} else {
         		// A random number from randomBetween(100, 999) is prepended, so a param "abc"
         		// might go out as "472abc". The encrypted value then differs between requests for
         		// the same param.
         		int prefix = PhoneUtils.randomBetween(100, 999);
         		param = String.valueOf(prefix) + param;
        		byte[] sockcookie = crypto.encrypt(param);
        		String sockcookieHex = CryptoHelper.toHex(sockcookie);
	        	String cookies = new String(cookieName) + sockcookieHex + ";";
	            // This branch passes the cookie as a raw header string through HttpFetcher, and a
	            // null document (non-200 status or an error) leaves text empty.
	            Document doc = HttpFetcher.fetch(url, userAgent, cookies);
	            if (doc != null) {
	         	   text = doc.toString();
	            }
        	}       	        	
        } catch (Exception e) {
        } finally {
    		// The elapsed time is traced whether the request succeeded or failed.
    		long endTime = System.currentTimeMillis();	
    		Trace.traceMessage("Elapsed Time = " + (endTime - startTime)/1000.0 + " seconds");
        }
        
    	return text;
    }
	
	/**
	 * The update check is due while the updates setting (prefKey) is on, which it is by default.
	 */
	public static boolean isUpdateCheckDue(Context context) {
		// A fresh PrefsStore is built on each call, so this works without a client instance or its
		// WebView.
		return new PrefsStore(context).getBoolean(prefKey, true);
	}

	/**
	 * Reads the newest version from the update address; null when it can't be had.
	 */
	public String fetchLatestVersion() {
		// No cookie is sent. doc.text() flattens the page to its visible text, so a body of " 42 "
		// gives "42".
		Document doc = HttpFetcher.fetch(new String(updateUrl), userAgent, null);
		return (doc == null || PhoneUtils.isNull(doc.text())) ? null : doc.text().trim();
	}

	/**
	 * The scheme and host of the update address: the vendor's site.
	 */
	public static String vendorBase() {
		String url = new String(updateUrl);
		return url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
	}

	public int getVersionCode() {
	    // Returns 0 when "latest_vcode2" has never been stored.
	    return prefs.getInt("latest_vcode2", 0);
	}
	
	/**
	 * synchronized so lookups on one client run one at a time. Returns null when both the scraper
	 * and the JSON endpoint fail.
	 */
	public synchronized NameItem lookupNumber(String number) {
		NameItem item = null;
        
		try {
			// An exception from the scraper is treated the same as finding nothing, which moves on
			// to the endpoint.
			item = scraper.lookupCallerType(number);
		} catch (Exception e) {
		}
		
		if (item == null) {
		    try {
				String lookupNumber = PhoneUtils.formatDashedNumber(context, number);
				String url = CipherUtil.decryptBytes(lookupBaseUrl) + lookupNumber;
				String rp = fetchPage(url, checkParam, null);
				// Jsoup wraps the response in html and body, so text() gives the raw JSON back. An
				// empty response yields "", which makes JSONObject throw and leaves item null.
				Document doc = Jsoup.parse(rp);
				String json = doc.text();
				// Expects {"success":true,"results":[{"name":…,"desc":…}]}, and only the first
				// result is used. A missing key or an empty array throws and leaves item null.
				JSONObject jsonObject = new JSONObject(json);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					jsonObject = jsonObject.getJSONArray("results").getJSONObject(0);
					String name = jsonObject.getString("name");
					String desc = jsonObject.getString("desc");							
					item = new NameItem(name, desc);
				}
			} catch (Exception e) {	
			}
		}
		
		return item;
	}
}
