package com.zennolor.avc.diga.musicstreaming.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zennolor.avc.diga.musicstreaming.receiver.RemoteControlReceiver;
import com.zennolor.avc.diga.musicstreaming.receiver.TimerSettingsMusicAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing notification's buttons, the headset's media keys and the music sleep timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class BackgroundControlsTest {

    private static Notification.Action action(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.actions != null) {
                for (Notification.Action a : n.actions) {
                    if (title.contentEquals(a.title)) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    /** Sends a broadcast as the system would, and lets the app handle it. */
    private static void deliver(Phone p, Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        p.settle(0.2);
    }

    /** Taps a notification button: its PendingIntent is sent. */
    private static void deliver(Phone p, PendingIntent pi) {
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        p.settle(0.2);
    }

    private static void mediaKey(Phone p, int code) {
        Context app = RuntimeEnvironment.getApplication();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlReceiver.class);
            deliver(p, i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
    }

    /** The song after the one the queue is at. */
    private static String next() {
        java.util.List<String> q = PhoneMusic.queue();
        return q.get((q.indexOf(PhoneMusic.current()) + 1) % q.size());
    }

    @Test
    public void notificationMediaKeysAndSleepTimerControlThePhone() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.click(p, "Blue Hour");
        PlaybackManager pm = PlaybackManager.getInstance();
        assertTrue(PhoneMusic.until(p, 3, pm::isPlaying));

        // the notification's buttons: pause, play the same song again, next song
        deliver(p, action("Pause").actionIntent);
        assertTrue(PhoneMusic.until(p, 3, pm::isPaused));
        String song = PhoneMusic.current();
        p.settle(1);
        assertTrue(pm.isPaused());
        deliver(p, action("Play").actionIntent);
        assertTrue(PhoneMusic.until(p, 3, pm::isPlaying));
        assertEquals(song, PhoneMusic.current());
        String next = next();
        deliver(p, action("Next").actionIntent);
        assertTrue(PhoneMusic.until(p, 3, () -> next.equals(PhoneMusic.current()) && pm.isPlaying()));

        // media keys: PAUSE twice stays paused; the app's play button then plays the same song; NEXT skips
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(PhoneMusic.until(p, 3, pm::isPaused));
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_PAUSE);
        p.settle(1);
        assertTrue(pm.isPaused());
        song = PhoneMusic.current();
        PhoneMusic.click(p, "play_button");
        assertTrue(PhoneMusic.until(p, 3, pm::isPlaying));
        assertEquals(song, PhoneMusic.current());
        String after = next();
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(PhoneMusic.until(p, 3, () -> after.equals(PhoneMusic.current()) && pm.isPlaying()));

        // the music sleep timer goes off: music pauses, and a second alarm keeps it paused
        Context app = RuntimeEnvironment.getApplication();
        deliver(p, new Intent(app, TimerSettingsMusicAlarmReceiver.class));
        assertTrue(PhoneMusic.until(p, 3, pm::isPaused));
        deliver(p, new Intent(app, TimerSettingsMusicAlarmReceiver.class));
        p.settle(1);
        assertTrue(pm.isPaused());
    }
}
