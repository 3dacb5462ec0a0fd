/*
 * Runs the app's network-backed jobs against files written under data and served from base +
 * "/files/". Covered here: the launch ad cached for the next splash, the web bundle downloaded,
 * stored and unpacked on the next start, the integrity check that wipes an altered bundle and
 * exits, the push token form, the upgrade dialog with its APK download, and the restart service.
 * Each test stages files first, then starts the splash or main screen and polls for the result,
 * because the jobs finish off the main thread. The static helpers at the end are also used by
 * BackendJobsBridgeTest.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.DeviceInfoUtils;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.HashUtil;
import com.priterel.nowbook.utils.Md5Utils;
import com.priterel.nowbook.utils.UpgradeManager;
import com.priterel.nowbook.view.UpgradeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Launch ad, web bundle update, integrity check, push token and app upgrade against the backend stand-in. */
public class BackendJobsTest extends AppTestBase {

    @Test
    public void launchAdIsCachedAndShownOnTheNextStart() throws Exception {
        // A 64 × 96 PNG that the first start lists and caches as the ad.
        png(new File(data, "ads/spring.png"));
        startMain();
        // String.valueOf turns a missing preference into "null", so polling goes on until the ad
        // info holds the image's URL.
        waitFor(() -> String.valueOf(AppPreferences.getInstance().getString("key_adinfo")).contains("/files/ads/spring.png"));

        SplashActivity splash = launch(null, false).get();
        View ad = splash.findViewById(R.id.adview);
        // On this second start the cached ad shows; the splash stays open while it does and
        // finishes later.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) splash.findViewById(R.id.ad_iv)).getDrawable());
        assertFalse(splash.isFinishing());
        waitFor(splash::isFinishing);
        follow(splash, MainActivity.class);
    }

    @Test
    public void anAdThatFailsToLoadLetsTheSplashGoOnAndASkippedOrTappedOneOpensMainOnce() throws Exception {
        // Listed by the stand-in, but its image is gone, so the load fails.
        new File(data, "ads").mkdirs();
        // The link points at a file that does not exist, so the image is listed but cannot be
        // loaded.
        Files.createSymbolicLink(new File(data, "ads/gone.png").toPath(), new File(data, "ads/removed.png").toPath());
        startMain();
        waitFor(() -> String.valueOf(AppPreferences.getInstance().getString("key_adinfo")).contains("gone.png"));
        // Removes the link and adds a loadable image, so the failing start refreshes the ad info
        // to spring.png.
        new File(data, "ads/gone.png").delete();
        png(new File(data, "ads/spring.png"));

        SplashActivity failed = launch(null, false).get();
        // The failed ad must not hold the splash open; it finishes and opens the main screen.
        waitFor(failed::isFinishing);
        follow(failed, MainActivity.class);
        waitFor(() -> String.valueOf(AppPreferences.getInstance().getString("key_adinfo")).contains("spring.png"));

        // Runs once with the skip button and once with a tap on the ad image.
        for (int tap : new int[]{R.id.skip_btn, R.id.ad_image_rl}) {
            SplashActivity skipped = launch(null, false).get();
            waitFor(() -> skipped.findViewById(R.id.adview).getVisibility() == View.VISIBLE);
            skipped.findViewById(tap).performClick();
            follow(skipped, MainActivity.class);
            // Lets 3000 ms of delayed work run, so a timer that would open the main screen a
            // second time has fired.
            idle(3000);
            for (Intent next; (next = shadowOf(skipped).getNextStartedActivity()) != null; ) {
                assertFalse("MainActivity opened again", String.valueOf(next.getComponent()).contains("MainActivity"));
            }
        }
    }

    @Test
    public void webBundleUpdateIsDownloadedThenUnpackedAndAMismatchedZipIsDropped() throws Exception {
        File zip = bundle(5);
        File cached = cachedBundle(zip);
        // A partly written cached zip; its MD5 differs from the served one.
        write(cached, "an interrupted download".getBytes(StandardCharsets.UTF_8));

        SplashActivity splash = launch(null, false).get();
        waitFor(splash::isFinishing);
        // The splash deletes the mismatched zip before the main screen opens.
        assertFalse(cached.exists());
        MainActivity main = follow(splash, MainActivity.class).get();
        // With nothing unpacked yet, the main screen loads the bundle packaged under
        // android_asset.
        assertTrue(loadedUrl(shownWeb(main)).contains("android_asset/local_bundle/index.html#/home"));
        // Main's check then downloads the full zip into the cache for the next start.
        waitFor(() -> cached.isFile() && md5(cached).equals(md5(zip)));

        MainActivity next = startMain();
        File updateDir = BasicConfig.getInstance().getUpdateDir();
        // The next start unpacks the cached zip into updateDir, loads it, records version 5 and
        // deletes the zip.
        assertEquals("file://" + updateDir.getAbsolutePath() + "/index.html#/home", loadedUrl(shownWeb(next)));
        assertEquals(5, AppPreferences.getInstance().getHtmlVersionCode());
        assertFalse(cached.exists());
    }

    @Test
    public void aChangedBundleFileTriggersTheReset() throws Exception {
        File zip = bundle(5);
        File cached = cachedBundle(zip);
        // An exact copy of the served zip, so the splash unpacks it into updateDir.
        Files.copy(zip.toPath(), cached.toPath());
        SplashActivity splash = launch(null, false).get();
        File updateDir = BasicConfig.getInstance().getUpdateDir();
        waitFor(() -> new File(updateDir, "config.json").isFile());
        Intent service = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (FileMd5Service.class.getName().equals(started.getComponent().getClassName())) {
                service = started;
            }
        }
        assertNotNull("splash starts FileMd5Service", service);
        // Changing an unpacked file after the splash has started the check.
        write(new File(updateDir, "index.html"), "<p>changed</p>".getBytes(StandardCharsets.UTF_8));

