/*
 * Launch image reply: the BaseEntity code and message, plus a data list of LaunchImageEntity
 * items.
 */
package com.priterel.nowbook.model;

import java.util.List;

/**
 * desc :
 * <p>
 * data : [{"image":"","createTime":"2018-01-24 17:52:10","beginTime":"2017-04-27 00:00:00","endTime":"2017-06-01 00:00:00","appId":"test","id":1,"status":1}]
 * code : 0
 * message : "操作成功"
 * </p>
 */

public class LaunchImageEntityRes extends BaseEntity {
    public List<LaunchImageEntity> data;

    @Override
    public String toString() {
        // Prints data, code and message; the list renders each LaunchImageEntity through its own
        // toString.
        return "LaunchImageEntityRes{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
