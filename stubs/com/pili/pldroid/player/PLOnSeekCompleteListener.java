// Stand-in for PLDroidPlayer's PLOnSeekCompleteListener (Qiniu), passed events by the PLMediaPlayer stand-in.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
