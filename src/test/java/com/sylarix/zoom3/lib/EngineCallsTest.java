/*
 * Robolectric tests of the static helpers in CommonUtils and Utils: image conversion to a file,
 * app facts, preference keys, localized strings, the free-space check and calls that set engine
 * settings.
 */
package com.sylarix.zoom3.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylarix.engine.Engine;
import com.sylarix.engine.PushTokenRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    @Test
    public void convertImgAndSaveScalesAndPicksFormatByExtension() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 512 by 256 PNG made in memory is the input for each case below.
        Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        File small = new File(dir, "avatar.png");
        assertTrue(CommonUtils.convertImgAndSave(data, data.length, small.getPath(), false));
        Bitmap saved = BitmapFactory.decodeFile(small.getPath());
        // With false the image is scaled to width 64 and keeps its 2:1 shape, so 256 becomes 32.
        assertEquals(64, saved.getWidth());
        assertEquals(32, saved.getHeight());

        File large = new File(dir, "avatar.Jpeg");
        // The extension is matched regardless of case, since ".Jpeg" gives JPEG data starting with
        // bytes FF D8; true gives width 128.
        assertTrue(CommonUtils.convertImgAndSave(data, data.length, large.getPath(), true));
        byte[] jpeg = Files.readAllBytes(large.toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        assertEquals(128, BitmapFactory.decodeFile(large.getPath()).getWidth());

        byte[] junk = "not an image".getBytes();
        // Bytes that do not decode as an image give false.
        assertFalse(CommonUtils.convertImgAndSave(junk, junk.length, new File(dir, "junk.png").getPath(), true));
    }

    @Test
    public void appFactsAndPreferencesForTheEngine() {
        assertEquals("1002400000", CommonUtils.getAppVersionCode());
        assertEquals("com.sylarix.zoo_m3.gplay", CommonUtils.getPackageName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), CommonUtils.getFBAppId());

        Engine.getPreferences().edit().putInt("MinFreeSpaceApp", 1).commit();
        // The map then holds two keys, one of them the push token stored when the application
        // started.
        assertEquals(2, Utils.getPreferencesMapKeys().length);
        assertTrue(java.util.Arrays.asList(Utils.getPreferencesMapKeys()).contains(PushTokenRegistration.PREF_PUSH_TOKEN));
    }

    @Test
    public void storageChecksAndLocalizedStrings() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("Close", Utils.getString(activity, "closeButton", "OK"));
        // A string name absent from resources gives the default passed in.
        assertEquals("OK", Utils.getString(activity, "noSuchString", "OK"));

        assertTrue(Utils.checkFreeSpace(activity));
        // Pointing dataDir at a directory that does not exist makes the check fail, and a null
        // activity does too.
        activity.getApplicationInfo().dataDir = new File(activity.getCacheDir(), "gone").getPath();
        assertFalse(Utils.checkFreeSpace(activity));
        assertFalse(Utils.checkFreeSpace(null));
    }

    @Test
    public void nativeEngineIsReached() {
        assertTrue(Utils.checkCurrentDate());
        Utils.setSettingBool("show_fps", true);
        Utils.setSettingInt("reserve_memory", 40);
        Utils.setSettingString("zoo_scene_id", "savanna");
        Utils.onGameLoaded();
        // With these settings made and the game marked loaded, the contact-us flows come back as
        // an empty JSON object.
        assertEquals("{}", Utils.getHelpshiftFlowsContactUsJson());
    }
}
