/*
 * Runs web-app patch and file downloads through the "native" bridge of the main screen's shown
 * WebView, with files written under data served from base + "/files/". Patches in these tests are
 * zips at html/<webAppId>/<version>.zip. openWebApp downloads and unpacks one before opening it,
 * preloadedWebApp only stores the zip, and openWindowTransWebApp unpacks a stored zip before
 * opening. Downloads report to the page through downloadFileCallback URLs, and getDownloadFile
 * answers with a path only for a matching MD5. The zip, md5, write and shownWeb helpers are shared
 * statically with BackendJobsTest.
 */
package com.priterel.nowbook;

import static com.priterel.nowbook.BackendJobsTest.md5;
import static com.priterel.nowbook.BackendJobsTest.shownWeb;
import static com.priterel.nowbook.BackendJobsTest.write;
import static com.priterel.nowbook.BackendJobsTest.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.js.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The page's web-app patches and file downloads through the bridge, against the backend stand-in. */
public class BackendJobsBridgeTest extends AppTestBase {

    @Test
    public void webAppPatchIsDownloadedUnpackedAndOpenedAndPreloadedOnesWaitForTheNextOpen() throws Exception {
        // Version 3 of book1: a config.json with htmlVersion 3 and a page reading v3.
        zip(new File(data, "html/book1/3.zip"), "config.json", "{\"htmlVersion\":3}", "index.html", "<p>v3</p>");
        MainActivity main = startMain();
        JavaScriptInterface page = bridge(main);
        File unpacked = new File(BasicConfig.getInstance().getPatchDir(), "book1");
        while (shadowOf(main).getNextStartedActivity() != null) {
            // MainActivity's permission request
        }

        page.openWebApp("{\"webAppId\":\"book1\",\"webAppFragment\":\"index.html#/a\"}");
        // openWebApp finishes off the main thread, so this polls until it has started an activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        WebActivity web = follow(main, WebActivity.class).get();
        waitFor(() -> loadedUrl(shownWeb(web)) != null);
        // The patch unpacks into patchDir/book1, and the fragment is appended to its index.html.
        assertEquals("file://" + unpacked.getAbsolutePath() + "/index.html#/a", loadedUrl(shownWeb(web)));
        assertEquals("<p>v3</p>", read(new File(unpacked, "index.html")));

        File v4 = new File(data, "html/book1/4.zip");
        zip(v4, "config.json", "{\"htmlVersion\":4}", "index.html", "<p>v4</p>");
        // Preloading only stores the v4 zip as pluginDir/book1.zip; the unpacked folder still
        // holds v3.
        page.preloadedWebApp("book1");
        File stored = new File(BasicConfig.getInstance().getPluginDir(), "book1.zip");
        // Comparing MD5s waits until the whole zip is written, not merely created.
        waitFor(() -> stored.isFile() && md5(stored).equals(md5(v4)));
        assertEquals("<p>v3</p>", read(new File(unpacked, "index.html")));

        // This open unpacks the stored zip first. The page becomes v4, the stored zip is deleted,
        // and the intent carries EXTRA_PARAM1 = 1.
        page.openWindowTransWebApp("{\"webAppId\":\"book1\",\"webAppFragment\":\"index.html#/b\"}");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trans = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals(1, trans.getIntExtra("EXTRA_PARAM1", 0));
        assertEquals("<p>v4</p>", read(new File(unpacked, "index.html")));
        assertFalse(stored.exists());

        // A patch the stand-in lists but will not serve (its file lies outside the data folder): the download fails.
        File outside = temp.newFile("book2.zip");
        zip(outside, "config.json", "{\"htmlVersion\":1}", "index.html", "<p>b2</p>");
        new File(data, "html/book2").mkdirs();
        // The link puts the zip under the listed path while its bytes stay outside data.
        Files.createSymbolicLink(new File(data, "html/book2/1.zip").toPath(), outside.toPath());
        page.openWebApp("{\"webAppId\":\"book2\",\"webAppFragment\":\"index.html\"}");
        waitFor(() -> "打开出现异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started for the failed patch.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void downloadFileSavesAndReportsAndGetDownloadFileChecksTheMd5() throws Exception {
        // 200 KiB from a fixed seed, so every run serves the same bytes.
        byte[] audio = new byte[200 * 1024];
        new Random(7).nextBytes(audio);
        File served = new File(data, "media/ch1.mp3");
        write(served, audio);
        MainActivity main = startMain();
        WebView webView = shownWeb(main);
        JavaScriptInterface page = bridge(main);
        // The md5 given is the served file's own, so the later check can match.
        String param = "{\"id\":\"ch1.mp3\",\"url\":\"" + base + "/files/media/ch1.mp3\",\"md5\":\"" + md5(served) + "\"}";

        page.downloadFile(param);
        // The callback reaches the page as a javascript: URL; polling stops once it reports status
        // 2.
        waitFor(() -> loadedUrl(webView).contains("\"status\":2"));
        File saved = new File(BasicConfig.getInstance().getDownloadDir(), "ch1.mp3");
        // The saved file lies in the download folder under the id, and is reported with progress
        // 1.0 and its absolute path.
        assertEquals("javascript:downloadFileCallback('{\"status\":2,\"progress\":1.0,\"filePath\":\"" + saved.getAbsolutePath() + "\"}')",
                loadedUrl(webView));
        assertArrayEquals(audio, Files.readAllBytes(saved.toPath()));

        assertEquals(saved.getAbsolutePath(), page.getDownloadFile(param));
        // Any other 32-hex digest makes getDownloadFile return the string "null" rather than a
        // path.
        assertEquals("null", page.getDownloadFile(param.replace(md5(served), "0123456789abcdef0123456789abcdef")));

        // Downloading the same, already saved file again reports status -2.
        page.downloadFile(param);
        waitFor(() -> loadedUrl(webView).contains("\"status\":-2"));
    }

    @Test
    public void twoDownloadedFilesAreCheckedAtTheSameTime() throws Exception {
        // Pages call the bridge while the app hashes other files on its own threads.
        JavaScriptInterface page = bridge(startMain());
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<Boolean>> checks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two different 2 MiB files, each checked 20 times on its own thread, so the hashing
            // of one overlaps the other.
            byte[] audio = new byte[2 * 1024 * 1024];
            new Random(i).nextBytes(audio);
            File saved = new File(BasicConfig.getInstance().getDownloadDir(), "ch" + i + ".mp3");
            write(saved, audio);
            String param = "{\"id\":\"ch" + i + ".mp3\",\"md5\":\"" + md5(saved) + "\"}";
            checks.add(threads.submit(() -> {
                for (int n = 0; n < 20; n++) {
                    // Any answer other than this file's path ends the thread's loop with false.
                    if (!saved.getAbsolutePath().equals(page.getDownloadFile(param))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> check : checks) {
            // get() waits for each thread and rethrows any exception it hit.
            assertTrue(check.get());
        }
        threads.shutdown();
    }

    private static JavaScriptInterface bridge(MainActivity main) {
        // Fails with a clear assertion, rather than a ClassCastException, when the "native" object
        // is of another type.
        Object js = shadowOf(shownWeb(main)).getJavascriptInterface("native");
        assertTrue(js instanceof JavaScriptInterface);
        return (JavaScriptInterface) js;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
