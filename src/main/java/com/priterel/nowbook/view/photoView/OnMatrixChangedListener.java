/*
 * Callback interface that is handed a RectF when the matrix changes.
 */
package com.priterel.nowbook.view.photoView;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
