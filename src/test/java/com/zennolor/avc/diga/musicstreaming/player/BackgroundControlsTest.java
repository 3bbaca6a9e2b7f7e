package com.zennolor.avc.diga.musicstreaming.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zennolor.avc.diga.musicstreaming.receiver.RemoteControlReceiver;
import com.zennolor.avc.diga.musicstreaming.receiver.TimerSettingsMusicAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the now-playing notification's buttons, the headset's media keys and the music sleep timer. */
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

    private static void mediaKey(Phone p, int code) {
        Context app = RuntimeEnvironment.getApplication();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlReceiver.class);
            app.sendBroadcast(i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
        p.settle(0.5);
    }

    @Test
    public void notificationMediaKeysAndSleepTimerControlThePhone() throws Exception {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.click(p, "Blue Hour");
        p.settle(1.5);
        PlaybackManager pm = PlaybackManager.getInstance();

        // notification: pause at 2 s of 3; play goes on from there, so the song ends within 1.5 s
        action("Pause").actionIntent.send();
        p.settle(0.5);
        assertTrue(pm.isPaused());
        action("Play").actionIntent.send();
        p.settle(1.5);
        assertEquals("City Rain", PhoneMusic.text(p, "title_text"));
        assertTrue(pm.isPlaying());
        action("Next").actionIntent.send();
        p.settle(0.5);
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));

        // media keys: PAUSE twice stays paused; the app's play button then resumes, not from the start
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_PAUSE);
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(pm.isPaused());
        PhoneMusic.click(p, "play_button");
        assertTrue(pm.isPlaying());
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));
        mediaKey(p, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Morning Light", PhoneMusic.text(p, "title_text"));

        // the music sleep timer goes off: music pauses, and a second alarm keeps it paused
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, TimerSettingsMusicAlarmReceiver.class));
        p.settle(0.5);
        assertTrue(pm.isPaused());
        app.sendBroadcast(new Intent(app, TimerSettingsMusicAlarmReceiver.class));
        p.settle(0.5);
        assertFalse(pm.isPlaying());
    }
}
