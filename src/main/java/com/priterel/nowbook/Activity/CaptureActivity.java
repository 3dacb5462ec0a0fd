/*
 * Scans a QR code, either live from the camera preview or from a picture picked in the gallery,
 * and routes the decoded text. start stores the caller's listener in a static field and opens the
 * screen; onDestroy clears that field, so only one listener is held at a time. Camera setup
 * follows the preview surface: onResume opens the camera at once if the surface survived a pause,
 * and otherwise waits for surfaceCreated. onPause stops the CaptureActivityHandler and closes the
 * camera driver. Both scan paths end in handleResult or handleDecodeFailure, which report the
 * outcome and finish the screen.
 */
package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priterel.nowbook.R;
import com.priterel.nowbook.listener.QRCodeListener;
import com.priterel.nowbook.utils.CameraPermissionUtils;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.zxing.camera.CameraManager;
import com.priterel.nowbook.utils.zxing.decoding.BitmapLuminanceSource;
import com.priterel.nowbook.utils.zxing.decoding.CaptureActivityHandler;
import com.priterel.nowbook.utils.zxing.decoding.InactivityTimer;
import com.priterel.nowbook.utils.zxing.decoding.UriPathResolver;
import com.priterel.nowbook.utils.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Opens the camera to scan a QR code, or decodes one from a picked picture,
 * and passes the result on.
 */

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CaptureActivity";

    /**
     * Created by initCamera once the camera opens, and set to null in onPause so the next
     * initCamera builds a fresh one. It stays null while no camera is open, and getHandler then
     * returns null.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether the
     * camera can be opened right away.
     */
    private boolean hasSurface;
    /**
     * Set to null on every resume and passed unchanged to the CaptureActivityHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private boolean playBeep;
    /**
     * Always true after onResume, so vibrateOnScan vibrates on every live decode.
     */
    private boolean vibrate;
    private TextView netFailTip;
    /**
     * File path of the last picked image, taken from the MediaStore DATA column or from
     * UriPathResolver when that column is null.
     */
    private String photoPath;

    /**
     * Static so start can hand over the listener before the activity instance exists. A later
     * start call replaces it.
     */
    private static QRCodeListener qrCodeListener;


    /**
     * The new instance reads the listener from the static field, not from the intent, so it must
     * be stored before launching.
     */
    public static void start(Activity activity, QRCodeListener listener){
        qrCodeListener = listener;
        IntentUtil.startActivityPushLeft(activity,CaptureActivity.class);
    }


    /**
     * When playback has finished, rewind to the start.
     */
    private final MediaPlayer.OnCompletionListener seekToStartListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // The permission result arrives through BaseActivity.onRequestPermissionsResult, which
        // forwards it to JavaScriptInterface.
        CameraPermissionUtils.requestCameraPermission(this);

        viewfinderView = findViewById(R.id.mo_scanner_viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        findViewById(R.id.left_iv).setOnClickListener(this);
        findViewById(R.id.rightTv).setOnClickListener(this);

        netFailTip = findViewById(R.id.net_fail_tip);
        // The offline tip reflects connectivity only at creation. It is not updated if the network
        // changes while the screen is open.
        if (NetworkUtils.isNetworkConnected(this)){
            netFailTip.setVisibility(View.GONE);
        }else{
            netFailTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // left_iv closes the scanner. rightTv picks a picture instead of using the camera.
        switch(v.getId()){
            case R.id.left_iv:
                finish();
                break;
            case R.id.rightTv:
                // 打开相册
                openImagePicker();
                break;
        }
    }


    /**
     * 打开相册
     */
    private static final int REQUEST_PHOTO = 234;
    /**
     * Launches a chooser over the gallery pick intent. The chosen image comes back to
     * onActivityResult under REQUEST_PHOTO.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, "選擇二維碼圖片");
        startActivityForResult(chooser, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes every result, including this gallery pick, to PayManager and any stored
        // ImagePicker before it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns without calling the listener, so the scanner stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO: // 從相冊選擇二維碼圖片
                String[] proj = { MediaStore.Images.Media.DATA };
                // Looks up the file path for the picked content URI. When the DATA column is null,
                // UriPathResolver derives the path from the URI instead.
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if(photoPath == null) {
                        photoPath = UriPathResolver.getPath(this, data.getData());
                        LogUtils.logInfo(TAG, "photo_path --> " + photoPath);
                    }
                    LogUtils.logInfo(TAG, "photo_path --> " + photoPath);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // An empty path or an unreadable image gives a null result, which
                // handleDecodeFailure reports as a null callback.
                Result result = decodeQRCodeFromFile(photoPath);

                if(result == null){
                    LogUtils.logInfo(TAG,"result --> null");
                    handleDecodeFailure();
                }else{
                    LogUtils.logInfo(TAG,"result --> " + result.toString());
                    handleResult(convertCharset(result.toString()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for an empty path, for an image BitmapFactory cannot read, or for a decode that
     * throws; otherwise returns the decoded Result.
     */
    public Result decodeQRCodeFromFile(String photo_path) {

        if (TextUtils.isEmpty(photo_path)) {
            return null;
        }
        // The hints ask for UTF-8 text and a slower, more thorough search, and declare that the
        // image holds only the code with nothing around it.
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, String.valueOf(true));
        hints.put(DecodeHintType.PURE_BARCODE, String.valueOf(true));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so a scale factor can be chosen before the
        // full bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo_path, options);
        // Scales the height toward about 400 pixels. A 1600-pixel-tall image gives 4, while
        // anything under 400 tall gives 0, which is raised to 1 below so the image is read at full
        // size. BitmapFactory rounds other values down to a power of two, so 1200 gives 3, which
        // is used as 2.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        Bitmap barcode = BitmapFactory.decodeFile(photo_path, options);
        if (barcode == null) {
            return null;
        }

        BitmapLuminanceSource source = new BitmapLuminanceSource(barcode);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();
        Result result = null;

        // Any exception from the reader, including when no code is found, leaves result null and
        // is only logged.
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            LogUtils.logInfo(TAG,"e -->" + e.getCause());
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.mo_scanner_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is set for camera preview. Newer platforms ignore it and
            // choose the type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A beep is allowed only when the ringer is in normal mode, not in silent or vibrate mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the decode handler before the camera driver closes, and drops it so the next
        // initCamera creates a new one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // Clears the static listener when the screen is destroyed, so a later scan needs a new
        // start call.
        qrCodeListener = null;
        super.onDestroy();
    }

    /**
     * If the driver fails to open, with an IOException or any RuntimeException, the method returns
     * quietly and no handler is created. No live scanning then happens until a later resume
     * succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }

        // The null check keeps a single handler when initCamera runs again without an onPause in
        // between.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a second surfaceCreated from opening the camera again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   The decoded image
     */
    public void handleDecodeResult(Result rawResult, Bitmap barcode) {
        // Records activity with the inactivity timer, vibrates, and sends the converted text to
        // handleResult, which finishes the screen.
        inactivityTimer.onActivity();
        vibrateOnScan();
        String recode = convertCharset(rawResult.toString());
        LogUtils.logInfo(TAG,"recode -->" + recode);
        handleResult(recode);
    }

    private void vibrateOnScan() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    /**
     * If every character fits ISO-8859-1, the text's bytes in that charset are reread as GB2312;
     * otherwise the text is returned as is. Plain ASCII such as "abc" keeps the same bytes and
     * comes back unchanged. A string already holding Chinese characters cannot be encoded and
     * passes through. If the encoding is unsupported, the empty string is returned.
     */
    private String convertCharset(String text) {
        String convert = "";
        try {
            Charset charset_iso = Charset.forName("ISO-8859-1");
            boolean canEncode = charset_iso.newEncoder().canEncode(text);
            if(canEncode){
                convert = new String(text.getBytes("ISO-8859-1"), "GB2312");
                LogUtils.logInfo(TAG, "ISO8859-1 --> " + convert);
            } else {
                LogUtils.logInfo(TAG, "text --> " + text);
                convert = text;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convert;
    }

    private void handleResult(String result) {
        LogUtils.logInfo(TAG, "handleQRCode result : " + result);

        if (!TextUtils.isEmpty(result) && result.startsWith("https://") || result.startsWith("http://")) {
            IntentUtil.openScanWeb(this, result);
        } else {
            if(qrCodeListener != null){
                qrCodeListener.onCallBack(result);
            }
        }
        finish();
    }

    // 返回异常信息
    private void handleDecodeFailure() {
        // A failed decode is reported as a null result before the screen finishes.
        if(qrCodeListener != null){
            qrCodeListener.onCallBack(null);
        }
        finish();
    }

}
