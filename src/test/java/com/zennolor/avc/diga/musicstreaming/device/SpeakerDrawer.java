package com.zennolor.avc.diga.musicstreaming.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.zennolor.avc.diga.musicstreaming.ui.widget.DraggableSpeakerView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListView;

import org.robolectric.util.ReflectionHelpers;

import standin.Phone;
import standin.StandIns;

/** A user's steps in the speaker drawer, shared by the speaker tests. */
final class SpeakerDrawer {
    private SpeakerDrawer() {
    }

    static String id(String key) {
        return StandIns.get("speaker." + key + ".id", null);
    }

    /** The zone that the speaker with this settings key is in. */
    static Zone zone(Phone p, String key) {
        for (Zone z : PlayerManager.getInstance(p.top()).getAvailableZones()) {
            for (com.qualcomm.qce.allplay.controllersdk.Player pl : z.getPlayers()) {
                if (pl.getID().equals(id(key))) {
                    return z;
                }
            }
        }
        return null;
    }

    /** Lets the screen draw for a while: the drawer slides only while frames are drawn. */
    static Phone frames(Phone p, int count) {
        for (int i = 0; i < count; i++) {
            View d = p.top().getWindow().getDecorView();
            d.draw(new Canvas(Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            p.settle(0.2);
        }
        return p;
    }

    /** Opens the speaker drawer with the speaker button. */
    static Phone open(Phone p) {
        p.tap("speaker_button");
        return frames(p, 8);
    }

    /** Closes whatever guidance pop-ups the drawer opened. */
    static Phone closeGuidance(Phone p) {
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            p.tap(p.find("Close") != null ? "Close" : "Done");
        }
        return p;
    }

    /** Drags the speaker shown as "from" onto the row of "to", or out of the list when to is null. */
    static Phone drag(Phone p, String from, String to) {
        SpeakerSelectListView list = (SpeakerSelectListView) p.find("speaker_list");
        View handle = p.find(from);
        while (!(handle instanceof DraggableSpeakerView)) {
            handle = (View) handle.getParent();
        }
        list.onDrag(list, event(DragEvent.ACTION_DRAG_STARTED, 0, 0, handle));
        if (to == null) {
            list.onDrag(list, event(DragEvent.ACTION_DRAG_EXITED, 0, 0, handle));
        } else {
            View row = p.find(to);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            View group = row.findViewById(p.top().getResources().getIdentifier("speakerGroup", "id",
                    p.top().getPackageName()));
            float x = group.getLeft() + group.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            list.onDrag(list, event(DragEvent.ACTION_DRAG_LOCATION, x, y, handle));
            list.onDrag(list, event(DragEvent.ACTION_DROP, x, y, handle));
        }
        list.onDrag(list, event(DragEvent.ACTION_DRAG_ENDED, 0, 0, handle));
        p.settle(3);
        return frames(p, 3);
    }

    private static DragEvent event(int action, float x, float y, Object localState) {
        DragEvent e = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(e, "mAction", action);
        ReflectionHelpers.setField(e, "mX", x);
        ReflectionHelpers.setField(e, "mY", y);
        ReflectionHelpers.setField(e, "mLocalState", localState);
        return e;
    }

    /** A finger down and up in the middle of the view (bars that react to touches, not clicks). */
    static void touch(Phone p, View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = p.top().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        p.settle(2);
    }

    static String text(Phone p, String id) {
        return ((TextView) p.find(id)).getText().toString();
    }

    /** The texts shown inside the view with this id name. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.isShown() && v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The player of the speaker with this settings key. */
    static com.qualcomm.qce.allplay.controllersdk.Player player(Phone p, String key) {
        for (com.qualcomm.qce.allplay.controllersdk.Player pl : zone(p, key).getPlayers()) {
            if (pl.getID().equals(id(key))) {
                return pl;
            }
        }
        return null;
    }

    /** From Browse (opened if closed) to this phone's songs; the song tapped plays on the selected output. */
    static Phone playPhoneSong(Phone p, String title) {
        if (p.find("Music on this device") == null) {
            touch(p, p.find("browse_button"));
        }
        p.tap("Music on this device").tap("Songs");
        return quick(p, p.find(title));
    }

    /** A tap on a button or list row that lets only half a second pass (this phone's songs are 3 s long). */
    static Phone quick(Phone p, View v) {
        if (v == null) {
            throw new AssertionError("not shown; shown: " + p.texts());
        }
        click(v);
        return p.settle(0.5);
    }

    /** Clicks the view, or its list row, and lets no time pass. */
    static void click(View v) {
        for (View q = v; q != null; q = q.getParent() instanceof View ? (View) q.getParent() : null) {
            if (q.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) q.getParent();
                int pos = list.getPositionForView(q);
                list.performItemClick(q, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (q.isClickable()) {
                q.performClick();
                break;
            }
        }
    }

    /** The row of the speaker list that shows this text. */
    static View row(Phone p, String text) {
        View row = p.find(text);
        while (!(row.getParent() instanceof SpeakerSelectListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The players' ids of these speakers, as members() gives them. */
    static String ids(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(id(key)).append(' ');
        }
        return sb.toString();
    }

    /** The players of the speaker's zone, the leader first. */
    static String members(Phone p, String key) {
        Zone zone = zone(p, key);
        org.junit.Assert.assertNotNull(key + " is in no zone", zone);
        StringBuilder sb = new StringBuilder();
        for (com.qualcomm.qce.allplay.controllersdk.Player player : zone.getPlayers()) {
            sb.append(player.getID()).append(' ');
        }
        return sb.toString();
    }
}
