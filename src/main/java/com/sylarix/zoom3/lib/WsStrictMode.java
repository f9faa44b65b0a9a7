package com.sylarix.zoom3.lib;

import android.os.StrictMode;

/**
 * Strict mode for debug builds: the VM policy from the start, the thread policy once the game
 * has loaded, since the load reads the disk on the main thread.
 */
public class WsStrictMode {
    private static boolean sEnabled;

    public static void enableStrictMode() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        sEnabled = true;
    }

    /** Does nothing when strict mode was never enabled. */
    public static void OnGameLoaded() {
        if (sEnabled)
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }
}
