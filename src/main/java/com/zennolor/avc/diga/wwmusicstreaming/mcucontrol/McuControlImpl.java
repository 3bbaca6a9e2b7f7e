/*
 * Drives one device's MCU service over an AllJoyn session, turning McuControlInterface calls into
 * single bus calls. discoverInterface posts a join request to the bus handler and waits until
 * doJoinSession or onFailedDiscovery clears mIsDiscovering and notifies mDiscovering.
 * doJoinSession tries up to five times and reads GetFunction, plus GetFunction2 when flagged, into
 * capability flags that gate most later calls. Most command methods then check a flag and the
 * connection, make one call, and leave the session on a reply error. Bus signals and the LR poll
 * thread report changes to the manager's notify listener.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import android.os.Message;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.CDDAInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus2;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorCapabilityStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TotalTracksOfFolderStatus;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.ErrorReplyBusException;
import org.alljoyn.bus.MessageContext;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.alljoyn.bus.ifaces.Introspectable;

/**
 * McuControlIF for represent connected service.
 */
class McuControlImpl extends SessionListener implements McuControlInterface {
//==== Contant ========================================================================

    /** debug log Tag */
    private static final String TAG = "McuControl";

    // to get available
    private static final long IS_AVAILABLE_GET_FUNCTION_SEND_INTERVAL = 2000;

    /**
     * service.
     */
    private static final String SERVICE_PATH = "/ServicePath";

    /**
     * bus name prefix.
     */
    private static final String SERVICE_NAME_PREFIX = "com.zennolor.mcu.service";

    /**
     * service port.
     */
    private static final short CONTACT_PORT = 101;

    // protocol version.
    private static final byte PROTOCOL_VERSION = 2;

//==== Filed =========================================================================

    /** AllJoyn's bus handler instance */
    private BusHandler mBusHandler;

    /** connected device's host name. */
    private String mHostName;

    /** SessionId for AllJoyn connection. */
    private int mSessionId;

    /** service interface instance. */
    private McuServiceInterface mInterface;
    /**
     * Handler object for the service's signals. doJoinSession creates and registers it once the
     * connection is recorded, and sessionLost and leaveSession unregister it and set it to null.
     * Its methods read this object's session id and host name.
     */
    private McuSignalHandlers mSignalHandlers;

    /** connect status flag. */
    private boolean mIsConnected;

    /** discovering now. */
    private boolean mIsDiscovering;

    /** monitor for connection. */
    private final Object mLock = new Object();

    /** monitor for discovering */
    private final Object mDiscovering = new Object();

    /** 情報更新間隔 */
    private long mUpdateThreshold = 1 * 1000;

    /** 強制更新フラグ */
    private boolean mForceUpdate;

    /** 最終更新時間 */
    private long mLastUpdate;

    /** AllJoyn接続口の生存確認 */
    private int mLinkTimeoutTime = 40; // seconds

    /** EQ-Mode(ON/OFF). */
    private byte mEQMode;

    /** LR-Setting(Mode) */
    private byte mStereo;

    /** Treble value. */
    private EqualizerValue mTreble;

    /** Bass value. */
    private EqualizerValue mBass;

    /**
     * Capability flags copied from the GetFunction reply on each successful join. isSupportLRMode
     * gates the LR calls and the poll thread. isSupportEQMode gates getEqOn, setEqOn, getTreble
     * and getBass, together with isPresetEQ. isSupportRestreaming gates the mode, selector,
     * folder, TOC, latest-status and control calls. All start false and are not reset when the
     * session ends.
     */
    private boolean isSupportLRMode;
    private boolean isSupportEQMode;
    private boolean isSupportRestreaming;

    /**
     * Owner of this object. It is told through onLeaveSession when the session ends or is left,
     * and it supplies the notify listener that the signals and the LR poll report to.
     */
    private McuControlManager mManager;

    /** Check for whether connected device is available. */
    private boolean mIsCheckAvailable;

    /**
     * GetFunction reply cached as a GetFunctionStatus. It is filled at join and by getFunction,
     * handed out as clones, and set to null when the session ends or a join attempt fails.
     */
    private GetFunctionStatus mGetFunctionStatus = null;

    /**
     * Selector capability cached by getSelectorCapability after its first non-null reply; cleared
     * with the other cached replies when the session ends.
     */
    private SelectorCapabilityStatus mSelectorCapabilityStatus = null;

    /**
     * Further GetFunction flags, each gating its own group of calls. isSurround, isWallMount and
     * isBgmMode instead come from bits 0x80, 0x40 and 0x20 of byte 1 of the GetFunction2 reply.
     * isFunction2 records whether GetFunction said that second query exists.
     */
    private boolean isSupportClearModeDialog;
    private boolean isSupportSurround_main;
    private boolean isSupportSurround_surr;
    private boolean isSupportClockTimer;
    private boolean isSupportDlnaKeyControl;
    private boolean isSupportLRMonoMode;
    private boolean isSupportClock;
    private boolean isSupportModelNumber;
    private boolean isBatteryStandby;
    private boolean isSupportCDDAInfo;
    private boolean isPresetEQ;
    private boolean isDBass;
    private boolean isSurround;
    private boolean isWallMount;
    private boolean isBgmMode;
    private boolean isFunction2;

    /**
     * Cached GetFunction2 reply. It is null when the device does not offer it, when it has not
     * been read yet, or after the session ends.
     */
    private GetFunctionStatus2 mGetFunctionStatus2 = null;
    /**
     * Model number in 0..255 once read, or -1 for unknown; getModelNumber treats any value of 0 or
     * more as already cached.
     */
    private int mModelNumber = -1;

    /**
     * Number of join attempts that one doJoinSession call makes. mConnectionRetryCount counts down
     * from it, and sessionLost sets the counter to 0, which ends a retry loop that is still
     * running.
     */
    private int CONNECTION_RETRY_COUNT_MAX = 5;
    private int mConnectionRetryCount = 0;

    /**
     * Time in ms of the last GetFunction probe sent by isAvailable. It is 0 at start, so the 2000
     * ms interval never holds back the first probe.
     */
    private long mLastTimeGetFunction;

    /**
     * The running LR poll thread, or null. It is volatile because the thread reads it on each loop
     * to know whether to keep going, while checkLRModeStart and checkLRModeStop write it from
     * other threads.
     */
    private volatile Thread mLrCheckThread = null;

    /**
     * Last LR mode reported to the listener. -1 means none, so the next poll reports any mode from
     * 0 to 3 even if it has not changed.
     */
    private byte mPrevStereo = -1;
//==== Constructor ========================================================================

    /**
     * Constructor
     * @param hostName connected deivce's host name.
     * @param busHandler BusHandler
     */
    protected McuControlImpl(String hostName, BusHandler busHandler, McuControlManager mgr) {
        // The object starts disconnected with every capability flag false and mForceUpdate set.
        // The first getSoundStatus call that finds a connection therefore reads the device
        // whatever the refresh threshold is. Only doJoinSession fills the session and the
        // interface.
        McuControlLog.v(TAG, "Create McuControl (" + hostName + ")");
        this.mHostName = hostName;
        this.mBusHandler = busHandler;

        this.mInterface = null;
        this.mSessionId = 0;
        this.mIsConnected = false;
        this.mIsDiscovering = false;
        this.mForceUpdate = true;
        this.mLastUpdate = 0;
        // The equalizer holders are created once and reused; getSoundStatus and the setters only
        // change their values.
        this.mBass = new EqualizerValue();
        this.mTreble = new EqualizerValue();

        this.mManager = mgr;

        this.isSupportLRMode = false;
        this.isSupportEQMode = false;
        this.isSupportRestreaming = false;
        this.isSupportClearModeDialog = false;
        this.isSupportSurround_main = false;
        this.isSupportSurround_surr = false;
        this.isSupportClockTimer = false;
        this.isSupportDlnaKeyControl = false;
        this.isSupportLRMonoMode = false;
        this.isSupportClock = false;
        this.isSupportModelNumber = false;
        this.isBatteryStandby = false;
        this.isSupportCDDAInfo = false;
        this.isPresetEQ = false;
        this.isDBass = false;
        this.isSurround = false;
        this.isWallMount = false;
        this.isBgmMode = false;
        this.isFunction2 = false;
    }

//==== Common Method ========================================================================

    /**
     * Whether connected or not.
     * @return Connected flag.
     */
    public boolean isConnected() {
        // Reads under mLock, the monitor that doJoinSession, sessionLost and onFailedDiscovery
        // hold while they change the connection fields.
        synchronized (mLock) {
            return mIsConnected;
        }
    }

    /** SessionListener */
    @Override
    public void sessionLost(int sessionId, int reason) {
        McuControlLog.i(TAG, "sessionLost notify: " + mHostName + "(" + sessionId + "), " + reason);
        // Callbacks for other session ids are only logged; this object reacts only to the session
        // it joined.
        if (sessionId == mSessionId) {
            // The LR poll is stopped first, so its thread ends rather than going on to call a
            // session that is gone.
            checkLRModeStop();
            McuControlLog.v(TAG, "match session id: " + sessionId + ", " + reason);

            // 再接続を行わない。
            this.mConnectionRetryCount = 0;

            // Handlers are unregistered before the field is cleared, since
            // unregisterSignalHandlers takes the handler object itself.
            mBusHandler.getBus().unregisterSignalHandlers(mSignalHandlers);
            // The cached replies and the model number describe the lost session, so they are
            // cleared and a later join reads them again. The capability flags are left as they
            // are.
            synchronized (mLock) {
                mSignalHandlers = null;
                mIsConnected = false;
                mGetFunctionStatus = null;
                mSelectorCapabilityStatus = null;
                mGetFunctionStatus2 = null;
                mModelNumber = -1;
            }
            // The manager is told last, when isConnected already returns false.
            mManager.onLeaveSession(this);
        }
    }

    /**
     * create signature.
     * @return signature.
     */
    public String getNamePrefix() {
        // Builds the bus name from the last dot-separated part of the host name, dot included. For
        // example, "a.b.c" gives "com.zennolor.mcu.service.c", and "abc" (no dot) gives
        // "com.zennolor.mcu.service.iabc".
        String sessionHost = mHostName;
        int index = sessionHost.lastIndexOf('.');
        if (index < 0) {
            sessionHost = ".i" + sessionHost;
        } else {
            sessionHost = sessionHost.substring(index);
        }
        return SERVICE_NAME_PREFIX + sessionHost;
    }

