/*
 * Tests e-book download end to end through the bridge object registered as "native" on the main
 * tab's WebView, with book zips written under data/oss/<bucket>/ and results read back from the
 * last javascript: URL the WebView loaded. Before each test, freshService clears AliService's
 * static instance field by reflection and grants write storage permission. book and token build
 * the download URL, param builds the JSON the bridge takes, and answer, status and local pick one
 * book's entry by bookKey out of the epubDownloadProgress or epubLocalResultList array. openTab
 * must run before any helper that touches web or bridge.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.ali.AliConfig;
import com.priterel.nowbook.ali.AliDownloadParam;
import com.priterel.nowbook.ali.AliService;
import com.priterel.nowbook.ali.AliStatus;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** E-book download: the tab's bridge, AliService and the OSS SDK against the backend stand-in. */
public class EpubDownloadTest extends AppTestBase {
    /**
     * Both fields stay null until openTab runs, so every test calls it before using a helper.
     */
    private WebView web;
    private JavaScriptInterface bridge;

    @Before
    public void freshService() throws Exception {
        // AliService is a process singleton; each test is a fresh app process.
        java.lang.reflect.Field f = AliService.class.getDeclaredField("instance");
        // Lifts Java access checks so the field can be written whatever its modifier.
        f.setAccessible(true);
        // The first null is the receiver, which a static field ignores; the second is the value
        // written.
        f.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openTab() {
        MainActivity main = startMain();
        web = main.getCurrentWebFragment().getWebView();
        // The bridge is the object the page reaches as "native"; the cast fails if something else
        // is registered under that name.
        bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");
    }

    /** Puts a zip holding <key>/text.html into the stand-in's bucket; returns the token URL for it. */
    private String book(String key) throws Exception {
        // For key "a" this is data/oss/<BUCKET_NAME>/a.zip, the object the token URL for "a.zip"
        // points at.
        File zip = new File(data, "oss/" + AliConfig.BUCKET_NAME + "/" + key + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("OEBPS/text.html"));
            // The body is "<p>" + key + "</p>", so each book's single entry OEBPS/text.html
            // differs by key.
            out.write(("<p>" + key + "</p>").getBytes(StandardCharsets.UTF_8));
        }
        return token(key);
    }

    private String token(String key) {
        // The key goes into the query unencoded, so the keys used here are plain letters;
        // token("a") ends in "?ossKey=a.zip".
        return base + "/api/oss/token?ossKey=" + key + ".zip";
    }

    private static String param(String key, String url) {
        // Built by concatenation with no escaping; key "b" gives the title "Book b", which the
        // failing-write test relies on when it blocks "Book b.zip".
        return "{\"bookKey\":\"" + key + "\",\"title\":\"Book " + key + "\",\"image\":\"\",\"url\":\"" + url + "\"}";
    }

