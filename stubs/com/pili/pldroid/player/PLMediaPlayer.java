// Stand-in for PLDroidPlayer's PLMediaPlayer (Qiniu): hands playback on to android.media.MediaPlayer and passes its events through.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;

import java.io.IOException;

public class PLMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private long prepareStart;
    private PLOnPreparedListener preparedListener;

    /**
     * The context is ignored; the player is an ordinary android.media.MediaPlayer.
     */
    public PLMediaPlayer(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
            }
        });
    }

    public void setOnPreparedListener(PLOnPreparedListener l) { preparedListener = l; }

    public void setOnCompletionListener(final PLOnCompletionListener l) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) { l.onCompletion(); }
        });
    }

    public void setOnBufferingUpdateListener(final PLOnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) { l.onBufferingUpdate(percent); }
        });
    }

    public void setOnErrorListener(final PLOnErrorListener l) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                // The listener gets MediaPlayer's what code rather than one of PLMediaPlayer's own
                // error codes, and the extra code is dropped.
                return l.onError(what);
            }
        });
    }

    public void setOnSeekCompleteListener(final PLOnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) { l.onSeekComplete(); }
        });
    }

    /** Like PLMediaPlayer, a new source may be set at any time: the player is reset first. */
    public void setDataSource(String path) throws IOException {
        prepared = false;
        player.reset();
        player.setDataSource(path);
    }

    public void prepareAsync() {
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() { player.start(); }

    public void pause() { player.pause(); }

    public void stop() {
        prepared = false;
        player.stop();
    }

    public void seekTo(long ms) { player.seekTo((int) ms); }

    public boolean isPlaying() { return player.isPlaying(); }

    public long getDuration() { return prepared ? player.getDuration() : 0; }

    public long getCurrentPosition() { return prepared ? player.getCurrentPosition() : 0; }

    public boolean setPlaySpeed(float speed) {
        // This always returns true; MediaPlayer.setPlaybackParams throws instead of returning
        // false when the speed cannot be set.
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        return true;
    }

    public void release() {
        prepared = false;
        player.release();
    }
}
