package com.priterel.nowbook.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.priterel.nowbook.utils.StatusBarUtils;

/**
 * 解决SoftInputMode=adjustResize时，虚拟键盘或输入法弹出后无法全屏显示的问题
 * for android:windowSoftInputMode="adjustResize"
 * <p>In this way, the user can still be able to see the bottom half of information when the keyboard area is seen.</p>
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private static final String TAG = "AndroidBug5497Workaround";
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Call only after setContentView: the constructor takes the first child of
     * android.R.id.content and fails if there is none. The instance is kept alive only by the
     * layout listener it registers.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Fires on every layout pass of the tree; possiblyResizeChildOfContent does nothing unless
        // the visible height changed.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(activity);
            }
        });
        // Writing height into this params object, then calling requestLayout, resizes the child.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight(activity);
        // usableHeightPrevious starts at 0, so the first layout pass always sets a height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            if(StatusBarUtils.hasStatusBar(activity.getWindowManager())) {
                //有状态栏高度
                 usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - StatusBarUtils.getStatusBarHeight(activity);
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the height hidden counts as a keyboard. With a root of 1920,
            // a status bar of 60 and a visible height of 1000: 1860 - 1000 = 860 > 465, so the
            // height becomes 1000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
    /**
     * 重新测量Window窗口中View的大小
     *
     * @param activity Activity
     * @return 返回Window可视区域的高度
     */
    private int computeUsableHeight(Activity activity) {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);//获取Window中可视界面坐标
        return r.bottom - r.top;
    }
}
