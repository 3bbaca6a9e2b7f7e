/*
 * Checks the parsing and conversion rules that the media-server and renderer code relies on.
 * DIDL-Lite fragments are parsed into BrowseData, and duration and position strings are converted
 * both ways. A renderer that was created locally is refused by DmrPlayer.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.player.DmrPlayer;
import com.zennolor.avc.diga.musicstreaming.player.Playback;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the media-server and renderer jobs rest on: DIDL-Lite as parsed, time strings, unknown devices. */
@RunWith(RobolectricTestRunner.class)
public class UpnpRulesTest {
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";

    /**
     * Wraps the body in a DIDL-Lite root that declares the default, dc and upnp namespaces, so
     * fragments can be written without them; the result is null when nothing playable is found.
     */
    private static BrowseData parse(String body) {
        return new ControlPoint.ContentMetaData(DIDL + body + "</DIDL-Lite>").getBrowseData();
    }

    @Test
    public void didlContainersItemsResourcesAndMissingFields() {
        BrowseData folder = parse("<container id=\"7\" parentID=\"0\" childCount=\"2\"><dc:title>Jazz</dc:title>"
                + "<upnp:class>object.container.storageFolder</upnp:class></container>");
        assertEquals("Jazz", folder.getName());
        // A container gives false here, which is what separates folders from tracks.
        assertFalse(folder.getItemFlag());

        BrowseData track = parse("<item id=\"9\" parentID=\"7\"><dc:title>Blue &amp; Green</dc:title>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/flac:*\" duration=\"0:03:05.000\">http://s/9.flac</res>"
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://s/9.mp3</res></item>");
        // The XML entity comes back unescaped in the name.
        assertEquals("Blue & Green", track.getName());
        assertEquals("9", track.getId());
        // Every res element is kept, in document order, so index 0 is the FLAC resource and index
        // 1 is the MP3 one.
        assertEquals(2, track.getResData().size());
        assertEquals("http://s/9.mp3", track.getResData().get(1).getUrl());
        assertEquals("http-get:*:audio/flac:*", track.getResData().get(0).getProtocolInfo());
        // "0:03:05.000" is 3 × 60 + 5 = 185 seconds.
        assertEquals(185, Util.changeDurationToLong(track.getResData().get(0).getDuration()));

        // nothing the renderer can be given: no item at all, or an item that is not audio
        assertNull(parse(""));
        // The item has a res, but its class is a video item, so nothing is returned for it.
        assertNull(parse("<item id=\"3\" parentID=\"0\"><dc:title>Clip</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:*\">"
                + "http://s/3.mp4</res></item>"));
    }

    @Test
    public void positionAndDurationStrings() {
        // 1 × 3600 + 2 × 60 + 3 = 3723; the half second after the dot is dropped, not rounded.
        assertEquals(3723, Util.changeDurationToLong("1:02:03.500"));
        assertEquals(2, Util.changeDurationToLong("0:00:02"));
        // A string that is not a time gives 0 rather than throwing.
        assertEquals(0, Util.changeDurationToLong("NOT_IMPLEMENTED"));
        // 3723500 ms is 3723.5 s, which is 1 h 2 min 3 s; each field is padded to two digits and
        // the half second is dropped.
        assertEquals("01:02:03", Util.changeMSecToSeekString(3723500));
    }

    @Test
    public void unknownRendererIsRefused() {
        // The control point is initialized before the player asks it about the device.
        ControlPoint.getInstance().init(RuntimeEnvironment.getApplication());
        // This device is built locally instead of being found by the control point.
        UpnpDevice gone = new UpnpDevice("Gone", Device.DeviceType.DMR);
        gone.setUuid("uuid:00000000-0000-0000-0000-000000000000");
        DmrPlayer player = new DmrPlayer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        assertEquals(Playback.SD_STATE.FAILURE, player.initialize(gone));
    }
}
