// Stand-in for NiceVideoPlayer (com.xiao fork): a FrameLayout playing the controller's clarity through android.media.MediaPlayer.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class NiceVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    public static final int TYPE_NATIVE = 222;
    private int playerType = TYPE_NATIVE;
    private Activity activity;
    private TxVideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surface;
    private boolean prepared, fullScreen;
    private long position, duration;

    public NiceVideoPlayer(Context context) { this(context, null); }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView view = new SurfaceView(context);
        view.getHolder().addCallback(this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The type is stored but never read, so playback always uses android.media.MediaPlayer.
     * NiceVideoPlayer instead picks IjkMediaPlayer for its IJK type and uses MediaPlayer only for
     * TYPE_NATIVE.
     */
    public void setPlayerType(int type) { playerType = type; }

    /** The activity whose orientation full screen turns. */
    public void setActivity(Context context) { activity = context instanceof Activity ? (Activity) context : null; }

    public void setController(TxVideoPlayerController c) {
        if (controller != null) removeView(controller);
        controller = c;
        c.setNiceVideoPlayer(this);
        addView(c, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Plays the controller's current clarity from the given position (ms). */
    public void start(final long from) {
        // Playback is released and restarted whatever the current state, whereas NiceVideoPlayer
        // starts only from its idle state and otherwise just logs.
        release();
        position = from;
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        String url = controller == null ? null : controller.clarityUrl();
        if (url == null) return;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            duration = mp.getDuration();
            if (from > 0) mp.seekTo((int) from);
            mp.start();
            controller.onPlaying(true);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> { release(); return true; });
        if (surface != null) mediaPlayer.setDisplay(surface);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("NiceVideoPlayer", "cannot play " + url, e);
            release();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public long getCurrentPosition() { return prepared ? mediaPlayer.getCurrentPosition() : position; }

    public long getDuration() { return prepared ? mediaPlayer.getDuration() : duration; }

    public boolean isFullScreen() { return fullScreen; }

    /** byRotation: the screen has already turned, so the orientation is left as it is. */
    public void enterFullScreen(boolean byRotation) {
        // Only the flag and the orientation change here. NiceVideoPlayer also moves its view into
        // the activity's content view and hides the action bar.
        fullScreen = true;
        if (!byRotation && activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean exitFullScreen(boolean byRotation) {
        if (!fullScreen) return false;
        fullScreen = false;
        if (!byRotation && activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    /** Frees the MediaPlayer; the last position and duration stay readable. */
    public void release() {
        if (mediaPlayer == null) return;
        position = getCurrentPosition();
        duration = getDuration();
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = null;
        if (controller != null) controller.onPlaying(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
