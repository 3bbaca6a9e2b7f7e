/*
 * Chooses a country in Settings' music services, checks that the offered services change with it,
 * and picks one. It then finds that service among Browse's sources and checks what tapping it
 * starts: its store page while its package has no launcher activity, and the app itself once
 * ShadowPackageManager lists one. The local touch helper is needed because the browse bar answers
 * raw touch events.
 */
package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The music services for the selected country, shown as sources in Browse and launched from there. */
@RunWith(RobolectricTestRunner.class)
public class MusicServicesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theCountrysServicesAreListedChosenAndLaunchedFromBrowse() {
        Phone p = new Phone().launchToMain();
        SettingsScreen.open(p).tap("musicService");
        p.tap("selectCountryButton").tap("United Kingdom");
        assertEquals("United Kingdom", ((TextView) p.find("selectCountryButton")).getText().toString());
        // Each country offers a different set: a service listed for one is missing under the
        // other.
        assertNotNull(p.find("Napster"));
        assertNull(p.find("Rhapsody"));

        p.tap("selectCountryButton").tap("United States");
        assertEquals("United States", ((TextView) p.find("selectCountryButton")).getText().toString());
        assertNotNull(p.find("Rhapsody"));
        assertNotNull(p.find("AllPlay Radio"));
        assertNull(p.find("Napster"));
        p.tap("SomaFM").tap("btnDone");
        p.tap("btnDone");
        SettingsScreen.frames(p, 8);

        // the chosen service is a source in Browse; not installed, its store page opens
        touch(p, p.find("browse_button"));
        // scrolled down to the online music services
        ListView sources = (ListView) p.find("source_list");
        // Works up from the last source, settling 0.3 s after each selection, until the chosen
        // service is on screen or the top is reached.
        for (int i = sources.getCount() - 1; i >= 0 && p.find("SomaFM") == null; i--) {
            sources.setSelection(i);
            p.settle(0.3);
        }
        assertNotNull(p.find("SomaFM"));
        assertEquals("https://play.google.com/store/apps/details?id=com.somafm", SettingsScreen.browsed(p, "SomaFM"));

        // installed, the app itself starts
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        ComponentName soma = new ComponentName("com.somafm", "com.somafm.Main");
        pm.addActivityIfNotPresent(soma);
        // A MAIN/LAUNCHER filter gives the package a launchable activity, so the tap below
        // resolves to it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(soma, launcher);
        Intent started = SettingsScreen.tapOut(p, "SomaFM");
        assertEquals(soma, started.getComponent());
    }

    /** The browse bar reacts to a finger's touches, not to clicks. */
    private static void touch(Phone p, View v) {
        // Sends a DOWN and, 50 ms later, an UP at the view's on-screen centre through the window's
        // decor view, so the event reaches the bar as a full press coming down from the top of the
        // view hierarchy.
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
}
