/*
 * Holds app-wide settings in a lazily created singleton: the application Context, the music
 * service, the storage directories and a cached device info JSON string. setContext must run
 * before any directory setter whenever the cache directory branch of resolveStorageDir is taken,
 * since that branch reads the context. Each setter resolves its name, stores the File and creates
 * the directory if it is missing; all of them except setTempDir catch and log failures instead of
 * throwing. Getters return null until their setter has run, and getDeviceInfoStr returns whatever
 * collectDeviceInfo last built.
 */
package com.priterel.nowbook.imageconfig;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.priterel.nowbook.MyApplication;
import com.priterel.nowbook.MyMusicService;
import com.priterel.nowbook.js.jsbean.DeviceInfo;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DeviceInfoUtils;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;

import java.io.File;

public class BasicConfig {

	private static BasicConfig instance;
	public static final String LOG_DIR_NAME = "nowbook" + File.separator + "logs";

	private File tempDir;
	private File logDir;
	private File audioDir;
	private File imageDir;
	private File pluginDir;
	private File updateDir;
	private File epubDir;
	private File configDir;
	private File downloadDir;
	private File videoDir;
	private File patchDir;
	private boolean sdCardAvailable;
	public MyMusicService musicService;
	private Context context;
	/**
	 * Package-private and false by default; when true, resolveStorageDir always uses external
	 * storage.
	 */
	boolean debugMode = false;
	boolean verbose = false;
	private String deviceInfoStr;

	public static synchronized BasicConfig getInstance() {
		if (instance == null)
			instance = new BasicConfig();
		return instance;
	}

	private BasicConfig() {
	}

	public MyMusicService getMusicService() {
		return musicService;
	}