    /** The list the app last passed to the page's callback of that name, by bookKey. */
    private JSONObject answer(String callback, String key) {
        try {
            String url = loadedUrl(web);
            String prefix = "javascript:" + callback + "('";
            if (url == null || !url.startsWith(prefix)) {
                return null;
            }
            // Expects the form javascript:cb('<json>'): the prefix is dropped and length - 2 cuts
            // the closing "')".
            String json = url.substring(prefix.length(), url.length() - 2);
            // A literal null payload counts as an empty list, so the lookup below returns null.
            JSONArray list = json.equals("null") ? new JSONArray() : new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                if (key.equals(list.getJSONObject(i).getString("bookKey"))) {
                    return list.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // Any parse failure, such as a payload that is not a JSON array, fails the test rather
            // than returning null.
            throw new AssertionError(e);
        }
    }

    private int status(String key) {
        JSONObject book = answer("epubDownloadProgress", key);
        // -1 means no entry, either because the last loaded URL was another callback or because
        // the key is absent; optInt gives 0 when the entry has no status.
        return book == null ? -1 : book.optInt("status");
    }

    private JSONObject local(String key) {
        // Overwrites the last loaded URL, so a status lookup right after local returns -1 until
        // the next progress answer arrives.
        bridge.getLocalEpub("{}");
        idle(0);
        return answer("epubLocalResultList", key);
    }

    private void downloadBoth() throws Exception {
        // Progress is requested before the downloads are queued, and the wait needs "a" and "b"
        // complete in the same progress list.
        bridge.getEpubDownloadProgress("{}");
        bridge.downloadEpub(param("a", book("a")));
        bridge.downloadEpub(param("b", book("b")));
        waitFor(() -> status("a") == AliStatus.EpubStateComplete && status("b") == AliStatus.EpubStateComplete);
    }

    private static File unpacked(JSONObject book) {
        // Resolves the unpacked page under the path the local list reports for the book.
        return new File(book.optString("path"), "OEBPS/text.html");
    }

    @Test
    public void downloadEpubFetchesAndUnpacksBothBooks() throws Exception {
        openTab();
        downloadBoth();
        for (String key : new String[]{"a", "b"}) {
            File html = new File(BasicConfig.getInstance().getEpubDir(), key + "/OEBPS/text.html");
            assertTrue(html.getPath(), html.isFile());
            // Comparing canonical files lets the expected path and the reported path match even
            // when they are spelled differently.
            assertEquals(html.getCanonicalFile(), unpacked(local(key)).getCanonicalFile());
        }
    }

    @Test
    public void getLocalEpubListsBothBooks() throws Exception {
        openTab();
        downloadBoth();
        assertEquals(AliStatus.EpubStateComplete, local("a").getInt("status"));
        assertEquals(AliStatus.EpubStateComplete, local("b").getInt("status"));
    }

    @Test
    public void deleEpubRemovesOneBookAndKeepsTheOther() throws Exception {
        openTab();
        downloadBoth();
        File a = unpacked(local("a"));
        File b = unpacked(local("b"));
        // deleEpub takes the keys to remove in an "item" array.
        bridge.deleEpub("{\"item\":[\"a\"]}");
        assertFalse(a.exists());
        assertEquals(null, local("a"));
        assertTrue(b.isFile());
        assertEquals("b", local("b").getString("bookKey"));
    }

    @Test
    public void failedTokenShowsTokenFailureAndRetryDownloadsLater() throws Exception {
        openTab();
        bridge.getEpubDownloadProgress("{}");
        // No zip is written for "a" before this call, so only the token URL exists.
        bridge.downloadEpub(param("a", token("a")));
        waitFor(() -> status("a") == AliStatus.EpubStateGETTokenFail);
        // After 60 s of idle time a fresh progress request must still report the token failure, so
        // the state does not change by itself.
        idle(60000);
        bridge.getEpubDownloadProgress("{}");
        idle(0);
        assertEquals(AliStatus.EpubStateGETTokenFail, status("a"));
        // book writes the zip first, then the retry is made with the same key.
        bridge.retryDownloadEpub(param("a", book("a")));
        waitFor(() -> status("a") == AliStatus.EpubStateComplete);
        assertTrue(unpacked(local("a")).isFile());
    }

    @Test
    public void failedBooksLeaveTheQueueAndTheNextOneStillDownloads() throws Exception {
        openTab();
        // a: the token is issued but the app's bucket lacks the object; b: its zip can't be written
        File elsewhere = new File(data, "oss/other-bucket/a.zip");
        elsewhere.getParentFile().mkdirs();
        assertTrue(elsewhere.createNewFile());
        // A directory with the name the book's "Book b" title gives blocks the zip file from being
        // written there.
        assertTrue(new File(BasicConfig.getInstance().getDownloadDir(), "Book b.zip").mkdirs());
        bridge.getEpubDownloadProgress("{}");
        bridge.downloadEpub(param("a", token("a")));
        bridge.downloadEpub(param("b", book("b")));
        bridge.downloadEpub(param("c", book("c")));
        // Waiting on "c", which is queued last, and then checking the other two shows that both
        // failures left the queue.
        waitFor(() -> status("c") == AliStatus.EpubStateComplete);
        assertEquals(AliStatus.EpubStateDownloadError, status("a"));
        assertEquals(AliStatus.EpubStateDownloadError, status("b"));
    }

    @Test
    public void mainActivityResumesTheSavedQueue() throws Exception {
        // The queue is saved as a JSON list under the service's key before the activity starts, so
        // openTab's start is what picks it up.
        AliDownloadParam saved = JsonUtil.fromJson(param("a", book("a")), AliDownloadParam.class);
        AppPreferences.getInstance().putString(AliService.KEY_LOCAL_DOWNLOAD_QUEUE,
                JsonUtil.toJsonList(Collections.singletonList(saved)));
        openTab();
        // No downloadEpub call is made; the book shows up locally only through the saved queue.
        waitFor(() -> local("a") != null);
        assertTrue(unpacked(local("a")).isFile());
    }

    @Test
    public void booksThatCannotBeUnpackedLeaveTheQueueAndTheNextOneStillDownloads() throws Exception {
        openTab();
        bridge.getEpubDownloadProgress("{}");
        // a: the books folder can't be made (a file stands in its place)
        File books = BasicConfig.getInstance().getEpubDir();
        FileUtil.deletePath(books.getPath());
        // A plain file now sits where the books folder belongs, so creating the folder fails.
        assertTrue(books.createNewFile());
        bridge.downloadEpub(param("a", book("a")));
        waitFor(() -> status("a") == AliStatus.EpubStateUnZipError);
        // Removing the file lets the later books unpack.
        assertTrue(books.delete());
        // b: its zip is cut short inside its entry
        File zip = new File(data, "oss/" + AliConfig.BUCKET_NAME + "/b.zip");
        // The zip is written in full, then cut to its first 48 bytes on the next line.
        book("b");
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 48));
        // token instead of book, because book would write the zip again and undo the cut.
        bridge.downloadEpub(param("b", token("b")));
        bridge.downloadEpub(param("c", book("c")));
        waitFor(() -> status("c") == AliStatus.EpubStateComplete);
        assertEquals(AliStatus.EpubStateUnZipError, status("b"));
    }

    @Test
    public void deletingABookDownloadedTwiceRemovesIt() throws Exception {
        openTab();
        downloadBoth();
        bridge.downloadEpub(param("a", token("a")));
        // Three complete entries means "a" is now listed twice next to "b".
        waitFor(() -> AliService.getInstance().getLocalCompleteBooks(null).size() == 3);
        bridge.deleEpub("{\"item\":[\"a\"]}");
        // A single delete leaves no entry for "a", even though it was listed twice.
        assertEquals(null, local("a"));
    }
}
