/*
 * Shows reverse-lookup results for the phone number passed in the launch intent. onCreate sets up
 * views and helpers, then starts one worker thread. The worker checks a number database and runs a
 * chain of lookup steps. addResults removes duplicate rows and collects the rest in resultItems,
 * and the worker posts progress values to mHandler along the way. On the main thread mHandler
 * moves the progress ring for values up to 100 and, at 101, builds the list shown and the menu
 * state. The volatile searching flag is shared by both threads, and leaving the screen clears it
 * to halt the remaining steps.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garletra.reverselookup.adapter.CallLogAdapter;
import com.garletra.reverselookup.custom.CircleProgress;
import com.garletra.reverselookup.model.ContactItem;
import com.garletra.reverselookup.model.DetailedItem;
import com.garletra.reverselookup.model.IconTextItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.NameItem;
import com.garletra.reverselookup.model.TitleItem;
import com.garletra.reverselookup.util.AdBannerManager;
import com.garletra.reverselookup.util.CallerIdScraper;
import com.garletra.reverselookup.util.PhoneLookupClient;
import com.garletra.reverselookup.util.PhoneUtils;
import com.garletra.reverselookup.util.PrefsStore;
import com.garletra.reverselookup.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RA extends AppCompatActivity {

    /**
     * Each instance keeps its own fields, so a new lookup screen does not share its views, lists or
     * search state with an earlier one whose search thread may still be running.
     */
    private CircleProgress progressBar;
    private TextView statusText;
    private CallerIdScraper lookup;
    /**
     * The three status strings are read from resources in onCreate. mHandler shows statusStart for
     * progress 1 and 2, statusSearching for 3 through 99 and statusDone for 100.
     */
    private String statusStart = "";
    private String statusDone = "";
    private String statusSearching = "";
    /**
     * Set by the worker from lookup.isWireless() and chooses which chain of lookup steps runs. It
     * stays false if searching was already cleared before that check.
     */
    private boolean hasExtendedData;
    /**
     * The single worker started by startSearchThread; onBackPressed and onDestroy hand it to
     * stopThread.
     */
    private Thread searchThread;
    /**
     * Rows accepted by addResults, kept in arrival order. The worker fills it, and mHandler sorts
     * and reads it only at message 101, which the worker sends after its last step.
     */
    private ArrayList<ListRow> resultItems;
    /**
     * Upper-cased names with apostrophes and periods removed, as addResults builds them. Being a
     * TreeSet, matches are exact on that normalized form.
     */
    private Set<String> seenNames;
    /**
     * Becomes true when the number database returns a record, when the handler sees an unlisted
     * primary with no location or carrier, or when lookup.getFound() is true after the steps.
     * While true, every load step except loadRelatedResults does nothing, and the handler lists
     * only the primary row.
     */
    private boolean isUnlisted;
    /**
     * Texts of the row1 and rawExtra views of the last tapped or long-pressed row, used by
     * onContextItemSelected.
     */
    private String selectedRow1;
    private String selectedRawExtra;
    private AdBannerManager adBanner;
    private ListView resultList;
    private CallLogAdapter resultAdapter;
    /**
     * Rows handed to the adapter: the primary DetailedItem, then optionally a title followed by
     * extra ContactItems, and the action row last.
     */
    private ArrayList<ListRow> displayItems;
    private Set<String> processedNames;
    private String phoneNumber;
    private PhoneLookupClient spamDatabase;
    /**
     * Either the record from the number database or the placeholder made by mHandler. Its address
     * feeds the spam notice and the share text.
     */
    private NameItem spamResult;
    private LinearLayout spamNoticeView;
    private PrefsStore preferences;
    /**
     * Written by the main thread and read by the worker, hence volatile. It is true from onCreate
     * until message 101 is handled or the screen is left.
     */
    volatile boolean searching;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * sent from the worker are handled on the main thread. Each message's what is a progress
     * value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            int i = m.what;
            // Values of 101 and up mean the search is over; the worker sends 101 last, after 100
            // and a short pause.
            if (i >= 101) {
                LinearLayout progressBackground = (LinearLayout)
                        findViewById(R.id.progressContainer);
                progressBackground.setVisibility(View.GONE);
                if (!isUnlisted) {
                    // A primary name containing unlisted, with neither a location nor a carrier,
                    // is treated like a database hit. A placeholder NameItem is stored so the spam
                    // notice below is shown.
                    if (lookup.getDisplayName().toLowerCase().contains("unlisted")) {
                        if (PhoneUtils.isNull(lookup.getRecordLocation())
                                && PhoneUtils.isNull(lookup.getRecordCarrier())) {
                            isUnlisted = true;
                            spamResult = new NameItem("Unlisted", "");
                        }
                    }
                }
                // The notice shows the record's address when present. It also replaces the primary
                // name with the record's name through setNameIfPresent before the primary row is
                // built.
                if (isUnlisted && spamResult != null) {
                    TextView spamMessageView = (TextView)
                            RA.this.findViewById(R.id.messageSpam);
                    if (!PhoneUtils.isNull(spamResult.getAddress())) {
                        spamMessageView.setText(spamResult.getAddress());
                    }
                    if (!PhoneUtils.isNull(spamResult.getName())) {
                        lookup.setNameIfPresent(spamResult.getName());
                    }
                    PhoneUtils.expandView(spamNoticeView);
                }
                displayItems = new ArrayList<ListRow>();
                // With no record location, the lookup's city and state are offered through
                // setLocationIfAbsent, so the primary row can still show a place.
                if (PhoneUtils.isNull(lookup.getRecordLocation())) {
                    lookup.setLocationIfAbsent(lookup.getCityState());
                }
                // The primary row is always added first; buildShareText reads it back as adapter
                // item 0.
                DetailedItem primaryItem = new DetailedItem(
                        lookup.getDisplayName(),
                        lookup.getRecordLocation(),
                        lookup.getRecordType(),
                        lookup.getRecordCarrier(),
                        lookup.getRecordSubtype());
                displayItems.add(primaryItem);
                // Extra rows are listed only when the number is not unlisted. Sorting by
                // ContactItem.BY_NAME here is the only ordering resultItems ever gets.
                if (resultItems.size() > 0 && !isUnlisted) {
                    Collections.sort(resultItems, ContactItem.BY_NAME);
                    ArrayList<ListRow> extraResults = new ArrayList<ListRow>();
                    for (ListRow listRow : resultItems) {
                        // Any exception on a row, such as a failed cast or a null name or
                        // location, lands in the catch and leaves that row out.
                        try {
                            ContactItem contactItem = (ContactItem) listRow;
                            // A row is dropped as a repeat of the primary only when four things
                            // hold: its name contains the primary name, the primary is not
                            // unlisted, the primary location is at least as long as the row's, and
                            // the row has no note. Primary JOHN SMITH in Austin, TX (10
                            // characters) against row John Smith in TX (2) with no note is
                            // dropped. The same row located in Austin, TX 78701 (16) is kept.
                            if (contactItem.getName().toLowerCase()
                                    .contains(lookup.getDisplayName().toLowerCase())
                                    && !lookup.getDisplayName().toLowerCase()
                                    .contains("unlisted")) {
                                if (lookup.getRecordLocation().length()
                                        >= contactItem.getLocation().length()) {
                                    if (PhoneUtils.isNull(contactItem.getNote())) {
                                        continue;
                                    }
                                }
                            }
                            extraResults.add(contactItem);
                        } catch (Exception e) {
                            // skip rows that can't be read
                        }
                    }
                    // The section title is added only when at least one extra row survived the
                    // filter.
                    if (extraResults.size() > 0) {
                        String secondaryTitle = getResources().getString(
                                R.string.title_sec_assoc);
                        TitleItem titleItem = new TitleItem(secondaryTitle);
                        displayItems.add(titleItem);
                        displayItems.addAll(extraResults);
                    }
                }
                String viewAll = getResources().getString(R.string.label_btn_extended);
                Drawable chevron = ContextCompat
                        .getDrawable(RA.this, R.drawable.ic_right_arrow);
                // The view-all action row always goes last, with id 0 and a right-arrow icon.
                IconTextItem actionItem = new IconTextItem(0, viewAll, chevron);
                displayItems.add(actionItem);
                // A new adapter is built from displayItems every time, with the phone number
                // passed along.
                resultAdapter = new CallLogAdapter(RA.this, displayItems, phoneNumber);
                resultList.setAdapter(resultAdapter);
                resultAdapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);
                // invalidateOptionsMenu asks for the menu to be prepared again, and searching is
                // cleared right after in the same handler call. onPrepareOptionsMenu reads that
                // flag to show the result_group items.
                invalidateOptionsMenu();
                searching = false;
            } else {
                progressBar.setProgress(i);
                if (i == 1 || i == 2) {
                    statusText.setText(statusStart);
                }
                if (i >= 3 && i <= 99) {
                    statusText.setText(statusSearching);
                }
                // Only 100 reaches this check, since 101 and above take the other branch.
                if (i > 99) {
                    statusText.setText(statusDone);
                }
            }
        }
    };

    /**
     * Interrupts the worker. The load steps also return on their own once searching is false, so
     * callers clear the flag first. It takes no lock, so it does not wait for a running load step.
     */
    private void stopThread(Thread t) {
        if (t != null) {
            try {
                t.interrupt();
                // removeCallbacks only drops the thread if it had been posted to mHandler as a
                // Runnable. Progress messages already queued stay queued.
                mHandler.removeCallbacks(t);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Accepts only ContactItem rows that have a name. Any other row type throws on the cast and is
     * skipped by the outer catch, and a null or empty list adds nothing.
     */
    private void addResults(List<ListRow> results) {
        if (results != null && results.size() != 0) {
            for (ListRow row : results) {
                try {
                    ContactItem contact = (ContactItem) row;
                    if (contact.getName() != null) {
                        // Names are compared in a normalized form; for example O'Brien Jr. becomes
                        // OBRIEN JR.
                        String cleanName = contact.getName().toUpperCase()
                                .replace("'", "")
                                .replace(".", "");
                        // A row with no location takes the primary record location, so the repeat
                        // test below compares it against that location.
                        if (PhoneUtils.isNull(contact.getLocation())) {
                            contact.setLocation(lookup.getRecordLocation());
                        }
                        // && binds tighter than ||, so a row is skipped when its name was seen and
                        // its location is part of the primary location, or when
                        // CallerIdScraper.isUsableEntry rejects it. The same name in a different
                        // place is still added.
                        if (seenNames.contains(cleanName)
                                && lookup.getRecordLocation().contains(contact.getLocation())
                                || !CallerIdScraper.isUsableEntry(contact)) {
                            continue;
                        }
                        try {
                            // When the primary display name contains this name and the row's
                            // location is longer, that location is passed to setLocationIfAbsent.
                            // For example, primary TX (2 characters) against row Austin, TX (10)
                            // passes Austin, TX.
                            if (lookup.getDisplayName().toUpperCase()
                                    .contains(cleanName)) {
                                Trace.traceMessage("Same name found!");
                                int primaryLen = lookup.getRecordLocation().length();
                                int candidateLen = contact.getLocation().length();
                                if (primaryLen < candidateLen) {
                                    lookup.setLocationIfAbsent(contact.getLocation());
                                    Trace.traceMessage("Set As Primary Location: "
                                            + contact.getLocation());
                                }
                            }
                        } catch (Exception e) {
                            // location comparison failed, still add
                        }
                        Trace.traceInput("Added!");
                        // The name is recorded only once the row is accepted, so a rejected row
                        // does not block a later row with that name.
                        seenNames.add(cleanName);
                        resultItems.add(row);
                    }
                } catch (Exception e) {
                    // skip rows that can't be read
                }
            }
        }
    }

    /**
     * Sleeps 300 ms between messages 100 and 101, so the done state stays on screen that long. An
     * interrupt from stopThread ends the sleep early and is only traced. Being synchronized, it
     * holds the activity's monitor while sleeping.
     */
    private synchronized void pauseBriefly() {
        try {
            Thread.sleep(300);
        } catch (Exception e) {
            Trace.traceInput("" + e.getMessage());
        }
    }

    /**
     * Each load step follows one pattern: it returns when the number is unlisted or searching is
     * false, fetches one source, hands the rows to addResults and traces each row. Being
     * synchronized, it holds the activity's monitor while the source runs, and any exception is
     * caught with only its message traced.
     */
    private synchronized void loadPrimaryResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = lookup.lookupListings();
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[1] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    Trace.traceInput("" + e.getMessage());
                }
            }
        }
    }

    /**
     * Same pattern using lookupDirectory. The worker calls it only on the non-wireless path and
     * only when the primary listings added no rows.
     */
    private synchronized void loadSecondaryResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = lookup.lookupDirectory();
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[3] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    Trace.traceInput("" + e.getMessage());
                }
            }
        }
    }

    /**
     * Same pattern using lookupTableListings. It runs on both worker paths, but on the
     * non-wireless one only when loadPrimaryResults added nothing.
     */
    private synchronized void loadTertiaryResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = lookup.lookupTableListings();
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[4] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    Trace.traceInput("" + e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike the other steps it does not check isUnlisted, so the caller-ID source is still
     * queried for numbers the database marked. Its single result is wrapped in a list for
     * addResults.
     */
    private synchronized void loadRelatedResults() {
        if (searching) {
            try {
                List<ListRow> rows = new ArrayList<ListRow>();
                rows.add(lookup.lookupCallerId());
                addResults(rows);
                for (ListRow row : rows) {
                    ContactItem c = (ContactItem) row;
                    Trace.traceInput("[5] name=" + c.getName() + "  location="
                            + c.getLocation());
                }
            } catch (Exception e) {
                Trace.traceInput("" + e.getMessage());
            }
        }
    }

    /**
     * Same pattern using lookupRecordOverviews. It runs on both worker paths whatever earlier
     * steps found.
     */
    private synchronized void loadExtraResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = lookup.lookupRecordOverviews();
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[6] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    Trace.traceInput("" + e.getMessage());
                }
            }
        }
    }

    /**
     * Wraps the single lookupKeyedRecord result in a list. On the non-wireless path it runs only
     * when the primary listings added nothing.
     */
    private synchronized void loadAltResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = new ArrayList<ListRow>();
                    rows.add(lookup.lookupKeyedRecord());
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[7] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    Trace.traceInput("" + e.getMessage());
                }
            }
        }
    }

    /**
     * Wraps the single lookupPeopleFinder result in a list. Unlike the other steps it is not
     * synchronized and drops exceptions without tracing them.
     */
    private void loadLastResults() {
        if (!isUnlisted) {
            if (searching) {
                try {
                    List<ListRow> rows = new ArrayList<ListRow>();
                    rows.add(lookup.lookupPeopleFinder());
                    addResults(rows);
                    for (ListRow row : rows) {
                        ContactItem c = (ContactItem) row;
                        Trace.traceInput("[9] name=" + c.getName() + "  location="
                                + c.getLocation());
                    }
                } catch (Exception e) {
                    // ignore failures
                }
            }
        }
    }

    /**
     * Adds the number as a new phone data row on the contact's raw contact, resolving the raw id
     * with findRawContactId. It needs both a non-empty raw id and a contactId other than -1. A
     * missing raw contact shows the failure toast and returns false, while a failed insert returns
     * false with no toast.
     */
    public boolean addNumberToContacts(final String phone, int contactId,
                                       boolean autoCreate) {
        boolean success;
        String rawContactId = findRawContactId(String.valueOf(contactId));
        if (!PhoneUtils.isNull(rawContactId) && contactId != -1) {
            try {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                contact.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone
                                .CONTENT_ITEM_TYPE);
                // The stored number is reformatted with PhoneUtils.formatDashedNumber, whatever
                // form the caller passed.
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        PhoneUtils.formatDashedNumber(this, phone));
                // With TYPE_CUSTOM, the LABEL value "Other" is what the contacts app displays.
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                contact.put(ContactsContract.CommonDataKinds.Phone.LABEL,
                        "Other");
                getContentResolver().insert(
                        ContactsContract.Data.CONTENT_URI, contact);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.failed_to_add_number),
                    Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    /**
     * Returns the _ID of the first raw contact row whose CONTACT_ID matches, or an empty string
     * when the cursor is null or empty. No sort order is given, so a contact with several raw
     * contacts yields whichever row the provider returns first.
     */
    public String findRawContactId(String contactId) {
        String result = "";
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
        Cursor cursor = getContentResolver().query(
                rawContactUri,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + " = ?",
                new String[]{contactId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.RawContacts._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    // Splits the 3..95 progress span into one range per search step
    public int[][] splitProgressSteps(int numSources) {
        // Integer division sets the width. For 10 sources it is 10, giving [3,12], [13,22] and so
        // on up to [83,95]. For 12 it is 8, giving [3,10] through [75,82] and then [83,95]. Zero
        // sources throws ArithmeticException.
        int stepSize = 100 / numSources;
        int[][] ranges = new int[numSources][];
        int rangeIdx = 0;
        for (int rangeStart = 3; rangeStart < 95; rangeStart += stepSize) {
            int rangeEnd = rangeStart + stepSize - 1;
            // Once a range would end at 90 or later it is stretched to 95 and the loop stops. This
            // keeps every step value below the 100 and 101 that mHandler treats as done and
            // finished.
            if (rangeEnd >= 90) {
                rangeEnd = 95;
            }
            ranges[rangeIdx] = new int[]{rangeStart, rangeEnd};
            rangeIdx++;
            if (rangeEnd == 95) {
                break;
            }
        }
        // Slots after the last range stay null: 10 sources fill indices 0 to 8 and 12 sources fill
        // 0 to 10, which covers every index the worker reads.
        return ranges;
    }

    /**
     * Queries the display name of the contact with this _id. If several rows match the last one
     * wins, null comes back when none match, and a null cursor throws.
     */
    public String findContactName(int contactId) {
        String name = null;
        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME
        };
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        String selection = "_id=?";
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        Cursor cursor = getContentResolver().query(contactUri, projection,
                selection, selectionArgs, null);
        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by the add-to-contact menu action; other codes and
        // cancelled picks are ignored.
        if (requestCode != 101 || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            Uri contactData = data.getData();
            // The picked contact URI ends in the contact id. A missing URI or a non-numeric
            // segment throws into the catch below, and nothing is added.
            String cid = contactData.getLastPathSegment();
            String formattedNumber = PhoneUtils.formatParenthesizedNumber(
                    this, phoneNumber);
            // The confirmation toast only follows a successful insert.
            if (!addNumberToContacts(formattedNumber, Integer.parseInt(cid), false)) {
                return;
            }
            String pickedContactName = findContactName(Integer.parseInt(cid));
            String confirmMessage = "You added: "
                    + PhoneUtils.formatParenthesizedNumber(this, phoneNumber)
                    + "\nto '" + pickedContactName + "'";
            Toast.makeText(this, confirmMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // contact picker error, ignore
        }
    }

    @Override
    public void onBackPressed() {
        // Cache and cookies are cleared through PhoneUtils before the worker is stopped. finish()
        // then ends the screen; super.onBackPressed is not called.
        searching = false;
        System.gc();
        PhoneUtils.clearCache(this);
        PhoneUtils.clearCookies(this);
        stopThread(searchThread);
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The copy and map actions use the texts captured by the item click or long-click
        // listeners. The map action takes the rawExtra text as its destination.
        switch (item.getItemId()) {
            case R.id.ctx_copy_row1:
                PhoneUtils.copyToClipboard(this, selectedRow1);
                break;
            case R.id.ctx_copy_row2:
                PhoneUtils.copyToClipboard(this, selectedRawExtra);
                break;
            case R.id.ctx_google_map:
                PhoneUtils.openMapDirections(this, selectedRawExtra);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneUtils.transitionForward(this);
        setContentView(R.layout.layout_results);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The number comes from the pass_phone_number extra, and every lookup and menu action uses
        // it.
        phoneNumber = getIntent().getStringExtra("pass_phone_number");
        String formattedNumber = PhoneUtils.formatParenthesizedNumber(
                this, phoneNumber);
        setTitle(formattedNumber);
        statusStart = getResources().getString(R.string.status_0);
        statusSearching = getResources().getString(R.string.status_1);
        statusDone = getResources().getString(R.string.status_2);
        resultList = (ListView) findViewById(R.id.list);
        spamNoticeView = (LinearLayout) findViewById(R.id.spamNotice);
        spamNoticeView.setVisibility(View.GONE);
        TextView statusTextView = (TextView) findViewById(R.id.searchingText);
        PhoneUtils.pulseView(statusTextView);
        progressBar = (CircleProgress) findViewById(R.id.pbar);
        statusText = (TextView) findViewById(R.id.searchingText);
        // The lookup helpers, result collections and searching flag are all set before
        // startSearchThread at the end, because the worker and mHandler use them as soon as it
        // runs.
        lookup = new CallerIdScraper(this, phoneNumber);
        resultItems = new ArrayList<ListRow>();
        seenNames = new TreeSet<String>();
        isUnlisted = false;
        spamDatabase = new PhoneLookupClient(this);
        preferences = new PrefsStore(this);
        PhoneUtils.clearCookies(this);
        adBanner = new AdBannerManager(this, false);
        adBanner.createAdView();
        searching = true;
        searchThread = null;
        processedNames = new TreeSet<String>();
        registerForContextMenu(resultList);
        // A tap stores the row's row1 and rawExtra texts and opens the context menu for the list.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView row1View = (TextView) view.findViewById(R.id.row1);
                selectedRow1 = row1View.getText().toString();
                TextView rawExtraView = (TextView) view.findViewById(R.id.rawExtra);
                selectedRawExtra = rawExtraView.getText().toString();
                openContextMenu(resultList);
            }
        });
        // A long press stores the same texts and returns false, so the press is not consumed and
        // the context menu registered above opens.
        resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view,
                                           int index, long id) {
                TextView row1View = (TextView) view.findViewById(R.id.row1);
                selectedRow1 = row1View.getText().toString();
                TextView rawExtraView = (TextView) view.findViewById(R.id.rawExtra);
                selectedRawExtra = rawExtraView.getText().toString();
                return false;
            }
        });
        startSearchThread();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        MenuInflater inflater = getMenuInflater();
        // The header is drawn in colorUnknownNumber at 0.8 times the normal text size.
        SpannableString headerTitle = new SpannableString("Options...");
        headerTitle.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(
                        this, R.color.colorUnknownNumber)),
                0, headerTitle.length(), 0);
        headerTitle.setSpan(new RelativeSizeSpan(0.8f), 0,
                headerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.setHeaderTitle(headerTitle);
        inflater.inflate(R.menu.menu_ctx_result, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The ad is released, then searching is cleared before the worker is interrupted, in the
        // order stopThread expects.
        if (adBanner != null) {
            adBanner.destroy();
        }
        searching = false;
        stopThread(searchThread);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation just finishes, without the cache and cookie clearing that onBackPressed
        // does.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.action_call) {
            PhoneUtils.dialPrivately(this, phoneNumber);
            return true;
        }
        if (itemId == R.id.action_share) {
            String shareContent = buildShareText();
            PhoneUtils.shareText(this, shareContent);
            return true;
        }
        if (itemId == R.id.action_copy_number) {
            String copyContent = PhoneUtils.formatParenthesizedNumber(
                    this, phoneNumber);
            PhoneUtils.copyToClipboard(this, copyContent);
            return true;
        }
        // Starts the contact picker with request code 101; onActivityResult then adds the number
        // to the picked contact.
        if (itemId == R.id.action_add_to_contact) {
            try {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(pickIntent, 101);
            } catch (Exception e) {
                Toast.makeText(this, "Error! " + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        // Cache and cookies are cleared on every pause, not only when leaving, and transitionBack
        // runs after super.onPause.
        System.gc();
        PhoneUtils.clearCache(this);
        PhoneUtils.clearCookies(this);
        super.onPause();
        PhoneUtils.transitionBack(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The result_group items stay hidden while a search runs. mHandler's 101 branch clears
        // searching and invalidates the menu to show them.
        if (searching) {
            menu.setGroupVisible(R.id.result_group, false);
        } else {
            menu.setGroupVisible(R.id.result_group, true);
        }
        // On tablets the call item stays visible but disabled.
        if (PhoneUtils.isTablet(this)) {
            menu.findItem(R.id.action_call).setEnabled(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    /**
     * The worker runs the whole search in sequence. It touches views only through mHandler
     * messages whose what is the progress value, so all view updates happen on the main thread.
     */
    public void startSearchThread() {
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress 1 and 2 bracket the number-database check. A record found there marks
                // the number unlisted, which turns off every load step except loadRelatedResults.
                if (searching) {
                    mHandler.sendMessage(Message.obtain(mHandler, 1));
                    spamResult = spamDatabase.lookupNumber(phoneNumber);
                    isUnlisted = (spamResult != null);
                    mHandler.sendMessage(Message.obtain(mHandler, 2));
                }
                if (searching) {
                    hasExtendedData = lookup.isWireless();
                }
                // Wireless numbers get five steps using ranges 3 to 8 of a 10-way split, and other
                // numbers get up to seven steps using ranges 3 to 10 of a 12-way split. If
                // searching was cleared earlier, hasExtendedData keeps its default false and every
                // step below returns at once.
                if (hasExtendedData) {
                    int[][] ranges = splitProgressSteps(10);
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[3][0], ranges[3][1])));
                    loadLastResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[4][0], ranges[4][1])));
                    loadAltResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[5][0], ranges[5][1])));
                    loadRelatedResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[6][0], ranges[6][1])));
                    loadExtraResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[7][0], ranges[7][1])));
                    loadTertiaryResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[8][0], ranges[8][1])));
                } else {
                    int[][] ranges = splitProgressSteps(12);
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[3][0], ranges[3][1])));
                    loadPrimaryResults();
                    // The alternate, tertiary and secondary sources are tried only when the
                    // primary listings added no rows.
                    if (resultItems.size() == 0) {
                        mHandler.sendMessage(Message.obtain(
                                mHandler,
                                PhoneUtils.randomBetween(
                                        ranges[4][0], ranges[4][1])));
                        loadAltResults();
                        mHandler.sendMessage(Message.obtain(
                                mHandler,
                                PhoneUtils.randomBetween(
                                        ranges[5][0], ranges[5][1])));
                        loadTertiaryResults();
                        mHandler.sendMessage(Message.obtain(
                                mHandler,
                                PhoneUtils.randomBetween(
                                        ranges[6][0], ranges[6][1])));
                        loadSecondaryResults();
                    }
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[7][0], ranges[7][1])));
                    loadRelatedResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[8][0], ranges[8][1])));
                    loadExtraResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[9][0], ranges[9][1])));
                    loadLastResults();
                    mHandler.sendMessage(Message.obtain(
                            mHandler,
                            PhoneUtils.randomBetween(
                                    ranges[10][0], ranges[10][1])));
                }
                // A database hit keeps isUnlisted true; otherwise lookup.getFound() decides it.
                if (!isUnlisted) {
                    isUnlisted = lookup.getFound();
                }
                // resultItems is still in arrival order here, so the first accepted row's name is
                // offered to setNameIfUnlisted. Sorting happens later in mHandler.
                if (PhoneUtils.isUnlisted(lookup.getDisplayName())
                        && resultItems.size() > 0) {
                    ContactItem firstResult = (ContactItem) resultItems.get(0);
                    lookup.setNameIfUnlisted(firstResult.getName());
                }
                // 100 and 101 are sent even when searching was cleared, with the 300 ms pause
                // between them.
                mHandler.sendMessage(Message.obtain(mHandler, 100));
                pauseBriefly();
                mHandler.sendMessage(Message.obtain(mHandler, 101));
            }
        });
        searchThread.start();
    }

    /**
     * Builds plain text from the dashed number, the database address if any, and the primary row
     * read back from the adapter. It then adds every row in resultItems, including rows the
     * display filter dropped. It needs resultAdapter, which only message 101 sets.
     */
    public String buildShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Results For: " + PhoneUtils.formatDashedNumber(this, phoneNumber));
        DetailedItem primaryResult = (DetailedItem) resultAdapter.getItem(0);
        if (spamResult != null) {
            sb.append("\n\n" + spamResult.getAddress());
        }
        sb.append("\n\n" + primaryResult.getName() + "\n");
        if (!PhoneUtils.isNull(primaryResult.getDisplayText())) {
            sb.append(primaryResult.getDisplayText() + "\n");
        }
        sb.append(primaryResult.getDisplayNote());
        for (ListRow item : resultItems) {
            // A DetailedItem adds its name, then its note when the name contains unlisted or the
            // location is null. Next comes a type line with the carrier in parentheses, then the
            // location. For example, type Mobile, carrier C and location Austin give Mobile (C)
            // and Austin on separate lines.
            if (item instanceof DetailedItem) {
                DetailedItem detailedItem = (DetailedItem) item;
                sb.append(detailedItem.getName());
                String detailLine = "";
                if (detailedItem.getType() != null) {
                    detailLine = detailedItem.getType();
                    if (detailedItem.getCarrier() != null) {
                        detailLine += " (" + detailedItem.getCarrier() + ")\n";
                    } else {
                        detailLine += "\n";
                    }
                }
                if (detailedItem.getLocation() != null && !detailedItem.getLocation().isEmpty()) {
                    detailLine += detailedItem.getLocation();
                }
                if (detailedItem.getName().toLowerCase().contains("unlisted") || detailedItem.getLocation() == null) {
                    sb.append("\n" + detailedItem.getNote());
                }
                if (!detailLine.trim().isEmpty()) {
                    sb.append("\n" + detailLine.trim());
                }
            }
            // A ContactItem adds a blank line and its name, then its location on the next line
            // when that location is not empty.
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                sb.append("\n\n");
                sb.append(contactItem.getName());
                if (contactItem.getLocation() != null && !contactItem.getLocation().isEmpty()) {
                    sb.append("\n");
                    sb.append(contactItem.getLocation());
                }
            }
        }
        return sb.toString();
    }

}
