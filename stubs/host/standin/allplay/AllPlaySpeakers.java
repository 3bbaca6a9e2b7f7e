/*
 * Stand-in for the AllPlay speakers on the network and for the native side of the AllPlay controller library
 * (libAllPlayControllerSDK), which can't be had here. The speakers come from standins.properties (section "speakers"
 * and the keys under "allplay"); their zones, playlists, playback, volume, names, firmware and network data live
 * here and change only through the SDK calls, the clock and the hooks at the end. Events reach PlayerManager's
 * package-private on* methods from one background thread, never while this simulator's lock is held. Positions
 * and timers run on the Robolectric clock (SystemClock, main looper).
 */
package standin.allplay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.NetworkInterface;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

public final class AllPlaySpeakers {
    private static volatile AllPlaySpeakers sCurrent;

    private final PlayerManager mManager;
    private final String mAppName;
    private final Map<String, Speaker> mSpeakers = new LinkedHashMap<>();
    private final List<SimZone> mZones = new ArrayList<>();
    private final Map<String, Method> mMethods = new HashMap<>();
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AllPlay native");
        t.setDaemon(true);
        return t;
    });
    private final Handler mTimers = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    /** Called from PlayerManager's native create(appName): the controller joins the speaker network. */
    AllPlaySpeakers(PlayerManager manager, String appName) {
        mManager = manager;
        mAppName = appName;
        for (Method m : PlayerManager.class.getDeclaredMethods()) {
            if (m.getName().startsWith("on") || m.getName().equals("getDeviceData")) {
                m.setAccessible(true);
                mMethods.put(m.getName(), m);
            }
        }
        for (String key : StandIns.getList("speakers")) {
            addSpeaker(key);
        }
        sCurrent = this;
        Device.setNativeLookup(id -> speaker(id));
        FirmwareServer.start();
    }

    /** The simulator of the running PlayerManager, for tests and the other stand-ins. */
    public static AllPlaySpeakers current() {
        return sCurrent;
    }

    // ---- natives of PlayerManager ----

    synchronized boolean isStarted() {
        return mStarted;
    }

    /** Discovery: each device (getDeviceData, then onDeviceAdded when new, then its power state), then each zone. */
    synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // the speakers answer the search after a moment, as on a network
        mEvents.execute(() -> {
            try {
                Thread.sleep(StandIns.getInt("allplay.discoveryMs", 500));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (Speaker s : mSpeakers.values()) {
            if (s.mOnline) {
                mEvents.execute(() -> announce(s));
            }
        }
        for (SimZone z : mZones) {
            fire("onZoneAdded", z);
        }
    }

    synchronized void stop() {
        if (!mStarted) {
            return;
        }
        for (SimZone z : mZones) {
            fire("onZoneRemoved", z);
        }
        for (Speaker s : mSpeakers.values()) {
            if (s.mOnline) {
                mEvents.execute(() -> removeDevice(s));
            }
        }
        mStarted = false;
    }

    /** Reconciles PlayerManager's devices with the speakers that are on line. */
    synchronized void refresh() {
        if (!mStarted) {
            return;
        }
        mEvents.execute(() -> {
            List<String> known = new ArrayList<>();
            List<Device> devices = mManager.getAllDevices();
            synchronized (devices) {
                for (Device d : devices) {
                    known.add(d.getID());
                }
            }
            for (Speaker s : speakers()) {
                if (s.mOnline && !known.contains(s.mId)) {
                    announce(s);
                } else if (!s.mOnline && known.contains(s.mId)) {
                    removeDevice(s);
                }
            }
        });
    }

    synchronized Zone[] zones() {
        return mStarted ? mZones.toArray(new Zone[0]) : new Zone[0];
    }

    synchronized Player[] players() {
        List<Player> list = new ArrayList<>();
        for (Speaker s : mSpeakers.values()) {
            if (mStarted && s.mOnline) {
                list.add(s);
            }
        }
        return list.toArray(new Player[0]);
    }

    /**
     * Makes a zone of exactly lead and others, led by lead. The members leave their zones (a zone whose lead
     * leaves is taken over by its next player, one left empty is removed); players of lead's zone who are not
     * listed each get a zone of their own. REQUEST when lead is among the others or a player is listed twice,
     * INVALID_OBJECT for a player that is unknown or off line.
     */
    synchronized Error group(Player leadPlayer, Player[] others) {
        Speaker lead = own(leadPlayer);
        if (lead == null || !mStarted) {
            return Error.INVALID_OBJECT;
        }
        List<Speaker> members = new ArrayList<>();
        members.add(lead);
        for (Player p : (others == null) ? new Player[0] : others) {
            Speaker s = own(p);
            if (s == null) {
                return Error.INVALID_OBJECT;
            }
            if (members.contains(s)) {
                return Error.REQUEST;
            }
            members.add(s);
        }
        SimZone target = (lead.mZone != null && lead.mZone.lead() == lead) ? lead.mZone : null;
        Map<Speaker, SimZone> moved = new LinkedHashMap<>();
        if (target != null) {
            for (Speaker s : new ArrayList<>(target.mMembers)) {
                if (!members.contains(s)) {
                    target.mMembers.remove(s);
                    moved.put(s, target);
                    newZone(Collections.singletonList(s));
                }
            }
        }
        for (Speaker s : members) {
            if (s.mZone != target) {
                moved.put(s, s.mZone);
                leave(s);
            }
        }
        if (target == null) {
            target = newZone(members);
        } else if (!moved.isEmpty()) {
            for (Speaker s : members) {
                if (s.mZone != target) {
                    s.mZone = target;
                    target.mMembers.add(s);
                }
            }
            fire("onZonePlayersListChanged", target);
        }
        for (Map.Entry<Speaker, SimZone> e : moved.entrySet()) {
            fire("onPlayerTransitioned", e.getKey(), e.getValue(), e.getKey().mZone);
        }
        return Error.NONE;
    }

    /** The players of a zone each get a zone of their own. */
    synchronized Error ungroup(Zone zone) {
        return (zone instanceof SimZone && mZones.contains(zone))
                ? group(zone.getLeadPlayer(), new Player[0]) : Error.INVALID_OBJECT;
    }

    // ---- hooks for tests and the other stand-ins ----

    /** Adds the speaker of the settings speaker.KEY.* (e.g. after Wi-Fi setup), on line, in a zone of its own. */
    public synchronized Speaker addSpeaker(String key) {
        Speaker s = new Speaker(key);
        Speaker old = mSpeakers.get(s.mId);
        if (old != null) {
            setOnline(old.mId, true);
            return old;
        }
        mSpeakers.put(s.mId, s);
        s.mOnline = false;
        setOnline(s.mId, true);
        return s;
    }

    /** Powers a speaker on (it comes back alone in a zone) or off (it leaves its zone and its device is removed). */
    public synchronized void setOnline(String id, boolean online) {
        Speaker s = mSpeakers.get(id);
        if (s == null || s.mOnline == online) {
            return;
        }
        s.mOnline = online;
        if (online) {
            if (mStarted) {
                mEvents.execute(() -> announce(s));
            }
            newZone(Collections.singletonList(s));
        } else {
            leave(s);
            if (mStarted) {
                mEvents.execute(() -> removeDevice(s));
            }
        }
    }

    /** Changes a speaker's power source and charge level, as its battery status event reports. */
    public synchronized void setPower(String id, boolean onBatteryPower, int chargeLevel) {
        Speaker s = mSpeakers.get(id);
        s.mOnBattery = onBatteryPower;
        s.mChargeLevel = chargeLevel;
        if (mStarted && s.mOnline) {
            mEvents.execute(() -> call("onDeviceBatteryStatusChanged", s.mDevice, !onBatteryPower, chargeLevel, 0, 0));
        }
    }

    /**
     * Another controller or source ("spotify", "linein", "airplay"; null for a controller) takes the zone led by
     * leadId over and plays its own items: Playlist.isMine() turns false.
     */
    public synchronized void takeOver(String leadId, List<MediaItem> items, String contentSource) throws Exception {
        Field source = MediaItem.class.getDeclaredField("mContentSource");
        source.setAccessible(true);
        for (MediaItem item : items) {
            source.set(item, contentSource);
        }
        SimZone z = mSpeakers.get(leadId).mZone;
        z.replace(items, 0, "another controller");
        z.startItem(0, 0);
    }

    /** Waits until the events sent so far have been delivered. */
    public void awaitEvents() throws Exception {
        mEvents.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    public synchronized Speaker speaker(String id) {
        return mSpeakers.get(id);
    }

    // ---- internals (all under this simulator's lock unless said otherwise) ----

    private synchronized List<Speaker> speakers() {
        return new ArrayList<>(mSpeakers.values());
    }

    private Speaker own(Player p) {
        return (p instanceof Speaker && mSpeakers.get(p.getID()) == p && ((Speaker) p).mOnline) ? (Speaker) p : null;
    }

    /** A new zone of players that are in no zone, the lead first. */
    private SimZone newZone(List<Speaker> members) {
        SimZone z = new SimZone();
        for (Speaker s : members) {
            z.mMembers.add(s);
            s.mZone = z;
        }
        mZones.add(z);
        fire("onZoneAdded", z);
        return z;
    }

    /** Takes a speaker out of its zone. */
    private void leave(Speaker s) {
        SimZone z = s.mZone;
        if (z == null) {
            return;
        }
        boolean wasLead = z.lead() == s;
        s.mZone = null;
        if (z.mMembers.size() == 1) {
            // a removed zone keeps its last player, so that it still answers with its ID
            z.halt(PlayerState.STOPPED);
            mZones.remove(z);
            fire("onZoneRemoved", z);
            return;
        }
        z.mMembers.remove(s);
        if (wasLead) {
            fire("onZoneIDChanged", z, s.mId);
        }
        fire("onZonePlayersListChanged", z);
    }

    /** Queues an event for PlayerManager while the controller is started; delivered in order on the event thread. */
    private void fire(String method, Object... args) {
        if (mStarted) {
            mEvents.execute(() -> call(method, args));
        }
    }

    /** Queues an event about a speaker's device (the Device that PlayerManager got from getDeviceData). */
    private void fireDevice(String method, Speaker s, Object... rest) {
        if (mStarted && s.mOnline) {
            mEvents.execute(() -> {
                Object[] args = new Object[rest.length + 1];
                args[0] = s.mDevice;
                System.arraycopy(rest, 0, args, 1, rest.length);
                call(method, args);
            });
        }
    }

    /** On the event thread: registers the speaker's device with PlayerManager the way the native library does. */
    private void announce(Speaker s) {
        try {
            Object data = call("getDeviceData", s.mId);
            s.mDevice = (Device) field(data, "device");
            if ((Boolean) field(data, "isNew")) {
                call("onDeviceAdded", s.mDevice);
            }
            // the event's flag tells whether the speaker is charging (on its AC adaptor)
            call("onDeviceBatteryStatusChanged", s.mDevice, !s.mOnBattery, s.mChargeLevel, 0, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the event thread. */
    private void removeDevice(Speaker s) {
        Device d = s.mDevice;
        s.mDevice = null;
        if (d != null) {
            call("onDeviceRemoved", d);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** On the event thread, without the lock. An exception of the app's listener is reported, and delivery goes on. */
    private Object call(String method, Object... args) {
        try {
            return mMethods.get(method).invoke(mManager, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a stream as the speaker does: its length in bytes (-1 when unknown), or -2 when it can't be opened. */
    private static long open(String url) {
        try {
            URL u = new URL(url);
            String host = u.getHost();
            // runs only fetch from this machine
            if (!(host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]"))) {
                return -2;
            }
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            int timeout = StandIns.getInt("allplay.openTimeoutMs", 3000);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            try {
                return (c.getResponseCode() >= 400) ? -2 : c.getContentLengthLong();
            } finally {
                c.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    static boolean newer(String candidate, String current) {
        String[] a = candidate.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = (i < a.length) ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0;
            int y = (i < b.length) ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** One speaker: the Player the app sees and the native side of its Device. */
    public final class Speaker extends Player implements Device.Native {
        private final String mKey;
        private final String mId;
        private String mName;
        private String mFirmware;
        private final String mNewFirmware;
        private boolean mUpdateAvailable;
        private UpdateStatus mUpdateStatus = UpdateStatus.NONE;
        private boolean mOnBattery;
        private int mChargeLevel;
        private int mVolume;
        private final int mMaxVolume;
        private NetworkInterface mNetwork;
        private String mIp;
        private String mMac;
        private String mSsid;
        private int mWifiQuality;
        private boolean mOnline = true;
        private SimZone mZone;
        private volatile Device mDevice;

        Speaker(String key) {
            mKey = key;
            mId = get("id", key);
            mName = get("name", key);
            mFirmware = get("firmware", "1.0.0");
            mNewFirmware = get("newFirmware", mFirmware);
            mOnBattery = Boolean.parseBoolean(get("battery", "false"));
            mChargeLevel = Integer.parseInt(get("chargeLevel", "100"));
            mMaxVolume = Integer.parseInt(get("maxVolume", "100"));
            mVolume = Math.min(mMaxVolume, Integer.parseInt(get("volume", "30")));
            readNetwork();
        }

        private String get(String name, String def) {
            return StandIns.get("speaker." + mKey + "." + name, def);
        }

        private void readNetwork() {
            mNetwork = get("network", "wifi").equalsIgnoreCase("ethernet")
                    ? NetworkInterface.ETHERNET : NetworkInterface.WIFI;
            mIp = get("ip", "127.0.0.1");
            String hex = mId.substring(mId.lastIndexOf('.') + 1);
            mMac = get("mac", hex.matches("[0-9a-fA-F]{12}")
                    ? hex.replaceAll("(..)(?!$)", "$1:") : "00:00:00:00:00:00");
            mSsid = get("ssid", StandIns.get("allplay.ssid", "HomeNetwork"));
            mWifiQuality = Integer.parseInt(get("wifiQuality", "4"));
        }

        @Override
        public String getID() { return mId; }

        @Override
        public String getDisplayName() {
            synchronized (AllPlaySpeakers.this) { return mName; }
        }

        @Override
        public int getVolume() {
            synchronized (AllPlaySpeakers.this) { return mVolume; }
        }

        @Override
        public int getMaxVolume() { return mMaxVolume; }

        @Override
        public Error setVolume(int volume) {
            synchronized (AllPlaySpeakers.this) {
                if (own(this) == null) {
                    return Error.INVALID_OBJECT;
                }
                volumeTo(volume);
                fire("onZoneVolumeStateChanged", mZone, mZone.getVolume(), false);
                return Error.NONE;
            }
        }

        private void volumeTo(int volume) {
            mVolume = Math.max(0, Math.min(mMaxVolume, volume));
            fire("onPlayerVolumeStateChanged", this, mVolume, false);
        }

        @Override
        public Error setDisplayName(String displayName) {
            synchronized (AllPlaySpeakers.this) {
                if (own(this) == null) {
                    return Error.INVALID_OBJECT;
                }
                if (displayName == null || displayName.trim().isEmpty()) {
                    return Error.REQUEST;
                }
                mName = displayName;
                fireDevice("onDeviceDisplayNameChanged", this, displayName);
                fire("onPlayerDisplayNameChanged", this, displayName);
                return Error.NONE;
            }
        }

        /** Asks the speaker whether newer firmware than its own is offered; the answer holds when this returns. */
        @Override
        public Error checkForNewFirmware() {
            synchronized (AllPlaySpeakers.this) {
                if (own(this) == null) {
                    return Error.NOT_CONNECTED;
                }
                mUpdateAvailable = newer(mNewFirmware, mFirmware);
                if (mUpdateAvailable) {
                    fireDevice("onDeviceUpdateAvailable", this);
                }
                return Error.NONE;
            }
        }

        @Override
        public boolean haveNewFirmware() {
            synchronized (AllPlaySpeakers.this) { return mUpdateAvailable; }
        }

        @Override
        public UpdateStatus getUpdateStatus() {
            synchronized (AllPlaySpeakers.this) { return mUpdateStatus; }
        }

        /**
         * Starts the update to the offered firmware: UPDATING with progress over allplay.updateSeconds, then the new
         * version, SUCCESSFUL, and a reboot (off line for allplay.rebootSeconds); a speaker with
         * speaker.KEY.updateFails=true stops half way, FAILED, with its old firmware still offered.
         */
        @Override
        public Error updateFirmware() {
            synchronized (AllPlaySpeakers.this) {
                if (own(this) == null) {
                    return Error.NOT_CONNECTED;
                }
                if (!newer(mNewFirmware, mFirmware)) {
                    return Error.NOT_SUPPORTED;
                }
                if (mUpdateStatus == UpdateStatus.UPDATING) {
                    return Error.REQUEST;
                }
                mUpdateStatus = UpdateStatus.UPDATING;
                fireDevice("onDeviceUpdateStarted", this);
                fireDevice("onDeviceUpdateStatusChanged", this, mUpdateStatus);
                fireDevice("onDeviceUpdateProgressChanged", this, 0.0);
                int steps = StandIns.getInt("allplay.updateSeconds", 10);
                long now = SystemClock.uptimeMillis();
                for (int i = 1; i <= steps; i++) {
                    final double percent = 100.0 * i / steps;
                    mTimers.postAtTime(() -> {
                        synchronized (AllPlaySpeakers.this) {
                            if (mUpdateStatus != UpdateStatus.UPDATING) {
                                return;
                            }
                            fireDevice("onDeviceUpdateProgressChanged", this, percent);
                            if (percent >= 50.0 && Boolean.parseBoolean(get("updateFails", "false"))) {
                                // the download breaks off: the old firmware stays and is still offered
                                mUpdateStatus = UpdateStatus.FAILED;
                                fireDevice("onDeviceUpdateStatusChanged", this, mUpdateStatus);
                                mTimers.removeCallbacksAndMessages(this);
                            } else if (percent >= 100.0) {
                                mFirmware = mNewFirmware;
                                mUpdateAvailable = false;
                                mUpdateStatus = UpdateStatus.SUCCESSFUL;
                                fireDevice("onDeviceUpdateStatusChanged", this, mUpdateStatus);
                                setOnline(mId, false);
                            }
                        }
                    }, this, now + i * 1000L);
                }
                mTimers.postAtTime(() -> setOnline(mId, true), this,
                        now + steps * 1000L + StandIns.getInt("allplay.rebootSeconds", 5) * 1000L);
                return Error.NONE;
            }
        }

        @Override
        public String getNewFirmwareUrl() { return haveNewFirmware() ? get("newFirmwareUrl", "") : ""; }

        @Override
        public String getFirmwareVersion() {
            synchronized (AllPlaySpeakers.this) { return mFirmware; }
        }

        @Override
        public boolean onBatteryPower() {
            synchronized (AllPlaySpeakers.this) { return mOnBattery; }
        }

        @Override
        public int getChargeLevel() {
            synchronized (AllPlaySpeakers.this) { return mChargeLevel; }
        }

        @Override
        public synchronized NetworkInterface getNetworkInterface() { return mNetwork; }

        @Override
        public synchronized String getEthernetIPAddress() {
            return (mNetwork == NetworkInterface.ETHERNET) ? mIp : "";
        }

        @Override
        public synchronized String getEthernetMacAddress() {
            return (mNetwork == NetworkInterface.ETHERNET) ? mMac : "";
        }

        @Override
        public synchronized String getWifiIPAddress() { return (mNetwork == NetworkInterface.WIFI) ? mIp : ""; }

        @Override
        public synchronized String getWifiMacAddress() { return (mNetwork == NetworkInterface.WIFI) ? mMac : ""; }

        @Override
        public synchronized String getWifiSSID() { return (mNetwork == NetworkInterface.WIFI) ? mSsid : ""; }

        @Override
        public synchronized int getWifiQuality() { return (mNetwork == NetworkInterface.WIFI) ? mWifiQuality : 0; }

        /** Reads the network settings again (they may have been changed with system properties). */
        @Override
        public synchronized Error updateNetworkInfo() {
            readNetwork();
            return Error.NONE;
        }

        @Override
        public String toString() { return "Player[" + mId + "]"; }
    }

    /** A zone: its players (the lead first), its playlist and its playback. Its ID is the lead's. */
    final class SimZone extends Zone {
        private final List<Speaker> mMembers = new ArrayList<>();
        private final SimPlaylist mPlaylist = new SimPlaylist();
        private final List<MediaItem> mItems = new ArrayList<>();
        private final List<Integer> mOrder = new ArrayList<>();
        private int mIndex = -1;
        /** The controller that wrote the playlist last (null: nobody yet). */
        private String mOwner;
        private LoopMode mLoop = LoopMode.NONE;
        private ShuffleMode mShuffle = ShuffleMode.LINEAR;
        private PlayerState mState = PlayerState.STOPPED;
        /** The position when playback last started or changed, and the clock time it started (-1 when not running). */
        private long mPosition;
        private long mStartedAt = -1;
        /** The length of the current item in ms, -1 while unknown (a stream without length never ends). */
        private long mDuration = -1;
        /** Counts playback starts, so that a stream opened for an older request is dropped. */
        private int mGeneration;

        Speaker lead() {
            return mMembers.isEmpty() ? null : mMembers.get(0);
        }

        private boolean alive() {
            return mZones.contains(this);
        }

        @Override
        public String getID() {
            synchronized (AllPlaySpeakers.this) { return (lead() == null) ? null : lead().mId; }
        }

        @Override
        public String getDisplayName() {
            synchronized (AllPlaySpeakers.this) {
                List<String> names = new ArrayList<>();
                for (Speaker s : mMembers) {
                    names.add(s.mName);
                }
                return String.join(" + ", names);
            }
        }

        @Override
        public List<Player> getPlayers() {
            synchronized (AllPlaySpeakers.this) { return new ArrayList<Player>(mMembers); }
        }

        @Override
        public List<Player> getSlavePlayers() {
            synchronized (AllPlaySpeakers.this) {
                return new ArrayList<Player>(mMembers.subList(Math.min(1, mMembers.size()), mMembers.size()));
            }
        }

        @Override
        public Player getLeadPlayer() {
            synchronized (AllPlaySpeakers.this) { return lead(); }
        }

        @Override
        public Playlist getPlaylist() { return mPlaylist; }

        @Override
        public PlayerState getPlayerState() {
            synchronized (AllPlaySpeakers.this) { return mState; }
        }

        @Override
        public int getPlayerPosition() {
            synchronized (AllPlaySpeakers.this) { return (int) position(); }
        }

        private long position() {
            long p = mPosition + ((mStartedAt < 0) ? 0 : SystemClock.uptimeMillis() - mStartedAt);
            return (mDuration >= 0) ? Math.min(p, mDuration) : p;
        }

        @Override
        public Error setPlayerPosition(int position) {
            synchronized (AllPlaySpeakers.this) {
                if (!alive() || mIndex < 0) {
                    return alive() ? Error.REQUEST : Error.INVALID_OBJECT;
                }
                mPosition = Math.max(0, (mDuration >= 0) ? Math.min(position, mDuration) : position);
                if (mStartedAt >= 0) {
                    run();
                }
                return Error.NONE;
            }
        }

        /** The players' mean volume (whole numbers). */
        @Override
        public int getVolume() {
            synchronized (AllPlaySpeakers.this) {
                int v = 0;
                for (Speaker s : mMembers) {
                    v += s.mVolume;
                }
                return mMembers.isEmpty() ? 0 : v / mMembers.size();
            }
        }

        @Override
        public int getMaxVolume() {
            synchronized (AllPlaySpeakers.this) { return (lead() == null) ? 0 : lead().mMaxVolume; }
        }

        /** Scales every player so that their mean gets volume (near enough). */
        @Override
        public Error setVolume(int volume) {
            synchronized (AllPlaySpeakers.this) {
                if (!alive()) {
                    return Error.INVALID_OBJECT;
                }
                int target = Math.max(0, Math.min(getMaxVolume(), volume));
                int current = getVolume();
                for (Speaker s : mMembers) {
                    s.volumeTo((current == 0) ? target : Math.round((float) s.mVolume * target / current));
                }
                fire("onZoneVolumeStateChanged", this, getVolume(), false);
                return Error.NONE;
            }
        }

        @Override
        public boolean isVolumeEnabled() { return true; }

        @Override
        public Error play() {
            synchronized (AllPlaySpeakers.this) {
                if (!alive() || mItems.isEmpty()) {
                    return alive() ? Error.REQUEST : Error.INVALID_OBJECT;
                }
                if (mState == PlayerState.PAUSED) {
                    setState(PlayerState.PLAYING);
                    run();
                } else if (mState == PlayerState.STOPPED) {
                    startItem(Math.max(mIndex, 0), mPosition);
                }
                return Error.NONE;
            }
        }

        @Override
        public Error pause() {
            synchronized (AllPlaySpeakers.this) {
                if (!alive()) {
                    return Error.INVALID_OBJECT;
                }
                if (mState == PlayerState.PLAYING) {
                    halt(PlayerState.PAUSED);
                }
                return Error.NONE;
            }
        }

        @Override
        public Error stop() {
            synchronized (AllPlaySpeakers.this) {
                if (!alive()) {
                    return Error.INVALID_OBJECT;
                }
                halt(PlayerState.STOPPED);
                return Error.NONE;
            }
        }

        @Override
        public Error next() { return skip(1); }

        @Override
        public Error previous() {
            synchronized (AllPlaySpeakers.this) {
                if (alive() && mIndex >= 0 && position() > 3000) {
                    return setPlayerPosition(0);
                }
                return skip(-1);
            }
        }

        @Override
        public Error forcePrevious() { return skip(-1); }

        private Error skip(int direction) {
            synchronized (AllPlaySpeakers.this) {
                if (!alive()) {
                    return Error.INVALID_OBJECT;
                }
                int i = step(direction);
                if (i < 0) {
                    return Error.REQUEST;
                }
                startItem(i, 0);
                return Error.NONE;
            }
        }

        @Override
        public Error updatePlaylist(List<MediaItem> items, int index, String userData) {
            synchronized (AllPlaySpeakers.this) {
                if (!alive()) {
                    return Error.INVALID_OBJECT;
                }
                if (items == null || index < -1 || index >= items.size()) {
                    return Error.REQUEST;
                }
                replace(items, index, mAppName);
                return Error.NONE;
            }
        }

        /** Replaces the items; the current item becomes index and playback goes on. */
        void replace(List<MediaItem> items, int index, String owner) {
            mItems.clear();
            mItems.addAll(items);
            mIndex = index;
            mOwner = owner;
            order();
            fire("onPlaylistChanged", mPlaylist);
        }

        /** The play order: in list order, or shuffled with the current item first. */
        private void order() {
            mOrder.clear();
            for (int i = 0; i < mItems.size(); i++) {
                mOrder.add(i);
            }
            if (mShuffle == ShuffleMode.SHUFFLE) {
                Collections.shuffle(mOrder);
                if (mIndex >= 0) {
                    mOrder.remove(Integer.valueOf(mIndex));
                    mOrder.add(0, mIndex);
                }
            }
        }

        /** The item before or after the current one in play order, -1 when there is none. */
        private int step(int direction) {
            int n = mItems.size();
            if (n == 0) {
                return -1;
            }
            int p = mOrder.indexOf(mIndex) + direction;
            if (p < 0 || p >= n) {
                if (mLoop == LoopMode.NONE) {
                    return (direction < 0 && mIndex >= 0) ? mIndex : -1;
                }
                p = (p + n) % n;
            }
            return mOrder.get(p);
        }

        private void setState(PlayerState state) {
            if (mState != state) {
                mState = state;
                fire("onZonePlayerStateChanged", this, state);
            }
        }

        /** Stops or pauses: the position freezes (a stop goes back to the start) and pending opens are dropped. */
        void halt(PlayerState state) {
            mPosition = (state == PlayerState.STOPPED) ? 0 : position();
            mStartedAt = -1;
            mGeneration++;
            mTimers.removeCallbacksAndMessages(this);
            setState(state);
        }

        /** Runs the clock from mPosition and sets the timer for the end of the item. */
        private void run() {
            mStartedAt = SystemClock.uptimeMillis();
            mTimers.removeCallbacksAndMessages(this);
            if (mDuration >= 0) {
                int generation = mGeneration;
                mTimers.postAtTime(() -> ended(generation), this, mStartedAt + Math.max(0, mDuration - mPosition));
            }
        }

        /** Opens item index's stream on the event thread, then plays from position, or reports the failure. */
        void startItem(int index, long position) {
            halt(PlayerState.TRANSITIONING);
            mIndex = index;
            mPosition = position;
            mDuration = -1;
            final int generation = mGeneration;
            final MediaItem item = mItems.get(index);
            mEvents.execute(() -> {
                long length = open(item.getStreamUrl());
                synchronized (AllPlaySpeakers.this) {
                    if (generation != mGeneration || !alive()) {
                        return;
                    }
                    if (length == -2) {
                        fire("onZonePlaybackError", this, index, Error.STREAM, "Failed to open stream");
                        halt(PlayerState.STOPPED);
                        return;
                    }
                    long kbps = StandIns.getInt("allplay.bitrateKbps", 128);
                    mDuration = (item.getDuration() > 0) ? item.getDuration() : (length >= 0) ? length * 8 / kbps : -1;
                    setState(PlayerState.PLAYING);
                    run();
                }
            });
        }

        /** At the end of an item: the same one again (loop ONE), the next in play order, or stop at the end. */
        private void ended(int generation) {
            synchronized (AllPlaySpeakers.this) {
                if (generation != mGeneration || mState != PlayerState.PLAYING) {
                    return;
                }
                int next = (mLoop == LoopMode.ONE) ? mIndex : step(1);
                if (next < 0) {
                    halt(PlayerState.STOPPED);
                } else {
                    startItem(next, 0);
                }
            }
        }

        @Override
        public String toString() { return "Zone[" + getID() + "]"; }

        /** The zone's playlist. */
        final class SimPlaylist extends Playlist {
            @Override
            public Zone getZone() { return SimZone.this; }

            @Override
            public boolean isMine() {
                synchronized (AllPlaySpeakers.this) { return mOwner == null || mOwner.equals(mAppName); }
            }

            @Override
            public int size() {
                synchronized (AllPlaySpeakers.this) { return mItems.size(); }
            }

            @Override
            public MediaItem getCurrentItem() {
                synchronized (AllPlaySpeakers.this) {
                    return (mIndex >= 0 && mIndex < mItems.size()) ? mItems.get(mIndex) : null;
                }
            }

            @Override
            public int getIndexPlaying() {
                synchronized (AllPlaySpeakers.this) { return mIndex; }
            }

            @Override
            public Error playAtIndex(int index) {
                synchronized (AllPlaySpeakers.this) {
                    if (!alive()) {
                        return Error.INVALID_OBJECT;
                    }
                    if (index < 0 || index >= mItems.size()) {
                        return Error.REQUEST;
                    }
                    startItem(index, 0);
                    return Error.NONE;
                }
            }

            @Override
            public Error clear() {
                synchronized (AllPlaySpeakers.this) {
                    if (!alive()) {
                        return Error.INVALID_OBJECT;
                    }
                    halt(PlayerState.STOPPED);
                    replace(new ArrayList<MediaItem>(), -1, mAppName);
                    return Error.NONE;
                }
            }

            @Override
            public LoopMode getLoopMode() {
                synchronized (AllPlaySpeakers.this) { return mLoop; }
            }

            @Override
            public Error setLoopMode(LoopMode loopMode) {
                synchronized (AllPlaySpeakers.this) {
                    if (!alive()) {
                        return Error.INVALID_OBJECT;
                    }
                    if (mLoop != loopMode) {
                        mLoop = loopMode;
                        fire("onPlaylistLoopStateChanged", this, loopMode);
                    }
                    return Error.NONE;
                }
            }

            @Override
            public ShuffleMode getShuffleMode() {
                synchronized (AllPlaySpeakers.this) { return mShuffle; }
            }

            @Override
            public Error setShuffleMode(ShuffleMode shuffleMode) {
                synchronized (AllPlaySpeakers.this) {
                    if (!alive()) {
                        return Error.INVALID_OBJECT;
                    }
                    if (mShuffle != shuffleMode) {
                        mShuffle = shuffleMode;
                        order();
                        fire("onPlaylistShuffleStateChanged", this, shuffleMode);
                    }
                    return Error.NONE;
                }
            }

            @Override
            public Error playMediaItemList(List<MediaItem> items, int index, int position, boolean flag,
                    LoopMode loopMode, ShuffleMode shuffleMode, String userData) {
                synchronized (AllPlaySpeakers.this) {
                    if (!alive()) {
                        return Error.INVALID_OBJECT;
                    }
                    if (items == null || index < 0 || index >= items.size()) {
                        return Error.REQUEST;
                    }
                    setLoopMode(loopMode);
                    setShuffleMode(shuffleMode);
                    replace(items, index, mAppName);
                    startItem(index, Math.max(0, position));
                    return Error.NONE;
                }
            }

            @Override
            public String toString() { return "Playlist[" + getID() + "]"; }
        }
    }
}
