/*
 * Static helpers for a phone-number lookup app. Raw numbers pass through normalizeDigits, which
 * strips everything but digits. toTenDigitNumber and the formatters then complete seven-digit
 * numbers with the "pref_prefix" area code from PrefsStore and lay out the result. Other methods
 * build intents for lookup, dialing, sharing, maps, contacts, search sites and the store listing.
 * The rest provide view animations, circular bitmap cropping, device checks, cookie and cache
 * clearing, and small string utilities.
 */
package com.garletra.reverselookup.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garletra.reverselookup.ExtendedSearchActivity;
import com.garletra.reverselookup.R;
import com.garletra.reverselookup.RA;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Every member is static and no fields are kept, so each call reads preferences or system services
 * afresh.
 */
public class PhoneUtils
{
	public static void openMapDirections(Context context, String term)
	{
		try
		{
			// URLEncoder turns spaces into '+' and escapes reserved characters, so a free-form
			// address stays one daddr query value.
			term = URLEncoder.encode(term, "UTF-8");
			
			String mapString = "http://maps.google.com/maps?daddr=";
			
			String dir = mapString + term;
			Intent gMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(dir));
			context.startActivity(gMap);
		}
		catch (Exception e)
		{
			// Any failure, including having no app to handle the view intent, is reported as a
			// toast rather than thrown.
			Toast.makeText(context, "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void lookUpNumber(Context context, String phoneNumber)
	{
		// The network check runs before any parsing, so an offline device gets this toast even for
		// a malformed number.
		if(!hasNetworkConnection(context))
		{
			Toast.makeText(context, "No Internet Connection Found!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Seven-digit input gains an area code here. Inputs of eight or nine digits come back
		// unchanged and are rejected by the length test below.
		phoneNumber = toTenDigitNumber(context, phoneNumber);

		if(phoneNumber.length() != 10)
		{
			Toast.makeText(context, "10-digit number required!", Toast.LENGTH_SHORT).show();
			return;
		}

		// RA receives the ten-digit number under the "pass_phone_number" key.
		Intent intent = new Intent(context, RA.class);

		Bundle bundle = new Bundle();
		bundle.putString("pass_phone_number", phoneNumber);
		intent.putExtras(bundle);

		context.startActivity(intent);
	}
	
	public static void openExtendedLookup(Context context, String phoneNumber)
	{
		Intent intent = new Intent(context, ExtendedSearchActivity.class);

		Bundle bundle = new Bundle();
		// Unlike lookUpNumber, there is no network or length check, so an empty or eight- or
		// nine-digit string can be passed on.
		bundle.putString("pass_phone_number", toTenDigitNumber(context, phoneNumber));
		intent.putExtras(bundle);

		context.startActivity(intent);

	}
	
	public static void dialPrivately(Context context, String phoneNumber)
	{
		// Open the dialer, prefixing *67 when private calls are enabled.
		try
		{
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			
			PrefsStore prefsStore = new PrefsStore(context);
			boolean isEnablePrivateCall = prefsStore.getBoolean("pref_private_call", false);
			
			String callToNumber = phoneNumber;
			
			if(isEnablePrivateCall)
			{
				// Only this branch normalizes the number. When the setting is off, the caller's
				// text is dialed as given. A number under seven digits becomes just "*67".
				callToNumber = "*67" + toTenDigitNumber(context, phoneNumber);
			}
			
			callIntent.setData(Uri.parse("tel:" + Uri.encode(callToNumber)));
			// NEW_TASK lets the dialer start even when the context is not an Activity.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			context.startActivity(callIntent);
		}
		catch (Exception e)
		{
			Toast.makeText(context, "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void shareText(Context context, String message)
	{
		// Initiate a share text action.

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, message.trim());
		// Wrapping the send intent in a chooser makes the system ask which app to use each time.
		context.startActivity(Intent.createChooser(i, "Share Using"));
	}
	
	public static void copyToClipboard(Context context, String textToCopy)
	{
		// Copy the text to the device clipboard 
	
		try
		{
			ClipboardManager clipboard = (ClipboardManager) context
			.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label "selected text" is only a description of the clip; the pasted content is
			// textToCopy.
			ClipData clip = ClipData.newPlainText("selected text", textToCopy);
			clipboard.setPrimaryClip(clip);
	
			Toast.makeText(context, "Copied: " + textToCopy, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	
	public static String toTenDigitNumber(Context context, String phoneNumber)
	{
		// Convert a phone number to a 10 digits format.
		
		String cleanedNumber = normalizeDigits(phoneNumber);
		
		// Results are empty for fewer than 7 digits and prefixed for exactly 7. Longer results
		// pass through unchanged, and normalizeDigits has already cut a leading 1 off inputs over
		// 10 digits.
		if(cleanedNumber.length() < 7)
		{
			return "";
		}
		else if(cleanedNumber.length() == 7)
		{
			PrefsStore prefsStore = new PrefsStore(context);
			// The prefix is used only when it has exactly 3 characters; otherwise "999" is used.
			// For example, "555-1234" with prefix "212" gives "2125551234", and with a blank or
			// 4-character prefix gives "9995551234".
			String prefix = prefsStore.getString("pref_prefix", "999");
			
			if(!isNull(prefix))
			{
				if(prefix.length() == 3)
				{
					cleanedNumber = prefix + cleanedNumber;
				}
				else
				{
					cleanedNumber = "999" + cleanedNumber;
				}
			}
			else
			{
				cleanedNumber = "999" + cleanedNumber;
			}
		}
		
		return cleanedNumber;
	}
	
	public static String formatDashedNumber(Context context, String phoneNumber)
	{
		// Format a phone number into a 000-000-0000 formatted string. 
		
		String cleanedNumber = normalizeDigits(phoneNumber);
			
		if(cleanedNumber.length() < 7)
		{
			return "";
		}
		else if(cleanedNumber.length() == 7)
		{
			// This is the same seven-digit completion as toTenDigitNumber, repeated inline.
			PrefsStore prefsStore = new PrefsStore(context);
			String prefix = prefsStore.getString("pref_prefix", "999");
			
			if(!isNull(prefix))
			{
				if(prefix.length() == 3)
				{
					cleanedNumber = prefix + cleanedNumber;
				}
				else
				{
					cleanedNumber = "999" + cleanedNumber;
				}
			}
			else
			{
				cleanedNumber = "999" + cleanedNumber;
			}
		}

		// Inputs of eight or nine digits reach here unprefixed and produce an empty string. Digits
		// past the tenth are ignored, so "5551234" with prefix "212" becomes "212-555-1234".
		if(cleanedNumber.length() >= 10)
		{
			return String.format("%s-%s-%s", cleanedNumber.substring(0, 3), cleanedNumber.substring(3, 6), cleanedNumber.substring(6, 10));
		}
		else
		{
			return "";
		}
	}
	
	public static String formatDate(long timeInMilliseconds)
	{
		// Format a time in milliseconds into this format: Tue Dec 20, 2016
		
		Date date = new Date(timeInMilliseconds);
		// The formatter uses the device's default locale and time zone, so day and month names
		// follow the system language.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd, yyyy");
		return formatter.format(date);
	}
	
	public static String formatParenthesizedNumber(Context context, String phoneNumber)
	{
		// Format a phone number into a (000) 000-0000 formatted string.

		String cleanedNumber = normalizeDigits(phoneNumber);
			
		if(cleanedNumber.length() < 7)
		{
			return "";
		}
		else if(cleanedNumber.length() == 7)
		{
			// This is the same seven-digit completion as toTenDigitNumber; only the output layout
			// below differs.
			PrefsStore prefsStore = new PrefsStore(context);
			String prefix = prefsStore.getString("pref_prefix", "999");
			
			if(!isNull(prefix))
			{
				if(prefix.length() == 3)
				{
					cleanedNumber = prefix + cleanedNumber;
				}
				else
				{
					cleanedNumber = "999" + cleanedNumber;
				}
			}
			else
			{
				cleanedNumber = "999" + cleanedNumber;
			}
		}
		
		if(cleanedNumber.length() >= 10)
		{
			// For example, "+1 555 123 4567" normalizes to "5551234567" and is shown as "(555)
			// 123-4567".
			return String.format("(%s) %s-%s", cleanedNumber.substring(0, 3), cleanedNumber.substring(3, 6), cleanedNumber.substring(6, 10));
		}
		else
		{
			return "";
		}
	}
	
	public static int randomBetween(int min, int max) 
	{
	    Random random = new Random();

	    // Both bounds are inclusive: for min 1 and max 6, nextInt(6) yields 0 to 5, giving 1 to 6.
	    // When max is less than min the bound is not positive and nextInt throws
	    // IllegalArgumentException.
	    return random.nextInt((max - min) + 1) + min;
	}
	
	 
	public static Bitmap cropToCircle(Bitmap bitmap, int size)
	{
		// Crop and scale a bitmap into a circle.
		
		float scale;
		
		if (bitmap == null)
		{
			return null;
		}

		// The shorter side is scaled to exactly size, so the square taken below is always covered.
		// A 200x100 bitmap with size 50 gets scale 2 and becomes 100x50.
		int smallestSize = Math.min(bitmap.getWidth(), bitmap.getHeight());

		if (bitmap.getWidth() != size || bitmap.getHeight() != size)
		{
			scale = (float) smallestSize / (float) size;
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() / scale),
					(int) (bitmap.getHeight() / scale), false);
		}

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, size, size);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// The canvas starts fully transparent, so only the circle drawn next is opaque.
		canvas.drawARGB(0, 0, 0, 0);
		// The circle's colour never shows: it only supplies an opaque mask for the SRC_IN draw
		// below.
		paint.setColor(Color.parseColor("#" + "BAB399"));
		canvas.drawCircle(size / 2 + 0.7f, size / 2 + 0.7f, size / 2 + 0.1f,
				paint);
		// SRC_IN keeps bitmap pixels only where the destination already has alpha, which is inside
		// the circle; the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Using the same rect as source and destination copies the top-left size x size region
		// without scaling, so a wide image is cropped from its left edge.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	public static void expandView(final View v)
	{
		// Animate expand a view.
		
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The animation grows the view to 20 pixels less than its measured height. It then
		// switches to WRAP_CONTENT on the last frame.
		final int targetHeight = v.getMeasuredHeight() - 20;

		// Starting from a height of 1 keeps the view collapsed on the first frame after it becomes
		// visible.
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t)
			{
				// Intermediate frames use a fixed pixel height. The final frame (interpolatedTime
				// 1) hands sizing back to the content, so later content changes still resize the
				// view.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				// Returning true tells the framework that the animation changes the view's bounds,
				// so its layout is redone on each frame.
				return true;
			}
		};

		// Expansion takes 5 ms per dp of height
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
		v.startAnimation(a);
	}

	public static boolean isTablet(Context context)
	{
		// Determine if a Device is a Tablet Based on Android
		
		try
		{
			// The screen-size bits are compared against LARGE, so both large and xlarge screens
			// count as tablets.
			return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	
	public static boolean hasNetworkConnection(Context context)
	{
		// Determine if the device is connected to the internet 
		
		try 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // A device is online only when an active network exists and reports connected. A
		    // missing service or any exception counts as offline.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} 
		catch (Exception e) 
		{
		    return false;
		}
	}
	
	public static void clearCookies(Context context)
	{
		// This method will clear the cached cookies.

		try
		{
			if (Build.VERSION.SDK_INT >= 22)
			{
				// On API 22 and above the cookies are removed asynchronously with no callback and
				// then flushed to storage. The legacy sync-manager sequence below also runs.
				android.webkit.CookieManager.getInstance().removeAllCookies(null);
				android.webkit.CookieManager.getInstance().flush();
				
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
				cookieSyncMngr.startSync();
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
			else
			{
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
				cookieSyncMngr.startSync();
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		}
		catch(Exception e)
		{
			// Do nothing.
		}
		
		// This second pass runs whether or not the block above threw, since each block swallows
		// its own exceptions.
		try
		{
			CookieSyncManager.createInstance(context);
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}
		catch(Exception e1)
		{
			// Do nothing.
		}
	}

	
	public static void clearCache(Context applicationContext)
	{
		try
		{
			// The cache directory itself is deleted along with its contents. The boolean result
			// and any exception are discarded.
			deleteRecursively(applicationContext.getCacheDir());
		}
		catch(Exception e)
		{
			// Do nothing.
		}
	}
	
	public static void openPlayStore(Context context)
	{
		String packageName = context.getPackageName();
		
		try
		{
			// The market: scheme opens a store app if one is installed. Without one,
			// ActivityNotFoundException triggers the web fallback, whose own start is not guarded.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} 
		catch (ActivityNotFoundException anfe)
		{
		    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	
	public static String intsToText(int[] values)
	{
	    String textString = ""; 
		
		for(int i = 0; i < values.length; i++)
		{
			// Each value v becomes the character with code v + 94. For example, 3 maps to code 97
			// ('a') and 0 maps to code 94.
			textString += (char)((values[i] + 97) - 3);
		}
	    
	    return textString;
	}
	
	public static void pulseView(TextView txtAdd)
	{
		Animation anim = new AlphaAnimation(0.50f, 1.0f);
		// Each fade from half to full opacity takes 400 ms. REVERSE with INFINITE repeats makes it
		// pulse until the animation is cleared.
		anim.setDuration(400L); //You can manage the blinking time with this parameter
		anim.setStartOffset(220L);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		
		txtAdd.startAnimation(anim);
	}
	

	public static boolean containsDigit(String s)
	{
		// Determine if a string contains a number    
	   boolean containsDigit = false;

	   if (!isNull(s))
	   {
	       try
	       {
	    	   // The pattern needs at least one digit anywhere in the string. Null or blank input
	    	   // skips the match and returns false.
	    	   if (s.matches(".*\\d+.*"))
	    	   {
	    		   containsDigit = true;
	    	   }
	       }
	       catch(Exception e)
	       {
	    	   // Do nothing.
	       }
	       
	   }

	   return containsDigit;
	}

	public static String normalizeDigits(String number)
	{
	    // Service codes and a "+1" are removed before the non-digit strip, so their digits do not
	    // leak into the number. Null or blank input, or input with no digits, yields "0".
	    String phoneNumber = (isNull(number)) ? "0" : 
			number
				.replace("*69", "")
				.replace("*67", "")
				.replace("+1", "")
				.replaceAll("[^\\d]", "");
	    
	    phoneNumber = (isNull(phoneNumber)) ? "0" : phoneNumber;

	    // An eleven-or-more-digit number starting with 1 keeps only the next ten digits. For
	    // example, "15551234567" becomes "5551234567".
	    if (phoneNumber.length() > 10 && phoneNumber.startsWith("1"))
	    {
	        phoneNumber = phoneNumber.substring(1, 11);
	    }

	    return phoneNumber;
	}
	
	public static String formatPhoneNumber(String phoneNumber)
	{
	    String formatedPhoneNumber = PhoneUtils.normalizeDigits(phoneNumber);
	    String result = "";
	    
	    // Unlike the Context-taking formatters, no area code is added: seven digits become
	    // "555-1234", eight or nine give "", and ten or more give "(555) 123-4567".
	    if (formatedPhoneNumber.length() < 7)
	    {
	            return "";
	    }
	    else if (formatedPhoneNumber.length() == 7)
	    {
	            result = String.format("%s-%s", formatedPhoneNumber.substring(0, 3)
	                            , formatedPhoneNumber.substring(3, 7));
	    }
	    else if (formatedPhoneNumber.length() >= 10)
	    {
	            result = String.format("(%s) %s-%s", formatedPhoneNumber.substring(0, 3)
	                            , formatedPhoneNumber.substring(3, 6)
	                            , formatedPhoneNumber.substring(6, 10));
	    }

	    return result;
	}
	
	public static boolean isUnlisted(String str)
	{
		// Null, blank, or any text containing "unlisted" in any letter case counts as unlisted.
		if (str == null || str.trim().isEmpty() || str.toLowerCase().contains("unlisted"))
		{
			return true;
		}
		return false;
	}
	
	public static void openSearchEngine(Context context, int id, String phoneNumber)
	{
		String url = null;

		// Each id from 4 to 9 picks one web search or number-report site, with the dashed number
		// appended to its URL. Any other id leaves url null and nothing is opened.
		switch (id)
		{
			case 4:
				// A number under seven digits formats to "", so the site is opened with an empty
				// query.
				url = "https://www.google.com/#q=" + formatDashedNumber(context, phoneNumber);
				break;
			case 5:
				url = "http://www.bing.com/search?q=" + formatDashedNumber(context, phoneNumber);
				break;
			case 6:
				url = "https://search.yahoo.com/search;?p=" + formatDashedNumber(context, phoneNumber);
				break;
			case 7:
				url = "https://duckduckgo.com/?q=" + formatDashedNumber(context, phoneNumber);
				break;
			case 8:
				url = "http://800notes.com/Phone.aspx/1-" + formatDashedNumber(context, phoneNumber);
				break;
			case 9:
				url = "http://www.badnumbers.info/" + formatDashedNumber(context, phoneNumber) + "/";
				break;
		}

		if (url != null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	public static void addContact(Context context, String name, String phoneNumber, String phoneType)
	{
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		
		addContactIntent.putExtra(Intents.Insert.NAME, name);
		addContactIntent.putExtra(Intents.Insert.PHONE, phoneNumber);
		
		// Null and empty types both map to TYPE_OTHER. Text containing "wireless" maps to mobile,
		// and text containing "land" maps to home.
		if(phoneType == null)
		{
			addContactIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_OTHER);
		}
		else if(phoneType.isEmpty())
		{
			addContactIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_OTHER);
		}
		else if(phoneType.toLowerCase().contains("wireless"))
		{
			addContactIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
		}
		else if(phoneType.toLowerCase().contains("land"))
		{
			addContactIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_HOME);
		}
		else
		{
			// Any other type text is passed through as a string extra unchanged, leaving its
			// handling to the contacts app.
			addContactIntent.putExtra(Intents.Insert.PHONE_TYPE, phoneType);
		}
		
		context.startActivity(addContactIntent);
	}
	
	public static String toHexColor(int color)
	{
		// Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes "#336699". The output
		// always has six upper-case hex digits.
		return String.format("#%06X", (0xFFFFFF & color));
	}
	
	public static boolean deleteRecursively(File dir)
	{
		// Delete a folder and its contents.
		
		boolean success;
		
		if(dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			
			// Children are deleted before the directory because File.delete removes only empty
			// directories. The first failure stops the walk and returns false.
			for(int i = 0; i < children.length; i++)
			{
				success = deleteRecursively(new File(dir, children[i]));
				
				if(!success)
				{
					return false;
				}
			}
			
			return dir.delete();
		} 
		else if(dir!= null && dir.isFile())
		{
			return dir.delete();
		}
		else
		{
			// A null path, or one that is neither a file nor a directory (for example,
			// nonexistent), reports failure.
			return false;
		}
	}
	
	public static Spanned fromHtml(String source)
	{
		// API 24 (N) and above need an explicit mode flag; FROM_HTML_MODE_LEGACY keeps the older
		// single-argument parsing behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		}
		else
		{
			return Html.fromHtml(source);
		}
	}
	
	public static String substringBetween(String str, String openTag, String closeTag)
	{
		// Return substring of the specified text between the specified open tag and close tag.
		
    	try
    	{
        	// The first occurrence of each tag is used. For example, "<b> x </b>" with "<b>" and
        	// "</b>" yields "x". If the close tag is missing or precedes the open tag, substring
        	// throws and the input is returned unchanged.
        	str = str.substring(str.indexOf(openTag) + openTag.length() , str.indexOf(closeTag)).trim();
    	}
    	catch(Exception e)
    	{
    		// Do nothing.
    	}
    	
    	return str;
	}
	
	public static boolean isNull(String str)
	{
		// Return true if string is null, empty or has no information to be displayed.
		
		if (str == null || str.trim().isEmpty())
		{
			return true;
		}
		return false;
	}
	
	public static Bitmap loadBitmap(Context context, int drawable)
	{
		Resources res = context.getResources();
		// The drawable argument is a resource id; the decoded bitmap is returned as BitmapFactory
		// gives it.
		return BitmapFactory.decodeResource(res, drawable);
	}

	public static String unscrambleText(byte[] arr)
	{
		// Decodes up to 8 characters through a fixed letter substitution table.
		
		byte[] stuff = arr;
		// The bytes are read with the platform default charset, and each character is then
		// compared by its code.
		String str = new String(stuff);
		
		int intLen = 8;
		int[] intarr = new int[intLen];
		String new_text = new String(stuff);
		
		for(int i = 0; i < new_text.length(); i++)
		{
			// Each character is shifted by 97 and then 3. The following independent checks compare
			// that unchanged value, so at most one branch assigns a position.
			int ascii = new_text.charAt(i) - 97;
			ascii += 3;

			if(ascii == 22)
			{
				intarr[i] = 14;
			}

			if(ascii == 3)
			{
				intarr[i] = 26;
			}

			if(ascii == 11)
			{
				intarr[i] = 21;
			}

			if(ascii == 14)
			{
				intarr[i] = 11;
			}

			if(ascii == 21)
			{
				intarr[i] = 3;
			}

			if(ascii == 12)
			{
				intarr[i] = 12;
			}

			if(ascii == 28)
			{
				intarr[i] = 22;
			}

			if(ascii == 26)
			{
				intarr[i] = 28;
			}
				
		}

		// Positions with no matching branch, or beyond the input, keep their default 0. intsToText
		// then reverses the shift on each of the eight entries.
		str = intsToText(intarr);
		return str;
	}
	
	/////////////////////////////////////// Animations ////////////////////////////////////////////////////
	/////////////////////////////////////// Animations ////////////////////////////////////////////////////
	/////////////////////////////////////// Animations ////////////////////////////////////////////////////
	
	public static void transitionForward(Activity activity)
	{
		// overridePendingTransition takes effect only when called right after startActivity or
		// finish. The new screen slides in from the right while the current one leaves to the
		// left.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void transitionBack(Activity activity)
	{
		// This is the mirror of transitionForward, for going back: the previous screen slides in
		// from the left while the current one exits to the right.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
