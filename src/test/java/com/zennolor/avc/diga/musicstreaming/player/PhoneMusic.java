package com.zennolor.avc.diga.musicstreaming.player;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Phone;

/** A user's steps with this phone's music, shared by the tests of its jobs: finger touches and quick taps. */
final class PhoneMusic {
    private PhoneMusic() {
    }

    /** From the app's start to the songs of "Music on this device" in Browse. */
    static Phone toSongs() {
        Phone p = new Phone().launchToMain();
        openBrowse(p);
        return p.tap("Music on this device").tap("Songs");
    }

    /** Pulls the browse panel up with a finger on its bar (the bar reacts to touches), unless it is up. */
    static void openBrowse(Phone p) {
        View panel = p.find("browse_container");
        if (panel == null || panel.getHeight() < panel.getRootView().getHeight() / 3) {
            touch(p, p.find("browse_button"));
            p.settle(0.5);
        }
    }

    /** Lets the browse panel down with a finger on its bar, to show what plays, unless it is down. */
    static void closeBrowse(Phone p) {
        View panel = p.find("browse_container");
        if (panel != null && panel.getHeight() >= panel.getRootView().getHeight() / 3) {
            touch(p, p.find("browse_button"));
            p.settle(0.5);
        }
    }

    /** A finger down and up in the middle of the view. */
    static void touch(Phone p, View v) {
        touchAt(p, v, 0.5f);
    }

    /** A finger down and up at this fraction of the view's width, half way down (e.g. on a seek bar). */
    static void touchAt(Phone p, View v, float fx) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() * fx;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        p.settle(0.5);
    }

    /** A finger drag from the middle of the view to the screen point (x, y), in small steps. */
    static void drag(Phone p, View v, float toX, float toY) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        p.settle(0.5);
    }

    /** The middle of the view on the screen. */
    static float[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new float[]{xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f};
    }

    /** The row showing the title, in the shown list with this id that has it (browse keeps the lists it went through). */
    static View row(Phone p, String listId, String title) {
        int id = p.top().getResources().getIdentifier(listId, "id", p.top().getPackageName());
        View row = row(p.top().getWindow().getDecorView(), id, title);
        if (row == null) {
            throw new AssertionError(title + " is not in " + listId + "; shown: " + p.texts());
        }
        return row;
    }

    private static View row(View v, int id, String title) {
        if (!v.isShown() || !(v instanceof ViewGroup)) {
            return null;
        }
        ViewGroup g = (ViewGroup) v;
        View found = null;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (v.getId() == id && v instanceof AdapterView && has(c, title)) {
                return c;
            }
            View r = row(c, id, title);
            found = r != null ? r : found; // the last (topmost) list wins
        }
        return found;
    }

    private static boolean has(View v, String title) {
        if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View handle(Phone p, View row) {
        return row.findViewById(p.top().getResources().getIdentifier("drag_handle", "id", p.top().getPackageName()));
    }

    /** Taps an enabled button or a song row and lets only half a second pass (the phone's tracks are 3 s long). */
    static void click(Phone p, String what) {
        View v = p.find(what);
        if (v == null) {
            throw new AssertionError("nothing shown is called " + what + "; shown: " + p.texts());
        }
        if (!v.isEnabled()) {
            throw new AssertionError(what + " is shown but can't be tapped");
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

    /** Taps the row showing this title in the shown list with this id (e.g. a song in content_list). */
    static void clickRow(Phone p, String listId, String title) {
        View row = row(p, listId, title);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        p.settle(0.5);
    }

    /** Touches the drag handle of the song row showing this title: the row's action sheet opens. */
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

    /** Lets the app run until the condition holds, for at most this many seconds of its clock. */
    static boolean until(Phone p, double seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            p.settle(0.1);
        }
        return done.getAsBoolean();
    }

    /** The title of the song the queue is at. */
    static String current() {
        Content c = QueueManager.getInstance().getCurrentContent();
        return c == null ? null : c.getTitle();
    }
}
