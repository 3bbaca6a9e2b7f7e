/*
 * Checks the internet radio client directly, without screens. It verifies that signed requests for
 * the root entry succeed while a client with a wrong secret gets null, and that revoked tokens
 * make the client sign in again. It also checks how browsed entries become folders, playable items
 * and unplayable items. Host.start() runs before each test, and browse() drives ContentBrowser on
 * the main looper and collects its first page.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.BrowserListener;
import com.zennolor.avc.diga.musicstreaming.content.BrowserParameter;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentBrowser;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.airable.AirableServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the internet radio jobs rest on: signed requests, re-authentication, and how entries are classified. */
@RunWith(RobolectricTestRunner.class)
public class AirableRulesTest {
    /**
     * The service's root path, read from the airable.root property in setUp. Every path requested
     * here is appended to it.
     */
    private String mRoot;

    @Before
    public void setUp() {
        Host.start();
        mRoot = System.getProperty("airable.root");
    }

    @Test
    public void signedRequestsPassAndAWrongSecretIsRefused() {
        Entry root = PmsApplication.getAirableClient().execGetEntry(mRoot);
        assertEquals(4, root.getContent().getEntries().size());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This client is built from the same URL, name and version strings as the app's client, so
        // only the secret differs. A refused signature shows up as a null entry.
        Client wrong = new Client(app, System.getProperty("airable.url"), app.getString(R.string.airable_name),
                app.getString(R.string.airable_version), "not-the-secret");
        assertNull(wrong.execGetEntry(mRoot));
    }

    @Test
    public void anAuthorizationErrorSignsInAgain() {
        assertNotNull(PmsApplication.getAirableClient().execGetEntry(mRoot));
        // After the server revokes its tokens, the next request meets an authorization error. A
        // root whose id has directory at index 1 shows that the client signed in again and
        // repeated the request.
        AirableServer.revokeTokens();
        Entry root = PmsApplication.getAirableClient().execGetEntry(mRoot);
        assertEquals("directory", root.getId().get(1));
    }

    @Test
    public void entriesAreFoldersPlayableOrUnplayable() throws Exception {
        List<Content> genres = browse("/radios");
        assertTrue(genres.get(0).isFolder());
        List<Content> stations = browse("/radios/0");
        assertFalse(stations.get(0).isFolder());
        // The first station's first resource URL is the root plus /radio/1.
        assertEquals(mRoot + "/radio/1", stations.get(0).getResList().get(0).getUrl());
        List<Content> episodes = browse("/feeds/0");
        assertFalse(episodes.get(0).isFolder());
        assertFalse(episodes.get(0).cannotPlay());
        // An episode stays playable even though its protocol info is x-audio/unknown. The last
        // episode is marked cannotPlay, yet it is still not a folder.
        assertEquals("x-audio/unknown", episodes.get(0).getResList().get(0).getProtocolInfo());
        Content withdrawn = episodes.get(episodes.size() - 1);
        assertTrue(withdrawn.cannotPlay());
        assertFalse(withdrawn.isFolder());
    }

    /** The first page of the entry at path, as the browse screen gets it. */
    private List<Content> browse(String path) throws InterruptedException {
        List<Content> got = new ArrayList<>();
        ContentBrowser browser = new ContentBrowser();
        browser.setBrowserListener(new BrowserListener() {
            // Only this callback fills got. Progress and the other callbacks are ignored, and
            // onError fails the test at once.
            public void onContentBrowsed(int index, int limit, List<Content> list) {
                got.addAll(list);
            }
            public void progressContentBrowsed(int index, int limit, List<Content> list) {
            }
            public void searchStopContentBrowsed(int index) {
            }
            public void onRequestDialog(Entry entry) {
            }
            public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo res, McuContent mcuContent) {
            }
            public void onError(int error) {
                throw new AssertionError("browse error " + error);
            }
        });
        Content parent = new Content();
        parent.setContentId(mRoot + path);
        // Browses with the AIRABLE_OTHERS device and a TRACK search. The parent's content id is
        // the full path, and it is passed both in the parameter and as the parent.
        browser.firstBrowse(RuntimeEnvironment.getApplication(), DeviceManager.getInstance().getAirableDevice(Device.DeviceType.AIRABLE_OTHERS),
                new BrowserParameter(Browser.SearchType.TRACK, parent.getContentId()), parent);
        // firstBrowse answers asynchronously. Each round sleeps 20 ms for the worker and then runs
        // 50 ms of main looper time. There are up to 100 rounds, about 2 s of sleeping, and the
        // loop ends once a page arrives.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The browser is released before the emptiness check, so it is released whether or not a
        // page came.
        browser.release();
        assertFalse("nothing at " + path, got.isEmpty());
        return got;
    }
}
