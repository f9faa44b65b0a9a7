/*
 * Starts ForegroundService in onCreate and finishes at once, so the activity never shows a screen
 * of its own.
 */
package com.sylarix.enterprise.appcat.appcatclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppcatServiceLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ForegroundService.class));
        finish();
    }
}
