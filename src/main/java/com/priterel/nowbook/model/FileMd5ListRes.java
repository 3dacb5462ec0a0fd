/*
 * Full file-md5 reply: code and message are inherited from BaseEntity, and the payload is in data.
 */
package com.priterel.nowbook.model;

/**
 * desc : 文件md5列表接口返回的json类
 */
public final class FileMd5ListRes extends BaseEntity {

    public FileMd5Data data;

    @Override
    public String toString() {
        return "FileMd5Entity{" +
                "data=" + data +
                '}';
    }
}
