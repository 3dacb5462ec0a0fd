/*
 * Mirrors each log message to both logcat and one text file, nowbook.txt, in the configured log
 * directory. logDebug, logInfo and logError first append a timestamped line through writeLogToFile
 * and then return the logcat result. The file is written only while external storage is mounted.
 * Once it grows past 15 MB it is emptied by deleting and recreating it.
 */
package com.priterel.nowbook.utils;

import android.os.Environment;
import android.util.Log;

import com.priterel.nowbook.imageconfig.BasicConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

public final class FileLogger {

    public static int logDebug(String tag, String msg)
    {
        writeLogToFile(tag, msg);
        return Log.d(tag, msg);
    }

    public static int logInfo(String tag, String msg){
        writeLogToFile(tag, msg);

        return Log.i(tag, msg);
    }

    public static int logError(String tag, String msg)
    {
        writeLogToFile(tag, msg);
        return Log.e(tag, msg);
    }

    /**
     * write log to file; 当文件大小大于15MByte时，会被删掉并重新创建一个同名文件
     * @param msg
     */
    public static void writeLogToFile(String tag, String msg)
    {
        // check storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        // Any exception from creating, sizing or writing the file is caught and ignored, so the
        // logcat call in the caller still runs.
        try {

            final int max = 15 * 1024 * 1024; // 15MByte
            File logFile = new File(BasicConfig.getInstance().getLogDir(), "nowbook.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            } else {
                long size = logFile.length();
                // The size is checked before the append, so the file can pass the limit by one
                // line before it is reset. With a limit of 15,728,640 bytes, a file of 15,728,700
                // bytes is recreated empty and then gets the new line.
                if (size > max) {
                    logFile.delete();
                    logFile.createNewFile();
                }
            }

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.append(new Timestamp(System.currentTimeMillis()).toString()).append("----").append(tag)
                        .append("----").append(msg).append("\n");
            }
        } catch (Exception e) {
        }
    }
}
