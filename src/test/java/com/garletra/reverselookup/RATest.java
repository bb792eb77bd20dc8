/*
 * Robolectric tests of the lookup screen RA, started for one number against a FakeProvider
 * contacts store. Some tests wait for the real search to finish and then work the menus, context
 * menu, contact picker and share text. Others use reflection to swap in a primary record and a
 * result list, then send handler message 101 to rebuild the list, or call addResults and
 * splitProgressSteps directly. Field and method names are looked up as strings, so renaming them
 * in RA breaks these tests.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garletra.reverselookup.custom.CircleProgress;
import com.garletra.reverselookup.model.ContactItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.NameItem;
import com.garletra.reverselookup.util.CallerIdScraper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RATest {
    /**
     * Kept so the teardown can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<RA> controller;
    private RA ra;
    private ListView list;

    @Before
    public void startSearch() throws Exception {
        // Provider tables are static, so they are cleared and the contacts authority registered
        // before each test.
        FakeProvider.TABLES.clear();
        FakeProvider.register(ContactsContract.AUTHORITY);
        Intent start = new Intent().putExtra("pass_phone_number", "5551234567");
        // Every test starts the same lookup, for the number "5551234567".
        controller = Robolectric.buildActivity(RA.class, start).setup();
        ra = controller.get();
        list = ra.findViewById(R.id.list);
    }

    @After
    public void closeScreen() {
        // Tearing the screen down after each test keeps state from reaching the next one.
        controller.pause().stop().destroy();
    }

    private void awaitList() throws InterruptedException {
        // Waits until the result list becomes visible, polling 200 times 25 ms apart, about 5 s.
        // Each pass idles the main looper so worker results are delivered.
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a fresh row view for the position and reads the TextView with the given id.
     */
    private String text(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * With no seeded data, the search ends unlisted. The progress overlay is gone, the ring reads
     * 100, the status reads "Done!", the spam notice shows, and the list has two rows.
     */
    @Test
    public void searchRunsToItsEndAndShowsTheUnlistedResult() throws Exception {
        awaitList();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ra.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(100, ((CircleProgress) ra.findViewById(R.id.pbar)).getProgress());
        assertEquals("Done!", ((TextView) ra.findViewById(R.id.searchingText)).getText().toString());
        assertEquals(View.VISIBLE, ra.findViewById(R.id.spamNotice).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Unlisted", text(0, R.id.row1));
        assertEquals("Extended Search", text(1, R.id.row1));
        assertEquals("(555) 123-4567", ra.getTitle().toString());

        // Tapping the Extended Search row opens ExtendedSearchActivity with the raw, unformatted
        // number.
        list.getAdapter().getView(1, null, list).performClick();
        Intent extended = shadowOf(ra).getNextStartedActivity();
        assertEquals(ExtendedSearchActivity.class.getName(), extended.getComponent().getClassName());
        assertEquals("5551234567", extended.getStringExtra("pass_phone_number"));

        // A second lookup screen keeps its own views: this screen's progress still lands here.
        ActivityController<RA> second = Robolectric.buildActivity(RA.class,
                new Intent().putExtra("pass_phone_number", "5559876543")).setup();
        // A progress message whose what is 50 sets this screen's ring to 50 and its status to
        // status_1, even while a second RA is alive.
        Handler handler = (Handler) field("mHandler");
        handler.handleMessage(Message.obtain(handler, 50));
        assertEquals(ra.getString(R.string.status_1), ((TextView) ra.findViewById(R.id.searchingText)).getText().toString());
        assertEquals(50, ((CircleProgress) ra.findViewById(R.id.pbar)).getProgress());
        second.pause().stop().destroy();

        // Back does not wait for a load step that holds the screen's lock.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean stepDone = new AtomicBoolean();
        // The worker takes the activity's monitor and holds it until it is released or 10 s pass,
        // standing in for a load step under that lock.
        Thread step = new Thread(() -> {
            synchronized (ra) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                stepDone.set(true);
            }
        });
        step.start();
        held.await();
        // Back is pressed while the lock is held, and the check right after shows the worker still
        // inside its block.
        ra.onBackPressed();
        assertFalse(stepDone.get());
        release.countDown();
        // Searching is false and the activity is finishing, so back needed no lock to stop the
        // search and close the screen.
        assertFalse(ra.searching);
        assertTrue(ra.isFinishing());
    }

    /**
     * Before the list is built the share item is hidden; once it is built, the same menu shows it
     * after onPrepareOptionsMenu.
     */
    @Test
    public void resultMenuShowsOnceTheListIsBuiltAndActs() throws Exception {
        Menu menu = new MenuBuilder(ra);
        ra.onCreateOptionsMenu(menu);
        ra.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        awaitList();
        ra.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_share).isVisible());

        // Copying the number puts the bracketed display form on the clipboard.
        ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy_number));
        ClipboardManager clipboard = (ClipboardManager) ra.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("(555) 123-4567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share starts a chooser. The inner intent's text equals buildShareText trimmed.
        ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(ra).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ra.buildShareText().trim(), share.getStringExtra(Intent.EXTRA_TEXT));
        // For an unlisted number the share text uses the dashed number, then blank lines where the
        // name and location would go, then "Unlisted".
        assertEquals("Results For: 555-123-4567\n\n\n\nUnlisted", share.getStringExtra(Intent.EXTRA_TEXT));

        ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_call));
        assertEquals("tel:5551234567", shadowOf(ra).getNextStartedActivity().getDataString());
        // With the private-call preference on, the dialled URI gets the "*67" prefix in front of
        // the number.
        prefs(ra).edit().putBoolean("pref_private_call", true).commit();
        ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_call));
        assertEquals("tel:*675551234567", shadowOf(ra).getNextStartedActivity().getDataString());
    }

    private static android.content.SharedPreferences prefs(Context c) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    }

    @Test
    public void addToContactInsertsOnTheFirstRawContactOrToasts() throws Exception {
        awaitList();
        // The raw contact with _id 7 points to contact 3. CONTACT_ID is stored as text, which
        // FakeProvider's string match still finds.
        ContentValues raw = new ContentValues();
        raw.put("_id", 7);
        raw.put(ContactsContract.RawContacts.CONTACT_ID, "3");
        FakeProvider.rows(ContactsContract.RawContacts.CONTENT_URI).add(raw);
        ContentValues contact = new ContentValues();
        contact.put("_id", 3);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
        FakeProvider.rows(ContactsContract.Contacts.CONTENT_URI).add(contact);

        // Adding to a contact first opens a contact picker.
        ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_contact));
        Intent pick = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/3"));
        // Picking contact 3 inserts one Data row on raw contact 7 with the dashed number, the
        // phone MIME type, type 0 and the label "Other", and toasts the bracketed number with the
        // contact's name.
        shadowOf(ra).receiveResult(pick, RA.RESULT_OK, picked);
        ContentValues inserted = FakeProvider.rows(ContactsContract.Data.CONTENT_URI).get(0);
        assertEquals("7", inserted.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals("555-123-4567", inserted.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                inserted.getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("0", inserted.getAsString(ContactsContract.CommonDataKinds.Phone.TYPE));
        assertEquals("Other", inserted.getAsString(ContactsContract.CommonDataKinds.Phone.LABEL));
        assertEquals("You added: (555) 123-4567\nto 'Ann Lee'", ShadowToast.getTextOfLatestToast());

        // Contact 4 has no raw contact, so only the failure toast appears and the Data table still
        // holds one row.
        Intent other = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/4"));
        shadowOf(ra).receiveResult(pick, RA.RESULT_OK, other);
        assertEquals(ra.getString(R.string.failed_to_add_number), ShadowToast.getTextOfLatestToast());
        assertEquals(1, FakeProvider.rows(ContactsContract.Data.CONTENT_URI).size());
    }

    @Test
    public void tappedRowFeedsTheContextMenu() throws Exception {
        awaitList();
        View row = list.getAdapter().getView(0, null, list);
        // The click selects row 0, the "Unlisted" primary row, and the context items that follow
        // act on it.
        list.performItemClick(row, 0, 0);
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_copy_row1));
        ClipboardManager clipboard = (ClipboardManager) ra.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Unlisted", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With an empty address the map URL ends at "daddr=".
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_google_map));
        assertEquals("http://maps.google.com/maps?daddr=",
                shadowOf(ra).getNextStartedActivity().getDataString());
        set("selectedRawExtra", "1 Main St #4 & Co");
        // The address is form-encoded: spaces become "+", "#" becomes "%23" and "&" becomes "%26".
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_google_map));
        assertEquals("http://maps.google.com/maps?daddr=1+Main+St+%234+%26+Co",
                shadowOf(ra).getNextStartedActivity().getDataString());
    }

    /**
     * Reads a private field of RA by name through reflection.
     */
    private Object field(String name) throws Exception {
        Field f = RA.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ra);
    }

    /**
     * Writes a private field of RA by name, bypassing its access checks.
     */
    private void set(String name, Object value) throws Exception {
        Field f = RA.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(ra, value);
    }

    /** A finished search whose primary record has this name and location, and no rows yet. */
    @SuppressWarnings("unchecked")
    private List<ListRow> primary(String name, String location) throws Exception {
        awaitList();
        // The replacement record gets the name only through setNameIfUnlisted and the location
        // only through setLocationIfAbsent. A null passed to either is what the unlisted tests use
        // to leave the record without a name or location.
        CallerIdScraper record = new CallerIdScraper(ra, "5551234567");
        record.setNameIfUnlisted(name);
        record.setLocationIfAbsent(location);
        set("lookup", record);
        set("resultItems", new ArrayList<ListRow>());
        set("seenNames", new TreeSet<String>());
        set("isUnlisted", false);
        set("spamResult", null);
        // The live list is returned, so rows the test adds are the ones the handler then lays out.
        return (List<ListRow>) field("resultItems");
    }

    @Test
    public void addResultsMergesNewRowsAndSkipsRepeatsAndUnusableOnes() throws Exception {
        List<ListRow> items = primary("JOHN SMITH", "SPRINGFIELD IL");
        // addResults is private, so it is called through reflection with a single List argument.
        Method addResults = RA.class.getDeclaredMethod("addResults", List.class);
        addResults.setAccessible(true);
        // A null list is ignored without throwing.
        addResults.invoke(ra, (Object) null);
        // Five inputs against the primary record "JOHN SMITH" in "SPRINGFIELD IL": a Mary Jones
        // with no location, "MARY JONES." in "SPRINGFIELD", "Al" far away, a null entry, and Mary
        // Jones in "DOVER DE".
        addResults.invoke(ra, Arrays.asList(
                new ContactItem("Mary Jones", null, null),
                new ContactItem("MARY JONES.", "SPRINGFIELD", null),
                new ContactItem("Al", "Far Away Town", null),
                null,
                new ContactItem("Mary Jones", "DOVER DE", null)));
        // Only two rows are kept. The first carries "SPRINGFIELD IL", the primary's location,
        // though no input row had exactly that, and the second is the DOVER DE one.
        assertEquals(2, items.size());
        assertEquals("SPRINGFIELD IL", ((ContactItem) items.get(0)).getLocation());
        assertEquals("DOVER DE", ((ContactItem) items.get(1)).getLocation());
    }

    @Test
    public void resultListSortsExtrasDropsPrimaryCopiesAndSharesThem() throws Exception {
        List<ListRow> items = primary("JOHN SMITH", "SPRINGFIELD IL");
        items.add(new ContactItem("Zed Brown", "X TOWN", null));
        items.add(new ContactItem("John Smith Jr", "SPRINGFIELD", null));
        items.add(new ContactItem("john smith", "SPRINGFIELD IL", "Age 40"));
        items.add(new ContactItem("Amy Adams", "Y TOWN", null));
        // The notice is hidden beforehand, so the check after the rebuild shows that a listed
        // number leaves it hidden.
        View notice = ra.findViewById(R.id.spamNotice);
        notice.setVisibility(View.GONE);
        Handler handler = (Handler) field("mHandler");
        // Message 101 rebuilds the list from the primary record and resultItems.
        handler.handleMessage(Message.obtain(handler, 101));

        assertEquals(View.GONE, notice.getVisibility());
        // The primary comes first, then the header, then the extras sorted by name ignoring case,
        // then Extended Search. "John Smith Jr" is left out of the list, while lower-case "john
        // smith" with a note stays.
        String[] expected = {"JOHN SMITH", "Associated Contacts", "Amy Adams", "john smith", "Zed Brown", "Extended Search"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(i, R.id.row1));
        }
        // The primary row shows its location in the rawExtra line.
        assertEquals("SPRINGFIELD IL", text(0, R.id.rawExtra));
        // The share text still includes "John Smith Jr". It lists the primary, then the extras in
        // name order, each as name and location after a blank line, ending with "Zed Brown".
        String share = ra.buildShareText();
        assertTrue(share.startsWith("Results For: 555-123-4567\n\nJOHN SMITH\nSPRINGFIELD IL\n\n\nAmy Adams\nY TOWN"));
        assertTrue(share.contains("\n\nJohn Smith Jr\nSPRINGFIELD"));
        assertTrue(share.endsWith("\n\nZed Brown\nX TOWN"));
    }

    @Test
    public void unlistedRuleHidesExtrasAndShowsTheNotice() throws Exception {
        // A primary with no name but a location gives four rows, so the extras and their header
        // still show.
        List<ListRow> items = primary(null, "DOVER DE");
        items.add(new ContactItem("Amy Adams", "Y TOWN", null));
        Handler handler = (Handler) field("mHandler");
        handler.handleMessage(Message.obtain(handler, 101));
        assertEquals(4, list.getAdapter().getCount());

        // With no name and no location, isUnlisted set and a spam result present, the list drops
        // to the spam row plus Extended Search. The spam description fills messageSpam and the
        // notice is shown.
        primary(null, null).add(new ContactItem("Amy Adams", "Y TOWN", null));
        set("isUnlisted", true);
        set("spamResult", new NameItem("Telemarketer", "Reported 12 times"));
        handler.handleMessage(Message.obtain(handler, 101));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Telemarketer", text(0, R.id.row1));
        assertEquals("Reported 12 times", ((TextView) ra.findViewById(R.id.messageSpam)).getText().toString());
        assertEquals(View.VISIBLE, ra.findViewById(R.id.spamNotice).getVisibility());
    }

    @Test
    public void progressStepsSplitThreeToNinetyFive() {
        // The last range is always 83 to 95. The span from 3 to 82, 80 points, is split evenly
        // over the other ranges, and the final slot is null.
        int[][] twelve = ra.splitProgressSteps(12);
        // For 12 steps there are ten even ranges of 80 / 10 = 8 points each: 3 to 10 up to 75 to
        // 82.
        assertArrayEquals(new int[]{3, 10}, twelve[0]);
        assertArrayEquals(new int[]{75, 82}, twelve[9]);
        assertArrayEquals(new int[]{83, 95}, twelve[10]);
        assertNull(twelve[11]);
        // For 10 steps the eight even ranges are 80 / 8 = 10 points wide, so the fixed 83 to 95
        // range lands at index 8 and index 9 is null.
        int[][] ten = ra.splitProgressSteps(10);
        assertArrayEquals(new int[]{83, 95}, ten[8]);
        assertNull(ten[9]);
    }
}
