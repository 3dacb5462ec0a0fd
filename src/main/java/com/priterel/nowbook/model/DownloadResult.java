package com.priterel.nowbook.model;

/**
 * desc :
 * <p>
 * status : 0
 * progress : 0
 * filePath : ""
 * </p>
 */

public class DownloadResult {
    /**
     * 正在下载开关量
     */
    public static final int DOWNLOAD_ING = 1;

    /**
     * 下载完成开关量
     */
    public static final int DOWNLOAD_COMPLETE = 2;

    /**
     * 下载出错开关量
     */
    public static final int DOWNLOAD_ERROR = -1;

    /**
     * 文件已经存在
     */
    public static final int DOWNLOAD_FILE_EXIST = -2;

    /**
     * An unset status reads 0, which is not a code here but equals DownloadParam.DOWNLOAD_START.
     */
    public int status;
    public float progress;
    public String filePath;
}
