/*
 * Stand-in shadow for android.bluetooth.BluetoothA2dp (stubs/host): Robolectric's A2DP proxy
 * keeps states but cannot connect; this one connects and disconnects the simulated speakers of
 * BluetoothSpeakers. Register it in robolectric.properties (shadows=).
 */
package standin.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

@Implements(BluetoothA2dp.class)
public class ShadowSpeakerA2dp extends ShadowBluetoothA2dp {

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        return BluetoothSpeakers.connectA2dp(device);
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        return BluetoothSpeakers.disconnectA2dp(device);
    }

    @Implementation
    @Override
    protected int getConnectionState(BluetoothDevice device) {
        return BluetoothSpeakers.a2dpState(device);
    }
}
