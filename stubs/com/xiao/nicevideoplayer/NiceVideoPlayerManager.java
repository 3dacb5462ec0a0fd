// Stand-in for NiceVideoPlayer's NiceVideoPlayerManager (com.xiao fork): tracks the player that plays now.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager instance;
    private NiceVideoPlayer current;

    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) instance = new NiceVideoPlayerManager();
        return instance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (current != player) releaseNiceVideoPlayer();
        current = player;
    }

    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /** Returns true when the press was used to leave full screen. */
    public boolean onBackPressd() {
        return current != null && current.isFullScreen() && current.exitFullScreen(false);
    }
}
