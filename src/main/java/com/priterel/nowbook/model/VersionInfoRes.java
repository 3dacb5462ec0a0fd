package com.priterel.nowbook.model;

/**
 * desc : 应用更新接口返回的json类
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
public final class VersionInfoRes extends BaseEntity {
    public VersionInfoEntity data;


    /**
     * Prints data plus the inherited code and message; check isSuccess before relying on data.
     */
    @Override
    public String toString() {
        return "VersionInfoRes{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
