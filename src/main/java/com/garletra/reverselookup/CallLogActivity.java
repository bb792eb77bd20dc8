/*
 * Shows the device call log as a list grouped by date and returns the number a user taps to the
 * calling activity as its result. Each resume starts a CallLogTask, which waits one second on a
 * background thread and then calls loadCallLog with the current known-contacts flag. Back on the
 * UI thread, the task builds a CallLogAdapter over the shared results field. The options-menu
 * checkbox flips that flag, saves it under a preference key and starts a new load, while pause and
 * destroy cancel the latest task. The ad banner is created in onCreate and then paused, resumed
 * and destroyed along with the activity.
 */
package com.garletra.reverselookup;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garletra.reverselookup.adapter.CallLogAdapter;
import com.garletra.reverselookup.model.CallItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.TitleItem;
import com.garletra.reverselookup.util.AdBannerManager;
import com.garletra.reverselookup.util.PhoneUtils;
import com.garletra.reverselookup.util.PrefsStore;

import java.util.ArrayList;

public class CallLogActivity extends AppCompatActivity {
    private PrefsStore preferences;
    private CallLogAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    private ListView listView;
    private AdBannerManager adBanner;
    private boolean filterKnownContacts;
    /**
     * Written by loadCallLog on the background thread and read by showResults on the UI thread
     * once the load is done; the adapter is built directly over this list.
     */
    private ArrayList<ListRow> results;
    /**
     * Holds only the most recently started load, which is the one onPause and onDestroy cancel.
     */
    private AsyncTask<Boolean, Integer, Boolean> loadTask;

    /**
     * Maps a call-log TYPE value to an icon: 1 gives incoming, 2 gives outgoing, and every other
     * value, including 0, gives the missed icon.
     */
    private int getCallTypeIcon(int type) {
        int id = 0;
        switch (type) {
            case 1:
                id = R.mipmap.ic_incoming;
                break;
            case 2:
                id = R.mipmap.ic_outgoing;
                break;
            default:
                id = R.mipmap.ic_missed;
                break;
        }
        return id;
    }

    /**
     * Queries all call-log rows newest first and builds a flat list in which a TitleItem header
     * precedes each run of calls with the same formatted date, followed by one CallItem per call.
     * With hideRegistered set, only rows where PhoneUtils.isNull(cachedName) holds are kept. A
     * filter of 0 accepts every call type; any other value keeps only rows whose TYPE equals it.
     * If a row throws, that row is skipped; a failure outside the row loop returns whatever was
     * built so far, which may be empty.
     */
    public ArrayList<ListRow> loadCallLog(boolean hideRegistered,
                                          int filter) {
        ArrayList<ListRow> data = new ArrayList<ListRow>();
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null, null, null, CallLog.Calls.DATE + " DESC");

