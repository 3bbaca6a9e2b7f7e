/*
 * Runs when the music-off timer alarm fires. It sends PAUSE to PlaybackService and cancels its own
 * alarm PendingIntent. Once neither the music alarm nor the light alarm is set, it disconnects
 * Bluetooth after a delay and cancels the timer notification.
 */
package com.zennolor.avc.diga.musicstreaming.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackService;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class TimerSettingsMusicAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        synchronized (this) {

            // 再生停止
            Intent serviceIntent = new Intent(context, PlaybackService.class);
            // PAUSE is the same command string that RemoteControlReceiver sends for the media
            // pause key.
            serviceIntent.setAction("PAUSE");
            context.startService(serviceIntent);

            /**
             * アラームの解除
             *  cancelの三番目にPendingIntentに設定した際に直前にPendingIntentを設定したActivityと
             *   同じActivityを設定しなければ解除できない。
             */
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, TimerSettingsMusicAlarmReceiver.class), 0);
            // This cancel runs before the check below, so that check is made after this receiver's
            // own PendingIntent is cancelled.
            pi.cancel();

            /* アラーム両方使用終了 */
            if ((!LtTimerSettingsFragment.isSetAlarm(context, TimerSettingsMusicAlarmReceiver.class)) &&
                    (!LtTimerSettingsFragment.isSetAlarm(context, TimerSettingsLightAlarmReceiver.class))) {
                // Bluetooth 回線切断
                new Timer().schedule(new DisconnectTimerTask(context), 3000);
                LtTimerSettingsFragment.cancelNotification(context);
            }
        }
    }

    /**
     * Sends the full DISCONNECT action; unlike the light alarm, there is no SPP-only variant here.
     * It runs on its Timer's thread 3000 ms after the alarm.
     */
    private static class DisconnectTimerTask extends TimerTask {

        private Context mContext;
        public DisconnectTimerTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Bluetooth 切断
            Intent stopIntent = new Intent(mContext, BluetoothManagerService.class);
            stopIntent.setAction("com.zennolor.avc.diga.musicstreaming.action.DISCONNECT");
            mContext.startService(stopIntent);
        }
    }
}
