package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.widget.EditText;

import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;

import org.junit.Test;

import standin.Phone;
import standin.wifisetup.QrCamera;
import standin.wifisetup.SetupAccessPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WiFiSettingQrCodeTest extends WiFiSettingFlow {

    /** An SH-WL30 access point near the phone: the user scans the QR code on its label instead of typing its key. */
    @Test
    public void scannedQrCodeFillsTheNetworkAndTheSetupCompletes() {
        Phone p = new Phone().launchToMain();
        SetupAccessPoint.current().addRouter("SH-WL30-4F2A10", "label-9x7k");
        QrCamera.pointAt("SH-WL30#SH-WL30-4F2A10#WPA2#label-9x7k");
        p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
        p.tap("button_0").tap("next").tap("next");
        assertTrue(p.texts(), p.texts().contains("SH-WL30-4F2A10"));
        // the QR code guide, then the camera
        p.tap("next").tap("next");
        for (int i = 0; i < 30 && p.find("password") == null; i++) {
            p.settle(1);
        }
        assertTrue(p.texts(), p.texts().contains("SH-WL30-4F2A10"));
        assertEquals("label-9x7k", ((EditText) p.find("password")).getText().toString());
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The speaker has been added to the network."));
    }

    /** Another app takes the camera before the first scan: the scan does not run on the lost camera, the screen stays. */
    @Test
    public void aCameraTakenBeforeTheScanLeavesTheScreen() {
        Phone p = new Phone().launchToMain();
        SetupAccessPoint.current().addRouter("SH-WL30-4F2A10", "label-9x7k");
        p.start(new Intent(p.top(), WiFiSettingActivity.class).putExtra("WiFiSetting.StartMode", 1)).settle(1);
        p.tap("button_0").tap("next").tap("next").tap("next");
        p.find("next").performClick();
        p.settle(0.5);
        shadowOf((CameraManager) p.top().getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        p.settle(3);
        assertNotNull(p.texts(), p.find("scan_image"));
    }
}
