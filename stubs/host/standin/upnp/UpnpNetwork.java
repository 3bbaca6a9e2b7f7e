/*
 * Host stand-in for the native UPnP stack (libmainUpnpd, libwrapper-main) and the network it sees: the media servers
 * and renderers that stubs/host/standins.properties lists (upnp.servers, upnp.renderers), the stack's device table,
 * the running searches (answered by every device that is on, one after another, again every upnp.search.interval
 * seconds until stopped), the selected server and renderer, the event subscriptions, and the app's own media server.
 * A test or the start class can switch a device off and on (setOnline), which the stack hears as byebye and alive.
 */
package standin.upnp;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

public final class UpnpNetwork {
    static final int SEARCH_SERVERS = 1;
    static final int SEARCH_RENDERERS = 2;
    private static UpnpNetwork sNetwork;
    final List<StandInDevice> devices = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> mSubscriptions = new ConcurrentHashMap<>();
    private volatile boolean mStarted;
    private volatile String mSelfUdn = "uuid:self";
    private int mSearch;
    private boolean mSearchNow;
    private Thread mSearchThread;
    volatile MediaServer server;
    volatile MediaRenderer renderer;
    volatile boolean selfInit;
    volatile MediaServer self;

    private UpnpNetwork() throws IOException {
        for (String key : StandIns.getList("upnp.servers")) {
            devices.add(new MediaServer(key));
        }
        for (String key : StandIns.getList("upnp.renderers")) {
            devices.add(new MediaRenderer(key));
        }
    }

