/*
 * Launch image record: image address, creation, begin and end times as strings, app id, id and an
 * integer status. toString lists every field.
 */
package com.priterel.nowbook.model;

/**
 * desc : 开机启动图实体类
 * <p>
 * image : ""
 * createTime : "2018-01-24 17:52:10"
 * beginTime : "2017-04-27 00:00:00"
 * endTime : "2017-06-01 00:00:00"
 * appId : "test"
 * id : 1
 * status : 1
 * </p>
 */

public final class LaunchImageEntity {
    public String image;
    public String createTime;
    /**
     * Begin and end times are plain strings; nothing here parses or compares them.
     */
    public String beginTime;
    public String endTime;
    public String appId;
    public int id;
    /**
     * Status is a bare int; this class gives its values no meaning.
     */
    public int status;

    @Override
    public String toString() {
        return "LaunchImageEntity{" +
                "image='" + image + '\'' +
                ", createTime='" + createTime + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", appId='" + appId + '\'' +
                ", id=" + id +
                ", status=" + status +
                '}';
    }
}
