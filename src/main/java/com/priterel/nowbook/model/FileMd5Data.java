/*
 * Model for the data object of a file-md5 reply: one list of FileMd5Entity items, each pairing a
 * file name with its md5 string. FileMd5ListRes holds it as its data field.
 */
package com.priterel.nowbook.model;

import java.util.List;

/**
 * desc : json 封装类 {"data":{"list":[{"file":"qisi_1_book_1.py","md5":"599d335d5dd5b0973b5eb6a7af7ed3a7"},{"file":"test_jd.py","md5":"8055d8c46eb725bb91e7817813ee6155"},{"file":"tijian.py","md5":"b3e7e19e4d327a3068e889a0d9be3403"},{"file":"tk1.py","md5":"f5ea6a94b6d6766689cfa66d08133225"}]}}
 * data : {"list":[{"file":"qisi_1_book_1.py","md5":"599d335d5dd5b0973b5eb6a7af7ed3a7"},{"file":"test_jd.py","md5":"8055d8c46eb725bb91e7817813ee6155"},{"file":"tijian.py","md5":"b3e7e19e4d327a3068e889a0d9be3403"},{"file":"tk1.py","md5":"f5ea6a94b6d6766689cfa66d08133225"}]}
 * <p>
 * list : [{"file":"qisi_1_book_1.py","md5":"599d335d5dd5b0973b5eb6a7af7ed3a7"},{"file":"test_jd.py","md5":"8055d8c46eb725bb91e7817813ee6155"},{"file":"tijian.py","md5":"b3e7e19e4d327a3068e889a0d9be3403"},{"file":"tk1.py","md5":"f5ea6a94b6d6766689cfa66d08133225"}]
 * </p>
 */
public final class FileMd5Data {

    public List<FileMd5Entity> list;

    @Override
    public String toString() {
        // Puts the list's text between quotes; that text is built from each FileMd5Entity's
        // toString. A null list prints as null.
        return "FileMd5Entity{" +
                "list='" + list + '\'' +
                '}';
    }
}
