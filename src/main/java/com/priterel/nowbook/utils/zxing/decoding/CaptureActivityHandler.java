/*
 * Drives a scan loop between the camera and a decode thread: the constructor starts the preview
 * and asks for one frame for decodeHandler, decode runs on the decode thread and reports back to
 * this handler, and a failure asks for the next frame. Success stops the loop by clearing
 * scanning, and auto-focus messages keep re-arming focus while scanning. quit stops the preview
 * and the decode thread.
 */
package com.priterel.nowbook.utils.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.priterel.nowbook.Activity.CaptureActivity;
import com.priterel.nowbook.utils.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Starts the preview and decodes preview frames on a decode thread until a code is found, then hands
 * the result to CaptureActivity.
 */
public class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    /**
     * Once false, handleMessage ignores everything, so no frame or focus request follows a result
     * or quit.
     */
    private boolean scanning = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats, String charset) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without given formats only QR codes are decoded.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : formats);
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
        // The thread must be started before its looper is taken for decodeHandler.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        CameraManager camera = CameraManager.getInstance();
        // The preview starts before the frame request because requestPreviewFrame does nothing
        // while not previewing.
        camera.startPreview();
        camera.requestPreviewFrame(decodeHandler, DECODE);
        camera.requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt so state from this frame does not carry into the next
            // decodeWithState.
            reader.reset();
        }
        if (result == null) {
            // Sent to this handler's own looper, where DECODE_FAILED requests the next frame.
            sendEmptyMessage(DECODE_FAILED);
            return;
        }
        // The thumbnail of the cropped source travels with the result to the activity.
        Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        obtainMessage(DECODE_SUCCEEDED, Pair.create(result, barcode)).sendToTarget();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (!scanning) {
            return;
        }
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                scanning = false;
                Pair<Result, Bitmap> found = (Pair<Result, Bitmap>) msg.obj;
                activity.handleDecodeResult(found.first, found.second);
                break;
            case DECODE_FAILED:
                CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
                break;
            case AUTO_FOCUS:
                CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                break;
        }
    }

    /** Stops the preview and the decode thread and drops pending results. */
    public void quit() {
        // Cleared first so any message handled from now on is ignored.
        scanning = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread; an interrupt is kept as this thread's
            // interrupt flag.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
