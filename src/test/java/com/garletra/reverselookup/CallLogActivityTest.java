/*
 * Robolectric tests of CallLogActivity run against an in-memory call log served by FakeProvider.
 * Each test seeds rows with call, starts the activity, and waits with awaitLoad until the progress
 * view leaves the visible state. They check grouping by day, number formatting, the known-caller
 * filter and its persistence across instances, the tapped number returned as the result, and the
 * empty-log text.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

    /**
     * The provider's static tables outlive each test, so they are cleared before it runs and the
     * call log authority is registered again.
     */
    @Before
    public void emptyLog() {
        FakeProvider.TABLES.clear();
        FakeProvider.register(CallLog.AUTHORITY);
    }

    /**
     * Adds one call row at the given day and hour of a fixed month. A null name stores a null
     * cached name, and "" stores an empty one.
     */
    static void call(String number, int type, String name, int day, int hour) {
        Calendar when = Calendar.getInstance();
        when.set(2026, Calendar.DECEMBER, day, hour, 0);
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.CACHED_NAME, name);
        // The date is stored as epoch milliseconds, which FakeProvider sorts with getAsLong when
        // the activity asks for a DESC order.
        row.put(CallLog.Calls.DATE, when.getTimeInMillis());
        FakeProvider.rows(CallLog.Calls.CONTENT_URI).add(row);
    }

    /**
     * Polls at most 200 times, 25 ms apart, so about 5 s, and returns even if loading never ends.
     * Idling the main looper lets results posted from a worker thread reach the views.
     */
    static void awaitLoad(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress);
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a fresh row view for the position and reads its first text line.
     */
    private static String row1(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.row1)).getText().toString();
    }

    /**
     * Four calls go in: a named incoming one on day 14, and three on day 15 at hours 10, 8 and 7
     * with a null name, an empty name and null.
     */
    @Test
    public void listsCallsByDateFiltersKnownOnesAndReturnsTheTappedNumber() throws Exception {
        call("5551234567", CallLog.Calls.INCOMING_TYPE, "Bob Known", 14, 9);
        call("+1 (555) 765-4321", CallLog.Calls.MISSED_TYPE, null, 15, 10);
        call("5550001111", CallLog.Calls.OUTGOING_TYPE, "", 15, 8);
        call("12345", CallLog.Calls.INCOMING_TYPE, null, 15, 7);
        // The empty view shows the loading text right after setup, before any rows arrive.
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals(activity.getString(R.string.loading), empty.getText().toString());
        awaitLoad(activity);

        ListView list = activity.findViewById(R.id.list);
        // Five rows: a header for each day and three calls, newest first. The five-digit "12345"
        // call never appears.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Tue Dec 15, 2026", row1(list, 0));
        // "+1 (555) 765-4321" shows as "(555) 765-4321", and an empty cached name falls back to
        // the formatted number just as null does.
        assertEquals("(555) 765-4321", row1(list, 1));
        assertEquals("(555) 000-1111", row1(list, 2));
        assertEquals("Mon Dec 14, 2026", row1(list, 3));
        assertEquals("Bob Known", row1(list, 4));
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.icon);
        assertEquals(R.mipmap.ic_missed, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The filter leaves three rows: the day 15 header and its two unnamed calls. The named
        // call and its now-empty day 14 header are gone.
        activity.onOptionsItemSelected(menu.findItem(R.id.filter));
        awaitLoad(activity);
        assertEquals(3, list.getAdapter().getCount());
        Menu rebuilt = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(rebuilt);
        // A menu rebuilt after the toggle shows the filter item checked.
        assertTrue(rebuilt.findItem(R.id.filter).isChecked());

        // A new instance starts filtered, so the filter choice outlives the first activity.
        CallLogActivity again = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        awaitLoad(again);
        ListView againList = again.findViewById(R.id.list);
        assertEquals(3, againList.getAdapter().getCount());
        // Selecting the filter again turns it off and brings back all five rows.
        again.onOptionsItemSelected(rebuilt.findItem(R.id.filter));
        awaitLoad(again);
        assertEquals(5, againList.getAdapter().getCount());

        View tapped = againList.getAdapter().getView(1, null, againList);
        // Tapping row 1 finishes the activity with RESULT_OK.
        againList.performItemClick(tapped, 1, 0);
        ShadowActivity shadow = shadowOf(again);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned number has its formatting and leading country digit removed: "+1 (555)
        // 765-4321" comes back as "5557654321".
        assertEquals("5557654321", shadow.getResultIntent().getStringExtra("pass_phone_number"));
    }

    @Test
    public void emptyLogSaysSo() throws Exception {
        // With no rows, the empty view switches from the loading text to the empty-log message
        // once loading ends.
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        awaitLoad(activity);
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals(activity.getString(R.string.empty_call_log), empty.getText().toString());
    }
}
