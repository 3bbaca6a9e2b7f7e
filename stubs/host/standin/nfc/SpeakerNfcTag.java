/*
 * Stand-in for a speaker's NFC tag (stubs/host): an NFC-F (FeliCa, NFC Forum Type 3) tag whose
 * memory holds the attribute block, an NDEF message with the speaker's Bluetooth OOB record
 * (its MAC, little-endian) and the vendor area with the product category id and type byte. It
 * answers the FeliCa Read/Write Without Encryption commands that reach it through ShadowNfcFTag;
 * writes into the tunnel block are handed to the speaker (BluetoothSpeakers.Speaker.tunnelData).
 * install() also gives the phone NFC hardware that is switched on (nfc.enabled).
 */
package standin.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;

public final class SpeakerNfcTag {
    static final String MIME_BT_OOB = "application/vnd.bluetooth.ep.oob";
    private static final int BLOCK = 16;
    private static final int NBR = 4;  // blocks per read
    private static final int NBW = 1;  // blocks per write
    private static final int TUNNEL_BLOCK = 0x4000 / BLOCK;
    private static final Map<String, SpeakerNfcTag> TAGS = new ConcurrentHashMap<>();

    private final BluetoothSpeakers.Speaker mSpeaker;
    private final byte[] mIdm;
    private final byte[] mMemory;

