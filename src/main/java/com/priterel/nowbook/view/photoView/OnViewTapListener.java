/*
 * Callback interface that gets the tapped View and the x and y of the tap.
 */
package com.priterel.nowbook.view.photoView;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
