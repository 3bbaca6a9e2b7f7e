/*
 * Stand-in for a speaker's micro-controller (the MCU that the app drives over AllJoyn through McuServiceInterface):
 * a simulated device on the in-process bus (org.alljoyn.bus.InProcessBus). It answers every method from its own
 * state, which the setters change, and sends the signals a real unit sends (NotifyLatestStatus, NotifyTocInfoChange
 * after a source change, NotifySoundStatus, NotifyIndividualAlarm, NotifySurroundSetting, PairingStatus...).
 * Capabilities and source contents (CD tracks, USB/memory folders, tuner and network presets) come from
 * standins.properties (keys mcu.*). Signals go out on the device's own thread, after the reply.
 */
package standin.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.ErrorReplyBusException;
import org.alljoyn.bus.InProcessBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

public final class SpeakerController implements InProcessBus.Device {
    static final String IFACE = "com.zennolor.mcu.service.interface";
    static final short PORT = 101;
    static final String PATH = "/ServicePath";

    static final int CD = 0, USB = 1, BLUETOOTH = 2, AUX = 3, TV = 4, FM = 5, AM = 6, DAB = 7, NETWORK = 8, PC = 9,
            BD_DVD = 10, MEMORY = 12;
    /** Source names in the settings, by selector code. */
    private static final String[] SOURCES = { "CD", "USB", "BLUETOOTH", "AUX", "TV", "FM", "AM", "DAB", "NETWORK", "PC",
            "BD_DVD", "", "MEMORY" };
    /** SelectorCapability bits (byte 0 then byte 1), by selector code. */
    private static final int[] CAPABILITY = { 0x8000, 0x4000, 0x2000, 0x1000, 0x0800, 0x0400, 0x0200, 0x0100, 0x0020,
            0x0080, 0x0040, 0, 0x0010 };
    /** Feature names: GetFunction flag 1, flag 2, then GetFunction2 byte 1, from bit 7 down. */
    private static final String[][] FEATURES = {
            { "LR", "EQ", "RESTREAMING", "CLEAR_MODE", "SURROUND_MAIN", "SURROUND_SURR", "CLOCK_TIMER", "DLNA_KEY" },
            { "LR_MONO", "CLOCK", "MODEL_NUMBER", "CDDA_INFO", "BATTERY_STANDBY", "PRESET_EQ", "DBASS", "FUNCTION2" },
            { "SURROUND", "WALL_MOUNT", "BGM" } };

    /** A track of a USB or memory folder. */
    private static final class Track {
        final String title, artist, album, genre;

        Track(String[] f) {
            title = f[0];
            artist = f.length > 1 ? f[1] : "";
            album = f.length > 2 ? f[2] : "";
            genre = f.length > 3 ? f[3] : "";
        }
    }

    private static final class Folder {
        final String name;
        final List<Track> tracks = new ArrayList<>();

        Folder(String name) {
            this.name = name;
        }
    }

    private final String mSpeaker;
    private final String mPlayerId;
    private final String mBusName;
    private final int mVersion;
    private final long mTocReadingMs;
    private final int mFlag1, mFlag2, mFunction2, mCapability, mModel;
    private final int[] mCdSeconds;
    private final List<Folder> mUsb, mMemory;
    private final List<String[]> mFm, mAm, mDab;
    private final int mNetworkStations;
    private final ScheduledExecutorService mThread;

    private int mSelector, mStatus = 2, mVolume = 20, mOutputMode, mFolder = 1, mTrack = 1, mPreset = 1;
    private boolean mPowerOff;
    /** The unit takes calls but answers none (setAnswering). */
    private boolean mSilent;
    private int mStereo, mEq, mBass = 4, mTreble = 4, mPresetEq, mDBass, mSurround, mWallMount, mBgm, mClearMode;
    private int mBatteryStandby, mSnooze = 5, mSleep, mSpeakerStatus, mPairing;
    /** Wireless scanning: the rear channel asked for (0 left, 1 right), -1 when not scanning. */
    private int mScanning = -1;
    /** A rear unit asked to pair, or a surround main unit waiting for one. */
    private boolean mPairingAsked;
    private final byte[] mAlarms = new byte[35];
    private final byte[] mSurroundSetting = new byte[19];
    private final int[] mClock = new int[4];

