package com.priterel.nowbook.ali;

import com.priterel.nowbook.model.BaseEntity;

/**
 * Token response; sts holds the temporary credentials that createOssClient uses to build the OSS
 * client.
 */
public class AliDownloadBean extends BaseEntity {

    public String ossKey;
    public String secret;
    public Sts sts;


    public class Sts {
        public String accessKeyId;
        public String accessKeySecret;
        public String expiration;
        public String securityToken;
    }

    @Override
    public String toString() {
        return "AliDownloadBean{" +
                "ossKey='" + ossKey + '\'' +
                ", secret='" + secret + '\'' +
                ", sts='" + sts + '\'' +
                '}';
    }
}
