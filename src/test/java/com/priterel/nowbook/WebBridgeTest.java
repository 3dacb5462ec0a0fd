/*
 * Calls the JavaScriptInterface registered as "native" on MainActivity's current tab and on
 * WebActivity pages, as page script would. It then checks the Android side: opened activities,
 * title bar views, dialogs, popups, storage, encryption and device info. The PageCalls shadow
 * records every loadUrl, so called() can wait until a given javascript: string has reached a page.
 * Every test calls open() first; it passes the splash, reaches MainActivity and sets the main, tab
 * and js fields the test then uses. Some tests step activity lifecycles by hand to act out going
 * to a page and coming back.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.fragment.CommonTitleFragment;
import com.priterel.nowbook.fragment.NowingDialogFragment;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.view.CornerWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The page jobs of the bridge, called on MainActivity's tab as its page calls window.native. */
@Config(shadows = WebBridgeTest.PageCalls.class)
public class WebBridgeTest extends AppTestBase {
    /** Keeps every URL a WebView is told to load, so each javascript: call to the page can be seen. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        /**
         * One list per shadowed WebView, in load order, holding javascript: calls too; it is never
         * cleared, so called matches any earlier load.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Recorded first, then passed to ShadowWebView so its normal handling of the URL is
            // kept.
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

    /**
     * The bundled page that tabs, opened windows and the side sheet load; tests append the hash
     * route they expect, e.g. #/home.
     */
    private static final String ASSET_PAGE = "file:///android_asset/local_bundle/index.html";

    private MainActivity main;
    private WebView tab;
    private JavaScriptInterface js;

    /**
     * Takes the later-start splash path to MainActivity, then caches the activity, its current
     * tab's WebView and the object registered as "native"; returns the controller for tests that
     * step main's lifecycle.
     */
    private ActivityController<MainActivity> open() {
        SplashActivity splash = launch(null, false).get();
        waitFor(splash::isFinishing);
        ActivityController<MainActivity> controller = follow(splash, MainActivity.class);
        // Lets MainActivity finish setting up its current tab before the WebView is taken from it.
        idle(0);
        main = controller.get();
        tab = main.getCurrentWebFragment().getWebView();
        js = (JavaScriptInterface) shadowOf(tab).getJavascriptInterface("native");
        return controller;
    }

    /** Waits until the page of the given WebView gets the script call. */
    private void called(WebView web, String script) {
        // Shadow.extract yields a PageCalls because the class-level Config installs that shadow
        // for WebView.
        List<String> loaded = ((PageCalls) Shadow.extract(web)).loaded;
        // Compares whole URLs, so quotes and escapes must match exactly: script
        // rightItemClick('more') waits for javascript:rightItemClick('more').
        waitFor(() -> loaded.contains("javascript:" + script));
    }

    @Test
    public void openWindowOpensThePageAndCloseWindowHandsItsPayloadBack() {
        ActivityController<MainActivity> mainController = open();
        js.openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{\"bookId\":\"b7\"}}");
        // Main is paused before the WebActivity is followed and stopped only after it exists.
        mainController.pause();
        ActivityController<WebActivity> pageController = follow(main, WebActivity.class);
        mainController.stop();
        WebView page = pageController.get().findViewById(R.id.web_content);
        waitFor(() -> loadedUrl(page) != null);
        // webAppFragment is appended to the asset page, so #/detail gives ASSET_PAGE + "#/detail";
        // params are not in the URL.
        assertEquals(ASSET_PAGE + "#/detail", loadedUrl(page));

        JavaScriptInterface pageJs = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("native");
        // params reach the new page only after it reports its load: webViewOnload leads to
        // dataTransmission with the params object as JSON text.
        pageJs.webViewOnload();
        called(page, "dataTransmission('{\"bookId\":\"b7\"}')");

        // closeWindow finishes the page but not main; its payload reaches the tab only after main
        // is resumed.
        pageJs.closeWindow("{\"added\":\"b7\"}");
        idle(0);
        assertTrue(pageController.get().isFinishing());
        assertFalse(main.isFinishing());
        pageController.pause();
        // Replays returning to main: page paused, main restarted and resumed, then page stopped
        // and destroyed; the tab then gets prevWindowsParams with the closeWindow JSON.
        mainController.restart().resume();
        pageController.stop().destroy();
        called(tab, "prevWindowsParams('{\"added\":\"b7\"}')");
        // After coming back, main must still be able to show its popup dialog fragment.
        js.showPopupWindow(base + "/files/ad.html");
        idle(0);
        shownDialog("WebAdDialogFragment");
    }

