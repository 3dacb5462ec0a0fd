package com.priterel.nowbook.view.photoView.gestures;

import android.view.MotionEvent;

/**
 * These are the different types of gesture detectors you can get to help you detect gestures on the child photo.
 */
public interface GestureDetector {

    /**
     * True while a scale gesture is in progress.
     */
    boolean isScaling();

    /**
     * Returns whether this detector consumed the event.
     */
    boolean onTouchEvent(MotionEvent event);

    void setOnGestureListener(OnGestureListener listener);

}
