/*
 * Loads images into ImageViews through Glide, from the instance returned by getInstance. The
 * displayImage overloads all lead to displayImageWithOptions, which skips views whose Activity is
 * finishing or destroyed, picks the model (the URL, or a resource id when the URL is empty),
 * applies caching, transformation and placeholders, then sets the bitmap itself, optionally as a
 * circle, before calling the listeners. loadOriginal plays a GIF into a view, loadBitmap hands a
 * decoded bitmap to a listener, and isGif tests a URL's suffix.
 */
package com.priterel.nowbook.imageload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.listener.ResponseErrorListener;
import com.priterel.nowbook.listener.ResponseListener;
import com.priterel.nowbook.utils.EmptyUtils;
import com.priterel.nowbook.utils.LogUtils;

public class ImageManager {

    protected static ImageManager instance;

    private static final String TAG = "ImageManager";

    /**
     * Shared by every displayImageWithOptions request; both callbacks return false, so Glide still
     * passes the bitmap or the failure on to the target.
     */
    private com.bumptech.glide.request.RequestListener<Object, Bitmap> requestListener = new com.bumptech.glide.request.RequestListener<Object, Bitmap>() {
        @Override
        public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            LogUtils.logError(TAG, "onException: " + e);
            LogUtils.logError(TAG, "onException: url=" + model+" isrun="+target.getRequest().isRunning());
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Written only when the SD-card check passes; it shows whether the bitmap came from
            // the memory cache.
            if (BasicConfig.getInstance().isSdCardAvailable()) {
                LogUtils.logDebug(TAG, "isFromMemoryCache: " + isFromMemoryCache + " model= " + model);
            }
            return false;
        }

    };

    protected ImageManager(){
    }

    public synchronized static ImageManager getInstance(){
        if (instance == null){
            instance = new ImageManager();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, ImageOptions imageOptions, int defResId){
        displayImage(url,imageView,imageOptions,defResId,false);
    }

    public void displayImage(String url, ImageView imageView, ImageOptions imageOptions, int defResId, boolean isCircle){
        displayImage(url, imageView, imageOptions, defResId, isCircle, false);
    }

    /**
     * defResId serves as both loading and error image, with no listeners or transformation; the
     * shorter overloads add isCircle false and isCached false.
     */
    public void displayImage(String url, ImageView imageView, ImageOptions imageOptions, int defResId, boolean isCircle, boolean isCached){
        displayImageWithOptions(url,imageView,imageOptions,defResId,defResId,null,null,isCached,null,isCircle);
    }



    /**
     * Does nothing for a null view; the listeners and transformation are optional, and resource
     * ids of 0 or less count as absent.
     */
    public void displayImageWithOptions(String url, ImageView imageView,
                                        ImageOptions imageOptions, int loadingResId, int errorResId,
                                        final ResponseListener responseListener,
                                        final ResponseErrorListener errorListener,
                                        boolean isCached, Transformation transformation, boolean isCircle){

        //如果页面销毁，不做任何操作
        if (imageView == null) {
            return;
        }
        // Glide rejects loads for a destroyed Activity, so finishing or destroyed pages return
        // early; isDestroyed exists only from API 17, so older versions check only isFinishing.
        if (imageView.getContext() instanceof Activity) {
            if (((Activity) imageView.getContext()).isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) imageView.getContext()).isDestroyed()) {
                return;
            }
        }

        // Typed Object because Glide takes either a URL string or an Integer resource id as the
        // model.
        Object finalurl  = null;
        if (EmptyUtils.isEmpty(url)) {
            // With an empty URL the error image wins: errorResId 7 and loadingResId 3 loads
            // resource 7; with both at 0 the listener gets null and nothing is loaded.
            if (errorResId > 0) {//加载错误
                finalurl = errorResId;
            } else {//加载中默认图
                if (loadingResId > 0) {
                    finalurl = loadingResId;
                } else {
                    LogUtils.logError(TAG, "loadImage url is empty and blankbitmap <=0 && loadingbitmap <= 0  无法显示  return");
                    if(responseListener!=null){
                        responseListener.onResponse(null);
                    }
                    return;

                }
            }
        } else {//url不为空正常情况
            finalurl = url;
        }

        com.bumptech.glide.BitmapRequestBuilder<Object, Bitmap> builder = null;
        // isCached false turns off Glide's disk cache for this load, while the memory cache still
        // applies; true stores both the source and the transformed bitmap on disk.
        if(!isCached) {
            builder = Glide.with(imageView.getContext())
                    .load(finalurl)
                    .asBitmap()
                    .listener(requestListener)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

        }else {
            builder = Glide.with(imageView.getContext())
                    .load(finalurl)
                    .asBitmap()
                    .listener(requestListener)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        if(transformation != null) {
            builder.transform(transformation);
        }

        builder.dontAnimate();
        if (loadingResId > 0) {
            builder.placeholder(loadingResId);
        }
        if( errorResId > 0) {
            builder.error(errorResId);
        }
        // The target overrides setResource so this code sets the image itself, as a circle when
        // asked, and tells responseListener only after the view is updated.
        builder.into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView){
            @Override
            public void setResource(Bitmap resource) {
                if (isCircle){
                    RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(),resource);
                    circle.setCircular(true);
                    setImageSafely(imageView,circle);
                }else{
                    imageView.setImageBitmap(resource);
                }
                if(responseListener!=null){
                    responseListener.onResponse(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception ex,Drawable drawable) {
                LogUtils.logDebug(TAG, "onLoadFailed:" + ex);

                // Circular loads ignore Glide's drawable and show a circle of R.mipmap.ic_default;
                // others show what Glide passes, which is the error image when errorResId > 0.
                if (isCircle){
                    RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), BitmapFactory.decodeResource(imageView.getResources(),R.mipmap.ic_default));
                    circle.setCircular(true);
                    setImageSafely(imageView,circle);
                }else{
                    setImageSafely(imageView, drawable);
                }
                if(errorListener!=null){
                    errorListener.onErrorResponse(ex);
                }
            }
        });

    }

    public void setImageSafely(ImageView imageView, Drawable drawable){
        try {
            imageView.setImageDrawable(drawable);
        }catch (Exception e){
            LogUtils.logError(TAG,"safeSetImageView error="+e.getMessage());
        }
    }

    /**
     * Glide is bound to the context argument, while the lifecycle check uses the view's context;
     * asGif decodes the model as an animated GIF and SOURCE keeps only the original bytes on disk.
     */
    public void loadOriginal(Context context, Object url, ImageView imageView){
        //如果页面销毁，不做任何操作
        if (imageView == null) {
            return;
        }
        if (imageView.getContext() instanceof Activity) {
            if (((Activity) imageView.getContext()).isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) imageView.getContext()).isDestroyed()) {
                return;
            }
        }
        Glide.with(context)
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * An empty URL returns without a callback, and there is no failure callback, so
     * responseListener hears only of a successful decode at the bitmap's original size.
     */
    public void loadBitmap(Context context, String url, final ResponseListener responseListener){
        if(EmptyUtils.isEmpty(url)){
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        if(responseListener!=null){
                            responseListener.onResponse(resource);
                        }
                    }
                });
    }

    public static boolean isGif(String url){
        if(url == null) {
            return false;
        }
        // Case-sensitive suffix test: a.gif gives true, while a.GIF and a.gif?v=1 give false.
        return url.endsWith(".gif");
    }
}
