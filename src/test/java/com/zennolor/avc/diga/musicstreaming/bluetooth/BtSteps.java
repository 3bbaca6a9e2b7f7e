package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Phone;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's Bluetooth timers, which run on the wall clock, shared by the Bluetooth tests. */
final class BtSteps {
    private BtSteps() {
    }

    /** Lets the app run until done holds or the wall-clock seconds pass; returns done's last value. */
    static boolean waitFor(Phone p, BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            p.settle(0.5);
        }
        p.settle(1);
        return done.getAsBoolean();
    }

    /** A finger drags across the view from its left end to its right end (a slide switch). */
    static void slide(Phone p, View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = xy[0] + 2 + (v.getWidth() - 4) * i / 3f;
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        p.settle(1);
    }

    /**
     * The alarms' time has come: as Android does, each alarm leaves the alarm manager and its explicit broadcast
     * reaches the manifest receiver it names (Robolectric matches manifest receivers by action only).
     */
    static void fireAlarms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new java.util.ArrayList<>(shadowOf(am).getScheduledAlarms())) {
            am.cancel(alarm.operation);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor()
                    .newInstance()).onReceive(app, intent);
        }
    }

    /** Runs the main looper without drawing frames (quick, as a phone's idle main thread) until done or timeout. */
    static boolean idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
