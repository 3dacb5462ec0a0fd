// Stand-in for PLDroidPlayer's PLOnPreparedListener (Qiniu), passed events by the PLMediaPlayer stand-in.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
