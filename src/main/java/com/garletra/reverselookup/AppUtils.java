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

    public static boolean isUpdateCheckDue(Context context) {
        return PhoneLookupClient.isUpdateCheckDue(context);
    }
}
