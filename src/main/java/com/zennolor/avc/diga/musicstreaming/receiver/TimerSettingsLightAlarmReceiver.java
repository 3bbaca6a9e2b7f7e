/*
 * Runs when the light-off timer alarm fires. It asks BluetoothManagerService to send the light-off
 * remote code twice, 1.5 s apart, with the second send flagged as last, and then cancels its own
 * alarm PendingIntent. If neither the light alarm nor the music alarm is still set afterwards, it
 * schedules a Bluetooth disconnect and cancels the timer notification.
 */
package com.zennolor.avc.diga.musicstreaming.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtRemoconFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class TimerSettingsLightAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        synchronized (this) {
            // 消灯信号送信
            Intent i = new Intent(context, BluetoothManagerService.class);
            i.setAction("com.zennolor.avc.diga.musicstreaming.action.SEND_BYTE");
            i.putExtra("com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_DATA", LtRemoconFragment.REMOCON_CODE_LIGHT_OFF);
            i.putExtra("com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_LAST", false);
            context.startService(i);
            // 1.5秒後に同じ信号を送信
            final Context ctx = context;
            // A copy of the first intent, so it keeps the action and the byte data and differs
            // only in the last flag.
            final Intent last = new Intent(i);
            last.putExtra("com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_LAST", true);
            // The delay runs on a java.util.Timer thread, so onReceive returns without waiting for
            // the second send.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ctx.startService(last);
                }
            }, 1500);

            /**
             * アラームの解除
             *  cancelの三番目にPendingIntentに設定した際に直前にPendingIntentを設定したActivityと
             *   同じActivityを設定しなければ解除できない。
             */
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, TimerSettingsLightAlarmReceiver.class), 0);
            // This cancel runs before the check below, so that check is made after this receiver's
            // own PendingIntent is gone.
            pi.cancel();

            /* アラーム両方使用終了 */
            if ((!LtTimerSettingsFragment.isSetAlarm(context, TimerSettingsMusicAlarmReceiver.class)) &&
                    (!LtTimerSettingsFragment.isSetAlarm(context, TimerSettingsLightAlarmReceiver.class))) {
                // SPP切断
                int numofDevices = Preferences.getLtAlarmNum(context);
                // Bluetooth 既定回線切断 (3 s after the second send, which is still 1.5 s away)
                Timer t = new Timer();
                // A stored alarm count of exactly 1 gets the SPP-only disconnect. Any other count,
                // including 0, gets the full disconnect. Either task runs 4500 ms after the alarm.
                if (numofDevices == 1) {
                    t.schedule(new DisconnectSppTimerTask(context), 1500 + 3000);
                } else {
                    t.schedule(new DisconnectAllTimerTask(context), 1500 + 3000);
                }

                LtTimerSettingsFragment.cancelNotification(context);
            }
        }
    }

    /**
     * Each disconnect task holds the receiver's Context until it runs, then sends a single action
     * to BluetoothManagerService.
     */
    private static class DisconnectSppTimerTask extends TimerTask {

        private Context mContext;
        public DisconnectSppTimerTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Bluetooth 切断
            Intent stopIntent = new Intent(mContext, BluetoothManagerService.class);
            stopIntent.setAction("com.zennolor.avc.diga.musicstreaming.action.DISCONNECT_SPP");
            mContext.startService(stopIntent);
        }
    }

    private static class DisconnectAllTimerTask extends TimerTask {

        private Context mContext;
        public DisconnectAllTimerTask(Context context) {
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
