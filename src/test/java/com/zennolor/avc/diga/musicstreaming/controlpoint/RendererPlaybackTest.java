/*
 * Drives playback on the "Den Speaker" renderer, starting from a server track. The test covers
 * pause and resume, a held fast-forward, volume by key and by seek bar, a seek near the end that
 * moves on to the next queued track, stop and play again, and finally a takeover by another
 * controller. Most steps are checked through Dlna.until on the renderer's own transport state,
 * position, URI or volume, so the test checks what the renderer received and not only what the
 * screen shows.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.upnp.MediaRenderer;
import standin.upnp.UpnpNetwork;

/** The renderer picked in the speaker drawer plays the queue, with its transport controls and volume. */
@RunWith(RobolectricTestRunner.class)
public class RendererPlaybackTest {
    @Test
    public void playsTheQueueOnTheRenderer() {
        MediaRenderer den = UpnpNetwork.get().renderer("den");
        PlaybackManager pm = PlaybackManager.getInstance();
        Phone p = new Phone().launchToMain();
        Dlna.select(p, "Den Speaker");
        Dlna.browse(p, "Living Room NAS", "Night Album", "Moonlit Walk");
        Dlna.until(p, () -> "PLAYING".equals(den.getTransportState()), "the renderer plays the track tapped");
        String first = den.getUri();
        assertTrue(first, first.startsWith("http://127.0.0.2:"));

        Dlna.tap(p, "play_button");
        Dlna.until(p, () -> "PAUSED_PLAYBACK".equals(den.getTransportState()), "the renderer pauses");
        Dlna.tap(p, "play_button");
        Dlna.until(p, () -> "PLAYING".equals(den.getTransportState()), "the renderer plays on");

        // fast-forward steps on by seeks while held
        long before = den.getPositionMillis();
        View ff = p.find("ff_button");
        long start = SystemClock.uptimeMillis();
        ff.performLongClick();
        // This passes only once the position has moved more than 3000 ms beyond the time elapsed.
        // For example, after 10 s the position must be more than 13 s past where it was, which
        // normal playback cannot do.
        Dlna.until(p, () -> den.getPositionMillis() - before > SystemClock.uptimeMillis() - start + 3000,
                "fast-forward steps the renderer on faster than it plays");
        // performLongClick sends no release, so an ACTION_UP is dispatched here to end the held
        // fast-forward.
        ff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        int volume = den.getVolume();
        Dlna.key(p, KeyEvent.KEYCODE_VOLUME_UP);
        // One volume-up key press must raise the renderer's volume by exactly one step.
        assertEquals(volume + 1, den.getVolume());
        Dlna.tap(p, "volume_button");
        Dlna.touch(p, p.find("volume_seek_bar"), 0.5f, 0.8f);
        // A touch at half the seek bar's width must set the renderer's volume to exactly 20.
        assertEquals(20, den.getVolume());
        Dlna.tap(p, "volume_setting_layout");

        // a seek near the end: the next track of the queue follows
        Dlna.touch(p, p.find("position_seek_bar"), 0.97f, 0.5f);
        // A new URI alone is not enough; the renderer must also be PLAYING that next track.
        Dlna.until(p, () -> !first.equals(den.getUri()) && "PLAYING".equals(den.getTransportState()),
                "the next track of the queue plays at the end of the first");
        // This checks the screen separately: the title "Last Tram" and a position past 0:00 show
        // that the app followed the renderer to its new track.
        Dlna.until(p, () -> "Last Tram".equals(text(p, "title_text")) && !"0:00".equals(text(p, "position_text")),
                "the playing screen follows the renderer to the next track");

        Dlna.tap(p, "stop_button");
        Dlna.until(p, () -> "STOPPED".equals(den.getTransportState()), "the renderer stops");
        Dlna.tap(p, "play_button");
        Dlna.until(p, () -> pm.isPlaying(), "the renderer plays again");

        // another controller takes the renderer over: the app stops following it
        den.playAsOtherController(first + "?from=other", "");
        Dlna.until(p, () -> !pm.isPlaying(), "the app stops following the renderer");
    }

    /**
     * Finds the TextView by id and turns its CharSequence text into a String, so the equals checks
     * above compare text rather than objects.
     */
    private static String text(Phone p, String id) {
        return String.valueOf(((TextView) p.find(id)).getText());
    }
}
