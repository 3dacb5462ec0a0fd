/*
 * Fetches launch-screen ad entries from a remote service, stores them as JSON in app preferences,
 * and later picks one at random from the stored entries whose time window covers the current
 * moment. fetchLaunchImage issues the request on an IO thread and handles the reply on the main
 * thread. An empty reply or an error calls Callback.onNoAd; otherwise handleLaunchImages signals
 * onAdReady, saves the list and preloads the image of the first valid entry through Glide.
 * isAdValid and parseDate supply the time-window check shared by that preload and pickRandomAd.
 */
package com.priterel.nowbook.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.AppApi;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.imageload.RequestParams;
import com.priterel.nowbook.listener.ResponseListener;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.model.LaunchImageEntity;
import com.priterel.nowbook.model.LaunchImageEntityRes;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.EmptyUtils;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AdController {

    private boolean requesting = false;

    private boolean firstLaunch = true;

    private boolean adShown = false;

    private boolean skipped = false;

    /**
     * Preferences key under which saveAdInfo writes and getSavedAds reads the ad list as JSON.
     */
    private static String adInfoKey = "key_adinfo";

    private AdController() {

    }

    /**
     * Holder-class idiom: the single instance is created when InstanceHolder is first initialized,
     * which the JVM does once, on the first call here.
     */
    public static AdController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 请求启动页广告.
     */
    private void requestLaunchImages(final Callback callback) {
        // The parameters are serialized with toQueryString and appended to the endpoint. The call
        // then runs on an IO scheduler, with results delivered on the Android main thread.
        RequestParams mParams = new RequestParams();
        mParams.put("appId", "YOUR_APP_ID");
        HttpManager.getInstance().createService(AppApi.class).getLaunchImage("https://api.launch-service.example/api/app/launchImages" + mParams.toQueryString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new HttpResult() {
            @Override
            public void onResponse(Object object) {
                // The reply arrives as Object and is cast to LaunchImageEntityRes; a reply of
                // another type would throw here.
                handleResponse((LaunchImageEntityRes) object);
            }

            public void handleResponse(LaunchImageEntityRes launchImageEntityRes) {
                LogUtils.logInfo("AdController", "getLaunchImage launchImageEntityRes :" + (launchImageEntityRes == null ? "null" : launchImageEntityRes.toString()));
                // A null reply, null data and an empty list all count as no ad.
                if (launchImageEntityRes != null && launchImageEntityRes.data != null && launchImageEntityRes.data.size() > 0) {
                    handleLaunchImages(launchImageEntityRes.data, callback);
                } else {
                    callback.onNoAd();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.logInfo("AdController", "getLaunchImage e : " + e);
                // Any request failure also ends in onNoAd after being logged.
                callback.onNoAd();
            }
        });

    }

    public void fetchLaunchImage(Callback callback) {
        requestLaunchImages(callback);
    }

    private void handleLaunchImages(List<LaunchImageEntity> launchImageEntities, final Callback callback) {
        // onAdReady is signalled with null before saving, so the callback learns only that ads
        // exist, not which one.
        callback.onAdReady(null);
        saveAdInfo(launchImageEntities);
        if (launchImageEntities != null && launchImageEntities.size() > 0) {
            // Only the first entry passing isAdValid is considered: the loop returns after it even
            // when its image is empty, and the loaded bitmap goes to a listener whose onResponse
            // is empty.
            for (LaunchImageEntity entity : launchImageEntities) {
                if (isAdValid(entity)) {
                    if (!EmptyUtils.isEmpty(entity.image)) {
                        loadImage(BasicConfig.getInstance().getContext(), entity.image,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(Object response) {
                                    }
                                });
                    }
                    return;//只加载第一个有效广告
                }
            }
        }
    }

    public void loadImage(Context context, String url, final ResponseListener listener) {
        // An empty URL returns without calling the listener. A failed load never reaches the
        // listener either, since only onResourceReady is overridden.
        if (EmptyUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url)
                .asBitmap()//强制Glide加载静态图片
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onResponse(bitmap);
                        }
                    }
                });
    }

    public boolean isAdShown() {
        return adShown;
    }

    /**
     * 保存到本地
     *
     * @param list
     */
    public void saveAdInfo(List<LaunchImageEntity> list) {
        // Overwrites any previous list under adInfoKey, so each new reply replaces the stored ads
        // entirely.
        AppPreferences.getInstance().putString(adInfoKey, JsonUtil.toJsonList(list));
    }

    /**
     * 从本地获取
     *
     * @return
     */
    public List<LaunchImageEntity> getSavedAds() {
        try {
            String savedJson = AppPreferences.getInstance().getString(adInfoKey);
            // Returns null, not an empty list, when nothing is stored or the stored JSON cannot be
            // parsed; the exception is only logged.
            if (!TextUtils.isEmpty(savedJson)) {
                List<LaunchImageEntity> list = new Gson().fromJson(savedJson, new com.google.gson.reflect.TypeToken<List<LaunchImageEntity>>() {
                }.getType());
                return list;
            }
        } catch (Exception e) {
            LogUtils.logError("HomeMoreCategoryCore", "getFavoriteCategorys exception : " + e);
        }
        return null;
    }

    /**
     * 取随机
     * @return
     */
    public LaunchImageEntity pickRandomAd() {
        // Filters the stored list by isAdValid at call time, so saved entries drop out once their
        // window ends. For example, with three stored entries of which two are valid, nextInt(2)
        // picks one of those two with equal chance; with none valid, null is returned.
        List<LaunchImageEntity> ads = getSavedAds();
        List<LaunchImageEntity> validAds = new ArrayList<>();
        if (ads != null && ads.size() > 0) {
            for (LaunchImageEntity entity : ads) {
                if (isAdValid(entity)) {
                    validAds.add(entity);
                }
            }
        }
        return validAds.size() > 0 ? validAds.get(new Random().nextInt(validAds.size())) : null;
    }

    public boolean isAdValid(LaunchImageEntity adBean) {
        boolean valid = false;
        // Both time fields must be non-empty and must parse with parseDate. An entry is valid when
        // its begin time is strictly before now and its end time is at or after now, compared in
        // milliseconds.
        if (adBean != null && !EmptyUtils.isEmpty(adBean.endTime) && !EmptyUtils.isEmpty(adBean.beginTime)) {
            Date endDate = parseDate(adBean.endTime);
            Date sinceDate = parseDate(adBean.beginTime);
            Date currentDate = new Date();
            // 时间格式不对时视为无效广告
            if (endDate != null && sinceDate != null
                    && endDate.getTime() >= currentDate.getTime() && sinceDate.getTime() < currentDate.getTime()) {
                valid = true;
            }
        }
        return valid;
    }

    public Date parseDate(String time) {
        // A new formatter is built on each call, using the device's default locale and time zone.
        // Input must match year-month-day hour:minute:second; a mismatch is logged and returns
        // null.
        SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = mFormatter.parse(time);
        } catch (ParseException e) {
            LogUtils.logError("AdController", "string2Date  ParseException");
        }
        return date;
    }

    private static class InstanceHolder {
        static AdController instance = new AdController();
    }

    public interface Callback {
        /**
         * The entity may be null, as handleLaunchImages passes null.
         */
        void onAdReady(LaunchImageEntity entity);

        void onNoAd();
    }
}
