/*
 * Lists the device call log, newest first, as entries that each hold an icon, a formatted number,
 * a cached name and a date with a direction label. onCreate first reads the filter_calls
 * preference into filterCalls, then sets up the optional ad banner and the list. It then calls
 * startLoading, which shows a spinner that can't be cancelled and starts a CallLogLoader on this
 * activity. readCallLog builds the entries from the call-log provider, and showNoLogs fills the
 * empty state. Because filterCalls is read before the loader starts, readCallLog always sees the
 * chosen mode.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the call log history, and also allows
 * the number from the list to be chosen and used
 * in the main application.
 *
 */
public class ViewCallLog extends Activity {
	
	private ListView listView;
	private TextView emptyText;
	
	 /* Handler/Progress Dialog */
    Handler handler;
    ProgressDialog progressDialog;
    
    /* List Stuff */
    CallLogAdapter adapter;
    SharedPreferences preferences;
    /**
     * When true, readCallLog keeps only rows with no cached name, meaning numbers not matched to a
     * contact. When false, it keeps every incoming, outgoing or missed row.
     */
    boolean filterCalls;
    
	private AdView adView;
	
	/* Setup Progress Dialog and Call Log Loader */
    private void startLoading() {
    	// The dialog can't be cancelled and this method never dismisses it, so it stays up until
    	// other code closes it through the progressDialog field.
    	progressDialog = new ProgressDialog(ViewCallLog.this);
    	
    	progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading Call Log...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        
        // The loader runs after start() and this method returns at once, while the dialog is still
        // showing.
        final CallLogLoader loader = new CallLogLoader(ViewCallLog.this);
        loader.start();
    }
	
	/* nothing found */
    final void showNoLogs() {
  	// emptyText is the view onCreate registered as the list's empty view, so this message appears
  	// whenever the adapter holds no items.
  	listView.setAdapter(adapter);
  	  emptyText.setText("No call logs found!");
    }

