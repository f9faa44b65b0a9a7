package com.sylarix.lib;

import android.app.Activity;

/**
 * Holds the running game activity.
 */
public class Sylarix {
    private static Activity sActivity;

    /** The running game activity, or null when there is none. */
    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
