/*
 * Stand-in for a new speaker in Wi-Fi setup mode and for the phone's Wi-Fi around it (devices that can't be had here):
 * the speaker's setup access point and the home routers in the scan results of Robolectric's WifiManager; the phone
 * joining a network the app requests with a WifiNetworkSpecifier (the speaker's open access point, or a router with
 * its WPA2 passphrase); and the speaker's setup web server (the /cgi-bin/luci/config/... endpoints), a small HTTP server
 * on loopback that WiFiSetting is pointed at through the system property wifisetting.host. After a join with the right
 * password the speaker leaves setup mode and, a moment later, appears among the AllPlay stand-in's speakers. A router
 * may carry a QR code label (setting wifisetup.router.KEY.qr) that the phone's camera stand-in (QrCamera) sees.
 * Part of the host's stand-ins, not of the app.
 */
package standin.wifisetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.SocketFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;
import standin.allplay.AllPlaySpeakers;

import static org.robolectric.Shadows.shadowOf;

public final class SetupAccessPoint {
    private static final String PATH = "/cgi-bin/luci";
    private static HttpServer sServer;
    private static Thread sWatcher;
    private static volatile SetupAccessPoint sCurrent;

    /** Home routers by SSID: {password, bssid, channel}. */
    private final Map<String, String[]> mRouters = new LinkedHashMap<>();
    private final Set<Object> mAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mInRange = true;
    private volatile boolean mRoutersInReach = StandIns.getBoolean("wifisetup.routersInReach", true);
    private volatile boolean mHtml = "html".equals(StandIns.get("wifisetup.scanFormat", "json"));
    private String mSsid;
    private String mKey;
    private boolean mConnected;
    private int mNetId = 100;

    private SetupAccessPoint() {
        QrCamera.pointAt(null);
        for (String r : StandIns.getList("wifisetup.routers")) {
            addRouter(StandIns.get("wifisetup.router." + r + ".ssid", r), StandIns.get("wifisetup.router." + r + ".password", ""));
            if (!StandIns.get("wifisetup.router." + r + ".qr", "").isEmpty()) {
                QrCamera.pointAt(StandIns.get("wifisetup.router." + r + ".qr", ""));
            }
        }
    }

