/*
 * Relaunches an app: started with a packageName extra, it waits 1500 ms on the main thread, starts
 * that package's launch activity and then stops itself.
 */
package com.priterel.nowbook;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.priterel.nowbook.utils.LogUtils;

public class RestartService extends Service {
    private static long restartDelay = 1500;//重启延时
    private String targetPackage;
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only adds a debug log before the normal start.
     */
    @Override
    public ComponentName startService(Intent service) {
        LogUtils.logDebug(RestartService.class.getSimpleName(), "startService packageName:");
        return super.startService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        targetPackage = intent.getStringExtra("packageName");
        LogUtils.logDebug(RestartService.class.getSimpleName(), "onStartCommand packageName: " + targetPackage);
        //延时重启应用
        handler.postDelayed(new Runnable() {
            // Reads targetPackage when it fires, so if a newer start command arrives first, its
            // package is the one launched.
            @Override
            public void run() {
                //重启目标应用
                Intent intent = getPackageManager()
                        .getLaunchIntentForPackage(targetPackage);
                startActivity(intent);
                RestartService.this.stopSelf();
            }
        }, restartDelay);
        // Recreated after a kill only with its intent, never with a null one.
        return START_REDELIVER_INTENT;
    }
}
