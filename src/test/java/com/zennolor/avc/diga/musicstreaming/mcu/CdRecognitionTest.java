/*
 * Checks the CD source's track names and the on-disk cache of looked-up CDs, using the Browse
 * helpers of McuSourcesTest. One test goes through the app: the Living Room speaker's CD is
 * opened, its six plain track names must show, and no looked-up title may reach the cache file.
 * The other works on the cache alone: it writes an older-version cache file and version marker,
 * then constructs GnCddbInfCache and reads the file back.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import com.zennolor.avc.diga.musicstreaming.ixdavan.GnCddbInfCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Phone;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.browseSources;
import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

/** The CD's look-up by music recognition, refused at the licence: plain track names stay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class CdRecognitionTest {

    @Test
    public void cdKeepsPlainTrackNamesWithoutLicence() throws Exception {
        Phone p = browseSources("Living Room");
        row("source_list", "CD", p);
        row("mcu_device_list", "Living Room", p);
        p.settle(5);
        // With tap false, row only looks: it scrolls the list and returns null when no row shows
        // the text, so the assertion fails with the screen's texts as its message.
        for (int i = 1; i <= 6; i++) {
            assertNotNull(p.texts(), row("content_list", "Track " + i, p, false));
        }
        // nothing got past the licence check into the cache of looked-up CDs
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "CDDB_Inf.txt");
        // Passes when the file is absent, or when it holds no quoted Title key; the bytes are
        // decoded with the platform charset.
        assertFalse(cache.exists() && new String(Files.readAllBytes(cache.toPath())).contains("\"Title\""));
    }

    @Test
    public void looksUpCachedByAnOlderVersionAreKept() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The version marker and the comma-separated rows are both written before the cache is
        // constructed, so its constructor finds them.
        Files.write(new File(dir, "CDDB_Inf_version.txt").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "CDDB_Inf.txt").toPath(),
                "toc1,Rain Songs,Weather,Marcus Vale,,,\ntoc2,Blue Hour,Night Roads,Aurora Lane,,,\n".getBytes(StandardCharsets.UTF_8));
        new GnCddbInfCache(RuntimeEnvironment.getApplication());
        File cache = new File(dir, "CDDB_Inf.txt");
        assertTrue(cache.exists());
        String json = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // Both titles must come back quoted, so the older rows are rewritten in the new form
        // rather than dropped.
        assertTrue(json, json.contains("\"Rain Songs\"") && json.contains("\"Blue Hour\""));
    }
}
