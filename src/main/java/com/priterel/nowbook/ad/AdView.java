/*
 * Splash-screen ad view that inflates an image area with a skip button, loads a
 * LaunchImageEntity's image through Glide and reports what happens to an AdViewListener. After
 * setAdBean, a successful load shows the image and starts a 3-second timer that reports
 * onAdTimeout unless a click came first. A failed load or a null bean reports onAdTimeout at once.
 * The first click on the image or the skip button reports onAdClicked or onSkipClicked and makes
 * both non-clickable.
 */
package com.priterel.nowbook.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priterel.nowbook.R;
import com.priterel.nowbook.model.LaunchImageEntity;
import com.priterel.nowbook.utils.LogUtils;

public class AdView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private RelativeLayout adRoot;

    private ImageView adImage;

    private TextView skipButton;

    private AdViewListener listener;

    private LaunchImageEntity adBean;

    /**
     * Set by either click while a listener is present; it stops the pending timeout from also
     * reporting a clicked ad as timed out.
     */
    private boolean clicked = false;

    public AdView(Context context) {
        super(context);
        initView(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here. The layout is inflated with this view as parent and
     * attached, which is why its children can be found with findViewById right after.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_adview, this);
        adRoot = (RelativeLayout) findViewById(R.id.ad_image_rl);
        adImage = (ImageView) findViewById(R.id.ad_iv);
        skipButton = (TextView) findViewById(R.id.skip_btn);

        adRoot.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    /**
     * The listener is read when each Glide callback fires, not when this is called. A listener set
     * after setAdBean but before the load finishes still receives the events.
     */
    public void setAdBean(final LaunchImageEntity adBean) {
        if (adBean != null) {
            this.adBean = adBean;
            Glide.with(context).load(adBean.image)//图片地址
                    .asBitmap()//强制Glide加载静态图片
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // onAdLoaded is reported before the bitmap is placed and the view made
                            // visible.
                            if (listener != null) {
                                listener.onAdLoaded(AdView.this.adBean);
                            }
                            adImage.setImageBitmap(bitmap);
                            setVisibility(View.VISIBLE);
                            // The 3000 ms delay starts only once the image is ready, so a slow
                            // download lengthens the total time on screen.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null && !clicked) {
                                        listener.onAdTimeout(AdView.this.adBean);
                                    }

                                }
                            }, 3000);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed load is reported as a timeout right away, the same event a
                            // shown ad gives when its time runs out.
                            if (listener != null) {
                                listener.onAdTimeout(AdView.this.adBean);
                            }
                            if (e != null) {
                                LogUtils.logInfo("AdView", "AdView error =" + e.toString());
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onAdTimeout(null);
            }
        }
    }


    public void setAdViewListener(AdViewListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == adRoot) {
            if (listener != null) {
                clicked = true;
                listener.onAdClicked(adBean);
            }
        } else if (v == skipButton) {
            if (listener != null) {
                clicked = true;
                listener.onSkipClicked(adBean);
            }
        }
        // Runs for every click, even without a listener, so the first click on either target turns
        // both off.
        adRoot.setClickable(false);
        skipButton.setClickable(false);
    }

    /**
     * 开屏页广告显示回调接口
     */
    public interface AdViewListener {
        void onAdLoaded(final LaunchImageEntity adBean);

        void onAdClicked(final LaunchImageEntity adBean);

        void onAdTimeout(final LaunchImageEntity adBean);

        void onSkipClicked(final LaunchImageEntity adBean);
    }
}
