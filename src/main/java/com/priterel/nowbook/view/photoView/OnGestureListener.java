package com.priterel.nowbook.view.photoView;

/**
 * Callback when the user performs a motion events.
 * Each method passes the relevant motion values needed to perform the action.
 */
interface OnGestureListener {

    /**
     * Receives the drag offsets dx and dy on each axis.
     */
    void onDrag(float dx, float dy);

    /**
     * Gets the fling's start position and its velocity on each axis.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Reports the scale factor with the focal point it applies around.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
