/*
 * Robolectric tests that launch AppActivity through the app's launcher intent and check what it
 * passes on or leaves behind. Lifecycle forwarding is observed through the SDKWrapper stub, which
 * logs one line per forwarded call under the tag "SDKWrapper". The other tests call static methods
 * of AppActivity after a launch and inspect the sign text, the intents it starts, the files left
 * on disk with the "AdCacheCleaner" log, or a resource constant.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAppActivityWhichForwardsEveryLifecycleCall() {
        Intent launch = Game.launchIntent();
        // The package's launch intent must resolve to AppActivity, so the manifest's launcher
        // entry is checked before anything else.
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();
        // setup() has already run create, start and resume, and by then the static getInstance()
        // must hand back this very activity.
        assertSame(activity, AppActivity.getInstance());

        // Drives the created activity through each remaining lifecycle step at least once;
        // newIntent is what reaches onNewIntent.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start()
                .restoreInstanceState(new Bundle()).resume().newIntent(new Intent());
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        activity.startActivityForResult(new Intent("pick"), 7);
        // Request code 7 is recorded by startActivityForResult, and receiveResult delivers
        // RESULT_OK for that same intent back to onActivityResult, which the stub logs as
        // "onActivityResult 7 -1".
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // Only each line's first word is kept, in a sorted set, so "onActivityResult 7 -1" counts
        // as "onActivityResult" and calls made twice, such as onPause, count once; the check is
        // about which calls came, not how often or in what order.
        Set<String> told = new TreeSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKWrapper")) {
            told.add(item.msg.split(" ")[0]);
        }
        // Set equality also fails if anything else was logged under the tag.
        assertEquals(new TreeSet<>(List.of("init", "onStart", "onResume", "onPause", "onSaveInstanceState",
                "onStop", "onRestart", "onRestoreInstanceState", "onNewIntent", "onConfigurationChanged",
                "onLowMemory", "onActivityResult", "onBackPressed", "onDestroy")), told);
    }

    @Test
    public void signIsTheSha1HexOfTheText() {
        Game.start();
        // The standard SHA-1 test vector for "abc", written as 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AppActivity.getTapTapSign("abc"));
    }

    @Test
    public void joinQQGroupOpensTheGroupLinkOrSaysNothingCanOpenIt() {
        AppActivity activity = Game.start().get();
        assertTrue(AppActivity.joinQQGroup("XYZ"));
        // The started intent's data ends with the encoded form of "k=XYZ" ("%3D" is "="), so the
        // group key is passed URL-encoded.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3DXYZ"));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing can handle, and joinQQGroup must then answer false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(AppActivity.joinQQGroup("XYZ"));
    }

    @Test
    public void cleanAdPackagesRemovesAdFoldersAndAdApksOnly() throws Exception {
        AppActivity activity = Game.start().get();
        File adCache = file(activity.getCacheDir(), "tt_ad/x.bin");
        File adFiles = file(activity.getFilesDir(), "a/Pangle/b.txt");
        File adApk = file(activity.getFilesDir(), "dl/ksad_game.apk");
        File gameApk = file(activity.getFilesDir(), "keep/game.apk");

        AppActivity.cleanAdPackages();

        // A whole folder named "tt_ad" or "Pangle" is removed, whether it sits right in the cache
        // directory or deeper in the files directory.
        assertFalse(adCache.getParentFile().exists());
        assertFalse(adFiles.getParentFile().exists());
        // Only the APK named like an ad package goes; "game.apk" stays, so APKs are not chosen by
        // extension alone.
        assertFalse(adApk.exists());
        assertTrue(gameApk.exists());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdCacheCleaner");
        String summary = logs.get(logs.size() - 1).msg;
        // The summary is the newest line under the tag; the regex accepts either folder order,
        // names the Pangle folder in lowercase and counts the one removed APK, and the summary
        // doubles as the assertion message so a mismatch shows it.
        assertTrue(summary, summary.matches("已清除的缓存文件夹有：(tt_ad,pangle|pangle,tt_ad)\n已清除的Apk数量：1"));
    }

    @Test
    public void adSdkResourceIdsKeepTheirValues() {
        // Pins the integer the build gives this color of the ad SDK's resources, so a resource
        // change that renumbers it fails here.
        assertEquals(2131034304, com.belrenor.sdk.R.color.sdm_color_40000000);
    }

    /**
     * Writes a one-byte file at the path under root, creating any missing folders first.
     */
    private static File file(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }
}
