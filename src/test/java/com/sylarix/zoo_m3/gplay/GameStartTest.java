/*
 * Robolectric tests of start-up: the launcher activity either forwards its intent to StoreActivity
 * and finishes, or, when external storage is not mounted, shows a close dialog. Deep links given
 * to Marketing reach the help stub once a game screen exists. The help stub's log lines under tag
 * "Support" are the evidence, so each test starts with the log and the current game screen
 * cleared.
 */
package com.sylarix.zoo_m3.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sylarix.engine.Engine;
import com.sylarix.engine.PushTokenRegistration;
import com.sylarix.lib.Sylarix;
import com.sylarix.zoom3.lib.Marketing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** The deep-link scheme, as Marketing.java checks it. */
    static String linkScheme() throws Exception {
        // The path is relative, so the tests must run from the module directory; the regex takes
        // the quoted word compared with deeplinkUri.getScheme(), and assertTrue fails the test if
        // Marketing has no such comparison.
        String source = Files.readString(Path.of("src/main/java/com/sylarix/zoom3/lib/Marketing.java"));
        Matcher m = Pattern.compile("\"(\\w+)\"\\.equals\\(deeplinkUri\\.getScheme\\(\\)\\)").matcher(source);
        assertTrue(m.find());
        return m.group(1);
    }

    @Before
    public void mountedStorageAndNoGameScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Sylarix.setActivity(null);
        // Runs after the game screen is cleared, and the log is cleared next, so anything this
        // call writes is not counted by helpShown.
        Marketing.deferredHandleOpenUrl();
        ShadowLog.clear();
    }

    private ActivityController<LoadActivityStore> launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so everything the launcher
        // does on start has run when this returns.
        return Robolectric.buildActivity(LoadActivityStore.class, intent).setup();
    }

    private List<ShadowLog.LogItem> helpShown() {
        return ShadowLog.getLogsForTag("Support");
    }

    @Test
    public void applicationStartGivesEngineItsContextAndKeepsPushToken() {
        // No activity is built here: the application object alone sets the engine context and
        // stores a push token.
        assertSame(RuntimeEnvironment.getApplication(), Engine.getContext());
        assertNotNull(Engine.getPreferences().getString(PushTokenRegistration.PREF_PUSH_TOKEN, null));
    }

    @Test
    public void launcherStartsGameScreenWithCallersDataAndFinishes() throws Exception {
        // With one path segment after the host, the link asks for the FAQ section it names, here
        // "rewards".
        Uri link = Uri.parse(linkScheme() + "://helpshift/rewards");
        Intent intent = new Intent("com.example.OPEN", link).putExtra("from", "push");
        ActivityController<LoadActivityStore> launcher = launch(intent);
        assertTrue(launcher.get().isFinishing());

        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
        assertEquals("push", started.getStringExtra("from"));
        assertEquals("com.example.OPEN", started.getAction());

        // The forwarded intent is fed to a real StoreActivity, which registers itself with Sylarix
        // and shows the linked section exactly once.
        Activity game = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
        assertSame(game, Sylarix.getActivity());
        assertEquals(1, helpShown().size());
        assertTrue(helpShown().get(0).msg.startsWith("FAQ section rewards"));
    }

    @Test
    public void failedStorageCheckShowsCloseDialogThatFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LoadActivityStore launcher = launch(new Intent()).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.checkStorage), shadowOf(dialog).getMessage().toString());
        assertEquals(launcher.getString(R.string.closeButton), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog cannot be dismissed without its button, and nothing starts or finishes until
        // that button is pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button delivers its click through a main-looper message, so the looper is
        // idled before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void deepLinksReachHelpThroughGameScreen() throws Exception {
        String scheme = linkScheme();
        Marketing.handleOpenUrl(Uri.parse(scheme + "://helpshift/billing"));
        // With no game screen the link is only held: this call shows nothing, and the held link is
        // shown when StoreActivity is created.
        Marketing.deferredHandleOpenUrl();
        assertTrue(helpShown().isEmpty());

        ActivityController<StoreActivity> game = Robolectric.buildActivity(StoreActivity.class).setup();
        assertEquals(1, helpShown().size());
        assertTrue(helpShown().get(0).msg.startsWith("FAQ section billing"));
        // A second call shows nothing more, so a held link is shown once.
        Marketing.deferredHandleOpenUrl();
        assertEquals(1, helpShown().size());

        // Two path segments ask for the single FAQ named by the last one, passed with an empty
        // customMetadata map.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://helpshift/billing/refund")));
        assertTrue(helpShown().get(1).msg.startsWith("FAQ refund {"));
        assertTrue(helpShown().get(1).msg.contains("customMetadata={}"));

        // Another host, another scheme and three path segments are each ignored, leaving the count
        // at two.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://shop/billing")));
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://helpshift/billing")));
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://helpshift/a/b/c")));
        assertEquals(2, helpShown().size());

        game.destroy();
        assertNull(Sylarix.getActivity());
    }
}
