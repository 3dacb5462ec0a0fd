/*
 * Version record for the HTML bundle, read from the data part of a version reply. It holds a
 * number and a name, a download address, update notes, a publish time, a checksum and an id.
 */
package com.priterel.nowbook.model;

/**
 * desc : html版本网络请求信息
 * <p>
 * 详见 JSON：
 * {"data":
 * {"versionCode":3,
 * "versionName":"3",
 * "downUrl":"",
 * "updateDescription":"",
 * "publishTime":"2018-01-16 08:22:14",
 * "checksum":"c352306a9712e431a958e1d1665249b5e8417469",
 * "id":5},
 * "code":0,"message":"操作成功"}
 * </p>
 */
public final class HtmlVersionInfoEntity {

    /**
     * Integer version number, kept apart from the display text in versionName.
     */
    public int versionCode;
    public String versionName;
    public String downUrl;
    public String updateDescription;
    public String publishTime;
    public String checksum;
    public int id;


    @Override
    public String toString() {
        // Lists every field; id is printed between quotes even though it is an int.
        return "HtmlVersionInfoEntity{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", checksum='" + checksum + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
