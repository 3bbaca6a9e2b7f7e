package com.qualcomm.qce.allplay.controllersdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The PlayerManager class is used to manage player discovery,
 * player zones, and player settings.
 */
public class PlayerManager
{
    private static final String TAG = "PlayerManager";

    static
    {
        Log.v(TAG, "Loading Library AllPlayControllerSDK");
        System.loadLibrary("AllPlayControllerSDK");
    }

    private static PlayerManager sInstance = null;

    private IControllerEventListener mControllerEventListener = null;
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private WifiManager.MulticastLock mMulticastLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    private String mUniqueName = null;
    private OnboardingManager mOnboardingManager = null;
    private Object mPasswordObject = new Object();
    private List<Device> mDevicesList = null;
    private boolean mStarted = false;
    private Handler mHandler = null;

    /**
     * PlayerManager class constructor
     */
    PlayerManager(Context context)
    {
        mContext = context;
        // The unique name must be computed here, because it is also the source of mUniqueName used
        // by acquireLock.
        create(getUniqueAppName(context));
        setKeyStorePath(mContext.getFileStreamPath("alljoyn_keystore").getAbsolutePath());
        // Compound operations on this list, such as search-then-add or iteration, lock on the list
        // itself.
        mDevicesList = Collections.synchronizedList(new ArrayList<Device>());
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The handler posts to the main thread whatever thread creates the manager.
        mHandler = new Handler(Looper.getMainLooper());
        // The onboarding manager gets this instance before the constructor returns, and it reports
        // back through addOnboardee, removeOnboardee and the state callbacks.
        mOnboardingManager = OnboardingManager.getInstance(mContext, mWifiManager, this);
    }

