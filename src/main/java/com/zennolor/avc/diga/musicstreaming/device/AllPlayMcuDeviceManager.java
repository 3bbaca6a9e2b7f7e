/*
 * Bridges the AllPlay controller SDK's zone, player and device events with the MCU command
 * wrapper. The result is one shared manager that lists AllPlay zones and MCU-controllable
 * speakers, works out each speaker's model, hands out speaker icon colours and screens players for
 * firmware updates. initialize creates the maps and sets, loads saved icon colours, attaches the
 * SDK event listener and MCU listeners, and sends a GetFunction command to each player already
 * reachable over AllJoyn. Command replies come back on CommandListener callbacks, which fill
 * mFunctionList, mFunctionStatusMap and mModelName and then post change notifications. Zone,
 * player and battery events are re-posted on the handler given to setAllPlayHandler, while
 * function and device-list changes go out on mHandler. release nulls the maps and sets again, and
 * later lookups then fall back to defaults or return early.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetModelNumberCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSelectorCapabilityCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorCapabilityStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.HomeTheaterChannel;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.NetworkInterface;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.RemoteOnboardingStatus;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Eagerly built singleton; the private constructor does nothing, so no field except the final ones
 * is usable until initialize has run.
 */
public class AllPlayMcuDeviceManager {

    private static final String TAG = AllPlayMcuDeviceManager.class.getSimpleName();

    /**
     * Created when the class is loaded, which also creates mHandler, so mHandler is bound to the
     * looper of the thread that first touches this class.
     */
    private final static AllPlayMcuDeviceManager sAllPlayMcuDeviceManager = new AllPlayMcuDeviceManager();
    public static AllPlayMcuDeviceManager getInstance() {
        return sAllPlayMcuDeviceManager;
    }

    /**
     * Callbacks here are delivered by posting to mHandler, so they run on mHandler's thread, in
     * registration order, one posted runnable per event.
     */
    public interface McuPlayerManagerListener extends EventListener {
        void onGetFunctionFinished(String playerId, GetFunctionStatus functionStatus);
        void onFunctionListChanged();
        void onMcuDeviceListChanged();
        void onAllPlayListChanged();
        void onPlayerLost(String playerId, boolean isReset);
    }

    /**
     * Delivered by posting to mPlayerHandler; while setAllPlayHandler has not been called, every
     * event for these listeners is dropped rather than queued.
     */
    public interface AllPlayPlayerListener extends EventListener {
        void onZonePlaybackError(Zone zone, int i, com.qualcomm.qce.allplay.controllersdk.Error error, String s);
        void onZonePlayerStateChanged(Zone zone, PlayerState playerState);
        void onZonePlaylistChanged(Zone zone, Playlist playlist);
        void onZoneLoopStateChanged(Zone zone, LoopMode loopMode);
        void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode);
        void onPlayerVolumeStateChanged(Player player, int i);
        void onPlayerVolumeEnabledChanged(Player player, boolean b);
        void onPlayerPartyModeEnabledChanged(Player player, boolean b);

        /**
         * Notifies that a new zone is now available from this controller.
         *
         * @param zone
         */
        void onZoneAdded(Zone zone);

        /**
         * Notifies that a zone has been removed and is no longer available.
         *
         * @param zone
         */
        void onZoneRemoved(Zone zone);

        /**
         * Notifies that the list of devices/players in a zone has changed.
         *
         * @param zone
         */
        void onZonePlayersListChanged(Zone zone);

        /**
         * @param zone
         * @param oldZoneID
         */
        void onZoneIDChanged(Zone zone, String oldZoneID);

