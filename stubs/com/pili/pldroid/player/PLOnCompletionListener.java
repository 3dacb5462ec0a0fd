// Stand-in for PLDroidPlayer's PLOnCompletionListener (Qiniu), passed events by the PLMediaPlayer stand-in.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