    @Test
    public void titleBarCallsChangeTheTitleAndTapsReachThePage() throws Exception {
        open();
        View bar = main.getCurrentWebFragment().getView().findViewById(R.id.web_title);
        File icon = new File(data, "files/more.png");
        icon.getParentFile().mkdirs();
        // Writes an 8x8 PNG to files/more.png under data for the menu icon used below.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);

        js.navigationTitle("Shelf");
        js.navigationTitleColor("#ff0000");
        js.navigationColor("#00ff00");
        js.setLeftItemVisible(false);
        js.showMessageIcon("3");
        js.showSignInIcon();
        js.showTextRightItem("Edit");
        // The bar is checked only after idle(0) lets queued UI work run.
        idle(0);
        TextView title = bar.findViewById(R.id.text_title);
        // onPageFinished is fired before the title is read, so the title set by navigationTitle
        // must still be shown after a page-finished event.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        assertEquals("Shelf", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) bar.findViewById(R.id.title_bar_rl).getBackground()).getColor());
        assertEquals(View.GONE, bar.findViewById(R.id.back).getVisibility());
        assertEquals("3", ((TextView) bar.findViewById(R.id.msg_count)).getText().toString());
        assertEquals("Edit", ((TextView) bar.findViewById(R.id.right_text_title)).getText().toString());

        bar.findViewById(R.id.msg_count_rly).performClick();
        called(tab, "messageItemCallback()");
        bar.findViewById(R.id.sign).performClick();
        called(tab, "signInItemCallback()");
        // A page title arrives from the chrome client before the next click; the right text item
        // must still send its callback after it.
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Shelf · 2");
        bar.findViewById(R.id.right_container).performClick();
        called(tab, "textRightItemCallback()");

        // A menu-type right item: tapping it reports its id, then shows a popup with one row per
        // popup entry, here two.
        js.showRightItem("{\"type\":\"menu\",\"id\":\"more\",\"icon\":\"" + base + "/files/more.png\","
                + "\"popup\":[{\"id\":\"sort\",\"title\":\"Sort\"},{\"id\":\"share\",\"title\":\"Share\"}]}");
        idle(0);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.right_iv).getVisibility());
        bar.findViewById(R.id.right_container).performClick();
        called(tab, "rightItemClick('more')");
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView rows = find(menu.getContentView(), ListView.class).get(0);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second entry, so the page gets rightMenuItemClick('share') and the
        // popup closes.
        rows.performItemClick(null, 1, 1);
        called(tab, "rightMenuItemClick('share')");
        assertFalse(menu.isShowing());

        js.hideRightItem();
        idle(0);
        // hideRightItem leaves the container INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.right_container).getVisibility());
    }

    @Test
    public void pageBarHidesShowsAndShowsItsIconsAsCalled() {
        ActivityController<MainActivity> mainController = open();
        js.openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{}}");
        mainController.pause();
        WebActivity page = follow(main, WebActivity.class).get();
        WebView web = page.findViewById(R.id.web_content);
        JavaScriptInterface pageJs = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");
        // A WebActivity's title bar is the view of the fragment tagged web_title.
        View bar = page.getSupportFragmentManager().findFragmentByTag("web_title").getView();

        pageJs.hideNavigation();
        // 600 ms of clock time is let pass before visibility is checked after each hide or show.
        idle(600);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        pageJs.showNavigation();
        idle(600);
        assertEquals(View.VISIBLE, bar.getVisibility());
        CommonTitleFragment titleBar = (CommonTitleFragment) page.getSupportFragmentManager().findFragmentByTag("web_title");
        // The fragment's own animated hide and show, with a null second argument, must give the
        // same visibility as the bridge calls.
        titleBar.hideTitleAnimated(page, null);
        idle(600);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        titleBar.showTitleAnimated(page, null);
        idle(600);
        assertEquals(View.VISIBLE, bar.getVisibility());

        pageJs.showSearchIcon();
        // State 1 shows the collect icon while share stays GONE; state 2 then hides the collect
        // icon.
        pageJs.showCollectIcon(1);
        idle(100);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.search_iv).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.share_iv).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.collect_iv).getVisibility());
        pageJs.showCollectIcon(2);
        idle(100);
        assertEquals(View.GONE, bar.findViewById(R.id.collect_iv).getVisibility());
    }

    @Test
    public void searchTextReachesThePageQuoted() {
        open();
        EditText search = main.getCurrentWebFragment().getView().findViewById(R.id.search_et);
        // The apostrophe checks that the text reaches the callback wrapped in double quotes, so
        // the script string is not cut short.
        search.setText("Ender's Game");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        called(tab, "searchTextCallBack(\"Ender's Game\")");
    }

    @Test
    public void deviceInfoCarriesTheAppVersion() throws Exception {
        open();
        JSONObject info = new JSONObject(js.getDeviceInfo());
        // Both values come back as JSON strings, versionCode included.
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals("1", info.getString("versionCode"));
    }

    @Test
    public void storageRoundTrips() {
        open();
        // A missing key reads as "", not null; removing one key leaves the others, and
        // clearStorage empties them all.
        assertEquals("", js.getStorage("shelf"));
        // setStorage takes one JSON object with key and value, and the value comes back as the
        // same text, here [1,2].
        js.setStorage("{\"key\":\"shelf\",\"value\":\"[1,2]\"}");
        js.setStorage("{\"key\":\"theme\",\"value\":\"dark\"}");
        assertEquals("[1,2]", js.getStorage("shelf"));
        js.removeStorage("shelf");
        assertEquals("", js.getStorage("shelf"));
        assertEquals("dark", js.getStorage("theme"));
        js.clearStorage();
        assertEquals("", js.getStorage("theme"));
    }

    @Test
    public void encryptedTextDecryptsWithTheSameKeyOnly() {
        open();
        // ASCII, a middle dot and CJK text together check that multi-byte characters survive the
        // round trip.
        String cipher = js.encryptStringWithKey("chapter 3 · 第三章", "k-1");
        assertNotNull(cipher);
        assertFalse(cipher.contains("chapter"));
        assertEquals("chapter 3 · 第三章", js.decryptToStringWithKey(cipher, "k-1"));
        // A different key must not give back the plain text, whether it returns other text or
        // null.
        assertNotEquals("chapter 3 · 第三章", js.decryptToStringWithKey(cipher, "k-2"));
    }

    @Test
    public void dialogShowsAndItsButtonsAnswerThePage() {
        open();
        String info = "{\"title\":\"Delete\",\"message\":\"Remove the book?\",\"yesLabel\":\"OK\",\"noLabel\":\"Keep\"}";
        js.showDialog(info);
        idle(0);
        // Title, message and both button labels are read from the JSON fields into the views with
        // tv_update_ ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("Remove the book?", ((TextView) dialog.findViewById(R.id.tv_update_ver)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_update_yes)).getText().toString());
        // Each button reports to the page and dismisses the dialog; showDialog is called a second
        // time to test the no button.
        dialog.findViewById(R.id.tv_update_yes).performClick();
        called(tab, "reportDialogSure()");
        assertFalse(dialog.isShowing());

        js.showDialog(info);
        idle(0);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Keep", ((TextView) dialog.findViewById(R.id.tv_update_no)).getText().toString());
        dialog.findViewById(R.id.tv_update_no).performClick();
        called(tab, "reportDialogCancel()");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popupAndSideSheetOpenAndCloseWithTheirCallbacks() {
        open();
        String ad = base + "/files/ad.html";
        js.showPopupWindow(ad);
        idle(0);
        Dialog popup = shownDialog("WebAdDialogFragment");
        CornerWebView adPage = find(popup.getWindow().getDecorView(), CornerWebView.class).get(0);
        assertEquals(ad, loadedUrl(adPage));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the ad page counts as a click: the page gets clickPopupWindow
        // with the ad URL and the popup closes.
        adPage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        called(tab, "clickPopupWindow('" + ad + "')");
        assertFalse(popup.isShowing());

        js.showPopupWindow(ad);
        idle(0);
        popup = shownDialog("WebAdDialogFragment");
        // The close button reports closePopupWindow instead.
        popup.findViewById(R.id.close_web_view).performClick();
        called(tab, "closePopupWindow()");
        assertFalse(popup.isShowing());

        // The side sheet loads its url as a route on ASSET_PAGE; pressing back dismisses it and
        // reports its type, left.
        js.showSideByType("{\"type\":\"left\",\"url\":\"#/side\"}");
        idle(0);
        Dialog side = shownDialog("WebDialogFragment");
        assertEquals(ASSET_PAGE + "#/side", loadedUrl(find(side.getWindow().getDecorView(), WebView.class).get(0)));
        side.onBackPressed();
        called(tab, "reportSideDismiss('left')");
        assertFalse(side.isShowing());
    }

    @Test
    public void aPageBelowAnotherOneActsOnItsOwnScreen() {
        open();
        // Main's object is called while a WebActivity is on top; the popup must still show as a
        // fragment of main.
        js.openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{}}");
        follow(main, WebActivity.class);
        js.showPopupWindow(base + "/files/ad.html");
        idle(0);
        shownDialog("WebAdDialogFragment");
    }

    @Test
    public void aFileInputWithNoPickerOnItsScreenIsLeftToTheWebView() {
        open();
        // The tab takes over the file chooser and returns true; a WebView set up on a plain
        // Activity, with null as the third argument, returns false and leaves the input to the
        // WebView.
        assertTrue(shadowOf(tab).getWebChromeClient().onShowFileChooser(tab, uris -> { }, null));
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(plain);
        new WebViewSettingHelp(web, plain, null).doWebViewSetting();
        assertFalse(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null));
    }

    @Test
    public void tabPageLoadsWithMixedContentRefused() {
        open();
        // The home tab starts on the #/home route of the bundled page.
        assertEquals(ASSET_PAGE + "#/home", loadedUrl(tab));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, tab.getSettings().getMixedContentMode());
    }

    @Test
    public void coloursTheParserRejectsLeaveTheBarAsItWas() {
        open();
        View bar = main.getCurrentWebFragment().getView().findViewById(R.id.web_title);
        js.navigationColor("#00ff00");
        js.navigationTitleColor("#ff0000");
        js.showTextRightItem("Edit");
        idle(0);
        // Each #fff call is rejected and leaves the earlier state: background green, title red.
        js.navigationColor("#fff");
        js.navigationTitleColor("#fff");
        js.showTextRightItemColor("#fff");
        idle(0);
        assertEquals(Color.GREEN, ((ColorDrawable) bar.findViewById(R.id.title_bar_rl).getBackground()).getColor());
        assertEquals(Color.RED, ((TextView) bar.findViewById(R.id.text_title)).getCurrentTextColor());
        // Switching away and back applies the tab's bar again; the status bar then shows the last
        // accepted colour, green.
        main.selectTab(1);
        main.selectTab(0);
        idle(0);
        assertEquals(Color.GREEN, main.getWindow().getStatusBarColor());

        js.openWindow("{\"webAppId\":\"homeApp\",\"webAppFragment\":\"#/detail\",\"params\":{}}");
        WebActivity page = follow(main, WebActivity.class).get();
        JavaScriptInterface pageJs = (JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.web_content))
                .getJavascriptInterface("native");
        // The same rejected colours sent from a WebActivity page must not finish it.
        pageJs.navigationColor("#fff");
        pageJs.navigationTitleColor("#fff");
        pageJs.showTextRightItemColor("#fff");
        idle(0);
        assertFalse(page.isFinishing());
    }

    @Test
    public void titleBarShowsATitleSetBeforeItsViewAndAColourResource() {
        open();
        // setTitle runs before the fragment has a view, so the title must be kept and shown once
        // commitNow creates the view.
        CommonTitleFragment titleBar = CommonTitleFragment.getInstance();
        titleBar.setTitle("Shelf");
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, titleBar).commitNow();
        TextView title = titleBar.getView().findViewById(R.id.text_title);
        assertEquals("Shelf", title.getText().toString());
        // setTitleColorRes takes a colour resource id and shows the colour it names;
        // R.color.transparent gives Color.TRANSPARENT.
        titleBar.setTitleColorRes(R.color.transparent);
        assertEquals(Color.TRANSPARENT, title.getCurrentTextColor());
    }

    @Test
    public void nowingDialogClosesFromItsCloseButton() {
        open();
        NowingDialogFragment nowing = new NowingDialogFragment();
        Bundle args = new Bundle();
        // The dialog's EXTRA_BEAN argument is given a hash route.
        args.putString("EXTRA_BEAN", "#/nowing");
        nowing.setArguments(args);
        // commitAllowingStateLoss does not run at once, so idle(0) lets it run before the dialog
        // is looked up.
        main.getSupportFragmentManager().beginTransaction().add(nowing, "NowingDialogFragment").commitAllowingStateLoss();
        idle(0);
        Dialog dialog = shownDialog("NowingDialogFragment");
        dialog.findViewById(R.id.close_web_view).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    /**
     * Looks up the DialogFragment by tag in main's fragment manager and fails, with the tag as the
     * message, if it is absent or its dialog is not showing.
     */
    private Dialog shownDialog(String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }
}
