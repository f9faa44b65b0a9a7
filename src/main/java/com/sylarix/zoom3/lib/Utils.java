/*
 * Static bridge between Java and the native engine. Settings writes, halting and the build-date
 * read go through native methods. The other methods are Android-side checks on storage, free
 * space, the device clock against the build month, preference keys and resource strings.
 * LoadActivityBase runs the storage, free-space and date checks before the game starts, and
 * AppcatExtension writes cheat settings through the setSetting methods.
 */
package com.sylarix.zoom3.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sylarix.engine.Engine;
import com.sylarix.engine.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Utils {

    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG;
    }

    public static void halt(String message) { nativeHalt( message ); }
    private static native void nativeHalt( String message );

    /**
     * Synchronized on the Utils class, so concurrent calls reach WsStrictMode.OnGameLoaded one at
     * a time.
     */
    public static synchronized void onGameLoaded() {
        WsStrictMode.OnGameLoaded();
    }

    /**
     * Returns false only when midnight on the first day of the month read from nativeBuildDate
     * lies after this moment plus one day, meaning the device clock is set well before that month.
     * A date string that is not exactly 11 characters is accepted without checking.
     */
    public static boolean checkCurrentDate() {
        String buildDateString = nativeBuildDate();
        if (buildDateString.length() != 11) {
            Logger.logDebug(TAG + " Unknown date format for build date. Ignored.");
            return true;
        }

        // February is the fallback when the first three letters match no month name, because the
        // switch has no default.
        Integer month=Calendar.FEBRUARY, year=null;
        String monthName = buildDateString.substring(0, 3).toLowerCase(Locale.US);

        switch (monthName) {
            case "jan":month = Calendar.JANUARY;break;
            case "feb":month = Calendar.FEBRUARY;break;
            case "mar":month = Calendar.MARCH;break;
            case "apr":month = Calendar.APRIL;break;
            case "may":month = Calendar.MAY;break;
            case "jun":month = Calendar.JUNE;break;
            case "jul":month = Calendar.JULY;break;
            case "aug":month = Calendar.AUGUST;break;
            case "sep":month = Calendar.SEPTEMBER;break;
            case "oct":month = Calendar.OCTOBER;break;
            case "nov":month = Calendar.NOVEMBER;break;
            case "dec":month = Calendar.DECEMBER;break;
        }
        try {
            // The year is read from index 7 to the end, so the string is expected as a
            // three-letter month, then the day, then the year. An unparsable year falls back to
            // the fixed value below.
            year = Integer.parseInt(buildDateString.substring(7).trim());
        } catch (NumberFormatException e) {
            year = 2020;
        }

        Calendar buildDate = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();

        // This sets day 1 at 00:00:00 of the parsed month; milliseconds keep their current value,
        // because this overload of set does not touch them.
        buildDate.set(year, month, 1, 0, 0, 0);
        tomorrow.add(Calendar.DATE, 1);

        if (tomorrow.before(buildDate)) {
            Logger.logDebug(TAG + " Build date is later than tomorrow: " + buildDate.getTime().toString() + "/" + tomorrow.getTime().toString());
            return false;
        }

        return true;
    }

    /**
     * True only when external storage reports mounted and the app-specific external files
     * directory is available.
     */
    public static boolean checkExternalStorage(Activity activity) {
        boolean result = false;
        String storageState = Environment.getExternalStorageState();
        Logger.logDebug("External storage state: " + storageState);
        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            if (activity.getExternalFilesDir(null) != null)
                result = true;
        }
        return result;
    }

    /**
     * Both the app data directory and the external files directory must exist and have at least
     * their threshold of free bytes. A null activity, a missing directory or a canonical-path
     * IOException gives false. Thresholds default to 20 MiB (20,971,520 bytes) and 30 MiB
     * (31,457,280 bytes) and can be overridden by the int preferences MinFreeSpaceApp and
     * MinFreeSpaceExternal.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkFreeSpace(Activity activity) {
        boolean appSize = false;
        boolean externalSize = false;
        if(activity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (activity.getApplicationInfo().dataDir != null) {
                File appDir = new File(activity.getApplicationInfo().dataDir);
                if (appDir.exists()) {
                    int minFreeSpace = DEFAULT_MIN_FREE_SPACE_APP;
                    if (prefs != null)
                        minFreeSpace = prefs.getInt("MinFreeSpaceApp", DEFAULT_MIN_FREE_SPACE_APP);
                    if (appDir.getFreeSpace() >= minFreeSpace)
                        appSize = true;
                }
            }

            if (activity.getExternalFilesDir(null) != null) {
                try {
                    File externalFilesDir = new File(activity.getExternalFilesDir(null).getCanonicalPath());
                    if (externalFilesDir.exists()) {
                        int minFreeSpace = DEFAULT_MIN_FREE_SPACE_EXTERNAL;
                        if (prefs != null)
                            minFreeSpace = prefs.getInt("MinFreeSpaceExternal", DEFAULT_MIN_FREE_SPACE_EXTERNAL);

                        if (externalFilesDir.getFreeSpace() >= minFreeSpace)
                            externalSize = true;
                    }
                }
                catch (IOException e) { externalSize = false; }
            }
        }
        return appSize && externalSize;
    }

    /**
     * Returns every key of the engine's preferences, or an empty array when there are no
     * preferences.
     */
    public static Object[] getPreferencesMapKeys() {
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs != null) {
            Map<String, ?> prefsMap = prefs.getAll();
            if (prefsMap != null) {
                Set<String> keys = prefsMap.keySet();
                if (keys != null) {
                    return keys.toArray();
                }
            }
        }
        return new Object[]{};
    }

    // Locale localized string
    // Will return default string if defined resource not found
    public static String getString(Activity activity, String name, String defaultString) {
        // A null activity also returns defaultString, because the resulting NullPointerException
        // is caught below.
        String resultString=defaultString;
        try {
            Resources resources = activity.getResources();
            int id = resources.getIdentifier(name, "string", activity.getPackageName());
            if (id != 0) resultString = resources.getString(id); // This may happen exception
        }
        catch (Exception e) { }
        return resultString;
    }
    /**
     * These three setters pass straight to the engine without checking the name or value.
     */
    public static void setSettingBool(String name, boolean value) {
        nativeSetSettingBool(name, value);
    }

    public static void setSettingInt(String name, int value) {
        nativeSetSettingInt(name, value);
    }

    public static void setSettingString(String name, String value) {
        nativeSetSettingString(name, value);
    }
    private static native void nativeSetSettingBool(String name, boolean val);
    private static native void nativeSetSettingInt(String name, int val);
    private static native void nativeSetSettingString(String name, String val);

    private static native String nativeBuildDate();

    /** Metadata that the help SDK's contact-us flow gets, as JSON from the engine. */
    public static String getHelpshiftFlowsContactUsJson() { return nativeGetHelpshiftFlowsContactUsJson(); }
    private static native String nativeGetHelpshiftFlowsContactUsJson();

    private static final int DEFAULT_MIN_FREE_SPACE_APP = 20 * 1024 * 1024;

    private static final int DEFAULT_MIN_FREE_SPACE_EXTERNAL = 30 * 1024 * 1024;
    private static final String TAG = "ZooUtils";
}
