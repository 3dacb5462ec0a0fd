/*
 * Gives each Robolectric test a BackendStub serving from a fresh temporary folder and publishes
 * its address in the nowbook.backend system property, which is cleared after the test. The main
 * looper is paused, so the helpers advance it explicitly. waitFor polls a condition while
 * advancing the clock, and startMain chains launch, waitFor and follow to get from the splash
 * screen to MainActivity. find and loadedUrl let tests inspect the resulting views and pages.
 */
package com.priterel.nowbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.stub.BackendStub;
import com.priterel.nowbook.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in backend, which serves from a data folder. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File data;
    protected BackendStub backend;
    protected String base;

    @Before
    public void startBackend() throws Exception {
        data = temp.newFolder("backend");
        backend = new BackendStub(data, 0);
        // The value start returns is what the app is pointed at through the property set next.
        base = backend.start();
        System.setProperty("nowbook.backend", base);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("nowbook.backend");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each round moves the paused looper's clock 100 ms ahead, so delayed tasks such as
            // the splash wait run long before 10 s of real time pass. The short sleep leaves time
            // for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last step queued, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts SplashActivity as the launcher does, marking the guide as seen unless firstStart. */
    protected ActivityController<SplashActivity> launch(Intent intent, boolean firstStart) {
        if (!firstStart) {
            // These must be written before buildActivity below, because setup runs the activity's
            // onCreate at once.
            AppPreferences.getInstance().putBoolean("KEY_FIRSRT_START", false);
            AppPreferences.getInstance().putInt("KEY_VERSION_CODE", 1);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.priterel.nowbook", SplashActivity.class.getName());
        }
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Builds the activity that the given one started last. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start or a different target fails, and the message shows the intent found,
        // which is null when nothing was started.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** A later start: splash, the 3 s wait, then MainActivity. */
    protected MainActivity startMain() {
        SplashActivity splash = launch(null, false).get();
        // Waiting on isFinishing covers the splash delay; follow then reads the intent the splash
        // started.
        waitFor(() -> splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class).get();
        // idle(0) runs tasks MainActivity queued during setup without moving the clock.
        idle(0);
        return main;
    }

    /**
     * Depth-first search that includes root itself, so parents are listed before their children.
     */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static String loadedUrl(WebView webView) {
        // Robolectric's WebView records the last URL it was asked to load instead of rendering it.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