    public static synchronized UpnpNetwork get() {
        if (sNetwork == null) {
            try {
                sNetwork = new UpnpNetwork();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sNetwork;
    }

    /** The device of the settings' key (upnp.servers / upnp.renderers), null if there is none. */
    public StandInDevice device(String key) {
        for (StandInDevice d : devices) {
            if (d.key.equals(key)) {
                return d;
            }
        }
        return null;
    }

    public MediaRenderer renderer(String key) {
        return (MediaRenderer) device(key);
    }

    /** Switches a device off (it says byebye and stops answering) or on again (it says alive). */
    public void setOnline(String key, boolean online) {
        StandInDevice d = device(key);
        d.online = online;
        if (!online) {
            mSubscriptions.values().removeIf(s -> s[0] == d);
        }
        if (mStarted) {
            ShadowControlPoint_Wrapper.ssdpCallback(online ? 1 : 2, d.udn, d.type, d.ip());
        }
    }

    private static String bare(String udn) {
        return udn == null ? "" : udn.startsWith("uuid:") ? udn.substring(5) : udn;
    }

    /** The device with this UDN that is on and known to the started stack, of the type (-1: any). */
    StandInDevice find(String udn, int type) {
        for (StandInDevice d : devices) {
            if (mStarted && d.online && (type < 0 || d.type == type) && bare(d.udn).equals(bare(udn))) {
                return d;
            }
        }
        return null;
    }

    MediaRenderer renderer() {
        MediaRenderer r = renderer;
        return r != null && r.online && mStarted ? r : null;
    }

    MediaServer server() {
        MediaServer s = server;
        return s != null && s.online && mStarted ? s : null;
    }

    int start(byte[] config) {
        mSelfUdn = "uuid:" + UUID.nameUUIDFromBytes(config == null ? new byte[0] : config);
        mStarted = true;
        return 0;
    }

    synchronized int stop() {
        mStarted = false;
        mSearch = 0;
        mSubscriptions.clear();
        return 0;
    }

    boolean isStarted() {
        return mStarted;
    }

    /** Starts (on) or stops a search for the given device kinds; the devices answer on the stack's thread. */
    synchronized int search(int kinds, boolean on) {
        if (!mStarted) {
            return -1;
        }
        mSearch = on ? mSearch | kinds : mSearch & ~kinds;
        mSearchNow = on;
        if (mSearch != 0 && mSearchThread == null) {
            mSearchThread = new Thread(this::searchLoop, "upnp-ssdp");
            mSearchThread.setDaemon(true);
            mSearchThread.start();
        }
        return 0;
    }

    private void searchLoop() {
        long interval = StandIns.getInt("upnp.search.interval", 15) * 1000L;
        while (true) {
            int kinds;
            synchronized (this) {
                if (mSearch == 0 || !mStarted) {
                    mSearchThread = null;
                    return;
                }
                kinds = mSearch;
                mSearchNow = false;
            }
            for (StandInDevice d : devices) {
                // each device answers a little after the one before, as answers spread over MX seconds
                pause(300);
                int kind = d.type == StandInDevice.TYPE_SERVER ? SEARCH_SERVERS : SEARCH_RENDERERS;
                if ((kinds & kind) != 0 && d.online && mStarted) {
                    ShadowControlPoint_Wrapper.ssdpCallback(0, d.udn, d.type, d.ip());
                }
            }
            for (long t = 0; t < interval; t += 100) {
                synchronized (this) {
                    if (mSearchNow || mSearch == 0) {
                        break;
                    }
                }
                pause(100);
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A unicast search: how many devices answer the search target (uuid:..., a device or service type, ssdp:all). */
    int msearch(String st) {
        int n = 0;
        for (StandInDevice d : devices) {
            if (mStarted && d.online && (st.equals("ssdp:all") || st.equals("upnp:rootdevice")
                    || (st.startsWith("uuid:") && bare(st).equals(bare(d.udn)))
                    || st.equals(d.type == StandInDevice.TYPE_SERVER ? "urn:schemas-upnp-org:device:MediaServer:1"
                    : "urn:schemas-upnp-org:device:MediaRenderer:1"))) {
                n++;
            }
        }
        return n;
    }

    /** Reports each known device of the type (the wrapper's codes: 1 server, 0 renderer) to device_list_callback. */
    int deviceList(int type) {
        int kind = type == 1 ? StandInDevice.TYPE_SERVER : StandInDevice.TYPE_RENDERER;
        for (StandInDevice d : devices) {
            if (mStarted && d.online && d.type == kind) {
                ShadowControlPoint_Wrapper.deviceListCallback(d.udn, d.name, d.iconInfo(), d.ip());
            }
        }
        return 0;
    }

    /** SUBSCRIBE to a service of a device; the device sends its first event at once. */
    int subscribe(String udn, String serviceType, String tag) {
        StandInDevice d = find(udn, -1);
        String service = serviceType == null ? "" : serviceType.replaceFirst("^urn:schemas-upnp-org:service:", "")
                .replaceFirst(":\\d+$", "");
        if (d == null || tag == null || !(service.equals("ConnectionManager") || (d instanceof MediaRenderer
                && (service.equals("AVTransport") || service.equals("RenderingControl"))))) {
            return -1;
        }
        Object[] sub = {d, service, -1};
        mSubscriptions.put(tag, sub);
        String body = d instanceof MediaRenderer ? ((MediaRenderer) d).body(service)
                : propertySet("<SourceProtocolInfo>http-get:*:audio/wav:*,http-get:*:audio/mpeg:*</SourceProtocolInfo>"
                + "<SinkProtocolInfo></SinkProtocolInfo><CurrentConnectionIDs>0</CurrentConnectionIDs>");
        deliver(tag, sub, body);
        return 0;
    }

    int unsubscribe(String udn, String tag) {
        Object[] sub = tag == null ? null : mSubscriptions.get(tag);
        if (sub == null || !bare(((StandInDevice) sub[0]).udn).equals(bare(udn))) {
            return -1;
        }
        mSubscriptions.remove(tag);
        return 0;
    }

    /** A device's evented state changed: NOTIFY every subscriber of that service. */
    void event(StandInDevice d, String service, String body) {
        for (Map.Entry<String, Object[]> e : mSubscriptions.entrySet()) {
            if (e.getValue()[0] == d && service.equals(e.getValue()[1]) && d.online && mStarted) {
                deliver(e.getKey(), e.getValue(), body);
            }
        }
    }

    private static void deliver(String tag, Object[] sub, String body) {
        int seq;
        synchronized (sub) {
            seq = (Integer) sub[2] + 1;
            sub[2] = seq;
        }
        ShadowControlPoint_Wrapper.notifyCallback(tag, seq, body, ((StandInDevice) sub[0]).ip());
    }

    static String propertySet(String properties) {
        return "<?xml version=\"1.0\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property>"
                + properties + "</e:property></e:propertyset>";
    }

    /** The app's own media server: starts serving under the name given (its UDN comes from startUpnpd's bytes). */
    synchronized int startSelf(String name) throws IOException {
        if (!selfInit) {
            return -1;
        }
        if (self == null) {
            self = new MediaServer(name != null ? name : "MusicStreaming Server", mSelfUdn);
        }
        if (self.http == null) {
            self.start();
        }
        return 0;
    }

    synchronized int stopSelf(boolean end) {
        if (self != null && self.http != null) {
            self.http.stop(0);
            self.http = null;
        }
        if (end) {
            if (self != null) {
                self.clear();
            }
            selfInit = false;
        }
        return 0;
    }
}