            if (cursor.moveToFirst()) {
                // Reads at most 501 entries
                int cnt = 1;
                // Holds the date of the last header. Because rows arrive newest first, a header is
                // added only when the date changes: three calls on one day and then one on the day
                // before give header, three calls, header, one call.
                String prevDate = "";

                // moveToNext is tested first, so cnt only grows when another row exists. With cnt
                // at 1 for the first row, it reaches 502 right after the 501st row is processed,
                // and the loop stops.
                do {
                    String cachedNumber = "";
                    String cachedName = "";
                    String cachedDate = "";
                    int callType = 0;
                    long callColMillis = 0;
                    String cachedLocation = null;

                    try {
                        cachedNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        callColMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));

                        try {
                            // geocoded_location is read only on API 21 and above, and any failure
                            // here leaves cachedLocation null, so the item gets no details.
                            if (Build.VERSION.SDK_INT >= 21) {
                                cachedLocation = cursor.getString(cursor.getColumnIndex("geocoded_location"));
                            }
                        } catch (Exception e) {
                        }

                        // Turns an empty cached name into null, so a blank name counts as no name
                        // both in the filter and on the item.
                        if (cachedName != null && cachedName.isEmpty()) {
                            cachedName = null;
                        }

                        // Both branches build the same items; they differ only in whether rows
                        // that have a cached name are skipped.
                        if (hideRegistered) {
                            if (PhoneUtils.isNull(cachedName) && (filter == 0 || filter == callType)) {
                                // Numbers shorter than 10 characters after trimming are dropped. A
                                // null number throws here, and the surrounding catch skips that
                                // row.
                                if (cachedNumber.trim().length() >= 10) {
                                    cachedDate = PhoneUtils.formatDate(callColMillis);

                                    if (!cachedDate.equals(prevDate)) {
                                        data.add(new TitleItem(cachedDate));
                                        prevDate = cachedDate;
                                    }

                                    CallItem callItem = new CallItem();
                                    callItem.setName(cachedName);
                                    // The stored number is the output of
                                    // PhoneUtils.toTenDigitNumber, while the length check above
                                    // was made on the raw trimmed string.
                                    callItem.setNumber(PhoneUtils.toTenDigitNumber(this, cachedNumber));
                                    callItem.setDetails(cachedLocation);
                                    callItem.setImage(getCallTypeIcon(callType));
                                    callItem.setMillis(callColMillis);
                                    callItem.setType(callType);
                                    data.add(callItem);
                                }
                            }
                        } else {
                            if (filter == 0 || filter == callType) {
                                if (cachedNumber.trim().length() >= 10) {
                                    cachedDate = PhoneUtils.formatDate(callColMillis);

                                    if (!cachedDate.equals(prevDate)) {
                                        data.add(new TitleItem(cachedDate));
                                        prevDate = cachedDate;
                                    }

                                    CallItem callItem = new CallItem();
                                    callItem.setName(cachedName);
                                    callItem.setNumber(PhoneUtils.toTenDigitNumber(this, cachedNumber));
                                    callItem.setDetails(cachedLocation);
                                    callItem.setImage(getCallTypeIcon(callType));
                                    callItem.setMillis(callColMillis);
                                    callItem.setType(callType);
                                    data.add(callItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } while ((cursor.moveToNext()) && ((cnt = cnt + 1 ) <= 501));
            }

            cursor.close();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Run with no arguments. onPreExecute shows the spinner and the loading text and empties the
     * current adapter before the background work starts; the Boolean result only passes through to
     * showResults.
     */
    public class CallLogTask extends AsyncTask<Boolean, Integer, Boolean> {
        protected Boolean loadCalls(Boolean... vals) {
            try {
                // Waits one second before querying. An interrupt from cancel(true) ends the sleep
                // early, and the query then still runs.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // Always loads every call type (filter 0); only the known-contacts flag varies.
            results = loadCallLog(filterKnownContacts, 0);
            return true;
        }

        protected void showResults(Boolean result) {
            // After cancel, AsyncTask does not deliver onPostExecute; this check also keeps a
            // cancelled task from touching the views.
            if (!isCancelled()) {
                // Each load builds a new adapter rather than updating the old one.
                adapter = new CallLogAdapter(CallLogActivity.this, results, null);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // Swaps the loading text for the empty message, which the list shows only when
                // results has no rows.
                emptyView.setText(getString(R.string.empty_call_log));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            return loadCalls(arg0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResults(result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.loading));
            // adapter stays null until the first load has finished.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log_layout);

        setTitle(getString(R.string.title_call_log));
        preferences = new PrefsStore(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.loading));
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        // Tapping a row reads the text of that row's rawNumber view, returns it under
        // pass_phone_number with RESULT_OK and closes this screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView num = (TextView) v.findViewById(R.id.rawNumber);
                String number = num.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("pass_phone_number", number);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        adBanner = new AdBannerManager(this, false);
        adBanner.createAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_log, menu);
        MenuItem filter = menu.findItem(R.id.filter);
        // The filter flag is restored from preferences only here, when the menu is built, and the
        // checkbox mirrors it.
        filterKnownContacts = preferences.getBoolean("filter_known_contacts_call_log2", false);
        filter.setChecked(filterKnownContacts);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.filter:
                // A checkable menu item does not toggle itself, so the state is flipped by hand,
                // saved, and the list is reloaded.
                if (item.isChecked()) {
                    item.setChecked(false);
                    filterKnownContacts = false;
                } else {
                    item.setChecked(true);
                    filterKnownContacts = true;
                }
                preferences.setBoolean("filter_known_contacts_call_log2", filterKnownContacts);
                // Rebuilding the menu runs onCreateOptionsMenu again, which rereads the value just
                // saved, so the checkbox and the field stay in step.
                invalidateOptionsMenu();

                // loadTask is overwritten here, so later cancels reach only this newest task.
                loadTask = new CallLogTask();
                loadTask.execute();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        // Cancels the load on leaving, so showResults does not update a paused screen; onResume
        // starts a new load.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.resume();
        }

        // Every resume, including the first one after onCreate, reloads the call log.
        loadTask = new CallLogTask();
        loadTask.execute();
    }
}
