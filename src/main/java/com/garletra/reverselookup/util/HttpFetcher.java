/*
 * Fetches a page over HTTP or HTTPS with a given user agent and optional cookie, and parses the
 * body with Jsoup into a Document. fetch picks the path by URL prefix. Both paths set 10-second
 * timeouts, ask the server to close the connection and read the body only on a 200 status. They
 * return null for any other status or exception. useDefaultTlsContext separately installs a TLS
 * socket factory as the default for later HttpsURLConnection instances.
 */
package com.garletra.reverselookup.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HttpFetcher {
	/**
	 * Written at the start of each fetch and read in its finally block for the elapsed-time trace.
	 * Being static, it is one value shared by every caller.
	 */
	static long startTime;
	
	public static Document fetch(String url, String userAgent, String cookie) {
        Document doc = null;
        Trace.traceInput(url);
        Trace.traceMessage(userAgent);
        // The test is case-sensitive. A URL starting with "HTTPS" takes fetchHttp, which still
        // works because its cast is to HttpURLConnection, the parent type.
        if (url.startsWith("https")) {
        	Trace.traceMessage("https");
        	doc = fetchHttps(url, userAgent, cookie);
        } else {
        	Trace.traceMessage("http");
        	doc = fetchHttp(url, userAgent, cookie);
        }

        return doc;
	}

    private static Document fetchHttps(String url, String userAgent, String cookie) {
    	BufferedReader bufferedReader = null;
    	startTime = System.currentTimeMillis();
        HttpsURLConnection sslcon = null;
        Document doc = null;
        
        try {
            URL address = new URL(url);
            sslcon = (HttpsURLConnection) address.openConnection();
            sslcon.setRequestProperty("User-agent", userAgent);
            if (cookie != null) {
            	sslcon.setRequestProperty("Cookie", cookie);
            }
            sslcon.setRequestMethod("GET");
            // Asking for "Connection: close" keeps the socket from being kept alive for reuse
            // after disconnect.
            sslcon.setRequestProperty("Connection", "close");
            // Both timeouts are in milliseconds, so a stalled server raises a timeout exception
            // after 10 seconds; the empty catch turns that into a null result.
            sslcon.setConnectTimeout(10000);
            sslcon.setReadTimeout(10000);
            sslcon.setDefaultUseCaches(false);
            sslcon.setDoInput(true);
            sslcon.connect();
            
            // Any status other than 200 leaves doc null, and the body of such a response is never
            // read.
            if (sslcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	InputStream is = sslcon.getInputStream();
            	BufferedInputStream bis = new BufferedInputStream(is);
            	bufferedReader = new BufferedReader(new InputStreamReader(bis));
            	StringBuffer buf = new StringBuffer();
            	String line;
            	// readLine strips line terminators and lines are appended with nothing between
            	// them, so "a\nb" becomes "ab". Text split across lines joins without a space.
            	while((line = bufferedReader.readLine()) != null) {
            		buf.append(line);
            	}
            	doc = Jsoup.parse(String.valueOf(buf));
            	// Closing here and again in finally does no harm, because close on an already
            	// closed reader does nothing.
            	if (bis != null) {
                	bis.close();
            	}
            	
            	if (bufferedReader != null) {
                	bufferedReader.close();
                }
            }
        } catch (Exception e) {
        } finally {
            // Errors from close or disconnect are swallowed so the timing trace and the return
            // always run.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (sslcon != null) {
                    sslcon.disconnect();
                }
            } catch (Exception e) {
            }
            // Elapsed time is shown in seconds, for example 2350 ms traced as "2.35 seconds".
            long endTime = System.currentTimeMillis();	
            Trace.traceMessage("Elapsed Time = " + (endTime - startTime)/1000.0 + " seconds");
        }
        
        return doc;
    }
    
    /**
     * Mirrors fetchHttps but never calls setRequestMethod, relying on GET as HttpURLConnection's
     * default.
     */
    private static Document fetchHttp(String url, String userAgent, String cookie) {
    	BufferedReader bufferedReader = null;
    	startTime = System.currentTimeMillis();
        HttpURLConnection httpcon = null;
        Document doc = null;
        
        try {
            URL address = new URL(url);
            httpcon = (HttpURLConnection) address.openConnection();
            httpcon.setRequestProperty("User-agent", userAgent);
            if (cookie != null) {
            	httpcon.setRequestProperty("Cookie", cookie);
            }
            httpcon.setRequestProperty("Connection", "close");
            httpcon.setConnectTimeout(10000);
            httpcon.setReadTimeout(10000);
            httpcon.setDefaultUseCaches(false);
            httpcon.setDoInput(true);
            httpcon.connect();
            
            if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	InputStream is = httpcon.getInputStream();
            	BufferedInputStream bis = new BufferedInputStream(is);
            	bufferedReader = new BufferedReader(new InputStreamReader(bis));
            	StringBuffer buf = new StringBuffer();
            	String line;
            	while((line = bufferedReader.readLine()) != null) {
            		buf.append(line);
            	}
            	doc = Jsoup.parse(String.valueOf(buf));
            	if (bis != null) {
                	bis.close();
            	}
            	
            	if (bufferedReader != null) {
                	bufferedReader.close();
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (httpcon != null) {
                    httpcon.disconnect();
                }
            } catch (Exception e) {
            }
            
            long endTime = System.currentTimeMillis();	
            Trace.traceMessage("Elapsed Time = " + (endTime - startTime)/1000.0 + " seconds");
        }
        
        return doc;
    }
    
	/**
	 * The null arguments give default key and trust managers, and there is a fresh SecureRandom.
	 * The resulting socket factory becomes the default for every HttpsURLConnection created
	 * afterwards, including the ones in fetchHttps. Any failure is ignored and leaves the previous
	 * default in place.
	 */
	public static void useDefaultTlsContext() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		}
	}
}