    /**
     * Static method that gets singleton instance of the manager class
     *
     * @param context Android app context
     *
     * @return the singleton instance of the class
     */
    public static PlayerManager getInstance(Context context)
    {
        // Only the context from the first call is kept. Contexts passed in later calls are
        // ignored.
        synchronized (PlayerManager.class)
        {
            if (sInstance == null)
            {
                sInstance = new PlayerManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Starts the PlayerManager
     */
    public void start()
    {
        // The Wi-Fi and multicast locks are taken before onboarding and the native manager start,
        // so multicast traffic can be received from the first moment. The started flag is set
        // last.
        acquireLock();
        mOnboardingManager.start();
        startManager();
        mStarted = true;
    }

    /*
     * Locks Wifi
     */
    private void acquireLock()
    {
        // Old locks are released first, so calling this repeatedly, as setStandby(false) can,
        // never stacks acquisitions. Android Wi-Fi locks are reference counted by default and
        // would otherwise need one release per acquire.
        releaseLock();
        if (mWifiManager != null)
        {
            // mUniqueName was set by getUniqueAppName in the constructor, so the lock tags are
            // "<package>-<device id>.wifiLock" and ".multicastLock".
            mWifiLock = mWifiManager.createWifiLock(mUniqueName + ".wifiLock");
            // we want the app to keep its connection to the router
            mWifiLock.acquire();

            // we want to send and receive multicast messages
            mMulticastLock = mWifiManager.createMulticastLock(mUniqueName + ".multicastLock");
            mMulticastLock.acquire();
        }
    }

    /*
     * Release locks
     */
    private void releaseLock()
    {
        if (mWifiLock != null)
        {
            mWifiLock.release();
            mWifiLock = null;
        }
        if (mMulticastLock != null)
        {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }

    /**
     * Stops the PlayerManager
     */
    public void stop()
    {
        // stop releases the locks before stopping onboarding and the native manager. After that,
        // setStandby is ignored until start is called again.
        releaseLock();
        mOnboardingManager.stop();
        stopManager();
        mStarted = false;
    }

    /**
     * Releases or re-acquires the Wi-Fi locks while the manager is started.
     *
     * @param standby true to release the locks, false to acquire them again
     */
    public void setStandby(boolean standby)
    {
        // Before start or after stop, standby requests are ignored and no lock is created.
        if (!mStarted)
        {
            return;
        }

        if (standby)
        {
            releaseLock();
        }
        else
        {
            acquireLock();
        }
    }

    /**
     * Check if the SDK is in standby
     *
     * @return true if the standby is enabled
     */
    public boolean isStandby()
    {
        if (!mStarted)
        {
            return false;
        }

        // Standby is inferred from the multicast lock alone. Without a WifiManager no lock is ever
        // created, so a started manager then always reports standby.
        return (mMulticastLock == null);
    }

    /**
     * Checks if start() was called and stop() has not been called since.
     */
    boolean startedByCalls()
    {
        return mStarted;
    }

    /**
     * Starts scanning for and connecting to player devices.
     */
    public void startOnboardingScan()
    {
        mOnboardingManager.startOnboardingScan();
    }

    /**
     * Stops scanning for and connecting to player devices if onboarding has not started.
     */
    public void stopOnboardingScan()
    {
        mOnboardingManager.stopOnboardingScan();
    }

    /**
     * Called by onboarding manager when an onboardee was found.
     */
    void addOnboardee(IOnboardee onboardee)
    {
        if (onboardee == null)
        {
            return;
        }

        ScanInfo scanInfo = onboardee.getScanInfo();
        if (scanInfo == null)
        {
            return;
        }

        // An onboardee on the current SSID is only attached to the single device in the list;
        // any other onboardee is added as a new device unless it is already listed.
        if (scanInfo.SSID.equals(mOnboardingManager.getCurrentSSID()))
        {
            synchronized (mDevicesList)
            {
                if (mDevicesList.size() == 1)
                {
                    Device device = mDevicesList.get(0);
                    // An onboardee already held by the device is kept, and the new one is
                    // discarded.
                    if (device.getOnboardee() == null)
                    {
                        device.setOnboardee(onboardee);
                    }

                    // When the device's held onboardee is not connected, that held onboardee, not
                    // the one passed in, is handed to the onboarding manager.
                    if (!device.getOnboardee().isConnected())
                    {
                        mOnboardingManager.setConnectedOnboardee(device.getOnboardee());
                    }
                }
            }
        }
        else
        {
            // The passed onboardee is marked disconnected even when the SSID check below returns
            // it as a repeat.
            onboardee.setConnectionState(ConnectionState.DISCONNECTED);
            Device device = null;
            synchronized (mDevicesList)
            {
                for (Device containedDevice : mDevicesList)
                {
                    if (containedDevice == null)
                    {
                        continue;
                    }
                    IOnboardee containedOnboardee = containedDevice.getOnboardee();
                    if (containedOnboardee == null)
                    {
                        continue;
                    }
                    ScanInfo containedOnboardeeScanInfo = containedOnboardee.getScanInfo();
                    if (containedOnboardeeScanInfo == null)
                    {
                        continue;
                    }
                    // Found an onboardee with same SSID, must be a repeat call
                    if (scanInfo.SSID.equals(containedOnboardeeScanInfo.SSID))
                    {
                        return;
                    }
                }
                device = new Device(onboardee);
                mDevicesList.add(device);
            }
            // The listener is called after the list lock is released. onDeviceAdded locks this
            // manager, and connectionStateChanged and onDeviceRemoved take this manager's lock
            // before the list lock. Holding the list lock here would reverse that order and could
            // deadlock.
            onDeviceAdded(device);
        }
    }

    /**
     * Called by onboarding manager when an onboardee is gone.
     */
    void removeOnboardee(IOnboardee onboardee)
    {
        if (onboardee == null)
        {
            return;
        }

        ScanInfo scanInfo = onboardee.getScanInfo();
        if (scanInfo == null)
        {
            return;
        }

        Log.e(TAG, "[removeOnboardee] SSID=" + scanInfo.SSID);


        Device removedDevice = null;
        synchronized (mDevicesList)
        {
            int index = -1;
            for (int i = 0; i < mDevicesList.size(); i++)
            {
                Device device = mDevicesList.get(i);
                if (device == null)
                {
                    continue;
                }
                IOnboardee containedOnboardee = device.getOnboardee();
                if (containedOnboardee == null)
                {
                    continue;
                }
                ScanInfo containedOnboardeeScanInfo = containedOnboardee.getScanInfo();
                if (containedOnboardeeScanInfo == null)
                {
                    continue;
                }
                // Found an onboardee with same SSID as to-be-removed onboardee
                if (containedOnboardeeScanInfo.SSID.equals(scanInfo.SSID))
                {
                    // keep a device on the current SSID that still has a valid connection
                    if (containedOnboardeeScanInfo.SSID.equals(mOnboardingManager.getCurrentSSID())
                        && device.hasValidConnection())
                    {
                        break;
                    }
                    // The state checked and reset is that of the passed onboardee, not the one
                    // held by the device. The listener hears WIFI_OFF instead of DISCONNECTED when
                    // Wi-Fi is disabled.
                    if (onboardee.getConnectionState() == ConnectionState.CONNECTING
                        || onboardee.getConnectionState() == ConnectionState.CONNECTED)
                    {
                        onboardee.setConnectionState(ConnectionState.DISCONNECTED);

                        IControllerEventListener listener = mControllerEventListener;
                        if (listener != null)
                        {
                            listener.onDeviceConnectionStateChanged(device,
                                (mWifiManager.isWifiEnabled()) ?
                                    ConnectionState.DISCONNECTED : ConnectionState.WIFI_OFF);
                        }
                    }
                    // A device with a valid connection stays listed and only loses its onboardee.
                    // Any other device is removed by index after the loop, so removal never
                    // happens while the list is being walked.
                    if (device.hasValidConnection())
                    {
                        device.setOnboardee(null);
                    }
                    else
                    {
                        index = i;
                        removedDevice = device;
                    }
                    break;
                }
            }
            // An index of -1 means nothing matched or the device was kept.
            if (index >= 0)
            {
                mDevicesList.remove(index);
            }
        }

        if (removedDevice != null)
        {
            // The device has already left the list. It is reported outside the list lock for the
            // same lock-order reason as in addOnboardee.
            onOnboardeeDeviceRemoved(removedDevice);
        }
    }

    /**
     * Called by onboarding manager when the connection state of an onboardee changed.
     */
    synchronized void connectionStateChanged(IOnboardee onboardee, ConnectionState
        connectionState)
    {
        Log.e(TAG, "[connectionStateChanged] connectionState=" + connectionState);

        if ((onboardee == null) || (onboardee.getScanInfo() == null))
        {
            return;
        }

        Device deviceChanged = null;
        synchronized (mDevicesList)
        {
            for (int i = 0; i < mDevicesList.size(); i++)
            {
                Device device = mDevicesList.get(i);
                if (device == null)
                {
                    continue;
                }
                IOnboardee containedOnboardee = device.getOnboardee();
                if (containedOnboardee == null)
                {
                    continue;
                }
                ScanInfo containedOnboardeeScanInfo = containedOnboardee.getScanInfo();
                if (containedOnboardeeScanInfo == null)
                {
                    continue;
                }
                // Found the device holding an onboardee with the same SSID
                if (containedOnboardeeScanInfo.SSID.equals(onboardee.getScanInfo().SSID))
                {
                    // Timeouts and connecting errors are stored on the onboardee as DISCONNECTED.
                    // The listener still receives the original state below.
                    if (connectionState == ConnectionState.CONNECTING_TIMEOUT
                        || connectionState == ConnectionState.DISCOVERING_DEVICE_TIMEOUT
                        || connectionState == ConnectionState.CONNECTING_ERROR)
                    {
                        onboardee.setConnectionState(ConnectionState.DISCONNECTED);
                    }
                    else
                    {
                        onboardee.setConnectionState(connectionState);
                    }
                    deviceChanged = device;
                    break;
                }
            }
        }

        // The listener field is read twice without a local copy. This stays consistent because
        // setControllerEventListener is synchronized on the same monitor as this method.
        if (deviceChanged != null && mControllerEventListener != null)
        {
            mControllerEventListener.onDeviceConnectionStateChanged(deviceChanged, connectionState);
        }
    }

    /**
     * Called by onboarding manager when the onboarding state of a device changed.
     */
    synchronized void onboardingStateChanged(String deviceID, OnboardingState onboardingState)
    {
        Log.e(TAG, "[onboardingStateChanged] deviceID= " + deviceID + ", onboardingState="
            + onboardingState);
        if (mControllerEventListener != null)
        {
            mControllerEventListener.onOnboardingStateChanged(deviceID, onboardingState);
        }
    }

    void setOnboardingDeviceID(String onboardingDeviceID)
    {
        mOnboardingManager.setOnboardingDeviceID(onboardingDeviceID);
    }

    /**
     * Used to check if the controller SDK has been started.
     *
     * @return true if start() has been called and has not been stopped, else false.
     */
    public boolean isStarted()
    {
        return mStarted;
    }

    /**
     * Sets the event listener used to get notified when various events happen in the SDK.
     * Can be set to null to stop getting events.
     *
     * @param controllerEventListener the listener to use.
     */
    public synchronized void setControllerEventListener(IControllerEventListener
                                                            controllerEventListener)
    {
        this.mControllerEventListener = controllerEventListener;
    }

    /**
     * Gets list of currently available zones.
     *
     * @return list of zones.
     */
    public List<Zone> getAvailableZones()
    {
        // The native call may return null, which gives an empty list. The returned list is always
        // a new copy that callers may change freely.
        List<Zone> ret = new ArrayList<Zone>();

        Zone[] zones = getAvailableZonesArray();
        if (zones != null)
        {
            for (int i = 0; i < zones.length; i++)
            {
                ret.add(zones[i]);
            }
        }

        return ret;
    }

    /**
     * Refreshes the player list.
     */
    public native void refreshPlayerList();

    /**
     * Gets list of players that have party mode enabled.
     *
     * @return list of players.
     */
    public List<Player> getPartyModeEnabledPlayers()
    {
        List<Player> ret = new ArrayList<Player>();

        Player[] players = getPartyModeEnabledPlayersArray();
        if (players != null)
        {
            for (int i = 0; i < players.length; i++)
            {
                ret.add(players[i]);
            }
        }

        return ret;
    }

    /**
     * Gets list of currently available players.
     *
     * @return list of players.
     */
    public List<Player> getAllPlayers()
    {
        List<Player> ret = new ArrayList<Player>();

        Player[] players = getAllPlayersArray();
        if (players != null)
        {
            for (int i = 0; i < players.length; i++)
            {
                ret.add(players[i]);
            }
        }

        return ret;
    }

    /**
     * Gets list of currently available device.
     *
     * @return sorted list of devices.
     */
    public List<Device> getAllDevices()
    {
        synchronized (mDevicesList)
        {
            // The shared list is sorted in place and the live synchronized list itself is
            // returned, not a copy. Callers see later additions and removals and must lock on the
            // list while iterating it. Device must be Comparable.
            Collections.sort(mDevicesList);
            return mDevicesList;
        }
    }

    /**
     * Creates a new player zone.
     *
     * @param leadPlayer the player to make the group leader.
     * @param players the list of players to add in addition to leader.
     *
     * @return error code.
     */
    public Error createZone(Player leadPlayer, List<Player> players)
    {
        Player[] playerArray = convertToPlayerArray(players);
        return createZoneWithLead(leadPlayer, playerArray);
    }

    /**
     * Creates a new player zone.
     *
     * @param players the list of players to add in the zone.
     *                One of the player in the list will be selected to be the lead player.
     *
     * @return error code.
     */
    public Error createZone(List<Player> players)
    {
        Player[] playerArray = convertToPlayerArray(players);
        return createZone(playerArray);
    }

    /**
     * Modifies the list of players added to an existing player zone.
     *
     * @param zone the zone to edit.
     * @param players the list of players to add to the zone.
     *
     * @return error code.
     */
    public Error editZone(Zone zone, List<Player> players)
    {
        Player[] playerArray = convertToPlayerArray(players);
        return this.editZone(zone, playerArray);
    }

    /**
     * Checks if some device is in onboarding process.
     *
     * @return true if some device onboarding process is taking place.
     */
    public boolean isOnboarding()
    {
        return mOnboardingManager.isOnboarding();
    }

    /**
     * Checks if a device onboarding process is in progress.
     */
    boolean isOnboardingInProgress()
    {
        return mOnboardingManager.isOnboardingInProgress();
    }

    /**
     * Checks if the onboarding manager is connecting to or connected with a device.
     */
    boolean isInConnection()
    {
        return mOnboardingManager.isInConnection();
    }

    /**
     * Gets singleton instance of the manager class.
     *
     * @return the singleton instance of the class
     */
    static PlayerManager getInstance()
    {
        // This returns null until getInstance(Context) has run once.
        return sInstance;
    }

    Handler getHandler()
    {
        return mHandler;
    }

    /**
     * Each callback copies the listener and runs under this manager's monitor. Events are
     * therefore delivered one at a time, and the listener cannot be replaced in the middle of a
     * delivery. A null subject drops the event.
     */
    synchronized void onZoneAdded(Zone zone)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneAdded(zone);
        }
    }

    synchronized void onZoneRemoved(Zone zone)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneRemoved(zone);
        }
    }

