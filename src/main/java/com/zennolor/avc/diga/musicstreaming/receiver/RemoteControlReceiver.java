/*
 * Forwards hardware media-button presses to PlaybackService as command strings. onReceive accepts
 * only ACTION_MEDIA_BUTTON broadcasts that carry a KeyEvent. It acts on the first key-down, maps
 * the key code to a command in actionMediaButton, and consumes ordered broadcasts.
 */
package com.zennolor.avc.diga.musicstreaming.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zennolor.avc.diga.musicstreaming.player.PlaybackService;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Static, so it persists across receiver instances. It is set after a key-down is handled and
     * cleared by any non-down event, so a second down that arrives before an up is ignored.
     */
    private static boolean mDown = false;
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_MEDIA_BUTTON.equals(action) == false) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if(event==null) {
            return;
        }
        if(event.getAction()==KeyEvent.ACTION_DOWN) {

            // A repeat count of 0 skips the auto-repeat events of a held key. For example, the
            // sequence down, down (repeat 1), up, down yields two commands.
            if (mDown==false && (event.getRepeatCount() == 0)) {
                actionMediaButton(context, event.getKeyCode());
                mDown = true;
            }
        } else {
            mDown = false;
        }

        // abortBroadcast stops lower-priority receivers from also handling the button. It only
        // applies to ordered broadcasts, hence the check.
        if(isOrderedBroadcast()) {
            abortBroadcast();
        }
        return;
    }

    private void actionMediaButton(Context context,int keyCode) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                startService(context, "STOP");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                startService(context, "NEXT");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                startService(context, "PREVIOUS");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                startService(context, "PLAY_PAUSE");
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                startService(context, "PAUSE");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                startService(context, "PLAY");
                break;
            // Other key codes start nothing but still set mDown, so they still block later downs
            // until an up arrives.
            default:
                break;
        }
    }

    private void startService(Context context, String action) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }
}
