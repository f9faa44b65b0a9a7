// Stand-in for the help SDK (an outside support service, not rebuilt here): it logs what it was
// asked to show, under the tag "Support", and shows nothing.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Support {
    private static final String TAG = "Support";

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        Log.i(TAG, "FAQ section " + sectionPublishId + " on " + activity);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        Log.i(TAG, "FAQ " + publishId + " " + config + " on " + activity);
    }
}
