/*
 * Turns touch gestures on an ImageView into one image matrix. update fits the drawable into the
 * view as baseMatrix. Every gesture changes only suppMatrix: ScaleDragDetector handles pinch, drag
 * and fling, and the platform GestureDetector handles taps. Each change ends in checkAndApply,
 * which corrects the translation, records in scrollEdge which horizontal edge is reached, and
 * shows baseMatrix followed by suppMatrix. Double-tap zoom and fling run as posted runnables that
 * step the same suppMatrix once per animation frame.
 */
package com.priterel.nowbook.view.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.priterel.nowbook.view.photoView.gestures.GestureDetector;
import com.priterel.nowbook.view.photoView.gestures.ScaleDragDetector;

/**
 * Matrix zoom for an ImageView: the image is fitted to the view (base matrix) and pinch, double tap,
 * drag and fling change a second matrix on top, kept inside the view bounds. While the image sits at
 * a horizontal edge the parent (e.g. a ViewPager) may take the drag over.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
        com.priterel.nowbook.view.photoView.gestures.OnGestureListener {

    /**
     * Zoom levels are relative to the fitted image, where 1 is the fitted size. Double tap cycles
     * 1, 1.75, 3, then back to 1.
     */
    private static final float MIN_SCALE = 1f, MID_SCALE = 1.75f, MAX_SCALE = 3f;
    private static final float ZOOM_DURATION_MS = 200f;
    /**
     * Records which horizontal image edges meet the view's edges. EDGE_BOTH also covers an image
     * no wider than the view.
     */
    private static final int EDGE_NONE = 0, EDGE_LEFT = 1, EDGE_RIGHT = 2, EDGE_BOTH = 3;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    private int scrollEdge = EDGE_BOTH;
    private FlingRunnable fling;

    public PhotoViewAttacher(final ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = getDisplayRect();
                if (photoTapListener == null || r == null || !r.contains(e.getX(), e.getY())) {
                    return false;
                }
                // The tap position is a fraction of the displayed image, so a tap 50 px into a 200
                // px wide image gives 0.25.
                photoTapListener.onPhotoTap(imageView, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // The 0.01 margin absorbs float rounding, so a scale of 1.7499 already counts as
                // MID and goes on to 3. From 1 the target is 1.75, and from 3 it returns to 1.
                float target = scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : MIN_SCALE;
                imageView.post(new ZoomRunnable(scale, target, e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Fits the current drawable to the view again and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int w = imageView.getWidth(), h = imageView.getHeight();
        // With no measured view, or no drawable of known size, there is nothing to fit. Fitting
        // waits for a size change in onLayoutChange or the next image set on the view.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w == 0 || h == 0) {
            return;
        }
        // CENTER scales uniformly to fit inside the view and centres the result. A 1000×500 image
        // in a 500×500 view becomes 500×250, with 125 px above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        checkAndApply();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix is only scaled equally on both axes and translated, so MSCALE_X is its zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Centres an image smaller than the view, keeps a larger one covering it, then shows the matrix. */
    private void checkAndApply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        int w = imageView.getWidth(), h = imageView.getHeight();
        float dx = 0, dy = 0;
        // On each axis, an image that fits is centred, and a larger one is moved so no gap shows
        // at either edge. For example, a taller image whose top sits at 40 is shifted up by 40.
        if (r.height() <= h) {
            dy = (h - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < h) {
            dy = h - r.bottom;
        }
        if (r.width() <= w) {
            dx = (w - r.width()) / 2 - r.left;
            scrollEdge = EDGE_BOTH;
        } else if (r.left >= 0) {
            dx = -r.left;
            scrollEdge = EDGE_LEFT;
        } else if (r.right <= w) {
            dx = w - r.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // The parent may not take this gesture until onDrag finds the image at an edge and
                // hands it back.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (fling != null) {
                // A new touch stops a running fling at once so the finger takes over.
                fling.scroller.forceFinished(true);
                fling = null;
            }
        }
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the image; a move without a resize keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While a pinch is in progress the image is scaled but not moved.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
        ViewParent parent = imageView.getParent();
        // Handing back lets a paging parent take the drag when the whole width is visible, or when
        // the drag pushes against the edge already reached, e.g. rightward at EDGE_LEFT.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Velocities are negated because the scroller tracks the view's offset into the image,
        // which moves opposite to the finger.
        fling = new FlingRunnable(-velocityX, -velocityY);
        imageView.post(fling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The new scale is clamped to 1..3. At scale 2.8 a factor of 1.2 gives 3, so the matrix is
        // scaled by 3/2.8.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkAndApply();
    }

    private class ZoomRunnable implements Runnable {
        private final float from, to, focusX, focusY;
        private final long start = System.currentTimeMillis();

        ZoomRunnable(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (System.currentTimeMillis() - start) / ZOOM_DURATION_MS);
            // Each frame scales by the interpolated target over the current scale, so the scale
            // follows elapsed time linearly. At 100 ms of a 1 to 1.75 zoom it is 1.375, and at 200
            // ms t reaches 1 and it lands on the target.
            float factor = (from + (to - from) * t) / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndApply();
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

    /** Scrolls the zoomed image with an OverScroller; positions are the view's offset into the image. */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX, currentY;

        FlingRunnable(float velocityX, float velocityY) {
            RectF r = getDisplayRect();
            if (r == null) {
                return;
            }
            // Offsets are the negated image position, so an image whose left edge is at -120 is
            // scrolled 120 px. The range ends where the image's right or bottom edge meets the
            // view's.
            currentX = Math.round(-r.left);
            currentY = Math.round(-r.top);
            int maxX = Math.max(0, Math.round(r.width() - imageView.getWidth()));
            int maxY = Math.max(0, Math.round(r.height() - imageView.getHeight()));
            scroller.fling(currentX, currentY, (int) velocityX, (int) velocityY, 0, maxX, 0, maxY);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            // The scroller's offset grows as the image moves the other way, so the translation is
            // the old offset minus the new one.
            suppMatrix.postTranslate(currentX - x, currentY - y);
            checkAndApply();
            currentX = x;
            currentY = y;
            imageView.postOnAnimation(this);
        }
    }
}
