/*
 * Drives two list screens through Robolectric and reads their rows straight from each ListView's
 * adapter, not from laid-out children. The FAQ check counts the entries and reads question and
 * answer text. The extended-search check starts the screen with a bare ten-digit number, then
 * clicks rows and reads the view intents they start, one per click, in order.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds a new row view for the position, passing null so that no old view is recycled, and
     * returns the text of its row1 field.
     */
    static String row1(ListView list, int position) {
        android.view.View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.row1)).getText().toString();
    }

    @Test
    public void faqListsBothQuestionsWithAnswers() {
        FaqActivity activity = Robolectric.setupActivity(FaqActivity.class);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("How to read the results?", row1(list, 0));
        assertEquals("Unlisted numbers?", row1(list, 1));
        android.view.View v = list.getAdapter().getView(1, null, list);
        String answer = ((TextView) v.findViewById(R.id.row2)).getText().toString();
        assertEquals(true, answer.startsWith("Occasionally, the app will not find"));
    }

    @Test
    public void extendedSearchOpensProviderForNumber() {
        // The extra holds digits only, and the expected title shows the screen formatting them
        // itself.
        Intent start = new Intent().putExtra("pass_phone_number", "5551234567");
        ActivityController<ExtendedSearchActivity> c =
                Robolectric.buildActivity(ExtendedSearchActivity.class, start).setup();
        ExtendedSearchActivity activity = c.get();
        assertEquals("(555) 123-4567", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Extended Search Options", row1(list, 0));
        assertEquals("Bing", row1(list, 2));
        // The click goes to the row view that getView returned, not through the ListView, so an
        // activity starts only if the adapter puts a click handler on each row it builds.
        list.getAdapter().getView(2, null, list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.bing.com/search?q=555-123-4567", started.getDataString());
        list.getAdapter().getView(6, null, list).performClick();
        assertEquals("http://800notes.com/Phone.aspx/1-555-123-4567",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
