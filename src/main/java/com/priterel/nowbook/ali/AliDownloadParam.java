/*
 * One queued book request, persisted with the queue as JSON and keyed by bookKey.
 */
package com.priterel.nowbook.ali;

public class AliDownloadParam {
    public String bookKey;
    public String image;
    public String title;
    public String url;
    public String webAppId;
}
