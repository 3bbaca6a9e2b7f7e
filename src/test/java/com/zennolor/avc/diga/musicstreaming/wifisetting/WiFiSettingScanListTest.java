/*
 * Takes the usual path to the password screen with the setup access point switched to its HTML
 * scan list, then checks that setup still completes; only the parsing of the network list differs
 * from the password test.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.widget.EditText;

import org.junit.Test;

import standin.Phone;
import standin.wifisetup.SetupAccessPoint;

import static org.junit.Assert.assertTrue;

public class WiFiSettingScanListTest extends WiFiSettingFlow {

    /** A speaker without refresh_scan_list: the networks come from the luci select page (var scan_list = [...]). */
    @Test
    public void olderSpeakerWithHtmlScanListIsSetUp() {
        Phone p = new Phone().launchToMain();
        SetupAccessPoint.current().setHtmlScanList(true);
        toPasswordScreen(p);
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The speaker has been added to the network."));
    }
}
