/*
 * Drives the Wi-Fi setup through its failure screens. First comes the no-internet screen, reached
 * both on mobile data and with no network at all. Then two password attempts fail because the
 * speaker has no router in reach, so the second failure's support link can be checked.
 * Connectivity is changed on the ConnectivityManager shadow and announced with CONNECTIVITY_ACTION
 * broadcasts, and the finally block puts the phone back on Wi-Fi for the rest of the flow.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.settings.SettingsScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Phone;
import standin.wifisetup.SetupAccessPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WiFiSettingErrorsTest extends WiFiSettingFlow {

    @Test
    public void noWiFiThenRouterOutOfSpeakersReachShowTheirScreens() {
        Phone p = new Phone().launchToMain();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // on mobile data the phone is not on Wi-Fi either
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // The app learns of the change only through this broadcast, and settling lets its
            // receivers run before the setup opens.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            p.settle(1);
            p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
            assertTrue(p.texts(), p.texts().contains("No internet connection."));
            p.tap("skip").settle(1);
            // A null active network is the second case: no connection at all.
            shadowOf(cm).setActiveNetworkInfo(null);
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            p.settle(1);
            p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
            assertTrue(p.texts(), p.texts().contains("No internet connection."));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        p.tap("skip").settle(1);
        // From here on the speaker cannot reach the home router, so joining fails after the
        // password is sent.
        SetupAccessPoint.current().setRoutersInReach(false);
        toPasswordScreen(p);
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "could not connect to the network."));
        // the second failure in a row offers the support page
        p.tap("Retry").tap("next").tap("next");
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The connection failed again."));
        // The support link is expected to open the same hints-and-tips address that Settings uses.
        assertEquals(p.top().getString(R.string.hints_and_tips_url), SettingsScreen.browsed(p, "Support page"));
    }
}
