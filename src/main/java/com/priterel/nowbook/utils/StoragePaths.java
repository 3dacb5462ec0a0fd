/*
 * Relative folder paths for app data, each one level below a shared "nowbook" folder; with "/" as
 * separator, LOG_PATH is "nowbook/logs".
 */
package com.priterel.nowbook.utils;

import java.io.File;

/** Folder names under the storage root (BasicConfig.resolveStorageDir) for the app's data. */
public class StoragePaths {
    /**
     * Ends with the separator, so each constant below appends just a folder name.
     */
    private static final String ROOT = "nowbook" + File.separator;
    public static final String LOG_PATH = ROOT + "logs";
    public static final String CONFIG_PATH = ROOT + "config";
    public static final String AUDIO_PATH = ROOT + "audio";
    public static final String VIDEO_PATH = ROOT + "video";
    public static final String IMAGE_PATH = ROOT + "image";
    public static final String DOWNLOAD_PATH = ROOT + "download";
    public static final String PLUGIN_PATH = ROOT + "plugin";
    public static final String HTML_PATH = ROOT + "html";
    public static final String EPUB_PATH = ROOT + "epub";
    public static final String PATCH_PATH = ROOT + "patch";
}
