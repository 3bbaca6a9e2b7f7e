/*
 * Consumes the hardware volume keys in every activity that extends this class and turns them into
 * volume changes on the device selected in PlaybackManager, not the phone's own media volume. A
 * press goes either to PlaybackManager's step methods or, for AllPlay and MCU devices, to an
 * absolute volume computed from the selected zone.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.app.Activity;
import android.view.KeyEvent;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

public class BaseActivity extends Activity {

    /**
     * Both press and release of a volume key return true without reaching super, so the
     * framework's default volume handling never runs for them; every other key falls through
     * unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                PlaybackManager manager = PlaybackManager.getInstance();
                if (manager != null) {
                    Device device = manager.getSelectDevice();
                    // Devices that are neither AllPlay nor MCU leave the step size to
                    // PlaybackManager.
                    if (!device.isAllPlay() && !device.isMcu()) {
                        manager.volumeUp();
                    } else {
                        Zone zone = manager.getSelectedDeviceZone();
                        if (zone != null) {
                            int v = zone.getVolume();
                            // The new volume is the zone's current volume plus the device step,
                            // e.g. 20 + 5 gives 25; no bound is applied here before setVolume.
                            v = v + device.getVolumeStep();
                            manager.setVolume(v);
                        }
                    }
                }

                // Returned even when there is no manager or zone, so the key is still consumed.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                PlaybackManager manager = PlaybackManager.getInstance();
                if (manager != null) {
                    Device device = manager.getSelectDevice();
                    if (!device.isAllPlay() && !device.isMcu()) {
                        manager.volumeDown();
                    } else {
                        Zone zone = manager.getSelectedDeviceZone();
                        if (zone != null) {
                            int v = zone.getVolume();
                            v = v - device.getVolumeStep();
                            manager.setVolume(v);
                        }
                    }
                }

                return true;
            }
        }

        if (action == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
