/*
 * Hosts the bottom tabs of web fragments and a floating play bar. onCreate requests permissions
 * and builds the tabs from DataManager's BottomInfo, opening SplashActivity instead when none
 * exist. It registers a play-bar receiver on the context and a login receiver through
 * LocalBroadcastManager. It then starts the update, push-token, HTML-version and download-queue
 * checks and dispatches any link in the launch intent. Play-bar visibility follows the
 * show-playbar preference, music-service broadcasts and the web fragment's vertical scroll, with
 * show and hide each throttled to once per 1500 ms. Activity results, permission results, tab
 * clicks and login broadcasts are forwarded to the current BaseWebFragment's JavaScript interface.
 */
package com.priterel.nowbook.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.nowbook.FileMd5Service;
import com.priterel.nowbook.MyMusicService;
import com.priterel.nowbook.R;
import com.priterel.nowbook.ali.AliService;
import com.priterel.nowbook.permission.PermissionUtils;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.fragment.BaseWebFragment;
import com.priterel.nowbook.listener.WebViewScrollListener;
import com.priterel.nowbook.model.PayPayPalResult;
import com.priterel.nowbook.model.SongInfo;
import com.priterel.nowbook.model.WeChatLoginInfo;
import com.priterel.nowbook.model.navigationbar.BottomInfo;
import com.priterel.nowbook.model.navigationbar.MenuInfo;
import com.priterel.nowbook.pay.PayManager;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.DisplayUtils;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NotificationsUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.utils.UpgradeManager;
import com.priterel.nowbook.view.CommDialog;
import com.priterel.nowbook.view.PlayBarView;
import com.priterel.nowbook.view.SharePopWindow;
import com.priterel.nowbook.view.TabLayout;

import java.io.File;

public class MainActivity extends BaseActivity implements TabLayout.OnTabClickListener {

	/**
	 * Set at the end of onCreate; onDestroy unregisters the receivers only when it is true.
	 */
	private boolean created = false;
	private Activity activity;
	
	private StringBuffer logBuffer;
	private CommDialog commDialog;

	/**
	 * Whether scrolling may bring the bar back. handleScroll animates only when this is true,
	 * whatever the bar's current visibility.
	 */
	private boolean playBarShown = false;
	private PlayBarView playBarView;

	private TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;


		DisplayUtils.getInstance().updateDisplayMetrics(this);
		PermissionUtils.requestAllPermissions(this);
		NotificationsUtils.showNotifyDialog(this);
		logBuffer = new StringBuffer();
		commDialog = new CommDialog(this);

		// initViews may start SplashActivity and call finish(), but onCreate still runs the
		// remaining steps afterwards.
		initViews();


		registerPlayBarReceiver();
		registerLoginReceiver();


		UpgradeManager.checkForUpdate(this);
		fetchPushToken();
		HtmlUpdateManager.getInstance().checkLatestHtmlVersion();
		AppPreferences.getInstance().putBoolean("KEY_FIRSRT_START", false);
		AliService.getInstance().checkDownloadQueue();
		// The launch intent goes through the same link dispatch that onNewIntent uses.
		dispatchIntent(getIntent());

