/*
 * Sends each message both to logcat and to a text file in the configured log directory, and
 * returns logcat's result. writeLogToFile runs first on every call, on the caller's thread.
 */
package com.priterel.nowbook.utils;

import android.os.Environment;
import android.util.Log;

import com.priterel.nowbook.imageconfig.BasicConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

public final class LogUtils {
    public static int logVerbose(String tag, String msg) {
    	writeLogToFile(tag,msg);
    	return Log.v(tag, msg);
    }
    
    public static int logDebug(String tag, String msg) {
    	writeLogToFile(tag,msg);
    	return Log.d(tag, msg);
    }
    
    public static int logInfo(String tag, String msg) {
    	writeLogToFile(tag,msg);
    	return Log.i(tag, msg);
    }
    
    public static int logWarn(String tag, String msg) {
    	writeLogToFile(tag,msg);
    	return Log.w(tag, msg);
    }
    
    public static int logError(String tag, String msg) {
		writeLogToFile(tag,msg);
        return Log.e(tag, msg);
    }
    /*
    将日志追加写入文件，超过15MB时重建
     */
    public static void writeLogToFile(String tag, String msg){
        // Without mounted external storage the file write is skipped, but the logcat output still
        // happens.
        if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
            return;
        }
		try {
            File file = new File(BasicConfig.getInstance().getLogDir(), "nowbook.txt");
            if( !file.exists() ){
                file.createNewFile();
            } else if(file.length() > 15*1024*1024) {
				file.delete();
				file.createNewFile();
            }
            // Opened in append mode, and each line reads timestamp----tag----message. Any I/O
            // error is silently dropped.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
                bw.append(new Timestamp(System.currentTimeMillis()).toString()).append("----")
                        .append(tag).append("----").append(msg).append("\n");
            }
        }catch (Exception e){
        }

	}
}
