/*
 * Serializable audio item: album and artist ids, urls, column and page ids, and titles in two
 * languages. It also holds duration, progress and total length, and toString lists every field.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

/**
 * desc : 音频实体类
 * <p>
 * url : ""
 * logo : ""
 * albumId : 0
 * albumName : ""
 * artistId : 0
 * artistName : ""
 * duration : 256
 * title : "啥地方"
 * albumName_zh : ""
 * artistName_zh :  ""
 * title_zh : "-- zh"
 * columnId : ""
 * id : ""
 * pageUrl : ""
 * progress : 0
 * totalDuration : 0
 * </p>
 */
public class SongEntity implements Serializable {
    /**
     * Album and artist ids are longs and default to 0 when unset.
     */
    public long albumId;
    public long artistId;

    /**
     * url, logo and pageUrl are addresses kept as plain strings; nothing here checks them.
     */
    public String url;
    public String logo;
    public String pageUrl;
    public String columnId;
    public String id;
    public String albumName;
    public String artistName;
    public String title;
    /**
     * The _zh fields hold alternate-language names and titles alongside the plain ones.
     */
    public String albumName_zh;
    public String artistName_zh;
    public String title_zh;

    public int duration;        //播放时长
    public float progress;      //播放进度
    public long totalDuration;  //视频总长度

    @Override
    public String toString() {
        // Prints all sixteen fields in an order that differs from the declaration order; null
        // Strings appear as null.
        return "SongEntity{" +
                "url='" + url + '\'' +
                ", logo='" + logo + '\'' +
                ", albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", artistId=" + artistId +
                ", artistName='" + artistName + '\'' +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", albumName_zh='" + albumName_zh + '\'' +
                ", artistName_zh='" + artistName_zh + '\'' +
                ", title_zh='" + title_zh + '\'' +
                ", columnId='" + columnId + '\'' +
                ", id='" + id + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", progress=" + progress +
                ", totalDuration=" + totalDuration +
                '}';
    }
}
