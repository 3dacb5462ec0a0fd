package com.priterel.nowbook.model;

/**
 * desc :
 * <p>
 * 详见 JSON：
 * {
 * "data":
 * {
 * "versionCode":4,
 * "versionName":"4.0",
 * "downUrl":"http://10.4.175.56:8080/upload/cl.apk",
 * "updateDescription":"大路口晃得地方\r\n",
 * "publishTime":"45236","checksum":""
 * },
 * "code":0,
 * "message":"操作成功"
 * }
 * </p>
 */
public final class HtmlVersionInfoRes extends BaseEntity {
    /**
     * 服务器返回的数据
     */
    public HtmlVersionInfoEntity data;

    /**
     * Prints only data; the inherited code and message are left out, unlike
     * VersionInfoRes.toString.
     */
    @Override
    public String toString() {
        return "HtmlVersionInfoEntity{" +
                "data=" + data +
                '}';
    }
}
