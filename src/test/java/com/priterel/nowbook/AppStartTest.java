/*
 * Starts the app through the splash screen, then prints one summary of the tab labels, the URL of
 * each visible WebView and the title bar text. It checks that there are exactly three tabs and
 * that a visible page loaded the home route of the bundled pages.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.view.TabLayout;

import org.junit.Test;

/** The start (README): splash as the launcher opens it, then MainActivity; prints what it shows. */
public class AppStartTest extends AppTestBase {
    @Test
    public void startsOnMainActivityWithTheBundledTabs() {
        MainActivity main = startMain();
        View root = main.findViewById(android.R.id.content);
        TabLayout tabs = main.findViewById(R.id.layout_tab);
        StringBuilder screen = new StringBuilder("MainActivity\n tabs:");
        for (TextView label : find(tabs, TextView.class)) {
            screen.append(" [").append(label.getText()).append(']');
        }
        for (WebView web : find(root, WebView.class)) {
            if (web.isShown()) {
                screen.append("\n page: ").append(loadedUrl(web));
            }
        }
        TextView title = main.findViewById(R.id.text_title);
        screen.append("\n title bar: ").append(title == null ? "-" : "\"" + title.getText() + "\"");
        System.out.println(screen);
        // Each tab is one child view of TabLayout, so three children means three tabs from the
        // bundled config.
        assertEquals(3, tabs.getChildCount());
        assertTrue(screen.toString().contains("local_bundle/index.html#/home"));
    }
}
