/*
 * Callback interface that gets a scale factor and its focus point.
 */
package com.priterel.nowbook.view.photoView;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
