/*
 * Shows a system notification for each incoming push message that carries a notification payload,
 * and forwards each newly issued push token to the server through HtmlUpdateManager. For each
 * message, the data map picks the screen that a tap opens: a web, music or scan screen with the
 * URL, or the app's entry screen. The chosen intent is wrapped in a one-shot PendingIntent and
 * posted on channel "default2" under a random id. Messages that carry only data are logged but
 * produce no notification.
 */
package com.priterel.nowbook.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.MusicNowingActivity;
import com.priterel.nowbook.Activity.ScanWebActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.AppConfig;
import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;
import com.priterel.nowbook.utils.LogUtils;

import java.util.Map;
import java.util.Random;

public class MyFCMService extends FirebaseMessagingService {

    private int requestCodeBase = 8303;
    private int requestCode = 1003;

    @Override
    public void onNewToken(String s) {
        // The superclass is called first, and then the new token is logged without its value
        // before it is sent to the server.
        super.onNewToken(s);
        LogUtils.logInfo("MyFCMService","onNewToken token received");
        //将token传给服务器，便于服务器推送时能收到
        HtmlUpdateManager.getInstance().sendOpenidToServer(this, s);
    }

    /**
     * Runs for each push message that reaches the app; the logging here is for diagnosis only, and
     * all visible work happens in sendNotification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.logInfo("MyFCMService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            LogUtils.logInfo("MyFCMService", "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtils.logInfo("MyFCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        sendNotification(remoteMessage);
    }

    /**
     * Builds the tap intent from the message's data map and posts the notification; it does
     * nothing when the message has no notification payload.
     */
    private void sendNotification(RemoteMessage remoteMessage){
        // 生成一个随机数作为notification id
        Random rd = new Random();
        // The value is in the range 0 to 9999 and serves as both the PendingIntent request code
        // and the notification id, so two messages that draw the same number share one
        // notification slot and the later one replaces the earlier.
        int id = rd.nextInt(10000);
        LogUtils.logInfo("MyFCMService", "sendNotification id : " + id);

        if (remoteMessage.getNotification() != null) {
            String messageBody = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            Map<String,String> map = remoteMessage.getData();
            Intent intent = null;
            if (map.size()>0) {
                int type = -1;
                if (map.containsKey("type")) {
                    String typeString = map.get("type");
                    // A "type" value that is not a whole number makes parseInt throw
                    // NumberFormatException out of this method, so no notification is posted. A
                    // missing key leaves type at -1, which sends the tap to the entry screen.
                    type = Integer.parseInt(typeString);
                }
                String urlString = null;
                if(map.containsKey("urlWithParams")) {
                    urlString = map.get("urlWithParams");
                }
                // A deep link needs both a non-empty URL and a known type (0 to 3). Otherwise the
                // app is opened at its normal entry screen.
                if(!TextUtils.isEmpty(urlString) && type >= 0 && type <= 3){
                    LogUtils.logInfo("MyFCMService","dispatchIntent before link " + urlString);
                    LogUtils.logInfo("MyFCMService","dispatchIntent after link " + urlString);
                    // The range check above limits type to 0 through 3, so one of the four cases
                    // always sets the intent and default is never taken.
                    switch(type){
                        case 0:
                            intent = new Intent(this, WebActivity.class);
                            intent.putExtra("weburl",urlString);
                            break;
                        case 1:
                            intent = new Intent(this, MusicNowingActivity.class);
                            intent.putExtra("weburl",urlString);
                            break;
                        case 2:
                            intent = new Intent(this, WebActivity.class);
                            intent.putExtra("weburl",urlString);
                            // This extra is the only thing that sets type 2 apart from type 0,
                            // since both open WebActivity with the same URL.
                            intent.putExtra("EXTRA_PARAM1", 1);
                            break;
                        case 3:
                            intent = new Intent(this, ScanWebActivity.class);
                            intent.putExtra("weburl",urlString);
                            break;
                        default:
                            break;
                    }
                }else{
                    // When getLaunchFlag() returns -1 the splash screen is opened instead of the
                    // main screen.
                    if (AppConfig.getInstance().getLaunchFlag() == -1) {
                        intent = new Intent(this, SplashActivity.class);
                    }else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    // CLEAR_TOP makes an existing instance of the target activity come forward
                    // with the activities above it closed, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }else {
                // This matches the fallback above and is used when the data map is empty.
                if (AppConfig.getInstance().getLaunchFlag() == -1) {
                    intent = new Intent(this, SplashActivity.class);
                }else {
                    intent = new Intent(this, MainActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // FLAG_ONE_SHOT lets the PendingIntent fire only once. Using the random id as the
            // request code keeps notifications with different ids from sharing one PendingIntent
            // and its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "default2")
                            .setSmallIcon(R.mipmap.icon_small_logo)
                            .setLargeIcon(bitmap)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            // On Android 8.0 and later a notification is dropped unless its channel exists, so the
            // channel must be created before notify is called below. Creating a channel whose id
            // already exists leaves the user's settings for it unchanged.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 适配Android8.0的推送
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("default2", "default2", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        }
    }
}
