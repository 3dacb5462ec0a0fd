/*
 * Keeps one shared set of screen measurements taken from an activity and converts dp to pixels
 * with the stored density. updateDisplayMetrics must run before the getters and dpToPx, because
 * until then every stored value is 0 and dpToPx returns 0. The content size is the decor view's
 * measured size, so it only has meaning once that view has been laid out.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DisplayUtils {
    /**
     * 单例
     */
    private static DisplayUtils instance = null;

    private DisplayMetrics displayMetrics = null;
    private float density = 0.0f;            // 屏幕密度
    private int shortSide = 0;                // 屏幕短边长
    private int longSide = 0;                // 屏幕长边长
    private int contentWidth = 0;            // 有效区域的宽度
    private int contentHeight = 0;            // 有效区域的高度
    private int statusBarHeight = 0;        // 状态栏的高度

    private DisplayUtils() {
    }


    public static DisplayUtils getInstance() {
        if (instance == null)
            instance = new DisplayUtils();
        return instance;
    }

    public void updateDisplayMetrics(final Activity activity) {

        if (activity == null) {
            return;
        }

        displayMetrics = activity.getResources().getDisplayMetrics();
        density = displayMetrics.density;

        // Short and long sides do not depend on orientation: 1080x2340 gives 1080 and 2340 in
        // either rotation.
        shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        contentWidth = getWindowWidth(activity);
        contentHeight = getWindowHeight(activity);

        statusBarHeight = getStatusBarHeight(activity);
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getLongSide() {
        return longSide;
    }

    public int dpToPx(int dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10dp give
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * density + 0.5f);
    }

    public int getStatusBarHeight(final Activity activity) {

        if (activity == null) {
            return 0;
        }

        int result = 0;
        try {
            // Reads the platform's internal dimension resource id by reflection. If that fails,
            // the fallback uses the top of the visible window frame, which is 0 before the window
            // is laid out.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            result = frame.top;
        }
        return result;
    }


    private int getWindowWidth(final Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredWidth();
    }

    private int getWindowHeight(final Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredHeight();
    }

}
