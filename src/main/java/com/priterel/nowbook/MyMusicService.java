/*
 * Runs audio playback as a bound and started service. Clients bind through LocalBinder, set
 * currentSong, then drive one PLMediaPlayer with play, startFromProgress, seekToProgress, pause,
 * resume and stop. Player callbacks update the preparing, prepared, seeking and completed flags
 * and report state to the rest of the app only by broadcasts carrying status codes, positions,
 * durations and buffer percents. A background HandlerThread runs PlaybackHandler, which rebuilds
 * the custom notification on each sendSongMessage and polls the position once a second while
 * polling is on. Start commands, audio focus changes and most notification buttons only produce
 * action broadcasts, while the headset, screen-off, notification-close and lock-video receivers
 * are registered in onCreate and removed in onDestroy.
 */
package com.priterel.nowbook;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.priterel.nowbook.Activity.LockScreenActivity;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.helpers.MediaButtonIntentReceiver;
import com.priterel.nowbook.htmlupdate.AppConfig;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.model.SongEntity;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyMusicService extends Service implements PLOnBufferingUpdateListener,
        PLOnCompletionListener, PLOnErrorListener, PLOnPreparedListener, PLOnSeekCompleteListener {
    /**
     * Created once in onCreate and reused for every track: each play or startFromProgress sets a
     * new data source on this same instance, and onDestroy releases it.
     */
    public PLMediaPlayer mediaPlayer;
    /**
     * Track that play and startFromProgress load, by its url and saved progress; also passed to
     * the notification and lock screen. Set it with setCurrentSong before calling play.
     */
    public SongEntity currentSong;
    private NotificationManager notificationManager;
    /**
     * Replaced by a fresh layout on every updateNotification; showNotification then wires click
     * intents onto it, so showNotification is only valid after updateNotification has assigned it.
     */
    private RemoteViews contentView;
    private NotificationManagerCompat mNotificationManager;

    /**
     * What codes for PlaybackHandler: 1001 rebuilds the notification from msg.obj, 1002 reads and
     * broadcasts the position once, 1003 is the polling tick that reschedules itself every second.
     */
    private static final int MUSIC_UPDATE_NOTIFICATION = 1001;
    private static final int MUSIC_POSITION_UPDATE = 1002;
    private static final int MUSIC_PROGRESS_UPDATE = 1003;

    /**
     * Cover URL whose load was last started; updateNotification compares against it to decide
     * whether to show the default image first, and the close receiver clears it.
     */
    String currentLogoUrl;
    private HandlerThread playerThread;
    /**
     * True from onCompletion until the next play or startFromProgress; while true, buffering
     * updates no longer broadcast status 1 or 2.
     */
    private boolean completed;

    private PlaybackHandler playbackHandler;

    public boolean autoPlay = false;

    private int seekMode = 0;
    private Handler mainHandler = new Handler();
    /**
     * Last positive duration read by the polling tick; used to pin the bar to the end on
     * completion and to keep the total on stop.
     */
    private long lastDuration;
    private NotificationTarget albumTarget;
    private boolean skipNextNotification;     //跳过下一次通知栏更新
    private String nowPlayingPage;
    NotificationChannel notificationChannel = null;
    private long lastPlayClickTime;// 上次点击播放按钮的时间
    private int restartCount;//重新播放次数
    private int lastStartId;

    /**
     * Fraction of the track, 0 to 1, to seek to once prepared; startPlayback seeks only when it is
     * above 0 and then resets it. Example: 0.25 on a 180000 duration seeks to 45000.
     */
    private float pendingProgress;
    private AudioManager audioManager;
    /**
     * Set only when focus is lost while playing, so only that case sends resume on the next focus
     * gain.
     */
    private boolean resumeAfterInterrupt;

    public List<SongEntity> playlist = new ArrayList<>();//播放列表

    //下面变量用于判断当前播放状态
    private boolean preparing = false;
    /**
     * preparing gates onBufferingUpdate, which ignores updates unless it is true. New sources,
     * seeks, completion and errors set it; resume and stop clear it. prepared and seeking together
     * pick which status a buffering update reports.
     */
    private boolean prepared = false;
    private boolean seeking = false;
    private boolean fromProgress = false;

    /**
     * Every focus change other than AUDIOFOCUS_GAIN is treated as a loss, transient or not. The
     * player is not paused directly here; only an interruption broadcast goes out, and a gain with
     * no earlier interruption sends nothing.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.logInfo("MyMusicService", "onAudioFocusChange focusChange " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 获取音频焦点
                if (resumeAfterInterrupt) {
                    broadcastAction("com.voice.book.resume");
                    resumeAfterInterrupt = false;
                }
            } else {
                // 失去音频焦点
                if (isPlaying()) {
                    resumeAfterInterrupt = true;
                    broadcastAction("com.voice.book.interruption");
                }
            }
        }
    };


    /**
     * Returned from every onBind, so all bound clients share this one service instance through
     * getService.
     */
    public LocalBinder binder = new LocalBinder();

    // 音频播放Binder
    public class LocalBinder extends Binder {
        public MyMusicService getService() {
            return MyMusicService.this;
        }
    }

    /**
     * Built with no looper argument, so it uses the looper of the thread creating the service, the
     * main thread; it handles no messages and only serves to post runnables there.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the service goes foreground at once with a blank notification on
        // channel book009 under id 1009; the player notification is separate, id 1999 on channel
        // default.
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("book009",
                    "知书", NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), "book009").build();
            startForeground(1009, notification);
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager = NotificationManagerCompat.from(this);


        // 注册耳机、锁屏、通知栏关闭及锁屏视频播放的监听
        registerHeadsetReceiver();
        registerScreenOffReceiver();
        registerNotifyCancelReceiver();
        registerLockVideoReceiver();

        // 后台线程，避免阻塞UI线程
        playerThread = new HandlerThread("MusicPlayerHandler",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Notification building and progress polling run on this thread's looper; start() must
        // come before getLooper, which returns a looper only for a started thread.
        playerThread.start();
        playbackHandler = new PlaybackHandler(this, playerThread.getLooper());

        // All five listeners point at this service, so the callbacks below drive the shared flags;
        // they are set before any data source is given.
        mediaPlayer = new PLMediaPlayer(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * Fetches AudioManager lazily on first use and asks for lasting music focus through
     * audioFocusListener. Called before each new source and on resume.
     */
    public void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    // 当Activity调用`startService(Intent)`的时候，会回调该方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Remembers the last startId and hands non-null intents to handleCommandIntent. Media
        // button intents are released only after their command has been handled. START_NOT_STICKY
        // means a killed service is not recreated until another start arrives.
        LogUtils.logInfo("MyMusicService", "Got new intent " + intent + ", startId = " + startId);
        lastStartId = startId;
        if (intent != null) {
            handleCommandIntent(intent);
        }
        if (intent != null && intent.getBooleanExtra("frommediabutton", false)) {
            MediaButtonIntentReceiver.completeWakefulIntent(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Only the com.sample.player.musicservicecommand action yields a command and NOISY flag; any
     * other action gives a null command and nothing is sent. Each recognised command maps to one
     * action broadcast; unknown ones are ignored.
     */
    private void handleCommandIntent(Intent intent) {
        String action = intent.getAction();

        final String command = "com.sample.player.musicservicecommand".equals(action) ? intent.getStringExtra("command") : null;
        final boolean noisy = "com.sample.player.musicservicecommand".equals(action) ? intent.getBooleanExtra("NOISY", false) : false;
        LogUtils.logInfo("MyMusicService", "handleCommandIntent: action = " + action + ", command = " + command);

        if ("next".equals(command)) {
            broadcastAction("com.voice.book.next");
        } else if ("previous".equals(command)) {
            broadcastAction("com.voice.book.previous");
        } else if ("togglepause".equals(command)) {
            // Reads the player state now: playing sends the pause action, anything else, including
            // an idle player, sends resume.
            if (isPlaying()) {
                broadcastAction("com.voice.book..pause");
            } else {
                broadcastAction("com.voice.book.resume");
            }
        } else if ("resume".equals(command)) {
            broadcastAction("com.voice.book.resume");
        } else if ("pause".equals(command)) {
            // A pause with NOISY true is reported as noisy, otherwise as an interruption, so
            // listeners can tell the two apart.
            if (noisy) {
                broadcastAction("com.voice.book.noisy");
            } else {
                broadcastAction("com.voice.book.interruption");
            }
        } else if ("play".equals(command)) {
            broadcastAction("com.voice.book.play");
        } else if ("stop".equals(command)) {
            broadcastAction("com.voice.book.stop");
        }
    }

    /**
     * Starts preparing a URL without touching currentSong, the other flags or audio focus;
     * playback begins in onPrepared. An IOException is only printed.
     */
    public void playUrl(String url) {
        LogUtils.logInfo("MyMusicService", "playWithUrl--->" + url);
        try {
            preparing = true;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a bare implicit broadcast with no extras; used for every command the service forwards
     * rather than performs.
     */
    public void broadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * EXTRA_BEAN carries a code, seen in this class as 2 after start or resume, 3 on pause, 4 on
     * stop and 6 on completion.
     */
    public void broadcastPlayBar(int action) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.PLAYBARVIEW_BC");
        intent.putExtra("EXTRA_BEAN", action);
        sendBroadcast(intent);
    }

    /**
     * lastDuration holds the duration last stored by the poll. Passing it as both position and
     * duration puts the bar at the end, e.g. (180000, 180000, 100). completed stops later
     * buffering updates from sending status 1.
     */
    @Override
    public void onCompletion() {
        LogUtils.logInfo("MyMusicService", "onCompletion-->");
        broadcastSeekChange(lastDuration, lastDuration, 100);
        broadcastStatusChange(6);
        broadcastPlayBar(6);
        sendSongMessage(currentSong);
        setCompleted(true);
        // prepared false with preparing true lets later buffering updates through, but completed,
        // set just above, limits them to the percent broadcast.
        prepared = false;
        preparing = true;
    }

    /**
     * Resets the flags as completion does but leaves completed unchanged, so a later buffering
     * update can still broadcast status 1. Returns false to the player.
     */
    @Override
    public boolean onError(int error) {
        LogUtils.logInfo("MyMusicService", "onError-->" + error);
        broadcastStatusChange(6);
        prepared = false;
        preparing = true;
        seeking = false;
        return false;
    }

    /**
     * Order matters: prepared is set first so buffering updates stop changing status,
     * startPlayback starts and applies any pending seek, then polling and the one-time duration
     * broadcast follow, with status 2 last.
     */
    @Override
    public void onPrepared(int i) {
        LogUtils.logInfo("MyMusicService", "onPrepared-->" + i);
        prepared = true;
        startPlayback();
        startProgressPolling();
        broadcastDuration(mediaPlayer.getDuration());     // 广播一次总时长
        broadcastStatusChange(2);
    }

    /**
     * Works only while preparing. Before preparation or a seek completes it reports status 1; once
     * onSeekComplete sets seeking, the next update consumes it, marks prepared and reports 2.
     * Example: seekToProgress sends 1, updates keep sending 1, onSeekComplete sends 2, the next
     * update sends 2 again, and from then on only percents go out.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (preparing) {
            LogUtils.logInfo("MyMusicService", "onBufferingUpdate-->" + percent);
            LogUtils.logInfo("MyMusicService", "onBufferingUpdate isPrepard -->" + prepared);
            LogUtils.logInfo("MyMusicService", "onBufferingUpdate isComplete -->" + getCompleted());

            if (!prepared && !getCompleted()) {
                if (!seeking) {
                    broadcastStatusChange(1);
                } else {
                    seeking = false;
                    prepared = true;
                    broadcastStatusChange(2);
                }
            }
            broadcastBufferUpdate(percent);
        }
    }

    /**
     * Also fires for the seek that startPlayback issues. It marks seeking for onBufferingUpdate
     * and restarts polling, which pause or stop may have ended.
     */
    @Override
    public void onSeekComplete() {
        LogUtils.logInfo("MyMusicService", "onSeekComplete-->");
        seeking = true;
        startProgressPolling();
        broadcastDuration(mediaPlayer.getDuration());     // 广播一次总时长
        broadcastStatusChange(2);
    }


    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    //StartPlayback
    private void startPlayback() {
        // Start comes before seekTo, so the pending fraction is turned into a position with the
        // now-known duration. Afterwards the play bar is re-enabled, sound unmuted, and the
        // notification, lock screen and play bar refreshed.
        LogUtils.logDebug("MyMusicService", "mProgress : " + pendingProgress);
        if (pendingProgress > 0f) {
            mediaPlayer.start();
            mediaPlayer.seekTo((long) (pendingProgress * mediaPlayer.getDuration()));
            // Reset so a later prepare does not reuse this fraction.
            pendingProgress = 0;
        } else {
            mediaPlayer.start();
        }
        AppPreferences.getInstance().setShowPlaybar(true);
        //当播放时，则移除静音
        DataManager.getInstance().setMuted(false);
        sendSongMessage(currentSong);
        broadcastLockScreen(currentSong);
        broadcastPlayBar(2);
    }

    /**
     * Loads currentSong from its saved progress. Status 0 goes out first, then the work is posted
     * to the main thread with no delay, so it runs after the caller's current message.
     */
    public void play() {
        LogUtils.logInfo("MyMusicService", "play--->" + currentSong);
        //更换音频后，completed标识置为false
        setCompleted(false);
        // Debounce shared with startFromProgress: a call within 1020 ms of the last accepted one
        // is dropped with only a log, though completed has already been cleared above.
        if (System.currentTimeMillis() - lastPlayClickTime > 1020) {
            lastPlayClickTime = System.currentTimeMillis();
            if (currentSong == null) {
                ToastUtils.showCenteredMessage("獲取播放信息失敗");
                return;
            }
            broadcastStatusChange(0);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Flags are reset before setDataSource so callbacks from the new source
                        // start from a clean state.
                        preparing = true;
                        prepared = false;
                        seeking = false;
                        pendingProgress = currentSong.progress;
                        requestAudioFocus();
                        mediaPlayer.setDataSource(currentSong.url);
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        // On failure preparing is cleared and status 6 sent, the same code used
                        // for completion and player errors.
                        e.printStackTrace();
                        preparing = false;
                        broadcastStatusChange(6);
                    }
                }
            }, 0);
            restartCount = 0;//播放是重置重新播放次数
        } else {
            LogUtils.logInfo("MyMusicService", "play click toFast--->");
        }
    }


    /**
     * Polling stops, so no position broadcasts arrive while paused. No status change is sent, only
     * play bar code 3 and a notification rebuild, which swaps the play/pause button target.
     */
    public void pause() {
        LogUtils.logInfo("MyMusicService", "Pause--->");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        stopProgressPolling();
        if (currentSong != null) {
            broadcastPlayBar(3);
            sendSongMessage(currentSong);
        }
    }

    /**
     * Does not re-prepare: it restarts the current source and clears preparing, so buffering
     * updates are ignored from here on. sendSongMessage may pass null here; updateNotification
     * then does nothing.
     */
    public void resume() {
        LogUtils.logInfo("MyMusicService", "Resume--->");
        preparing = false;
        if (mediaPlayer != null) {
            requestAudioFocus();
            mediaPlayer.start();
            AppPreferences.getInstance().setShowPlaybar(true);
            //当播放时，则移除静音
            DataManager.getInstance().setMuted(false);
        }
        startProgressPolling();
        broadcastStatusChange(2);
        broadcastPlayBar(2);
        sendSongMessage(currentSong);
    }

    /**
     * Acts only when the player is playing; a paused or idle player returns with no broadcast.
     * After stopping, the bar is reset to 0 against the last known duration, with play bar code 4.
     */
    public void stop() {
        LogUtils.logInfo("MyMusicService", "stop--->" + currentSong);
        if (mediaPlayer.isPlaying() && mediaPlayer != null) {
            mediaPlayer.stop();
        } else {
            return;
        }
        try {
            preparing = false;
            seeking = false;
            stopProgressPolling();
            broadcastSeekChange(0L, getLastDuration(), 0);
            broadcastPlayBar(4);
            sendSongMessage(currentSong);
        } catch (Exception mE) {
            mE.printStackTrace();
            LogUtils.logInfo("MyMusicService", "stop exception : " + mE);
        }

    }

    /**
     * Same path as play, but the pending fraction comes from the argument instead of
     * currentSong.progress, and completed is cleared only when the call passes the debounce.
     */
    public void startFromProgress(final float progress) {
        if (mediaPlayer == null) {
            return;
        }
        LogUtils.logInfo("MyMusicService", "startFromProgress--->" + progress);
        //更换音频后，completed标识置为false
        if (System.currentTimeMillis() - lastPlayClickTime > 1020) {
            setCompleted(false);
            lastPlayClickTime = System.currentTimeMillis();
            if (currentSong == null) {
                ToastUtils.showCenteredMessage("获取播放信息失败");
                return;
            }
            broadcastStatusChange(0);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        preparing = true;
                        prepared = false;
                        seeking = false;
                        fromProgress = true;//标识，该次播放从进度播放，和正常播放不一样
                        requestAudioFocus();
                        mediaPlayer.setDataSource(currentSong.url);
                        pendingProgress = progress;
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        preparing = false;
                        broadcastStatusChange(6);
                    }
                }
            }, 0);
        } else {
            LogUtils.logInfo("MyMusicService", "startFromProgress click toFast--->");
        }
    }

    /**
     * Seeks the prepared source in place; progress is a fraction, e.g. 0.5 of a 180000 duration
     * seeks to 90000. The flags make buffering report status 1 until onSeekComplete, and status 1
     * is also broadcast at once.
     */
    public void seekToProgress(float progress) {
        if (mediaPlayer == null) {
            return;
        }
        prepared = false;
        preparing = true;
        seeking = false;
        pendingProgress = progress;
        mediaPlayer.seekTo((long) (mediaPlayer.getDuration() * progress));
        LogUtils.logInfo("MyMusicService", "setPlayerProgress : " + progress * mediaPlayer.getDuration());
        broadcastStatusChange(1);
    }

    /**
     * 播放速率
     */
    public void setPlaybackRate(float rate) {
        // The speed change is attempted only on API 23 and later; on older versions the call does
        // nothing, and failures are logged, not thrown.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaySpeed(rate);
            } catch (Exception e) {
                LogUtils.logError("MyMusicService", "playWithRate Exception e: " + e);
            }
        }
    }

    public void setCurrentSong(SongEntity bean) {
        currentSong = bean;
        LogUtils.logInfo("MyMusicService", "setMusicMessage-->");
    }

    public SongEntity getCurrentSong() {
        return currentSong;
    }

    public String getNowPlayingPage() {
        return nowPlayingPage;
    }

    public void setNowPlayingPage(String nowPlayingPage) {
        this.nowPlayingPage = nowPlayingPage;
    }

    /**
     * Hands the song to the player thread, where updateNotification builds the notification, so
     * callers on any thread may use it. A null song is carried through and ignored there.
     */
    public void sendSongMessage(SongEntity songEntity) {
        Message msg = new Message();
        msg.obj = songEntity;
        msg.what = MUSIC_UPDATE_NOTIFICATION;
        playbackHandler.sendMessage(msg);
    }

    /**
     * Removing any queued tick first keeps a single polling chain, so repeated calls do not raise
     * the one-second rate.
     */
    private void startProgressPolling() {
        playbackHandler.removeMessages(MUSIC_PROGRESS_UPDATE);
        playbackHandler.sendEmptyMessage(MUSIC_PROGRESS_UPDATE);
    }

    /**
     * Cancels the queued tick; a position update already queued may still run.
     */
    private void stopProgressPolling() {
        playbackHandler.removeMessages(MUSIC_PROGRESS_UPDATE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs on the player thread from updateNotification. Each button gets its own request code.
     * The play/pause target is chosen from isPlaying at build time, so the notification has to be
     * rebuilt whenever play state changes, which the start, pause, resume and stop paths do
     * through sendSongMessage.
     */
    @SuppressLint("NewApi")
    private void showNotification(SongEntity info) {
        //跳转页面
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "default");
        // A launch flag of -1 opens the splash screen instead of the main screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5,
                AppConfig.getInstance().getLaunchFlag() == -1 ? new Intent(this, SplashActivity.class)
                        : new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notice, pendingIntent);

        //关闭
        Intent closeIntent = new Intent();
        closeIntent.setAction("com.voice.book.NOTIFYCANCEL_BC");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.widget_close, closePendingIntent);
        if (isPlaying()) {
            Intent playPauseIntent = new Intent();
            playPauseIntent.setAction("com.voice.book..pause");
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 2, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.play_pause_iv, playPausePendingIntent);
        } else {
            Intent playPauseIntent = new Intent();
            playPauseIntent.setAction("com.voice.book.play");
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 6, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.play_pause_iv, playPausePendingIntent);
        }


        //下一首
        Intent nextIntent = new Intent();
        nextIntent.setAction("com.voice.book.next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.widget_next, nextPendingIntent);


        builder.setSmallIcon(R.mipmap.icon_small_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // The default channel is created once, silent and without vibration. Id 1999 is shared
        // with the close receiver's cancel and with the album target below.
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        // The custom RemoteViews is attached after build for both collapsed and expanded views,
        // and FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        notification.contentView = contentView;
        notification.bigContentView = contentView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_default;
        notification.vibrate = new long[]{0};
        notification.sound = null;
        notificationManager.notify(1999, notification);
        // The cover is loaded into every fresh contentView, from Glide's cache when logo is
        // unchanged. The load is posted to the main thread because this method runs on the player
        // thread.
        if (info.logo != null) {
            // NotificationTarget re-posts notification 1999 with the loaded bitmap in
            // R.id.widget_album once Glide finishes.
            albumTarget = new NotificationTarget(this, contentView,
                    R.id.widget_album, notification, 1999);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide
                            .with(MyMusicService.this)
                            .load(info.logo)
                            .asBitmap()
                            .into(albumTarget);
                    // Recorded when the load is started, not when it finishes.
                    currentLogoUrl = info.logo;
                }
            });
        }

    }

    public PlaybackHandler getPlaybackHandler() {
        return playbackHandler;
    }

    public long getLastDuration() {
        return lastDuration;
    }

    public void setLastDuration(long lastDuration) {
        this.lastDuration = lastDuration;
    }

    /**
     * Extras: position and duration in the player's time units, plus a 0 to 100 percent; the
     * polling tick, completion and stop all send through here.
     */
    public void broadcastSeekChange(long progress, long duration, int bufferedProgress) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.seek.change");
        intent.putExtra("EXTRA_PARAM1", progress);
        intent.putExtra("EXTRA_PARAM2", duration);
        intent.putExtra("EXTRA_PARAM3", bufferedProgress);
        sendBroadcast(intent);
    }


    /**
     * 更新Buffer进度
     */
    public void broadcastBufferUpdate(int percent) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.buffer.update");
        intent.putExtra("EXTRA_PARAM1", percent);
        sendBroadcast(intent);
    }

    /**
     * 更新总时长
     */
    public void broadcastDuration(long duration) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.duration");
        intent.putExtra("EXTRA_PARAM1", duration);
        sendBroadcast(intent);
    }

    /**
     * 更新锁屏界面
     */
    public void broadcastLockScreen(SongEntity bookMusicBean) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.LOCK_SCREEN_BC");
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PARAM1", bookMusicBean);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * 更新播放状态
     */
    public void broadcastStatusChange(int status) {
        // Status codes sent in this class: 0 before a new source is set, 1 while buffering, 2 once
        // playing or after a seek, 6 on completion, error or a failed load.
        Intent intent = new Intent();
        intent.setAction("com.voice.book.status.change");
        intent.putExtra("EXTRA_PARAM1", status);
        sendBroadcast(intent);
    }

    public PLMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Skips exactly one update after the close button. Otherwise it builds a fresh RemoteViews
     * each time, so old click intents and images are not carried over. A null song builds nothing.
     */
    public void updateNotification(SongEntity info) {
        if (skipNextNotification) {
            skipNextNotification = false;
            return;
        }
        if (info != null) {
            contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
            // Title uses the Chinese fields when DataManager reports a Chinese language, otherwise
            // the default ones.
            if (!DataManager.getInstance().isZhLanguage()) {
                contentView.setTextViewText(R.id.widget_title, info.albumName + " - " + info.title);
            } else {
                contentView.setTextViewText(R.id.widget_title, info.albumName_zh + " - " + info.title_zh);
            }
            if (isPlaying()) {
                contentView.setImageViewResource(R.id.play_pause_iv, R.mipmap.pause_circle_black);
            } else {
                contentView.setImageViewResource(R.id.play_pause_iv, R.mipmap.play_circle_black);
            }
            // 封面变化时先显示默认图片
            if (!TextUtils.equals(info.logo, currentLogoUrl)) {
                contentView.setImageViewResource(R.id.widget_album, R.mipmap.ic_default);
            }
            showNotification(info);
        }
    }

    /**
     * Static, with only a weak reference to the service, so queued messages do not keep it alive;
     * each message first checks that the service still exists.
     */
    private static final class PlaybackHandler extends Handler {
        private final WeakReference<MyMusicService> serviceRef;
        private float speed = 1.0f;

        public PlaybackHandler(MyMusicService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyMusicService service = serviceRef.get();
            if (service == null) {
                return;
            }
            if (msg.what == MUSIC_UPDATE_NOTIFICATION) {
                service.updateNotification((SongEntity) msg.obj);
            } else if (msg.what == MUSIC_POSITION_UPDATE) {
                if (service.getMediaPlayer() == null || service.getPlaybackHandler() == null) {
                    return;
                }
                long progress = service.getMediaPlayer().getCurrentPosition();
                long duration = service.getMediaPlayer().getDuration();
                // Skipped until the duration is known. The value stored is the duration, and
                // getLastDuration() returns it to onCompletion and stop. Percent example: 45000 of
                // 180000 gives 25.
                if (duration > 0) {
                    service.setLastDuration(duration);
                    service.broadcastSeekChange(progress, duration, (int) (progress / (double) duration * 100));
                }
            }  //进度条刷新
            else if (msg.what == MUSIC_PROGRESS_UPDATE) {
                if (service.getMediaPlayer() == null || service.getPlaybackHandler() == null) {
                    return;
                }
                if (service.getMediaPlayer().isPlaying()) {
                    service.getPlaybackHandler().sendEmptyMessage(MUSIC_POSITION_UPDATE);
                }
                service.getPlaybackHandler().removeMessages(MUSIC_PROGRESS_UPDATE);
                service.getPlaybackHandler().sendEmptyMessageDelayed(MUSIC_PROGRESS_UPDATE, 1000);
            }
        }
    }

    /**
     * One receiver is registered under two filters, wired and Bluetooth headset; the single
     * unregisterReceiver in onDestroy removes both.
     */
    private void registerHeadsetReceiver() {
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, intentFilter2);
    }

    /**
     * 注册屏幕锁屏的广播
     */
    private void registerScreenOffReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);
    }

    private void broadcastHeadsetConnected() {
        broadcastAction("com.voice.book.head.set_connected");
    }

    private void registerNotifyCancelReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.voice.book.NOTIFYCANCEL_BC");
        registerReceiver(notifyCancelReceiver, intentFilter);
    }

    private void registerLockVideoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.voice.book.LOCK_VIDEO_PLAY");
        registerReceiver(lockVideoReceiver, intentFilter);
    }

    /**
     * Only connections are reported, never unplugs or disconnects. For Bluetooth the adapter's
     * current headset profile state is checked rather than the intent extras; a wired state of 1
     * means plugged in.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                if (BluetoothAdapter.STATE_CONNECTED ==
                        BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    broadcastHeadsetConnected();
                }
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    LogUtils.logInfo("MyMusicService", "HEADSET_PLUG : " + intent.getIntExtra("state", 0));
                    if (intent.getIntExtra("state", 0) == 1) {
                        broadcastHeadsetConnected();
                    }
                }
            }
        }
    };
    /**
     * When the screen turns off during playback, LockScreenActivity starts in a new task with the
     * current song; the NEW_TASK flag is needed to start an activity from a service.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                LogUtils.logInfo("MyMusicService", "lockScreenReceiver ACTION_SCREEN_OFF -->"
                        + ", isMusicPlaying : " + isPlaying());

                if (isPlaying()) {
                    Intent lockIntent = new Intent(MyMusicService.this, LockScreenActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_BEAN", getCurrentSong());
                    lockIntent.putExtras(bundle);
                    startActivity(lockIntent);
                }
            }
        }
    };
    /**
     * Handles the notification close button: asks for pause by broadcast, cancels notification
     * 1999, sets the skip flag so the next sendSongMessage does not bring it back, and forgets the
     * cover so the next notification shows the default image first.
     */
    private BroadcastReceiver notifyCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.voice.book.NOTIFYCANCEL_BC".equals(intent.getAction())) {
                broadcastAction("com.voice.book..pause");
                notificationManager.cancel(1999); // 取消notification，传入的参数要与发出的相同
                skipNextNotification = true;   //屏蔽下一次通知栏更新
                currentLogoUrl = null;
            }
        }
    };

    /**
     * Pauses the player directly, not by broadcast, when lock-video playback is announced while
     * audio is playing.
     */
    private BroadcastReceiver lockVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.voice.book.LOCK_VIDEO_PLAY".equals(intent.getAction())) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    };

    /**
     * Receivers are removed before the player is released, and pending mainHandler callbacks are
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(notifyCancelReceiver);
        unregisterReceiver(lockVideoReceiver);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
