/*
 * Serializable video source: a url, a long current time, and a dpi with its description.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public long currentTime;
    public String url;
    public String dpi;
    public String dpiDes;

    @Override
    public String toString() {
        // Prints url, currentTime and dpi but leaves out dpiDes.
        return "VideoInfo{" +
                "url='" + url + '\'' +
                ", currentTime=" + currentTime +
                ", dpi='" + dpi + '\'' +
                '}';
    }
}
