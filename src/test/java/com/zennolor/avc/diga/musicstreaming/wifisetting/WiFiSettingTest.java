package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


import standin.Phone;
import standin.wifisetup.SetupAccessPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting up a new speaker's Wi-Fi from the speaker drawer's "add speaker" (the screens the app walks through). */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingTest {

    /** Opens the Wi-Fi setting as the drawer's add speaker does, picks the SC-ALL2 and follows the guidance. */
    static Phone toPasswordScreen(Phone p) {
        Intent intent = new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1);
        p.start(intent).settle(1);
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

    @Test
    public void wrongPasswordThenRightOneSetsUpTheSpeaker() {
        Phone p = toPasswordScreen(new Phone().launchToMain());
        assertTrue(p.texts(), p.texts().contains("HomeNetwork"));
        ((EditText) p.find("password")).setText("not-the-password");
        p.tap("button");
        assertTrue(shows(p, app().getString(R.string.wifi_setting_password_error)));
        p.tap("OK");
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The speaker has been added to the network."));
        p.tap("skip").settle(3);
        assertEquals(MainActivity.class, p.top().getClass());
        assertTrue("new speaker listed", listed("Study"));
    }

    @Test
    public void olderSpeakerWithHtmlScanListIsSetUp() {
        Phone p = new Phone().launchToMain();
        SetupAccessPoint.current().setHtmlScanList(true);
        toPasswordScreen(p);
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The speaker has been added to the network."));
    }

    @Test
    public void firstStartSearchFindsTheSpeakersAlreadySetUp() {
        Phone p = new Phone().launch();
        for (int i = 0; i < 40 && p.find("agreeCheckBox") == null; i++) {
            p.settle(0.5);
        }
        p.tap("agreeCheckBox").tap("agreeTextView");
        for (int i = 0; i < 40 && !(p.top() instanceof WiFiSettingActivity); i++) {
            p.settle(0.5);
        }
        assertTrue(p.texts(), p.top() instanceof WiFiSettingActivity);
        // no tap: the search screen closes by itself once it sees the speakers on the network
        for (int i = 0; i < 150 && p.top() instanceof WiFiSettingActivity; i++) {
            p.settle(1);
        }
        assertEquals(MainActivity.class, p.top().getClass());
    }

    @Test
    public void noWiFiThenRouterOutOfSpeakersReachShowTheirScreens() {
        Phone p = new Phone().launchToMain();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            p.settle(1);
            p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
            assertTrue(p.texts(), p.texts().contains("No internet connection."));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        p.tap("skip").settle(1);
        SetupAccessPoint.current().setRoutersInReach(false);
        toPasswordScreen(p);
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, app.getString(R.string.wifi_setting_error1_title)));
    }
}
