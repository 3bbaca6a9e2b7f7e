/*
 * Host stand-in for a UPnP/DLNA media renderer (a networked speaker) on the network: AVTransport (URI and metadata,
 * next URI, play, pause, stop, seek, position advancing with the clock, end of track and gapless next), RenderingControl
 * (volume, mute) and ConnectionManager (Sink protocol info), with the LastChange bodies a renderer sends to
 * subscribers. Playing opens the URI over HTTP as a renderer does: a source it cannot fetch, or of a MIME type that is
 * not in its Sink list, ends in TransportStatus ERROR_OCCURRED. The clock is the Android clock of the run.
 */
package standin.upnp;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

public class MediaRenderer extends StandInDevice {
    static final String PLAYING = "PLAYING";
    static final String PAUSED = "PAUSED_PLAYBACK";
    static final String STOPPED = "STOPPED";
    static final String NO_MEDIA = "NO_MEDIA_PRESENT";
    final String sink;
    private int mVolume;
    private boolean mMute;
    private String mState = NO_MEDIA;
    private String mStatus = "OK";
    private String mUri = "";
    private String mMeta = "";
    private String mNextUri = "";
    private String mNextMeta = "";
    private long mDurationMs;
    private long mPosMs;
    private long mStartedAt;
    private Handler mHandler;
    private final Runnable mTick = this::tick;

    MediaRenderer(String key) throws IOException {
        super("upnp.renderer." + key, key, TYPE_RENDERER, null, null);
        sink = StandIns.get("upnp.renderer." + key + ".sink", "http-get:*:audio/wav:*,http-get:*:audio/mpeg:*");
        mVolume = StandIns.getInt("upnp.renderer." + key + ".volume", 30);
        startHttp(StandIns.getInt("upnp.renderer." + key + ".port", 0));
    }

    public synchronized String getTransportState() {
        tick();
        return mState;
    }

    public synchronized long getPositionMillis() {
        tick();
        return position();
    }

    public synchronized String getUri() {
        return mUri;
    }

    public synchronized int getVolume() {
        return mVolume;
    }

    /** Test hook: another controller sets its own URI and metadata on this renderer and plays it. */
    public synchronized int playAsOtherController(String uri, String meta) {
        return setUri(uri, meta) < 0 ? -1 : play();
    }

    private static long now() {
        // Under Robolectric this uptime clock moves only when the test or its main looper advances
        // it. So a track plays out, and tick finds its end, only as that clock is advanced, not in
        // real time as on a networked speaker.
        return SystemClock.uptimeMillis();
    }

    private long position() {
        return PLAYING.equals(mState) ? mPosMs + now() - mStartedAt : mPosMs;
    }

    synchronized int setUri(String uri, String meta) {
        if (uri == null || uri.isEmpty()) {
            return -1;
        }
        tick();
        boolean playing = PLAYING.equals(mState);
        mUri = uri;
        mMeta = meta == null ? "" : meta;
        mDurationMs = metaDuration();
        mPosMs = 0;
        mStatus = "OK";
        mState = STOPPED;
        if (playing) {
            return play();
        }
        schedule();
        event();
        return 0;
    }

    synchronized int setNextUri(String uri, String meta) {
        mNextUri = uri == null ? "" : uri;
        mNextMeta = meta == null ? "" : meta;
        return 0;
    }

    synchronized int play() {
        tick();
        if (NO_MEDIA.equals(mState)) {
            return -1;
        }
        if (!PLAYING.equals(mState)) {
            if (STOPPED.equals(mState) && !open()) {
                mStatus = "ERROR_OCCURRED";
                event();
                return 0;
            }
            mStatus = "OK";
            mState = PLAYING;
            mStartedAt = now();
            schedule();
            event();
        }
        return 0;
    }

    synchronized int pause() {
        tick();
        if (!PLAYING.equals(mState)) {
            return -1;
        }
        mPosMs = position();
        mState = PAUSED;
        schedule();
        event();
        return 0;
    }

    synchronized int stop() {
        tick();
        if (NO_MEDIA.equals(mState)) {
            return -1;
        }
        mState = STOPPED;
        mPosMs = 0;
        schedule();
        event();
        return 0;
    }

    synchronized int seek(String unit, String target) {
        tick();
        long t = parseTime(target);
        if (NO_MEDIA.equals(mState) || !("REL_TIME".equals(unit) || "ABS_TIME".equals(unit)) || t < 0
                || (mDurationMs > 0 && t > mDurationMs)) {
            return -1;
        }
        mPosMs = t;
        mStartedAt = now();
        schedule();
        return 0;
    }

    /** {TrackURI, TrackDuration, RelTime, AbsTime} */
    synchronized String[] positionInfo() {
        tick();
        String rel = MediaServer.time(position());
        return new String[]{mUri, MediaServer.time(mDurationMs), rel, rel};
    }

    /** {CurrentTransportState, CurrentTransportStatus, CurrentSpeed} */
    synchronized String[] transportInfo() {
        tick();
        return new String[]{mState, mStatus, "1"};
    }

    /** {CurrentURI, CurrentURIMetaData, MediaDuration} */
    synchronized String[] mediaInfo() {
        return new String[]{mUri, mMeta, MediaServer.time(mDurationMs)};
    }