    synchronized void onZonePlayerStateChanged(Zone zone, PlayerState playerState)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZonePlayerStateChanged(zone, playerState);
        }
    }

    synchronized void onPlaylistChanged(Playlist playlist)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && playlist != null)
        {
            listener.onPlaylistChanged(playlist);
        }
    }

    synchronized void onPlayerVolumeStateChanged(Player player, int currentVolume, boolean
        isMuted)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerVolumeStateChanged(player, currentVolume, isMuted);
        }
    }

    synchronized void onPlayerVolumeEnabledChanged(Player player, boolean isEnabled)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerVolumeEnabledChanged(player, isEnabled);
        }
    }

    synchronized void onPlayerMuteStateChanged(Player player, boolean isMuted)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerMuteStateChanged(player, isMuted);
        }
    }

    synchronized void onZoneVolumeStateChanged(Zone zone, int currentVolume, boolean isMuted)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneVolumeStateChanged(zone, currentVolume, isMuted);
        }
    }

    synchronized void onZoneVolumeEnabledChanged(Zone zone, boolean isEnabled)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneVolumeEnabledChanged(zone, isEnabled);
        }
    }

    synchronized void onZoneMuteStateChanged(Zone zone, boolean isMuted)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneMuteStateChanged(zone, isMuted);
        }
    }

    synchronized void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && playlist != null)
        {
            listener.onPlaylistLoopStateChanged(playlist, loopMode);
        }
    }

    synchronized void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && playlist != null)
        {
            listener.onPlaylistShuffleStateChanged(playlist, shuffleMode);
        }
    }

    synchronized void onPlayerDisplayNameChanged(Player player, String displayName)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerDisplayNameChanged(player, displayName);
        }
    }

    synchronized void onZonePlaybackError(Zone zone, int errorCode, Error error, String
        errorMessage)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZonePlaybackError(zone, errorCode, error, errorMessage);
        }
    }

    synchronized void onZonePlayersListChanged(Zone zone)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZonePlayersListChanged(zone);
        }
    }

    synchronized void onZoneIDChanged(Zone zone, String zoneId)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneIDChanged(zone, zoneId);
        }
    }

    synchronized void onPlayerInterruptibleChanged(Player player, boolean interruptible)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerInterruptibleChanged(player, interruptible);
        }
    }

    synchronized void onPlayerPartyModeEnabledChanged(Player player, boolean partyModeEnabled)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerPartyModeEnabledChanged(player, partyModeEnabled);
        }
    }

    synchronized void onZoneControlsEnabledChanged(Zone zone)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && zone != null)
        {
            listener.onZoneControlsEnabledChanged(zone);
        }
    }

    synchronized void onPlayerInputSelectorChanged(Player player, String inputSelector)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onPlayerInputSelectorChanged(player, inputSelector);
        }
    }

    synchronized void onPlayerTransitioned(Player player, Zone prevZone, Zone newZone)
    {
        IControllerEventListener listener = mControllerEventListener;
        // This event is dropped unless both the previous and the new zone are non-null.
        if (listener != null && player != null && prevZone != null && newZone != null)
        {
            listener.onPlayerTransitioned(player, prevZone, newZone);
        }
    }

    synchronized void onHomeTheaterChannelPlayerInfoAvailable(Player player,
                                                              HomeTheaterChannel channel, boolean
                                                                  isAvailable)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelPlayerInfoAvailable(player, channel, isAvailable);
        }
    }

    synchronized void onHomeTheaterChannelDeviceInfoAvailable(Player player, HomeTheaterChannel
        channel, boolean isAvailable)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelDeviceInfoAvailable(player, channel, isAvailable);
        }
    }

    synchronized void onHomeTheaterChannelVolumeChanged(Player player, HomeTheaterChannel channel,
                                                        int currentVolume, boolean isMuted)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelVolumeChanged(player, channel, currentVolume, isMuted);
        }
    }

    synchronized void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player player,
                                                                    HomeTheaterChannel channel,
                                                                    boolean autoUpdate)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelFirmwareAutoUpdateChanged(player, channel, autoUpdate);
        }
    }

    synchronized void onHomeTheaterChannelFirmwareUpdateAvailable(Player player,
                                                                  HomeTheaterChannel channel)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelFirmwareUpdateAvailable(player, channel);
        }
    }

    synchronized void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player player,
                                                                      HomeTheaterChannel channel,
                                                                      UpdateStatus updateStatus)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelFirmwareUpdateStatusChanged(player, channel, updateStatus);
        }
    }

    synchronized void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player player,
                                                                        HomeTheaterChannel channel,
                                                                        double updatePercentage)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && player != null)
        {
            listener.onHomeTheaterChannelFirmwareUpdateProgressChanged(player, channel,
                updatePercentage);
        }
    }

    synchronized void onDeviceAdded(Device device)
    {
        Log.i(TAG, "[onDeviceAdded] name=" + device.getDisplayName());
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceAdded(device);
        }
    }

    synchronized void onDeviceRemoved(Device device)
    {
        Log.i(TAG, "[onDeviceRemoved] name=" + device.getDisplayName());
        synchronized (mDevicesList)
        {
            // A device that still has an onboardee stays listed. Its ID and the connected
            // onboardee are cleared, and the listener is not told of a removal.
            if (device != null)
            {
                if (device.getOnboardee() != null)
                {
                    // the device stays listed through its onboardee
                    device.setID(null);
                    mOnboardingManager.setConnectedOnboardee(null);
                    Log.e(TAG, "[onDeviceRemoved] onboardee not null");

                    return;
                }
                else
                {
                    Log.e(TAG, "[onDeviceRemoved] null onboardee");
                }

                mDevicesList.remove(device);
            }
        }

        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceRemoved(device);
        }
    }

    /**
     * Notifies the listener that a device was removed along with its onboardee.
     */
    synchronized void onOnboardeeDeviceRemoved(Device device)
    {

        // Callers remove the device from the list before calling this. The method only forwards
        // the event.
        if (device != null && mControllerEventListener != null)
        {
            mControllerEventListener.onDeviceRemoved(device);
        }
    }

    synchronized void onDeviceDisplayNameChanged(Device device, String displayName)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceDisplayNameChanged(device, displayName);
        }
    }

    synchronized void onDeviceBatteryStatusChanged(Device device, boolean isCharging, int
        batteryPercent, int batteryLifetime, int powerVoltage)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceBatteryStatusChanged(device, isCharging, batteryPercent,
                batteryLifetime, powerVoltage);
        }
    }

    synchronized void onDeviceUpdateStarted(Device device)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceUpdateStarted(device);
        }
    }

    synchronized void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceAutoUpdateChanged(device, autoUpdate);
        }
    }

    synchronized void onDeviceUpdateAvailable(Device device)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceUpdateAvailable(device);
        }
    }

    synchronized void onDeviceUpdateStatusChanged(Device device, UpdateStatus updateStatus)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceUpdateStatusChanged(device, updateStatus);
        }
    }

    synchronized void onDeviceUpdateProgressChanged(Device device, double updatePercentage)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceUpdateProgressChanged(device, updatePercentage);
        }
    }

    synchronized void onDeviceUpdatePhysicalRebootRequired(Device device)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceUpdatePhysicalRebootRequired(device);
        }
    }

    UserPassword onDevicePasswordRequested(Device device)
    {
        // Password requests are serialized on their own lock rather than on this manager. A
        // listener waiting for user input then does not hold up the synchronized event callbacks,
        // and only one request is pending at a time.
        synchronized (mPasswordObject)
        {
            IControllerEventListener listener = mControllerEventListener;
            if (listener != null)
            {
                return listener.onDevicePasswordRequested(device);
            }
            else
            {
                // Without a listener, an empty UserPassword is returned instead of null.
                return new UserPassword();
            }
        }
    }

    synchronized void onDeviceRemoteOnboardingStatusChanged(Device device,
                                                            RemoteOnboardingStatus status)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            listener.onDeviceRemoteOnboardingStatusChanged(device, status);
        }
    }

    synchronized void onDeviceWifiScanListChanged(Device device, ScanInfo[] scanInfoArray)
    {
        IControllerEventListener listener = mControllerEventListener;
        if (listener != null && device != null)
        {
            // The raw scan array is converted by the device before it reaches the listener.
            listener.onDeviceWifiScanListChanged(device, device.convertScanInfoArray(scanInfoArray));
        }
    }

    /**
     * called by device to inform about the fact that it got saved
     */
    void onDeviceSaved(Device device, int result)
    {
        // Only result codes 1 and 2 act. Code 0, any other value, or a null device changes
        // nothing.
        if (result == 0 || device == null)
        {
            return;
        }

        if (result == 1)
        {
            // The device's onboardee may be null here, and it is passed on as is.
            mOnboardingManager.setConnectedOnboardee(device.getOnboardee());
        }
        else if (result == 2)
        {
            mOnboardingManager.finishOnboarding(false);
        }
    }

    DeviceData getDeviceData(String deviceID)
    {
        String onboardingDeviceID = mOnboardingManager.getOnboardingDeviceID();
        synchronized (mDevicesList)
        {
            for (Device device : mDevicesList)
            {
                IOnboardee onboardee = device.getOnboardee();
                if (onboardee != null && onboardee.getScanInfo() != null && onboardee.isConnected())
                {
                    // The listed device whose onboardee the phone is connected to is the one
                    // reporting, so it is given this ID. Status becomes 2 when
                    // deviceID is the ID being onboarded, otherwise 1, and isNew is false.
                    // deviceID must not be null here, while a null onboarding ID simply never
                    // matches.
                    int itDidNotRefreshThePlayerAnyway = 0;
                    if (deviceID.equals(onboardingDeviceID))
                    {
                        itDidNotRefreshThePlayerAnyway = 2;
                    }
                    else
                    {
                        itDidNotRefreshThePlayerAnyway = 1;
                    }
                    device.setID(deviceID);
                    return new DeviceData(device
                        , false, itDidNotRefreshThePlayerAnyway);
                }
            }

            // No listed device holds a connected onboardee, so a bare device is created and listed
            // with isNew true. Its status is 2 when it is the device being onboarded, otherwise 0.
            Device device = new Device(deviceID);
            int connectedDevice = 0;
            if (deviceID.equals(onboardingDeviceID))
            {
                connectedDevice = 2;
            }
            mDevicesList.add(device);
            return new DeviceData(device, true, connectedDevice);
        }
    }

    /**
     * takes list of players, returns them as an array, for API of createZone().
     *
     * @param players the list of players
     * @return the array of players
     */
    private Player[] convertToPlayerArray(List<Player> players)
    {
        // players must not be null. Null elements are copied unchanged, and list order is kept in
        // the array.
        Player[] playerArray = new Player[players.size()];
        int index = 0;
        for (Player player : players)
        {
            playerArray[index++] = player;
        }
        return playerArray;
    }

    /**
     * With a package of "com.example.app" and an ID of "a1b2", the name is "com.example.app-a1b2".
     * Without an ANDROID_ID, a random UUID is used, so the name then differs on every process
     * start. The result is also stored in mUniqueName for the lock tags.
     */
    private String getUniqueAppName(Context context)
    {
        //Retrieve the device ID
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
        // if we can't get it, use a random UUID instead
        if (deviceId == null || deviceId.length() == 0)
        {
            deviceId = UUID.randomUUID().toString();
        }
        // the name is the package name followed by the device ID
        mUniqueName = context.getPackageName() + "-" + deviceId;
        return mUniqueName;
    }

    /**
     * Gets list of currently available zones.
     *
     * @return array of zones.
     */
    private native Zone[] getAvailableZonesArray();

    /**
     * Gets list of players that have party mode enabled.
     *
     * @return array of players.
     */
    private native Player[] getPartyModeEnabledPlayersArray();

    /**
     * Gets list of currently available players.
     *
     * @return array of players.
     */
    private native Player[] getAllPlayersArray();

    /**
     * Creates a new player zone.
     *
     * @param leadPlayer the player to make the group leader.
     * @param players the list of players to add in addition to leader.
     *
     * @return error code.
     */
    private native Error createZoneWithLead(Player leadPlayer, Player[] players);

    /**
     * Creates a new player zone.
     *
     * @param players the list of players to add in the zone.
     *        One of the player in the list will be selected to be the lead player.
     *
     * @return error code.
     */
    private native Error createZone(Player[] players);

    /**
     * Modifies the list of players added to an existing player zone.
     *
     * @param zone the zone to edit.
     * @param players the list of players to add to the zone.
     *
     * @return error code.
     */
    private native Error editZone(Zone zone, Player[] players);

    /**
     * Deletes the specific zone.
     *
     * @param zone the Zone to delete
     *
     * @return error code.
     */
    public native Error deleteZone(Zone zone);

    /**
     * Creates manager.
     */
    private native void create(String appName);

    /**
     * Starts the manager.
     */
    native void startManager();

    /**
     * Stops the manager.
     */
    native void stopManager();

    /**
     * Check if the manager is started.
     */
    native boolean isStartedNative();

    /**
     * Set keystore path.
     */
    public native void setKeyStorePath(String path);

    /**
     * Get keystore path.
     */
    public native String getKeyStorePath();

    /**
     * isNew is true only for a device created by getDeviceData. status follows the codes noted on
     * the field.
     */
    private class DeviceData
    {
        private final Device device;
        private final boolean isNew;
        private final int status;//0- new device not being onboarded,
        //                         1- device with an onboardee, not being onboarded,
        //                         2- device being onboarded

        DeviceData(Device device, boolean isNew, int status)
        {
            this.device = device;
            this.isNew = isNew;
            this.status = status;
        }
    }
}