    /** Puts the new speaker in setup mode near the phone (called by the host start before each run). */
    public static synchronized SetupAccessPoint install() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandIns.getInt("wifisetup.port", 0)), 0);
                server.createContext(PATH, e -> sCurrent.handle(e));
                server.start();
                sServer = server;
                System.setProperty("wifisetting.host", "127.0.0.1:" + server.getAddress().getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sWatcher = new Thread(SetupAccessPoint::watch, "wifisetup-joins");
            sWatcher.setDaemon(true);
            sWatcher.start();
        }
        QrCamera.install();
        sCurrent = new SetupAccessPoint();
        sCurrent.publish();
        return sCurrent;
    }

    public static SetupAccessPoint current() {
        return sCurrent;
    }

    /** A home router the phone and the speaker can see (e.g. the router whose QR code the user scans). */
    public SetupAccessPoint addRouter(String ssid, String password) {
        mRouters.put(ssid, new String[]{password, String.format("02:00:00:00:%02x:01", mRouters.size() + 2), String.valueOf(1 + 5 * mRouters.size())});
        publish();
        return this;
    }

    /** Whether the speaker in setup mode is near the phone (its access point shows in the scan results). */
    public SetupAccessPoint setInRange(boolean inRange) {
        mInRange = inRange;
        publish();
        return this;
    }

    /** Whether the speaker can reach the home routers (false: it sees no network, as when it stands too far away). */
    public SetupAccessPoint setRoutersInReach(boolean inReach) {
        mRoutersInReach = inReach;
        return this;
    }

    /** true: the speaker serves only the older luci select page (var scan_list = [...]) instead of refresh_scan_list. */
    public SetupAccessPoint setHtmlScanList(boolean html) {
        mHtml = html;
        return this;
    }

    public static String speakerSsid() {
        return StandIns.get("wifisetup.ssid", "AllPlay3d4e04_AJ");
    }

    private void publish() {
        mMain.post(() -> {
            List<ScanResult> list = new ArrayList<>();
            for (Map.Entry<String, String[]> r : mRouters.entrySet()) {
                list.add(ShadowScanResult.newInstance(r.getKey(), r.getValue()[1], "[WPA2-PSK-CCMP][ESS]", -50, 2412 + 5 * (Integer.parseInt(r.getValue()[2]) - 1)));
            }
            if (mInRange) {
                list.add(ShadowScanResult.newInstance(speakerSsid(), "02:00:00:00:00:aa", "[ESS]", -40, 2437));
            }
            shadowOf(wifi()).setScanResults(list);
        });
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    // ---- the phone joining the networks the app requests ----

    /**
     * Watches the app's network requests and answers each new one with a Wi-Fi specifier, as the phone's Wi-Fi would;
     * a callback registered again is a new request.
     */
    private static void watch() {
        while (true) {
            try {
                Thread.sleep(100);
                SetupAccessPoint ap = sCurrent;
                Map<Object, Object> regs = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
                for (Map.Entry<Object, Object> e : new HashMap<>(regs).entrySet()) {
                    NetworkRequest req = ReflectionHelpers.getField(e.getValue(), "request");
                    if (ap != null && req != null && req.getNetworkSpecifier() instanceof WifiNetworkSpecifier && ap.mAnswered.add(e.getValue())) {
                        ap.join((ConnectivityManager.NetworkCallback) e.getKey(), (WifiNetworkSpecifier) req.getNetworkSpecifier());
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // the map changed while it was copied: look again
            }
        }
    }

    private void join(ConnectivityManager.NetworkCallback callback, WifiNetworkSpecifier spec) {
        String ssid = spec.ssidPatternMatcher.getPath();
        String psk = spec.wifiConfiguration.preSharedKey;
        String[] router = mRouters.get(ssid);
        boolean ok = ssid.equals(speakerSsid()) ? mInRange
                : router != null && psk != null && psk.equals("\"" + router[0] + "\"");
        mMain.postDelayed(() -> {
            if (!ok) {
                callback.onUnavailable();
                return;
            }
            Network network = ShadowNetwork.newInstance(mNetId++);
            shadowOf(network).setSocketFactory(SocketFactory.getDefault());
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities caps = new NetworkCapabilities();
            caps.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(network, caps);
            if (router != null) {
                // one Wi-Fi radio: the phone leaves its network for the router it was asked to join
                WifiInfo info = wifi().getConnectionInfo();
                shadowOf(info).setSSID(ssid);
                shadowOf(info).setBSSID(router[1]);
                shadowOf(wifi()).setConnectionInfo(info);
            }
            callback.onAvailable(network);
        }, 1000);
    }

    // ---- the speaker's setup web server ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String body;
        int status = 200;
        synchronized (this) {
            switch (path) {
                case PATH + "/config/refresh_scan_list":
                    status = mHtml ? 404 : 200;
                    body = mHtml ? "" : scanList();
                    break;
                case PATH:
                case PATH + "/":
                    body = "<html><body>setup</body></html>";
                    break;
                case PATH + "/config/select":
                    body = "POST".equals(ex.getRequestMethod()) ? ""
                            : "<html><head><title>setup</title></head><body><script>var scan_list = " + scanList() + ";</script></body></html>";
                    break;
                case PATH + "/config/connect":
                    mSsid = form.get("ssid");
                    mKey = form.get("key");
                    body = "";
                    break;
                case PATH + "/config/verify_connect":
                    body = mRoutersInReach && mRouters.containsKey(form.get("ssid")) ? "[ 0 ]" : "[ 1 ]";
                    break;
                case PATH + "/config/verify_connecting":
                    body = "[ 0 ]";
                    break;
                case PATH + "/config/check_connect_status":
                    mConnected = mSsid != null && mRouters.containsKey(mSsid) && mRouters.get(mSsid)[0].equals(mKey);
                    body = mConnected ? "[ 0 ]" : "[ 1 ]";
                    break;
                case PATH + "/config/join":
                    body = "";
                    if (mConnected && mRouters.containsKey(form.get("ssid"))) {
                        joinHome();
                    }
                    break;
                default:
                    status = 404;
                    body = "";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The speaker leaves setup mode (its access point goes), joins the router and then shows up on the network. */
    private void joinHome() {
        mInRange = false;
        publish();
        mMain.postDelayed(() -> {
            AllPlaySpeakers speakers = AllPlaySpeakers.current();
            if (speakers != null && sCurrent == this) {
                speakers.addSpeaker(StandIns.get("wifisetup.speaker", "study"));
            }
        }, StandIns.getInt("wifisetup.joinMs", 2000));
    }

    /** The networks the speaker sees, in the JSON the speaker's scan list has. */
    private String scanList() {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, String[]> r : mRoutersInReach ? mRouters.entrySet() : Collections.<Map.Entry<String, String[]>>emptySet()) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"ssid\":\"").append(r.getKey()).append("\",\"mode\":\"Master\",\"bssid\":\"")
                    .append(r.getValue()[1]).append("\",\"channel\":").append(r.getValue()[2])
                    .append(",\"quality\":60,\"quality_max\":70,\"signal\":-50,\"encryption\":{\"enabled\":true,\"description\":\"WPA2 PSK (CCMP)\",")
                    .append("\"wep\":false,\"wpa\":2,\"auth_suites\":[\"PSK\"],\"group_ciphers\":[\"CCMP\"],\"pair_ciphers\":[\"CCMP\"]}}");
        }
        return sb.append("]").toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
