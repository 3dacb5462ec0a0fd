// Stand-in for PLDroidPlayer's PLOnBufferingUpdateListener (Qiniu), passed events by the PLMediaPlayer stand-in.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
