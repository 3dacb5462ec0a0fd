/*
 * Shows a music control panel above the keyguard: song title, cover image, clock and weekday text,
 * and previous, play-pause and next buttons. onCreate reads the first SongEntity from the
 * "EXTRA_BEAN" extra and fills the views. It then registers two receivers. One finishes the
 * activity on screen-off when nothing is playing. The other refreshes the title, image and
 * play-pause icon from song and status broadcasts. Button taps send action-only broadcasts and
 * read the play state from the music service held by BasicConfig; onDestroy unregisters both
 * receivers.
 */
package com.priterel.nowbook.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.model.SongEntity;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.view.SwipeBackLayout;

import java.util.Date;

public class LockScreenActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView albumImage;
	private ImageView nextBtn;
	private ImageView prevBtn;
	private ImageView playPauseBtn;
	private TextView titleText;
	private TextView timeText;
	private TextView weekText;

	private SongEntity songEntity;

	/**
	 * Left empty so the back key does nothing on this screen; the swipe layout set up in initViews
	 * is given this activity instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);
		
		// show above the keyguard and dismiss it
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// songEntity stays null when the intent carries no extras, and initViews then leaves
			// the title and cover at their layout defaults.
			songEntity = (SongEntity) intent.getExtras().getSerializable(
					"EXTRA_BEAN");
		}

		// Must run before the receivers are registered, because both receivers write to titleText,
		// albumImage and playPauseBtn, which initViews assigns.
		initViews();

		registerScreenOffReceiver();
		registerLockScreenReceiver();
	}

	private SwipeBackLayout swipeBackLayout;

	private void initViews() {

		nextBtn = findViewById(R.id.next_btn);
		albumImage = findViewById(R.id.arbum_iv);
		playPauseBtn = findViewById(R.id.play_pause_btn);
		prevBtn = findViewById(R.id.pre_btn);
		titleText = findViewById(R.id.title_text);

		timeText = findViewById(R.id.time_tv);
		weekText = findViewById(R.id.week_tv);

		prevBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		// Time and weekday are set once at creation and are not refreshed while the screen stays
		// open.
		timeText.setText(ClientUtils.formatTime(System.currentTimeMillis()));
		weekText.setText(ClientUtils.getWeekdayName(new Date()));

		if (songEntity != null) {
			// title_zh is used when DataManager reports the Chinese language, otherwise title; the
			// receiver repeats the same choice for later songs.
			if(!DataManager.getInstance().isZhLanguage()){
				titleText.setText(songEntity.title);
			} else {
				titleText.setText(songEntity.title_zh);
			}
			ImageManager.getInstance().displayImage(songEntity.logo, albumImage,
					ImageOptions.getInstance(), R.mipmap.ic_default);
		}

		// With no music service the play-pause button keeps the icon from the layout.
		if (BasicConfig.getInstance().getMusicService() != null) {
			if (BasicConfig.getInstance().getMusicService().isPlaying()) {
				playPauseBtn.setImageResource(R.mipmap.icon_pause_circle_white);
			} else {
				playPauseBtn.setImageResource(R.mipmap.icon_play_circle_white);
			}
		}

		swipeBackLayout = findViewById(R.id.swipeback);

		swipeBackLayout
				.setSwipeBackListener(new SwipeBackLayout.SwipeBackFinishActivityListener(
						this));

	}

	private void registerScreenOffReceiver() {
		IntentFilter screenOffFilter = new IntentFilter();
		screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, screenOffFilter);
	}

	// 注册锁屏的receiver
	private void registerLockScreenReceiver() {
		IntentFilter lockScreenFilter = new IntentFilter();
		lockScreenFilter.addAction("com.voice.book.LOCK_SCREEN_BC");
		lockScreenFilter.addAction("com.voice.book.status.change");
		registerReceiver(lockScreenReceiver, lockScreenFilter);
	}

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While music plays, the activity survives screen-off so it is still there when the
			// screen comes back. It is finished when there is no service or the service is not
			// playing.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				LogUtils.logInfo("LockScreenActivity", "lockScreenReceiver ACTION_SCREEN_ON -->, ");
				if (BasicConfig.getInstance().getMusicService() == null
						|| !BasicConfig.getInstance().getMusicService().isPlaying()) {
					LockScreenActivity.this.finish();
				}
			}
		}
	};

	private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The song here comes from "EXTRA_PARAM1", a different key from the "EXTRA_BEAN" read
			// by onCreate.
			if (action.equals("com.voice.book.LOCK_SCREEN_BC")) {
				LogUtils.logInfo("LockScreenActivity",
						"musicInfoReceiver LOCK_SCREEN_BC -->, ");

				SongEntity songEntity = null;
				if (intent.getExtras() != null) {
					songEntity = (SongEntity) intent.getExtras().getSerializable(
							"EXTRA_PARAM1");
					if (songEntity != null) {
						if(!DataManager.getInstance().isZhLanguage()){
							titleText.setText(songEntity.title);
						} else {
							titleText.setText(songEntity.title_zh);
						}
						ImageManager.getInstance().displayImage(
								songEntity.logo, albumImage,
								ImageOptions.getInstance(), R.mipmap.ic_default);
					}
					// The icon is refreshed only inside the extras check, so a broadcast without
					// extras changes nothing.
					if (BasicConfig.getInstance().getMusicService() != null) {
						if (BasicConfig.getInstance().getMusicService()
								.isPlaying()) {
							playPauseBtn
									.setImageResource(R.mipmap.icon_pause_circle_white);
						} else {
							playPauseBtn
									.setImageResource(R.mipmap.icon_play_circle_white);
						}
					}
				}
			} else if (action.equals("com.voice.book.status.change")) {

				// A missing extra reads as 0. Only status code 6 has an effect, switching to the
				// play icon; every other code is ignored.
				int statusCode = intent.getIntExtra("EXTRA_PARAM1", 0);

				if (statusCode == 6) {
					playPauseBtn.setImageResource(R.mipmap.icon_play_circle_white);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registrations in onCreate.
		unregisterReceiver(screenOffReceiver);
		unregisterReceiver(lockScreenReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v == nextBtn) {
			sendAction("com.voice.book.next");
		} else if (v == playPauseBtn) {

			// With no service a tap does nothing. Otherwise the icon is flipped at once, without
			// waiting for a status broadcast to confirm it.
			if (BasicConfig.getInstance().getMusicService() != null) {
				if (BasicConfig.getInstance().getMusicService().isPlaying()) {
					sendAction("com.voice.book..pause");
					playPauseBtn.setImageResource(R.mipmap.icon_play_circle_white);
				} else {
					sendAction("com.voice.book.play");
					playPauseBtn.setImageResource(R.mipmap.icon_pause_circle_white);
				}
			}

		} else if (v == prevBtn) {
			sendAction("com.voice.book.previous");
		}
	}

	/**
	 * The broadcast carries only the action, with no extras or target component, so any registered
	 * receiver for that action handles it.
	 */
	public void sendAction(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

}
