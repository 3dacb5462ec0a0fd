/*
 * Tests the scanner, gallery, video player and file picking that the page starts through the
 * "native" bridge, mostly reading the outcome from the WebView's last javascript: URL. Picked is a
 * content provider that answers any query with one row describing a static file. picked registers
 * it and returns a content URI, which the tests hand back as the result of the picker intent the
 * app started. Pictures are built from pixel arrays as PNG bytes, and QR pictures come from ZXing.
 * Native graphics mode gives bitmaps real pixels, so the gallery test can read colours back.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priterel.nowbook.Activity.CaptureActivity;
import com.priterel.nowbook.Activity.ChangeClarityActivity;
import com.priterel.nowbook.Activity.GalleryDisplayActivity;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.ScanWebActivity;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.model.Videos;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.view.photoView.PhotoView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scan, gallery, video and file picking, each started from the page's bridge on the home tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest extends AppTestBase {

    /** What a picker app's provider answers for the chosen item: _id, _data, _size, _display_name. */
    public static class Picked extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the file the test set; each
         * picked call replaces it.
         */
        static File file;
        @Override public boolean onCreate() { return true; }
        /**
         * All arguments are ignored: every query gets the same one-row cursor, and file must be
         * set first or getPath throws.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME});
            // _data carries the file's absolute path, which the file-chooser and audio tests
            // expect back as a file: URI.
            c.addRow(new Object[]{1, file.getPath(), file.length(), file.getName()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Uri picked(File file) {
        Picked.file = file;
        // Creating the provider under this authority makes the content URI below resolve to it.
        Robolectric.buildContentProvider(Picked.class).create("com.priterel.nowbook.test.picked");
        // The trailing 1 matches the row's _id, though the query never reads it.
        return Uri.parse("content://com.priterel.nowbook.test.picked/1");
    }

    private static JavaScriptInterface bridge(WebView web) {
        return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");
    }

    private static byte[] png(int w, int h, int[] pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixel array is read row by row and must hold w * h entries; PNG is lossless, so the
        // quality of 100 has no effect.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File qrImage(String text) throws Exception {
        // The UTF-8 hint lets non-ASCII text, like the first scan's, be encoded.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] px = new int[240 * 240];
        for (int i = 0; i < px.length; i++) {
            // Row-major mapping: index i is column i % 240 and row i / 240, so i = 241 is module
            // (1, 1), black where the matrix bit is set.
            px[i] = m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        // newFile with no name gives a file without an image extension, so the picture must be
        // recognised by its bytes.
        File f = temp.newFile();
        Files.write(f.toPath(), png(240, 240, px));
        return f;
    }

    private static void tapRow(Dialog dialog, String text) {
        // Clicks the first TextView in the dialog whose text equals the label, and fails the test
        // if there is none.
        for (TextView row : find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void touch(PhotoView view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same instant, the point is the view's centre, and the meta
        // state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The page's scanCode, then the album button of the scanner with a picture of the given text. */
    private CaptureActivity scanFromAlbum(MainActivity main, WebView web, String text) throws Exception {
        bridge(web).scanCode();
        CaptureActivity capture = follow(main, CaptureActivity.class).get();
        // rightTv is the album button; clicking it starts the picker intent read on the next line.
        capture.findViewById(R.id.rightTv).performClick();
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        // Hands the picker's answer straight to the scanner as if the user had chosen the QR
        // picture.
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked(qrImage(text))));
        return capture;
    }

    @Test
    public void albumQrTextGoesToThePageAndALinkOpensScanWeb() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        WebView web = main.getCurrentWebFragment().getWebView();

        CaptureActivity capture = scanFromAlbum(main, web, "nowbook 書籤 42");
        // Plain text reaches the page's callback in double quotes, and the scanner finishes.
        assertEquals("javascript:scanQRCodeCallBack(\"nowbook 書籤 42\")", loadedUrl(web));
        assertTrue(capture.isFinishing());

        capture = scanFromAlbum(main, web, "https://books.example/b/7");
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanWebActivity.class.getName(), next.getComponent().getClassName());
        // A link opens ScanWebActivity with the link in the weburl extra instead.
        assertEquals("https://books.example/b/7", next.getStringExtra("weburl"));
        // The page still shows the first scan's callback, so the link was not passed to the page.
        assertEquals("javascript:scanQRCodeCallBack(\"nowbook 書籤 42\")", loadedUrl(web));
    }

    @Test
    public void galleryShowsThePagesAndSavesTheLongPressedOne() throws Exception {
        // Two 64 × 48 pictures, one all red and one all blue, told apart below by a single pixel.
        int[] red = new int[64 * 48], blue = new int[64 * 48];
        Arrays.fill(red, Color.RED);
        Arrays.fill(blue, Color.BLUE);
        byte[] second = png(64, 48, blue);
        // Written under data/img, which the tests address as base + /files/img/.
        new File(data, "img").mkdirs();
        Files.write(new File(data, "img/a.png").toPath(), png(64, 48, red));
        Files.write(new File(data, "img/b.png").toPath(), second);
        MainActivity main = startMain();
        bridge(main.getCurrentWebFragment().getWebView()).pictureBrowsing("{\"index\":1,\"urls\":[\""
                + base + "/files/img/a.png\",\"" + base + "/files/img/b.png\"]}");
        GalleryDisplayActivity gallery = follow(main, GalleryDisplayActivity.class).get();

        List<Integer> shown = new ArrayList<>();
        PhotoView[] bluePage = new PhotoView[1];
        waitFor(() -> {
            // The list is rebuilt on each check, so only the pages present at that moment count.
            shown.clear();
            for (PhotoView page : find(gallery.getWindow().getDecorView(), PhotoView.class)) {
                if (page.getDrawable() instanceof BitmapDrawable) {
                    // Pixel (5, 5) lies inside a 64 × 48 bitmap and is pure red or blue for these
                    // pictures.
                    int c = ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(5, 5);
                    shown.add(c);
                    if (c == Color.BLUE) bluePage[0] = page;
                }
            }
            return shown.contains(Color.RED) && shown.contains(Color.BLUE);
        });

        touch(bluePage[0], MotionEvent.ACTION_DOWN);
        // Holding the press for 1000 ms of idle time before cancelling makes it a long press,
        // which opens the dialog used next.
        idle(1000);
        touch(bluePage[0], MotionEvent.ACTION_CANCEL);
        tapRow(ShadowDialog.getLatestDialog(), "保存到本地");
        File dir = BasicConfig.getInstance().getImageDir();
        waitFor(() -> {
            File[] saved = dir.listFiles((d, n) -> n.endsWith(".png"));
            // The check waits for exactly one PNG with the blue picture's length, so a file still
            // being written does not pass.
            return saved != null && saved.length == 1 && saved[0].length() == second.length;
        });
        // Byte equality shows the blue picture was saved unchanged.
        assertArrayEquals(second, Files.readAllBytes(dir.listFiles((d, n) -> n.endsWith(".png"))[0].toPath()));

        touch(bluePage[0], MotionEvent.ACTION_DOWN);
        // A short press and release then closes the gallery.
        touch(bluePage[0], MotionEvent.ACTION_UP);
        idle(500);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoStartsAtTheGivenTimeAndReportsItsFractionOnBack() {
        String sd = base + "/files/v/sd.mp4", hd = base + "/files/v/hd.mp4";
        // The SD source lasts 60000 ms and the HD one 120000 ms, so the duration shows which one
        // plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MainActivity main = startMain();
        WebView web = main.getCurrentWebFragment().getWebView();
        bridge(web).playVideo("{\"title\":\"Lesson\",\"defaultDpi\":\"720\",\"videos\":["
                + "{\"url\":\"" + sd + "\",\"dpi\":\"480\",\"dpiDes\":\"SD\",\"currentTime\":0},"
                + "{\"url\":\"" + hd + "\",\"dpi\":\"720\",\"dpiDes\":\"HD\",\"currentTime\":30000}]}");
        ChangeClarityActivity video = follow(main, ChangeClarityActivity.class).get();
        NiceVideoPlayer player = video.findViewById(R.id.nice_video_player);
        // A duration of 120000 means the HD source was chosen.
        waitFor(() -> player.getDuration() == 120000);
        long at = player.getCurrentPosition();
        // The start position must fall in [30000, 31000).
        assertTrue("position " + at, at >= 30000 && at < 31000);

        video.onBackPressed();
        waitFor(() -> loadedUrl(web).startsWith("javascript:closeVideoTime("));
        // Stripping everything but digits and dots leaves the number passed to closeVideoTime.
        float fraction = Float.parseFloat(loadedUrl(web).replaceAll("[^0-9.]", ""));
        // 30000 / 120000 = 0.25, checked to within 0.01.
        assertEquals(0.25f, fraction, 0.01f);
    }

    @Test
    public void fileInputReturnsThePickedFileToThePage() throws Exception {
        // External storage is marked mounted before the chooser runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = temp.newFile("photo.png");
        MainActivity main = startMain();
        WebView web = main.getCurrentWebFragment().getWebView();
        List<Uri[]> answers = new ArrayList<>();
        // The chooser is invoked directly on the WebChromeClient; answers::add collects what the
        // app passes back, and the params argument is null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        tapRow(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(photo)));
        assertEquals(1, answers.size());
        // Exactly one answer holding the file: URI of the provider's _data path.
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, answers.get(0));
    }

    @Test
    public void chooseVideoOrAudioHandsThePageTheChosenFile() throws Exception {
        File clip = temp.newFile("talk.mp3");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        MainActivity main = startMain();
        WebView web = main.getCurrentWebFragment().getWebView();
        bridge(web).chooseVideoOrAudio();
        Intent get = shadowOf(main).getNextStartedActivity();
        // The bridge opens the system's generic content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(main).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked(clip)));
        // The page receives the picked clip as a file: URI in single quotes.
        waitFor(() -> ("javascript:onChoosePicCallBack('" + Uri.fromFile(clip) + "')").equals(loadedUrl(web)));
    }

    @Test
    public void videosPassedAsAnIntentExtraPlay() {
        String hd = base + "/files/v/hd.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(120000, 0));
        Videos videos = JsonUtil.fromJson("{\"title\":\"Lesson\",\"defaultDpi\":\"720\",\"videos\":["
                + "{\"url\":\"" + hd + "\",\"dpi\":\"720\",\"dpiDes\":\"HD\",\"currentTime\":0}]}", Videos.class);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back makes the Videos extra go through
        // parcelling as it would between processes.
        new Intent(RuntimeEnvironment.getApplication(), ChangeClarityActivity.class).putExtra("EXTRA_BEAN", videos)
                .writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        ChangeClarityActivity video = Robolectric.buildActivity(ChangeClarityActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        NiceVideoPlayer player = video.findViewById(R.id.nice_video_player);
        // The player reaching the HD duration shows the unparcelled extra was read.
        waitFor(() -> player.getDuration() == 120000);
    }

    @Test
    public void albumFileThatIsNoPictureAnswersTheScanWithNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File notes = temp.newFile("notes.txt");
        // A text file gives the scanner bytes that are not a picture.
        Files.write(notes.toPath(), "not a picture".getBytes());
        MainActivity main = startMain();
        WebView web = main.getCurrentWebFragment().getWebView();
        bridge(web).scanCode();
        CaptureActivity capture = follow(main, CaptureActivity.class).get();
        capture.findViewById(R.id.rightTv).performClick();
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked(notes)));
        // The page gets an empty string and the scanner still finishes.
        assertEquals("javascript:scanQRCodeCallBack(\"\")", loadedUrl(web));
        assertTrue(capture.isFinishing());
    }
}
