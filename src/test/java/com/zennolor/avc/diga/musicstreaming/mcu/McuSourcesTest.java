package com.zennolor.avc.diga.musicstreaming.mcu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static org.junit.Assert.assertEquals;

/** A speaker's own sources from Browse, their contents and transport. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class McuSourcesTest {

    /** The main screen with the speaker picked in the drawer and the Browse panel open at its sources. */
    static Phone browseSources(String speaker) {
        Phone p = new Phone().launchToMain();
        if (p.find("btnSetting") == null) {
            p.tap("speaker_button");
        }
        row("speaker_list", speaker, p);
        for (int i = 0; i < 3 && p.dialog() != null; i++) {
            p.tap(p.find("Close") != null ? "Close" : "Done");
        }
        if (p.find("btnDone") != null) {
            p.tap("btnDone");
        }
        // the Browse panel is open already when its source list has a height; the bar's button would close it
        View list = p.find("source_list");
        if (list != null && list.getHeight() > 0) {
            return p;
        }
        View b = p.find("browse_button");
        int[] xy = new int[2];
        b.getLocationOnScreen(xy);
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 5, xy[1] + 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0] + 5, xy[1] + 5, 0));
        p.settle(2);
        return p;
    }

    /** Taps the row of the list showing this text, scrolling the list to it as a user would. */
    static String row(String listId, String text, Phone p) {
        return row(listId, text, p, true);
    }

    /** Finds (and taps, if asked) the row of the list showing this text; null when the list has none. */
    static String row(String listId, String text, Phone p, boolean tap) {
        View v = p.find(listId);
        return row((ListView) (v != null ? v : p.top().findViewById(p.top().getResources().getIdentifier(listId, "id", p.top().getPackageName()))), text, p, tap);
    }

    /** Finds (and taps, if asked) the row of this list showing this text. */
    static String row(ListView list, String text, Phone p, boolean tap) {
        String listId = list.getResources().getResourceEntryName(list.getId());
        for (int pos = 0; pos < list.getCount(); pos += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(pos);
            p.settle(0.3);
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                if (has(r, text) && !tap) {
                    return text;
                }
                if (has(r, text)) {
                    int at = list.getPositionForView(r);
                    list.performItemClick(r, at, list.getItemIdAtPosition(at));
                    p.settle(3);
                    return listId;
                }
            }
        }
        if (!tap) {
            return null;
        }
        throw new AssertionError(text + " not in " + listId + ": " + p.texts());
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void playsSpeakerSources() {
        Phone p = browseSources("Living Room");
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
        row("source_list", "CD", p);
        row("mcu_device_list", "Living Room", p);
        assertEquals(0, unit.getSelector());
        row("content_list", "Track 3", p);
        assertState(unit, 0, 3);
        p.tap("play_button");
        assertState(unit, 1, 3);
        p.tap("play_button");
        assertState(unit, 0, 3);
        p.tap("ff_button");
        assertState(unit, 0, 4);
        p.tap("rew_button");
        assertState(unit, 0, 3);
        p.tap("stop_button");
        assertState(unit, 2, 3);
    }

    /** The unit plays (0), pauses (1) or stops (2) on this track. */
    private static void assertState(SpeakerController unit, int status, int track) {
        int[] s = unit.getPlayState();
        assertEquals(status, s[1]);
        assertEquals(track, s[3]);
    }
}
