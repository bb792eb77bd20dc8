/*
 * Shows a fixed list of outside opt-out pages, each an OptOutSite of a display name and a URL,
 * with tap and long-press listeners and an ad banner. onCreate stores this activity in the static
 * context and wires up the list. It loads an ad when a WebView database exists, records state 1
 * through AppUtils.saveState, attaches an OptOutAdListener and then fills the list with
 * loadOptOutList. The static updateAds reloads or hides the shared banner. onPause, onResume and
 * onDestroy each call AppUtils.onTerminate.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ViewOpt extends Activity {
	
	/**
	 * adView and context are static so that the static updateAds() can reach them. context is only
	 * set in onCreate and cleared in onDestroy, so updateAds() depends on a live screen.
	 */
	private static AdView adView;

	private static Context context;
	/* ListView for OptOut Sites */
	private ListView listView;
	private OptOutAdapter adapter;
	
	/**
	 * This field is written here, set to 0 on every onCreate, but this class never reads it.
	 */
	static int selectedIndex = 0;
	
	/**
	 * Sends a fresh ad request to the shared banner, or hides the banner when no WebView database
	 * exists. Any exception raised inside is caught and ignored.
	 */
	static void updateAds() {
		try {
				
				// Hide the ad view when no WebView database is available
				if (WebViewDatabase.getInstance(ViewOpt.context) == null) {
					if (ViewOpt.adView != null) {

						ViewOpt.adView.setVisibility(View.GONE);
					}
					
				} else {
					
					AdRequest adRequest = new AdRequest.Builder().build();
					ViewOpt.adView.loadAd(adRequest);
				
				} // end else 
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * A new list is built on each call, holding eleven entries in display order.
	 */
	private List<OptOutSite> buildOptOutList() {
    	List<OptOutSite> sites = new ArrayList<OptOutSite>();

    	sites.add(new OptOutSite("BeenVerified.com", "http://www.beenverified.com/optout"));
    	sites.add(new OptOutSite("LookUp.com", "http://www.lookup.com/optout.php"));
    	sites.add(new OptOutSite("PhonesBook.com", "http://www.phonesbook.com/contact-us"));
    	sites.add(new OptOutSite("Intelius.com", "http://www.intelius.com/emailcontact.php"));
    	sites.add(new OptOutSite("LookupAnyone.com", "http://www.lookupanyone.com/emailcontact.php"));
    	sites.add(new OptOutSite("PeekYou.com", "http://www.peekyou.com/about/contact/optout/"));
    	sites.add(new OptOutSite("PeopleFinders.com", "http://www.peoplefinders.com/manage/default.aspx"));
    	sites.add(new OptOutSite("PrivateEye.com", "http://www.privateeye.com/static/view/contact"));
    	sites.add(new OptOutSite("PublicRecordsNow.com", "http://www.publicrecordsnow.com/static/view/contact"));
    	sites.add(new OptOutSite("USA-People-Search.com", "http://www.usa-people-search.com/manage/"));
    	sites.add(new OptOutSite("WhitePages.com", "https://support.whitepages.com/hc/en-us/articles/203263794-How-do-I-remove-my-people-search-profile-"));
    	
    	return sites;
   }
	
	public void loadOptOutList() {
        
        this.listView = (ListView) this.findViewById(R.id.list);

        // A new adapter replaces any earlier one, so calling this method again does not duplicate
        // rows.
        this.adapter = new OptOutAdapter(this, R.layout.opt_out_help_item);
		
		this.listView.setAdapter(this.adapter);
		
		List<OptOutSite> optOutSitesList = this.buildOptOutList();
		
		for (OptOutSite site : optOutSitesList) {
			this.adapter.add(site);
		}
		
		// After the adds, the list is told to redraw so it shows every entry.
		this.adapter.notifyDataSetChanged();
	}
	
	
	
	/* Loads a list of supported opt-out pages when created... */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_view);
		
		// The context is set before any ad code, so updateAds sees the current screen.
		ViewOpt.context = this;
		
		this.setTitle("Help Links");
		
		ViewOpt.selectedIndex = 0;
		
		this.listView = (ListView)findViewById(R.id.list);
		
		this.listView.setClickable(true);
		this.listView.setFastScrollEnabled(true);
      
		this.listView.setOnItemClickListener(new OptOutItemClickListener(this));
		this.listView.setOnItemLongClickListener(new OptOutItemLongClickListener(this));
		
		try {
			// This assigns the static field, which is shared by every ViewOpt instance; the most
			// recently created screen owns it.
			this.adView = (AdView)this.findViewById(R.id.adView);
			
			
			// Hide the ad view when no WebView database is available
			if (WebViewDatabase.getInstance(this) == null) {
				
				View adViewRef = findViewById(R.id.adView);
				
				if (adViewRef != null) {

					adViewRef.setVisibility(View.GONE);

				}
				
			} else {
				
				this.adView = (AdView)this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				this.adView.loadAd(adRequest);
			}
			
		} catch (Exception ex) {
			
		}


		// The banner is fetched again outside the try, so the listener below is attached even when
		// the ad load threw or the banner was hidden.
		this.adView = (AdView)this.findViewById(R.id.adView);
		
		AppUtils.saveState(ViewOpt.this, 1);
		
		this.adView.setAdListener(new OptOutAdListener(this));
		
		this.loadOptOutList();
		
	}
	
	/* Free the AdMob Ad */
	@Override
	public void onDestroy() {
		
		if (this.adView!=null) {
			this.adView.destroy();
		}
		
		try {
			AppUtils.onTerminate(ViewOpt.this);
		} catch (Exception ex) {
			
		}
		
		// Releases the static references unless a newer screen has taken them over.
		if (ViewOpt.context == this) {
			// Only the instance that still owns context clears both statics. An older screen
			// destroyed later therefore leaves a newer screen's references alone.
			ViewOpt.context = null;
			ViewOpt.adView = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		AppUtils.onTerminate(ViewOpt.this);
		
		if (this.adView!= null) {
			this.adView.pause();
		}

		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			
			if (this.adView!= null) {
				this.adView.resume();
			}
			
			AppUtils.onTerminate(ViewOpt.this);
		    
		} catch(Exception ex) {
			
		}
	}


	
}