    private SpeakerNfcTag(BluetoothSpeakers.Speaker speaker) {
        mSpeaker = speaker;
        mIdm = new byte[8];
        mIdm[0] = 0x02;
        mIdm[1] = (byte) 0xFE;
        byte[] mac = macBytes(speaker.mac);
        System.arraycopy(mac, 0, mIdm, 2, 6);

        // Bluetooth OOB data: total length (LE), BD_ADDR (LE), local name
        byte[] name = speaker.name.getBytes(StandardCharsets.UTF_8);
        byte[] oob = new byte[8 + 2 + name.length];
        oob[0] = (byte) oob.length;
        oob[1] = (byte) (oob.length >> 8);
        for (int i = 0; i < 6; i++) {
            oob[2 + i] = mac[5 - i];
        }
        oob[8] = (byte) (name.length + 1);
        oob[9] = 0x09; // complete local name
        System.arraycopy(name, 0, oob, 10, name.length);
        byte[] ndef = new NdefMessage(NdefRecord.createMime(MIME_BT_OOB, oob)).toByteArray();

        int nmaxb = Math.max(4, (ndef.length + BLOCK - 1) / BLOCK);
        mMemory = new byte[(1 + nmaxb + 4) * BLOCK];
        // attribute block: Ver, Nbr, Nbw, Nmaxb, WriteF, RWFlag, Ln, checksum
        mMemory[0] = 0x10;
        mMemory[1] = NBR;
        mMemory[2] = NBW;
        mMemory[3] = (byte) (nmaxb >> 8);
        mMemory[4] = (byte) nmaxb;
        mMemory[11] = (byte) (ndef.length >> 16);
        mMemory[12] = (byte) (ndef.length >> 8);
        mMemory[13] = (byte) ndef.length;
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            sum += mMemory[i] & 0xFF;
        }
        mMemory[14] = (byte) (sum >> 8);
        mMemory[15] = (byte) sum;
        System.arraycopy(ndef, 0, mMemory, BLOCK, ndef.length);
        // vendor area right after the NDEF area: category id at +0x10, type byte at +0x30
        int vendor = (nmaxb + 1) * BLOCK;
        byte[] id = String.format("%-16s", speaker.nfcId).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, mMemory, vendor + 0x10, BLOCK);
        mMemory[vendor + 0x30] = 0x0C;
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    private static String key(byte[] idm) {
        StringBuilder sb = new StringBuilder();
        for (byte b : idm) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Gives the phone NFC hardware, switched on unless nfc.enabled=false. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(StandIns.getBoolean("nfc.enabled", true));
    }

    /** The tag of the speaker with this MAC (a speaker of BluetoothSpeakers), as the NFC stack finds it. */
    public static Tag touch(String mac) {
        BluetoothSpeakers.Speaker speaker = BluetoothSpeakers.get(mac);
        if (speaker == null) {
            throw new IllegalArgumentException("no speaker " + mac);
        }
        SpeakerNfcTag tag = new SpeakerNfcTag(speaker);
        TAGS.put(key(tag.mIdm), tag);
        Bundle extras = new Bundle();
        extras.putByteArray(NfcF.EXTRA_SC, new byte[] { 0x12, (byte) 0xFC }); // NDEF system code
        extras.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
        return Tag.createMockTag(tag.mIdm, new int[] { TagTechnology.NFC_F }, new Bundle[] { extras }, 0L);
    }

    /** The intent NFC foreground dispatch delivers to target for this tag. */
    public static Intent dispatchIntent(Context context, Class<?> target, Tag tag) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(context, target).setType(MIME_BT_OOB)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    /**
     * The phone is held to the speaker's tag: as Android's NFC service does, the tag goes to the activity that has
     * foreground dispatch on (its PendingIntent, filled in with the tag). Returns false when no activity listens.
     */
    public static boolean touchPhone(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        // Android ends an activity's foreground dispatch when it leaves the foreground
        android.app.Activity listening = nfc.getEnabledActivity();
        if (!NfcAdapter.getDefaultAdapter(app).isEnabled() || nfc.getIntent() == null || listening == null
                || !(Boolean) org.robolectric.util.ReflectionHelpers.callInstanceMethod(listening, "isResumed")) {
            return false;
        }
        Tag tag = touch(mac);
        Intent fill = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME_BT_OOB)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        try {
            nfc.getIntent().send(app, 0, fill);
        } catch (android.app.PendingIntent.CanceledException e) {
            return false;
        }
        return true;
    }

    static SpeakerNfcTag forTag(Tag tag) {
        return tag == null ? null : TAGS.get(key(tag.getId()));
    }

    /** One FeliCa command frame in, its response frame out. */
    byte[] process(byte[] cmd) throws IOException {
        if (cmd.length < 14 || (cmd[0] & 0xFF) != cmd.length || !Arrays.equals(Arrays.copyOfRange(cmd, 2, 10), mIdm)) {
            throw new IOException("Transceive failed");
        }
        int code = cmd[1];
        if (code != 0x06 && code != 0x08) {
            throw new IOException("Transceive failed");
        }
        int i = 10;
        int services = cmd[i++] & 0xFF;
        if (services != 1) {
            return status(code, 0xA1);
        }
        int service = (cmd[i] & 0xFF) | (cmd[i + 1] & 0xFF) << 8;
        i += 2;
        if (service != 0x0009 && !(code == 0x06 && service == 0x000B)) {
            return status(code, 0xA6);
        }
        int count = cmd[i++] & 0xFF;
        if (count < 1 || count > (code == 0x06 ? NBR : NBW)) {
            return status(code, 0xA2);
        }
        int[] blocks = new int[count];
        for (int n = 0; n < count; n++) {
            if ((cmd[i] & 0x80) != 0) {
                blocks[n] = cmd[i + 1] & 0xFF;
                i += 2;
            } else {
                blocks[n] = (cmd[i + 1] & 0xFF) | (cmd[i + 2] & 0xFF) << 8;
                i += 3;
            }
        }
        if (code == 0x06) {
            byte[] resp = new byte[13 + count * BLOCK];
            System.arraycopy(status(code, 0), 0, resp, 0, 12);
            resp[0] = (byte) resp.length;
            resp[12] = (byte) count;
            for (int n = 0; n < count; n++) {
                if ((blocks[n] + 1) * BLOCK > mMemory.length) {
                    return status(code, 0xA8);
                }
                System.arraycopy(mMemory, blocks[n] * BLOCK, resp, 13 + n * BLOCK, BLOCK);
            }
            return resp;
        }
        if (cmd.length < i + count * BLOCK) {
            return status(code, 0xA2);
        }
        for (int n = 0; n < count; n++) {
            byte[] data = Arrays.copyOfRange(cmd, i + n * BLOCK, i + (n + 1) * BLOCK);
            if (blocks[n] == TUNNEL_BLOCK) {
                mSpeaker.tunnelData = data;
            } else {
                // the speaker's tag area is read only
                return status(code, 0xA8);
            }
        }
        return status(code, 0);
    }

    private byte[] status(int code, int error) {
        byte[] resp = new byte[12];
        resp[0] = 12;
        resp[1] = (byte) (code + 1);
        System.arraycopy(mIdm, 0, resp, 2, 8);
        resp[10] = (byte) (error == 0 ? 0 : 0x01);
        resp[11] = (byte) error;
        return resp;
    }
}
