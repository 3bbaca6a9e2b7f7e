/*
 * Turns taps on the playback notification's buttons into commands for PlaybackService: onReceive
 * matches the broadcast action against the Notifier action strings and starts the service with a
 * matching command string.
 */
package com.zennolor.avc.diga.musicstreaming.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.player.PlaybackService;

public class NotificationActionReceiver extends BroadcastReceiver {

    private final static String TAG = "NotificationActionReceiver";

    public static final int NO_KEY = -1;
    public static final int STOP = 1;
    public static final int PAUSE = 2;
    public static final int NEXT = 3;
    public static final int PREV = 4;

    private static int keyCode = NO_KEY;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only the four Notifier actions are handled; any other action falls through the switch
        // and nothing is started.
        switch (action) {
            case Notifier.ACTION_STOP:
                startService(context, "SELECTED_PLAYER_PLAY_PAUSE");
                break;
            case Notifier.ACTION_PAUSE:
                startService(context, "SELECTED_PLAYER_PLAY_PAUSE");
                break;
            case Notifier.ACTION_NEXT:
                startService(context, "SELECTED_PLAYER_NEXT");
                break;
            case Notifier.ACTION_PREV:
                startService(context, "SELECTED_PLAYER_PREVIOUS");
                break;
        }
    }

    /**
     * Wraps the command as the action of an explicit intent for PlaybackService; startService
     * delivers it to the running service, or creates the service first.
     */
    private void startService(Context context, String action) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }
}
