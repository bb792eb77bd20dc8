package com.garletra.reverselookup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Main application class. Where the magic happens.
 *
 */
public class ViewMain extends Activity {
	
	/**
	 * These fields are static, so they are shared by all instances. numberField is reassigned in
	 * each onCreate and is read by onActivityResult and the click listeners.
	 */
	static EditText numberField;
	
	/* Version for auto-updating */
	static String version;
	
	/* Handler for the update check */
	static Handler handler;
	
	private AdView adView;
	
	private Button reverseButton;
	ImageButton insertButton;
	
	static String savedNumber;

	/* Open the call log activity for an 
	 * incoming or outgoing number */
	private void openCallLog() {
		// Request code 1 must match case 1 in onActivityResult, which reads the picked number
		// back.
		Intent showCallLog = new Intent(this, ViewCallLog.class);
		showCallLog.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(showCallLog, 1);
	}

	/* Start the contacts activity let the user
	 * choose a name (number) to reverse lookup */
	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Request code 0 must match case 0 in onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	/* Initiate a background check for available updates */
	public void checkForUpdates() {
		
		// The Handler binds to the looper of the thread that creates it, here the main thread. It
		// and version must be set before the update thread starts so that thread can read them and
		// post back.
		ViewMain.handler = new Handler();
		
		ViewMain.version = getResources().getString(R.string.version);
		
		try {
			UpdateCheckThread updateThread = new UpdateCheckThread(this);
			updateThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	
	}
	
	/* Update check thread calls this */
	public void showUpdateDialog(final String installedVersion, final String availableVersion) {
		
		// This builds and shows a dialog, so it has to run on the main thread, not on the update
		// thread itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(ViewMain.this);
		builder.setTitle("Updates Available...");
		builder.setMessage("There are updates available! "+
				"It is highly recommended that you update to the latest version...\n\n"+ 
				"Installed Version:  " + installedVersion + "\n");
		
		builder.setIcon(R.drawable.ic_diag_update);
		builder.setPositiveButton(R.string.alert_update, new UpdateConfirmListener(this));
		builder.setNegativeButton(R.string.alert_not_now, new UpdateDismissListener(this));
		builder.show();
			
		
	}
	
	/* Handle Phone-Picker/Call Log Results */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		// A null intent, for example when the picker was left with back, ignores the result for
		// both request codes.
		if (intent != null) {
			ArrayList<String> numbers;
			switch (reqCode) {

			case (0):
				if (resultCode == RESULT_OK && intent != null) {
					/* User picked a contact */
					Uri contactData = intent.getData();

					try {
						String contactId = contactData.getLastPathSegment();
						// Loads every phone row of the picked contact, keyed by the last segment
						// of the returned contact URI.
						Cursor c = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
						numbers = new ArrayList<String>();
						while (c.moveToNext()) {
							numbers.add(c.getString(c.getColumnIndex(Phone.NUMBER)));
						}
						c.close();
						// No number shows a toast, and a single number fills the field directly.
						// With several numbers the user chooses from a dialog. The listener gets
						// the same array, so a tapped index maps to the matching number.
						switch (numbers.size()) {
						case (0):
							Toast.makeText(this, "No phone number for this contact!", Toast.LENGTH_LONG).show();
							break;
						case (1):
							numberField.setText(numbers.get(0));
							break;
						default:
							String[] numberArray = new String[numbers.size()];
							for (int i = 0; i < numbers.size(); i++) {
								numberArray[i] = numbers.get(i);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(ViewMain.this);
							builder.setTitle("Choose One...");
							builder.setItems(numberArray, new PhoneNumberPickListener(this, numberArray)).create();
							builder.show();
						}
					} catch (Exception e) {}
				}
				break;
			case (1):
				/* User picked number from call log */
				numberField.setText("");
				// The extra key must match the one the call log screen puts in its result.
				String incoming = intent.getStringExtra("p_cl");
				numberField.setText(incoming);
				break;
			}
		}
	}
	
	/* Context Menu */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.contact:
                    pickContact();
                    break;                    
            case R.id.call_log:
                    openCallLog();
                    break;
            }
            return super.onContextItemSelected(item);
    }
	
	// Application starts here...
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Declare the main layout from XML
		setContentView(R.layout.main);
		
		AppUtils.onTerminate(ViewMain.this);
		
		// Number field on the main screen.
		numberField = (EditText)findViewById(R.id.edtNumber);
		
		// reverse lookup button
		this.reverseButton = (Button)findViewById(R.id.btnReverse);

		// insert button next to the edit text
		insertButton = (ImageButton)findViewById(R.id.btnInsert);
		
		// Format the field like a phone number.
		numberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Handle and set actions on the Insert Button
		registerForContextMenu(insertButton);
		insertButton.setOnClickListener(new InsertNumberClickListener(this));

		// Handle and set actions on the Reverse-Lookup Button
		this.reverseButton.setOnClickListener(new ReverseLookupClickListener(this));
        
        // Hide the ad view when no WebView database is available
				try {
				// One try covers both branches, so a failing ad setup still leaves the lookup
				// screen usable.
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
					
					// Ad loading failures are ignored
				}



		// The update check runs only when AppUtils reports it due, not on every launch.
		if (AppUtils.isUpdateCheckDue(this)) {
			checkForUpdates();
		}

	} // onCreate end
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
	        menu.setHeaderTitle("Insert Number From?");
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.button,menu);
}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		// The item is matched in onOptionsItemSelected by its title text. Renaming "Info" here
		// without changing that check breaks the help link.
		MenuItem infoButton = menu.add(0, 2, 1, "Info");
		infoButton.setIcon(R.drawable.ic_info);
		// setShowAsAction needs API level 11 or later.
		infoButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		
		return true;
    }

	// Destroy method...
	@Override
	public void onDestroy() {
		
		if (this.adView!=null) {
			this.adView.destroy();
		}
		
		try {
			AppUtils.onTerminate(ViewMain.this);
		} catch (Exception ex) {
			
		}
		
		super.onDestroy();
	}

	/* Method for the ActionBar */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {


		// The match uses the item's title, not its id 2.
		if (item.toString().equals("Info")){
			Intent showHelp = new Intent(this, FaqActivity.class);
			startActivity(showHelp);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
		
  } // onOptionsItemSelected end
	
	/* AdMob Handlers */
	@Override
	public void onPause() {
		
		AppUtils.onTerminate(ViewMain.this);

		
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
			
			AppUtils.onTerminate(ViewMain.this);
		    
		} catch(Exception ex) {
			
		}
	}

} // class end
