/*
 * Service that, once created, asks the HtmlUpdateManager singleton to fetch the file MD5 list;
 * binding returns an empty binder with no methods.
 */
package com.priterel.nowbook;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;

public class FileMd5Service extends Service {
    public FileMd5Service() {
    }
    public FileMd5Binder binder = new FileMd5Binder();
    public class FileMd5Binder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, so repeated start or bind calls do not fetch again.
        HtmlUpdateManager.getInstance().fetchFileMd5List();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FileMd5Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY has the system recreate the service after killing it, which repeats the
        // fetch.
        return START_STICKY;
    }
}
