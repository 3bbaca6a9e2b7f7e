package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.ui.activity.LtRemoconActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.LtTimerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Phone;
import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Lt remote sends its codes over SPP; the sleep timers, their notification and alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class LtRemoteTest {

    @Test
    public void remoteCodesAndSleepTimers() throws Exception {
        System.setProperty("bluetooth.speaker.lamp.bonded", "true");
        Phone p = new Phone().launchToMain();
        Context app = RuntimeEnvironment.getApplication();
        BluetoothSpeakers.Speaker lamp = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.lamp.mac", null));
        lamp.powerOn(); // the lamp speaker connects to the phone by itself
        assertTrue(BtSteps.waitFor(p, () -> p.dialog() == null, 20));
        assertTrue(BtSteps.waitFor(p, () -> lamp.getA2dpState() == BluetoothProfile.STATE_CONNECTED, 20));

        // the lamp's remote screen, exported for the speaker's own launcher (nothing in the app starts it)
        p.start(new Intent(app, LtRemoconActivity.class));
        p.settle(2);
        assertTrue("on top: " + p.top(), p.top() instanceof LtRemoconActivity);
        p.tap("buttonLightOn").tap("buttonVolumeUp").tap("buttonEqSoft").tap("buttonLightOff");
        assertTrue(BtSteps.waitFor(p, () -> lamp.commands.size() >= 4, 20));
        assertEquals(Arrays.asList("LIGHT_ON", "VOLUME_UP", "SOFT", "LIGHT_OFF"), lamp.commands);
        assertEquals(0, lamp.badFrames);

        // sleep timers for music and light: the notification opens the timer screen again
        p.tap("buttonTimerSettings");
        assertTrue(p.top() instanceof LtTimerSettingsActivity);
        assertTrue(((android.widget.CheckBox) p.find("checkBoxMusic")).isChecked()); // both timers are on by default
        assertTrue(((android.widget.CheckBox) p.find("checkBoxLight")).isChecked());
        BtSteps.slide(p, p.find("SeekBarTimerSwitch"));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        p.top().onBackPressed();
        p.settle(1);
        n.contentIntent.send();
        p.settle(2);
        assertTrue(p.top() instanceof LtTimerSettingsActivity);
        p.top().onBackPressed();
        p.settle(1);
        p.top().onBackPressed();
        p.settle(2);
        assertTrue(p.top() instanceof MainActivity);

        // the time is up: the light goes off over SPP, then the speaker is let go
        lamp.commands.clear();
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        BtSteps.fireAlarms();
        assertTrue(BtSteps.idleUntil(() -> lamp.commands.contains("LIGHT_OFF"), 20));
        assertTrue(BtSteps.waitFor(p, () -> lamp.getA2dpState() == BluetoothProfile.STATE_DISCONNECTED, 20));
        assertEquals(0, shadowOf(nm).size());
    }
}
