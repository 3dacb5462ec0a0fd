/*
 * Service that shows the floating window on each start command and tears it down when the service
 * is destroyed. When overlay permission is missing, it sends a "window_broad_cast" broadcast.
 */
package com.priterel.nowbook.window;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WindowShowService extends Service implements FloatingWindowManager.PermissionCallback {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts add no more windows, because addViews returns early while the views
        // exist.
        FloatingWindowManager.getInstance().show(this, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatingWindowManager.getInstance().destroy();
    }

    @Override
    public void onPermissionMissing() {
        Intent intent = new Intent("window_broad_cast");
        sendBroadcast(intent);
    }
}
