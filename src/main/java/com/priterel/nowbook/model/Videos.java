/*
 * Serializable group of VideoInfo sources with a title, a logo and a default dpi; length and
 * trySeeDuration start at 0.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos implements Serializable {
    public ArrayList<VideoInfo> videos;
    public String title;
    public String logo;
    public long length = 0;
    public long trySeeDuration = 0;
    public String defaultDpi;
}
