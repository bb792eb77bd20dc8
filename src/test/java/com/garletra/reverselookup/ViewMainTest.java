/*
 * Runs the main screen against a local VendorServer and an in-memory content provider, checking
 * the reverse-lookup button, the contact and call-log pickers and the update prompt. Before each
 * test the static FakeProvider tables are emptied and the contacts and call-log authorities
 * registered, then the server starts with the Properties below. open() builds the activity, blocks
 * until the server has been asked for a property, and drains the main looper. Started activities
 * and their results go through Robolectric shadows rather than real launches.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ViewMainTest {
    /**
     * Reaches zero on the first two-argument getProperty call counted by the override below, and
     * open() takes that as the sign that the version request reached the server.
     */
    private final CountDownLatch versionAsked = new CountDownLatch(1);
    private final Properties data = new Properties() {
        @Override
        public String getProperty(String key, String fallback) {
            versionAsked.countDown();
            return super.getProperty(key, fallback);
        }
    };
    private VendorServer vendor;

    @Before
    public void startHost() throws Exception {
        // TABLES is static, so rows added by an earlier test would otherwise turn up in this
        // test's contacts or call log.
        FakeProvider.TABLES.clear();
        FakeProvider.register(ContactsContract.AUTHORITY);
        FakeProvider.register(CallLog.AUTHORITY);
        data.setProperty("version", "1.0");
        vendor = VendorServer.start(0, data);
        // Java's built-in HTTP client reads http.proxyHost and http.proxyPort, so plain-HTTP
        // requests it sends for the app go to this server's port instead of their real hosts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(vendor.port()));
    }

    @After
    public void stopHost() {
        // These are JVM-wide settings and would otherwise remain for any later test in the same
        // JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        vendor.stop();
    }

    /**
     * The latch wait fails the test after 5 s if no property is read. The 200 ms sleep gives the
     * reply time to come back before idle() runs what was posted to the main thread.
     */
    private ViewMain open() throws Exception {
        ViewMain main = Robolectric.buildActivity(ViewMain.class).setup().get();
        assertTrue(versionAsked.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void phone(String contactId, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.CONTACT_ID, contactId);
        row.put(Phone.NUMBER, number);
        FakeProvider.rows(Phone.CONTENT_URI).add(row);
    }

    @Test
    public void reverseLookupOpensResultsForTenDigitsOnly() throws Exception {
        ViewMain main = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        EditText field = main.findViewById(R.id.edtNumber);
        field.setText("555 123 4567");
        main.findViewById(R.id.btnReverse).performClick();
        // getNextStartedActivity removes the intent it returns, so the null checks in the loop
        // below see only what those clicks start.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RA.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234567", started.getStringExtra("pass_phone_number"));

        // An empty field and a five-digit number must both give the same toast and start nothing.
        for (String wrong : new String[] {"", "12345"}) {
            field.setText(wrong);
            main.findViewById(R.id.btnReverse).performClick();
            assertEquals("10-digit number required!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.getItem(0));
        assertEquals(FaqActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsFillTheFieldOrOfferAChoice() throws Exception {
        // Contact 1 has one number, contact 2 has two and contact 3 has none: one case for each
        // outcome of the picker result.
        phone("1", "555-111-2222");
        phone("2", "555-333-4444");
        phone("2", "555-555-6666");
        ViewMain main = open();
        EditText field = main.findViewById(R.id.edtNumber);
        main.findViewById(R.id.btnInsert).performClick();
        AlertDialog insertMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Insert Number From?", shadowOf(insertMenu).getTitle().toString());
        assertEquals(2, insertMenu.getListView().getCount());
        main.onContextItemSelected(new RoboMenuItem(R.id.contact));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The same pick intent is answered three times, and each result URI ends in the contact id
        // that phone() used for that contact's rows.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("555-111-2222", field.getText().toString());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose One...", shadowOf(choose).getTitle().toString());
        shadowOf(choose).clickOnItem(1);
        assertEquals("555-555-6666", field.getText().toString());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/3")));
        assertEquals("No phone number for this contact!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the call-log screen, then polls up to 200 times at 25 ms each (about 5 s) while the
     * latest dialog still shows. It idles the main looper each round so that results posted from
     * the loading thread are delivered.
     */
    private static ViewCallLog openCallLog(Intent intent) throws Exception {
        ViewCallLog log = Robolectric.buildActivity(ViewCallLog.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return log;
    }

    @Test
    public void callLogHandsThePickedNumberBack() throws Exception {
        CallLogActivityTest.call("5551234567", CallLog.Calls.INCOMING_TYPE, "Bob Known", 14, 9);
        CallLogActivityTest.call("5557654321", CallLog.Calls.MISSED_TYPE, null, 15, 10);
        ViewMain main = open();
        main.onContextItemSelected(new RoboMenuItem(R.id.call_log));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewCallLog.class.getName(), open.getComponent().getClassName());

        ViewCallLog log = openCallLog(open);
        ListView list = log.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be the unnamed missed call, which shows Unknown on the first line
        // of row2 and its call type at the end.
        TextView second = list.getAdapter().getView(0, null, list).findViewById(R.id.row2);
        assertTrue(second.getText().toString().startsWith("Unknown\n"));
        assertTrue(second.getText().toString().endsWith(" - MISSED"));
        // A click on row 0 must finish the call-log screen with a result, and the test hands that
        // result to the main screen itself through receiveResult.
        list.performItemClick(null, 0, 0);
        assertTrue(log.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
        assertEquals("555-765-4321", ((EditText) main.findViewById(R.id.edtNumber)).getText().toString());

        // commit() writes synchronously, so the next call-log screen reads filter_calls as already
        // on and keeps only one of the two calls.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("filter_calls", true).commit();
        ListView unnamed = openCallLog(open).findViewById(R.id.list);
        assertEquals(1, unnamed.getAdapter().getCount());

        FakeProvider.TABLES.clear();
        TextView none = openCallLog(open).findViewById(R.id.noitems);
        assertEquals("No call logs found!", none.getText().toString());
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Set before open(), so the server reports a newer version than the installed 1.0.
        data.setProperty("version", "2.0");
        ViewMain main = open();
        // The dialog can appear after open() returns, so this polls up to 100 times at 50 ms each,
        // idling the main looper every time.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("Installed Version:  1.0"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.garletra.reverselookup", market.getDataString());
    }
}