		created = true;
	}

	private void initViews() {

		// Must come first: initTabs assigns tabLayout, which the next lines read.
		initTabs();
		playBarView = findViewById(R.id.play_bar_view);

		// A null current fragment is handled like missing tab data, by opening the splash screen
		// and finishing.
		BaseWebFragment currentFragment = (BaseWebFragment) tabLayout.getCurrentFragment();


		if(currentFragment != null) {
			currentFragment.setScrollListener(new WebViewScrollListener() {
				@Override
				public void onScroll(int dx, int dy) {
					handleScroll(dy);
				}
			});
			// Runs only after the scroll listener is attached, so the bar's initial state and
			// scroll-driven changes start together.
			updatePlayBar();
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without "EXTRA_PARAM3" selects tab 0.
		selectTab(intent.getIntExtra("EXTRA_PARAM3", 0));
		dispatchIntent(intent);
	}

	private void dispatchIntent(Intent intent){
		String link =  intent.getStringExtra("EXTRA_PARAM1");
		// type falls back to -1 and link may be null; both are passed unchanged to IntentUtil.
		int type = intent.getIntExtra("EXTRA_PARAM2", -1);
		LogUtils.logInfo("IntentUtil", "dispatchIntent before type " + type);
		LogUtils.logInfo("IntentUtil", "dispatchIntent before link " + link);

		IntentUtil.dispatchIntent(this, link, type);
	}

	private void fetchPushToken() {
		try {

			final Task<com.google.firebase.iid.InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();

			task.addOnSuccessListener(new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {

				@Override
				public void onSuccess(com.google.firebase.iid.InstanceIdResult result) {
					// The token is read from the task rather than the result parameter. Only a
					// non-empty token is sent to the server.
					if (task != null && task.getResult() != null && !TextUtils.isEmpty(task.getResult().getToken())) {
						LogUtils.logInfo("MainActivity", " onComplete getInstanceId() : " + task.getResult().getToken());
						HtmlUpdateManager.getInstance().sendOpenidToServer(MainActivity.this, task.getResult().getToken());
					}
				}
			});

		} catch(Exception ex) {
			LogUtils.logInfo("MainActivity", " onComplete Exception() : " + ex);
		}


	}

	private void updatePlayBar() {
		// With the preference off, the bar is hidden and playBarShown is cleared, so scrolling
		// cannot bring it back.
		if (!AppPreferences.getInstance().isShowPlaybar()) {
			playBarShown = false;
			playBarView.setVisibility(View.GONE);
			return;
		}

		MyMusicService service = BasicConfig.getInstance().getMusicService();
		// Shows the live song when the service's player is playing, or when a service exists and
		// DataManager reports the now-playing page as opened. Otherwise it falls back to the
		// recorded SongInfo, and hides the bar when that is null too.
		if((service != null && service.getMediaPlayer() != null && service.getMediaPlayer().isPlaying()) || (service != null && DataManager.getInstance().isNowPlayingOpened())) {
			playBarView.setVisibility(View.VISIBLE);
			playBarView.setBarView(true, service.getCurrentSong());

			playBarShown = true;
		} else {
			SongInfo songInfo = DataManager.getInstance().getRecordInfo();
			if(songInfo != null) {
				playBarView.setVisibility(View.VISIBLE);
				playBarView.setBarView(songInfo);
				playBarShown = true;
			} else {
				playBarShown = false;
				playBarView.setVisibility(View.GONE);
			}
		}

	}


	private void initTabs(){

		tabLayout = findViewById(R.id.layout_tab);
		// Read from the launching intent, defaulting to 0; onNewIntent applies the same key to
		// later intents.
		int tabIndex = getIntent().getIntExtra("EXTRA_PARAM3", 0);
		BottomInfo bottomInfo = DataManager.getInstance().getBottomInfo();
		// At least one tab is required; otherwise the activity hands off to SplashActivity.
		if(bottomInfo != null && bottomInfo.tabs != null && bottomInfo.tabs.size() > 0) {
			tabLayout.setTabData(bottomInfo, this);
			selectTab(tabIndex);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void selectTab(int index) {
		tabLayout.changeTab(index);
	}

	public void registerPlayBarReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voice.book.PLAYBARVIEW_BC");
		filter.addAction("com.voice.book.PLAYBARVIEW_HIDE_BC");
		registerReceiver(playBarReceiver, filter);
	}

	BroadcastReceiver playBarReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.voice.book.PLAYBARVIEW_BC".equals(intent.getAction())){

				// A missing extra gives -1, which the next check rejects along with a null
				// service.
				int status = intent.getIntExtra("EXTRA_BEAN", -1);

				MyMusicService service = BasicConfig.getInstance().getMusicService();
				if(status > -1 && service != null) {

					LogUtils.logInfo("MainActivity", "status : " + status);

					if (AppPreferences.getInstance().isShowPlaybar()) {
						playBarShown = true;
						// Shows only a gone bar; showPlayBar may still skip it when DataManager
						// reports mute or within 1500 ms of the last show.
						if(playBarView.getVisibility() ==  View.GONE){
							showPlayBar();
						}
						// Statuses 2, 3 and 6 refresh the bar with true and 4 with false. Any
						// other status except 3006 only makes the bar visible without refreshing
						// it.
						if(status == 2) {
							playBarView.setBarView(true, service.getCurrentSong());
						}

						if(status == 3) {
							playBarView.setBarView(true, service.getCurrentSong());
						}
						if(status == 4) {
							playBarView.setBarView(false, service.getCurrentSong());
						}
						if(status == 6) {
							playBarView.setBarView(true, service.getCurrentSong());
						}
						// Hides at once without animation and leaves playBarShown true, so a later
						// upward scroll through handleScroll can show the bar again.
						if(status == 3006) {
							playBarView.setVisibility(View.GONE);
						}
					}
				}


			}else if("com.voice.book.PLAYBARVIEW_HIDE_BC".equals(intent.getAction())){
				// Clears playBarShown before animating out, so scrolling will not reshow the bar
				// until a status broadcast sets it again.
				if(playBarView.getVisibility() ==  View.VISIBLE) {
					playBarShown = false;
					hidePlayBar();
				}
			}

		}
	};

	private void handleScroll(int dy) {

		if (playBarShown && AppPreferences.getInstance().isShowPlaybar()) {
			// Scroll values from -5 to 5 are ignored. For example, dy = -8 shows a gone bar, dy =
			// 3 does nothing and dy = 12 hides a visible one.
			if (dy < -5) {
				if (playBarView.getVisibility() == View.GONE) {
					showPlayBar();
				}
			} else if (dy > 5) {
				if (playBarView.getVisibility() == View.VISIBLE) {
					hidePlayBar();
				}
			}
		}

	}

	private long lastHideTime;

	private void hidePlayBar() {
		// Throttles the hide animation. lastHideTime starts at 0, so the first call always runs.
		// With a hide at t=1000 ms, a call at 2000 is dropped (1000 ≤ 1500) and one at 2600 runs.
		if (System.currentTimeMillis() - lastHideTime > 1500) {
			lastHideTime = System.currentTimeMillis();
			playBarView.animExit(playBarView);
		}
	}

	private long lastShowTime;

	private void showPlayBar() {

		// Mute blocks showing before the timestamp is touched, so it does not use up the 1500 ms
		// window.
		if (DataManager.getInstance().isMuted()) {
			return;
		}

		// Uses its own timestamp, separate from hides, so a show right after a hide is not
		// blocked.
		if (System.currentTimeMillis() - lastShowTime > 1500) {
			lastShowTime = System.currentTimeMillis();
			playBarView.setVisibility(View.VISIBLE);
			playBarView.animEnter(playBarView);
		}
	}

	public void wxPay(View view) {
	}

	/**
	 * These public methods take a View, the signature Android requires for handlers named in a
	 * layout's onClick attribute.
	 */
	public void toLogin(View view) {
		loginPlatform("Google");
	}

	public void toLoginFacebook(View view) {
		loginPlatform(Facebook.NAME);
	}

	public void toLoginWX(View view) {
		loginPlatform(Wechat.NAME);
	}

	public void toShare(View view){
		SharePopWindow sharePopWindow = new SharePopWindow(this);

		sharePopWindow.share("voice_book", "https://www.jianshu.com/p/8e37e9cf20a5", "阅读分享" + System.currentTimeMillis(),
				"https://ss3.baidu.com/9fo3dSag_xI4khGko9WTAnF6hhy/image/h%3D300/sign=fb578bee6c59252dbc171b04049a032c/8435e5dde71190ef5468fb2bc21b9d16fcfa60b6.jpg"
				, null);

		// The popup is anchored on the view with id share.
		sharePopWindow.show(findViewById(R.id.share));
	}

	public void toJsNativePage(View view) {
		IntentUtil.openWebPage(this, "file:///android_asset/JSNative.html");
	}


	public void toAbilityPage(View view){
		IntentUtil.openWebPage(this, "file:///android_asset/ability.html");
	}

	public void toAudioPage(View view){
		// The audio page opens through openBlankPage, unlike the other asset pages, which use
		// openWebPage.
		IntentUtil.openBlankPage(this, "file:///android_asset/audio.html");
	}

	public void toCachePage(View view){
        IntentUtil.openWebPage(this, "file:///android_asset/cache.html");
    }

	public void toMultimediaPage(View view){
        IntentUtil.openWebPage(this, "file:///android_asset/multimedia.html");
    }

	public void toUikitPage(View view){
        IntentUtil.openWebPage(this, "file:///android_asset/uikit.html");
    }

	public void toDevicePage(View view){
        IntentUtil.openWebPage(this, "file:///android_asset/device.html");
    }

	private void loginPlatform(String platform) {
	}

	@SuppressLint("HandlerLeak")
	private Handler authResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			PayPayPalResult result = new PayPayPalResult();
			result.client = "android";

			Platform platform = (Platform) msg.obj;
			result.type = platform.getName();
			switch (msg.what) {
				case 2: {
					ToastUtils.showCenteredMessage("取消授权1");
					result.result = 2 + "";
					LogUtils.logInfo("MainActivity", "result11 : " + JsonUtil.toJson(result));
					logResult(JsonUtil.toJson(result));
					break;
				}
				case 3: {
					ToastUtils.showCenteredMessage("授权失败");
					result.result = 1 + "";
					logResult(JsonUtil.toJson(result));
					break;
				}
				case 4: {
					PlatformDb db = platform.getDb();
					String userId = db.getUserId();
					String iconNormal = db.getUserIcon();
					String sex = db.getUserGender();
					String userName = db.getUserName();
					// unionid is not one of PlatformDb's typed getters, so it is read by key from
					// the stored values.
					String unionid = db.get("unionid");

					if (platform.getName().equals(Wechat.NAME)) {
						WeChatLoginInfo data = new WeChatLoginInfo();
						data.userName = userName;
						data.userId = userId;
						data.sex = sex;
						data.unionid = unionid;
						data.icon = iconNormal;

						result.rawData = data;
						result.result = 0 + "";

						logResult(JsonUtil.toJson(result));
					}

					LogUtils.logInfo("MainActivity", "userName : " + userName + ", sex : " + sex + ", userId : " + userId + ", unionid : " + unionid + ", iconNormal : " + iconNormal);

					break;
				}
				default:
					break;
			}
		}
	};

	public void logResult(String result) {
		LogUtils.logInfo("MainActivity", "result : " + result);
	}

	public void zhifubaoPay(View view){
		loginPlatform(Facebook.NAME);
	}

	public void paypal(View view){

		com.paypal.android.sdk.payments.PayPalPayment payPalPayment = PayManager.getInstance().createPayPalItem("商品名称2", "HKD", "0.01", 1, "231212");
		PayManager.getInstance().payByPayPal(this, payPalPayment);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's handleBackPressed return value decides whether the key is consumed. The
		// default handling runs only when there is no tabLayout or the current fragment is not a
		// BaseWebFragment.
		if (keyCode == KeyEvent.KEYCODE_BACK && tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment) {
				return ((BaseWebFragment)tabLayout.getCurrentFragment()).handleBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 6 and 8001 are forwarded unchanged to the fragment's JavaScript interface.
		// Code 9837 re-checks the storage permissions instead.
		if(requestCode == 6) {
			if(tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment) {
				((BaseWebFragment)tabLayout.getCurrentFragment()).getJavaScriptInterface().onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 9837) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// If either of the first two permissions in PermissionUtils is missing, the dialog
				// is shown again. When both are granted, an open dialog is dismissed.
				if (ContextCompat.checkSelfPermission(this, PermissionUtils
						.permissions[0]) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, PermissionUtils
						.permissions[1]) != PackageManager.PERMISSION_GRANTED) {

					showPermissionDialog();
				} else {
					if (permissionDialog != null && permissionDialog.isShowing())
						permissionDialog.dismiss();
				}
			}

		}else if(requestCode == 8001){
			if(tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment) {
				((BaseWebFragment)tabLayout.getCurrentFragment()).getJavaScriptInterface().onActivityResult(requestCode, resultCode, data);
			}
		}


	}

	public BaseWebFragment getCurrentWebFragment(){
		return (BaseWebFragment)tabLayout.getCurrentFragment();
	}
	@Override
	public void onTabClick(MenuInfo tab) {
		// Each tab click passes the tab's id to the fragment's JavaScript interface.
		if(tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment) {
			((BaseWebFragment)tabLayout.getCurrentFragment()).getJavaScriptInterface().onTabChangeCallBack(tab.id);
		}
	}

	private AlertDialog permissionDialog;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result array, such as from an interrupted request, is ignored before any index
		// is read.
		if (grantResults == null || grantResults.length == 0) {
			return;
		}
		if (requestCode == 9836) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Only grantResults[0] decides the outcome. The rationale check uses the
				// non-short-circuit | operator, so both permissions are queried. If either allows
				// a rationale, the dialog is shown; otherwise only a toast appears.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					if (shouldShowRequestPermissionRationale(permissions[0])
							| shouldShowRequestPermissionRationale(permissions[1])) {
						showPermissionDialog();
					} else {
						ToastUtils.showCenteredMessage("請允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常");
					}

				} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					LogUtils.logInfo("MainActivity", "GRANT---->");

					LogUtils.logDebug("MainActivity", "check need copy file");
					// The bundled "local_bundle" assets are copied into the update directory only
					// when its config.json is missing. The HTML version check then runs either
					// way.
					File configFile = new File(BasicConfig.getInstance().getUpdateDir() + File.separator + "config.json");
					if (!configFile.exists()) {
						LogUtils.logDebug("MainActivity", "start copy file");
						FileUtil.copyAssetsDelayed(activity, "local_bundle", BasicConfig.getInstance().getUpdateDir().getAbsolutePath(), false);
					}

					HtmlUpdateManager.getInstance().checkLatestHtmlVersion();
				}
			}
		}else if(2001 ==  requestCode){
			// For code 2001 a denial only shows a toast; a grant does nothing further here.
			boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true :  false;

			if(!granted){
				ToastUtils.showCenteredMessage("請開啟應用拍照權限");
				return;
			}

		}
	}

	private void showPermissionDialog() {

		// Built non-cancelable, so the user must pick a button. The positive button opens the
		// app's settings page and the negative one just closes the dialog.
		permissionDialog = new AlertDialog.Builder(this)
				.setTitle("存儲權限不可用")
				.setMessage("請在-應喲設置-權限-中，允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常")
				.setPositiveButton("立即開啟", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionUtils.openAppSettings(MainActivity.this);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).show();
	}

	private final BroadcastReceiver loginInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.voice.book.BROAD_LOGIN_INFO_BC")) {
				LogUtils.logInfo("MainActivity", String.valueOf(this) + ", " + "BROAD_LOGIN_INFO_BC : ");
				String loginInfo = intent.getStringExtra("EXTRA_PARAM1");
				// Forwards only while this instance is BasicConfig's current activity, so a
				// MainActivity in the background does not deliver the login result to its
				// fragment.
				if(BasicConfig.getInstance().getCurrentActivity() == activity && tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment) {
					((BaseWebFragment)tabLayout.getCurrentFragment()).getJavaScriptInterface().authenticationResult(loginInfo);
				}

			}
		}
	};

	public void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voice.book.BROAD_LOGIN_INFO_BC");
		// Registered through LocalBroadcastManager, so it must be unregistered through the same
		// manager, unlike playBarReceiver, which uses the context.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginInfoReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		int code = AppPreferences.getInstance().getHtmlVersionCode();
		if(code > 0) {
			AppPreferences.getInstance().setHtmlVersionCode(code);
		}

		// Stops FileMd5Service together with this activity.
		stopService(new Intent(this, FileMd5Service.class));

		try{
			// playBarReceiver is set to null after unregistering so a repeated call skips it.
			// Exceptions anywhere in this block are logged rather than thrown out of onDestroy.
			if(playBarReceiver != null && created) {
				unregisterReceiver(playBarReceiver);
				playBarReceiver = null;
			}
			playBarView.release();
			if(created && loginInfoReceiver != null){
				LocalBroadcastManager.getInstance(this).unregisterReceiver(loginInfoReceiver);
			}
		}catch (Exception e){
			LogUtils.logDebug("MainActivity","onDestroy e = "+e);
		}

	}

}
