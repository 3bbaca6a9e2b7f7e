package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Application;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Phone;

/** What the Wi-Fi setup tests share: the way to the password screen and waiting for what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class WiFiSettingFlow {

    @Before
    public void newProcess() {
        // each test's app runs in a new process: no receiver is left over from an earlier test's application
        ReflectionHelpers.setField(WifiStateManager.getInstance(), "mWifiReceiver", null);
    }

    /** Opens the Wi-Fi setting as the speaker drawer's add speaker does, picks the SC-ALL2 and follows the guidance. */
    static Phone toPasswordScreen(Phone p) {
        p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
        return p.tap("button_0").tap("next").tap("next");
    }

    /** Lets the app run (the setting talks to the speaker in real time) until the screen shows text. */
    static boolean shows(Phone p, String text) {
        for (int i = 0; i < 60 && !p.texts().contains(text); i++) {
            p.settle(1);
        }
        return p.texts().contains(text);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static boolean listed(String name) {
        for (Device d : DeviceManager.getInstance().getDeviceList(Device.DeviceType.ALLPLAY)) {
            if (d.getName().contains(name)) {
                return true;
            }
        }
        return false;
    }
}
