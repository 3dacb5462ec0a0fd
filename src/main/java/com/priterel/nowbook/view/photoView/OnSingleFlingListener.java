/*
 * Callback for a fling that gets both MotionEvents and the velocities and returns a boolean.
 */
package com.priterel.nowbook.view.photoView;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