	/* Read the Phone's Call Log and format 
	 * the dates that it contains. */
    final List<CallLogEntry> readCallLog() {
        List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
        
		// This column order fixes the indexes read below: 0 is the number, 1 the type, 2 the
		// cached name and 3 the date in epoch milliseconds.
		String[] projection = new String[] {
	            android.provider.CallLog.Calls.NUMBER,
	            android.provider.CallLog.Calls.TYPE,
	            android.provider.CallLog.Calls.CACHED_NAME,
	            android.provider.CallLog.Calls.DATE
		};

		// With no selection, every row is read; sorting by date descending makes entries come out
		// newest first.
		Cursor managedCursor = getContentResolver().query(
				
						CallLog.Calls.CONTENT_URI,
		                projection,
		                null,
		                null,
		                android.provider.CallLog.Calls.DATE + " DESC");
		
		try {
			
			// A false result means the log is empty, so the loop is skipped and an empty list is
			// returned.
			if (managedCursor.moveToFirst()) {
				
				do {
					
						// A null cached name becomes the literal "Unknown". The filter below tests
						// for that same literal, so a contact whose saved name is "Unknown" also
						// counts as unmatched.
						String cachedName = "Unknown";
						if (managedCursor.getString(2) != null) cachedName = managedCursor.getString(2);
	
						// Each entry's date text is the default Date.toString() of this value,
						// followed by a label such as " - MISSED".
						long callDate = managedCursor.getLong(3);
		            	
		                // In filtered mode a row is added only if it is incoming, outgoing or
		                // missed and has no cached name. Call types other than these three are
		                // dropped in both modes.
		                if (filterCalls) {
						
			                if (managedCursor.getInt(1) == android.provider.CallLog.Calls.INCOMING_TYPE
									&& cachedName.equals("Unknown")) {
		            		entries.add(new CallLogEntry(
		            					android.R.drawable.sym_call_incoming,
										PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
										cachedName,
										new Date(callDate).toString() + " - INCOMING"));
			                }   
							
			                else if (managedCursor.getInt(1) == android.provider.CallLog.Calls.OUTGOING_TYPE
			                			&& cachedName.equals("Unknown")) {
				        		entries.add(new CallLogEntry(
				        					android.R.drawable.sym_call_outgoing,
											PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
											cachedName,
											new Date(callDate).toString() + " - OUTGOING"));
			                }
			                
			                else if (managedCursor.getInt(1) == android.provider.CallLog.Calls.MISSED_TYPE
			                			&& cachedName.equals("Unknown")) {
				        		entries.add(new CallLogEntry(
				        					android.R.drawable.sym_call_missed,
											PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
											cachedName,
											new Date(callDate).toString() + " - MISSED"));
			                }
			                
		                } else {
		                	
		                	// In unfiltered mode, named and unnamed rows are kept alike, for the
		                	// same three call types.
		                	if (managedCursor.getInt(1) == android.provider.CallLog.Calls.INCOMING_TYPE) {
			        			
		            			entries.add(new CallLogEntry(
		            					android.R.drawable.sym_call_incoming,
										PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
										cachedName,
										new Date(callDate).toString() + " - INCOMING"
							            ));
			                    
							} else if (managedCursor.getInt(1) == android.provider.CallLog.Calls.OUTGOING_TYPE) {
								
								entries.add(new CallLogEntry(
										android.R.drawable.sym_call_outgoing,
										PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
										cachedName,
										new Date(callDate).toString() + " - OUTGOING"));
								
							} else if (managedCursor.getInt(1) == android.provider.CallLog.Calls.MISSED_TYPE) {
								
				        		entries.add(new CallLogEntry(
				        				android.R.drawable.sym_call_missed,
										PhoneNumberUtils.formatNumber(managedCursor.getString(0)),
										cachedName,
										new Date(callDate).toString() + " - MISSED"));
				        	}
			                
			        	} // else end
						
					} while (managedCursor.moveToNext()); // Overall loop end
				
				} // moveToFirst end
			
		} catch(Exception e) { 
			
		} finally {
			// The close runs in finally, so the cursor is released even when a row fails. Any
			// entries gathered before the failure are still returned.
			managedCursor.close();
		}
		
		
		return entries;
		
	} // Method end

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.logs);
		
		// Load Call Log Filter
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of false shows the full log until the preference has been set.
		this.filterCalls = this.preferences.getBoolean("filter_calls", false);
		
		// Hide the ad view when no WebView database is available
		if (WebViewDatabase.getInstance(this) == null) {
			
			// When there is no WebView database instance, the banner is hidden instead of loaded,
			// and adView stays null.
			View adViewRef = findViewById(R.id.adView);
			
			if (adViewRef != null) {

				adViewRef.setVisibility(View.GONE);

			}
			
		} else {
			try {
				this.adView = (AdView)this.findViewById(R.id.adView);
				// Any exception while building or loading the ad request is caught below, so the
				// list is still set up.
				AdRequest adRequest = new AdRequest.Builder().addKeyword("phone").addKeyword("call")
						.addKeyword("number").addKeyword("spouse").addKeyword("husband")
						.addKeyword("cell").addKeyword("chat").addKeyword("cheater").addKeyword("cheat")
						.addKeyword("single").addKeyword("internet").build();
				this.adView.loadAd(adRequest);
			
			} catch (Exception ex) {
				
				// Ad loading failures are ignored
			}
		}

        
		// Initialize the interface...
		this.listView = (ListView)findViewById(R.id.list);
        this.listView.setEmptyView(findViewById(R.id.noitems));
        this.listView.setClickable(true);
        this.listView.setLongClickable(true);
         
        // A new ListAdapter...
        this.adapter = new CallLogAdapter(this, R.layout.log_item);
        
        // Empty View...
        this.emptyText = (TextView)findViewById(R.id.noitems);
        // The text is blanked so the empty view shows nothing while the loader runs; showNoLogs
        // later sets the message.
        this.emptyText.setText("");
        
        // Handler for list, and the Progress Dialog.
        this.handler = new Handler();
        
        // Start Loading the call log
        this.startLoading();
        
        /* OnItemClickListener */
        this.listView.setOnItemClickListener(new CallLogItemClickListener(this)); 
        
	} // onCreate Method end
	
	@Override
	public void onDestroy() {
		
		if (this.adView!=null) {
			// adView is null when the banner was hidden, which is why it is checked before
			// destroy.
			this.adView.destroy();
		}
		
		super.onDestroy();
		
	}

	/* KeyListener */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, home and call close the screen and return false. Every other key, such as the
		// volume keys, goes on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK ||
				keyCode == KeyEvent.KEYCODE_HOME ||
					keyCode == KeyEvent.KEYCODE_CALL) {
			
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* AdMob Handlers */
	@Override
	public void onPause() {
		
		if (this.adView!= null) {
			// The ad is paused here and resumed in onResume, following the activity lifecycle.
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
		} catch (Exception ex) {}
	}
}
