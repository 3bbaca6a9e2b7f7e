package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;

import standin.Phone;

import static org.robolectric.Shadows.shadowOf;

/** A user's steps to the Settings drawer and out of the app, shared by the settings tests and the Wi-Fi setup's. */
public final class SettingsScreen {
    private SettingsScreen() {
    }

    /** Lets the screen draw for a while: drawers slide and view animations run only while frames are drawn. */
    static Phone frames(Phone p, int count) {
        for (int i = 0; i < count; i++) {
            View d = p.top().getWindow().getDecorView();
            d.draw(new Canvas(Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888)));
            p.settle(0.2);
        }
        return p;
    }

    /** Opens the Settings drawer: the speaker button, then the menu button in the speaker drawer. */
    static Phone open(Phone p) {
        if (p.find("btnMenu") == null) {
            p.tap("speaker_button");
            frames(p, 8);
        }
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            // the guidance pop-ups the speaker drawer opens are closed with Back
            p.dialog().onBackPressed();
            p.settle(1);
        }
        p.tap("btnMenu");
        return frames(p, 8);
    }

    /** Waits until a view with this id name or text shows, drawing frames; false if it never does. */
    static boolean waitFor(Phone p, String what) {
        for (int i = 0; i < 60 && (p.top() == null || p.find(what) == null); i++) {
            if (p.top() == null) {
                p.settle(0.5);
            } else {
                frames(p, 1);
            }
        }
        return p.top() != null && p.find(what) != null;
    }

    /**
     * Taps the view (or its list row) as Phone.tap does, and returns the intent the app started for another
     * app (a browser, a store, a music app) before the phone settles, or null.
     */
    static Intent tapOut(Phone p, String what) {
        View v = p.find(what);
        for (View r = v; r != null; r = r.getParent() instanceof View ? (View) r.getParent() : null) {
            if (r.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) r.getParent();
                int pos = list.getPositionForView(r);
                list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (r.isClickable() || r.hasOnClickListeners()) {
                r.performClick();
                break;
            }
        }
        Intent out = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null || !i.getComponent().getPackageName().equals(p.top().getPackageName())) {
                out = i;
            }
        }
        p.settle(3);
        return out;
    }

    /** The web address the app asked a browser to show with this tap, or null. */
    public static String browsed(Phone p, String what) {
        Intent i = tapOut(p, what);
        return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null ? i.getData().toString() : null;
    }
}
