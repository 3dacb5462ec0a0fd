/*
 * Lets a rightward drag move the whole content. onInterceptTouchEvent records the down point and
 * takes over a move that is mostly horizontal and to the right. From then on, onTouchEvent shifts
 * the content by the drag distance. On release it either calls the listener or returns to offset
 * zero. SwipeBackFinishActivityListener makes that call finish an activity.
 */
package com.priterel.nowbook.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container whose content follows a horizontal drag to the right; released past a third of the
 * width it calls the listener, otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {
    private final int touchSlop;
    private float downX, downY;
    private SwipeBackListener swipeBackListener;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getRawX() - downX;
            // The gesture is taken only when the rightward distance passes the touch slop and
            // exceeds the vertical distance. A leftward or mostly vertical move stays with the
            // children.
            return dx > touchSlop && dx > Math.abs(ev.getRawY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped at zero so a drag left of the down point never moves the content left. A
        // negative scrollTo x shifts the content right.
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(-(int) dx, 0);
                break;
            case MotionEvent.ACTION_UP:
                // With a 900 px wide layout, the release must be more than 300 px right of the
                // down point. Without a listener the content always springs back.
                if (dx > getWidth() / 3f && swipeBackListener != null) {
                    swipeBackListener.onSwipeBack();
                } else {
                    scrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                break;
        }
        return true;
    }

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    public static class SwipeBackFinishActivityListener implements SwipeBackListener {
        private final Activity activity;

        public SwipeBackFinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
        }
    }
}
