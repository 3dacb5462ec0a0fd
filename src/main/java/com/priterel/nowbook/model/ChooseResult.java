package com.priterel.nowbook.model;

/**
 * desc : 系统上传文件返回
 * <p>
 * path : ""
 * name : ""
 * size : 0
 * </p>
 */

public class ChooseResult {
    public String path;
    public String name;
    /**
     * size is a long, so values beyond the int range fit.
     */
    public long size;
}
