/*
 * Serializable logo entry with an image url, a video url and an isVideo flag.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

public class LogoBean implements Serializable {
    public String url;
    public String videoUrl;
    public boolean isVideo;

    /**
     * Builds five image entries, each with isVideo false and no videoUrl. Even indexes 0, 2 and 4
     * get the first image address, and odd indexes 1 and 3 get the second.
     */
    public static LogoBean[] fetchData() {
        LogoBean[] logoBeans = new LogoBean[5];
        for (int i = 0; i < 5; i++) {
            LogoBean logoBean = new LogoBean();
            logoBean.isVideo = false;
            if (i % 2 == 0) {
                logoBean.url = "http://img.pptjia.com/image/20180117/f4b76385a3ccdbac48893cc6418806d5.jpg";
            } else {
                logoBean.url = "http://img3.imgtn.bdimg.com/it/u=2373144604,3573823380&fm=27&gp=0.jpg";
            }
            logoBeans[i] = logoBean;
        }

        return logoBeans;
    }
}
