/*
 * Callback interface that gets the tapped ImageView and the x and y of a photo tap.
 */
package com.priterel.nowbook.view.photoView;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView imageView, float x, float y);
}
