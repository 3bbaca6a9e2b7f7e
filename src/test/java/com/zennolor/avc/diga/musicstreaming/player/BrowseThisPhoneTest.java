/*
 * Opens Browse's Music on this device entry twice. The first time storage permission is refused,
 * and the test checks that the app asks for it and then shows no library. The second time it is
 * granted, and the test checks the artist, album and song lists and a search. Every step goes
 * through Phone taps and finds by text or id, so each assertion reads what is shown at that
 * moment.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Browse this phone's music by artists, albums, songs and search, after the storage permission. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class BrowseThisPhoneTest {

    @Test
    public void browsesArtistsAlbumsSongsAndSearchOnceStorageIsAllowed() {
        Phone p = new Phone().launchToMain();
        // Permission is denied before Browse opens, so the first tap on the device entry has to
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhoneMusic.openBrowse(p);
        // the blank row above the sources answers no tap
        ListView sources = (ListView) p.find("source_list");
        sources.performItemClick(sources.getChildAt(0), 0, 0);
        p.settle(1);
        // refused: the app asks, the user says no, and Browse stays on its sources
        p.tap("Music on this device");
        Activity main = p.top();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The refusal is fed back with the request code of the last request, as the system would
        // answer it.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        p.settle(1);
        assertNull(p.find("Artists"));
        assertNull(p.find("Blue Hour"));

        // allowed: the tap opens this phone's music
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        p.tap("Music on this device").tap("Artists").tap("Marcus Vale");
        p.tap("Weather");
        assertNotNull(p.find("City Rain"));
        assertNotNull(p.find("Open Sky"));
        // The chosen album shows two of the songs, and this one is not among them.
        assertNull(p.find("Blue Hour"));

        // Three backs climb from the album's songs through the artist and the artist list to the
        // entries of this phone's music.
        p.tap("back_button").tap("back_button").tap("back_button").tap("Albums");
        assertNotNull(p.find("First Steps"));
        assertNotNull(p.find("Night Roads"));
        p.tap("back_button").tap("Songs");
        for (String title : new String[]{"Blue Hour", "City Rain", "Harbour Song", "Morning Light", "Open Sky"}) {
            assertNotNull(title, p.find(title));
        }

        p.tap("back_button");
        ((SearchView) p.find("browse_search_view")).setQuery("rain", true);
        // The query is submitted and given three seconds; the lower-case query still finds City
        // Rain.
        p.settle(3);
        assertNotNull(p.find("City Rain"));
        assertNull(p.find("Blue Hour"));
    }
}
