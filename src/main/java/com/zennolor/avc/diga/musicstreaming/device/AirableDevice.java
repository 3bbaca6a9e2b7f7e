/*
 * Converts content-service entries into playable Content and ContentRes objects and picks a stream
 * URL for playback. getPlayableFolderContents fetches a folder entry and builds one Content per
 * child, turning each child's streams into resources through makeResourcesFromStreams.
 * getStreamEntityUrl later takes such a Content and refetches its streams when the first resource
 * has no protocol info. It then hands the list to a per-target selector that prefers FLAC, then
 * AAC (AllPlay only), then MP3. The static helpers keep no state between calls, and the instance
 * only adds type-based comparison.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.airable.Client;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirableDevice extends Device {
    private static final String TAG = AirableDevice.class.getSimpleName();
    private static final long serialVersionUID = 146;

    static private Map<String, AirableStreamUri> mStreamUriMap = new HashMap<String, AirableDevice.AirableStreamUri>();

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static final int    EXPIRE_TIME_MS = 30 * 60 * 1000;
    /**
     * Placeholder parsed into the Uri returned by resolveStreamUriFromEntryUrl when the entry
     * lookup yields no URL, so any non-empty input gives a non-null Uri.
     */
    public static final String DUMMY_URL = "dummy20171219";


    /**
     * Pairs a stream URI with the wall-clock time it was last set; the constructor goes through
     * setStreamUri so the time is stamped on creation too.
     */
    private static class AirableStreamUri {
        private String streamUri;
        private long lastUpdateTime;

        AirableStreamUri(String streamUri) {
            setStreamUri(streamUri);
        }

        public String getStreamUri() {
            return streamUri;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        /**
         * The timestamp is refreshed from System.currentTimeMillis on every assignment, not only
         * when the URI changes.
         */
        public void setStreamUri(String streamUri) {
            lastUpdateTime = System.currentTimeMillis();
            this.streamUri = streamUri;
        }
    }

    AirableDevice(String name, DeviceType deviceType) {
        super(name, deviceType);
    }

    /**
     * Any device of the same type matches, whatever its name or id.
     */
    @Override
    public boolean compare(Device device) {

        return device.getDeviceType() == getDeviceType();
    }

    /**
     * Returns null when the stream has no URL or a null codec list, and callers skip it. An empty
     * codec list gives protocol info "x-audio/unknown" with no bitrate. Otherwise only the first
     * codec counts: a codec named "flac" at 1411 gives "audio/flac" with bitrate "1411".
     */
    static private ContentRes makeResourceFromStream(long duration, Entry.Stream stream) {
        List<Entry.Codec> codecs = stream.getCodec();

        if(TextUtils.isEmpty(stream.getUrl())) {
            return null;
        }
        if(codecs == null) {
            return null;
        }

        ContentRes contentRes;

        if(codecs.isEmpty()) {
            contentRes = new ContentRes(duration, "x-audio/unknown");
        } else {
            contentRes = new ContentRes(duration, "audio/" + codecs.get(0).getName());
            contentRes.setBitrate(String.valueOf(codecs.get(0).getBitrate()));
        }

        contentRes.setUrl(stream.getUrl());

        return contentRes;
    }


    /**
     * Keeps stream order and drops streams that makeResourceFromStream rejects, so the result may
     * be empty but is never null; streams itself must not be null.
     */
    static public List<ContentRes> makeResourcesFromStreams(long duration, List<Entry.Stream> streams) {
        List<ContentRes> contentResList = new ArrayList<ContentRes>();

        for(Entry.Stream stream : streams) {
            ContentRes contentRes = makeResourceFromStream(duration, stream);

            if(contentRes != null) {
                contentResList.add(contentRes);
            }
        }

        return contentResList;
    }

    /**
     * Groups resources by a case-insensitive substring of their protocol info, tested in the order
     * flac, aac, mp3, and keeps the higher bitrate within each group. FLAC at 900 then 1411 ends
     * with 1411, and an equal bitrate keeps the first one seen. Each resource must have non-null
     * protocol info.
     */
    static private String selectStreamUriForAllPlay(Content content) {

        ContentRes resMP3  = null;
        ContentRes resAAC  = null;
        ContentRes resFLAC = null;
        List<ContentRes> resList = content.getResList();

        if(resList != null) {
            for(ContentRes res : resList) {
                if(res.getProtocolInfo().toLowerCase().contains("flac")) {
                    if(resFLAC != null) {
                        // If either bitrate does not parse as a number, the resource already held
                        // wins and the new one is dropped.
                        try {
                            if (Integer.parseInt(resFLAC.getBitrate()) >= Integer.parseInt(res.getBitrate())) {
                                continue;
                            }
                        }
                        catch (NumberFormatException e){
                            continue;
                        }
                    }
                    resFLAC = res;
                } else if(res.getProtocolInfo().toLowerCase().contains("aac")) {
                    if(resAAC != null) {
                        try {
                            if (Integer.parseInt(resAAC.getBitrate()) >= Integer.parseInt(res.getBitrate())) {
                                continue;
                            }
                        }
                        catch (NumberFormatException e){
                            continue;
                        }
                    }
                    resAAC = res;
                } else if(res.getProtocolInfo().toLowerCase().contains("mp3")) {
                    if(resMP3 != null) {
                        try {
                            if (Integer.parseInt(resMP3.getBitrate()) >= Integer.parseInt(res.getBitrate())) {
                                continue;
                            }
                        }
                        catch (NumberFormatException e){
                            continue;
                        }
                    }
                    resMP3 = res;
                } else if(res.getProtocolInfo().toLowerCase().equals("x-audio/unknown")) {
                    if(resMP3 != null) {
                        continue;
                    }
                    resMP3 = res;
                }
            }
        }

        // FLAC beats AAC beats MP3 regardless of bitrate; the result is null only when no resource
        // fell into any group.
        ContentRes bestRes = resFLAC;

        if(bestRes == null) {
            bestRes = resAAC;
        }

        if(bestRes == null) {
            bestRes = resMP3;
        }

        if(bestRes != null) {
            return bestRes.getUrl();
        }


        return null;
    }

    /**
     * Uses the same grouping as the AllPlay selector but has no AAC group, so AAC-only content
     * yields null. Within FLAC the lower bitrate is kept: 1411 then 900 ends with 900, and 900
     * then 1411 stays at 900. Within MP3 the higher bitrate wins.
     */
    static private String selectStreamUriForSelf(Content content) {

        ContentRes resMP3  = null;
        ContentRes resFLAC = null;
        List<ContentRes> resList = content.getResList();

        if(resList != null) {
            for(ContentRes res : resList) {
                if(res.getProtocolInfo().toLowerCase().contains("flac")) {
                    if(resFLAC != null) {
                        try {
                            // The comparison is <=, so an incoming FLAC with an equal or higher
                            // bitrate is skipped.
                            if (Integer.parseInt(resFLAC.getBitrate()) <= Integer.parseInt(res.getBitrate())) {
                                continue;
                            }
                        }
                        catch (NumberFormatException e){
                            continue;
                        }
                    }
                    resFLAC = res;
                } else if(res.getProtocolInfo().toLowerCase().contains("mp3")) {
                    if(resMP3 != null) {
                        try {
                            if (Integer.parseInt(resMP3.getBitrate()) >= Integer.parseInt(res.getBitrate())) {
                                continue;
                            }
                        }
                        catch (NumberFormatException e){
                            continue;
                        }
                    }
                    resMP3 = res;
                } else if(res.getProtocolInfo().toLowerCase().equals("x-audio/unknown")) {
                    if(resMP3 != null) {
                        continue;
                    }
                    resMP3 = res;
                }
            }
        }

        ContentRes bestRes = resFLAC;

        if(bestRes == null) {
            bestRes = resMP3;
        }

        if(bestRes != null) {
            return bestRes.getUrl();
        }


        return null;
    }

    /**
     * Empty or null input returns null without a lookup. Otherwise the entry is fetched through
     * the application's client and its URL is parsed, falling back to DUMMY_URL when the entry or
     * its URL is missing.
     */
    static public Uri resolveStreamUriFromEntryUrl(final String url) {
        String streamUrl = null;

        if(TextUtils.isEmpty(url)) {
            return null;
        }

        final Entry entry = PmsApplication.getAirableClient().execGetEntry(url);

        if(entry == null || TextUtils.isEmpty(entry.getUrl())) {
            streamUrl = DUMMY_URL;
        } else {
            streamUrl = entry.getUrl();
        }

        return Uri.parse(streamUrl);
    }

    /**
     * Has three outcomes: an empty list when the content is not a playable folder, and null when
     * the fetched entry has no content or no child entries. Otherwise it returns one Content per
     * non-null child. The folder's content id is used as the entry URL to fetch.
     */
    static public List<Content> getPlayableFolderContents(Content playableContent) {
        List<Content> contentList = new ArrayList<Content>();
        DeviceManager deviceManager = DeviceManager.getInstance();
        Client airableClient = PmsApplication.getAirableClient();
        Entry entry;

        if(!playableContent.isPlayableFolder()) {
            return contentList;
        }

        entry = airableClient.execGetEntry(playableContent.getContentId());

        if(entry == null || entry.getContent() == null) {
            return null;
        }

        List<Entry> entries = entry.getContent().getEntries();

        if(entries == null || entries.isEmpty()) {
            return null;
        }

        // The skip value is stored on the folder content only when it is a map; any other value,
        // including none, clears earlier skip info.
        Object skip = entry.get("skip");

        if(skip instanceof Map<?, ?>) {
            playableContent.setSkipInfo((Map)skip);
        } else {
            playableContent.clearSkipInfo();
        }

        for(Entry ent : entries) {
            if(ent == null) {
                continue;
            }

            Content content = new Content();

            content.setAirableId(ent.getId());
            // Ids starting with "tidal" go to the AIRABLE_TIDAL device, as in AirableBrowser, and
            // all others to AIRABLE_OTHERS.
            if(AirableUtil.isTidalContent(content.getAirableId())) {
                content.setSourceDevice(deviceManager.getAirableDevice(DeviceType.AIRABLE_TIDAL));
            } else {
                content.setSourceDevice(deviceManager.getAirableDevice(DeviceType.AIRABLE_OTHERS));
            }
            // The child's URL becomes its content id, which getStreamEntityUrl may later use to
            // fetch streams again.
            content.setContentId(ent.getUrl());
            // Entry duration is multiplied by 1000, so 215 becomes 215000; the same value goes
            // into each resource.
            content.setDurationJack(ent.getDuration() * 1000);
            content.setTitle(ent.getTitle());
            content.setArtist(ent.getArtistTitle());
            content.setAlbum(ent.getAlbumTitle());
            content.setArtworkUri(AirableUtil.searchForArtwork(ent.getImages()));
            content.setArtworkUriForList(AirableUtil.searchForArtworkList(ent.getImages()));

            List<Entry.Stream> streams = ent.getStreams();

            // Only children with a stream list get resources and are marked as non-folders; the
            // others keep Content's default folder flag.
            if(streams != null) {
                content.setResList(makeResourcesFromStreams(ent.getDuration() * 1000, streams));
                content.setIsFolder(false);
            }

            contentList.add(content);
        }

        return contentList;
    }

    /**
     * Serves only SELF and ALLPLAY targets; any other type, or content with no resources, gives
     * null. Otherwise it returns the URL chosen by the matching selector, which may also be null.
     */
    static public String getStreamEntityUrl(Content content, DeviceType deviceType) {
        List<ContentRes> contentResList = null;
        Client airableClient = null;

        if(deviceType != DeviceType.SELF && deviceType != DeviceType.ALLPLAY) {
            return null;
        }

        contentResList = content.getResList();

        if(contentResList == null || contentResList.size() == 0) {
            return null;
        }

        airableClient = PmsApplication.getAirableClient();

        ContentRes contentRes = contentResList.get(0);

        // A first resource without protocol info is treated as an unresolved entry. Its URL is
        // fetched, and the new streams replace the content's resource list, so this call changes
        // the content it is given. If no usable stream comes back, it returns null and leaves the
        // list unchanged.
        if(TextUtils.isEmpty(contentRes.getProtocolInfo())) {
            Entry entry = airableClient.execGetEntry(contentRes.getUrl());

            if(entry == null || entry.getStreams() == null || entry.getStreams().size() == 0) {
                return null;
            }

            List<Entry.Stream> streams = entry.getStreams();
            // The duration is copied from the first existing resource.
            List<ContentRes> newContentResList = makeResourcesFromStreams(contentRes.getDuration(), streams);

            if(newContentResList.size() == 0) {
                return null;
            }

            content.setResList(newContentResList);
        }

        String streamEntityUrl = null;

        switch(deviceType) {
        case SELF:
            streamEntityUrl = selectStreamUriForSelf(content);
            break;
        case ALLPLAY:
            streamEntityUrl = selectStreamUriForAllPlay(content);
            break;
        default:
            break;
        }

        return streamEntityUrl;
    }
}