    /**
     * Discover失敗時の処理をします。
     */
    public void onFailedDiscovery() {
        McuControlLog.i(TAG, "onFailedDiscovery: start");

        // Resets the connection fields under mLock, so isConnected reports false to the caller
        // waiting in discoverInterface.
        synchronized (mLock) {
            mSessionId = 0;
            mInterface = null;
            mIsConnected = false;
            mGetFunctionStatus = null;
            mSelectorCapabilityStatus = null;
            mGetFunctionStatus2 = null;
            mModelNumber = -1;
        }
        // The flag is cleared before the notify because discoverInterface waits in a loop while it
        // is true; a wakeup with the flag still set would only wait again.
        mIsDiscovering = false;

        // notify Discovering Thread
        synchronized (mDiscovering) {
            mDiscovering.notify();
        }
    }

    /**
     * Join session.
     */
    public synchronized boolean discoverInterface() {
        // The flag is set before the join request is posted, so doJoinSession or onFailedDiscovery
        // cannot clear it before the wait loop below starts. The method is synchronized, so only
        // one discovery per object waits at a time.
        mIsDiscovering = true;
        McuControlLog.i(TAG, "discoverInterface: start");

        // request the bus handler to join the session
        Message msg = mBusHandler.obtainMessage(2, this);
        mBusHandler.sendMessage(msg);

        // Waits until mIsDiscovering is false. The loop absorbs spurious wakeups, and an interrupt
        // is logged and the wait resumed, so this call cannot return before the join has ended one
        // way or the other.
        synchronized (mDiscovering) {
            while (mIsDiscovering) {
                try {
                    mDiscovering.wait();
                } catch (InterruptedException e) {
                    McuControlLog.e(TAG, "discover wait fail:", e);
                }
            }
        }
        // The result is whatever doJoinSession or onFailedDiscovery left behind: true only if the
        // join completed.
        return isConnected();
    }

    /**
     * セッション参加処理をします。
     * @param sessionHost connected device's host name.
     */
    public void doJoinSession(String sessionHost) {
        McuControlLog.i(TAG, "doJoinSession: start");
        McuControlLog.i(TAG, "doJoinSession: sessionHost=" + sessionHost);

        // Returns at once when already connected; the session, the cached replies and the flags
        // stay as they are.
        if (mIsConnected) {
            McuControlLog.i(TAG, "doJoinSession: Already connected.");
            return;
        }

        SessionOpts sessionOpts = new SessionOpts();
        // Filled by joinSession and then used for the proxy, the link timeout and any
        // leaveSession, including the one after all attempts fail.
        Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
        Status status = null;
        BusAttachment bus = mBusHandler.getBus();

        // The counter is decremented before each try. With the maximum of 5, the loop runs with 5,
        // 4, 3, 2 and 1 and stops at 0.
        mConnectionRetryCount = CONNECTION_RETRY_COUNT_MAX;
        while (mConnectionRetryCount > 0) {
            // リトライの場合は、待ち時間を入れる
            if (mConnectionRetryCount < CONNECTION_RETRY_COUNT_MAX) {
                // An interrupt during this 1 s wait ends the loop with no further attempts and
                // leads to the failure path below.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    break;
                }
            }
            mConnectionRetryCount--;

            // This object is passed as the SessionListener, so sessionLost is called later for the
            // joined session.
            status = bus.joinSession(sessionHost, CONTACT_PORT, sessionId, sessionOpts, this);

            // ALREADY_JOINED is accepted like OK, so a session the bus already holds to this host
            // is reused. Any other status goes straight to the next attempt.
            if (status != Status.OK
                && status != Status.ALLJOYN_JOINSESSION_REPLY_ALREADY_JOINED) {
                McuControlLog.e(TAG, "Failed joinSession: " + status.toString());
                continue;
            }
            McuControlLog.i(TAG, "doJoinSession: status == Status.OK.");

            // One proxy at SERVICE_PATH on the joined session carries both the service interface
            // and Introspectable.
            ProxyBusObject proxyObj =
                bus.getProxyBusObject(sessionHost, SERVICE_PATH, sessionId.value,
                    new Class[] { McuServiceInterface.class, Introspectable.class });
            final McuServiceInterface mcuService = proxyObj.getInterface(McuServiceInterface.class);
            Introspectable introspectableObj = proxyObj.getInterface(Introspectable.class);

            // link timeout setting.
            Mutable.IntegerValue linkTimeout = new Mutable.IntegerValue(mLinkTimeoutTime);
            // The link timeout, in seconds, is applied on every join. It is 40 unless
            // setLinkTimeoutTime changed it. Its status is only logged and does not stop the join.
            status = bus.setLinkTimeout(sessionId.value, linkTimeout);
            McuControlLog.v(TAG, "setSessionTimeoutTime: " + status.toString() + ", " + linkTimeout.value);

            McuServiceInterface.FunctionStatus functionStatus = null;
            byte[] functionData2 = null;
            try {
                // A null GetFunction reply or any BusException counts as a failed attempt: the
                // cached replies are cleared, the session is left and the loop tries again.
                functionStatus = mcuService.GetFunction();
                if (functionStatus == null) {
                    McuControlLog.i(TAG, "doJoinSession: GetFunction Fail.(" + sessionHost + ")");
                    mGetFunctionStatus = null;
                    mSelectorCapabilityStatus = null;
                    mGetFunctionStatus2 = null;
                    mModelNumber = -1;
                    bus.leaveSession(sessionId.value);
                    continue;
                }
                // GetFunction2 is asked for only when the first reply flags it, and a null reply
                // then also fails the attempt.
                if (functionStatus.isSupportedFunction2()) {
                    functionData2 = mcuService.GetFunction2();
                    if (functionData2 == null) {
                        McuControlLog.i(TAG, "doJoinSession: GetFunction2 Fail.(" + sessionHost + ")");
                        mGetFunctionStatus = null;
                        mSelectorCapabilityStatus = null;
                        mGetFunctionStatus2 = null;
                        mModelNumber = -1;
                        bus.leaveSession(sessionId.value);
                        continue;
                    }
                }
            } catch (BusException e2) {
                McuControlLog.w(TAG, "doJoinSession: bus exception.(" + sessionHost + ") ", e2);
                mGetFunctionStatus = null;
                mSelectorCapabilityStatus = null;
                mGetFunctionStatus2 = null;
                mModelNumber = -1;
                bus.leaveSession(sessionId.value);
                continue;
            }

            // The flags are refreshed from the reply on each successful join, so they describe the
            // device reached most recently.
            isSupportLRMode = functionStatus.isSupportedLRMode();
            isSupportEQMode = functionStatus.isSupportedEQSetting();
            isSupportRestreaming = functionStatus.isSupportedRestreaming();
            isSupportClearModeDialog = functionStatus.isSupportedClearModeDialog();
            isSupportSurround_main = functionStatus.isSupportedSurroundMain();
            isSupportSurround_surr = functionStatus.isSupportedSurroundSurr();
            isSupportClockTimer = functionStatus.isSupportedClockTimer();
            isSupportDlnaKeyControl = functionStatus.isSupportedDlnaKeyControl();
            isSupportLRMonoMode = functionStatus.isSupportedLRMonoMode();
            isSupportClock = functionStatus.isSupportedClock();
            isSupportModelNumber = functionStatus.isSupportedModelNumber();
            isBatteryStandby = functionStatus.isSupportedBatteryStandby();
            isSupportCDDAInfo = functionStatus.isSupportedCDDAInfo();
            isPresetEQ = functionStatus.isSupportedPresetEQ();
            isDBass = functionStatus.isSupportedDBass();
            isFunction2 = functionStatus.isSupportedFunction2();

            // Without a GetFunction2 reply these three flags keep their earlier values, which are
            // false on a first join.
            if (functionData2 != null) {
                isSurround = (functionData2[1] & 0x80) != 0;
                isWallMount = (functionData2[1] & 0x40) != 0;
                isBgmMode = (functionData2[1] & 0x20) != 0;
            }

            McuControlLog.d(TAG, "Function: LRMode " + isSupportLRMode + ", EQMode " + isSupportEQMode + ", Re-Streaming " + isSupportRestreaming
                + ", ClearModeDialog " + isSupportClearModeDialog + ", Surround(main)" + isSupportSurround_main + ", Surround(surr) " + isSupportSurround_surr
                + ", Clock/Timer " + isSupportClockTimer + ", DlnaKeyControl " + isSupportDlnaKeyControl + ", LRMonoMode " + isSupportLRMonoMode
                + ", Clock " + isSupportClock + ", ModelNumber " + isSupportModelNumber + ", BatteryStandby " + isBatteryStandby + ", CDDAInfo " + isSupportCDDAInfo
                + ", PresetEQ " + isPresetEQ + ", DBass " + isDBass + ", Function2 " + isFunction2);
            McuControlLog.d(TAG, "Function: Surround " + isSurround + ", WallMount " + isWallMount + "BGMMode " + isBgmMode);

            // The three reply fields are packed in reply order, the same way getFunction does it,
            // so both ways of filling mGetFunctionStatus give the same data.
            byte[] rawData = new byte[] { functionStatus.protocolVersion, functionStatus.functionFlag1, functionStatus.functionFlag2 };
            mGetFunctionStatus = new GetFunctionStatus();
            mGetFunctionStatus.setData(rawData);

            if (functionData2 != null) {
                mGetFunctionStatus2 = new GetFunctionStatus2();
                mGetFunctionStatus2.setData(functionData2);
            }

            // The reply is masked to 0..255, so a byte of 0x80 gives 128 rather than -128. A
            // failed read leaves -1, and the join still succeeds.
            if (isSupportModelNumber) {
                try {
                    mModelNumber = mcuService.GetModelNumber();
                    mModelNumber &= 0xFF;
                } catch (BusException e1) {
                    mModelNumber = -1;
                }
                McuControlLog.i(TAG, "Function: mModelNumber=" + mModelNumber);
            }

            // The session id, the interface and the connected flag are set together under mLock,
            // so a reader that sees mIsConnected true also sees the interface and the id.
            synchronized (mLock) {
                mSessionId = sessionId.value;
                mInterface = mcuService;
                mIsConnected = true;
            }
            // The waiter is released only after the connection is recorded, so discoverInterface
            // then reads isConnected() as true.
            mIsDiscovering = false;

            // notify Discovering Thread
            synchronized (mDiscovering) {
                mDiscovering.notify();
            }

            McuControlLog.i(TAG, "registerSignalHandlers mSessionId=" + Integer.toHexString(mSessionId));
            // The signal handlers are registered after the waiter is released; until then this
            // object handles no signals for the new session.
            mSignalHandlers = new McuSignalHandlers();
            mBusHandler.getBus().registerSignalHandlers(mSignalHandlers);

            McuControlLog.i(TAG, "doJoinSession: Complete.(" + sessionHost + ", " + Integer.toHexString(mSessionId) + ")");
            // break ends the retry loop with the connection in place, so the failure path below is
            // skipped.
            break;
        }

