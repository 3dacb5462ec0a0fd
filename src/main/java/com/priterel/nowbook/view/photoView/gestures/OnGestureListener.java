package com.priterel.nowbook.view.photoView.gestures;

/**
 * Callback when the user performs a motion events.
 * Each method passes the relevant motion values needed to perform the action.
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Reports a scale step with the focal point it applies around.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