        // checkPermission allows everything so that only checkExit blocks, turning System.exit
        // into a SecurityException the test can catch.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            // Built from the splash's own intent; the service hashes the unpacked files and finds
            // the change.
            Robolectric.buildService(FileMd5Service.class, service).create();
            waitFor(() -> "資源文件被修改，將要退出程序，請重新啟動".equals(ShadowToast.getTextOfLatestToast()));
            try {
                // The exit runs in delayed work, so idling 3000 ms triggers it; the exception may
                // arrive wrapped, hence the cause check.
                idle(3000);
                fail("the reset ends the process");
            } catch (RuntimeException e) {
                assertTrue(String.valueOf(e), e instanceof SecurityException || e.getCause() instanceof SecurityException);
            }
        } finally {
            // Restored in finally so later tests can exit and run normally.
            System.setSecurityManager(null);
        }
        // The reset removes the unpacked bundle and the plugin folder before exiting.
        assertFalse(new File(updateDir, "config.json").exists());
        assertFalse(BasicConfig.getInstance().getPluginDir().exists());
    }

    @Test
    public void pushTokenReachesTheBackendWithSessionAndDevice() {
        AppPreferences.getInstance().putString("session", "s-7f3a");
        MainActivity main = startMain();
        waitFor(() -> !backend.getForms().isEmpty());
        // The first form posted to the backend carries the push token as openId, plus the stored
        // session and this device's id.
        Map<String, String> form = backend.getForms().get(0);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), form.get("openId"));
        assertEquals("s-7f3a", form.get("session"));
        assertEquals(DeviceInfoUtils.getDeviceId(main), form.get("deviceId"));
    }

    @Test
    public void upgradeIsOfferedAndYesDownloadsTheApkWithProgress() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(4).nextBytes(apk);
        // 2.apk is the package offered and 2.txt the text shown in the dialog.
        write(new File(data, "apk/2.apk"), apk);
        write(new File(data, "apk/2.txt"), "Faster pages".getBytes(StandardCharsets.UTF_8));

        MainActivity main = startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.tv_update_ver)).getText().toString());
        // Accepting starts the APK download; the notification polled below must reach the text the
        // test expects.
        dialog.findViewById(R.id.tv_update_yes).performClick();

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("点击安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anUpdateCheckWithProgressClosesItsDialogWhenItEnds() {
        MainActivity main = startMain();
        // true requests the visible progress dialog; polling checks that it appears and is later
        // dismissed.
        UpgradeManager.checkForUpdateWithProgress(main, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
    }

    @Test
    public void restartServiceIsBroughtBackWithItsIntentAndRelaunchesTheApp() {
        MainActivity main = startMain();
        FileUtil.restartApp(main);
        Intent start = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // The last RestartService start wins; null stays if none was queued.
            start = RestartService.class.getName().equals(started.getComponent().getClassName()) ? started : start;
        }
        RestartService service = Robolectric.buildService(RestartService.class, start).create().get();
        // what the system does with the service if the process dies before the relaunch
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
        // The relaunch is delayed, so 1500 ms of idling lets it run and start SplashActivity.
        idle(1500);
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    private static void png(File file) throws Exception {
        BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
        // One coloured pixel keeps the image from being a single flat colour.
        image.setRGB(10, 10, 0xff8800);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(file, png.toByteArray());
    }

    /** Puts the web bundle of the given version (config.json with three tabs, index.html) in the stand-in's data. */
    private File bundle(int version) throws Exception {
        // Stored where the backend lists the zhishu bundle by version, e.g. html/zhishu/5.zip.
        File zip = new File(data, "html/zhishu/" + version + ".zip");
        // The config names two tabs, and its htmlVersion matches the file name.
        zip(zip, "config.json", "{\"htmlVersion\":" + version + ",\"tabs\":["
                        + "{\"id\":\"home\",\"title\":\"Home\",\"link\":\"index.html#/home\",\"iconNormal\":\"img/home.png\",\"iconSelected\":\"img/home_on.png\"},"
                        + "{\"id\":\"book\",\"title\":\"Books\",\"link\":\"index.html#/book\",\"iconNormal\":\"img/book.png\",\"iconSelected\":\"img/book_on.png\"}]}",
                "index.html", "<html><body>bundle " + version + "</body></html>");
        return zip;
    }

    /** Where MainActivity's check stores the bundle zip for the next start. */
    private File cachedBundle(File zip) throws Exception {
        // The download URL of the zip, e.g. base + "/files/html/zhishu/5.zip" for
        // data/html/zhishu/5.zip; its MD5 hex plus ".zip" names the cached file in pluginDir.
        String url = base + "/files/" + data.toPath().relativize(zip.toPath());
        return new File(BasicConfig.getInstance().getPluginDir(), HashUtil.md5Hex(url) + ".zip");
    }

    static void zip(File zip, String... namesAndTexts) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments come in name/text pairs, so the count must be even; an odd count fails on
            // the last name with an index error.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders so the tests can write to fresh paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    static String md5(File file) {
        // Used both on served files and on the app's copies, so equal values mean equal bytes.
        return Md5Utils.getFileMd5Quietly(file);
    }

    static WebView shownWeb(Activity activity) {
        // Returns the first shown WebView in find's order and fails the test when none is shown.
        for (WebView web : find(activity.findViewById(android.R.id.content), WebView.class)) {
            if (web.isShown()) {
                return web;
            }
        }
        throw new AssertionError("no WebView shown");
    }
}
