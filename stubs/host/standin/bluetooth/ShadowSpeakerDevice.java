/*
 * Stand-in shadow for android.bluetooth.BluetoothDevice (stubs/host): on top of Robolectric's
 * ShadowBluetoothDevice, pairing with and RFCOMM sockets to the simulated speakers of
 * BluetoothSpeakers. Register it in robolectric.properties (shadows=).
 */
package standin.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowSpeakerDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected boolean createBond() {
        if (BluetoothSpeakers.get(realDevice.getAddress()) == null) {
            return super.createBond();
        }
        return BluetoothSpeakers.pair(realDevice);
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        if (BluetoothSpeakers.get(realDevice.getAddress()) == null) {
            return super.removeBond();
        }
        return BluetoothSpeakers.unpair(realDevice);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return BluetoothSpeakers.openSocket(realDevice, uuid);
    }
}
