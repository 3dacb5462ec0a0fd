package com.priterel.nowbook.model;

import java.io.Serializable;

/**
 * desc : 音频基础信息
 * <p>
 * album_title : "hello"
 * album_title_zh : "你好"
 * artist_name : "hello"
 * artist_name_zh : "你好"
 * columnId : "a_abc_qsd_120"
 * id : "abc"
 * pageUrl : "http://192.168.0.1:8080/index.html?params="
 * pic_radio : "http://192.168.0.1:8080/index.html"
 * song_name : "hello"
 * song_name_zh : "你好"
 * url : "http://192.168.0.1:8080/index.html"
 * progress ：当前进度  long
 * totalDuration ：总共时长 long
 * </p>
 */
public class SongInfo implements Serializable {
    /**
     * id 和 url 是获取音频的网络地址
     */
    public String id;
    public String url;

    /**
     * Snake-case names, unlike SongEntity's albumName, artistName and title; code moving data
     * between the two must map each name.
     */
    public String album_title;
    public String album_title_zh;
    public String artist_name;
    public String artist_name_zh;
    public String song_name;
    public String song_name_zh;

    public String pic_radio;
    public String columnId;
    public String pageUrl;

    /**
     * progress is a float and totalDuration a long; no unit is fixed here, and nothing keeps
     * progress within totalDuration.
     */
    public float progress;
    public long totalDuration;        //视频总长度

    @Override
    public String toString() {
        return "SongInfo{" +
                "url='" + url + '\'' +
                ", pic_radio='" + pic_radio + '\'' +
                ", album_title='" + album_title + '\'' +
                ", artist_name='" + artist_name + '\'' +
                ", song_name='" + song_name + '\'' +
                ", album_title_zh='" + album_title_zh + '\'' +
                ", artist_name_zh='" + artist_name_zh + '\'' +
                ", song_name_zh='" + song_name_zh + '\'' +
                ", columnId='" + columnId + '\'' +
                ", id='" + id + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", progress=" + progress +
                ", totalDuration=" + totalDuration +
                '}';
    }
}
