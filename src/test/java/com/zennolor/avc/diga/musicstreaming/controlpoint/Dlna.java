package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import java.util.function.BooleanSupplier;


import standin.Phone;

/** A user's steps shared by the media-server and renderer tests. */
final class Dlna {
    private Dlna() {
    }

    static void until(Phone p, BooleanSupplier done, String what) {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            p.settle(0.5);
            View root = p.top().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        assertTrue(what + "; shown:\n" + p.texts(), done.getAsBoolean());
    }

    static Phone tap(Phone p, String what) {
        return p.tap(what);
    }

    /** Taps the source and then each folder or track in turn, waiting for each to be shown. */
    static void browse(Phone p, String... path) {
        p.settle(1);
        if (java.util.Arrays.stream(path).noneMatch(s -> p.find(s) != null)) {
            tap(p, "browse_button");
        }
        int from = 0;
        for (int i = path.length - 1; i > 0 && from == 0; i--) {
            from = p.find(path[i]) != null ? i : 0;
        }
        for (int i = from; i < path.length; i++) {
            String step = path[i];
            until(p, () -> p.find(step) != null, step + " is shown");
            tap(p, step);
        }
    }

    /** Opens the speaker drawer, shows the other speakers and taps the one named. */
    static void select(Phone p, String name) {
        tap(p, "speaker_button");
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            tap(p, p.find("Close") != null ? "Close" : "Done");
        }
        if (p.find("OFF") != null) {
            tap(p, "OFF");
        }
        // the drawer's list is short: the user scrolls down to the other speakers
        android.widget.ListView list = (android.widget.ListView) p.find("speaker_list");
        list.setSelection(list.getAdapter().getCount() - 1);
        until(p, () -> p.find(name) != null, name + " is listed in the speaker drawer (renderers known: "
                + DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMR).size() + ")");
        tap(p, name);
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            tap(p, p.find("Close") != null ? "Close" : "Done");
        }
        until(p, () -> name.equals(PlaybackManager.getInstance().getSelectDevice().getName()), name + " is selected");
    }

    static void key(Phone p, int code) {
        p.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        p.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        p.settle(1);
    }

    /** A finger put down on the bar at the fractions of its width and height, moved there and lifted. */
    static void touch(Phone p, View bar, float fx, float fy) {
        float x = bar.getWidth() * fx;
        float y = bar.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        p.settle(1);
    }
}
