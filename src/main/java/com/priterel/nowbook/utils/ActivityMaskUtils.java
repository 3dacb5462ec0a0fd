package com.priterel.nowbook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Masks the status bar with the colour of the given (title) view at the given alpha (0-255), so the
 * status bar fades in and out with a transparent title bar; icons turn dark once the mask is mostly opaque.
 */
public class ActivityMaskUtils {
    public static void setMaskAlpha(Activity activity, int alpha, android.view.View view) {
        Drawable bg = view == null ? null : view.getBackground();
        int color = bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : Color.WHITE;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        StatusBarUtils.setDarkIcons(window, alpha >= 128);
    }
}
