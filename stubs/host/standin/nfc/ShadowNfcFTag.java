/*
 * Stand-in shadow for android.nfc.tech.BasicTagTechnology (stubs/host), the base of NfcF:
 * Robolectric has no NFC tag technology, so connect/transceive/close reach the simulated
 * speaker tags of SpeakerNfcTag. Register it in robolectric.properties (shadows=).
 */
package standin.nfc;

import android.nfc.tech.TagTechnology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowNfcFTag {
    @RealObject
    private Object realTech;
    private SpeakerNfcTag mTag;

    @Implementation
    protected void connect() throws IOException {
        mTag = SpeakerNfcTag.forTag(((TagTechnology) realTech).getTag());
        if (mTag == null) {
            throw new IOException("tag lost");
        }
    }

    @Implementation
    protected boolean isConnected() {
        return mTag != null;
    }

    @Implementation
    protected void close() {
        mTag = null;
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        if (mTag == null) {
            throw new IllegalStateException("Call connect() first!");
        }
        return mTag.process(data);
    }
}
