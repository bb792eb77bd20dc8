/*
 * Lists a fixed set of extended-search sites for the phone number passed in the pass_phone_number
 * extra, with that number, formatted, as the title. onCreate reads the extra and sets up the
 * action bar and ad banner. It then builds one TitleItem header and six IconTextItem rows into a
 * CallLogAdapter that also receives the number. PhoneUtils.transitionForward runs before the
 * layout is set, transitionBack runs in onPause, and the banner follows pause, resume and destroy.
 */
package com.garletra.reverselookup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.garletra.reverselookup.adapter.CallLogAdapter;
import com.garletra.reverselookup.model.IconTextItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.TitleItem;
import com.garletra.reverselookup.util.AdBannerManager;
import com.garletra.reverselookup.util.PhoneUtils;

import java.util.ArrayList;

public class ExtendedSearchActivity extends AppCompatActivity {
    private ListView listView;
    private AdBannerManager adBanner;
    private CallLogAdapter adapter;
    private String phoneNumber;

    /**
     * The first IconTextItem argument is not the row position: rows appear in list order, so the
     * entry with 9 is shown before the one with 8. The adapter is given phoneNumber, so that field
     * must be set before this runs.
     */
    private void loadSearchOptions() {
        listView = (ListView) findViewById(R.id.list);
        ArrayList<ListRow> data = new ArrayList<ListRow>();
        Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_right_arrow);
        data.add(new TitleItem("Extended Search Options"));
        data.add(new IconTextItem(4, "Google", arrow));
        data.add(new IconTextItem(5, "Bing", arrow));
        data.add(new IconTextItem(6, "Yahoo", arrow));
        data.add(new IconTextItem(7, "DuckDuckGo", arrow));
        data.add(new IconTextItem(9, "BadNumbers.info", arrow));
        data.add(new IconTextItem(8, "800Notes.com", arrow));
        adapter = new CallLogAdapter(this, data, phoneNumber);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneUtils.transitionForward(this);
        setContentView(R.layout.layout_extended_search);

        Intent i = getIntent();
        // getStringExtra gives null when the extra is missing; the value is used for the title and
        // handed to the adapter.
        phoneNumber = i.getStringExtra("pass_phone_number");
        setTitle(PhoneUtils.formatParenthesizedNumber(this, phoneNumber));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        adBanner = new AdBannerManager(this, false);
        adBanner.createAdView();

        // Runs last, because the adapter is built with phoneNumber, which is read above.
        loadSearchOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu is empty; the up button still reaches
        // onOptionsItemSelected as android.R.id.home.
        return true;
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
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
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
        // transitionBack runs on every pause, not only when the screen finishes, and after the
        // superclass pause.
        PhoneUtils.transitionBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.resume();
        }
    }
}
