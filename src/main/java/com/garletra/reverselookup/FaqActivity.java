/*
 * Shows a fixed FAQ list of two InfoItem entries, each a question and its answer, through a
 * CallLogAdapter with no phone number. onCreate runs PhoneUtils.transitionForward, sets up the
 * action bar and creates the ad banner, then builds the list. Pause, resume and destroy forward to
 * the banner, and onPause also runs PhoneUtils.transitionBack after the superclass pause.
 */
package com.garletra.reverselookup;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.garletra.reverselookup.adapter.CallLogAdapter;
import com.garletra.reverselookup.model.InfoItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.util.AdBannerManager;
import com.garletra.reverselookup.util.PhoneUtils;

import java.util.ArrayList;

public class FaqActivity extends AppCompatActivity {
    private AdBannerManager adBanner;
    /**
     * Static, so it is shared by every instance. Nothing in this class assigns it, so both items
     * receive 0 as their last InfoItem argument.
     */
    private static int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneUtils.transitionForward(this);
        setContentView(R.layout.layout_faq_details);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        adBanner = new AdBannerManager(this, false);
        adBanner.createAdView();

        ListView listView = (ListView) findViewById(R.id.list);
        ArrayList<ListRow> data = new ArrayList<ListRow>();

        // Both entries pass 0 and index as the third and fourth InfoItem arguments; only the
        // question and answer text differ.
        InfoItem item1 = new InfoItem("How to read the results?",
                "Usually the first result is the primary result found. " +
                        "Associated contacts can also end up in the results " +
                        "found related to the number being searched. " +
                        "Sometimes results contain names of previous owners/associations.\n\n" +
                        "Note: Some information may not be up-to-date.", 0, index);


        InfoItem item2 = new InfoItem("Unlisted numbers?",
                "Occasionally, the app will not find any information on the number being searched. " +
                        "An 'Extended Search' section of the app will usually help aid you in finding more information.\n\n" +
                        "Note: Cell phone numbers and/or pre-paid phones are usually unlisted as well as some telemarketing numbers.", 0, index);

        data.add(item1);
        data.add(item2);

        // null goes where ExtendedSearchActivity passes a phone number, since these rows do not
        // belong to any number.
        CallLogAdapter adapter = new CallLogAdapter(this, data, null);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu is empty, while the up button is still handled
        // in onOptionsItemSelected.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unlike the other screens there is no null check. This relies on onCreate having assigned
        // adBanner.
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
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
        // Pauses the banner before the superclass pause, and runs transitionBack after it, in the
        // same order as ExtendedSearchActivity.
        adBanner.pause();
        super.onPause();
        PhoneUtils.transitionBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner after super.onResume, the reverse of the pause order.
        adBanner.resume();
    }
}
