/*
 * Holds one camera for the portrait QR scanner; init builds the single instance and fixes a
 * centered square framing rect from the screen size. openDriver opens and configures the camera,
 * startPreview and stopPreview toggle the previewing flag that frame and focus requests require,
 * and closeDriver stops and releases it. Each requestPreviewFrame delivers one frame to a Handler,
 * and buildLuminanceSource turns that landscape frame into a portrait crop of the framing rect.
 */
package com.priterel.nowbook.utils.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera for the portrait scanner: preview, focus, one-shot preview frames and the framing rect.
 */
public class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Null until init runs; ViewfinderView checks for that.
     */
    private static CameraManager instance;

    private final Point screen = new Point();
    private final Rect framingRect;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;
    /**
     * True only when plain auto focus was chosen; requestAutoFocus does nothing otherwise.
     */
    private boolean autoFocusCalls;
    private Handler frameHandler;
    private int frameWhat;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (frameHandler != null) {
                frameHandler.obtainMessage(frameWhat, previewSize.width, previewSize.height, data).sendToTarget();
                // Cleared after one send, so each request yields at most one message even if more
                // frames arrive.
                frameHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        // The side is 5/8 of the shorter screen side, centered: on 1080x1920 the side is 675 and
        // the rect is (202, 622, 877, 1297).
        int side = Math.min(screen.x, screen.y) * 5 / 8;
        int left = (screen.x - side) / 2, top = (screen.y - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
    }

    public static void init(Context context) {
        // The first context wins; later calls keep the existing instance.
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Configured only on the first open; later calls just rebind the surface holder.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters p = camera.getParameters();
            previewSize = choosePreviewSize(p);
            p.setPreviewSize(previewSize.width, previewSize.height);
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusCalls = true;
            }
            camera.setParameters(p);
            // Camera frames are landscape; the scanner screen is portrait.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            frameHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj YUV data). */
    public void requestPreviewFrame(Handler handler, int what) {
        // Ignored unless previewing, so startPreview must come first.
        if (camera != null && previewing) {
            frameHandler = handler;
            frameWhat = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Runs one auto-focus and sends what to handler a little later, for cameras without continuous focus. */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing && autoFocusCalls) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // Sends what after 1.5 s whether or not focus succeeded;
                    // CaptureActivityHandler answers by requesting focus again.
                    handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
                }
            });
        }
    }

    /** The scan square in screen (portrait) coordinates. */
    public Rect getFramingRect() {
        return framingRect;
    }

    /** Rotates a landscape Y plane to portrait and crops it to the framing rect. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y, a clockwise quarter turn: in a
                // 4x3 frame (0,0) lands at index 2, the top right of the 3-wide result.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        Rect f = framingRect;
        // Scales screen coordinates onto the rotated image, whose width is the frame height:
        // screen 1080x1920 with a 1920x1080 frame keeps left 202, top 622 and side 675.
        int left = f.left * height / screen.x, top = f.top * width / screen.y;
        int w = f.width() * height / screen.x, h = f.height() * width / screen.y;
        return new PlanarYUVLuminanceSource(rotated, height, width, left, top, w, h, false);
    }

    private Camera.Size choosePreviewSize(Camera.Parameters p) {
        float ratio = Math.max(screen.x, screen.y) / (float) Math.min(screen.x, screen.y);
        float area = screen.x * (float) screen.y;
        Camera.Size best = p.getPreviewSize();
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size s : p.getSupportedPreviewSizes()) {
            // Aspect mismatch is weighted by 1000 so it dominates, and relative area difference
            // separates sizes of equal aspect: on 1080x1920, 1920x1080 scores 0 and 1280x720 about
            // 0.56.
            float score = Math.abs(s.width / (float) s.height - ratio) * 1000 + Math.abs(s.width * s.height - area) / area;
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }
}
