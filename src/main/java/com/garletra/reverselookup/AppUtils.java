/*
 * Static helpers the screens call around their lifecycle: two of them clear the app's cache
 * through PhoneUtils, one stores an int under the key "state" in the activity's private
 * preferences, one re-arms ViewSearch and posts a step to its handler, and one passes the
 * update-check question on to PhoneLookupClient.
 */
package com.garletra.reverselookup;

import android.app.Activity;
import android.content.Context;

import com.garletra.reverselookup.util.PhoneLookupClient;
import com.garletra.reverselookup.util.PhoneUtils;

/**
 * Lifecycle helpers of the Activity screens.
 */
public class AppUtils {

    /**
     * Clears the app's cache, as RA does when it pauses.
     */
    public static void onTerminate(Activity activity) {
        PhoneUtils.clearCache(activity);
    }

    /**
     * Keeps the screen's state value in its own preferences.
     */
    public static void saveState(Activity activity, int state) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("state", state).apply();
    }

    /**
     * Clears the app's cache before and after a search screen's work.
     */
    public static void refresh(Context context) {
        PhoneUtils.clearCache(context);
    }

    /**
     * Lets the search screen take steps again and starts its lookup at the given step.
     */
    public static void setup(Activity activity, int step) {
        // SearchHandler drops every message while active is false, so the flag is set before the
        // step is posted.
        ViewSearch.active = true;
        ViewSearch.handler.sendEmptyMessage(step);
    }

    public static boolean isUpdateCheckDue(Context context) {
        return PhoneLookupClient.isUpdateCheckDue(context);
    }
}
