/*
 * Declares the backend calls as a Retrofit service: each method takes its address through @Url,
 * which replaces the Retrofit base URL when it is absolute, and returns an RxJava Observable whose
 * JSON body the Retrofit's converter maps to the named response type, such as version info, file
 * MD5 lists or download details.
 */
package com.priterel.nowbook.imageload;

import com.priterel.nowbook.ali.AliDownloadBean;
import com.priterel.nowbook.model.BaseEntity;
import com.priterel.nowbook.model.FileMd5ListRes;
import com.priterel.nowbook.model.HtmlVersionInfoRes;
import com.priterel.nowbook.model.LaunchImageEntityRes;
import com.priterel.nowbook.model.VersionInfoRes;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Calling a method sends nothing; the request goes out when the Observable is subscribed, and
 * postForm sends its five values as url-encoded form fields in the body.
 */
public interface AppApi {
	/*
     * 获取启动图信息
     */
    @GET
    Observable<LaunchImageEntityRes> getLaunchImage(@Url String url);
    /*
     * post form
     */
    @FormUrlEncoded
    @POST
    Observable<BaseEntity> postForm(@Url String url, @Field("openId") String openId,
                                               @Field("session") String session,
                                               @Field("clientType") String clientType,
                                               @Field("deviceId") String deviceId,
                                               @Field("appId") String appId
    );
    /*
     * 获取客户端最新版本信息
     */
    @GET
    Observable<VersionInfoRes> getVersionInfo(@Url String url);
    /*
     * 获取前端最新版本信息
     */
    @GET
    Observable<HtmlVersionInfoRes> getHtmlVersionInfo(@Url String url);
    /*
     * 获取文件列表md5
     */
    @GET
    Observable<FileMd5ListRes> getFileMd5List(@Url String url);
    /*
     * 获取阿里下载信息
     */
    @GET
    Observable<AliDownloadBean> getAliDownloadInfo(@Url String url);

}
