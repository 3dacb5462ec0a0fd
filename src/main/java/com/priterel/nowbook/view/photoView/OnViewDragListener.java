/*
 * Callback interface that gets the horizontal and vertical drag deltas.
 */
package com.priterel.nowbook.view.photoView;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
