package com.zennolor.avc.diga.musicstreaming.player;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import java.util.ArrayList;
import java.util.List;

import standin.Phone;

/** A user's steps with this phone's music, shared by the tests of issue 12: finger touches and quick taps. */
final class PhoneMusic {
    private PhoneMusic() {
    }

    /** From the app's start to the songs of "Music on this device" in Browse. */
    static Phone toSongs() {
        Phone p = new Phone().launchToMain();
        if (p.find("Select speaker") != null) {
            p.tap("Done"); // the speaker drawer the tutorial left open
        }
        openBrowse(p);
        return p.tap("Music on this device").tap("Songs");
    }

    /** Pulls the browse panel up with a finger tap on its bar (the bar reacts to touches, not clicks). */
    static void openBrowse(Phone p) {
        touch(p, p.find("browse_button"));
        p.settle(2);
    }

    /** A finger down and up in the middle of the view. */
    static void touch(Phone p, View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = p.top().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        p.settle(0.5);
    }

    /** A finger drag of the view by (dx, dy), in small steps. */
    static void drag(Phone p, View v, float dx, float dy) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = p.top().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            p.settle(0.1);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        p.settle(0.5);
    }

    /** The row of the list with this id that shows the title. */
    static View row(Phone p, String listId, String title) {
        AdapterView<?> list = (AdapterView<?>) p.find(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (has(row, title)) {
                return row;
            }
        }
        throw new AssertionError(title + " is not in " + listId);
    }

    private static boolean has(View v, String title) {
        if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (has(((android.view.ViewGroup) v).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View handle(Phone p, View row) {
        return row.findViewById(p.top().getResources().getIdentifier("drag_handle", "id", p.top().getPackageName()));
    }

    /** Taps a button or list row and lets only half a second pass (the phone's tracks are 3 s long). */
    static void click(Phone p, String what) {
        View v = p.find(what);
        if (v == null) {
            throw new AssertionError("nothing shown is called " + what + "; shown: " + p.texts());
        }
        for (View q = v; q != null; q = q.getParent() instanceof View ? (View) q.getParent() : null) {
            if (q.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) q.getParent();
                int pos = list.getPositionForView(q);
                list.performItemClick(q, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (q.isClickable()) {
                q.performClick();
                break;
            }
        }
        p.settle(0.5);
    }

    /** Touches the drag handle of the list row showing this title: the row's action sheet opens. */
    static void actionSheet(Phone p, String title) {
        touch(p, handle(p, row(p, "content_list", title)));
    }

    static String text(Phone p, String id) {
        return ((TextView) p.find(id)).getText().toString();
    }

    /** The titles in this phone's queue, in order. */
    static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Object c : QueueManager.getInstance().getContentList()) {
            titles.add(((Content) c).getTitle());
        }
        return titles;
    }
}