        // Reached when every attempt failed or the 1 s wait was interrupted. The cached replies
        // are cleared, the last session id is left, and onFailedDiscovery resets the rest and
        // wakes discoverInterface.
        if (!isConnected()) {
            McuControlLog.i(TAG, "doJoinSession: Connection Failed.(" + sessionHost + ")");
            mGetFunctionStatus = null;
            mSelectorCapabilityStatus = null;
            mGetFunctionStatus2 = null;
            mModelNumber = -1;
            bus.leaveSession(sessionId.value);
            onFailedDiscovery();
        }
    }

    /**
     * Leave session.
     */
    public void leaveSession() {
        // Only a connected object unregisters its handlers and leaves the bus session; the manager
        // is told in either case.
        if (this.mIsConnected) {
            mBusHandler.getBus().unregisterSignalHandlers(mSignalHandlers);
            mSignalHandlers = null;

            mBusHandler.getBus().leaveSession(this.mSessionId);
            // Once mIsConnected is false, getSoundStatus and the command methods refuse to call
            // the service, and a running LR poll finds no new status.
            this.mIsConnected = false;
            mGetFunctionStatus = null;

            mSelectorCapabilityStatus = null;
            mGetFunctionStatus2 = null;
            mModelNumber = -1;
        }
        mManager.onLeaveSession(this);
    }

    /**
     * discovering status.
     * @return whether discovering or not.
     */
    public boolean isDiscovering() {
        // True from the start of discoverInterface until a join completes or fails.
        return this.mIsDiscovering;
    }

    /**
     * Check whether the server is Available or not.
     */
    public boolean isAvailable() {
        // Without a connection the answer is false, and nothing is sent.
        if (mInterface == null || !isConnected()) {
            return false;
        }

        // While one probe runs, other callers get the current flag instead of sending a second
        // GetFunction.
        if (mIsCheckAvailable) {
            return isConnected();
        }
        // Probes are limited to one per 2000 ms, counted from the end of the last probe. For
        // example, calls at 0 ms and 1500 ms send one GetFunction, and a call at about 2100 ms
        // sends the next.
        if ((System.currentTimeMillis() - mLastTimeGetFunction) < IS_AVAILABLE_GET_FUNCTION_SEND_INTERVAL) {
            return isConnected();
        }
        mIsCheckAvailable = true;

        // The reply value is not used; only a failure matters. A reply error leaves the session,
        // so the method returns false. Other bus errors are only logged, and the connection stays.
        try {
            mInterface.GetFunction();
        } catch (ErrorReplyBusException e) {
            leaveSession();
        } catch (BusException e) {
            McuControlLog.w(TAG, "Available check bus exception.(" + mHostName + ")",  e);
        }
        mLastTimeGetFunction = System.currentTimeMillis();

        mIsCheckAvailable = false;
        return isConnected();
    }

//==== Chaged Info =====================================


    /** 情報更新間隔[ms] */
    @Override
    public void setInfoRefreshThreshold(long span) {
        // getSoundStatus compares this span with the time since mLastUpdate; a span of 0 makes
        // every call read the device.
        this.mUpdateThreshold = span;
    }

    /** AllJoyn接続口の生存確認[s] */
    @Override
    public void setLinkTimeoutTime(int timeout) {
        // The value is stored for later joins and, when connected, applied at once to the current
        // session. The status of that call is not checked.
        mLinkTimeoutTime = timeout;
        if (mIsConnected) {
            Mutable.IntegerValue linkTimeout = new Mutable.IntegerValue(mLinkTimeoutTime);
            mBusHandler.getBus().setLinkTimeout(mSessionId, linkTimeout);
        }
    }

//======== BzMonitor Check Method ========================================================


    /**
     * Start checking the LR Mode.
     * @param span check interval(ms).
     */
    @Override
    public void checkLRModeStart(final long span) {

        McuControlLog.i(TAG, "checkLRModeStart: ");
        // Starts nothing when neither LR mode nor LR mono is supported, or when a poll thread is
        // already recorded. Both cases log the same message.
        if (!(isSupportLRMode || isSupportLRMonoMode) || mLrCheckThread != null) {
            McuControlLog.d(TAG, "'check LR Mode' already started.");
            return;
        }

        // One named thread is created per start. The Runnable captures span, so a different
        // interval needs a stop and a new start.
        mLrCheckThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // The loop ends when checkLRModeStop has cleared the field, or when its
                    // interrupt lands in the sleep. An interrupt that arrives during a bus call
                    // stays pending, and the next sleep then throws at once. A later
                    // checkLRModeStart can start a new thread while this one is still ending.
                    while (mLrCheckThread == Thread.currentThread()) {
                        // mStereo is read once a poll: a mode that setSpeakerChannelMode stores
                        // meanwhile is not taken as told, and the next poll reports it.
                        byte stereo;
                        // A failed status read skips the comparison. mPrevStereo then keeps the
                        // last reported mode, and the change is reported on a later successful
                        // poll.
                        if (getSoundStatus()
                             && mPrevStereo != (stereo = mStereo)) {
                            notifyLRModeChanged(stereo);
                            // Storing the mode after the notify reports each change once. For
                            // example, polls reading 0, 0, 1, 1 after a start report 0 and then 1.
                            mPrevStereo = stereo;
                        }
                        try {
                            // span is in ms; 0 polls with no pause between reads.
                            Thread.sleep(span);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    McuControlLog.i(TAG, "check LR Mode finished.");
                }
            }, "LR Mode Check(" + mHostName + ")");
        mLrCheckThread.start();
    }


    /**
     * Stop checking the LR Mode.
     */
    @Override
    public void checkLRModeStop() {
        McuControlLog.i(TAG, "checkLRModeStop: ");
        // The field is read into a local and cleared, so a checkLRModeStart that follows at once
        // starts a new check thread while the old one is still ending.
        Thread t = mLrCheckThread;
        // Clearing the field is what stops the loop; the interrupt only cuts short a sleep in
        // progress.
        mLrCheckThread = null;
        if (t != null) {
            t.interrupt();
        }
        // Resetting to -1 makes the next started poll report the current mode even if it has not
        // changed.
        mPrevStereo = -1;
    }


    /**
     * Sound Status Update.
     *
     * @return true if the sound status is available.
     */
    private boolean getSoundStatus() {
        // Returns false without a bus call when not connected or without an interface. Callers
        // turn that into UnknownError or a skipped poll.
        synchronized (mLock) {
            if (!mIsConnected) {
                return false;
            }
            if (this.mInterface == null) {
                return false;
            }
        }

        boolean isUpdate = false;

        // mForceUpdate makes the first read happen regardless of the threshold and is then
        // cleared. Nothing else in this class sets it again.
        if (mForceUpdate) {
            isUpdate = true;
            mForceUpdate = false;
        }
        else {
            // A threshold of 0 reads on every call; otherwise a read needs more than
            // mUpdateThreshold ms since mLastUpdate.
            if (mUpdateThreshold == 0 ||
                    (System.currentTimeMillis() - mLastUpdate) > mUpdateThreshold) {
                isUpdate = true;
            }
        }

        // When a read is skipped the method still returns true, and callers use the values from
        // the last read.
        if (isUpdate) {
            try {
                // A successful reply replaces all four cached sound values. Bass and treble go
                // through setComValue, which takes the value in the device's form.
                McuServiceInterface.SoundStatus soundStatus = this.mInterface.GetSoundStatus();
                McuControlLog.v(TAG, "Sound status: "
                        + soundStatus.stereoMode + ", "
                        + soundStatus.equalizerMode + ", "
                        + soundStatus.bass + ", "
                        + soundStatus.treble
                        );
                mStereo = soundStatus.stereoMode;
                mEQMode = soundStatus.equalizerMode;
                mBass.setComValue(soundStatus.bass);
                mTreble.setComValue(soundStatus.treble);
            } catch (ErrorReplyBusException e) {
                leaveSession();
                McuControlLog.e(TAG, "GetSoundStatus has exception", e);
                return false;
            } catch (BusException e) {
                McuControlLog.e(TAG, "GetSoundStatus has exception", e);
                return false;
            }
        }
        else {
            McuControlLog.v(TAG, "Sound status already updated.");
        }

        return true;
    }


