// Stand-in for PLDroidPlayer's PLOnErrorListener (Qiniu), passed events by the PLMediaPlayer stand-in.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