    SpeakerController(String speaker) {
        String p = "mcu." + speaker + ".";
        mSpeaker = speaker;
        mPlayerId = StandIns.get("speaker." + speaker + ".id", speaker);
        int dot = mPlayerId.lastIndexOf('.');
        mBusName = "com.zennolor.mcu.service" + (dot < 0 ? ".i" + mPlayerId : mPlayerId.substring(dot));
        mVersion = StandIns.getInt("mcu.protocolVersion", 1);
        mTocReadingMs = StandIns.getInt("mcu.tocReadingMs", 300);

        List<String> features = new ArrayList<>(StandIns.getList(p + "features"));
        if (StandIns.getBoolean("speaker." + speaker + ".battery", false)) {
            features.add("BATTERY_STANDBY");
        }
        int[] flags = new int[3];
        for (int i = 0; i < 3; i++) {
            for (int bit = 0; bit < FEATURES[i].length; bit++) {
                flags[i] |= features.contains(FEATURES[i][bit]) ? 0x80 >> bit : 0;
            }
        }
        mFlag1 = flags[0];
        mFlag2 = flags[1] | (flags[2] != 0 ? 0x01 : 0);
        mFunction2 = flags[2];
        int cap = 0;
        for (String s : StandIns.getList(p + "sources")) {
            cap |= CAPABILITY[selectorOf(s)];
        }
        mCapability = cap;
        String model = StandIns.get("speaker." + speaker + ".model", "");
        mModel = StandIns.getList("mcu.models").indexOf(model.substring(model.indexOf('-') + 1)) & 0xFF;

        List<String> cd = StandIns.getList(p + "cd");
        mCdSeconds = new int[cd.size()];
        for (int i = 0; i < mCdSeconds.length; i++) {
            mCdSeconds[i] = Integer.parseInt(cd.get(i));
        }
        mUsb = folders(p + "usb.");
        mMemory = folders(p + "memory.");
        mFm = entries(p + "fm");
        mAm = entries(p + "am");
        mDab = entries(p + "dab");
        mNetworkStations = StandIns.getInt(p + "network", 0);
        mSelector = selectorOf(StandIns.get(p + "source", "NETWORK"));
        mPreset = mSelector == NETWORK ? 255 : 1;
        for (int i = 0; i < 5; i++) {
            // Alarms start off at 6:00, 7:00... 10:00 on weekdays with the buzzer (tone 0xFF), volume 20.
            System.arraycopy(new byte[] { 0, (byte) (6 + i), 0, 0x1F, 1, (byte) 0xFF, 20 }, 0, mAlarms, i * 7, 7);
        }
        mThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "MCU " + mPlayerId);
            t.setDaemon(true);
            return t;
        });
    }

    private static int selectorOf(String name) {
        int s = Arrays.asList(SOURCES).indexOf(name.trim());
        if (s < 0) {
            throw new IllegalArgumentException("unknown source " + name);
        }
        return s;
    }

    /** key.1, key.2... : "folder name;title|artist|album|genre;..." */
    private static List<Folder> folders(String key) {
        List<Folder> list = new ArrayList<>();
        for (int n = 1; !StandIns.get(key + n, "").isEmpty(); n++) {
            String[] parts = StandIns.get(key + n, "").split(";");
            Folder f = new Folder(parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                f.tracks.add(new Track(parts[i].trim().split("\\|", -1)));
            }
            list.add(f);
        }
        return list;
    }

    /** "a|b;a|b;..." */
    private static List<String[]> entries(String key) {
        List<String[]> list = new ArrayList<>();
        for (String e : StandIns.get(key, "").split(";")) {
            if (!e.trim().isEmpty()) {
                String[] f = e.trim().split("\\|", -1);
                list.add(new String[] { f[0], f.length > 1 ? f[1] : "" });
            }
        }
        return list;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getBusName() {
        return mBusName;
    }

    void advertise() {
        InProcessBus.advertise(mBusName, PORT, PATH, this);
    }

    void withdraw() {
        InProcessBus.withdraw(mBusName);
    }

    // ---- actions on the unit itself (for tests) ----

    /** The power button: off sends status 9, on sends the current status again. */
    public synchronized void setPower(boolean on) {
        mPowerOff = !on;
        notifyLatestStatus();
    }

    /**
     * false: the unit stops answering (it hangs mid-command); each call then waits, and the caller's bus gives up
     * after its reply timeout (mcu.replyTimeoutMs, AllJoyn's default 25 s) with an error reply. true: it answers again.
     */
    public synchronized void setAnswering(boolean answering) {
        mSilent = !answering;
        notifyAll();
    }

    /** A key on the unit or its remote (NotifyKeyPressed). */
    public void pressKey(int key, int onOff) {
        emit("NotifyKeyPressed", (byte) key, (byte) onOff);
    }

    /** A wireless speaker answering the scan (SetWirelessSpeaker; 1 = fail). */
    public void announceWirelessSpeaker(int type) {
        emit("SetWirelessSpeaker", (byte) type);
    }

    /** The surround setting: mode, then the MACs of the 70T, left rear and right rear units (19 bytes). */
    public synchronized byte[] getSurroundSetting() {
        return mSurroundSetting.clone();
    }

    /** Hour, minute, second and day of week last set by SetClock. */
    public synchronized int[] getClock() {
        return mClock.clone();
    }

    public synchronized int getSelector() {
        return mSelector;
    }

    /** Stereo/LR, EQ, bass, treble, preset EQ, D.Bass, surround, wall mount, BGM, clear mode, battery standby. */
    public synchronized int[] getSound() {
        return new int[] { mStereo, mEq, mBass, mTreble, mPresetEq, mDBass, mSurround, mWallMount, mBgm, mClearMode,
                mBatteryStandby };
    }

    /** The 5 alarms as 7 bytes each (GetAlarmInfo), then snooze and sleep. */
    public synchronized int[] getAlarms() {
        int[] r = new int[37];
        for (int i = 0; i < 35; i++) {
            r[i] = mAlarms[i] & 0xFF;
        }
        r[35] = mSnooze;
        r[36] = mSleep;
        return r;
    }

    /** Selector, status (0 play, 1 pause, 2 stop, 8 reading), folder, track, preset and output mode (1 re-transmit). */
    public synchronized int[] getPlayState() {
        return new int[] { mSelector, mStatus, mFolder, mTrack, mPreset, mOutputMode };
    }

    // ---- the bus object ----

    @Override
    public synchronized Object call(String member, Object[] a) throws BusException {
        long giveUp = System.currentTimeMillis() + StandIns.getInt("mcu.replyTimeoutMs", 25000);
        while (mSilent && System.currentTimeMillis() < giveUp) {
            try {
                wait(Math.max(1, giveUp - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (mSilent) {
            throw new ErrorReplyBusException("org.alljoyn.Bus.Timeout: no reply to " + member);
        }
        switch (member) {
        case "GetFunction":
            return new Object[] { (byte) mVersion, (byte) mFlag1, (byte) mFlag2 };
        case "GetFunction2":
            return new byte[] { (byte) mVersion, (byte) mFunction2, 0 };
        case "GetModelNumber":
            return (byte) mModel;
        case "GetSelectorCapability":
            return new byte[] { (byte) (mCapability >> 8), (byte) mCapability, 0 };
        case "GetSelector":
            return new Object[] { (byte) mVersion, (byte) mSelector };
        case "SetSelector":
            return ok(setSelector(u(a, 1)));
        case "GetTOCinfo":
            return tocInfo();
        case "GetLatestStatus":
            return latestStatus();
        case "SetMode":
            mOutputMode = u(a, 1);
            notifyLatestStatus();
            return ok(true);
        case "SetControl":
            return ok(u(a, 1) == mSelector && control(u(a, 3)));
        case "SetFolderMusicPlay":
            return folderMusicPlay((byte[]) a[0]);
        case "GetFolderMusicInfo":
            return folderMusicInfo((byte[]) a[0]);
        case "GetTotalTracksOfFolder": {
            Folder f = folder(u(a, 1), ((Short) a[3]) & 0xFFFF);
            return new Object[] { a[1], a[2], a[3], (short) (f == null ? 0 : f.tracks.size()) };
        }
        case "GetCDDAInfo":
            return cddaInfo(u(a, 1), u(a, 2), ((Short) a[3]) & 0xFFFF);
        case "SetSpeakerStatus":
            mSpeakerStatus = u(a, 1);
            return ok(true);
        case "GetSoundStatus":
            return new Object[] { (byte) mStereo, (byte) mEq, (byte) mBass, (byte) mTreble };
        case "SetEqMode":
            mEq = keep(a, 0, mEq);
            mBass = keep(a, 1, mBass);
            mTreble = keep(a, 2, mTreble);
            return soundChanged();
        case "SetLrMode":
            mStereo = u(a, 0);
            return soundChanged();
        case "SetPresetEQ":
            mPresetEq = u(a, 0);
            return soundChanged();
        case "GetPresetEQ":
            return (byte) mPresetEq;
        case "SetDBass":
            mDBass = u(a, 0);
            return soundChanged();
        case "GetDBass":
            return (byte) mDBass;
        case "SetSurround":
            mSurround = u(a, 0);
            return soundChanged();
        case "GetSurround":
            return (byte) mSurround;
        case "SetWallMount":
            mWallMount = u(a, 0);
            return soundChanged();
        case "GetWallMount":
            return (byte) mWallMount;
        case "SetBGMMode":
            mBgm = u(a, 0);
            return soundChanged();
        case "GetBGMMode":
            return (byte) mBgm;
        case "SetClearModeDialog":
            mClearMode = u(a, 0);
            return soundChanged();
        case "GetClearModeDialog":
            return (byte) mClearMode;
        case "SetBatteryStandby":
            mBatteryStandby = u(a, 0);
            return ok(true);
        case "GetBatteryStandby":
            return (byte) mBatteryStandby;
        case "SetClock":
            for (int i = 0; i < 4; i++) {
                mClock[i] = u(a, i);
            }
            return ok(mClock[0] < 24 && mClock[1] < 60 && mClock[2] < 60 && mClock[3] < 7);
        case "GetAlarmInfo":
            return mAlarms.clone();
        case "SetAlarm": {
            byte[] d = (byte[]) a[0];
            if (d.length != mAlarms.length) {
                return ok(false);
            }
            System.arraycopy(d, 0, mAlarms, 0, d.length);
            return ok(true);
        }
        case "SetIndividualAlarm": {
            int n = u(a, 0);
            if (n > 4) {
                return ok(false);
            }
            for (int i = 0; i < 7; i++) {
                mAlarms[n * 7 + i] = (Byte) a[i + 1];
            }
            emit("NotifyIndividualAlarm", a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
            return ok(true);
        }
        case "SetSnooze":
            mSnooze = u(a, 0);
            return ok(true);
        case "GetSnoozeInfo":
            return (byte) mSnooze;
        case "SetSleep":
            mSleep = u(a, 0);
            return ok(true);
        case "GetSleepInfo":
            return (byte) mSleep;
        case "GetSurroundSetting":
            return surroundSetting();
        case "SetSurroundMode":
            mSurroundSetting[0] = (Byte) a[0];
            emit("NotifySurroundSetting", surroundSetting());
            return ok(true);
        case "SetWirelessScanningMode":
            mScanning = u(a, 0);
            pressPairButtonLater();
            return ok(true);
        case "CancelWirelessScanningMode":
            mScanning = -1;
            return ok(true);
        case "SetWirelessMode":
            return ok(true);
        case "StartWirelessPairing":
            // a surround main unit pairs with the rear unit that scans and was asked too
            if (mScanning < 0 && (mFlag1 & 0x08) == 0) {
                return ok(false);
            }
            mPairingAsked = true;
            mThread.schedule(SpeakerControllers::pairAsked, mTocReadingMs, TimeUnit.MILLISECONDS);
            return ok(true);
        case "GetPairingStatus":
            return (byte) mPairing;
        default:
            throw new ErrorReplyBusException("org.alljoyn.Bus.ErStatus: no member " + member);
        }
    }

    /** The user presses the pairing button of a scanning rear unit after mcu.KEY.pairButtonMs (empty: nobody). */
    private void pressPairButtonLater() {
        String ms = StandIns.get("mcu." + mSpeaker + ".pairButtonMs", "");
        if (!ms.isEmpty() && mPairing == 0) {
            mThread.schedule(() -> {
                if (scanning() && mPairing == 0) {
                    announceWirelessSpeaker(0);
                }
            }, Long.parseLong(ms.trim()), TimeUnit.MILLISECONDS);
        }
    }

    synchronized boolean scanning() {
        return mScanning >= 0;
    }

    /** True for a surround main unit (rear == false) or a scanning rear unit (rear == true) asked to pair. */
    synchronized boolean pairingAsked(boolean rear) {
        return mPairingAsked && (rear ? mScanning >= 0 && (mFlag1 & 0x08) == 0 : (mFlag1 & 0x08) != 0);
    }

    /** The main unit records the rear unit (its MAC in the SL or SR slot) and reports PairingStatus(1). */
    synchronized void paired(SpeakerController rear) {
        int channel = rear.pairedTo();
        String hex = rear.mPlayerId.substring(rear.mPlayerId.lastIndexOf('.') + 1);
        for (int i = 0; i < 6; i++) {
            mSurroundSetting[7 + channel * 6 + i] = (byte) (hex.matches("[0-9a-fA-F]{12}")
                    ? Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) : i + 1);
        }
        mPairing = 1;
        mPairingAsked = false;
        emit("PairingStatus", (byte) 1);
        emit("NotifySurroundSetting", surroundSetting());
    }

    /** The rear unit leaves scanning mode, paired; returns the channel it scanned for. */
    private synchronized int pairedTo() {
        int channel = Math.max(0, Math.min(1, mScanning));
        mScanning = -1;
        mPairingAsked = false;
        mPairing = 1;
        return channel;
    }

    private Object[] surroundSetting() {
        Object[] o = new Object[19];
        for (int i = 0; i < 19; i++) {
            o[i] = mSurroundSetting[i];
        }
        return o;
    }

    private static int u(Object[] a, int i) {
        return ((Byte) a[i]) & 0xFF;
    }

    /** 0xFF (-1) leaves the value as it is. */
    private static int keep(Object[] a, int i, int old) {
        return u(a, i) == 0xFF ? old : u(a, i);
    }

    private static Byte ok(boolean ok) {
        return (byte) (ok ? 0 : 1);
    }

    private Byte soundChanged() {
        emit("NotifySoundStatus", (Object) new byte[] { (byte) mPresetEq, (byte) mBass, (byte) mTreble,
                (byte) mClearMode, (byte) mDBass, (byte) mSurround, (byte) mWallMount, (byte) mBgm, 0 });
        return ok(true);
    }

    // ---- sources ----

    private static boolean hasToc(int selector) {
        return selector == CD || selector == USB || selector == FM || selector == AM || selector == DAB
                || selector == NETWORK || selector == MEMORY;
    }

    private int media() {
        switch (mSelector) {
        case CD:
            return mCdSeconds.length > 0 ? 1 : 0;
        case USB:
            return mUsb.isEmpty() ? 0 : 1;
        case MEMORY:
            return mMemory.isEmpty() ? 0 : 1;
        default:
            return 0;
        }
    }

    private List<String[]> presets() {
        return mSelector == FM ? mFm : mSelector == AM ? mAm : mSelector == DAB ? mDab : new ArrayList<>();
    }

    private int presetCount() {
        return mSelector == NETWORK ? 6 : mSelector == MEMORY ? Math.min(5, mMemory.size()) : presets().size();
    }

    private boolean presetHolds(int p) {
        return p >= 1 && p <= presetCount() && (mSelector != NETWORK || p <= mNetworkStations);
    }

    private int trackCount() {
        if (mSelector == CD) {
            return mCdSeconds.length;
        }
        Folder f = folder(mSelector, mFolder);
        return f == null ? 0 : f.tracks.size();
    }

    private Folder folder(int selector, int n) {
        List<Folder> list = selector == USB ? mUsb : selector == MEMORY ? mMemory : null;
        return list != null && n >= 1 && n <= list.size() ? list.get(n - 1) : null;
    }

    /** USB track by global number (folder 0xFFFF): {folder, track}, or null. */
    private int[] globalTrack(int n) {
        for (int f = 0; f < mUsb.size(); f++) {
            if (n <= mUsb.get(f).tracks.size()) {
                return n >= 1 ? new int[] { f + 1, n } : null;
            }
            n -= mUsb.get(f).tracks.size();
        }
        return null;
    }

    private boolean setSelector(int selector) {
        if (selector >= CAPABILITY.length || (mCapability & CAPABILITY[selector]) == 0) {
            return false;
        }
        if (selector == mSelector && !mPowerOff) {
            return true;
        }
        mPowerOff = false;
        mSelector = selector;
        mFolder = 1;
        mTrack = 1;
        mPreset = selector == NETWORK ? 255 : 1;
        if (!hasToc(selector)) {
            mStatus = 0;
            notifyLatestStatus();
            return true;
        }
        mStatus = 8;
        notifyLatestStatus();
        mThread.schedule(() -> {
            synchronized (this) {
                if (mSelector != selector || mStatus != 8) {
                    return;
                }
                mStatus = (media() != 0 || presetCount() > 0) && selector != NETWORK ? 0 : 2;
                emit("NotifyTocInfoChange", (byte) selector, (byte) media());
                notifyLatestStatus();
            }
        }, mTocReadingMs, TimeUnit.MILLISECONDS);
        return true;
    }

    private boolean control(int key) {
        if (mPowerOff || mStatus == 8) {
            return false;
        }
        boolean tuner = mSelector == FM || mSelector == AM || mSelector == DAB || mSelector == NETWORK;
        if (key == 0) {
            mStatus = mStatus == 0 ? 1 : 0;
        } else if (key == 1) {
            mStatus = 2;
        } else if ((key == 2 || key == 3) && tuner) {
            int n = presetCount();
            if (n == 0) {
                return false;
            }
            int p = mPreset == 255 ? 0 : mPreset;
            mPreset = key == 2 ? p % n + 1 : (p + n - 2) % n + 1;
        } else if ((key == 2 || key == 3) && trackCount() > 0) {
            int n = trackCount();
            mTrack = key == 2 ? mTrack % n + 1 : (mTrack + n - 2) % n + 1;
            mStatus = 0;
        } else {
            return false;
        }
        notifyLatestStatus();
        return true;
    }

    private byte[] folderMusicPlay(byte[] d) {
        int sel = d[1] & 0xFF;
        int media = d[2] & 0xFF;
        int result = 0;
        if (sel != mSelector || mStatus == 8) {
            result = 2;
        } else if (sel == CD || sel == USB) {
            int folder = ((d[3] & 0xFF) << 8) | (d[4] & 0xFF);
            int track = ((d[5] & 0xFF) << 8) | (d[6] & 0xFF);
            int[] ft = sel == CD ? new int[] { 1, track } : folder == 0xFFFF ? globalTrack(track) : new int[] { folder, track };
            if (ft == null || media() == 0 || (sel == CD ? track < 1 || track > mCdSeconds.length
                    : folder(USB, ft[0]) == null || ft[1] < 1 || ft[1] > folder(USB, ft[0]).tracks.size())) {
                result = 3;
            } else {
                mFolder = ft[0];
                mTrack = ft[1];
            }
        } else if (sel == FM || sel == AM || sel == DAB || sel == NETWORK || sel == MEMORY) {
            int p = d[3] & 0xFF;
            if (!presetHolds(p)) {
                result = 4;
            } else {
                mPreset = p;
                mFolder = sel == MEMORY ? p : mFolder;
                mTrack = 1;
            }
        } else {
            result = 3;
        }
        if (result == 0) {
            mStatus = 0;
            notifyLatestStatus();
        }
        return new byte[] { (byte) result, (byte) sel, (byte) media };
    }

    private byte[] folderMusicInfo(byte[] d) {
        int sel = d[0] & 0xFF;
        int media = d[1] & 0xFF;
        if (sel != mSelector) {
            return new byte[] { 2, (byte) sel, (byte) media };
        }
        if (sel == FM || sel == AM || sel == DAB) {
            int p = d[2] & 0xFF;
            if (!presetHolds(p)) {
                return new byte[] { 4, (byte) sel, (byte) media };
            }
            byte[] r = new byte[sel == DAB ? 36 : 22];
            r[1] = (byte) sel;
            r[2] = (byte) media;
            r[3] = (byte) p;
            String[] e = presets().get(p - 1);
            put(r, 4, sel == DAB ? 16 : 10, e[0]);
            put(r, sel == DAB ? 20 : 14, sel == DAB ? 16 : 8, e[1]);
            return r;
        }
        if ((sel == USB || sel == MEMORY) && d.length >= 6) {
            int folder = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
            int track = ((d[4] & 0xFF) << 8) | (d[5] & 0xFF);
            int[] ft = sel == USB && folder == 0xFFFF ? globalTrack(track) : new int[] { folder, track };
            Folder f = ft == null ? null : folder(sel, ft[0]);
            if (f == null || (track != 0xFFFF && (ft[1] < 1 || ft[1] > f.tracks.size()))) {
                return new byte[] { 3, (byte) sel, (byte) media };
            }
            byte[] r = new byte[167];
            r[1] = (byte) sel;
            r[2] = (byte) media;
            System.arraycopy(d, 2, r, 3, 4);
            if (track == 0xFFFF) {
                put(r, 7, 32, f.name);
            } else {
                Track t = f.tracks.get(ft[1] - 1);
                put(r, 7, 32, t.title + ".mp3");
                put(r, 39, 32, t.title);
                put(r, 71, 32, t.artist);
                put(r, 103, 32, t.album);
                put(r, 135, 32, t.genre);
            }
            return r;
        }
        return new byte[] { 0, (byte) sel, (byte) media };
    }

    private byte[] cddaInfo(int sel, int media, int folder) {
        int n = sel == CD && mSelector == CD && media() == 1 ? mCdSeconds.length : 0;
        byte[] r = new byte[4 + (n == 0 ? 4 : 4 * (n + 1))];
        r[0] = (byte) sel;
        r[1] = (byte) media;
        putInt(r, 2, 2, folder);
        // Track start offsets in frames (75 per second, 150 lead-in), then the lead-out.
        int offset = 150;
        for (int i = 0; i <= n && n > 0; i++) {
            putInt(r, 4 + 4 * i, 4, offset);
            offset += i < n ? mCdSeconds[i] * 75 : 0;
        }
        return r;
    }

    private byte[] tocInfo() {
        int count = presetCount();
        byte[] r = new byte[Math.max(8, 5 + count)];
        r[0] = (byte) mVersion;
        r[1] = (byte) mSelector;
        r[2] = (byte) media();
        r[3] = (byte) (mStatus == 8 ? 1 : 0);
        if (mSelector == CD || mSelector == USB) {
            int tracks = mSelector == CD ? mCdSeconds.length : 0;
            for (Folder f : mSelector == USB ? mUsb : new ArrayList<Folder>()) {
                tracks += f.tracks.size();
            }
            putInt(r, 4, 2, mSelector == CD ? (tracks > 0 ? 1 : 0) : mUsb.size());
            putInt(r, 6, 2, tracks);
        } else if (hasToc(mSelector)) {
            r[4] = (byte) count;
            // one byte per preset: 0 = empty (the app shows it "not registered" and guides), else it holds a station
            for (int p = 1; p <= count; p++) {
                r[4 + p] = (byte) (presetHolds(p) ? 1 : 0);
            }
        }
        return r;
    }

    private byte[] latestStatus() {
        byte[] r = new byte[38];
        r[0] = (byte) mSelector;
        r[1] = (byte) media();
        r[2] = (byte) (mPowerOff ? 9 : mStatus);
        r[3] = (byte) mVolume;
        r[4] = (byte) mOutputMode;
        if (mSelector == CD || mSelector == USB || mSelector == MEMORY) {
            putInt(r, 5, 2, mFolder);
            putInt(r, 7, 2, mTrack);
            r[9] = (byte) (mSelector == MEMORY ? mPreset : 0);
        } else if (mSelector == FM || mSelector == AM || mSelector == DAB) {
            r[5] = (byte) mPreset;
            String[] e = presetHolds(mPreset) ? presets().get(mPreset - 1) : new String[] { "", "" };
            put(r, 6, mSelector == DAB ? 16 : 10, e[0]);
            put(r, mSelector == DAB ? 22 : 16, mSelector == DAB ? 16 : 8, e[1]);
        } else if (mSelector == NETWORK) {
            r[5] = (byte) mPreset;
            for (int p = 1; p <= 6; p++) {
                r[5 + p] = (byte) (presetHolds(p) ? 1 : 0);
            }
        }
        return r;
    }

    private void notifyLatestStatus() {
        byte[] s = latestStatus();
        byte[] signal = new byte[s.length + 1];
        signal[0] = (byte) mVersion;
        System.arraycopy(s, 0, signal, 1, s.length);
        emit("NotifyLatestStatus", (Object) signal);
    }

    private void emit(String signal, Object... args) {
        mThread.execute(() -> InProcessBus.emit(mBusName, IFACE, signal, args));
    }

    private static void put(byte[] r, int at, int width, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, r, at, Math.min(width, b.length));
    }

    private static void putInt(byte[] r, int at, int size, int value) {
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            r[at + i] = (byte) value;
        }
    }
}
