/*
 * Checks the help-links screen in one pass: its title and eleven rows, a tap that opens a row's
 * link, a long press that copies a link and records the row index, and the ad banner following the
 * activity through pause, resume and destroy.
 */
package com.garletra.reverselookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewOptTest {

    @Test
    public void listsTheSitesAndOpensOrCopiesThem() {
        ActivityController<ViewOpt> controller = Robolectric.buildActivity(ViewOpt.class).setup();
        ViewOpt opt = controller.get();
        assertEquals("Help Links", opt.getTitle().toString());
        ListView list = opt.findViewById(R.id.list);
        assertEquals(11, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.row1);
        assertEquals("BeenVerified.com", first.getText().toString());
        TextView last = list.getAdapter().getView(10, null, list).findViewById(R.id.row2);
        assertEquals("https://support.whitepages.com/hc/en-us/articles/203263794-How-do-I-remove-my-people-search-profile-",
                last.getText().toString());

        // performItemClick, and the direct call of the long-click listener below, both pass a null
        // row view, so the screen has to find the link from the position alone.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(opt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.lookup.com/optout.php", view.getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        ClipboardManager clipboard = (ClipboardManager) opt.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.intelius.com/emailcontact.php", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The long-pressed position is kept in a static field of ViewOpt.
        assertEquals(3, ViewOpt.selectedIndex);

        AdView ad = opt.findViewById(R.id.adView);
        // The flags read here are the ones AdView keeps for itself, so these checks pass only if
        // ViewOpt passes its own pause, resume and destroy on to the banner.
        controller.pause();
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());
        controller.pause().stop().destroy();
        assertTrue(ad.isDestroyed());
    }
}
