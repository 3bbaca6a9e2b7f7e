package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The setting's phases give up after 120 s of the wall clock, each with its own status. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingTimeoutTest {
    private final List<Integer> mNotified = new CopyOnWriteArrayList<>();

    @Test
    public void searchPhaseTimesOutAfter120Seconds() {
        Application app = RuntimeEnvironment.getApplication();
        WiFiSetting setting = new WiFiSetting(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE),
                (status, info) -> mNotified.add(status));
        // no speaker in setup mode is near the phone: the search phase goes on, every 3 s
        setting.startWiFiSetting("AllPlay");
        run(10);
        assertFalse(mNotified.toString(), mNotified.contains(WiFiSetting.WIFISETTING_STATUS_ALL_PLAYER_TIMEOUT));
        // the phase reads the wall clock: let its start lie 120 s back
        long start = ReflectionHelpers.getField(setting, "mPhraseTime");
        ReflectionHelpers.setField(setting, "mPhraseTime", start - 120_000L);
        // the next search tick sees it (on a loaded machine the setting's thread may need more than one tick's time)
        for (int i = 0; i < 30 && !mNotified.contains(WiFiSetting.WIFISETTING_STATUS_ALL_PLAYER_TIMEOUT); i++) {
            run(1);
        }
        setting.reset();
        mNotified.removeIf(s -> s == WiFiSetting.WIFISETTING_STATUS_GETAPLIST);
        assertEquals(List.of(WiFiSetting.WIFISETTING_STATUS_ALL_PLAYER_TIMEOUT), mNotified);
    }

    /** Lets the looper clock and the setting's thread run for the given seconds. */
    private static void run(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
