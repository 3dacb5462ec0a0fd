package com.priterel.nowbook.model;

import java.io.Serializable;

/**
 * desc : 播放进度记录 json 实体类
 * <p>
 * url : "http://192.168.0.1/122.m3u8"
 * id : "http://192.168.0.1/c_101_122"
 * columnId : "c_101"
 * totalDuration : "300"
 * progress : "80"
 * </p>
 */
public class RecordInfo implements Serializable {

    public String url;
    public String id;
    public String columnId;
    public long totalDuration;        //视频总时长
    public float progress;            //当前进度
    /**
     * audioInfo is a SongInfo, which is Serializable, so the whole record can be serialized.
     */
    public SongInfo audioInfo;
}
