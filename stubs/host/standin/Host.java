/*
 * Host stand-in: brings up, inside a Robolectric run, what a phone and its network would give the app: the MediaStore
 * provider over the configured music folder, the media player's knowledge of each file's length, the permissions the
 * user grants, and the simulated speakers and servers. Called by the start class and the tests before the app starts.
 */
package standin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;

import java.io.File;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.airable.AirableServer;
import standin.alljoyn.SpeakerControllers;
import standin.bluetooth.BluetoothSpeakers;
import standin.media.MediaStoreProvider;
import standin.nfc.SpeakerNfcTag;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Brings up the host's part; the user has granted the permissions the app asks for. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        // the phone is on the home Wi-Fi network that the speakers are on
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // as on a phone, the last connectivity change stays sticky and reaches each receiver as it registers
        app.sendStickyBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(StandIns.get("allplay.ssid", "HomeNetwork")); // getSSID() adds the quotes
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        // installed with what its manifest asks for, and the user allowed the runtime permissions
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            // the manifest's receivers get broadcasts, as the system hands them out (Robolectric reads none from the apk)
            for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_RECEIVERS).receivers) {
                List<IntentFilter> f = shadowOf(app.getPackageManager())
                        .getIntentFiltersForReceiver(new ComponentName(r.packageName, r.name));
                app.registerReceiver((BroadcastReceiver) Class.forName(r.name).getDeclaredConstructor().newInstance(),
                        f.isEmpty() ? new IntentFilter() : f.get(0),
                        r.exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the speakers' controllers answer on the bus (the speakers and UPnP devices come up with their shadows)
        SpeakerControllers.start();
        // Bluetooth speakers near the phone, and a speaker's NFC tag
        BluetoothSpeakers.install();
        SpeakerNfcTag.install();
        // the internet radio service, on loopback
        AirableServer.start();
        // a new speaker in Wi-Fi setup mode near the phone, and its setup web server on loopback
        standin.wifisetup.SetupAccessPoint.install();
    }

    /** What the media player finds in a source: a MediaStore track's length, or a stream that can be opened. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        int duration = 0;
        if (s.startsWith("content://media/")) {
            try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse(s), new String[]{"duration"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    duration = c.getInt(0);
                }
            }
        } else if (s.startsWith("http")) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(s).openConnection();
                con.setConnectTimeout(2000);
                con.setReadTimeout(2000);
                duration = con.getResponseCode() == 200 ? lengthMs(con.getContentLengthLong()) : -1;
                con.disconnect();
            } catch (Exception e) {
                duration = -1;
            }
        } else if (new File(s).isFile()) {
            duration = lengthMs(new File(s).length());
        }
        // a source that can't be opened fails to prepare, as on a phone
        return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
    }

    /** Length of an 8 kHz, 8-bit mono file (the stand-ins' audio), at least one second. */
    private static int lengthMs(long bytes) {
        return (int) Math.max(1000, bytes / 8);
    }
}
