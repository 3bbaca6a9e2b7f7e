package com.zennolor.avc.diga.musicstreaming.mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.Phone;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.browseSources;
import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Job 5 of issue 14: the CD's look-up by music recognition, refused at the licence: plain track names stay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class CdRecognitionTest {

    @Test
    public void cdKeepsPlainTrackNamesWithoutLicence() throws Exception {
        Phone p = browseSources("Living Room");
        row("source_list", "CD", p);
        row("mcu_device_list", "Living Room", p);
        p.settle(5);
        for (int i = 1; i <= 6; i++) {
            assertNotNull(p.texts(), row("content_list", "Track " + i, p, false));
        }
        // nothing got past the licence check into the cache of looked-up CDs
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "CDDB_Inf.txt");
        assertFalse(cache.exists() && new String(Files.readAllBytes(cache.toPath())).contains("\"Title\""));
    }
}
