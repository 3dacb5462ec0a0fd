/*
 * Passes every touch event to ScaleGestureDetector for pinch. It also tracks the average position
 * of the pointers that are down, and reports its movement to the listener as drags once the
 * distance from its reference point reaches the touch slop. A VelocityTracker lives from
 * ACTION_DOWN to UP or CANCEL and decides on release whether the drag ends in a fling.
 * setOnGestureListener must be called before events arrive.
 */
package com.priterel.nowbook.view.photoView.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector for pinch (via ScaleGestureDetector), drag of the pointers' focal point and fling.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minFlingVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Non-finite factors are dropped so NaN or infinity never reaches the listener's
                // matrix scaling.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Focal point of the pointers that stay down, so adding or lifting a finger does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        float x = sumX / count, y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting the reference point when a finger joins or leaves keeps the jump in
                // focus from being reported as a drag.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (!dragging) {
                    // Once the slop is crossed, the first drag reports the whole distance from the
                    // reference point. Every later move reports only its own step.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        // Only a drag can fling, and only when the faster axis reaches the system
                        // minimum fling speed. Speeds are in pixels per second, as
                        // computeCurrentVelocity(1000) gives them.
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return true;
    }
}
