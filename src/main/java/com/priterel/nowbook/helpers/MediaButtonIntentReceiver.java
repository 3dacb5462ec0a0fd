/*
 * Turns media button broadcasts into commands for MyMusicService. Each recognised key press starts
 * the service under a wake lock, with a "command" extra naming the action and a flag marking its
 * source.
 */
package com.priterel.nowbook.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.priterel.nowbook.MyMusicService;

/**
 * Turns headset and media keys into a command for MyMusicService, started under a wake lock that
 * the service releases with completeWakefulIntent.
 */
public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any broadcast that is not a media button event.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Drops key releases and missing events, so one press yields one command instead of two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // The headset hook button toggles playback just as the play/pause key does.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            // For any other key, returns without starting the service or aborting, so other
            // receivers still get the event.
            default:
                return;
        }
        Intent service = new Intent(context, MyMusicService.class);
        service.setAction("com.sample.player.musicservicecommand");
        service.putExtra("command", command);
        service.putExtra("frommediabutton", true);
        // The wake lock is held until the service calls completeWakefulIntent.
        startWakefulService(context, service);
        // Aborts only an ordered broadcast, stopping lower-priority receivers from handling the
        // same key.
        if (isOrderedBroadcast()) abortBroadcast();
    }
}
