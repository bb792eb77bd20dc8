/*
 * Runs the search-results screen against a VendorServer loaded from a properties file and checks
 * the six result lines once the lookup ends. search() starts the screen with the raw and the
 * formatted number, then polls the static ViewSearch.lookupDone flag. assertLines then checks, for
 * each line, its text, its colour and a hidden progress bar. LINES and BARS are matched by index,
 * so the nth bar belongs to the nth line. @After destroys the last controller so that no lookup
 * keeps running into the next test.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.time.Duration;
import java.util.Properties;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ViewSearchTest {
    private static final int[] LINES = {R.id.txtOwner, R.id.txtType, R.id.txtArea, R.id.txtCounty, R.id.txtCarrier, R.id.txtExtras};
    private static final int[] BARS = {R.id.pStat1, R.id.pStat2, R.id.pStat3, R.id.pStat4, R.id.pStat5, R.id.pStat6};
    private VendorServer vendor;
    private ActivityController<ViewSearch> controller;

    @Before
    public void startVendor() throws Exception {
        Properties data = new Properties();
        // The path is relative to the working directory, so these tests must run from the project
        // root.
        try (FileReader in = new FileReader("stubs/server/vendor-data.properties")) {
            data.load(in);
        }
        vendor = VendorServer.start(0, data);
        // These proxy settings send the plain-HTTP requests made through Java's HTTP client to the
        // local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(vendor.port()));
    }

    @After
    public void stopVendor() {
        controller.pause().stop().destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        vendor.stop();
    }

    /**
     * Each round sleeps 20 ms of real time so background threads can work, then moves the main
     * looper's clock on by 100 ms so that delayed posts fire. After 300 rounds it returns whatever
     * state the screen has reached.
     */
    private ViewSearch search(String digits, String formatted) throws Exception {
        Intent start = new Intent().putExtra("p_cph", digits).putExtra("p_fph", formatted);
        controller = Robolectric.buildActivity(ViewSearch.class, start).setup();
        for (int i = 0; i < 300 && !ViewSearch.lookupDone; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return controller.get();
    }

    private static void assertLines(ViewSearch screen, int color, String... texts) {
        for (int i = 0; i < LINES.length; i++) {
            TextView line = screen.findViewById(LINES[i]);
            assertEquals(texts[i], line.getText().toString());
            // Context.getColor(int) needs API level 23 or later.
            assertEquals(screen.getColor(color), line.getCurrentTextColor());
            assertEquals(View.GONE, screen.findViewById(BARS[i]).getVisibility());
        }
    }

    @Test
    public void listedNumberCompletesEveryLine() throws Exception {
        ViewSearch screen = search("5551234567", "(555) 123-4567");
        assertEquals("(555) 123-4567", ((TextView) screen.findViewById(R.id.txtNumber)).getText().toString());
        assertLines(screen, R.color.completed_color, "JOHN Q PUBLIC", "Landline", "SPRINGFIELD",
                "Sangamon", "Illinois Bell Tel Co", "Listed since 2009");
    }

    @Test
    public void wholesaleCarrierTakesASecondLookAtTheType() throws Exception {
        ViewSearch screen = search("5552220000", "(555) 222-0000");
        assertLines(screen, R.color.completed_color, "ACME PLUMBING", "VoIP", "DOVER", "Kent",
                "LEVEL 3 COMMUNICATIONS, LLC", "Business line");
    }

    @Test
    public void unknownNumberEndsNotFoundAfterTheWebSearch() throws Exception {
        ViewSearch screen = search("5559999999", "(555) 999-9999");
        // The static counter is expected to have reached limit before the screen shows the
        // not-found state.
        assertEquals(ViewSearch.limit, ViewSearch.counter);
        assertLines(screen, R.color.not_found_color, "Not Found", "Not Found", "Not Found",
                "Not Found", "Not Found", "Not Found");
    }

    @Test
    public void pauseStopsTheTasksAndClearsTheFlags() throws Exception {
        Intent start = new Intent().putExtra("p_cph", "5559999999").putExtra("p_fph", "(555) 999-9999");
        controller = Robolectric.buildActivity(ViewSearch.class, start).setup();
        // Pausing right after setup must clear all three static flags at once, before any lookup
        // result has come in.
        controller.pause();
        assertFalse(ViewSearch.active || ViewSearch.ownerRunning || ViewSearch.webLookupRunning);
        // Half a second of real time plus ten seconds of looper time gives a late result the
        // chance to arrive. None of them may change the lines or set lookupDone.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView owner = controller.get().findViewById(R.id.txtOwner);
        TextView type = controller.get().findViewById(R.id.txtType);
        assertFalse("Not Found".equals(owner.getText().toString()));
        assertEquals("Searching...", type.getText().toString());
        assertFalse(ViewSearch.lookupDone);
    }
}
