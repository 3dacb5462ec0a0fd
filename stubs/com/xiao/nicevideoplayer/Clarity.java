// Stand-in for NiceVideoPlayer's Clarity (com.xiao fork): one selectable quality of a video.
package com.xiao.nicevideoplayer;

public class Clarity {
    /** Label shown to the user (e.g. "HD"). */
    public String grade;
    /** Resolution tag (e.g. "720P"). */
    public String p;
    public String videoUrl;
}
