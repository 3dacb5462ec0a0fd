/*
 * Drives the app's audio path from the page side, the way a web tab would. open() launches the
 * splash and follows it to the main screen. It builds the music service from the start the app
 * queued, hands that service's binder to every connection the app registered, then picks the shown
 * tab's WebView and its "native" bridge. Tests call bridge methods and check the javascript: URLs
 * recorded per WebView, the shadow player, and the notification, play bar, lock screen and bubble
 * views. The fields open() sets are per test, so open() must run, directly or through
 * nowPlayingUnderMain, before any helper that reads tab, bridge, player or main.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.nowbook.Activity.BlankActivity;
import com.priterel.nowbook.Activity.LockScreenActivity;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.MusicNowingActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.config.FloatWindowConfig;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.view.PlayBarView;
import com.priterel.nowbook.window.FloatingWindowManager;
import com.priterel.nowbook.window.OverlayPermissionChecker;
import com.priterel.nowbook.window.WindowShowService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** Audio: a tab page plays through the bridge; bar, notification, media keys, lock screen, bubble. */
@Config(shadows = {AudioTest.PageShadow.class, AudioTest.RateShadow.class})
public class AudioTest extends AppTestBase {
    /** Keeps every javascript: call made on a WebView, in order. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * One list per WebView shadow, so heard() sees only the calls made on the tab open()
         * picked. It keeps growing for the whole test unless a test clears it to isolate a later
         * step.
         */
        final List<String> heard = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before the shadow's own handling, so list order is call order; the first
            // test compares indexes and depends on this.
            heard.add(url);
            super.loadUrl(url);
        }
    }

    /** The framework player's rate setter is native; keep what it is given. */
    @Implements(MediaPlayer.class)
    public static class RateShadow extends ShadowMediaPlayer {
        /**
         * Stays null until the app sets a rate, so playRateAndProgressReachThePlayer can only read
         * a speed after setPlayRate has reached the player.
         */
        PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // Only stores the object; super is not called, so nothing else in the shadow player
            // sees the rate.
            params = p;
        }
    }

    // The application the app under test runs in, so the started services, broadcasts and bound
    // connections on its shadow are the app's own.
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by open(); tests that never call it leave this field and those below null.
    // pagesOpenAfterTheNowPlayingPageWhileNoServiceIsBound fills main through startMain instead.
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private WebView tab;
    private JavaScriptInterface bridge;
    private MyMusicService service;
    private MediaPlayer player;

    @Before
    public void noBubble() {
        // The bubble's windows live in a process singleton; each test is a fresh app process.
        FloatingWindowManager.getInstance().destroy();
    }

    /** Main screen as the launcher opens it, the music service bound as the system binds it, the shown tab's bridge. */
    private void open() {
        SplashActivity splash = launch(null, false).get();
        waitFor(splash::isFinishing);
        mainController = follow(splash, MainActivity.class);
        main = mainController.get();
        idle(0);
        // Registered before the service is built so the player it creates is captured here; a
        // player created before this line would be missed.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Drains the started-service queue, so later lastStarted calls only see starts made after
        // this point.
        Intent start = lastStarted(MyMusicService.class);
        // startId 1 here; pressPlayPause later delivers 2, so ids rise across commands to the same
        // service.
        service = Robolectric.buildService(MyMusicService.class, start).create().startCommand(0, 1).get();
        // Robolectric records the app's bindService connections but connects none of them, so each
        // one is handed the binder of this single built service.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, MyMusicService.class), service.onBind(start));
        }
        // If more than one WebView is shown, the last one find returns wins.
        for (WebView w : find(main.findViewById(android.R.id.content), WebView.class)) {
            if (w.isShown()) {
                tab = w;
            }
        }
        // The object the app registered under "native"; the cast fails if it is another type.
        bridge = (JavaScriptInterface) shadowOf(tab).getJavascriptInterface("native");
    }

    // Returns null when no matching start is queued. Every entry read is removed from the queue,
    // matching or not.
    private Intent lastStarted(Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private List<String> heard() {
        // Shadow.extract returns the PageShadow attached to tab, so this list belongs to the tab
        // chosen in open().
        return ((PageShadow) Shadow.extract(tab)).heard;
    }

    /** The page hands a song to setMusicInfo and waits until it plays. */
    private void playSong() {
        String url = base + "/audio/night.mp3";
        // MediaInfo(180000, 300) makes this URL a 180000 ms (three-minute) track that takes 300 ms
        // to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 300));
        // song_name and album_title are what the notification, lock screen and play bar later
        // show.
        bridge.setMusicInfo("{\"url\":\"" + url + "\",\"song_name\":\"Night Song\",\"album_title\":\"Tales\","
                + "\"pageUrl\":\"index.html#/play\",\"params\":{\"id\":\"abc\"}}");
        waitFor(() -> heard().contains("javascript:statusChanged(2)"));
    }

    private int playBarIcon() {
        // Takes the first PlayBarView under the content view. The icon is told apart by the
        // resource id its drawable was created from, not by its pixels.
        PlayBarView bar = find(main.findViewById(android.R.id.content), PlayBarView.class).get(0);
        return shadowOf(((ImageView) bar.findViewById(R.id.play_pause_iv)).getDrawable()).getCreatedFromResId();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Lists every broadcast the app has sent since it started, not only the ones sent after
        // the last check.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void setMusicInfoPlaysTheSongAndNotifiesItsTitle() {
        open();
        mainController.pause().resume(); // a screen was opened over the tab and closed again
        playSong();
        // indexOf returns -1 when absent, so requiring requested >= 0 and below the index of
        // statusChanged(2) proves statusChanged(0) was sent and came first.
        int requested = heard().indexOf("javascript:statusChanged(0)");
        assertTrue(requested >= 0 && requested < heard().indexOf("javascript:statusChanged(2)"));
        assertTrue(player.isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after playback starts, so id 1999 is polled rather than
        // read once.
        waitFor(() -> shadowOf(nm).getNotification(1999) != null);
        Notification shown = shadowOf(nm).getNotification(1999);
        // contentView is a RemoteViews; apply inflates it into a real view tree so its text can be
        // read.
        View content = shown.contentView.apply(app, new LinearLayout(app));
        // The title joins album_title and song_name with " - ": "Tales" + " - " + "Night Song".
        assertEquals("Tales - Night Song", ((TextView) content.findViewById(R.id.widget_title)).getText().toString());
    }

    @Test
    public void pauseResumeStopChangeThePlayerAndThePlayBar() {
        open();
        playSong();
        // The bar follows the player asynchronously, so each icon change is polled.
        waitFor(() -> playBarIcon() == R.mipmap.icon_pause_orange);
        bridge.pause();
        waitFor(() -> playBarIcon() == R.mipmap.icon_play_orange);
        assertFalse(player.isPlaying());
        // Cleared so that the statusChanged(2) checked below can only come from resume, not from
        // the first play.
        heard().clear();
        bridge.resume();
        waitFor(() -> playBarIcon() == R.mipmap.icon_pause_orange);
        assertTrue(player.isPlaying());
        assertTrue(heard().contains("javascript:statusChanged(2)"));
        bridge.stop();
        waitFor(() -> playBarIcon() == R.mipmap.icon_play_orange);
        // stop must leave the shadow player in STOPPED, not in a paused or released state.
        assertEquals(ShadowMediaPlayer.State.STOPPED, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
    }

    @Test
    public void playRateAndProgressReachThePlayer() {
        open();
        playSong();
        bridge.setPlayRate(1.5f);
        // An exact match is required: 1.5 must reach PlaybackParams unchanged.
        assertEquals(1.5f, ((RateShadow) Shadow.extract(player)).params.getSpeed(), 0f);
        // Progress is a fraction of the length: 0.5 × 180000 ms = 90000 ms. The 95000 upper bound
        // leaves room for play time that passes while the scheduler runs.
        bridge.setPlayerProgress(0.5f);
        idle(0);
        assertTrue(player.getCurrentPosition() >= 90000 && player.getCurrentPosition() < 95000);
    }

    @Test
    public void mediaButtonTogglesPlayback() {
        open();
        playSong();
        // While playing, the key makes the app call pauseLockScreen() on the page. Nothing answers
        // that call here, so the test pauses through the bridge itself.
        pressPlayPause();
        assertTrue(heard().contains("javascript:pauseLockScreen()"));
        bridge.pause();
        // Cleared so interruptionTypeEnded() is known to come from the second press.
        heard().clear();
        pressPlayPause();
        assertTrue(heard().contains("javascript:interruptionTypeEnded()"));
    }

    /** The key goes to the manifest receiver; the service it starts gets the command. */
    private void pressPlayPause() {
        // setPackage limits delivery to this app's receivers.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(key);
        idle(0);
        // The receiver only queues a service start. Delivering that intent by hand to the already
        // built service completes the path, with startId 2 after the 1 used in open().
        service.onStartCommand(lastStarted(MyMusicService.class), 0, 2);
        idle(0);
    }

    @Test
    public void toPlayDetailPageOpensTheNowPlayingPage() {
        open();
        // No song needs to be playing for the page to open; only url and params are given.
        bridge.toPlayDetailPage("{\"url\":\"index.html#/play\",\"params\":{\"id\":\"abc\"}}");
        // The bridge goes through BlankActivity first, and that screen then starts the now-playing
        // screen.
        BlankActivity blank = follow(main, BlankActivity.class).get();
        MusicNowingActivity now = follow(blank, MusicNowingActivity.class).get();
        WebView page = find(now.findViewById(android.R.id.content), WebView.class).get(0);
        // The relative url is resolved against the bundle packaged under
        // android_asset/local_bundle.
        assertEquals("file:///android_asset/local_bundle/index.html#/play", loadedUrl(page));
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreen() {
        open();
        playSong();
        // Screen-off opens the lock screen only while something plays; the same broadcast after a
        // pause closes it instead.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Started from the main screen's context, so it is followed from main.
        LockScreenActivity lock = follow(main, LockScreenActivity.class).get();
        // Only song_name shows here, unlike the notification's album-and-song title.
        assertEquals("Night Song", ((TextView) lock.findViewById(R.id.title_text)).getText().toString());
        lock.findViewById(R.id.play_pause_btn).performClick();
        lock.findViewById(R.id.next_btn).performClick();
        lock.findViewById(R.id.pre_btn).performClick();
        // Each button sends its own broadcast. containsAll ignores order and any broadcasts sent
        // earlier.
        assertTrue(broadcasts().containsAll(List.of("com.voice.book..pause", "com.voice.book.next", "com.voice.book.previous")));
        bridge.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void bubbleShowsWhileAudioPlaysAndATapOpensTheNowPlayingPage() {
        // Granted up front, because the service checks the permission when it shows the bubble.
        ShadowSettings.setCanDrawOverlays(true);
        // the notification brings the main screen back over the now-playing page, which closes
        nowPlayingUnderMain().destroy();
        // The app queued a WindowShowService start along the way; building the service from that
        // intent shows the bubble.
        Robolectric.buildService(WindowShowService.class, lastStarted(WindowShowService.class)).create().startCommand(0, 1);
        View bubble = bubble();
        assertNotNull(bubble);
        // Down and up at the same point, 50 ms apart and with no move between, make a tap rather
        // than a drag.
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
        // The tap starts BlankActivity, so the start is read from the app's queue. The activity is
        // then built by hand to continue the chain.
        Intent blank = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
        Activity reopened = Robolectric.buildActivity(BlankActivity.class, blank).create().get();
        MusicNowingActivity page = follow(reopened, MusicNowingActivity.class).get();
        WebView web = find(page.findViewById(android.R.id.content), WebView.class).get(0);
        assertEquals("file:///android_asset/local_bundle/index.html#/play", loadedUrl(web));
    }

    /** Plays a song, opens the now-playing page, then brings the main screen back over it (stopped). */
    private ActivityController<MusicNowingActivity> nowPlayingUnderMain() {
        open();
        playSong();
        bridge.toPlayDetailPage("{\"url\":\"index.html#/play\",\"params\":{\"id\":\"abc\"}}");
        // BlankActivity only forwards. Creating it queues the now-playing start, and it is
        // destroyed straight away.
        Robolectric.buildActivity(BlankActivity.class, shadowOf(app).getNextStartedActivity()).create().destroy();
        ActivityController<MusicNowingActivity> now =
                Robolectric.buildActivity(MusicNowingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Calls in this order leave main resumed over a paused, then stopped, now-playing page.
        mainController.pause().stop();
        now.pause();
        mainController.restart().start().resume();
        // Returned stopped, not destroyed, so the caller decides. The bubble tests destroy it; the
        // permission test keeps it to receive a result.
        return now.stop();
    }

    private View bubble() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View bubble = null;
        // Scans every window the app added. The last one holding an aw_iv_image view is taken;
        // null means no bubble is shown.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            bubble = w.findViewById(R.id.aw_iv_image) != null ? w : bubble;
        }
        return bubble;
    }

    @Test
    public void bubbleWithoutOverlayPermissionAsksForItAndShowsOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MusicNowingActivity> now = nowPlayingUnderMain();
        // Without the permission the service shows nothing and has the now-playing page start the
        // settings screen for a result.
        Robolectric.buildService(WindowShowService.class, lastStarted(WindowShowService.class)).create().startCommand(0, 1);
        idle(0);
        assertEquals(null, bubble());
        ShadowActivity.IntentForResult ask = shadowOf(now.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The data is "package:" plus the application id, so settings opens this app's own entry.
        assertEquals("package:com.priterel.nowbook", ask.intent.getDataString());
        assertEquals(OverlayPermissionChecker.REQUEST_CODE, ask.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The grant is simulated by turning the setting on first, then delivering the result with
        // the request's own intent.
        shadowOf(now.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // A fresh start with no intent, after the grant, now shows the bubble.
        Robolectric.buildService(WindowShowService.class).create().startCommand(0, 1);
        assertNotNull(bubble());
    }

    @Test
    public void playBarShowsTheSongLengthInAHalfHourTimeZone() {
        // Saved and restored in finally, because the default zone is JVM-wide and would leak into
        // later tests.
        TimeZone zone = TimeZone.getDefault();
        // The offset is five and a half hours. A mm:ss format applied to 180000 ms in this zone
        // would read 05:33:00 as "33:00", so the check catches formatting that depends on the
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            open();
            playSong();
            waitFor(() -> playBarIcon() == R.mipmap.icon_pause_orange);
            PlayBarView bar = find(main.findViewById(android.R.id.content), PlayBarView.class).get(0);
            // 180000 ms = 3 min 0 s = "03:00".
            assertEquals("03:00", ((TextView) bar.findViewById(R.id.artist_tv)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // The qualifiers fix a 360 × 740 dp portrait screen, so adding "+land" gives 740 × 360.
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void bubbleDroppedOnTheCornerAfterTheDeviceRotatesIsClosed() {
        ShadowSettings.setCanDrawOverlays(true);
        nowPlayingUnderMain().destroy();
        Robolectric.buildService(WindowShowService.class, lastStarted(WindowShowService.class)).create().startCommand(0, 1);
        // Rotated after the bubble is placed, so its stored position still belongs to the portrait
        // screen.
        RuntimeEnvironment.setQualifiers("+land");
        View bubble = bubble();
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // near the bottom right of the 740 x 360 screen; far from where 360 x 740 had it
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 700, 360, 0));
        // Released at the drop point; the bubble window must be gone and the floating-window
        // setting turned off.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 700, 360, 0));
        assertEquals(null, bubble());
        assertFalse(FloatWindowConfig.getInstance().isEnabled());
    }

    @Test
    public void pagesOpenAfterTheNowPlayingPageWhileNoServiceIsBound() {
        // the bar was enabled by an earlier play; the service binding has not come back yet
        BasicConfig.getInstance().setMusicService(null);
        AppPreferences.getInstance().setShowPlaybar(true);
        main = startMain();
        // Takes the home tab's WebView straight from its fragment, without open()'s isShown
        // search.
        WebView home = main.getCurrentWebFragment().getWebView();
        ((JavaScriptInterface) shadowOf(home).getJavascriptInterface("native"))
                .toPlayDetailPage("{\"url\":\"index.html#/play\",\"params\":{\"id\":\"abc\"}}");
        // main → BlankActivity → MusicNowingActivity, the same chain toPlayDetailPage takes in the
        // other tests.
        MusicNowingActivity now = follow(follow(main, BlankActivity.class).get(), MusicNowingActivity.class).get();
        WebView nowPage = find(now.findViewById(android.R.id.content), WebView.class).get(0);
        ((JavaScriptInterface) shadowOf(nowPage).getJavascriptInterface("native"))
                .openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{}}");
        // openWindow on the now-playing page starts a WebActivity from that page.
        WebActivity page = follow(now, WebActivity.class).get();
        // With no service bound, the bar stays hidden on both the new page and a new main screen,
        // even though the preference asks to show it.
        assertEquals(View.GONE, page.findViewById(R.id.play_bar_view).getVisibility());
        MainActivity again = startMain();
        assertEquals(View.GONE, again.findViewById(R.id.play_bar_view).getVisibility());
    }

    @Test
    public void aSongThatCannotBeOpenedEndsTheLoadingState() {
        open();
        String url = base + "/audio/broken.mp3";
        // setDataSource for this URL throws the IOException, so the track never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        bridge.setMusicInfo("{\"url\":\"" + url + "\",\"song_name\":\"Broken\",\"album_title\":\"Tales\"}");
        waitFor(() -> heard().contains("javascript:statusChanged(6)"));
    }

    @Test
    public void theNotificationKeepsTheCoverWhenPlaybackPauses() throws Exception {
        open();
        // An 8 × 8 image in the data folder, served at base + "/files/cover.png" and given as
        // pic_radio.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data, "cover.png"));
        String url = base + "/audio/night.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 300));
        bridge.setMusicInfo("{\"url\":\"" + url + "\",\"song_name\":\"Night Song\",\"album_title\":\"Tales\","
                + "\"pic_radio\":\"" + base + "/files/cover.png\"}");
        // Polls until both the pause icon and a loaded cover show, since the cover arrives
        // separately from playback.
        waitFor(() -> notificationShows(R.mipmap.pause_circle_black));
        bridge.pause();
        // After the pause the icon must change while the album view still holds a drawable not
        // made from ic_default.
        waitFor(() -> notificationShows(R.mipmap.play_circle_black));
    }

    /** Whether the playback notification shows that play/pause icon and a loaded cover. */
    private boolean notificationShows(int playPauseIcon) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(1999);
        // Returning false instead of failing lets the callers' waitFor retry until the
        // notification exists.
        if (shown == null) {
            return false;
        }
        View content = shown.contentView.apply(app, new LinearLayout(app));
        ImageView icon = content.findViewById(R.id.play_pause_iv);
        ImageView album = content.findViewById(R.id.widget_album);
        // Both must hold: the given icon, and a cover drawable not created from ic_default.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == playPauseIcon
                && shadowOf(album.getDrawable()).getCreatedFromResId() != R.mipmap.ic_default;
    }

    @Test
    public void backFromAPageOpenedOverTheNowPlayingPageReopensIt() {
        open();
        bridge.toPlayDetailPage("{\"url\":\"index.html#/play\",\"params\":{\"id\":\"abc\"}}");
        BlankActivity blank = follow(main, BlankActivity.class).get();
        // The controller is kept so the page's lifecycle can be driven by hand below.
        ActivityController<MusicNowingActivity> now = follow(blank, MusicNowingActivity.class);
        WebView page = find(now.get().findViewById(android.R.id.content), WebView.class).get(0);
        JavaScriptInterface nowJs = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("native");
        nowJs.openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{}}");
        // Paused before WebActivity is built and stopped after, as when a screen opens over it.
        now.pause();
        WebActivity web = follow(now.get(), WebActivity.class).get();
        now.stop();
        // Back on the page opened over the now-playing page must start BlankActivity again.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The null check turns a missing start into a plain assertion failure rather than a
        // NullPointerException.
        assertEquals(BlankActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_PARAM3", false));
    }
}
