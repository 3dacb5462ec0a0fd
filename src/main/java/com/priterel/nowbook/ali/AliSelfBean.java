/*
 * Download state for one book, held live in AliService's cache and saved as JSON in the
 * completed-books list. parse copies only bookKey, url, image and title; webAppId is not kept, and
 * the other fields are filled in as the download runs.
 */
package com.priterel.nowbook.ali;

import com.priterel.nowbook.model.BaseEntity;

public class AliSelfBean extends BaseEntity {


    public String bookKey;
    public String url;
    public String image;
    public String title;
    public AliDownloadBean.Sts sts;
    public String ossKey;
    public String secret;
    public int status;
    public double speed;
    public double progress;
    public double startTime;
    public double endTime;
    public String path;
    public double size;

    public static AliSelfBean parse(AliDownloadParam aliDownloadParam) {
        AliSelfBean aliSelfBean = new AliSelfBean();
        aliSelfBean.bookKey = aliDownloadParam.bookKey;
        aliSelfBean.url = aliDownloadParam.url;
        aliSelfBean.image = aliDownloadParam.image;
        aliSelfBean.title = aliDownloadParam.title;
        return aliSelfBean;
    }
}
