/*
 * A bottom play bar that inflates its own layout, stays hidden until one of the two setBarView
 * overloads fills it, and then shows title, duration, cover and a circular progress ring. With a
 * SongEntity (normal mode) it reads the live music service and refreshes the ring each second
 * through a Handler. With a SongInfo (record mode) it shows that record's saved progress and the
 * play icon. Clicks either broadcast play, pause or hide actions, or open the page whose URL is
 * stored in the clicked view's tag. The owner calls release to stop the once-per-second progress
 * updates, and animExit/animEnter slide a given view by 50dp.
 */
package com.priterel.nowbook.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.nowbook.MyMusicService;
import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.model.SongEntity;
import com.priterel.nowbook.model.SongInfo;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DisplayUtils;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;

public class PlayBarView extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private ImageView arbumIv;
    private ImageView closeIv;
    private ImageView openIv;
    private RelativeLayout mPlayRly;
    private RelativeLayout root_rly;
    private LinearLayout title_lly;
    private ImageView playPauseIv;
    private TextView titleTv;
    private TextView artistTv;
    private CircleProgressView circleProgressView;
    private Context context;
    /**
     * Mode values stored in play_type; onClick branches on them.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_RECODE = 1;
    /**
     * Set by whichever setBarView overload ran last.
     */
    private int play_type;
    /**
     * Re-read from BasicConfig on each setBarView call and used by progressRunable, which may run
     * later.
     */
    MyMusicService musicService;
    private Handler mHander = new Handler();
    private AnimatorSet animSetExit;
    private AnimatorSet animSetEnter;


    public PlayBarView(Context context) {
        this(context, null);
    }

    public PlayBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_play_bar, null);
        closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
        arbumIv = (ImageView) rootView.findViewById(R.id.arbum_iv);
        title_lly = (LinearLayout) rootView.findViewById(R.id.title_lly);
        root_rly = (RelativeLayout) rootView.findViewById(R.id.root_rly);
        openIv = (ImageView) rootView.findViewById(R.id.open_iv);
        mPlayRly = (RelativeLayout) rootView.findViewById(R.id.play_rly);
        playPauseIv = (ImageView) rootView.findViewById(R.id.play_pause_iv);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        artistTv = (TextView) rootView.findViewById(R.id.artist_tv);
        circleProgressView = (CircleProgressView) rootView.findViewById(R.id.progress_view);

        // The bar starts hidden; only a successful setBarView call makes it visible.
        rootView.setVisibility(GONE);
        initListener();
        addView(rootView);
    }

    /**
     * Nothing is shown unless both the music service and the entity are present; the title follows
     * the language setting from DataManager.
     */
    public void setBarView(boolean isFinishEvent, SongEntity entity) {
        play_type = TYPE_NORMAL;
        musicService = BasicConfig.getInstance().getMusicService();
        if (musicService != null && entity != null) {
            rootView.setVisibility(VISIBLE);

            if (!DataManager.getInstance().isZhLanguage()) {
                titleTv.setText(entity.title);
            } else {
                titleTv.setText(entity.title_zh);
            }
            artistTv.setText(ClientUtils.formatDuration(musicService.getMediaPlayer().getDuration()));
            // Fraction of the track played, from the live player: 30000 ms into a 120000 ms track
            // gives 0.25.
            float progress = ((float) musicService.getMediaPlayer().getCurrentPosition()) / musicService.getMediaPlayer().getDuration();

            ImageManager.getInstance().displayImage(entity.logo, arbumIv, ImageOptions.getInstance(), R.mipmap.ic_default);
            circleProgressView.setProgress(progress);
            // While playing, the pause icon is shown, closing is hidden and the ring is updated
            // every second; when paused, updates stop and the close button appears.
            if (BasicConfig.getInstance().getMusicService().isPlaying()) {
                playPauseIv.setImageResource(R.mipmap.icon_pause_orange);
                closeIv.setVisibility(View.GONE);
                startRunnable();
            } else {
                removeRunnable();
                playPauseIv.setImageResource(R.mipmap.icon_play_orange);
                closeIv.setVisibility(View.VISIBLE);
                // A finished track shows a full ring, whatever position the player reports.
                if (BasicConfig.getInstance().getMusicService().getCompleted()) {
                    circleProgressView.setProgress(1);
                }
            }

            // These tags are read back in onClick to find the page URL; views without a SongEntity
            // tag do nothing when clicked in this mode.
            openIv.setTag(entity);
            root_rly.setTag(entity);
        }

    }

    /**
     * Record mode uses only the saved SongInfo, not the player: the progress is the stored value
     * and the play icon is always shown.
     */
    public void setBarView(final SongInfo info) {
        play_type = TYPE_RECODE;
        musicService = BasicConfig.getInstance().getMusicService();
        if (info != null) {
            rootView.setVisibility(VISIBLE);
            titleTv.setText(info.album_title);

            if (!DataManager.getInstance().isZhLanguage()) {
                titleTv.setText(info.song_name);
            } else {
                titleTv.setText(info.song_name_zh);
            }
            artistTv.setText(ClientUtils.formatDuration(info.totalDuration));


            ImageManager.getInstance().displayImage(info.pic_radio, arbumIv, ImageOptions.getInstance(), R.mipmap.ic_default);
            playPauseIv.setImageResource(R.mipmap.icon_play_orange);
            closeIv.setVisibility(View.VISIBLE);

            circleProgressView.setProgress(info.progress);
            openIv.setTag(info);
            root_rly.setTag(info);
            // The play area and button also carry the record, because in record mode their clicks
            // open the detail page instead of toggling playback.
            mPlayRly.setTag(info);
            playPauseIv.setTag(info);


        }
    }

    private void initListener() {
        closeIv.setOnClickListener(this);
        openIv.setOnClickListener(this);
        playPauseIv.setOnClickListener(this);
        mPlayRly.setOnClickListener(this);
        root_rly.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Closing saves the hide preference and sends both the hide and the cancel broadcasts, in
        // that order.
        if (view == closeIv) {
            AppPreferences.getInstance().setShowPlaybar(false);
            sendPlayBarHideBC();
            sendCancelBC();

        } else if (view == playPauseIv || view == mPlayRly) {
            // A now-playing page opened (DataManager) makes clicks behave as in TYPE_NORMAL even for a stored
            // SongInfo. Play or pause is sent as a broadcast, chosen from the service's current
            // state.
            if (play_type == TYPE_NORMAL || DataManager.getInstance().isNowPlayingOpened()) {
                // With no service there is no state to toggle, so the click is dropped.
                if (BasicConfig.getInstance().getMusicService() == null) {
                    return;
                }
                if (BasicConfig.getInstance().getMusicService().isPlaying()) {
                    sendMusicOpretionBC("com.voice.book..pause");
                } else {
                    sendMusicOpretionBC("com.voice.book.play");
                }
            } else if (play_type == TYPE_RECODE) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof SongInfo) {
                    toDetailPage(((SongInfo) tag).pageUrl, JsonUtil.toJson(tag));
                }
            }

        } else if (view == openIv || view == arbumIv || view == title_lly || view == root_rly) {
            // Same mode test as above: an open now-playing page sends clicks to the SongEntity
            // path, and any SongInfo tag is then ignored.
            if (play_type == TYPE_NORMAL || DataManager.getInstance().isNowPlayingOpened()) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof SongEntity) {
                    toDetailPage(((SongEntity) tag).pageUrl, null);
                }
            } else if (play_type == TYPE_RECODE) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof SongInfo) {
                    toDetailPage(((SongInfo) tag).pageUrl, JsonUtil.toJson(tag));
                }
            }
        }
    }

    public void sendPlayBarHideBC() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.PLAYBARVIEW_HIDE_BC");
        context.sendBroadcast(intent);
    }

    public void sendCancelBC() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.NOTIFYCANCEL_BC");
        context.sendBroadcast(intent);
    }

    /**
     * Opens the URL on the current activity; any exception is caught and shown to the user as a
     * centered toast.
     */
    private void toDetailPage(String url, String extra) {
        try {
            IntentUtil.openBlankPage(BasicConfig.getInstance().getCurrentActivity(), url);
        } catch (Exception e) {
            ToastUtils.showCenteredMessage("打开播放页失败");
            LogUtils.logInfo("PlayBarView", "toBlankActivity fail : " + e);
        }
    }

    /**
     * Playback control goes through a broadcast with the given action, not through direct calls on
     * the service.
     */
    public void sendMusicOpretionBC(String action) {

        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Polls the player once per second. At 0.99 or more it shows a full ring and stops
     * rescheduling, so 59500 ms of 60000 ms (0.9917) shows as 1.
     */
    Runnable progressRunable = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips rescheduling, so updates end once the service or player is
            // gone.
            if (musicService == null || (musicService != null && musicService.getMediaPlayer() == null)) {
                return;
            }
            float progress = ((float) musicService.getMediaPlayer().getCurrentPosition()) / musicService.getMediaPlayer().getDuration();
            if (progress >= 0.99) {
                progress = 1;
                mHander.removeCallbacks(this);
            } else {
                mHander.postDelayed(this, 1000);
            }
            circleProgressView.setProgress(progress);
        }
    };

    /**
     * Posts right away, so the first update comes without the one-second delay.
     */
    private void startRunnable() {
        if (mHander != null) {
            mHander.post(progressRunable);
        }
    }

    private void removeRunnable() {
        if (mHander != null) {
            mHander.removeCallbacks(progressRunable);
        }
    }

    /**
     * Stops the progress updates in the same way as removeRunnable, but can be called from
     * outside.
     */
    public void release() {
        if (mHander != null) {
            mHander.removeCallbacks(progressRunable);
        }
    }

    /**
     * Slides the view from its place down by 50dp over 500 ms with deceleration, and sets it to
     * GONE when the animation ends.
     */
    public void animExit(final View view) {

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0f, DisplayUtils.getInstance().dpToPx(50));

        animSetExit = new AnimatorSet();
        animSetExit.setDuration(500);
        animSetExit.setInterpolator(new DecelerateInterpolator());
        animSetExit.play(anim);
        animSetExit.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSetExit.start();
    }

    /**
     * Reverse of animExit: the view starts 50dp down and moves back to 0 over 500 ms, and it is
     * set to VISIBLE only when the slide ends.
     */
    public void animEnter(final View view) {

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", DisplayUtils.getInstance().dpToPx(50), 0f);

        animSetEnter = new AnimatorSet();
        animSetEnter.setDuration(500);
        animSetEnter.setInterpolator(new DecelerateInterpolator());
        animSetEnter.play(anim);
        animSetEnter.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSetEnter.start();
    }
}
