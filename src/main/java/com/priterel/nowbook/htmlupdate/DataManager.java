/*
 * Holds process-wide page and player state in one lazily created instance: payload objects passed
 * between screens, window and page flags, mute and language flags, the HTML version code, the file
 * hash list and the bottom bar info. Most values live only in memory and are lost with the
 * process. The base path is delegated to AppPreferences, and the play record is parsed again from
 * a stored JSON string on every call. Only getInstance is synchronized; the fields themselves are
 * read and written without locking.
 */
package com.priterel.nowbook.htmlupdate;

import com.priterel.nowbook.model.FileMd5Entity;
import com.priterel.nowbook.model.SongInfo;
import com.priterel.nowbook.model.navigationbar.BottomInfo;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;

import java.util.List;

public class DataManager {

	private static DataManager instance;

	private DataManager() {
	}

	/**
	 * Synchronized so two threads calling at the same time cannot each create their own instance.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public boolean windowClosed = false;

	/**
	 * Untyped, so the reader must cast to whatever type the setter stored, and a wrong cast fails
	 * only when it is read.
	 */
	private Object payload;

	private Object payloadExtra;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Object getPayloadExtra() {
		return payloadExtra;
	}

	public void setPayloadExtra(Object payloadExtra) {
		this.payloadExtra = payloadExtra;
	}

	public boolean isWindowClosed() {
		return windowClosed;
	}

	public void setWindowClosed(boolean windowClosed) {
		// The new value is logged before it is stored, so the log shows each change request,
		// including ones that do not change the flag.
		LogUtils.logInfo("DataManager", "closeWindow : " + windowClosed);
		this.windowClosed = windowClosed;
	}

	private String currentSource;
	private boolean reloadRequired;
	public boolean zhLanguage;

	public String getCurrentSource() {
		return currentSource;
	}

	public void setCurrentSource(String currentSource) {
		this.currentSource = currentSource;
	}

	public boolean isReloadRequired() {
		return reloadRequired;
	}

	public void setReloadRequired(boolean reloadRequired) {
		this.reloadRequired = reloadRequired;
	}

	public SongInfo getRecordInfo() {
		try {
			// Reads the JSON saved under the "audioPlayrecord" key and parses it into a new
			// SongInfo each time, so repeated calls do not return the same object.
			return JsonUtil.fromJson(AppPreferences.getInstance().getString("audioPlayrecord"), SongInfo.class);
		} catch (Exception e) {
			// Any exception from reading or parsing is logged and turned into the null below, so
			// callers must handle null.
			LogUtils.logInfo("DataManager", "getRecordInfo Exception " + e);
		}

		return null;
	}

	public BottomInfo bottomInfo;

	public BottomInfo getBottomInfo() {
		return bottomInfo;
	}

	public void setBottomInfo(BottomInfo bottomInfo) {
		this.bottomInfo = bottomInfo;
	}

	/**
	 * The pages' base path is not held in this object. It is read from and written to the AppPreferences
	 * base path, so it outlives the process.
	 */
	public String getBasePath() {
		// Nothing is cached here, so a change made through AppPreferences elsewhere is seen on the
		// next call.
		return AppPreferences.getInstance().getBasePath();
	}

	public void setBasePath(String path) {
		AppPreferences.getInstance().setBasePath(path);
	}

	public boolean webPageClosed;

	public boolean isWebPageClosed() {
		return webPageClosed;
	}

	public void setWebPageClosed(boolean webPageClosed) {
		this.webPageClosed = webPageClosed;
	}

	public boolean nowPlayingOpened;

	public boolean isNowPlayingOpened() {
		return nowPlayingOpened;
	}

	public void setNowPlayingOpened(boolean nowPlayingOpened) {
		this.nowPlayingOpened = nowPlayingOpened;
	}

	public boolean muted;

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public int htmlVersionCode;

	public void setHtmlVersionCode(int htmlVersionCode) {
		this.htmlVersionCode = htmlVersionCode;
	}

	public int getHtmlVersionCode() {
		return htmlVersionCode;
	}
	
	public List<FileMd5Entity> fileHashes;
	
	public List<FileMd5Entity> getFileHashes() {
		return fileHashes;
	}

	public void setFileHashes(List<FileMd5Entity> fileHashes) {
		// Only the reference is stored, so later changes to the caller's list show through
		// getFileHashes.
		this.fileHashes = fileHashes;
	}
	
	public boolean isZhLanguage() {
		return zhLanguage;
	}

	public void setZhLanguage(boolean zhLanguage) {
		this.zhLanguage = zhLanguage;
	}
}
