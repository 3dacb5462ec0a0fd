/*
 * Status bar helpers: bar colour, icon tone, visibility, and height in pixels.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * Colours the status bar; darkMode asks for dark icons (for a light bar colour).
     */
    public static void setStatusBar(Activity activity, boolean darkMode, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setDarkIcons(window, darkMode);
    }

    static void setDarkIcons(Window window, boolean dark) {
        // The light-status-bar flag does not exist below API 23, so icons are left unchanged
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Toggles only the light-status-bar bit and keeps the other visibility flags.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Whether the status bar is shown in the window manager's current window (assumed before API 30). */
    public static boolean hasStatusBar(WindowManager windowManager) {
        // Window metrics with insets need API 30, so older versions report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true;
        return windowManager.getCurrentWindowMetrics().getWindowInsets().isVisible(WindowInsets.Type.statusBars());
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimen by name; if it is not found, the height is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
