/*
 * OSS endpoint, overridable by the nowbook.backend property, and the book bucket.
 */
package com.priterel.nowbook.ali;

public class AliConfig {
    public static final String END_POINT ="oss-cn-hongkong.aliyuncs.com";

    public static final String BUCKET_NAME ="nowbook-info";

}
