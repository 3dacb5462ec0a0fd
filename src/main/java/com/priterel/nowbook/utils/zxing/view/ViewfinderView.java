/*
 * Draws the scanner overlay from CameraManager's framing rect: four mask rectangles around it,
 * eight bars forming its corner marks, and a laser line that steps down per draw. Each draw
 * schedules the next one 20 ms later for the rect's area only, so the animation keeps running.
 */
package com.priterel.nowbook.utils.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.priterel.nowbook.utils.zxing.camera.CameraManager;

/**
 * Darkens everything outside the camera framing rect and draws its corners and a moving laser line.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00C853;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 lies outside any framing rect, so the first draw puts the laser at the top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.getInstance();
        if (manager == null) {
            return;
        }
        Rect f = manager.getFramingRect();
        int width = getWidth(), height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Corner arms are a tenth of the rect width and at least 4 px thick: a 675 px rect gives
        // len 67 and t 11.
        int len = f.width() / 10, t = Math.max(4, len / 6);
        canvas.drawRect(f.left, f.top, f.left + len, f.top + t, paint);
        canvas.drawRect(f.left, f.top, f.left + t, f.top + len, paint);
        canvas.drawRect(f.right - len, f.top, f.right, f.top + t, paint);
        canvas.drawRect(f.right - t, f.top, f.right, f.top + len, paint);
        canvas.drawRect(f.left, f.bottom - t, f.left + len, f.bottom, paint);
        canvas.drawRect(f.left, f.bottom - len, f.left + t, f.bottom, paint);
        canvas.drawRect(f.right - len, f.bottom - t, f.right, f.bottom, paint);
        canvas.drawRect(f.right - t, f.bottom - len, f.right, f.bottom, paint);

        // Moves down t per draw and restarts once past bottom - 2t: with top 622, bottom 1297 and
        // t 11 it runs 633, 644, ... until exceeding 1275.
        laserTop = laserTop < f.top || laserTop > f.bottom - 2 * t ? f.top + t : laserTop + t;
        canvas.drawRect(f.left + t, laserTop, f.right - t, laserTop + t / 2, paint);
        postInvalidateDelayed(20L, f.left, f.top, f.right, f.bottom);
    }
}