//======== Method - EQ, Treble, Bass, LR ========================================================


    @Override
    public boolean getEqOn() {
        // Needs EQ setting or preset EQ support, otherwise UnsupportedOperationException is
        // thrown. A failed status read becomes UnknownError.
        if (!(isSupportEQMode || isPresetEQ)) {
            throw new UnsupportedOperationException();
        }
        if (!getSoundStatus()) {
            throw new UnknownError();
        }
        // Any nonzero EQ mode reads as on.
        return (mEQMode != (byte) 0);
    }


    @Override
    public Error setEqOn(boolean on) {
        // Unlike most methods further down, missing support and a missing connection both give
        // NOT_IMPLEMENTS instead of an exception.
        if (!(isSupportEQMode || isPresetEQ)) {
            return Error.NOT_IMPLEMENTS;
        }
        McuServiceInterface service;
        // The interface is copied to a local under mLock, so the call below uses the one seen
        // while connected even if the field changes meanwhile.
        synchronized (mLock) {
            if (!mIsConnected) {
                return Error.NOT_IMPLEMENTS;
            }
            service = this.mInterface;
            if (service == null) {
                return Error.NOT_IMPLEMENTS;
            }
        }
        // On is sent as 1 and off as 0. Bass and treble get -1, the same value setBass and
        // setTreble put in the slot they are not setting.
        byte eqMode = (on) ? (byte) 1 : 0;
        try {
            byte ret = service.SetEqMode(eqMode, (byte) -1, (byte) -1);
            // A nonzero reply byte is a refusal. mEQMode changes only after a zero reply, so it
            // keeps matching the device.
            if (ret != 0) {
                return Error.FAILED;
            }
            mEQMode = eqMode;
        } catch (ErrorReplyBusException e) {
            leaveSession();
            return Error.FAILED;
        } catch (BusException e) {
            return Error.FAILED;
        }
        return Error.NONE;
    }


    @Override
    public int getTreble() {
        // Same gates as getEqOn; the result comes from mTreble as filled by the last status read.
        if (!(isSupportEQMode || isPresetEQ)) {
            throw new UnsupportedOperationException();
        }
        if (!getSoundStatus()) {
            throw new UnknownError();
        }
        // EqualizerValue turns the stored device value into the form the caller gets.
        return mTreble.getValue();
    }


    @Override
    public Error setTreble(int value) {
        // Only the connection is checked here; the EQ capability flags are not consulted.
        synchronized (mLock) {
            if (!mIsConnected) {
                return Error.NOT_IMPLEMENTS;
            }
            if (this.mInterface == null) {
                return Error.NOT_IMPLEMENTS;
            }
        }
        // The old value is kept so that every failure path can restore mTreble, and the local
        // cache still matches the device.
        int org = mTreble.getValue();
        try {
            // The new value is stored first so that getComValue gives its device form. It goes out
            // with the current EQ mode and -1 in the bass slot.
            mTreble.setValue(value);
            byte ret = this.mInterface.SetEqMode(mEQMode, (byte) -1, mTreble.getComValue());
            if (ret != 0) {
                mTreble.setValue(org);
                return Error.FAILED;
            }
        } catch (ErrorReplyBusException e) {
            leaveSession();
            mTreble.setValue(org);
            return Error.FAILED;
        } catch (BusException e) {
            mTreble.setValue(org);
            return Error.FAILED;
        }
        return Error.NONE;
    }


    @Override
    public int getBass() {
        // Same gates as getEqOn; the value is the one from the last status read.
        if (!(isSupportEQMode || isPresetEQ)) {
            throw new UnsupportedOperationException();
        }
        if (!getSoundStatus()) {
            throw new UnknownError();
        }
        return this.mBass.getValue();
    }


    @Override
    public Error setBass(int value) {
        // As with setTreble, only the connection is checked.
        synchronized (mLock) {
            if (!mIsConnected) {
                return Error.NOT_IMPLEMENTS;
            }
            if (this.mInterface == null) {
                return Error.NOT_IMPLEMENTS;
            }
        }
        // Saved so that each failure path below can restore mBass.
        int org = mBass.getValue();
        try {
            mBass.setValue(value);
            // The current EQ mode and the new bass go out, with -1 in the treble slot; a nonzero
            // reply restores the old value.
            byte ret = this.mInterface.SetEqMode(this.mEQMode, this.mBass.getComValue(), (byte) -1);
            if (ret != 0) {
                mBass.setValue(org);
                return Error.FAILED;
            }
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "SetEqMode", e);
            mBass.setValue(org);
            return Error.FAILED;
        } catch (BusException e) {
            McuControlLog.e(TAG, "SetEqMode", e);
            mBass.setValue(org);
            return Error.FAILED;
        }
        return Error.NONE;
    }


    @Override
    public SpeakerChannelMode getSpeakerChannelMode() {
        // Needs LR or LR mono support.
        if (!(isSupportLRMode || isSupportLRMonoMode)) {
            throw new UnsupportedOperationException();
        }

        McuControlLog.logValue(TAG, "getSpeakerChannelMode", "to '" + mHostName + "'");
        // This log line calls getSoundStatus itself. Depending on the refresh threshold, the
        // device can be read here and again in the check below.
        McuControlLog.logValue(TAG, "getSpeakerChannelMode", "RetValue)  Pos(0)=`" + getSoundStatus() + "`");
        if (!getSoundStatus()) {
            throw new UnknownError();
        }
        SpeakerChannelMode mode = null;
        // Any value outside 0..3, for example a byte the device sent that has no mode here, throws
        // IllegalArgumentException.
        switch (mStereo) {
            case 0: // Stereo
                mode = SpeakerChannelMode.STEREO;
                break;
            case 1: // L
                mode = SpeakerChannelMode.MODE_L;
                break;
            case 2: // R
                mode = SpeakerChannelMode.MODE_R;
                break;
            case 3: // Mono
                mode = SpeakerChannelMode.MODE_MONO;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return mode;
    }


    @Override
    public Error setSpeakerChannelMode(SpeakerChannelMode mode) {
        // Like setEqOn, missing support or a missing connection gives NOT_IMPLEMENTS rather than
        // an exception.
        if (!(isSupportLRMode || isSupportLRMonoMode)) {
            return Error.NOT_IMPLEMENTS;
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                return Error.NOT_IMPLEMENTS;
            }
            if (this.mInterface == null) {
                return Error.NOT_IMPLEMENTS;
            }
        }
        McuControlLog.logValue(TAG, "setSpeakerChannelMode", "to '" + mHostName + "'");
        int param = -1;
        try {
            // A null mode throws NullPointerException at this switch, before any bus call.
            switch (mode) {
                case STEREO: {
                    param = 0; // Stereo
                    break;
                }
                case MODE_L: {
                    param = 1; // L
                    break;
                }
                case MODE_R: {
                    param = 2; // R
                    break;
                }
                // Stereo, L and R need either LR flag, but mono also needs LR mono support; a
                // device with only LR mode gets NOT_IMPLEMENTS here.
                case MODE_MONO: {
                    if (isSupportLRMonoMode) {
                        param = 3; // Mono
                    } else {
                        return Error.NOT_IMPLEMENTS;
                    }
                    break;
                }
                default:
                    return Error.INVALID_PARAM;
            }
            McuControlLog.logValue(TAG, "setSpeakerChannelMode", "Param) " + McuControlLog.intToHexByteString(param, 2));

            // A nonzero reply is a refusal and leaves mStereo unchanged.
            byte ret = this.mInterface.SetLrMode((byte) param);
            if (ret != 0) {
                return Error.FAILED;
            }
        } catch (ErrorReplyBusException e) {
            leaveSession();
            return Error.FAILED;
        } catch (BusException e) {
            return Error.FAILED;
        }
        // mStereo holds the accepted mode until the next status read replaces it, and the poll
        // thread compares against it.
        mStereo = (byte) param;
        return Error.NONE;
    }

