/*
 * Checks three Bluetooth and NFC rules outside the screens. The first is how
 * TouchAndConnectWrapper turns tag bytes or a hex string into a colon-separated MAC. The second is
 * that every static byte array in LtRemoconFragment is a nine-byte frame ending in a checksum. The
 * third is that BluetoothManagerService reports a failed connect to a powered-off paired speaker
 * only after about 25 seconds.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtRemoconFragment;
import com.zennolor.smart.gemini.TouchAndConnectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the Bluetooth and NFC jobs rest on: the MAC formats, the remote codes' frames, the connect time-out. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

    @Test
    public void macFromTagBytesAndFromAnotherApp() {
        // Only the first six of the eight bytes form the address, and each is written as two
        // upper-case hex digits.
        assertEquals("02:1A:2B:3C:4D:5E", TouchAndConnectWrapper.changeByteToMacString(
                new byte[]{0x02, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x00, 0x7F}));
        // Five bytes are too few for an address, so the result is null.
        assertNull(TouchAndConnectWrapper.changeByteToMacString(new byte[]{0x02, 0x1A, 0x2B, 0x3C, 0x4D}));
        // The string form takes exactly twelve hex digits without separators. Lower-case input
        // comes back upper-case with colons, while eleven digits or an address that already has
        // colons give null.
        assertEquals("02:1A:2B:3C:4D:5E", TouchAndConnectWrapper.changeByteToMacString("021a2b3c4d5e"));
        assertNull(TouchAndConnectWrapper.changeByteToMacString("021a2b3c4d5"));
        assertNull(TouchAndConnectWrapper.changeByteToMacString("02:1A:2B:3C:4D:5E"));
    }

    @Test
    public void everyRemoteCodeIsAFrameWithItsChecksum() throws Exception {
        int codes = 0;
        // Reflection finds the codes: every static byte[] field of LtRemoconFragment counts,
        // including private ones once setAccessible is called.
        for (Field f : LtRemoconFragment.class.getDeclaredFields()) {
            if (f.getType() == byte[].class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                byte[] code = (byte[]) f.get(null);
                assertEquals(f.getName(), 9, code.length);
                int sum = 0;
                for (int i = 0; i < 8; i++) {
                    // The checksum is the low byte of the unsigned sum of the first eight bytes.
                    // The & 0xFF makes a negative Java byte such as (byte) 0x80 count as 128 and
                    // not as -128.
                    sum += code[i] & 0xFF;
                }
                assertEquals(f.getName(), sum & 0xFF, code[8] & 0xFF);
                assertEquals(f.getName(), 0x51, code[0] & 0xFF);
                codes++;
            }
        }
        // Exactly eight such fields are expected, so adding or removing a static byte array in the
        // fragment changes this count.
        assertEquals(8, codes);
    }

    @Test
    public void connectToASpeakerThatIsOffGivesUpAfter25Seconds() {
        System.setProperty("bluetooth.speaker.lamp.bonded", "true");
        BluetoothSpeakers.install();
        BluetoothSpeakers.Speaker lamp = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.lamp.mac", null));
        // The speaker is paired through the bonded property but powered off, so the connect cannot
        // succeed.
        lamp.powerOff();
        BluetoothManagerService service = Robolectric.setupService(BluetoothManagerService.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> results = new ArrayList<>();
        service.setListener(new BluetoothManagerService.BluetoothManagerListener() {
            public void onEnableStateChanged(boolean on) { }
            public void onBondStateChanged(boolean isPaired, BluetoothDevice device) { }
            public void onFinishConnect(boolean isConnected) {
                results.add(isConnected);
            }
            public void onFinishConnectSpp(boolean isConnected) { }
            public void onGetStateA2dp(BluetoothInfoData[] newData, String connMac, String dscnMac) { }
            public void onGetStateSpp(int state) { }
        });
        long start = System.currentTimeMillis();
        service.connect(lamp.mac);
        // The connect time-out advances on the main looper. Each round runs 200 ms of looper time
        // and also sleeps 200 ms of wall time. The loop ends at the first callback or after 80 s
        // of wall time.
        while (results.isEmpty() && System.currentTimeMillis() - start < 80000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        long took = System.currentTimeMillis() - start;
        // Exactly one onFinishConnect must arrive, reporting false; a success or a second callback
        // fails here.
        assertEquals(List.of(false), results);
        // took is wall time, which the sleeps in the loop keep at least as large as the looper
        // time advanced.
        assertTrue("gave up after " + took + " ms", took >= 24000); // 250 ticks of 100 ms (more under load)
        service.onDestroy();
    }
}
