package com.priterel.nowbook.model;

/**
 * desc : js文件列表
 * <p>
 * file : "qisi_1_book_1.py"
 * md5 : "599d335d5dd5b0973b5eb6a7af7ed3a7"
 * </p>
 */

public final class FileMd5Entity {
    public String file;
    /**
     * md5 is kept as text, 32 hex characters in the sample above.
     */
    public String md5;

    @Override
    public String toString() {
        return "FileMd5Entity{" +
                "file='" + file + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