        /**
         * Notifies that device have been removed and is no longer available.
         */
        void onDeviceRemoved(com.qualcomm.qce.allplay.controllersdk.Device device);
    }

    /**
     * Also delivered through mPlayerHandler. In onUpdateDeviceBattery, power is fed the negation
     * of the SDK's onDcPower flag, and level is fed the event's error value.
     */
    public interface UpdateBatteryListener extends EventListener{
        void startCheckDeviceBattery(com.qualcomm.qce.allplay.controllersdk.Device device);
        void onUpdateDeviceBattery(com.qualcomm.qce.allplay.controllersdk.Device device, boolean power, int level);
        void changeBatteryIcon(com.qualcomm.qce.allplay.controllersdk.Device device);
    }

    /**
     * Only one listener of this type is held. sendAllPlayMcuManagerOnZonePlayerStateChanged calls
     * it directly on the SDK's callback thread instead of posting it.
     */
    public interface AllPlayMcuManagerListener extends EventListener {
        // allplaymanager.PlayerManager.PlayerManagerListener
        void onZonePlayerStateChanged(Zone zone, PlayerState playerState);
    }

    public interface ResultVersionUpSelection {
        void result(List<Player> dataList);
    }

    /**
     * err is 0 on success and 1 on failure in every call made by resultModelName and getModelName;
     * on failure model is None and name is the generic speaker label.
     */
    public interface ResultGetModelName {
        void result(int err, Model model, String name, String id);
    }

    /**
     * updateFirmware posts this callback through a Handler created on the thread that called
     * updateFirmware; isSuccess is true only when the SDK update call returned Error.NONE.
     */
    public interface FirmwareUpdateCallback {
        void updateFinished(boolean isSuccess, Player player);
    }

    /* AllPlay status*/
    public enum UpdateAvailable {
        /**
         * testFirmwareUpdateAvailable picks among AVAILABLE, RECORDING and BATTERY_POWERED from
         * the stored MCU status and the battery state of ALL05 models.
         */
        AVAILABLE, RECORDING, DELETING, BATTERY_POWERED,
    }

    /**
     * Each constant pairs the model number reported by GetModelNumberCommand with a display name,
     * a large speaker image and a small icon. ALL3 and ALL8 reuse ALL1C's name and drawables, so
     * getModelName cannot tell the three apart.
     */
    public enum Model {
        ALL1C(0, "ALL1C/ALL3/ALL8", R.drawable.pms_m009_003_001_all138_h, R.drawable.pms_m001_15_001_001_default_h),
        ALL3(1, ALL1C.mModelName, ALL1C.mSpeakerImage, ALL1C.mSpeakerIcon),
        ALL8(2, ALL1C.mModelName, ALL1C.mSpeakerImage, ALL1C.mSpeakerIcon),
        ALL5CD(3, "ALL5CD", R.drawable.pms_m009_003_005_all5cd_h, R.drawable.pms_m001_15_001_010_all5cd_h),
        PMX100(4, "PMX100", R.drawable.pms_m009_003_006_pmx100_h, R.drawable.pms_m001_15_001_011_pmx100_h),
        ALL2(5, "ALL2", R.drawable.pms_m009_003_002_all2_h, R.drawable.pms_m001_15_001_007_all2_h),
        ALL70T(6, "ALL70T", R.drawable.pms_m009_003_004_all70t_h, R.drawable.pms_m001_15_001_009_all70t_h),
        ALL30T(7, "ALL30T", R.drawable.pms_m009_003_003_all30t_h, R.drawable.pms_m001_15_001_008_all30t_h),
        ALL6(8, "ALL6", R.drawable.pms_m009_003_007_all6_h, R.drawable.pms_m001_15_001_012_all6_h),
        ALL9(9, "ALL9", R.drawable.pms_m009_003_008_all9_h, R.drawable.pms_m001_15_001_013_all9_h),
        ALL7CD(10, "ALL7CD", R.drawable.pms_m009_003_009_all7cd_h, R.drawable.pms_m001_15_001_014_all7cd_h),
        ALL05(11, "ALL05", R.drawable.pms_m009_003_011_all05_h, R.drawable.pms_m001_15_001_016_all05_h),
        RS75(12,"RS75", R.drawable.pms_m009_003_010_rs75_h, R.drawable.pms_m001_15_001_015_rs75_h),
        ALL3CD(13,"ALL3CD", R.drawable.pms_m009_003_012_all3cd_h, R.drawable.pms_m001_15_001_010_all5cd_h),
        HC1000(14,"HC1000", R.drawable.pms_m009_003_013_hc1000_h, R.drawable.pms_m001_15_001_017_hc1000_h),
        PMX150(15,"PMX150", R.drawable.pms_m009_003_014_pmx150_h, R.drawable.pms_m001_15_001_011_pmx100_h),
        PMX152(16,"PMX152", R.drawable.pms_m009_003_015_pmx152_h, R.drawable.pms_m001_15_001_011_pmx100_h),
        HC1020(17,"HC1020", R.drawable.pms_m009_003_016_hc1020_h, R.drawable.pms_m001_15_001_017_hc1000_h),
        HC1040(18,"HC1040", R.drawable.pms_m009_003_017_hc1040_h, R.drawable.pms_m001_15_001_017_hc1000_h),
        /**
         * Fallback returned by getEnumModel for any unmatched number and used as the result of
         * failed lookups; its name is the generic label the lookup code also passes literally.
         */
        None(65535, "AllPlay Speaker", R.drawable.pms_m009_003_001_all138_h, R.drawable.pms_m001_15_001_001_default_h);
        final int mNo;
        final String mModelName;
        final int mSpeakerImage;
        final int mSpeakerIcon;

        Model(int n, String name, int id, int icon) {
            this.mNo = n;
            this.mModelName = name;
            this.mSpeakerImage = id;
            this.mSpeakerIcon = icon;
        }

        public String getModelName() {
            return mModelName;
        }

        /**
         * Linear scan over all constants by number; for example 12 yields RS75, while a number
         * with no constant, such as 99, yields None rather than null.
         */
        public static Model getEnumModel(int n) {
            for (Model model : Model.values()) {
                if (model.mNo == n) {
                    return model;
                }
            }

            return None;
        }

        public int getImage(){
            return mSpeakerImage;
        }
        public int getSpeakerIcon(){ return mSpeakerIcon; }
    }

    /**
     * Firmware version suffixes. When a device rejects GetFunction as unsupported, a firmware
     * version ending in either one makes getModelName record the player as ALL1C.
     */
    private static final String[] sFVerModelName = { "1.0a5-p13" , "1.0a5-p14"};

    /**
     * One entry per player that answered with a re-streaming function and at least one selector.
     * selectorList comes from the capability reply, selector is the last notified input (DUMMY
     * while a status request is pending), and status is the last LatestStatus code.
     */
    private static class Function {
        public McuSelector selector;
        public List<McuSelector> selectorList;
        public int status;
        public Player player;
    }

    private Context mContext;
    private PlayerManager mPlayerManager = null;
    /**
     * Player id to resolved model, filled by the model-lookup callbacks. It is a synchronized map
     * while initialized and null after release, which is why every callback checks it first.
     */
    private Map<String, Model> mModelName;
    /**
     * Ids with a GetFunction-based model lookup in flight. getModelName(playerId, call) adds an id
     * before sending, and resultModelName removes it, so duplicate lookups for the same id are not
     * started.
     */
    private Set<String> mProcFunc;
    /**
     * Lazily started by getModelName(String); it runs immediately and then every 5000 ms, and
     * cancels and clears itself when mProcFuncTimer is empty.
     */
    private Timer mTimerGetModelName;
    /**
     * Ids whose model name was asked for before it was known; each timer tick re-runs the lookup
     * for every id here. An id leaves the set only when getModelName(String) is called again and
     * finds the model cached.
     */
    private Set<String> mProcFuncTimer;
    /**
     * Player id to index into mIconList. It is loaded from FileIO in initialize, written back by
     * saveData, and extended by getAllplayIconId and setAllplayIconId.
     */
    private Map<String, Integer> mIconColorMap;
    private Map<String, GetFunctionStatus> mFunctionStatusMap;
    /**
     * Next mIconList index to hand out; every assignment increments it and wraps to 0 at
     * mIconList.length, so it stays within 0..9.
     */
    private int mIconCnt;
    /**
     * Plain ArrayList shared by SDK callbacks, MCU command callbacks and public getters; every
     * entry is created with a non-null player.
     */
    private List<Function> mFunctionList;

    /**
     * Ten per-speaker colour icons; the integers in mIconColorMap are positions in this array.
     */
    private final int[] mIconList = {
            R.drawable.pms_m001_14_001_001_spk1_h, R.drawable.pms_m001_14_001_002_spk2_h,
            R.drawable.pms_m001_14_001_003_spk3_h, R.drawable.pms_m001_14_001_004_spk4_h,
            R.drawable.pms_m001_14_001_005_spk5_h, R.drawable.pms_m001_14_001_006_spk6_h,
            R.drawable.pms_m001_14_001_007_spk7_h, R.drawable.pms_m001_14_001_008_spk8_h,
            R.drawable.pms_m001_14_001_009_spk9_h, R.drawable.pms_m001_14_001_010_spk10_h
    };

    /**
     * Player ids for which onGetFunctionFinished has already been posted; it keeps repeated
     * GetFunction replies from notifying twice, and refreshFunctionList prunes ids of players that
     * disappeared.
     */
    private List<String> mGetFunctionPlayerIdList;
    /**
     * Records each id a GetFunctionCommand was sent for from initialize or refreshFunctionList.
     */
    private List<String> mGetFunctionIdList;

    /**
     * The three listener lists are plain ArrayLists; add and remove go through contains, so a
     * listener equal to one already registered is not added twice.
     */
    private final List<McuPlayerManagerListener> mListenerList = new ArrayList<>();
    private final List<AllPlayPlayerListener> mAllPlayPlayerListenerList = new ArrayList<>();
    private final List<UpdateBatteryListener> mUpdateBatteryListenerList = new ArrayList<>();
    /* AllPlayMcuManager のイベントを通知するリスナー*/
    private AllPlayMcuManagerListener mAllPlayMcuManagerListener = null;
    /**
     * Target for AllPlayPlayerListener and UpdateBatteryListener events; when null, those events
     * are discarded.
     */
    private Handler mPlayerHandler;
    /**
     * Read only as a non-null check before the AllPlayMcuManagerListener is called.
     */
    private Handler mAllPlayMcuManagerHandler;

    private final Handler mHandler = new Handler();

    /**
     * Checked by cancelGetVersionUpSelection; cancellation does nothing while this is false.
     */
    private boolean mIsRunning;
    /**
     * Removed from mHandler and cleared when the version-up selection is cancelled.
     */
    private Runnable mPerformResultVersionUpSelectionCallbackRunnable = null;
    /**
     * Counted down exactly once by each exit of mResLatestStatus and by most exits of
     * mResultGetModelName, one step per candidate player evaluated.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Player currently being screened for a firmware update; isStop compares each reply's id
     * against it, and cancellation nulls it.
     */
    private Player mUpdateCandidatePlayer;

    /**
     * Receives every SDK controller event on the SDK's thread. Zone membership events also refresh
     * icon assignments and the MCU function list, and several events post a list-changed
     * notification.
     */
    private final IControllerEventListener mControllerEventListener = new IControllerEventListener() {
        @Override
        public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {
            // A state change fans out twice: posted to the AllPlayPlayerListeners, and passed
            // directly to the single AllPlayMcuManagerListener.
            sendOnZonePlayerStateChanged(zone, playerState);
            sendAllPlayMcuManagerOnZonePlayerStateChanged(zone, playerState);
        }

        @Override
        public void onPlaylistChanged(Playlist playlist) {
            MyLog.i(false, TAG, "onZonePlaylistChanged:" + playlist.getZone().toString());
            sendOnZonePlaylistChanged(playlist.getZone(), playlist);
        }

        @Override
        public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode) {
            sendOnZoneLoopStateChanged(playlist.getZone(), loopMode);
        }

        @Override
        public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode) {
            sendOnZoneShuffleStateChanged(playlist.getZone(), shuffleMode);
        }

        @Override
        public void onPlayerVolumeStateChanged(Player player, int vol, boolean b) {
            // The SDK's boolean flag is dropped; listeners receive only the player and volume.
            sendOnPlayerVolumeStateChanged(player, vol);
        }

        @Override
        public void onPlayerVolumeEnabledChanged(Player player, boolean b) {
            sendOnPlayerVolumeEnabledChanged(player, b);
        }

        @Override
        public void onPlayerMuteStateChanged(Player player, boolean b) {
            // do nothing
        }

        @Override
        public void onPlayerPartyModeEnabledChanged(Player player, boolean b) {
            sendOnPlayerPartyModeEnabledChanged(player, b);
        }

        @Override
        public void onZonePlaybackError(Zone zone, int i, com.qualcomm.qce.allplay.controllersdk.Error error, String s) {
            sendOnZonePlaybackError(zone, i, error, s);
        }

        @Override
        public void onZoneVolumeStateChanged(Zone zone, int vol, boolean b) {
            // do nothing
        }

        @Override
        public void onZoneVolumeEnabledChanged(Zone zone, boolean b) {
            // do nothing
        }

        @Override
        public void onZoneMuteStateChanged(Zone zone, boolean b) {
            // do nothing
        }

        @Override
        public void onZoneAdded(Zone zone) {
            MyLog.i(false, TAG, "onZoneAdded:" + zone.toString());
            // Listeners hear about the new zone first, through mPlayerHandler, before the
            // function-list and list-changed notifications go out on mHandler.
            sendOnZoneAdded(zone);

            // Icons are assigned before the list-changed notifications are posted, so listeners
            // that call getAllplayIconId for the new players find them already mapped.
            setAllplayIconId(zone);

            // Sends GetFunction for players not yet in mFunctionList and drops entries whose
            // player is no longer present.
            refreshFunctionList();
            onAllPlayListChanged();
            AnalyticsManager.getInstance(mContext).allplay("onZoneAdded", zone);
        }

        @Override
        public void onZoneRemoved(Zone zone) {
            MyLog.i(false, TAG, "onZoneRemoved:" + zone.toString());
            sendOnZoneRemoved(zone);

            // Removed players keep their colour in mIconColorMap, so a speaker that comes back
            // gets the same icon.
            refreshFunctionList();
            onAllPlayListChanged();

            AnalyticsManager.getInstance(mContext).allplay("onZoneRemoved", zone);
        }

        @Override
        public void onZonePlayersListChanged(Zone zone) {
            MyLog.i(false, TAG, "onZonePlayersListChanged:" + zone.toString());
            sendOnZonePlayersListChanged(zone);

            setAllplayIconId(zone);

            refreshFunctionList();
            onAllPlayListChanged();
        }

        @Override
        public void onZoneControlsEnabledChanged(Zone zone) {
            MyLog.i(false, TAG, "onZoneControlsEnabledChanged:" + zone.toString());
            // do nothing
        }

        @Override
        public void onZoneIDChanged(Zone zone, String oldId) {
            MyLog.i(false, TAG, "onZoneIDChanged:" + zone.toString());
            sendOnZoneIDChanged(zone, oldId);

            refreshFunctionList();
            onAllPlayListChanged();
            AnalyticsManager.getInstance(mContext).allplay("onZoneIDChanged", zone);
        }

        @Override
        public void onDeviceAdded(com.qualcomm.qce.allplay.controllersdk.Device device) {
            MyLog.i(false, TAG, "onDeviceAdded:" + device.toString());
            // A new device only starts battery checks and is logged; its players reach
            // mFunctionList through the zone events that follow.
            startCheckDeviceBattery(device);

            AnalyticsManager.getInstance(mContext).allplay("onDeviceAdded", device);

        }

        @Override
        public void onDeviceRemoved(com.qualcomm.qce.allplay.controllersdk.Device device) {
            MyLog.i(false, TAG, "onDeviceRemoved:" + device.toString());
            // Both notifications are posted on mPlayerHandler in this order, so battery listeners
            // update the icon before player listeners see the removal.
            changeBatteryIcon(device);
            sendOnDeviceRemoved(device);

            AnalyticsManager.getInstance(mContext).allplay("onDeviceRemoved", device);
        }

        @Override
        public void onDeviceConnectionStateChanged(com.qualcomm.qce.allplay.controllersdk.Device device, ConnectionState connectionState) {
            // do nothing
        }

        @Override
        public void onDeviceDisplayNameChanged(com.qualcomm.qce.allplay.controllersdk.Device device, String deviceName) {
            // do nothing
        }

        @Override
        public void onDeviceBatteryStatusChanged(com.qualcomm.qce.allplay.controllersdk.Device device, boolean onDcPower, int error, int batteryRemaining, int batteryTime) {

            // the listeners take the opposite flag: on battery power
            onUpdateDeviceBattery(device, !onDcPower, error);
            // The analytics label embeds the raw DC-power flag and error code, not the inverted
            // flag passed to the listeners.
            String logText = "onDeviceBatteryStatusChanged("+onDcPower+","+error+")";
            AnalyticsManager.getInstance(mContext).allplay(logText, device);

        }

        @Override
        public UserPassword onDevicePasswordRequested(com.qualcomm.qce.allplay.controllersdk.Device device) {
            // No credentials are supplied when a device asks for a password.
            return null;
        }

        @Override
        public void onDeviceAutoUpdateChanged(com.qualcomm.qce.allplay.controllersdk.Device device, boolean b) {
            // do nothing
        }

        @Override
        public void onDeviceUpdateAvailable(com.qualcomm.qce.allplay.controllersdk.Device device) {
            MyLog.i(false, TAG, "onDeviceUpdateAvailable:" + device.toString());
            // do nothing
        }

        @Override
        public void onDeviceUpdateStarted(com.qualcomm.qce.allplay.controllersdk.Device device) {
            MyLog.i(false, TAG, "onDeviceUpdateStarted:" + device.toString());

            AnalyticsManager.getInstance(mContext).allplay("onDeviceUpdateStarted", device);
        }

        @Override
        public void onDeviceUpdateStatusChanged(com.qualcomm.qce.allplay.controllersdk.Device device, UpdateStatus updateStatus) {
            MyLog.i(false, TAG, "onDeviceUpdateStatusChanged:" + device.toString() + " [" + updateStatus + "]");

            // Update progress is not forwarded; each status change only prompts listeners to
            // re-read the AllPlay list.
            onAllPlayListChanged();
        }

        @Override
        public void onDeviceUpdatePhysicalRebootRequired(com.qualcomm.qce.allplay.controllersdk.Device device) {
            // do nothing
        }

        @Override
        public void onDeviceWifiScanListChanged(com.qualcomm.qce.allplay.controllersdk.Device device, List<ScanInfo> scanInfoList) {
            // do nothing
        }

        @Override
        public void onDeviceUpdateProgressChanged(com.qualcomm.qce.allplay.controllersdk.Device device, double v) {
            // do nothing
        }

        @Override
        public void onPlayerTransitioned(Player player, Zone nextZone, Zone prevZone) {
            // do nothing
        }

        @Override
        public void onPlayerDisplayNameChanged(Player player, String name) {
            MyLog.i(false, TAG, "onPlayerDisplayNameChanged:" + player.toString());
            // getAllPlayDevice builds names from player display names, so a rename triggers
            // onAllPlayListChanged.
            onAllPlayListChanged();
        }

        @Override
        public void onPlayerInterruptibleChanged(Player player, boolean isInterruptible) {
            // do nothing
        }

        @Override
        public void onPlayerInputSelectorChanged(Player player, String selector) {
            // do nothing
        }

        @Override
        public void onDeviceRemoteOnboardingStatusChanged(com.qualcomm.qce.allplay.controllersdk.Device device, RemoteOnboardingStatus remoteOnboardingStatus) {
            // do nothing
        }

        @Override
        public void onOnboardingStateChanged(String s, OnboardingState onboardingState) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelDeviceInfoAvailable(Player player, HomeTheaterChannel homeTheaterChannel, boolean b) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelPlayerInfoAvailable(Player player, HomeTheaterChannel homeTheaterChannel, boolean b) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelVolumeChanged(Player player, HomeTheaterChannel homeTheaterChannel, int vol, boolean b) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateAvailable(Player player, HomeTheaterChannel homeTheaterChannel) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player player, HomeTheaterChannel homeTheaterChannel, UpdateStatus updateStatus) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player player, HomeTheaterChannel homeTheaterChannel, double percentComplete) {
            // do nothing
        }

        @Override
        public void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player player, HomeTheaterChannel homeTheaterChannel, boolean autoUpdateEnabled) {
            // do nothing
        }
    };

    /**
     * First MCU reply for a player. Failed replies and ids with no matching player are ignored.
     * Otherwise the first reply per player fires onGetFunctionFinished, the status is stored, a
     * model lookup starts, re-streaming players get a capability request that may add them to
     * mFunctionList, and the clock is set.
     */
    private final Command.CommandListener<GetFunctionStatus> mResGetFunctionStatus = new Command.CommandListener<GetFunctionStatus>() {
        @Override
        public void onCommandListener(String id, McuWrapperManager.McuControlError error, GetFunctionStatus status) {
            if (error != McuWrapperManager.McuControlError.NONE) {
                return;
            }

            if (AllPlayUtil.getPlayer(mContext, id) == null) {
                return;
            }

            // The dedupe key is the id of the player resolved from the reply id, matching what
            // refreshFunctionList stores and prunes.
            if (!mGetFunctionPlayerIdList.contains(AllPlayUtil.getPlayer(mContext, id).getID())) {
                mGetFunctionPlayerIdList.add(AllPlayUtil.getPlayer(mContext, id).getID());
                onGetFunctionFinished(id, status);
            }

            // The previous status for this id is replaced, so getFunctionStatus returns the latest
            // reply.
            if (mFunctionStatusMap.containsKey(id)) {
                mFunctionStatusMap.remove(id);
            }
            mFunctionStatusMap.put(id, status);

            // No callback is passed, so when the lookup succeeds resultModelName posts both
            // onMcuDeviceListChanged and onAllPlayListChanged.
            getModelName(id, null);

            // Only players reporting the re-streaming function get a capability request, which
            // makes this the only path by which a player enters mFunctionList.
            if (status.isFunctionReStreaming()) {
                McuWrapperManager.getInstance().sendCommand(new GetSelectorCapabilityCommand(id, mResSelectorCapabilityStatus));
            }

            /* ClockTimerを実行 */
            AllPlayUtil.setClock(id);
        }
    };

    /**
     * Turns capability flags into McuSelector values in a fixed order, TV first and MEMORY last.
     * It adds a Function only for a known, not yet registered player with at least one selector.
     * Both change notifications are posted on every successful reply, even when nothing was added.
     */
    private final Command.CommandListener<SelectorCapabilityStatus> mResSelectorCapabilityStatus = new Command.CommandListener<SelectorCapabilityStatus>() {
        @Override
        public void onCommandListener(String id, McuWrapperManager.McuControlError error, SelectorCapabilityStatus status) {
            if (error == McuWrapperManager.McuControlError.NONE) {
                ArrayList<McuSelector> selectorList = new ArrayList<>();

                if (status.isSelectorTV()) {
                    selectorList.add(McuSelector.TV);
                }
                if (status.isSelectorBdDvd()) {
                    selectorList.add(McuSelector.BD_DVD);
                }
                if (status.isSelectorCD()) {
                    selectorList.add(McuSelector.CD);
                }
                if (status.isSelectorBluetooth()) {
                    selectorList.add(McuSelector.BLUETOOTH);
                }
                if (status.isSelectorDAB()) {
                    selectorList.add(McuSelector.DAB);
                }
                if (status.isSelectorFM()) {
                    selectorList.add(McuSelector.FM);
                }
                if (status.isSelectorAM()) {
                    selectorList.add(McuSelector.AM);
                }
                if (status.isSelectorAUX()) {
                    selectorList.add(McuSelector.AUX);
                }
                if (status.isSelectorUSB()) {
                    selectorList.add(McuSelector.USB);
                }
                if (status.isSelectorPc()) {
                    selectorList.add(McuSelector.PC);
                }
                if (status.isSelectorPreset()) {
                    // The preset capability flag is mapped to the NETWORK selector.
                    selectorList.add(McuSelector.NETWORK);
                }
                if (status.isSelectorMemory()) {
                    selectorList.add(McuSelector.MEMORY);
                }

                final Player player = AllPlayUtil.getPlayer(mContext, id);

                // isRegisteredPlayer keeps a player to one entry when repeated GetFunction replies
                // trigger more than one capability request.
                if (player != null && !isRegisteredPlayer(player) && !selectorList.isEmpty()) {
                    Function function = new Function();
                    function.player = player;
                    function.selectorList = selectorList;
                    mFunctionList.add(function);
                }

                onFunctionListChanged();
                onMcuDeviceListChanged();
            }
        }
    };

    /**
     * When an MCU session drops, onPlayerLost(id, false) is posted for each matching entry; the
     * entry itself stays in mFunctionList until refreshFunctionList removes it.
     */
    private final McuWrapperManager.IMcuSessionListener mMcuSessionListener = new McuWrapperManager.IMcuSessionListener() {
        @Override
        public void onSessionLost(String id) {
            for (int i = 0; i < mFunctionList.size(); i++) {
                if (mFunctionList.get(i).player.getID().equals(id)) {
                    postMatchedLostPlayer(mFunctionList.get(i).player.getID());
                }
            }

        }
    };

    /**
     * Only latest-status notifications are acted on; they update the stored selector and status
     * through storeLatestStatus.
     */
    private final IMcuWrapperNotifyListener mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
        @Override
        public void onNotifyLatestStatus(String id, LatestStatus status) {
            MyLog.v(false, TAG, "onNotifyLatestStatus : " + id + " : " + status.getSelector());
            storeLatestStatus(id, status);
        }

        @Override
        public void onNotifySoundStatus(String id, SoundStatus status) {

        }

        @Override
        public void onNotifyKeyPressed(String id, int keyCode, int keyEventCode) {

        }

        @Override
        public void onNotifySurroundSetting(String id, SurroundSettingStatus status) {

        }

        @Override
        public void onNotifyTocInfoChange(String id, int discIndex, int trackNumber) {

        }

        @Override
        public void onNotifyIndividualAlarm(String id, AlarmInfoItem alarmInfoItem) {

        }

        @Override
        public void onSetWirelessSpeaker(String id, int enable) {

        }

        @Override
        public void onLrModeChanged(String id, McuControlInterface.SpeakerChannelMode channel) {

        }

        @Override
        public void onPairingStatus(String id, int status) {

        }
    };

    /**
     * Players found eligible for a firmware update. The list also serves as the lock guarding
     * mIsCancel, mIsRunning and mUpdateCandidatePlayer.
     */
    private final ArrayList<Player> mUpdateTargetList = new ArrayList<>();
    private boolean mIsCancel = false;

    /**
     * Second screening step for ALL7CD and RS75. Each return path counts the latch down once, and
     * the candidate is added only when the reply is current, error-free and carries an eligible
     * status.
     */
    private final Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {
        @Override
        public void onCommandListener(String id, McuWrapperManager.McuControlError error, LatestStatus status) {
            synchronized (mUpdateTargetList) {
                if (isStop(id)) {
                    mCountDownLatch.countDown();
                    return;
                }

                if (error != McuWrapperManager.McuControlError.NONE) {
                    mCountDownLatch.countDown();
                    return;
                }

                // The status comes from the MCU; codes 10 and 11 end screening for this player
                // without adding it.
                int st = status.getStatus();

                // ステータス 10 / 11 の機器は更新対象外
                if (st == 10 || st == 11) {
                    mCountDownLatch.countDown();
                    return;
                }

                // The stored candidate is added rather than a lookup by id; isStop has already
                // confirmed that the reply id matches it.
                mUpdateTargetList.add(mUpdateCandidatePlayer);
                mCountDownLatch.countDown();
            }
        }
    };

    /**
     * First screening step once a model is known. ALL7CD and RS75 defer to a latest-status request
     * whose reply counts the latch down; ALL05 is added only when its device is found and not on
     * battery power. None is rejected and any other model, for example ALL2, is added at once.
     */
    private ResultGetModelName mResultGetModelName = new ResultGetModelName() {
        @Override
        public void result(int err, Model model, String name, String id){
            synchronized (mUpdateTargetList) {
                MyLog.v(false, TAG, "ResultGetModelName result err = "+err+" Model = "+model+" modelName = "+name+" playerId = "+id);
                if(isStop(id)) {
                    mCountDownLatch.countDown();
                    return;
                }

                if(err != 0) {//モデル取得失敗
                    mCountDownLatch.countDown();
                    return;
                }

                switch (model) {
                    // 更新対象となる機能
                    case ALL7CD:
                    case RS75:
                        McuWrapperManager.getInstance().sendCommand(
                                new GetLatestStatusCommand(id, mResLatestStatus));
                        break;
                    case ALL05:
                        // 更新対象となる機能(バッテリ動作中は対象外)
                        com.qualcomm.qce.allplay.controllersdk.Device allplayDevice = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(id);
                        if(allplayDevice != null){
                            if(!allplayDevice.onBatteryPower()){
                                mUpdateTargetList.add(mUpdateCandidatePlayer);
                                mCountDownLatch.countDown();
                            }
                        }
                        break;
                    // 更新対象ではない機能
                    case None:
                        mCountDownLatch.countDown();
                        break;
                    // その他のモデルは更新対象
                    default:
                        mUpdateTargetList.add(mUpdateCandidatePlayer);
                        mCountDownLatch.countDown();
                        break;
                }
            }
        }
    };

    private AllPlayMcuDeviceManager() {

    }

    /**
     * allplay controller ライブラリを初期化する。
     *
     * @param context 初期化するアクティビティ
     */
    public void initialize(final Context context) {
        // Calling this again resets state. The context is replaced, the icon counter restarts, and
        // every collection is rebuilt before listeners are attached and commands sent.
        mContext = context;
        mIconCnt = 0;

        mPlayerManager = PlayerManager.getInstance(mContext);
        if(mPlayerManager != null) {
            // A PlayerManager left running from an earlier initialize is stopped here; it is
            // restarted further down, after the event listener is attached.
            mPlayerManager.stop();
        }

        // Old collections are cleared before replacement, so anything still holding a reference to
        // them sees them empty.
        if(mModelName != null) {
            mModelName.clear();
            mModelName = null;
        }
        mModelName = Collections.synchronizedMap(new HashMap<String, Model>());

        if(mProcFunc != null) {
            mProcFunc.clear();
            mProcFunc = null;
        }
        mProcFunc = Collections.synchronizedSet(new HashSet<String>());

        // A pending model-name retry timer is cancelled and purged; getModelName(String) creates a
        // new one when needed.
        if(mTimerGetModelName != null){
            mTimerGetModelName.cancel();
            mTimerGetModelName.purge();
            mTimerGetModelName = null;
        }
        if(mProcFuncTimer != null) {
            mProcFuncTimer.clear();
            mProcFuncTimer = null;
        }
        mProcFuncTimer = Collections.synchronizedSet(new HashSet<String>());

        if(mIconColorMap != null) {
            mIconColorMap.clear();
            mIconColorMap = null;
        }
        mIconColorMap = Collections.synchronizedMap(new HashMap<String, Integer>());

        if(mFunctionStatusMap != null) {
            mFunctionStatusMap.clear();
            mFunctionStatusMap = null;
        }
        mFunctionStatusMap = Collections.synchronizedMap(new HashMap<String, GetFunctionStatus>());

        try {
            // Saved colours replace the empty map and the counter resumes at size mod 10; with 13
            // saved entries the next new speaker gets index 3. Any load failure is swallowed and
            // leaves the empty synchronized map.
            Map<String, Integer> map = new FileIO(mContext).
                    loadAllPlaySpeakerColorMap();
            if(map != null) {
                mIconColorMap = map;
                mIconCnt = map.size() % mIconList.length;
            }
        } catch (Exception e) {
            // doNothing
        }

        // Fresh lists replace the old ones, so function entries and dedupe ids from an earlier run
        // are dropped.
        mFunctionList = new ArrayList<Function>();

        mGetFunctionPlayerIdList = new ArrayList<String>();
        mGetFunctionIdList = new ArrayList<String>();

        if (mPlayerManager != null) {
            // The listener is attached before start is called, so events raised once the manager
            // starts reach it.
            mPlayerManager.setControllerEventListener(mControllerEventListener);
            mPlayerManager.start();
        }
        // The MCU wrapper is initiated and its listeners attached before the GetFunction commands
        // below are sent.
        McuWrapperManager.getInstance().initiate(mContext);
        McuWrapperManager.getInstance().addMcuSessionListener(mMcuSessionListener);
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);

        if (mPlayerManager != null) {
            List<Zone> zones = mPlayerManager.getAvailableZones();
            for (Zone zone : zones) {
                // The count is taken once, but the list is fetched again on each pass; if it
                // shrinks meanwhile, the IndexOutOfBoundsException ends the loop for this zone
                // only.
                final int count = zone.getPlayers().size();
                for(int i = 0; i < count; i++){
                    Player player;
                    try{
                        player = zone.getPlayers().get(i);
                    } catch (IndexOutOfBoundsException e){
                        break;
                    }

                    // Only players the MCU wrapper has already found over AllJoyn are queried now;
                    // others are queried by refreshFunctionList when zone events arrive.
                    if (McuWrapperManager.getInstance().isFoundAllJoyn(player.getID())) {
                        mGetFunctionIdList.add(player.getID());
                        McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(player.getID(), mResGetFunctionStatus));
                    }
                }
            }
        }
    }


    /**
     * allplay controller ライブラリを解放する。
     */
    public void release() {
        // Any running version-up screening is cancelled first, so its pending callbacks see isStop
        // and return.
        cancelGetVersionUpSelection();

        if(mPlayerManager != null) {
            // The SDK listener is detached before stop, so no events arrive while state is being
            // torn down.
            mPlayerManager.setControllerEventListener(null);
            mPlayerManager.stop();
            mPlayerManager = null;
        }

        // Nulling the maps and sets makes in-flight MCU callbacks and timer ticks return early at
        // their null checks. mFunctionList, the listener lists and the handlers are kept.
        if(mModelName != null) {
            mModelName.clear();
            mModelName = null;
        }
        if(mProcFunc != null) {
            mProcFunc.clear();
            mProcFunc = null;
        }

        if(mTimerGetModelName != null){
            mTimerGetModelName.cancel();
            mTimerGetModelName.purge();
            mTimerGetModelName = null;
        }
        if(mProcFuncTimer != null) {
            mProcFuncTimer.clear();
            mProcFuncTimer = null;
        }

        if(mIconColorMap != null) {
            mIconColorMap.clear();
            mIconColorMap = null;
        }

        if(mFunctionStatusMap != null) {
            mFunctionStatusMap.clear();
            mFunctionStatusMap = null;
        }

        // The wrapper is finished before its session and notify listeners are removed.
        McuWrapperManager.getInstance().finish();

        if(mMcuSessionListener != null) {
            McuWrapperManager.getInstance().removeMcuSessionListener(mMcuSessionListener);
        }
        if(mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
        }

        mContext = null;
    }

    /**
     * PlayerManager のイベントを通知する Handler を設定する。
     *
     * @param handler  ハンドラインスタンス
     */
    public void setAllPlayHandler(Handler handler) {
        // Until a handler is set, AllPlayPlayerListener and battery events are discarded.
        this.mPlayerHandler = handler;
    }

    public List<McuSelector> getSelectorList(Player player) {

        // player must not be null; the lookup is by its id.
        return getSelectorList(player.getID());
    }

    /**
     * Returns the stored selectorList of the last entry matching playerId, the same list object,
     * so changes by the caller affect the entry. An empty new list is returned when there is no
     * match or before initialize.
     */
    public List<McuSelector> getSelectorList(final String playerId) {
        List<McuSelector> selectorList = new ArrayList<>();
        if (mFunctionList != null) {
            for (int i = 0; i < mFunctionList.size(); i++) {
                if(playerId.equals(mFunctionList.get(i).player.getID())){
                    selectorList = mFunctionList.get(i).selectorList;
                }
            }
        }
        return selectorList;
    }

    /**
     * Builds one McuDevice per function entry. The first time an entry has no selector, a
     * latest-status request is sent and the entry is marked DUMMY, so later calls do not resend
     * it; the reply updates the selector through storeLatestStatus, which posts
     * onMcuDeviceListChanged if it differs.
     */
    public List<McuDevice> getMcuDevices() {
        MyLog.i(false, TAG, "getMcuDevices start");
        List<McuDevice> mcuDeviceList = new ArrayList<>();

        if (mFunctionList != null) {
            for (int i = 0; i < mFunctionList.size(); i++) {
                final Player player = mFunctionList.get(i).player;

                if(player == null) {
                    continue;
                }

                if(mFunctionList.get(i).selector == null) {
                    McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(player.getID(),
                            new Command.CommandListener<LatestStatus>() {
                                @Override
                                public void onCommandListener(String id, McuWrapperManager.McuControlError error, LatestStatus latestStatus) {
                                    if(latestStatus != null) {
                                        storeLatestStatus(id, latestStatus);
                                    }
                                }
                            }));

                    mFunctionList.get(i).selector = McuSelector.DUMMY;
                }

                McuDevice mcuDevice = new McuDevice(player.getDisplayName());
                mcuDevice.setId(player.getID());
                mcuDevice.setNotifiedMcuSelector(mFunctionList.get(i).selector);
                mcuDevice.setMcuSelectorList(mFunctionList.get(i).selectorList);
                mcuDeviceList.add(mcuDevice);
            }
        }

        MyLog.i(false, TAG, "getMcuDevices end[" + mcuDeviceList.size() + "]");
        return mcuDeviceList;
    }

    /**
     * One AllPlayDevice per zone, named from all its players. The id is the lead player's id or,
     * without a lead, the first slave's; zones with neither are skipped. getZone, getIDFromZone
     * and getFollowZone use the same id rule.
     */
    public List<AllPlayDevice> getAllPlayDevice() {
        MyLog.i(false, TAG, "getAllPlayDevice start");

        if (mPlayerManager == null) {
            return new ArrayList<>();
        }
        // PlayerManager にプレイヤーを持つ Zone からデバイス情報を構築して返却する。
        List<AllPlayDevice> deviceList = new ArrayList<>();
        List<Zone> zoneList = mPlayerManager.getAvailableZones();
        for (int i = 0; i < zoneList.size(); i++) {
            Zone zone = zoneList.get(i);

            final String id;
            if(zone.getLeadPlayer() == null) {
                List<Player> list = zone.getSlavePlayers();
                if(list == null || list.isEmpty()) {
                    continue;
                }
                id = list.get(0).getID();
            } else {
                final Player player = zone.getLeadPlayer();
                if(player == null) {
                    continue;
                }
                id = player.getID();
            }

            String devName = AllPlayUtil.getConcatPlayersName(zone);
            AllPlayDevice device = new AllPlayDevice(devName);
            device.setId(id);
            deviceList.add(device);
        }

        MyLog.i(false, TAG, "getAllPlayDevice end[" + deviceList.size() + "]");
        return deviceList;
    }

    /**
     * Registration is idempotent; removeListener likewise ignores listeners not present.
     */
    public void addListener(McuPlayerManagerListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(McuPlayerManagerListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    public void addAllPlayPlayerListener(AllPlayPlayerListener listener) {
        if (! mAllPlayPlayerListenerList.contains(listener)) {
            mAllPlayPlayerListenerList.add(listener);
        }
    }

    public void removeAllPlayPlayerListener(AllPlayPlayerListener listener) {
        if (mAllPlayPlayerListenerList.contains(listener)) {
            mAllPlayPlayerListenerList.remove(listener);
        }
    }

    // メインIF
    private void onFunctionListChanged() {
        // The listener list is read when the runnable runs, not when it is posted, so a listener
        // added in between is also notified.
        MyLog.i(false, TAG, "onFunctionListChanged start");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListenerList.size(); i++) {
                    mListenerList.get(i).onFunctionListChanged();
                }
            }
        });

        MyLog.i(false, TAG, "onFunctionListChanged end");
    }

    /**
     * Posted on mHandler like the other McuPlayerManagerListener events; isReset is passed through
     * unchanged.
     */
    private void onPlayerLost(final String id, final boolean isReset) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListenerList.size(); i++) {
                    mListenerList
                            .get(i)
                            .onPlayerLost(id, isReset);
                }
            }
        });
    }

    private void onMcuDeviceListChanged() {
        MyLog.i(false, TAG, "onMcuDeviceListChanged start");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListenerList.size(); i++) {
                    mListenerList.get(i).onMcuDeviceListChanged();
                }
            }
        });

        MyLog.i(false, TAG, "onMcuDeviceListChanged end");
    }

    private void onAllPlayListChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListenerList.size(); i++) {
                    mListenerList.get(i).onAllPlayListChanged();
                }
            }
        });
    }

    private void onGetFunctionFinished(final String id, final GetFunctionStatus functionStatus) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListenerList.size(); i++) {
                    mListenerList.get(i).onGetFunctionFinished(id, functionStatus);
                }
            }
        });
    }

    // 以下、PlayerManagerListenerの実装(sendOnZone～はPlayerManagerListenerのイベントメソッド)
    // sendXXEventでAllPlayPlayerListenerを実装。また、同様にPlayerManagerのハンドラを通じてハンドリング
    private void sendOnZonePlaybackError(final com.qualcomm.qce.allplay.controllersdk.Zone zone, final int index, final com.qualcomm.qce.allplay.controllersdk.Error error, final String s) {
        // Every sendOn method follows this pattern: post one runnable to mPlayerHandler, which
        // loops over the AllPlayPlayerListeners at run time; with no handler the event is lost.
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZonePlaybackError(zone, index, error, s);
                    }
                }
            });
        }
    }

    private void sendOnZonePlayerStateChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone, final PlayerState playerState) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZonePlayerStateChanged(zone, playerState);
                    }
                }
            });
        }
    }

    private void sendOnZonePlaylistChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone,
                                          final com.qualcomm.qce.allplay.controllersdk.Playlist playlist) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZonePlaylistChanged(zone, playlist);
                    }
                }
            });
        }
    }

    private void sendOnZoneLoopStateChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone,
                                                final com.qualcomm.qce.allplay.controllersdk.LoopMode loopMode) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZoneLoopStateChanged(zone, loopMode);
                    }
                }
            });
        }
    }

    private void sendOnZoneShuffleStateChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone,
                                            final com.qualcomm.qce.allplay.controllersdk.ShuffleMode shuffleMode) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZoneShuffleStateChanged(zone, shuffleMode);
                    }
                }
            });
        }
    }

    private void sendOnPlayerVolumeStateChanged(final com.qualcomm.qce.allplay.controllersdk.Player player, final int vol) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onPlayerVolumeStateChanged(player, vol);
                    }
                }
            });
        }
    }

    private void sendOnPlayerVolumeEnabledChanged(final com.qualcomm.qce.allplay.controllersdk.Player player, final boolean b) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onPlayerVolumeEnabledChanged(player, b);
                    }
                }
            });
        }
    }

    private void sendOnPlayerPartyModeEnabledChanged(final com.qualcomm.qce.allplay.controllersdk.Player player, final boolean b) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onPlayerPartyModeEnabledChanged(player, b);
                    }
                }
            });
        }
    }

    /**
     * Public, so other code can also post a zone-added event to the AllPlayPlayerListeners.
     */
    public void sendOnZoneAdded(final com.qualcomm.qce.allplay.controllersdk.Zone zone) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZoneAdded(zone);
                    }
                }
            });
        }
    }

    public void sendOnZoneRemoved(final com.qualcomm.qce.allplay.controllersdk.Zone zone) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZoneRemoved(zone);
                    }
                }
            });
        }
    }

    public void sendOnZonePlayersListChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onZonePlayersListChanged(zone);
                    }
                }
            });
        }
    }

    public void sendOnZoneIDChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone, final String oldZoneID) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)

                                .onZoneIDChanged(zone, oldZoneID);
                    }
                }
            });
        }
    }

    public void sendOnDeviceRemoved(
            final com.qualcomm.qce.allplay.controllersdk.Device device) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAllPlayPlayerListenerList.size(); i++) {
                        mAllPlayPlayerListenerList.get(i)
                                .onDeviceRemoved(device);
                    }
                }
            });
        }
    }

    public void  addUpdateBatteryListener(UpdateBatteryListener listener) {
        if (! mUpdateBatteryListenerList.contains(listener)) {
            mUpdateBatteryListenerList.add(listener);
        }
    }

    public void  removeUpdateBatteryListener(UpdateBatteryListener listener) {
        if (mUpdateBatteryListenerList.contains(listener)) {
            mUpdateBatteryListenerList.remove(listener);
        }
    }

    /**
     * power and level reach the listeners exactly as passed; the SDK callback supplies the
     * inverted DC flag and its error value.
     */
    private void onUpdateDeviceBattery(final com.qualcomm.qce.allplay.controllersdk.Device device, final boolean power, final int level) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mUpdateBatteryListenerList.size(); i++) {
                        mUpdateBatteryListenerList.get(i).onUpdateDeviceBattery(device, power, level);
                    }
                }
            });
        }
    }

    /**
     * Posted on mPlayerHandler, so it runs before any AllPlayPlayerListener event posted after it.
     */
    private void changeBatteryIcon(final com.qualcomm.qce.allplay.controllersdk.Device device) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mUpdateBatteryListenerList.size(); i++) {
                        mUpdateBatteryListenerList.get(i).changeBatteryIcon(device);
                    }
                }
            });
        }
    }

    /**
     * Tells battery listeners to start checking a newly added device; posted like the other
     * battery events.
     */
    private void startCheckDeviceBattery(final com.qualcomm.qce.allplay.controllersdk.Device device) {
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mUpdateBatteryListenerList.size(); i++) {
                        mUpdateBatteryListenerList.get(i).startCheckDeviceBattery(device);
                    }
                }
            });
        }
    }
    // 以上ここまで

    // alplay.PlayerManager用
    public void setAllPlayMcuManagerHandler(Handler handler) {
        // Paired with setAllPlayMcuManagerListener; the state-change forward happens only while
        // this handler is non-null.
        this.mAllPlayMcuManagerHandler = handler;
    }

    // alplay.PlayerManager用
    public void setAllPlayMcuManagerListener(final AllPlayMcuManagerListener listener) {
        this.mAllPlayMcuManagerListener = listener;
    }

    // alplay.PlayerManager用
    private void sendAllPlayMcuManagerOnZonePlayerStateChanged(final com.qualcomm.qce.allplay.controllersdk.Zone zone, final PlayerState playerState) {
        // The handler is only a gate; the listener runs synchronously on the SDK callback thread.
        if (mAllPlayMcuManagerHandler != null) {
            mAllPlayMcuManagerListener.onZonePlayerStateChanged(zone, playerState);
        }
    }

    /**
     * Matches by player id; relies on every Function holding a non-null player, which holds for
     * entries created by the capability callback.
     */
    private boolean isRegisteredPlayer(final Player player) {
        final String id = player.getID();
        if (mFunctionList != null) {
            for (int i = 0; i < mFunctionList.size(); i++) {
                if (id.equals(mFunctionList.get(i).player.getID())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Iterates backwards so removing index i does not shift the entries still to be checked;
     * removes every entry with this player's id.
     */
    private void removeFunctionList(Player player) {
        String id = player.getID();
        if (mFunctionList != null) {
            for (int i = mFunctionList.size() - 1; i >= 0; i--) {
                if (id.equals(mFunctionList.get(i).player.getID())) {
                    mFunctionList.remove(i);
                }
            }
        }
    }

    /**
     * refreshPlayerList runs on a new thread so the caller is not held up; changes then reach this
     * class through the controller event callbacks.
     */
    public void startSearch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlayerManager != null) {
                    mPlayerManager.refreshPlayerList();
                }
            }
        }).start();
    }

    public void stopSearch() {

    }

    /**
     * Reconciles mFunctionList with the SDK's current players. For players A, B, C and entries for
     * A and D, it sends GetFunction to B and C, removes D, and posts both change notifications.
     * Players whose replies never produce an entry are queried again on every refresh.
     */
    private void refreshFunctionList() {
        MyLog.i(false, TAG, "refreshFunctionList start");

        if (mFunctionList == null) {
            MyLog.i(false, TAG, "refreshFunctionList end[mFunctionList == null]");
            return;
        }

        if (mPlayerManager == null) {
            MyLog.i(false, TAG, "mPlayerManager == null");
            return;
        }

        boolean isChanged = false;
        List<Player> playerList = mPlayerManager.getAllPlayers();
        List<String> currentIds = new ArrayList<>();
        for (int i = 0; i < playerList.size(); i++) {
            String id = playerList.get(i).getID();
            currentIds.add(id);
            if (!isRegisteredPlayer(playerList.get(i))) {
                mGetFunctionIdList.add(playerList.get(i).getID());

                MyLog.i(false, TAG, "playerId : " + id);
                McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(id, mResGetFunctionStatus));

                isChanged = true;
            }
        }

        // Ids of players no longer present are dropped, so a player that returns fires
        // onGetFunctionFinished again.
        mGetFunctionPlayerIdList.retainAll(currentIds);

        // Backwards over entries so removals do not disturb the indices still to be visited.
        for (int i = mFunctionList.size() - 1; i >= 0; i--) {
            String id = mFunctionList.get(i).player.getID();
            boolean flag = false;
            for (int j = 0; j < playerList.size(); j++) {
                if (id.equals(playerList.get(j).getID())) {
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                mGetFunctionPlayerIdList.remove(mFunctionList.get(i).player.getID());

                // remove
                removeFunctionList(mFunctionList.get(i).player);
                isChanged = true;
            }
        }

        // Notifications go out only if a query was sent or an entry removed.
        if (isChanged) {
            onFunctionListChanged();
            onMcuDeviceListChanged();
        }

        MyLog.i(false, TAG, "refreshFunctionList end");
    }

    private void postMatchedLostPlayer(final String id) {
        // Session loss always reports isReset as false.
        onPlayerLost(id, false);
    }

    /**
     * Returns null, not an empty list, when the zone is null or has no non-null players.
     */
    public List<String> getPlayerIdList(Zone zone) {
        if(zone != null) {
            List<String> list = new ArrayList<>();
            for(Player player : zone.getPlayers()){
                if(player == null) {
                    continue;
                }
                list.add(player.getID());
            }
            if(list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * Checks every player in each zone via getPlayerIdList; a null zone in the list ends the
     * search with null instead of skipping to the next zone.
     */
    public Zone getZoneFromPlayerId(String playerId) {

        if(playerId == null) {
            return null;
        }

        if(mPlayerManager == null) {
            return null;
        }

        List<Zone> zoneList = mPlayerManager.getAvailableZones();
        if(zoneList == null || zoneList.isEmpty()) {
            return null;
        }

        for(Zone zone : zoneList){
            if(zone == null){
                return null;
            } else {
                List<String> allPlayerIdList = getPlayerIdList(zone);
                if(allPlayerIdList != null && allPlayerIdList.contains(playerId)) {
                    return zone;
                }
            }
        }

        return null;
    }

    /**
     * Matches zoneId against the lead player's id, or the first slave's when there is no lead; an
     * empty zoneId returns null without touching the SDK.
     */
    public Zone getZone(String zoneId) {

        if(TextUtils.isEmpty(zoneId)) {
            return null;
        }

        if(mPlayerManager == null) {
            return null;
        }

        List<Zone> zoneList = mPlayerManager.getAvailableZones();
        if(zoneList == null || zoneList.isEmpty()) {
            return null;
        }

        for(Zone zone : zoneList){
            final String id;
            if(zone.getLeadPlayer() == null){
                List<Player> list = zone.getSlavePlayers();
                if(list == null || list.isEmpty()) {
                    continue;
                }
                id = list.get(0).getID();
            } else {
                final Player player = zone.getLeadPlayer();
                // A null lead maps to an empty id, which cannot equal the non-empty zoneId checked
                // above.
                id = (player != null) ? player.getID() : "";
            }

            if(zoneId.equals(id)) {
                return zone;
            }
        }

        return null;
    }

    /**
     * Same id rule as getZone; returns an empty string, not null, for a null zone or one with no
     * lead and no slaves.
     */
    public String getIDFromZone(Zone zone) {
        String id = "";

        if(zone == null) {
            return id;
        }

        if(zone.getLeadPlayer() == null) {
            List<Player> list = zone.getSlavePlayers();
            if(list == null || list.isEmpty()) {
            } else {
                id = list.get(0).getID();
            }
        } else {
            final Player player = zone.getLeadPlayer();
            if(player == null) {
            } else {
                id = player.getID();
            }
        }
        return id;
    }

    /* プレイヤーIDがリーダーまたはスレーブとして属する Zone を取得する */
    public Zone getFollowZone(String playerId) {
        if(TextUtils.isEmpty(playerId)) {
            return null;
        }

        if(mPlayerManager == null) {
            MyLog.i(false, TAG, "mPlayerManager == null");
            return null;
        }

        List<Zone> zoneList = mPlayerManager.getAvailableZones();
        if(zoneList == null || zoneList.isEmpty()) {
            return null;
        }

        for(Zone zone : zoneList){
            final String id;
            if(zone.getLeadPlayer() == null) {
                List<Player> list = zone.getSlavePlayers();
                if(list == null || list.isEmpty()) {
                    continue;
                }
                id = list.get(0).getID();
            } else {
                final Player player = zone.getLeadPlayer();
                if(player == null) {
                    continue;
                }
                id = player.getID();
            }

            if(playerId.equals(id)) {
                return zone;
            } else {
                List<Player> slaveList = zone.getSlavePlayers();
                if(slaveList == null || slaveList.size() <= 0) {
                    // nothing
                } else {
                    int count = slaveList.size();
                    for(int i = 0; i < count; i++){
                        if(playerId.equals(slaveList.get(i).getID())) {
                            return zone;
                        }
                    }
                }
            }
        }

        return null;
    }

    /*
      ID を用いてAllPlay Deviceを取得する
     */
    public com.qualcomm.qce.allplay.controllersdk.Device getAllplayDevice(String id) {
        if(id == null) {
            return null;
        }

        if(mPlayerManager == null) {
            MyLog.i(false, TAG, "mPlayerManager == null");
            return null;
        }

        List<com.qualcomm.qce.allplay.controllersdk.Device> deviceList = mPlayerManager.getAllDevices();
        for(com.qualcomm.qce.allplay.controllersdk.Device device : deviceList){
            if(device == null) {
                return null;
            }

            final String devId = device.getID();
            if(!TextUtils.isEmpty(devId) && devId.equals(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Picks the address for the device's active interface; any other interface, or a null device,
     * yields an empty string.
     */
    public String getAllPlayerDeviceIPAddress(com.qualcomm.qce.allplay.controllersdk.Device device){

        if(device == null) {
            return "";
        }

        final NetworkInterface network = device.getNetworkInterface();
        if(network == NetworkInterface.ETHERNET) {
            return device.getEthernetIPAddress();
        } else if(network == NetworkInterface.WIFI) {
            return device.getWifiIPAddress();
        } else {
            return "";
        }
    }

    /**
     * Linear search over all players; a null entry in the SDK list ends the search with null.
     */
    public Player getPlayer(String playerId) {

        if (playerId == null || playerId.equals("")) {
            return null;
        }

        if(mPlayerManager == null) {
            MyLog.i(false, TAG, "mPlayerManager == null");
            return null;
        }

        List<Player> playerList = mPlayerManager.getAllPlayers();
        for(Player player : playerList){
            if(player == null){
                return null;
            }

            final String id = player.getID();
            if(id.equals(playerId)){
                return player;
            }
        }

        return null;
    }

    /*
      再送の場合はこちら
     */
    public void createRetransmitZone(String playerId, String zoneId) {

        if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(zoneId)){
            return;
        }

        if(playerId.equals(zoneId)){
            return;
        }

        final Player player = getPlayer(playerId);
        if(player == null) {
            return;
        }

        final Zone zone = getZone(zoneId);
        if(zone == null) {
            return;
        }

        ArrayList<Player> slaves = new ArrayList<>();
        List<Player> players = zone.getPlayers();
        if(players != null){
            for(Player slave : players){
                if(playerId.equals(slave.getID())){
                    continue;
                }
                slaves.add(slave);
            }

            if(mPlayerManager != null){
                mPlayerManager.createZone(player, slaves);
            }
        }
    }

    /**
     * Returns the mapped icon when the stored index is below 10. Otherwise it maps the id to
     * mIconCnt and returns the first icon for this call only. With mIconCnt at 9, a new id maps to
     * 9 and the counter wraps to 0; the next call returns mIconList[9].
     */
    public int getAllplayIconId(String playerId) {
        if(TextUtils.isEmpty(playerId)) {
            return R.drawable.pms_m001_14_001_001_spk1_h;
        }

        if(mIconColorMap == null) {
            return R.drawable.pms_m001_14_001_001_spk1_h;
        }

        // 受信アイコンはすでについているかもしれないので、mIconList.get()取得する
        if(mIconColorMap.containsKey(playerId) && (mIconColorMap.get(playerId) < mIconList.length)) {
            return mIconList[mIconColorMap.get(playerId)];
        } else {
            mIconColorMap.put(playerId, mIconCnt);
            mIconCnt++;
            if(mIconCnt >= mIconList.length){
                mIconCnt = 0;
            }
        }
        return R.drawable.pms_m001_14_001_001_spk1_h;
    }

    // 接続したときに動く。
    private void setAllplayIconId(Zone zone) {

        if(zone == null) {
            return;
        }

        if(mIconColorMap == null){
            return;
        }

        String playerId = "";

        Player leadPlayer = zone.getLeadPlayer();
        if(leadPlayer != null) {

            playerId = leadPlayer.getID();
            if(!TextUtils.isEmpty(playerId)) {
                if(!mIconColorMap.containsKey(playerId)) {
                    mIconColorMap.put(playerId, mIconCnt);
                    mIconCnt++;
                    if(mIconCnt >= mIconList.length){
                        mIconCnt = 0;
                    }
                }
            }
        }

        // StereoやSurroundを組んでいたら、アイコン2つ以上使う場合があるのでこちらも
        List<Player> slavePlayerList = zone.getSlavePlayers();
        if(slavePlayerList != null) {
            for(Player s : slavePlayerList) {
                if(s != null) {
                    playerId = s.getID();
                } else {
                    continue;
                }

                if(TextUtils.isEmpty(playerId)) {
                    continue;
                }

                if(!mIconColorMap.containsKey(playerId)) {
                    mIconColorMap.put(playerId, mIconCnt);
                    mIconCnt++;
                    if(mIconCnt >= mIconList.length){
                        mIconCnt = 0;
                    }
                }
            }
        }
    }

    /**
     * Only ids that already have an icon are changed, and index is stored as given; an index of 10
     * or more is treated as missing by getAllplayIconId, which then assigns a fresh one.
     */
    public void replaceAllplayIconId(String playerId, int index) {
        if(!TextUtils.isEmpty(playerId)) {
            if(mIconColorMap != null) {
                if(mIconColorMap.containsKey(playerId)) {
                    mIconColorMap.put(playerId, index);
                }
            }
        }
    }

    /**
     * Ends a model lookup: clears the in-flight mark, then hands the result to call, or, with no
     * callback, posts both list notifications on success and nothing on failure. After release it
     * returns without calling back.
     */
    private void resultModelName(ResultGetModelName call, final int err, final Model model, final String name, final String id) {
        MyLog.i(false, TAG, "resultModelName start[" + call + "][" + err + "][" + model + "]");

        if(mProcFunc == null) {
            return;
        }
        mProcFunc.remove(id);

        if(call != null) {
            call.result(err, model, name, id);
        } else {
            if(err == 0) {
                onMcuDeviceListChanged();
                onAllPlayListChanged();
            }
        }

        MyLog.i(false, TAG, "resultModelName end");
    }

    /**
     * Maps the reported number to a Model; for example a reply of 7 caches ALL30T. None is
     * reported with err 0 but not cached, so a later lookup asks again. A failed command reports
     * err 1.
     */
    private void getModelNameByModelNumber(final String id, final ResultGetModelName call) {
        // スレッドは呼び出し元で
        McuWrapperManager.getInstance().sendCommand(
                new GetModelNumberCommand(id, new Command.CommandListener<Integer>() {
                    @Override
                    public void onCommandListener(String id,
                                                  McuWrapperManager.McuControlError error, Integer status) {
                        if (error != McuWrapperManager.McuControlError.NONE) {
                            resultModelName(call, 1, Model.None, "AllPlay Speaker", id);
                            return ;
                        }

                        Model model = Model.getEnumModel(status.intValue());
                        if(model != Model.None) {
                            if(mModelName == null) {
                                MyLog.e(false, TAG, "@@@@ mModelName == null @@@");
                                // After release the lookup ends here without a result, so call is
                                // not invoked.
                                return ;
                            }
                            mModelName.put(id, model);
                        }

                        resultModelName(call, 0, model, model.getModelName(), id);
                    }
                })
        );
    }

    /**
     * Infers the model from function flags and selector capabilities: surround-main with AUX gives
     * ALL30T, surround-main without AUX gives ALL70T, clock-timer gives ALL2, a PC selector gives
     * PMX100, and anything else gives ALL5CD. status is read now, before the command is sent.
     */
    private void getModelName(String id, GetFunctionStatus status, ResultGetModelName call) {
        final boolean isSubMain =  status.isFunctionSurroundMain();
        final boolean isClockTimer = status.isFunctionClockTimer();

        MyLog.e(false, TAG, "@@@@@@@@@@@@@@@@@@@@@@");
        // スレッドは呼び出し元で
        McuWrapperManager.getInstance().sendCommand(
                new GetSelectorCapabilityCommand(id,
                        new Command.CommandListener<SelectorCapabilityStatus>() {
                            @Override
                            public void onCommandListener(String id, McuWrapperManager.McuControlError error,
                                                          SelectorCapabilityStatus selectorCapabilityStatus) {

                                if(mModelName == null) {
                                    MyLog.e(false, TAG, "@@@@ mModelName == null @@@");
                                    return ;
                                }

                                if (error != McuWrapperManager.McuControlError.NONE) {
                                    resultModelName(call, 1, Model.None, "AllPlay Speaker", id);
                                    return ;
                                }

                                boolean aux = selectorCapabilityStatus.isSelectorAUX();
                                boolean pc = selectorCapabilityStatus.isSelectorPc();

                                if (isSubMain) {
                                    // メイン(ALL30T, ALL70T)かつ サラウンドスピーカー(ALL30T, ALL70T)だった場合
                                    if (aux) {
                                        mModelName.put(id, Model.ALL30T);
                                        resultModelName(call, 0, Model.ALL30T, Model.ALL30T.getModelName(), id);
                                    } else {
                                        mModelName.put(id, Model.ALL70T);
                                        resultModelName(call, 0, Model.ALL70T, Model.ALL70T.getModelName(), id);
                                    }
                                }
                                // ALL2
                                else if (isClockTimer) {
                                    mModelName.put(id, Model.ALL2);
                                    resultModelName(call, 0, Model.ALL2, Model.ALL2.getModelName(), id);
                                } else {
                                    if(pc) {
                                        mModelName.put(id, Model.PMX100);
                                        resultModelName(call, 0, Model.PMX100, Model.PMX100.getModelName(), id);
                                    } else {
                                        mModelName.put(id, Model.ALL5CD);
                                        resultModelName(call, 0, Model.ALL5CD, Model.ALL5CD.getModelName(), id);
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Synchronous name lookup. A cached model returns its name and leaves the retry set; otherwise
     * the id is queued, the retry timer started if idle, and the generic label returned. Each tick
     * re-runs getModelName(id, null) for every queued id, so a queued id keeps being re-reported
     * until this method is called for it again.
     */
    public String getModelName(String id) {

        MyLog.i(false, TAG, "getModelName start");

        if(mModelName == null) {
            return Model.None.getModelName();
        }
        if(mProcFuncTimer == null) {
            return Model.None.getModelName();
        }

        if (mModelName.containsKey(id)) {
            MyLog.i(false, TAG, "getModelName end[ok]");
            mProcFuncTimer.remove(id);
            return mModelName.get(id).getModelName();
        }

        // 取得されていなかったら取得コマンドを送信(コマンドでリターンのチェック)
        if (!mProcFuncTimer.contains(id)) {
            mProcFuncTimer.add(id);
        }

        if (mTimerGetModelName == null) {
            mTimerGetModelName = new Timer();
            mTimerGetModelName.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; the set is copied to an array before the lookups
                    // run.
                    if(mProcFuncTimer != null && (mProcFuncTimer.size() > 0)) {
                        String[] idx = mProcFuncTimer.toArray(new String[mProcFuncTimer.size()]);
                        for (String s : idx) {
                            getModelName(s, null);
                        }
                    } else {
                        if(mTimerGetModelName != null) {
                            mTimerGetModelName.cancel();
                            mTimerGetModelName.purge();
                            mTimerGetModelName = null;
                        }
                    }
                }
            }, 0, 5000);
        }

        MyLog.i(false, TAG, "getModelName end");
        return Model.None.getModelName();
    }

    /**
     * A cached model is reported at once on the caller's thread. A lookup already in flight gets a
     * provisional None with err 0 and starts nothing new. Otherwise a new thread sends GetFunction
     * and decides the model from the reply, by firmware suffix, model number, capabilities, or
     * ALL1C as the default.
     */
    public void getModelName(final String playerId, final ResultGetModelName call) {

        MyLog.i(false, TAG, "getModelName start [main]");

        if(mModelName == null) {
            return;
        }

        if(mProcFunc == null) {
            return;
        }

        if (mModelName.containsKey(playerId)) {
            resultModelName(call, 0, mModelName.get(playerId), mModelName.get(playerId).getModelName(), playerId);
            return;

        } else {
            if(mProcFunc.contains(playerId)){
                if(call != null){
                    call.result(0, Model.None, "AllPlay Speaker", playerId);
                }
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(false, TAG, "playerId : " + playerId);

                    // An empty id fails with err 1 before anything is marked in flight.
                    if(TextUtils.isEmpty(playerId)){
                        resultModelName(call, 1, Model.None,"AllPlay Speaker", playerId);
                        return;
                    }

                    if(mModelName == null) {
                        return;
                    }

                    if(mProcFunc == null) {
                        return;
                    }

                    // Checked again on the worker thread because another lookup may have cached
                    // the model since the caller checked.
                    if(mModelName.containsKey(playerId)) {
                        resultModelName(call, 0, mModelName.get(playerId), mModelName.get(playerId).getModelName(), playerId);
                        return;
                    }
                    // Marked in flight just before sending; resultModelName clears the mark
                    // whatever the outcome.
                    mProcFunc.add(playerId);
                    McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(playerId,
                            new Command.CommandListener<GetFunctionStatus>() {
                                @Override
                                public void onCommandListener(String id, McuWrapperManager.McuControlError error, GetFunctionStatus status) {
                                    if(mModelName == null) {
                                        return;
                                    }

                                    if(mProcFunc == null) {
                                        return;
                                    }

                                    if (error != McuWrapperManager.McuControlError.NONE) {
                                        // 未対応 AllPlay端末に対してはファームウェアの世代から判断する
                                        if (error == McuWrapperManager.McuControlError.UN_SUPPORTED) {
                                            com.qualcomm.qce.allplay.controllersdk.Device allplayDevice = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(id);
                                            if(allplayDevice == null) {
                                                resultModelName(call, 1, Model.None, "AllPlay Speaker", id);
                                                return ;
                                            }

                                            String fv = allplayDevice.getFirmwareVersion();
                                            if(TextUtils.isEmpty(fv)) {
                                                resultModelName(call, 1,  Model.None, "AllPlay Speaker", id);
                                                return ;
                                            }
                                            MyLog.i(false, TAG,"FirmwareVersion : "+fv);

                                            boolean isValidation = false;
                                            for (String s : sFVerModelName) {
                                                if (fv.endsWith(s)) {
                                                    // ALL1C確定
                                                    mModelName.put(id, Model.ALL1C);

                                                    resultModelName(call, 0, Model.ALL1C, Model.ALL1C.getModelName(), id);

                                                    isValidation = true;
                                                    break;
                                                }
                                            }

                                            // None is cached for unsupported devices with no
                                            // matching suffix, so later lookups answer from the
                                            // cache instead of querying again.
                                            if(!isValidation) {
                                                mModelName.put(id, Model.None);

                                                resultModelName(call, 0, Model.None, Model.None.getModelName(), id);
                                            }
                                            return ;
                                        }

                                        // Other errors fail with err 1 and store the reply's
                                        // status only if none is held yet, so an earlier
                                        // successful status is not overwritten.
                                        resultModelName(call, 1,  Model.None,"AllPlay Speaker", id);

                                        if (!mFunctionStatusMap.containsKey(id)) {
                                            mFunctionStatusMap.put(id, status);
                                        }
                                        return ;
                                    }

                                    // Another path may have cached the model while this command
                                    // was pending.
                                    if (mModelName.containsKey(id)) {
                                        resultModelName(call, 0, mModelName.get(id), mModelName.get(id).getModelName(), id);
                                        return ;
                                    }

                                    if (status.isFunctionModelNumber()) {
                                        getModelNameByModelNumber(id, call);
                                        return ;
                                    }

                                    if(status.isFunctionReStreaming()){
                                        getModelName(id, status, call);
                                        return ;
                                    }

                                    // A player with neither the model-number nor the re-streaming
                                    // function is taken to be ALL1C.
                                    mModelName.put(id, Model.ALL1C);
                                    resultModelName(call, 0, Model.ALL1C, Model.ALL1C.getModelName(), id);

                                    return ;
                                }
                            }
                    ));
                }
            }).start();
        }

        MyLog.i(false, TAG, "getModelName end");
    }

    /**
     * Returns None for an empty id, before initialize, after release, or for an id not yet
     * resolved.
     */
    public Model getModel(String playerId) {
        if(TextUtils.isEmpty(playerId)) {
            return Model.None;
        }

        if(mModelName == null) {
            return Model.None;
        }

        if(mModelName.containsKey(playerId)) {
            return mModelName.get(playerId);
        }

        return Model.None;
    }

    /**
     * Null when no GetFunction reply is stored for the id or after release.
     */
    public GetFunctionStatus getFunctionStatus(String playerId) {
        if(mFunctionStatusMap != null && mFunctionStatusMap.containsKey(playerId)){
            return mFunctionStatusMap.get(playerId);
        }
        return null;
    }

    /**
     * A null player is reported as failed at once on the caller's thread. Otherwise the device is
     * resolved on the caller's thread, the SDK update call runs on a new thread, and the result is
     * posted back through a Handler built here, which needs a Looper on the calling thread. With
     * no callback the outcome is not reported.
     */
    public void updateFirmware(final Player player, final FirmwareUpdateCallback callback) {

        if(player == null) {
            if(callback != null) {
                callback.updateFinished(false, player);
            }
            return ;
        }
        final Handler handler = new android.os.Handler();
        final com.qualcomm.qce.allplay.controllersdk.Device device = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(player.getID());
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(device == null) {
                        if(callback != null) {
                            callbackFinished(false, player);
                        }
                        return ;
                    }
                    com.qualcomm.qce.allplay.controllersdk.Error err = device.updateFirmware();
                    if(callback != null) {
                        if(err == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                            callbackFinished(true, player);
                        } else {
                            callbackFinished(false, player);
                        }
                    }
                }

                private void callbackFinished(final boolean update, final Player player2) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.updateFinished(update, player2);
                        }
                    });
                }
            }).start();
        } catch (Exception ex){
            // doNothing
        }
    }

    public void setClockAll() {
        MyLog.v(false, TAG, "setClockAll");

        if(mPlayerManager == null) {
            MyLog.i(false, TAG, "mPlayerManager == null");
            return;
        }

        List<Player> playerList = mPlayerManager.getAllPlayers();
        if(playerList == null || playerList.isEmpty()) {
            return ;
        }

        // The player list is copied before iterating, and null players are skipped.
        ArrayList<Player> slaveList = new ArrayList<>(playerList);
        for(Player player: slaveList){
            if(player == null) {
                continue;
            }
            MyLog.v(false, TAG, "playerName = "+player.getDisplayName()+" id = "+player.getID());
            AllPlayUtil.setClock(player.getID());
        }
    }

    /**
     * A reply is stale when screening was cancelled, no candidate is set, or its id differs from
     * the candidate's.
     */
    private boolean isStop(String id) {
        synchronized (mUpdateTargetList) {
            if (mIsCancel) {
                return true;
            }

            if (mUpdateCandidatePlayer == null) {
                return true;
            }

            if (!mUpdateCandidatePlayer.getID().equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only while screening runs and has not been cancelled. It removes the pending result
     * runnable and clears the candidate, so later replies end through isStop, counting the latch
     * down without adding anything.
     */
    public void cancelGetVersionUpSelection() {
        MyLog.v(false, TAG, "cancelGetVersionUpSelection");

        synchronized (mUpdateTargetList) {
            if(!mIsRunning) {
                return ;
            }

            if(mIsCancel) {
                return ;
            }

            mIsCancel = true;
            mIsRunning = false;
            if(mPerformResultVersionUpSelectionCallbackRunnable != null) {
                mHandler.removeCallbacks(mPerformResultVersionUpSelectionCallbackRunnable);
                mPerformResultVersionUpSelectionCallbackRunnable = null;
            }
            mUpdateCandidatePlayer = null;
        }
    }

    public void saveData() {
        // Persists the current map; it needs mContext and mIconColorMap, so it is valid only
        // between initialize and release.
        new FileIO(mContext).saveAllPlaySpeakerColorMap(mIconColorMap);
    }

    /**
     * Restarts icon numbering and forgets every assignment in memory; the saved copy changes only
     * when saveData runs.
     */
    public void resetData() {
        mIconCnt = 0;
        mIconColorMap.clear();
    }

    /**
     * Updates the first entry for the id. A changed selector posts onMcuDeviceListChanged, while
     * the status is stored every time without a notification.
     */
    private void storeLatestStatus(String id, LatestStatus status) {
        for (Function function : mFunctionList) {
            if (function.player == null
                    || function.player.getID() == null
                    || id == null
                    || !function.player.getID().equals(id)) {
                continue;
            }

            // The raw selector number is converted through McuSelector.getMcuSelector before
            // comparing, so the DUMMY placeholder left by getMcuDevices is replaced on the first
            // reply.
            int selector = status.getSelector();
            if (function.selector != McuSelector.getMcuSelector(selector)) {
                function.selector = McuSelector.getMcuSelector(selector);
                onMcuDeviceListChanged();
            }

            function.status = status.getStatus();
            break;
        }
    }

    /**
     * Starts from AVAILABLE. A stored status of 10 on the player's entry gives RECORDING, and an
     * ALL05 running on battery gives BATTERY_POWERED, which wins when both apply. A player with no
     * entry and no cached ALL05 model stays AVAILABLE.
     */
    public UpdateAvailable testFirmwareUpdateAvailable(String playerId) {
        UpdateAvailable available = UpdateAvailable.AVAILABLE;

        for(Function function : mFunctionList) {
            if (function.player == null
                    || function.player.getID() == null
                    || playerId == null
                    || !function.player.getID().equals(playerId)) {
                continue;
            }

            // ステータス 10 は録音中として扱う
            if(function.status == 10) {
                available = UpdateAvailable.RECORDING;
            }
            break;
        }
        if(mModelName != null){
            Model model = mModelName.get(playerId);
            // The model is matched by display name; ALL05's name is not shared with another
            // constant.
            if(model != null && model.getModelName().equals(Model.ALL05.mModelName)){
                com.qualcomm.qce.allplay.controllersdk.Device allplayDevice = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(playerId);
                if((allplayDevice != null) && allplayDevice.onBatteryPower()){
                    available = UpdateAvailable.BATTERY_POWERED;
                }
            }
        }

        return available;
    }

}
