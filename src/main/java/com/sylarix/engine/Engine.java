package com.sylarix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The engine's view of the application: its context and preferences.
 */
public class Engine {
    private static Context sContext;

    static void setContext(Context context) {
        sContext = context;
    }

    /** The application context, or null before the application has started. */
    public static Context getContext() {
        return sContext;
    }

    /** The context's default preferences, or null before the application has started. */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getPreferences() {
        return sContext == null ? null : PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    /** The installed versionCode, or 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