//========================================================================================

    protected String getHostName() {
        return mHostName;
    }


    @Override
    public GetFunctionStatus getFunction() {
        // Needs only a connection; there is no capability flag for GetFunction itself.
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getFunction", "to '" + mHostName + "'");
        // The join already caches this reply, so a connected object normally answers with a clone
        // of the cache and sends nothing.
        if (mGetFunctionStatus != null) {
            McuControlLog.logValue(TAG, "getFunction", "already getting. Value=" + mGetFunctionStatus.toString(true));
            return mGetFunctionStatus.clone();
        }
        McuServiceInterface.FunctionStatus data = null;
        try {
            McuControlLog.logValue(TAG, "getFunction", "Param) ");
            // Bus failures become UnsupportedOperationException, and a reply error also leaves the
            // session. Most command methods below use this same mapping.
            data = this.mInterface.GetFunction();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getFunction has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getFunction has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        GetFunctionStatus status = null;
        // A null reply clears the cache and returns null, so the next call asks again.
        if (data != null) {
            McuControlLog.logValue(TAG, "getFunction",
                        "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(data.protocolVersion, 1)
                                + ", Pos(1)=`" + McuControlLog.intToHexByteString(data.functionFlag1, 1)
                                + ", Pos(2)=`" + McuControlLog.intToHexByteString(data.functionFlag2, 1)
                                + "`");
            byte[] rawData = new byte[] { data.protocolVersion, data.functionFlag1, data.functionFlag2 };
            mGetFunctionStatus = new GetFunctionStatus();
            mGetFunctionStatus.setData(rawData);
            status = mGetFunctionStatus.clone();
        }
        else {
            McuControlLog.logValue(TAG, "getFunction", "RetValue) null");
            mGetFunctionStatus = null;
            status = null;
        }
        return status;
    }


    @Override
    public int getClearModeDialog() {
        // The plain accessors below share a pattern. They check the feature flag
        // (UnsupportedOperationException), then the connection under mLock (UnknownError), make
        // one bus call, and mask the reply to 0..255.
        if (!isSupportClearModeDialog) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getClearModeDialog", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getClearModeDialog", "Param) ");
            data = this.mInterface.GetClearModeDialog();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getClearModeDialog has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getClearModeDialog has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        // The reply byte is read unsigned; for example 0xFF gives 255 rather than -1.
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getClearModeDialog",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setClearModeDialog(int clearModeDialog) {
        // Same gates as getClearModeDialog.
        if (!isSupportClearModeDialog) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setClearModeDialog", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setClearModeDialog",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(clearModeDialog, 1) + "`");
            // Only the low 8 bits are sent, so 0x101 goes out as 1. The method returns the
            // device's reply byte, read unsigned.
            data = this.mInterface.SetClearModeDialog((byte) (clearModeDialog & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setClearModeDialog has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setClearModeDialog has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setClearModeDialog",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setMode(int mode) {
        // Restreaming support gates this call and the selector, TOC, folder, latest-status,
        // control and selector capability calls.
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setMode",
                    "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setMode",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(mode, 1)
                                + "`");
            // The mode is cut to its low byte and follows the fixed version byte; the reply byte
            // is returned unsigned.
            data = this.mInterface.SetMode((byte) 2, (byte) (mode & 0xFF)); // protocol version
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public SelectorStatus getSelector() {
        // Restreaming support gates this call; a null reply returns null.
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSelector", "to '" + mHostName + "'");
        McuServiceInterface.McuGetSelectorStatus data = null;
        try {
            McuControlLog.logValue(TAG, "getSelector", "Param) ");
            data = this.mInterface.GetSelector();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSelector has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSelector has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        SelectorStatus status = null;
        if (data != null) {
            status = new SelectorStatus();
            // Both fields are masked to 0..255 before SelectorStatus gets them.
            status.setData(data.protocolVersion & 0xFF,
                            data.selector & 0xFF);
            McuControlLog.logValue(TAG, "getSelector",
                        "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(data.protocolVersion, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(data.selector, 1)
                                + "`");
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getSelector: data is null.");
        }
        return status;
    }


    @Override
    public int setSelector(int selector) {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setSelector", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setSelector",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(selector, 1)
                                + "`");
            // The selector is cut to its low byte and sent after version 2; the reply byte is
            // returned unsigned.
            data = this.mInterface.SetSelector((byte) 2, (byte) (selector & 0xFF)); // protocol version
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setSelector has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setSelector has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setSelector",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public TocInfoStatus getTocInfo() {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getTocInfo", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getTocInfo", "Param) ");
            data = this.mInterface.GetTOCinfo();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getTocInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getTocInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        TocInfoStatus status = null;
        // The raw reply bytes go to TocInfoStatus as they are; a null reply gives null.
        if (data != null) {
            status = new TocInfoStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "getTocInfo",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getTocInfo: data is null.");
        }
        return status;
    }


    @Override
    public FolderMusicInfoStatus getFolderMusicInfo(int selector, int media, int folder, int track, int range) {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        // The request starts with selector and media and may add more bytes, chosen by selector
        // below. Some selector and media pairs are refused with UnknownError before any bus
        // traffic.
        byte[] param = null;
        switch (selector) {
            case 0:
                // For selector 0, media 0 is refused and media 1 sends only the 2-byte header. Any
                // other media adds folder and track as 16-bit big-endian values; for example
                // selector 0, media 2, folder 3 and track 10 give {0, 2, 0, 3, 0, 10}.
                if (media == 0) {
                    McuControlLog.e(TAG, "McuControlImpl.getFolderMusicInfo: no disk.\n");
                    throw new UnknownError();
                }
                else if (media == 1) {
                    param = new byte[2];
                }
                else {
                    param = new byte[6];
                    setIntValue(param, 2, folder, 2);
                    setIntValue(param, 4, track, 2);
                }
                break;
            case 1: // USB
                // For USB, media 0 is refused, and every other media sends folder and track at
                // bytes 2 and 4.
                if (media == 0) {
                    McuControlLog.e(TAG, "McuControlImpl.getFolderMusicInfo: no usb device.\n");
                    throw new UnknownError();
                }
                else {
                    param = new byte[6];
                    setIntValue(param, 2, folder, 2);
                    setIntValue(param, 4, track, 2);
                }
                break;
            case 5:
            case 6:
            case 7:
                // Selectors 5 to 7 send three bytes, the last being range cut to one byte.
                param = new byte[3];
                param[2] = (byte) (range & 0xFF);
                break;
            case 12:
                // Selector 12 accepts only media 1 and then sends folder and track as in the USB
                // case.
                if (media == 1) {
                    param = new byte[6];
                    setIntValue(param, 2, folder, 2);
                    setIntValue(param, 4, track, 2);
                }
                else {
                    McuControlLog.e(TAG, "McuControlImpl.getFolderMusicInfo: no play.\n");
                    throw new UnknownError();
                }
                break;
            default:
                // Any other selector sends the 2-byte header alone.
                param = new byte[2];
                break;
        }
        // The header is filled after the switch so that every branch shares it. Unlike
        // setFolderMusicPlay, no version byte leads here.
        param[0] = (byte) (selector & 0xFF);
        param[1] = (byte) (media & 0xFF);

        // The connection is checked only after the request is built, so an invalid selector and
        // media pair raises UnknownError whether or not the device is connected.
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getFolderMusicInfo", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getFolderMusicInfo", "Param) Pos(0)= " + McuControlLog.byteArrayToString(param));
            data = this.mInterface.GetFolderMusicInfo(param);
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getFolderMusicInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getFolderMusicInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        FolderMusicInfoStatus status = null;
        // A null reply returns null; otherwise the raw bytes go to FolderMusicInfoStatus.
        if (data != null) {
            status = new FolderMusicInfoStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "getFolderMusicInfo",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getFolderMusicInfo: data is null.");
        }
        return status;
    }


    /**
     * Writes value big-endian into size bytes at offset, keeping only the low size*8 bits. For
     * example, 0x1234 with size 2 gives 0x12 then 0x34, and 70000 (0x11170) gives 0x11 then 0x70.
     * A write that would run past the end of the array is skipped whole, leaving those bytes zero.
     */
    private void setIntValue(byte[] array, int offset, int value, int size) {
        if (array.length < (offset + size)) {
            return;
        }
        // The loop fills from the last byte back and shifts value right by 8 at each step, so the
        // lowest byte lands last.
        for (int i = size - 1; i >= 0; --i) {
            array[offset + i] = (byte) (value & 0xFF);
            value >>= 8;
        }
    }


    @Override
    public FolderMusicPlayStatus setFolderMusicPlay(int selector, int media, int index, int track, int mode) {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        byte[] param = null;
        // The choices match getFolderMusicInfo, but a version byte leads, so index and track sit
        // at bytes 3 and 5. For example, index 1 and track 2 on USB give {2, 1, media, 0, 1, 0,
        // 2}.
        switch (selector) {
            case 0:
                // Selector 0 with media 0 is refused. Every other media sends index and track;
                // there is no header-only case as in getFolderMusicInfo.
                if (media == 0) {
                    McuControlLog.e(TAG, "McuControlImpl.setFolderMusicPlay: no disk.\n");
                    throw new UnknownError();
                }
                else {
                    param = new byte[7];
                    setIntValue(param, 3, index, 2);
                    setIntValue(param, 5, track, 2);
                }
                break;
            case 1: // USB
                if (media == 0) {
                    McuControlLog.e(TAG, "McuControlImpl.setFolderMusicPlay: no usb device.\n");
                    throw new UnknownError();
                }
                else {
                    param = new byte[7];
                    setIntValue(param, 3, index, 2);
                    setIntValue(param, 5, track, 2);
                }
                break;
            // Selectors 5 to 8 send four bytes ending in mode, cut to one byte.
            case 5:
            case 6:
            case 7:
            case 8:
                param = new byte[4];
                param[3] = (byte) (mode & 0xFF);
                break;
            case 12:
                // Selector 12 needs media 1 and then sends mode, not index and track.
                if (media != 1) {
                    McuControlLog.e(TAG, "McuControlImpl.setFolderMusicPlay: no usb device.\n");
                    throw new UnknownError();
                }
                else {
                    param = new byte[4];
                    param[3] = (byte) (mode & 0xFF);
                }
                break;
            default:
                // Any other selector sends the 3-byte header alone.
                param = new byte[3];
                break;
        }

        param[0] = 2; // protocol version
        param[1] = (byte) (selector & 0xFF);
        param[2] = (byte) (media & 0xFF);

        // As in getFolderMusicInfo, the connection is checked after the request is built.
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setFolderMusicPlay", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "setFolderMusicPlay", "Param) Pos(0)= " + McuControlLog.byteArrayToString(param));
            data = this.mInterface.SetFolderMusicPlay(param);
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setFolderMusicPlay has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setFolderMusicPlay has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        FolderMusicPlayStatus status = null;
        if (data != null) {
            status = new FolderMusicPlayStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "setFolderMusicPlay",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.setFolderMusicPlay: data is null.");
        }
        return status;
    }


    @Override
    public TotalTracksOfFolderStatus getTotalTracksOfFolder(int selector, int media,
                        int folderNumber) {
        // Restreaming support gates this call.
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getTotalTracksOfFolder", "to '" + mHostName + "'");
        McuServiceInterface.McuTotalTracksOfFolderStatus data;
        try {
            McuControlLog.logValue(TAG, "getTotalTracksOfFolder",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(selector, 1)
                                + "`, Pos(2)=`" + McuControlLog.intToHexByteString(media, 1)
                                + "`, Pos(3)=`" + McuControlLog.intToHexByteString(folderNumber, 2)
                                + "`");
            // folderNumber goes out as a short of its low 16 bits, so 65535 is sent as 0xFFFF,
            // which Java holds as -1.
            data = this.mInterface.GetTotalTracksOfFolder(
                            (byte) 2, // protocol version
                            (byte) (selector & 0xFF), (byte) (media & 0xFF), (short) (folderNumber & 0xFFFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.TotalTracksOfFolderStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.TotalTracksOfFolderStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        TotalTracksOfFolderStatus status = null;
        if (data != null) {
            // The masks read each reply field unsigned. A folder number sent as short -1 becomes
            // 65535, and a track count of 0x8000 becomes 32768.
            status = new TotalTracksOfFolderStatus();
            // protocolVersion無し
            status.setSelector(data.selector & 0xFF);
            status.setMedia(data.media & 0xFF);
            status.setFolderNumber(data.folderNumber & 0xFFFF);
            status.setTrackNumber(data.trackNumber & 0xFFFF);
            McuControlLog.logValue(TAG, "getTotalTracksOfFolder",
                        "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(data.selector, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(data.media, 1)
                                + "`, Pos(2)=`" + McuControlLog.intToHexByteString(data.folderNumber, 1)
                                + "`, Pos(3)=`" + McuControlLog.intToHexByteString(data.trackNumber, 2)
                                + "`");
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.TotalTracksOfFolderStatus: data is null.");
        }
        return status;
    }


    @Override
    public LatestStatus getLatestStatus() {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getLatestStatus", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getLatestStatus", "Param) ");
            data = this.mInterface.GetLatestStatus();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getLatestStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getLatestStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        LatestStatus status = null;
        // The raw reply bytes go to LatestStatus. The same type is also built from the
        // NotifyLatestStatus signal, where the first byte is split off.
        if (data != null) {
            status = new LatestStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "getLatestStatus",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getLatestStatus: data is null.");
        }
        return status;
    }


    @Override
    public int setControl(int selector, int key, int arg) {
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setControl", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setControl",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(selector, 1)
                                + "`, Pos(2)=`" + McuControlLog.intToHexByteString(key, 1)
                                + "`, Pos(3)=`" + McuControlLog.intToHexByteString(arg, 1)
                                + "`");
            // Selector, key and arg are each cut to their low byte and sent after version 2; the
            // reply byte is returned unsigned.
            data = this.mInterface.SetControl(
                                (byte) 2, // protocol version
                                (byte) (selector & 0xFF), (byte) (key & 0xFF), (byte) (arg & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setControl has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setControl has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setControl",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }

    @Override
    public int setSpeakerStatus(int speaker) {
        // This call is gated by DLNA key control support rather than by restreaming.
        if (!isSupportDlnaKeyControl) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "SetSpeakerStatus", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "SetSpeakerStatus",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                            + "`, Pos(1)=`" + McuControlLog.intToHexByteString(speaker, 1)
                            + "`");
            // The speaker value is cut to one byte after version 2; the reply byte is returned
            // unsigned.
            data = this.mInterface.SetSpeakerStatus(
                    (byte) 2,
                    (byte) (speaker & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.SetSpeakerStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.SetSpeakerStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "SetSpeakerStatus",
                "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public AlarmInfoStatus getAlarmInfo() {
        // Clock/timer support gates the alarm, snooze and sleep calls here and below.
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getAlarmInfo", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getAlarmInfo", "Param) ");
            data = this.mInterface.GetAlarmInfo();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getAlarmInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getAlarmInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        AlarmInfoStatus status = null;
        // A null reply returns null; otherwise AlarmInfoStatus gets the raw bytes.
        if (data != null) {
            status = new AlarmInfoStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "getAlarmInfo",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getAlarmInfo: data is null.");
        }
        return status;
    }


    @Override
    public int getSnoozeInfo() {
        // Same gates as getAlarmInfo; the reply byte is returned unsigned.
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSnoozeInfo", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getSnoozeInfo", "Param) ");
            data = this.mInterface.GetSnoozeInfo();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSnoozeInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSnoozeInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getSnoozeInfo",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getSleepInfo() {
        // Same gates as getAlarmInfo; the reply byte is returned unsigned.
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSleepInfo", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getSleepInfo", "Param) ");
            data = this.mInterface.GetSleepInfo();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSleepInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSleepInfo has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getSleepInfo",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setClock(int year, int month, int day, int hours) {
        // Allowed with either clock/timer or plain clock support, so a device with only a clock
        // can still be set.
        if (!(isSupportClockTimer || isSupportClock)) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setClock", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setClock",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(year, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(month, 1)
                                + "`, Pos(2)=`" + McuControlLog.intToHexByteString(day, 1)
                                + "`, Pos(3)=`" + McuControlLog.intToHexByteString(hours, 1)
                                + "`");
            // Each field is cut to its low byte before sending; a value of 300 would go out as 44.
            data = this.mInterface.SetClock((byte) (year & 0xFF), (byte) (month & 0xFF), (byte) (day & 0xFF), (byte) (hours & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setClock has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setClock has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setClock",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setAlarm(AlarmInfoItem[] alarmTime) {
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }

        // Five fixed slots of seven bytes, where an item's alarm number picks its slot, so alarm 2
        // fills bytes 14 to 20. Alarm numbers must be 0 to 4, and slots with no item go out as
        // zeros.
        byte[] param = new byte[35]; // (5[個]*7) = 35
        // Items are written before the connection check. A later item with the same alarm number
        // overwrites an earlier one, and an empty array sends 35 zeros.
        for (int i = 0; i < alarmTime.length; ++i) {
            int pos = alarmTime[i].getAlarmNumber() * 7;
            param[pos++] = (byte) (alarmTime[i].getEnable() & 0xFF);
            param[pos++] = (byte) (alarmTime[i].getStartHours() & 0xFF);
            param[pos++] = (byte) (alarmTime[i].getStartMinutes() & 0xFF);
            param[pos++] = (byte) (alarmTime[i].getAlarmEnableFlags() & 0xFF);
            param[pos++] = (byte) (alarmTime[i].getWeeklyRepeat() & 0xFF);
            param[pos++] = (byte) (alarmTime[i].getTone() & 0xFF);
            param[pos  ] = (byte) (alarmTime[i].getVolume() & 0xFF);
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setAlarm", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setAlarm", "Param) Pos(0)= " + McuControlLog.byteArrayToString(param));
            data = this.mInterface.SetAlarm(param);
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setAlarm has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setAlarm has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setAlarm",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setSnooze(int value) {
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setSnooze", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setSnooze", "Param) Pos(0)=`" + McuControlLog.intToHexByteString(value, 1) + "`");
            // The value is cut to one byte; the reply byte is returned unsigned.
            data = this.mInterface.SetSnooze((byte) (value & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setSnooze has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setSnooze has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setSnooze",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setSleep(int value) {
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setSleep", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setSleep", "Param) Pos(0)=`" + McuControlLog.intToHexByteString(value, 1) + "`");
            // The value is cut to one byte; the reply byte is returned unsigned.
            data = this.mInterface.SetSleep((byte) (value & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setSleep has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setSleep has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setSleep",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setIndividualAlarm(AlarmInfoItem alarmSetting) {
        if (!isSupportClockTimer) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setIndividualAlarm", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setIndividualAlarm",
                        "Param) Pos(0)= `" + McuControlLog.intToHexByteString(alarmSetting.getAlarmNumber(), 1) + "`"
                                + ", Pos(1)= `" + McuControlLog.intToHexByteString(alarmSetting.getEnable(), 1) + "`"
                                + ", Pos(2)= `" + McuControlLog.intToHexByteString(alarmSetting.getStartHours(), 1) + "`"
                                + ", Pos(3)= `" + McuControlLog.intToHexByteString(alarmSetting.getStartMinutes(), 1) + "`"
                                + ", Pos(4)= `" + McuControlLog.intToHexByteString(alarmSetting.getAlarmEnableFlags(), 1) + "`"
                                + ", Pos(5)= `" + McuControlLog.intToHexByteString(alarmSetting.getWeeklyRepeat(), 1) + "`"
                                + ", Pos(6)= `" + McuControlLog.intToHexByteString(alarmSetting.getTone(), 1) + "`"
                                + ", Pos(7)= `" + McuControlLog.intToHexByteString(alarmSetting.getVolume(), 1) + "`"
                                );
            // The eight fields go out as separate arguments: first the alarm number, then the same
            // order as a setAlarm slot.
            data = this.mInterface.SetIndividualAlarm(
                            (byte) (alarmSetting.getAlarmNumber() & 0xFF),
                            (byte) (alarmSetting.getEnable() & 0xFF),
                            (byte) (alarmSetting.getStartHours() & 0xFF),
                            (byte) (alarmSetting.getStartMinutes() & 0xFF),
                            (byte) (alarmSetting.getAlarmEnableFlags() & 0xFF),
                            (byte) (alarmSetting.getWeeklyRepeat() & 0xFF),
                            (byte) (alarmSetting.getTone() & 0xFF),
                            (byte) (alarmSetting.getVolume() & 0xFF)
                            );
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setIndividualAlarm has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setIndividualAlarm has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setIndividualAlarm",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public SelectorCapabilityStatus getSelectorCapability() {
        // Restreaming support gates this call.
        if (!isSupportRestreaming) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSelectorCapability", "to '" + mHostName + "'");

        // The reply is cached for the life of the session after the first non-null reply.
        // sessionLost and leaveSession clear it, so a new session asks again.
        if (mSelectorCapabilityStatus != null) {
            McuControlLog.logValue(TAG, "getSelectorCapability", "already getting. Value=" + mSelectorCapabilityStatus.toString(true));
            return mSelectorCapabilityStatus.clone();
        }

        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getSelectorCapability", "Param) ");
            data = this.mInterface.GetSelectorCapability();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSelectorCapability has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSelectorCapability has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        if (data != null) {
            mSelectorCapabilityStatus = new SelectorCapabilityStatus();
            mSelectorCapabilityStatus.setData(data);
            SelectorCapabilityStatus status = mSelectorCapabilityStatus.clone();
            McuControlLog.logValue(TAG, "getSelectorCapability",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
            return status;
        }
        // A null reply leaves the cache empty, so the next call asks again.
        mSelectorCapabilityStatus = null;
        McuControlLog.d(TAG, "McuControlImpl.getSelectorCapability: data is null.");
        return null;
    }


    @Override
    public int getModelNumber() {
        if (!isSupportModelNumber) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getModelNumber", "to '" + mHostName + "'");

        // The join usually fills this already. A value of -1, as after a failed read at join,
        // makes the method ask the device.
        if (mModelNumber >= 0) {
            McuControlLog.logValue(TAG, "getModelNumber", "already getting. Value=" + mModelNumber);
            return mModelNumber;
        }

        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getModelNumber", "Param) ");
            data = this.mInterface.GetModelNumber();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getModelNumber has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getModelNumber has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        // The unsigned value is cached, so later calls in this session skip the bus.
        mModelNumber = status;
        return status;
    }


    @Override
    public SurroundSettingStatus getSurroundSetting() {
        // Needs main surround support.
        if (!isSupportSurround_main) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSurroundSetting", "to '" + mHostName + "'");
        McuServiceInterface.McuSurroundSetting data = null;
        try {
            McuControlLog.logValue(TAG, "getSurroundSetting", "Param) ");
            data = this.mInterface.GetSurroundSetting();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSurroundSetting has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSurroundSetting has exception.\n", e);
            throw new UnsupportedOperationException();
        }
        if (data != null) {
            // The 19 reply fields are copied in order: the mode, then three groups of six bytes.
            // NotifySurroundSetting builds the same layout.
            byte[] param = new byte[19];
            McuControlLog.logValue(TAG, "getSurroundSetting",
                        "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(data.SurroundMode, 1)
                         + "`,  Pos(1)=`" + McuControlLog.intToHexByteString(data.MAC70T_B0, 1)
                         + "`,  Pos(2)=`" + McuControlLog.intToHexByteString(data.MAC70T_B1, 1)
                         + "`,  Pos(3)=`" + McuControlLog.intToHexByteString(data.MAC70T_B2, 1)
                         + "`,  Pos(4)=`" + McuControlLog.intToHexByteString(data.MAC70T_B3, 1)
                         + "`,  Pos(5)=`" + McuControlLog.intToHexByteString(data.MAC70T_B4, 1)
                         + "`,  Pos(6)=`" + McuControlLog.intToHexByteString(data.MAC70T_B5, 1)

                         + "`,  Pos(7)=`" + McuControlLog.intToHexByteString(data.MACSL_B0, 1)
                         + "`,  Pos(8)=`" + McuControlLog.intToHexByteString(data.MACSL_B1, 1)
                         + "`,  Pos(9)=`" + McuControlLog.intToHexByteString(data.MACSL_B2, 1)
                         + "`,  Pos(10)=`" + McuControlLog.intToHexByteString(data.MACSL_B3, 1)
                         + "`,  Pos(11)=`" + McuControlLog.intToHexByteString(data.MACSL_B4, 1)
                         + "`,  Pos(12)=`" + McuControlLog.intToHexByteString(data.MACSL_B5, 1)

                         + "`,  Pos(13)=`" + McuControlLog.intToHexByteString(data.MACSR_B0, 1)
                         + "`,  Pos(14)=`" + McuControlLog.intToHexByteString(data.MACSR_B1, 1)
                         + "`,  Pos(15)=`" + McuControlLog.intToHexByteString(data.MACSR_B2, 1)
                         + "`,  Pos(16)=`" + McuControlLog.intToHexByteString(data.MACSR_B3, 1)
                         + "`,  Pos(17)=`" + McuControlLog.intToHexByteString(data.MACSR_B4, 1)
                         + "`,  Pos(18)=`" + McuControlLog.intToHexByteString(data.MACSR_B5, 1)

                        );
            param[0] = data.SurroundMode;

            param[1] = data.MAC70T_B0;
            param[2] = data.MAC70T_B1;
            param[3] = data.MAC70T_B2;
            param[4] = data.MAC70T_B3;
            param[5] = data.MAC70T_B4;
            param[6] = data.MAC70T_B5;

            param[7] = data.MACSL_B0;
            param[8] = data.MACSL_B1;
            param[9] = data.MACSL_B2;
            param[10] = data.MACSL_B3;
            param[11] = data.MACSL_B4;
            param[12] = data.MACSL_B5;

            param[13] = data.MACSR_B0;
            param[14] = data.MACSR_B1;
            param[15] = data.MACSR_B2;
            param[16] = data.MACSR_B3;
            param[17] = data.MACSR_B4;
            param[18] = data.MACSR_B5;

            SurroundSettingStatus status = new SurroundSettingStatus();
            status.setData(param);

            return status;
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.getSurroundSetting: data is null.");
        }
        return null;
    }


    @Override
    public int setSurroundMode(int mode) {
        // Needs main surround support; the mode is cut to one byte and the reply byte is returned
        // unsigned.
        if (!isSupportSurround_main) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setSurroundMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setSurroundMode",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(mode, 1)
                                + "`");
            data = this.mInterface.SetSurroundMode(
                            (byte) (mode & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setSurroundMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setSurroundMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setSurroundMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int startWirelessPairing() {
        // Allowed on either main or surround units. getPairingStatus needs main support, and the
        // scanning and wireless mode calls need surround support.
        if (!(isSupportSurround_main || isSupportSurround_surr)) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "startWirelessPairing", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "startWirelessPairing", "Param) ");
            data = this.mInterface.StartWirelessPairing();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.startWirelessPairing has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.startWirelessPairing has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "startWirelessPairing",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getPairingStatus() {
        // Needs main surround support; the reply byte is returned unsigned.
        if (!isSupportSurround_main) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getPairingStatus", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getPairingStatus", "Param) ");
            data = this.mInterface.GetPairingStatus();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getPairingStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getPairingStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getPairingStatus",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setWirelessScanningMode(int slaveDevice) {
        if (!isSupportSurround_surr) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setWirelessScanningMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setWirelessScanningMode", "Param) "
                        + McuControlLog.intToHexByteString(slaveDevice, 1) + "`");
            // The argument is cast to byte without a mask, which keeps the same low 8 bits that
            // the masks elsewhere keep.
            data = this.mInterface.SetWirelessScanningMode((byte) slaveDevice);
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setWirelessScanningMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setWirelessScanningMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setWirelessScanningMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int cancelWirelessScanningMode() {
        // Needs surround support; the reply byte is returned unsigned.
        if (!isSupportSurround_surr) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "cancelWirelessScanningMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "cancelWirelessScanningMode", "Param) ");
            data = this.mInterface.CancelWirelessScanningMode();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.cancelWirelessScanningMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.cancelWirelessScanningMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "cancelWirelessScanningMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setWirelessMode() {
        // Needs surround support; the reply byte is returned unsigned.
        if (!isSupportSurround_surr) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setWirelessMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setWirelessMode", "Param) ");
            data = this.mInterface.SetWirelessMode();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setWirelessMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setWirelessMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setWirelessMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }

    /**
     * LR Mode 変更を通知します。
     * @param stereo 変更後のLR Mode
     */
    private void notifyLRModeChanged(byte stereo) {
        McuControlLog.v(TAG, "notifyLRModeChanged: " + McuControlLog.intToHexByteString(stereo, 1));
        // The listener comes from the manager on each call and may be null, in which case the
        // change is dropped. The mode is passed on unsigned.
        if (getNotifyListener() != null) {
            getNotifyListener().onMcuNotifyInt(mHostName, 8, stereo & 0xFF); // LR mode changed
        }
    }


    @Override
    public int getBatteryStandby() {
        // Battery standby support gates both this getter and its setter.
        if (!isBatteryStandby) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getBatteryStandby", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getBatteryStandby", "Param) ");
            data = this.mInterface.GetBatteryStandby();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getBatteryStandby has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getBatteryStandby has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getBatteryStandby",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setBatteryStandby(int standby) {
        if (!isBatteryStandby) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setBatteryStandby", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setBatteryStandby",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(standby, 1)
                                + "`");
            // The standby value is cut to one byte; the reply byte is returned unsigned.
            data = this.mInterface.SetBatteryStandby((byte) (standby & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setBatteryStandby has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setBatteryStandby has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setBatteryStandby",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public CDDAInfoStatus getCDDAInfo(int selector, int media, int folderNumber) {
        // Needs CDDA info support.
        if (!isSupportCDDAInfo) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getCDDAInfo", "to '" + mHostName + "'");
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getCDDAInfo",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(2, 1)
                                + "`, Pos(1)=`" + McuControlLog.intToHexByteString(selector, 1)
                                + "`, Pos(2)=`" + McuControlLog.intToHexByteString(media, 1)
                                + "`, Pos(3)=`" + McuControlLog.intToHexByteString(folderNumber, 2)
                                + "`");
            // Same argument layout as getTotalTracksOfFolder, but the reply is a raw array for
            // CDDAInfoStatus, and a null reply returns null.
            data = this.mInterface.GetCDDAInfo(
                            (byte) 2, // protocol version
                            (byte) (selector & 0xFF), (byte) (media & 0xFF), (short) (folderNumber & 0xFFFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.CDDAInfoStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.CDDAInfoStatus has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        CDDAInfoStatus status = null;
        if (data != null) {
            status = new CDDAInfoStatus();
            status.setData(data);
            McuControlLog.logValue(TAG, "getCDDAInfoStatus",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            McuControlLog.d(TAG, "McuControlImpl.CDDAInfoStatus: data is null.");
        }
        return status;
    }


    @Override
    public int getPresetEQ() {
        // Preset EQ has its own flag, and that flag also opens getEqOn, setEqOn, getTreble and
        // getBass.
        if (!isPresetEQ) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getPresetEQ", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getPresetEQ", "Param) ");
            data = this.mInterface.GetPresetEQ();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getPresetEQ has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getPresetEQ has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getPresetEQ",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setPresetEQ(int preset) {
        if (!isPresetEQ) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setPresetEQ", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setPresetEQ",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(preset, 1)
                                + "`");
            data = this.mInterface.SetPresetEQ((byte) (preset & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setPresetEQ has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setPresetEQ has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setPresetEQ",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getDBass() {
        // DBass support gates both this getter and its setter; replies are read unsigned.
        if (!isDBass) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getDBass", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getDBass", "Param) ");
            data = this.mInterface.GetDBass();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getDBass has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getDBass has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getDBass",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setDBass(int dBass) {
        if (!isDBass) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setDBass", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setDBass",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(dBass, 1)
                                + "`");
            data = this.mInterface.SetDBass((byte) (dBass & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setDBass has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setDBass has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setDBass",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getSurround() {
        // isSurround comes from the GetFunction2 reply, so it is true only after a join that read
        // that reply with bit 0x80 of byte 1 set.
        if (!isSurround) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getSurround", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getSurround", "Param) ");
            data = this.mInterface.GetSurround();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getSurround has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getSurround has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getSurround",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setSurround(int surround) {
        if (!isSurround) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setSurround", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setSurround",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(surround, 1)
                                + "`");
            data = this.mInterface.SetSurround((byte) (surround & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setSurround has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setSurround has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setSurround",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getWallMount() {
        // isWallMount is true only after a join that read a GetFunction2 reply with bit 0x40 of
        // byte 1 set.
        if (!isWallMount) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getWallMount", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getWallMount", "Param) ");
            data = this.mInterface.GetWallMount();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getWallMount has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getWallMount has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getWallMount",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setWallMount(int wallMount) {
        if (!isWallMount) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setWallMount", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setWallMount",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(wallMount, 1)
                                + "`");
            data = this.mInterface.SetWallMount((byte) (wallMount & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setWallMount has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setWallMount has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setWallMount",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int getBGMMode() {
        // isBgmMode is true only after a join that read a GetFunction2 reply with bit 0x20 of byte
        // 1 set.
        if (!isBgmMode) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getBGMMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "getBGMMode", "Param) ");
            data = this.mInterface.GetBGMMode();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getBGMMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getBGMMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "getBGMMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }


    @Override
    public int setBGMMode(int bgmMode) {
        if (!isBgmMode) {
            throw new UnsupportedOperationException();
        }
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "setBGMMode", "to '" + mHostName + "'");
        byte data = 0;
        try {
            McuControlLog.logValue(TAG, "setBGMMode",
                        "Param) Pos(0)=`" + McuControlLog.intToHexByteString(bgmMode, 1)
                                + "`");
            data = this.mInterface.SetBGMMode((byte) (bgmMode & 0xFF));
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.setBGMMode has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.setBGMMode has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        int status = 0;
        status = data & 0xFF;
        McuControlLog.logValue(TAG, "setBGMMode",
                    "RetValue) Pos(0)=`" + McuControlLog.intToHexByteString(status, 1) + "`");

        return status;
    }

    @Override
    public GetFunctionStatus2 getFunction2() {
        // There is no capability check here: any connected device is asked when the cache is
        // empty.
        GetFunctionStatus2 status = null;
        synchronized (mLock) {
            if (!mIsConnected) {
                throw new UnknownError();
            }
            if (this.mInterface == null) {
                throw new UnknownError();
            }
        }
        McuControlLog.logValue(TAG, "getFunction2", "to '" + mHostName + "'");
        // The join fills the cache only when GetFunction flags the second query, so on other
        // devices each call reaches the service.
        if (mGetFunctionStatus2 != null) {
            McuControlLog.logValue(TAG, "getFunction2", "already getting. Value=" + mGetFunctionStatus2.toString(true));
            status  = mGetFunctionStatus2.clone();
            return status;
        }
        byte[] data = null;
        try {
            McuControlLog.logValue(TAG, "getFunction2", "Param) ");
            data = this.mInterface.GetFunction2();
        } catch (ErrorReplyBusException e) {
            leaveSession();
            McuControlLog.e(TAG, "McuControlImpl.getFunction2 has exception.\n", e);
            throw new UnsupportedOperationException();
        } catch (BusException e) {
            McuControlLog.e(TAG, "McuControlImpl.getFunction2 has exception.\n", e);
            throw new UnsupportedOperationException();
        }

        if (data != null) {
            mGetFunctionStatus2 = new GetFunctionStatus2();
            mGetFunctionStatus2.setData(data);
            status = mGetFunctionStatus2.clone();

            McuControlLog.logValue(TAG, "getFunction2",
                        "RetValue) Pos(0)= " + McuControlLog.byteArrayToString(data));
        }
        else {
            // A null reply empties the cache and returns null.
            mGetFunctionStatus2 = null;
            McuControlLog.d(TAG, "McuControlImpl.getFunction2: data is null.");
        }
        return status;
    }

    /**
     * Alljoynの通信に必要な MessageContext を取得します。
     * @return MessageContext
     */
    private MessageContext getMessageContext() {
        // Gives the context of the bus message being handled on the calling thread; the signal
        // handlers read the signal's session id from it.
        return mBusHandler.getBus().getMessageContext();
    }


// ========================================================================================

    /**
     * Return the notify listener of McuControlManager
     * @return
     */
    private McuControlManager.IMcuNotifyListener getNotifyListener() {
        return mManager.getNotifyListener();
    }

    /**
     * 自分のセッションIDの場合はtrue
     * @param sessionId
     * @return
     */
    private boolean isMySession(int sessionId) {

        McuControlLog.v(TAG, "isMySession: mSessionId=" + Integer.toHexString(mSessionId)
                + ", req.sessionId=" + Integer.toHexString(sessionId));

        // The handlers are registered without a session filter, so this comparison is what drops
        // signals that carry another session id.
        if (mSessionId == sessionId) {
            McuControlLog.d(TAG, "isMySession: true.(" + mHostName + ")");
            return true;
        }
        McuControlLog.d(TAG, "isMySession: false.(" + mHostName + ")");
        return false;
    }


//========================================================================================

    public class McuSignalHandlers {

        /**
         * Each handler checks the session id, logs, and forwards to the listener with its own
         * event code. The listener is fetched for each signal and may be null, in which case the
         * signal is dropped.
         */
        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifyLatestStatus")
        public void NotifyLatestStatus(byte[] arg) {
            McuControlLog.i(TAG, "NotifyLatestStatus:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "NotifyLatestStatus", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifyLatestStatus", "Param) Pos(0)=`" + McuControlLog.byteArrayToString(arg));

            LatestStatus status = new LatestStatus();
            // Byte 0 is passed on separately and the rest is copied into data; for example {3, a,
            // b} gives 3 and {a, b}.
            byte[] data = new byte[arg.length - 1];
            for (int i = 0; i < data.length; ++i) {
                data[i] = arg[i+1];
            }

            status.setData((arg[0] & 0xFF), data);
            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotify(mHostName, 1, status); // latest status
            }

            // power off: check whether the device is still available
            if (status.getStatus() == 9) {
                McuControlLog.i(TAG, "NotifyLatestStatus: Power Off.");
                // The check reuses isAvailable, which sends at most one GetFunction per 2000 ms. A
                // reply error there leaves the session and tells the manager.
                isAvailable();
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifyTocInfoChange")
        public void NotifyTocInfoChange(byte arg0, byte arg1) {
            McuControlLog.i(TAG, "NotifyTocInfoChange:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "NotifyTocInfoChange", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifyTocInfoChange",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg0, 1)
                    + "`, Pos(1)=`" + McuControlLog.intToHexByteString(arg1, 1) + "`");
            // Both bytes are passed on unsigned, in signal order.
            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotifyInt2(mHostName, 2, arg0 & 0xFF, arg1 & 0xFF); // TOC info change
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifyKeyPressed")
        public void NotifyKeyPressed(byte arg0, byte arg1) {
            McuControlLog.i(TAG, "NotifyKeyPressed:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "NotifyKeyPressed", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifyKeyPressed",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg0, 1)
                    + "`, Pos(1)=`" + McuControlLog.intToHexByteString(arg1, 1) + "`");
            if (getNotifyListener() != null) {
                // Both bytes are passed on unsigned, in signal order.
                getNotifyListener().onMcuNotifyInt2(mHostName, 3, arg0 & 0xFF, arg1 & 0xFF); // key pressed
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifySurroundSetting")
        public void NotifySurroundSetting(byte arg0, byte arg1, byte arg2, byte arg3, byte arg4,
                        byte arg5, byte arg6, byte arg7, byte arg8, byte arg9, byte arg10,
                        byte arg11, byte arg12, byte arg13, byte arg14, byte arg15, byte arg16,
                        byte arg17, byte arg18) {
            McuControlLog.i(TAG, "NotifySurroundSetting:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "NotifySurroundSetting", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifySurroundSetting",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg0, 1)
                    + "`, Pos(1)=`" + McuControlLog.intToHexByteString(arg1, 1)

                    + "`, Pos(2)=`" + McuControlLog.intToHexByteString(arg2, 1)
                    + "`, Pos(3)=`" + McuControlLog.intToHexByteString(arg3, 1)
                    + "`, Pos(4)=`" + McuControlLog.intToHexByteString(arg4, 1)
                    + "`, Pos(5)=`" + McuControlLog.intToHexByteString(arg5, 1)
                    + "`, Pos(6)=`" + McuControlLog.intToHexByteString(arg6, 1)

                    + "`, Pos(7)=`" + McuControlLog.intToHexByteString(arg7, 1)
                    + "`, Pos(8)=`" + McuControlLog.intToHexByteString(arg8, 1)
                    + "`, Pos(9)=`" + McuControlLog.intToHexByteString(arg9, 1)
                    + "`, Pos(10)=`" + McuControlLog.intToHexByteString(arg10, 1)
                    + "`, Pos(11)=`" + McuControlLog.intToHexByteString(arg11, 1)
                    + "`, Pos(12)=`" + McuControlLog.intToHexByteString(arg12, 1)

                    + "`, Pos(13)=`" + McuControlLog.intToHexByteString(arg13, 1)
                    + "`, Pos(14)=`" + McuControlLog.intToHexByteString(arg14, 1)
                    + "`, Pos(15)=`" + McuControlLog.intToHexByteString(arg15, 1)
                    + "`, Pos(16)=`" + McuControlLog.intToHexByteString(arg16, 1)
                    + "`, Pos(17)=`" + McuControlLog.intToHexByteString(arg17, 1)
                    + "`, Pos(18)=`" + McuControlLog.intToHexByteString(arg18, 1)

                    );
            // The 19 bytes keep signal order, the same layout getSurroundSetting builds from its
            // reply, so listeners get the same SurroundSettingStatus form from both paths.
            byte[] param = new byte[] {
                    arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9,
                    arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18
                    };
            SurroundSettingStatus data = new SurroundSettingStatus();
            data.setData(param);
            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotify(mHostName, 4, data); // surround setting
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "PairingStatus")
        public void PairingStatus(byte arg) {
            McuControlLog.i(TAG, "PairingStatus:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "PairingStatus", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "PairingStatus",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg, 1) + "`");

            // The byte is passed on unsigned.
            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotifyInt(mHostName, 5, arg & 0xFF); // pairing status
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "SetWirelessSpeaker")
        public void SetWirelessSpeaker(byte arg) {
            McuControlLog.i(TAG, "SetWirelessSpeaker:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "SetWirelessSpeaker", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "SetWirelessSpeaker",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg, 1) + "`");

            if (getNotifyListener() != null) {
                // The byte is passed on unsigned; the handler only reports it and sends nothing
                // back.
                getNotifyListener().onMcuNotifyInt(mHostName, 6, arg & 0xFF); // wireless speaker
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifyIndividualAlarm")
        public void NotifyIndividualAlarm(byte arg0, byte arg1, byte arg2, byte arg3, byte arg4,
                        byte arg5, byte arg6, byte arg7) {
            McuControlLog.i(TAG, "NotifyIndividualAlarm:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            // The item is built from the eight bytes in signal order, read unsigned as GetAlarmInfo
            // does (tone 0xFF, the buzzer, stays 255).
            AlarmInfoItem data = new AlarmInfoItem(arg0 & 0xFF, arg1 & 0xFF, arg2 & 0xFF, arg3 & 0xFF, arg4 & 0xFF, arg5 & 0xFF, arg6 & 0xFF, arg7 & 0xFF);

            McuControlLog.logValue(TAG, "NotifyIndividualAlarm", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifyIndividualAlarm",
                    "Param) Pos(0)=`" + McuControlLog.intToHexByteString(arg0, 1)
                    + "`, Pos(1)=`" + McuControlLog.intToHexByteString(arg1, 1)
                    + "`, Pos(2)=`" + McuControlLog.intToHexByteString(arg2, 1)
                    + "`, Pos(3)=`" + McuControlLog.intToHexByteString(arg3, 1)
                    + "`, Pos(4)=`" + McuControlLog.intToHexByteString(arg4, 1)
                    + "`, Pos(5)=`" + McuControlLog.intToHexByteString(arg5, 1)
                    + "`, Pos(6)=`" + McuControlLog.intToHexByteString(arg6, 1)
                    + "`, Pos(7)=`" + McuControlLog.intToHexByteString(arg7, 1));

            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotify(mHostName, 7, data); // individual alarm
            }
        }

        @BusSignalHandler(iface = "com.zennolor.mcu.service.interface", signal = "NotifySoundStatus")
        public void NotifySoundStatus(byte[] arg) {
            McuControlLog.i(TAG, "NotifySoundStatus:");

            if (!isMySession(getMessageContext().sessionId)) {
                return;
            }

            McuControlLog.logValue(TAG, "NotifySoundStatus", "from '" + mHostName + "'");
            McuControlLog.logValue(TAG, "NotifySoundStatus", "Param) Pos(0)=`" + McuControlLog.byteArrayToString(arg));

            // The raw array goes to SoundStatus. This path does not touch mStereo or the other
            // cached sound values, so getSoundStatus and the LR poll still rely on their own
            // reads.
            SoundStatus status = new SoundStatus();
            status.setData(arg);

            if (getNotifyListener() != null) {
                getNotifyListener().onMcuNotify(mHostName, 9, status); // sound status
            }

        }
    }
}
