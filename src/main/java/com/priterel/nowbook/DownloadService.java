/*
 * Service that, once created, asks the HtmlUpdateManager singleton to check the latest HTML
 * version; binding returns an empty binder with no methods.
 */
package com.priterel.nowbook;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;

public class DownloadService extends Service {
    public DownloadService() {
    }
    public DownloadBinder binder = new DownloadBinder();
    public class DownloadBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, so repeated start or bind calls do not repeat the check.
        HtmlUpdateManager.getInstance().checkLatestHtmlVersion();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY has the system recreate the service after killing it, which runs onCreate
        // and the version check again.
        return START_STICKY;
    }
}
