/*
 * Plays one video in a full player with a choice of clarities and reports back by broadcast. The
 * Videos to play come from the static currentVideos set by start, or from an EXTRA_BEAN extra that
 * takes its place; with neither, the screen shows an error and closes. setupPlayer builds the
 * controller, starts at the default clarity's stored time, and then broadcasts a pause. Leaving by
 * back, including after the trial period ends, broadcasts how far playback got as a fraction of
 * the duration.
 */
package com.priterel.nowbook.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.priterel.nowbook.R;
import com.priterel.nowbook.model.VideoInfo;
import com.priterel.nowbook.model.Videos;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.List;

public class ChangeClarityActivity extends BaseActivity {

    private NiceVideoPlayer videoPlayer;
    /**
     * Static so start can pass the Videos without serialising them. onDestroy clears it, so it is
     * valid only while this screen is alive.
     */
    public static Videos currentVideos  ;

    public static void start(Context context, Videos videos){
        currentVideos = videos;
        IntentUtil.startActivitySlideRight(context,new Intent(context,ChangeClarityActivity.class));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_clarity);
        // An EXTRA_BEAN extra, when present, overrides whatever start stored.
        if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable("EXTRA_BEAN") != null){
            currentVideos = (Videos) getIntent().getExtras().getSerializable("EXTRA_BEAN");
        }
        if (currentVideos != null) {
            setupPlayer();
        } else {
            ToastUtils.showCenteredMessage("獲取播放信息出錯");
            finish();
        }

    }

    private void setupPlayer() {
        videoPlayer = findViewById(R.id.nice_video_player);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        videoPlayer.setActivity(this);

        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(""+currentVideos.title);
        controller.setLenght(0);
        // One index selects both the clarity shown in the controller and the entry whose
        // currentTime is the start position. This works because buildClarityList keeps the order
        // of currentVideos.videos.
        int index =findDefaultDpiIndex();
        controller.setClarity(buildClarityList(),index);
        controller.setTrySeeDuration(currentVideos.trySeeDuration);
        controller.setCurrentDuration(currentVideos.videos.get(index).currentTime);
        controller.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When the trial period ends, the TRYSEE_END broadcast goes out first, and then the screen
        // is left as if back were pressed.
        controller.setTrySeeListener(new TxVideoPlayerController.TrySeeListener() {
            @Override
            public void onTrySeeEnd() {
                sendTrySeeEndBroadcast();
                onBackPressed();
            }
        });
        LogUtils.logInfo("ChangeClarityActivity","currentVideos.logo : "+currentVideos.logo);
        com.bumptech.glide.Glide.with(this)
                .load(currentVideos.logo)
                .crossFade()
                .into(controller.imageView());
        videoPlayer.setController(controller);
        videoPlayer.start(currentVideos.videos.get(index).currentTime);
        sendPauseBroadcast();
    }

    public void sendPauseBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book..pause");
        sendBroadcast(intent);
    }

    /**
     * Maps each VideoInfo to a Clarity holding its URL, dpi description and dpi, in list order.
     */
    public List<Clarity> buildClarityList() {
        List<Clarity> mClarityList = new ArrayList<>();
        for (VideoInfo videoInfo:currentVideos.videos) {
            Clarity clarity = new Clarity();
            clarity.videoUrl=videoInfo.url;
            clarity.grade=videoInfo.dpiDes;
            clarity.p=videoInfo.dpi;
            mClarityList.add(clarity);
        }
        return mClarityList;
    }

    /**
     * Returns the first entry whose dpi equals defaultDpi, or 0 when none matches. With dpis 480
     * and 720 and a defaultDpi of 720 it returns 1; with a defaultDpi of 1080 it returns 0.
     */
    public int findDefaultDpiIndex(){
        for(int i=0;i<currentVideos.videos.size();i++){
            if(currentVideos.videos.get(i).dpi.equals(currentVideos.defaultDpi)){
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released once the screen stops, after onBackPressed has already read the
        // progress.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // When the player manager handles the back press itself, nothing is broadcast and the
        // screen stays.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        // Progress is read before super finishes the screen, while the player still holds its
        // position.
        sendProgressBroadcast(getPlayProgress());
        super.onBackPressed();
    }

    public void sendProgressBroadcast(float progress){
        Intent intent = new Intent();
        intent.setAction("com.voice.book.video.progress");
        intent.putExtra("EXTRA_PARAM1",progress);
        sendBroadcast(intent);
    }


    public void sendTrySeeEndBroadcast() {
        LogUtils.logInfo("ChangeClarityActivity","sendTrySeeEndBroadcast -- > ");
        Intent intent = new Intent();
        intent.setAction("com.voice.book.TRYSEE_END");
        sendBroadcast(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Videos, so a later start must supply new data.
        currentVideos = null;
    }

    /**
     * Divides position by duration: 30000 of 120000 ms gives 0.25. It returns 0 when there is no
     * player or the duration is zero, which also avoids dividing by zero.
     */
    public float getPlayProgress(){
        if(videoPlayer == null || videoPlayer.getDuration() == 0){
            return 0;
        }
        return (float)videoPlayer.getCurrentPosition()/videoPlayer.getDuration();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logInfo("ChangeClarityActivity","onConfigurationChanged : "+newConfig.orientation);
        // Portrait exits full screen and landscape enters it. Other orientations do nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoPlayer!=null){
                videoPlayer.exitFullScreen(true);
            }
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (videoPlayer!=null){
                videoPlayer.enterFullScreen(true);
            }
        }
    }
}
