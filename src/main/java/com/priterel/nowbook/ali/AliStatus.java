/*
 * Status codes stored in AliSelfBean.status through AliService.setDownLoadStatus. A queued book
 * normally moves through Waiting, GETToken, DownloadStart, DownloadSuccess, UnZip and Complete;
 * ErrorRepeat marks an item already queued.
 */
package com.priterel.nowbook.ali;

public class AliStatus {
    public static final int EpubStateError = 100;
    public static final int EpubStateWaiting = 1;
    public static final int EpubStateErrorRepeat = 11;
    public static final int EpubStateComplete = 9;
    public static final int EpubStateGETToken = 2;
    public static final int EpubStateGETTokenFail = 3;
    public static final int EpubStateDownloadStart = 4;
    public static final int EpubStateDownloadError = 6;
    public static final int EpubStateDownloadSuccess = 5;
    public static final int EpubStateUnZip = 7;
    public static final int EpubStateUnZipError = 8;
    public static final int EpubStateErrorNotExists = 10;


}
