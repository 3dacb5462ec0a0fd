/*
 * Drives SplashActivity through its launch paths and checks where each one ends. One path shows a
 * guide pager whose last page's button opens MainActivity. Another hands off to MainActivity after
 * a wait, with the pager hidden. A notification intent passes through MainActivity to a
 * WebActivity showing the page it names. Another test clicks MainActivity's tabs and checks each
 * tab's WebView URL and the javascript: calls it receives. The tests use AppTestBase helpers to
 * launch activities, let scheduled work run and follow the activity each one starts.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.fragment.BaseWebFragment;
import com.priterel.nowbook.view.TabLayout;

import org.junit.Test;

/** Splash (guide pages, the wait, push clicks) and MainActivity's tab shell. */
public class SplashTest extends AppTestBase {
    @Test
    public void firstStartShowsThreeGuidePagesAndTheLastButtonOpensMain() {
        SplashActivity splash = launch(null, true).get();
        ViewPager pager = splash.findViewById(R.id.host_viewpager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third page, index 2, without animation; idle(0) lets the pager lay that
        // page out before the first Button under the pager is taken.
        pager.setCurrentItem(2, false);
        idle(0);
        Button start = find(pager, Button.class).get(0);
        start.performClick();
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    public void laterStartWaitsThreeSecondsThenOpensMain() {
        SplashActivity splash = launch(null, false).get();
        // At 2.5 s the splash must still be running with the pager GONE, so the hand-off comes
        // later; waitFor then lets the remaining time pass.
        idle(2500);
        assertFalse(splash.isFinishing());
        assertEquals(View.GONE, splash.findViewById(R.id.host_viewpager).getVisibility());
        waitFor(splash::isFinishing);
        follow(splash, MainActivity.class);
    }

    @Test
    public void tabsLoadTheirPagesAndClicksReachThePage() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.layout_tab);
        String[] ids = {"home", "book", "mine"};
        // Walks the tabs from last to first, so book and mine are opened fresh and home, shown at
        // start, is returned to last.
        for (int i = ids.length - 1; i >= 0; i--) {
            // The WebView shown before the click, kept so the home case can check that the tab
            // being left gets no onResume call.
            WebView left = ((BaseWebFragment) tabs.getCurrentFragment()).getWebView();
            tabs.getChildAt(i).performClick();
            idle(0);
            BaseWebFragment tab = (BaseWebFragment) tabs.getCurrentFragment();
            WebView web = tab.getWebView();
            assertTrue(web.isShown());
            if (i > 0) {
                // A freshly opened tab loads the bundled index with a hash route named after the
                // tab; the URL is the assert message so a failure shows it.
                assertTrue(web.getUrl(), web.getUrl().endsWith("local_bundle/index.html#/" + ids[i]));
            } else {
                // home was shown before: it is resumed, not the tab that was left
                assertEquals("javascript:onResume()", loadedUrl(web));
                assertNotEquals("javascript:onResume()", loadedUrl(left));
            }
            // After 200 ms the tab-change callback, with the tab id in single quotes, must be what
            // loadedUrl reports for the selected tab.
            idle(200);
            assertEquals("javascript:onTabChangeCallBack('" + ids[i] + "')", loadedUrl(web));
        }
    }

    @Test
    public void pushClickLandsOnThePageItNames() {
        // A notification click aimed at SplashActivity, with type "0" and urlWithParams holding
        // JSON whose url is a hash route with a query.
        Intent push = new Intent("com.priterel.nowbook_notification")
                .setClassName("com.priterel.nowbook", SplashActivity.class.getName())
                .putExtra("type", "0").putExtra("urlWithParams", "{\"url\":\"index.html#/news?id=7\"}");
        SplashActivity splash = launch(push, false).get();
        waitFor(splash::isFinishing);
        MainActivity main = follow(splash, MainActivity.class).get();
        // The page is opened from MainActivity, not from the splash, so the chain is splash, then
        // main, then WebActivity.
        WebActivity page = follow(main, WebActivity.class).get();
        idle(200);
        WebView web = find(page.findViewById(android.R.id.content), WebView.class).get(0);
        assertTrue(web.getUrl(), web.getUrl().endsWith("local_bundle/index.html#/news?id=7"));
    }
}
