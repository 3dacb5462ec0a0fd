package com.priterel.nowbook.model;

/**
 * desc : download params
 * <p>
 * id  : "" 音频网络地址（id标识） Url JS离线
 * url : "" 网络地址
 * md5 : "" md校验
 * </p>
 */

public class DownloadParam {
    /**
     * 开始下载开关量
     */
    public static final int DOWNLOAD_START = 0;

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
    public static final int DOWNLOAD_FILE_EXSIT = -2;


    /**
     * The status codes above match DownloadResult's (1, 2, -1, -2); DOWNLOAD_START, 0, exists only
     * in this class.
     */
    public String id;
    public String url;
    public String md5;
}
