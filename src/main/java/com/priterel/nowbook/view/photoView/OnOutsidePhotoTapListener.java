/*
 * Callback interface that is handed the ImageView for a tap outside the photo.
 */
package com.priterel.nowbook.view.photoView;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
