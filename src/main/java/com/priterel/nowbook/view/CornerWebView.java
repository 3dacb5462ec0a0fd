/*
 * Clips its drawing to a rounded rectangle whose size and radius the caller supplies through
 * setRadius, and reports each touch-down to an optional listener before normal WebView touch
 * handling.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView clipped to a rounded rectangle, which tells a listener when the screen is touched.
 */
public class CornerWebView extends WebView {
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private int width, height, radius;
    private OnTouchScreenListener touchListener;

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * width and height set the clip size directly; they are not taken from the view's measured
     * size.
     */
    public void setRadius(int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        invalidate();
    }

    public void setOnTouchScreenListener(OnTouchScreenListener listener) {
        touchListener = listener;
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of 0 or less, the value before setRadius is called, draws without clipping.
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas is in content coordinates here, so the visible area starts at the scroll offset.
        clipRect.set(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + height);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        // The clip is undone with restoreToCount so later drawing on this canvas is not clipped.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouchScreen();
        }
        // The listener does not consume the event; the WebView still scrolls and clicks as usual.
        return super.onTouchEvent(event);
    }

    public interface OnTouchScreenListener {
        void onTouchScreen();
    }
}