    synchronized int setVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -1;
        }
        mVolume = volume;
        UpnpNetwork.get().event(this, "RenderingControl", body("RenderingControl"));
        return 0;
    }

    synchronized int setMute(int mute) {
        mMute = mute != 0;
        UpnpNetwork.get().event(this, "RenderingControl", body("RenderingControl"));
        return 0;
    }

    synchronized int getMute() {
        return mMute ? 1 : 0;
    }

    /** Ends the track when the clock has passed its end: on to the next URI if one is set, else stopped. */
    private synchronized void tick() {
        boolean ended = false;
        while (PLAYING.equals(mState) && mDurationMs > 0 && position() >= mDurationMs) {
            long end = mStartedAt + mDurationMs - mPosMs;
            ended = true;
            mState = STOPPED;
            mPosMs = 0;
            if (!mNextUri.isEmpty()) {
                mUri = mNextUri;
                mMeta = mNextMeta;
                mNextUri = "";
                mNextMeta = "";
                mDurationMs = metaDuration();
                if (open()) {
                    mState = PLAYING;
                    mStartedAt = end;
                } else {
                    mStatus = "ERROR_OCCURRED";
                }
            }
        }
        if (ended) {
            schedule();
            event();
        }
    }

    /** Wakes the renderer at the end of the track on the main looper's clock. */
    private void schedule() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.removeCallbacks(mTick);
        if (PLAYING.equals(mState) && mDurationMs > 0) {
            mHandler.postDelayed(mTick, Math.max(0, mDurationMs - position()));
        }
    }

    /** Fetches the start of the URI: false if it can't be had or its type is not in the Sink list. */
    private boolean open() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(mUri).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestProperty("Range", "bytes=0-" + (AudioFile.HEAD - 1));
            int code = c.getResponseCode();
            String mime = c.getContentType() == null ? "" : c.getContentType().replaceFirst(";.*", "").trim();
            if ((code != 200 && code != 206) || !accepts(mime)) {
                c.disconnect();
                return false;
            }
            String range = c.getHeaderField("Content-Range");
            long size = range != null ? Long.parseLong(range.replaceFirst(".*/", "")) : c.getContentLengthLong();
            byte[] head = c.getInputStream().readNBytes(AudioFile.HEAD);
            c.disconnect();
            AudioFile a = AudioFile.parse(head, head.length, size, mime);
            // Only the first AudioFile.HEAD bytes are fetched. For a file that is not WAV, the
            // length is AudioFile's 128 kbit/s estimate from the file size, and it replaces the
            // metadata duration only when that duration is missing. A real renderer learns the
            // length by decoding the stream.
            if (a.byteRate > 0 || mDurationMs <= 0) {
                mDurationMs = a.durationMs;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private boolean accepts(String mime) {
        for (String p : sink.split(",")) {
            String[] f = p.split(":");
            if (f.length == 4 && (f[2].equals("*") || f[2].replaceFirst(";.*", "").equalsIgnoreCase(mime))) {
                return true;
            }
        }
        return false;
    }

    /** The duration of the metadata's res for the URI, 0 if none. */
    private long metaDuration() {
        Matcher m = Pattern.compile("<res([^>]*)>([^<]*)</res>").matcher(mMeta);
        while (m.find()) {
            Matcher d = Pattern.compile("duration=\"([^\"]*)\"").matcher(m.group(1));
            if (unescape(m.group(2)).trim().equals(mUri) && d.find()) {
                return Math.max(0, parseTime(d.group(1)));
            }
        }
        return 0;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** "H:MM:SS[.F]" in ms, -1 if malformed. */
    static long parseTime(String s) {
        Matcher m = Pattern.compile("(\\d+):(\\d\\d?):(\\d\\d?)(\\.\\d+)?").matcher(s == null ? "" : s.trim());
        if (!m.matches()) {
            return -1;
        }
        long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
        return ms + (m.group(4) == null ? 0 : Math.round(Double.parseDouble("0" + m.group(4)) * 1000));
    }

    private void event() {
        UpnpNetwork.get().event(this, "AVTransport", body("AVTransport"));
    }

    /** The GENA NOTIFY body of a service: a propertyset whose LastChange holds the escaped Event. */
    synchronized String body(String service) {
        String e;
        if ("AVTransport".equals(service)) {
            String actions = PLAYING.equals(mState) ? "Pause,Stop,Seek" : PAUSED.equals(mState) ? "Play,Stop,Seek"
                    : STOPPED.equals(mState) ? "Play,Seek" : "";
            e = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                    + var("TransportState", mState) + var("TransportStatus", mStatus)
                    + var("AVTransportURI", mUri) + var("CurrentTrackURI", mUri)
                    + var("AVTransportURIMetaData", mMeta) + var("CurrentTrackMetaData", mMeta)
                    + var("NextAVTransportURI", mNextUri) + var("CurrentTrackDuration", MediaServer.time(mDurationMs))
                    + var("CurrentTransportActions", actions) + "</InstanceID></Event>";
        } else if ("RenderingControl".equals(service)) {
            e = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                    + "<Volume channel=\"Master\" val=\"" + mVolume + "\"/><Mute channel=\"Master\" val=\""
                    + (mMute ? 1 : 0) + "\"/></InstanceID></Event>";
        } else {
            return UpnpNetwork.propertySet("<SinkProtocolInfo>" + MediaServer.esc(sink)
                    + "</SinkProtocolInfo><SourceProtocolInfo></SourceProtocolInfo><CurrentConnectionIDs>0"
                    + "</CurrentConnectionIDs>");
        }
        return UpnpNetwork.propertySet("<LastChange>" + MediaServer.esc(e) + "</LastChange>");
    }

    private static String var(String name, String value) {
        return "<" + name + " val=\"" + MediaServer.esc(value) + "\"/>";
    }
}
