/*
 * Shows a draggable floating icon with the current song's logo over other apps, plus a cancel area
 * anchored to the bottom right corner. show checks for a music service, the enabled flag and
 * overlay permission, then addViews inflates and adds both windows. The touch listener moves the
 * icon with the finger and reveals the cancel view during a drag. On release it either disables
 * the feature and calls destroy when the icon was dropped near the corner, or animates the icon to
 * the nearer side edge. A tap opens the now-playing page. All state lives in the one shared
 * instance, so destroy must clear the views before addViews will add them again.
 */
package com.priterel.nowbook.window;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priterel.nowbook.R;
import com.priterel.nowbook.config.FloatWindowConfig;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.model.SongEntity;
import com.priterel.nowbook.utils.DensityUtils;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.view.CustomCancelView;

public class FloatingWindowManager {
    private WindowManager windowManager;
    private View assistiveTouchView;
    private CustomCancelView cancelView;
    private WindowManager.LayoutParams iconLayoutParams;
    private WindowManager.LayoutParams cancelLayoutParams;
    private View mCancelLayout;
    /**
     * True while the cancel view is shown for a drag; it makes startAnim(true) run only once per
     * drag, and it is reset on release or in destroy.
     */
    private boolean isCancelShowing;

    public static FloatingWindowManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing when there is no music service or the floating window is disabled; only a
     * missing overlay permission reaches the callback.
     */
    public void show(final Context context, PermissionCallback callback) {
        if (BasicConfig.getInstance().getMusicService() != null) {
            if (FloatWindowConfig.getInstance().isEnabled()) {
                SongEntity currentSong = BasicConfig.getInstance().getMusicService().getCurrentSong();
                if (OverlayPermissionChecker.checkPermission(context)) {
                    addViews(context, currentSong);
                } else {
                    callback.onPermissionMissing();
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void addViews(final Context context, SongEntity currentSong) {
        // The views are added only once: while any of the three references is still set, or when
        // there is no current song, the call does nothing.
        if (windowManager == null && assistiveTouchView == null && mCancelLayout == null && currentSong != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            assistiveTouchView = LayoutInflater.from(context).inflate(R.layout.article_window, null);
            mCancelLayout = LayoutInflater.from(context).inflate(R.layout.activity_test, null);
            cancelView = mCancelLayout.findViewById(R.id.at_cancel_view);

            ImageView awivImage = assistiveTouchView.findViewById(R.id.aw_iv_image);

            // The logo is resized to 50 dp inside the 60 dp icon window set below.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) awivImage.getLayoutParams();
            imageParams.width = DensityUtils.dpToPx(context, 50);
            imageParams.height = DensityUtils.dpToPx(context, 50);
            awivImage.setLayoutParams(imageParams);

            ImageManager.getInstance().displayImage(currentSong.logo, awivImage, ImageOptions.getInstance(), R.mipmap.ic_launcher_round, true);

            // windowManager must already be set here, because the listener reads the display size
            // when it is created.
            setupTouchListener(context);

            iconLayoutParams = new WindowManager.LayoutParams();
            cancelLayoutParams = new WindowManager.LayoutParams();
            // From Android O the overlay type must be TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                iconLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                cancelLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                iconLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                cancelLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            cancelLayoutParams.format = PixelFormat.RGBA_8888;
            cancelLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Not focusable and not touch modal, so key input stays with other windows and touches
            // outside this window pass to the windows behind it.
            cancelLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            cancelLayoutParams.width = DensityUtils.dpToPx(context, 200);
            cancelLayoutParams.height = DensityUtils.dpToPx(context, 200);
            // The cancel layout is added before the icon, so the icon window is stacked above it.
            windowManager.addView(mCancelLayout, cancelLayoutParams);

            iconLayoutParams.format = PixelFormat.RGBA_8888;
            iconLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            iconLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            iconLayoutParams.width = DensityUtils.dpToPx(context, 60);
            iconLayoutParams.height = DensityUtils.dpToPx(context, 60);
            // With TOP | LEFT gravity and x and y left at 0, the icon starts in the top left
            // corner.
            windowManager.addView(assistiveTouchView, iconLayoutParams);
        }
    }

    /**
     * Both windows are removed and the references cleared, so a later show can pass the guard in
     * addViews again.
     */
    public void destroy() {
        if (cancelView != null) {
            cancelView.destroy();
        }
        if (windowManager != null && assistiveTouchView != null) {
            windowManager.removeViewImmediate(assistiveTouchView);
            windowManager.removeViewImmediate(mCancelLayout);
            windowManager = null;
            mCancelLayout = null;
            assistiveTouchView = null;
        }
        // A drag dropped in the cancel area leaves this set, so the next windows animate it in again.
        isCancelShowing = false;
    }

    private void setupTouchListener(final Context context) {
        assistiveTouchView.setOnClickListener(v -> onIconClick(v));
        assistiveTouchView.setOnTouchListener(new View.OnTouchListener() {
            // Offset of the finger inside the icon at touch down, kept so the icon does not jump
            // under the finger.
            int x;
            int y;
            int statusBarHeight;
            // The display size is read when the listener is created and again at each touch down,
            // so a drag after the device rotates measures against the rotated screen.
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            long downTime;
            boolean isMove;
            boolean inCancelArea;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        // If the platform has no status bar height resource, the value from the
                        // previous touch is kept, which is 0 at first.
                        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                        }
                        screenWidth = windowManager.getDefaultDisplay().getWidth();
                        screenHeight = windowManager.getDefaultDisplay().getHeight();
                        downTime = System.currentTimeMillis();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        // The raw screen position minus the down offset gives the icon's top left
                        // corner; for example, down at (20, 30) inside the icon, raw (300, 500)
                        // and a 60 px status bar give x = 280 and y = 410.
                        iconLayoutParams.x = (int) (event.getRawX() - x);
                        iconLayoutParams.y = (int) (event.getRawY() - y - statusBarHeight);
                        updateIconPosition();
                        if (!isCancelShowing) {
                            isCancelShowing = true;
                            if (cancelView != null) {
                                cancelView.startAnim(true);
                            }
                        }

                        // Recomputed on each move, so the value from the last move decides what
                        // happens on release.
                        inCancelArea = isNearCancel(iconLayoutParams.x, iconLayoutParams.y, screenWidth, screenHeight);
                        // Consuming moves keeps them from the view's own touch handling.
                        return true;
                    case MotionEvent.ACTION_UP:
                        int endX;
                        // The icon snaps to the side its centre is on; for example, on a 1080 px
                        // wide screen with a 165 px icon at x = 500, 500 + 82 = 582 ≥ 540, so endX
                        // = 1080 − 165 = 915.
                        if (iconLayoutParams.x + assistiveTouchView.getMeasuredWidth() / 2 >= windowManager.getDefaultDisplay().getWidth() / 2) {
                            endX = windowManager.getDefaultDisplay().getWidth() - assistiveTouchView.getMeasuredWidth();
                        } else {
                            endX = 0;
                        }
                        if (inCancelArea) {
                            // Dropping in the cancel area turns the feature off, so later show
                            // calls add nothing until it is enabled again.
                            FloatWindowConfig.getInstance().setEnabled(false);
                            destroy();
                        } else {
                            if (isCancelShowing) {
                                isCancelShowing = false;
                                if (cancelView != null) {
                                    cancelView.startAnim(false);
                                }
                            }
                            ValueAnimator valueAnimator =
                                    ValueAnimator.ofInt(iconLayoutParams.x, endX).setDuration(Math.abs(iconLayoutParams.x - endX));
                            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            valueAnimator.addUpdateListener(animation -> updateX(animation));
                            valueAnimator.start();
                        }
                        // Returning true after a drag keeps the release from the view's click
                        // handling; after a plain tap, false lets the click listener fire.
                        return isMove;
                    default:
                        break;
                }
                return false;
            }

            // Called on every animation frame to move the icon window to the animated x.
            private void updateX(ValueAnimator animation) {
                iconLayoutParams.x = (int) animation.getAnimatedValue();
                updateIconPosition();
            }
        });
    }

    /**
     * Opens the now-playing page from the current activity; nothing happens when there is no music
     * service.
     */
    private static void onIconClick(View v) {
        if (BasicConfig.getInstance().getMusicService() != null) {
            IntentUtil.openBlankPage(BasicConfig.getInstance().getCurrentActivity(), BasicConfig.getInstance().getMusicService().getNowPlayingPage());
        }
    }

    // Whether the icon is close enough to the bottom right corner of the screen, where the cancel area sits
    private boolean isNearCancel(int x, int y, int screenWidth, int screenHeight) {
        // Measures from the icon's top left corner to the screen's bottom right corner, against a
        // radius of √2 × 60 + 150 ≈ 234.85 dp.
        LogUtils.logInfo("DEVELOPER", "X2 : " + screenWidth + ", y2 : " + screenHeight);
        int dx = screenWidth - x;
        int dy = screenHeight - y;
        // For example, at 3 px per dp the radius is about 704 px; on a 1080 × 2160 screen an icon
        // at (600, 1700) gives dx = 480, dy = 460, a distance of about 664.8, so it counts as
        // near.
        double distance = Math.sqrt(dx * dx + dy * dy);
        LogUtils.logInfo("DEVELOPER", "X2 : " + distance);
        LogUtils.logInfo("DEVELOPER", "X2---> : " + DensityUtils.dpToPx(BasicConfig.getInstance().getContext(), (float) (Math.sqrt(2) * 60 + 150)));
        return distance <= DensityUtils.dpToPx(BasicConfig.getInstance().getContext(), (float) (Math.sqrt(2) * 60 + 150));
    }

    /**
     * After destroy the icon view is null, so animation frames still running are skipped here
     * instead of updating a removed view.
     */
    private void updateIconPosition() {
        if (assistiveTouchView != null && iconLayoutParams != null) {
            windowManager.updateViewLayout(assistiveTouchView, iconLayoutParams);
        }
    }

    /**
     * Lets the caller react when overlay permission is not granted.
     */
    interface PermissionCallback {
        void onPermissionMissing();
    }

    private FloatingWindowManager() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance only once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();
    }
}
