package com.sylarix.zoo_m3.gplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sylarix.enterprise.appcat.appcatclient.DebugService;
import com.sylarix.lib.Sylarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.Reference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The start, not a test: runs the app under Robolectric, its host here, doing Android's part and
 * no more. Robolectric creates StoreApplication from the manifest; this grants the manifest's
 * permissions as an install does, launches LoadActivityStore as the launcher does (with the
 * link in -Dstart.uri as its data, as a tapped link would), follows it to StoreActivity, then
 * starts DebugService as the desktop tool does and serves one client session, waiting
 * -Dstart.seconds (60) at most.
 *
 * <p>mvn -B test -Dtest=Start [-Dstart.uri=LINK] [-Dstart.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void print(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        print("application " + app.getClass().getName() + " created");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.FOREGROUND_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        String uri = System.getProperty("start.uri", "");
        Intent launch = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity launcher = Robolectric.buildActivity(LoadActivityStore.class, launch).setup().get();
        print("running " + launcher.getClass().getName() + (uri.isEmpty() ? "" : " with " + uri));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            print("launch stopped: " + (dialog == null ? "?" : shadowOf(dialog).getMessage()));
            return;
        }
        Activity game = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        print("running " + game.getClass().getName() + "; Sylarix activity: " + (Sylarix.getActivity() == game));

        String tag = "desktop-tool";
        CountDownLatch stopped = new CountDownLatch(1);
        // java.util.logging holds loggers weakly: keep this one, and its handler, to the end
        Logger sessionLog = Logger.getLogger(tag);
        sessionLog.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                print(record.getMessage());
                if (record.getMessage().contains("Debug server stopped"))
                    stopped.countDown();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Intent debug = new Intent(app, DebugService.class).putExtra("data", tag);
        // onStartCommand hands the intent to the service's own worker thread, as on a device
        Robolectric.buildIntentService(DebugService.class, debug).create().get().onStartCommand(debug, 0, 1);
        long seconds = Long.getLong("start.seconds", 60);
        if (!stopped.await(seconds, TimeUnit.SECONDS))
            print("no client session within " + seconds + " s; ending");
        Reference.reachabilityFence(sessionLog);
    }
}