	public void setMusicService(MyMusicService musicService) {
		this.musicService = musicService;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public boolean isSdCardAvailable() {
		return sdCardAvailable;
	}

	public void setTempDir(String tempDirName) {
		File temp = resolveStorageDir(context, tempDirName);
		if ((temp != null) && !temp.exists()) {
			temp.mkdirs();
		}
		this.tempDir = temp;
	}

	public File getTempDir() {
		return this.tempDir;
	}

	/**
	 * Sets the config dir
	 */
	public void setConfigDir(String dirName) {
		File configDir;
		try {
			configDir = resolveStorageDir(context, dirName);
			// The field is assigned before creation is tried, so the path is kept even when mkdirs
			// fails and the error is only logged.
			this.configDir = configDir;
			// exists() is checked first because mkdirs() also returns false for a directory that
			// is already there, which would otherwise log a false error.
			if (!configDir.exists() && !configDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create config dir " + configDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set config dir error" + e);
		}

	}

	public void setLogDir(String logDirName) {
		File logDir;
		try {
			logDir = resolveStorageDir(context, logDirName);
			this.logDir = logDir;
			if (!logDir.exists() && !logDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + logDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public File getLogDir() {
		return this.logDir;
	}

	public void setAudioDir(String dirName) {
		File audioDir;
		try {
			audioDir = resolveStorageDir(context, dirName);
			this.audioDir = audioDir;
			if (!audioDir.exists() && !audioDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + audioDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public void setDownloadDir(String dirName) {
		File downloadDir;
		try {
			downloadDir = resolveStorageDir(context, dirName);
			this.downloadDir = downloadDir;
			if (!downloadDir.exists() && !downloadDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + downloadDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set mDownloadDir dir error" + e);
		}

	}

	public File getDownloadDir() {
		return this.downloadDir;
	}

	public void setVideoDir(String dirName) {
		File videoDir;
		try {
			videoDir = resolveStorageDir(context, dirName);
			this.videoDir = videoDir;
			if (!videoDir.exists() && !videoDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + videoDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public void setImageDir(String dirName) {
		File imageDir;
		try {
			imageDir = resolveStorageDir(context, dirName);
			this.imageDir = imageDir;
			if (!imageDir.exists() && !imageDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + imageDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public File getImageDir() {
		return this.imageDir;
	}

	public void setPluginDir(String dirName) {
		File pluginDir;
		try {
			pluginDir = resolveStorageDir(context, dirName);
			this.pluginDir = pluginDir;
			if (!pluginDir.exists() && !pluginDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + pluginDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public File getPluginDir() {
		return this.pluginDir;
	}

	public void setUpdateDir(String dirName) {
		File updateDir;
		try {
			updateDir = resolveStorageDir(context, dirName);
			this.updateDir = updateDir;
			if (!updateDir.exists() && !updateDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + updateDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public File getUpdateDir() {
		return this.updateDir;
	}

	public void setEpubDir(String dirName) {
		File epubDir;
		try {
			epubDir = resolveStorageDir(context, dirName);
			this.epubDir = epubDir;
			if (!epubDir.exists() && !epubDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + epubDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public void setPatchDir(String dirName) {
		File patchDir;
		try {
			patchDir = resolveStorageDir(context, dirName);
			this.patchDir = patchDir;
			if (!patchDir.exists() && !patchDir.mkdirs()) {
				LogUtils.logError("BasicConfig", "Can't create log dir " + patchDir);
				return;
			}
		} catch (Exception e) {
			LogUtils.logError("BasicConfig", "Set log dir error" + e);
		}

	}

	public File getPatchDir() {
		return this.patchDir;
	}

	public File getEpubDir() {
		return this.epubDir;
	}

	/**
	 * Resolves a directory under the external storage, or under the context cache dir when debug mode is off and the external storage is removable.
	 */
	public static File resolveStorageDir(Context context, String fname) {
		String dirName;
		// Example: with debug off and non-removable external storage, "logs" resolves to
		// "<external root>/logs"; with debug off and removable storage, it resolves to "<cache
		// dir>/logs".
		if (getInstance().isDebugMode() || !isStorageRemovable()) {
			dirName = getExternalStorageDir(context).getPath();
		} else {
			// A null context throws here; the directory setters catch that and log it, while
			// setTempDir lets it propagate.
			dirName = context.getCacheDir().getPath();
		}
		// fname is appended as given, so a name with separators such as LOG_DIR_NAME yields nested
		// directories like "<root>/nowbook/logs".
		return new File(dirName + File.separator + fname);
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Does this device have a removable external storage card? Always true before Gingerbread.
	 */
	private static boolean isStorageRemovable() {
		// isExternalStorageRemovable exists from API 9; earlier versions are treated as removable,
		// which sends paths to the cache dir unless debug mode is on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * Get the "external" storage directory (/sdcard).
	 */
	private static File getExternalStorageDir(Context context) {
		// The context argument is not used.
		return new File(Environment.getExternalStorageDirectory().getPath());
	}

	public Activity getCurrentActivity() {
		return MyApplication.activityTracker.getCurrentActivity();
	}

	public void collectDeviceInfo() {
		LogUtils.logInfo("BasicConfig", "invoke deviceInfo");
		DeviceInfo deviceInfo = new DeviceInfo();
		// Goes through the singleton, which returns this same instance's context field.
		Context context = BasicConfig.getInstance().getContext();

		deviceInfo.appVersion = String.valueOf(ClientUtils.getVersionName(context));
		deviceInfo.versionCode = String.valueOf(ClientUtils.getVersionCode(context));
		deviceInfo.system = "Android";
		deviceInfo.systemVersion = DeviceInfoUtils.getSystemVersion();
		deviceInfo.deviceName = DeviceInfoUtils.getDeviceModel();
		deviceInfo.carrier = DeviceInfoUtils.getOperatorCode(context);
		deviceInfo.carrierName = DeviceInfoUtils.getOperatorName(context);
		deviceInfo.deviceId = DeviceInfoUtils.getDeviceId(context);
		try {
			// Only the network status lookup depends on this null check; the utility calls above
			// receive the context as it is.
			if (context != null) {
				deviceInfo.networkStatus = NetworkUtils.getNetworkTypeCategory(context);
				deviceInfo.imei = "";
				deviceInfo.imsi = "";
			}
			// Logged before the assignment below, so this shows the previous string, or null on
			// the first call.
			LogUtils.logInfo("BasicConfig", "invoke deviceinfoStr --> " + deviceInfoStr);
		} catch (Exception e) {
			LogUtils.logInfo("BasicConfig", "getDeviceInfo -->" + e);
		}
		// Serialised after the try, so an exception in the network lookup still yields JSON with
		// the other fields filled in.
		deviceInfoStr = JsonUtil.toJson(deviceInfo);
	}

	public String getDeviceInfoStr() {
		LogUtils.logInfo("BasicConfig", "getDeviceInfoStr -->" + deviceInfoStr);
		// Returns null until collectDeviceInfo has run at least once.
		return deviceInfoStr;
	}

}
