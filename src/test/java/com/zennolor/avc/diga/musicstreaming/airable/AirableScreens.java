package com.zennolor.avc.diga.musicstreaming.airable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.Phone;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the way to the internet radio screens, for the tests of this package. */
final class AirableScreens {
    private AirableScreens() {
    }

    /** The main screen after the first start, with the speaker (null: this phone) picked and the Browse panel open at its sources. */
    static Phone sources(String speaker) {
        Phone p = new Phone().launchToMain();
        if (speaker != null) {
            pick(p, speaker);
        }
        return open(p);
    }

    /** Picks the speaker in the speaker drawer and closes the drawer. */
    static void pick(Phone p, String speaker) {
        p.tap("speaker_button");
        ListView list = (ListView) p.find("speaker_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), speaker)) {
                int at = list.getPositionForView(list.getChildAt(i));
                list.performItemClick(list.getChildAt(i), at, list.getItemIdAtPosition(at));
                break;
            }
        }
        p.settle(3);
        closeDialogs(p);
        if (p.find("btnDone") != null) {
            p.tap("btnDone");
        }
    }

    /** Opens the Browse panel at the sources (if it is not open). */
    static Phone open(Phone p) {
        if (p.find("top_back_button") != null) {
            p.tap("top_back_button");
        }
        View sources = p.find("source_list");
        if (sources != null && sources.getHeight() > 0) {
            return p;
        }
        // the Browse bar opens on a touch, not a click
        View b = p.find("browse_button");
        int[] xy = new int[2];
        b.getLocationOnScreen(xy);
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 5, xy[1] + 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0] + 5, xy[1] + 5, 0));
        return p.settle(3);
    }

    /** Closes the guidance dialogs that picking a speaker brings up. */
    static void closeDialogs(Phone p) {
        for (int i = 0; i < 3 && p.dialog() != null; i++) {
            p.tap(p.find("Close") != null ? "Close" : "Done");
        }
    }

    /** The list of the browse screen on top. */
    static ListView list(Phone p) {
        return (ListView) last(p.top().getWindow().getDecorView(), p.top().getResources()
                .getIdentifier("content_list", "id", p.top().getPackageName()));
    }

    /** Scrolls the list on top to its end and lets the next page come; returns the list. */
    static ListView scrollToEnd(Phone p) {
        ListView l = list(p);
        l.smoothScrollToPosition(l.getCount() - 1);
        p.settle(3);
        return l;
    }

    /** Types the values into the text fields of the dialog on top, in order. */
    static void fill(Phone p, String... values) {
        List<EditText> edits = new ArrayList<>();
        edits(p.dialog().getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) {
            edits.get(i).setText(values[i]);
        }
    }

    /**
     * Taps the dialog's sign-in button, which opens the browser; as the browser, signs in at that page and
     * follows its redirect back to the app's return link, which the phone hands to the app.
     */
    static void signInInBrowser(Phone p) throws Exception {
        ((AlertDialog) p.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HttpURLConnection c = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() != 302) {
            throw new AssertionError("sign-in page answered " + c.getResponseCode());
        }
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        back.setComponent(back.resolveActivity(p.top().getPackageManager()));
        p.start(back);
        p.settle(3);
    }

    private static View last(View v, int id) {
        View found = v.getId() == id && v.isShown() ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = last(((ViewGroup) v).getChildAt(i), id);
                found = f != null ? f : found;
            }
        }
        return found;
    }

    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText && v.isShown()) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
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
}
