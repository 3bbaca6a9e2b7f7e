/*
 * Tracks nearby onboarding Wi-Fi access points from scan broadcasts, and moves the phone onto one
 * of those networks and back again, either for a soft-AP connection or for onboarding a device.
 * start() registers a broadcast receiver. While a scan is active, the receiver adds access points
 * whose SSID ends in six hex digits and "_AJ". It drops access points that vanish from a scan, and
 * on connectivity changes it updates the current SSID and starts or stops the PlayerManager.
 * connect() moves an onboardee through three slots (target, connecting, connected), and
 * handler-posted timeouts guard each step. connectScanInfo writes the Wi-Fi configuration and,
 * from Lollipop on, registers a network callback that binds the process to the joined network.
 * State changes reach PlayerManager through runnables posted on the handler taken from it.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OnboardingManager
{
    private static final String TAG = "OnboardingManager";

    /**
     * These are the literal action strings of the platform's Wi-Fi and connectivity broadcasts;
     * start() registers all five, and WifiReceiver.onReceive dispatches on them.
     */
    private static final String WIFI_SCAN_RESULTS_AVAILABLE_ACTION = "android.net.wifi.SCAN_RESULTS";
    private static final String NETWORK_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
    private static final String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
    private static final String CURRENT_NETWORK_CONNECTION_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String SUPPLICANT_STATE_CHANGED_ACTION = "android.net.wifi.supplicant.STATE_CHANGE";

    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private WifiReceiver mWifiReceiver = null;
    private PlayerManager mPlayerManager = null;

    /**
     * Handler delays in milliseconds: 10 000 between repeated scans, 15 000 between network
     * re-enable attempts, and 60 000 each for device discovery and for the whole connect step.
     */
    private static final long WIFI_SCAN_TIMEOUT = 10 * 1000; // 10 seconds
    private static final long ENABLE_NETWORK_TIMEOUT = 15 * 1000; // 15 seconds
    private static final long DEVICE_DISCOVER_TIMEOUT = 1 * 60 * (long)1000; // One minute
    private static final long ONBOARD_CONNECT_TIMEOUT = 1 * 60 * (long)1000; // One minute

    /**
     * Onboardees found by scanning, keyed by their unquoted SSID. ConcurrentHashMap lets onReceive
     * remove entries while iterating the key set without a ConcurrentModificationException.
     */
    private Map<String, IOnboardee> mOnboardeesMap = null;
    /**
     * Unquoted SSID of the connected Wi-Fi network, or null when Wi-Fi is off or not connected.
     * Only the receiver sets it, and connect() reads it to decide whether there is a previous
     * network to remember.
     */
    private String mCurrentSSID = null;
    /**
     * True between startOnboardingScan and stopOnboardingScan. It gates both the adding of scan
     * results and the self-rescheduling scan loop.
     */
    private boolean mScan = false;

    /**
     * Target holds the onboardee while the phone switches to its network. The receiver moves it to
     * connecting once that SSID is joined; the network callback may instead promote it straight to
     * connected. At most one onboardee is in progress at a time, because connect() refuses a new
     * one while target or connecting is set.
     */
    private IOnboardee mTargetConnectOnboardee = null;
    private IOnboardee mConnectingOnboardee = null;
    private IOnboardee mConnectedOnboardee = null;
    /**
     * Configuration of the network that was active when connect() ran, so
     * reconnectToPreviousNetwork can return to it. It is cleared after each use, and it stays null
     * when no SSID was current.
     */
    private WifiConfiguration mPreviousWifiConfiguration = null;
    
    // ID of the device currently being onboarded
    private String mOnboardingDeviceID = null; 

    /**
     * Shared with PlayerManager. Every timeout and state notification is posted here, so
     * removeCallbacks can cancel the timeouts by runnable identity.
     */
    private Handler mHandler = null;

    /**
     * Registered by connectScanInfo from Lollipop on, and kept so a newer attempt, a failed
     * attempt or the connect timeout can unregister it.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * One or more hex digits. With a length check it tells a 64-character raw WPA2 key from a
     * passphrase.
     */
    static final String HEX_PATTERN = "[\\dA-Fa-f]+";
    /**
     * Onboarding SSIDs have at least one character, then exactly six hex digits, then _AJ at the
     * end; for example Speaker1A2B3C_AJ matches and Speaker_AJ does not.
     */
    private static final String _AJ = ".+[\\dA-Fa-f]{6}_AJ$";    

    private static OnboardingManager sInstance = null;

    /**
     * The handler comes from the PlayerManager, so that manager must be able to supply one when
     * this is built.
     */
    OnboardingManager(Context context, WifiManager wifiManager, PlayerManager playerManager)
    {
        mContext = context;
        mWifiManager = wifiManager;
        mPlayerManager = playerManager;
        mOnboardeesMap = new ConcurrentHashMap<String, IOnboardee>();
        mHandler = mPlayerManager.getHandler();
    }

    /**
     * Creates the singleton on the first call, under the class lock. Later calls return the same
     * instance and ignore their arguments.
     */
    static OnboardingManager getInstance(Context context, WifiManager wifiManager, PlayerManager playerManager)
    {
        synchronized (OnboardingManager.class) {
            if (sInstance == null) {
                sInstance = new OnboardingManager(context, wifiManager, playerManager);
            }
            return sInstance;
        }
    }

    /**
     * Returns null until the three-argument getInstance has run once.
     */
    static OnboardingManager getInstance()
    {
        return sInstance;
    }

    Context getContext()
    {
        return mContext;
    }
    
    WifiManager getWifiManager() {
    	return mWifiManager; 
    }

    String getCurrentSSID() 
    { 
    	return mCurrentSSID; 
    }

    /**
     * True while any onboardee sits in one of the three connection slots, a device ID is being
     * onboarded, or an onboarding scan is running.
     */
    boolean isOnboarding()
    {
        return (isInConnection() || isOnboardingInProgress() || mScan);
    }

    /**
     * Receives every action registered in start(). Scan-result broadcasts maintain the onboardee
     * map; the other four re-derive the current SSID and drive the target/connecting/connected
     * slots and the PlayerManager start or stop.
     */
    class WifiReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Scan results are processed only while Wi-Fi is enabled. A scan broadcast arriving
            // with Wi-Fi disabled matches neither branch and is ignored.
            if ( (mWifiManager.isWifiEnabled() == true) && action.equals(WIFI_SCAN_RESULTS_AVAILABLE_ACTION) ) {
                List<ScanResult> scanResultList;
                try {
                    // If a SecurityException is thrown here, handling of this broadcast ends
                    // without touching the map.
                    scanResultList = mWifiManager.getScanResults();
                } catch (SecurityException e) {
                	Log.e(TAG, "[WifiReceiver::onReceive] " + e);
                    return;
                }
                if (scanResultList == null) {
                	Log.e(TAG, "[WifiReceiver::onReceive] null list");
                    return;
                }

                // Add onboarding networks to the list
                if (mScan) {
                    for (ScanResult scanResult : scanResultList) {
                        String name = stripSSIDQuotes(scanResult.SSID);
                        // Add if not already in the list
                        if ( (name != null) && (!name.isEmpty()) ) {
                            // only SSIDs that look like onboarding networks
                            if (name.matches(_AJ) && (mOnboardeesMap.containsKey(name) == false)) {
                                // Each scan-found onboardee gets an auth type mapped from the
                                // access point's capabilities string. It is put in the map and in
                                // PlayerManager together, so the two lists stay in step.
                                WifiOnboardee onboardee = new WifiOnboardee(name, ScanInfo.capabilitiesToAuthType(scanResult.capabilities), false);
                                Log.d(TAG, " ADD NAME=" + name);
                                mOnboardeesMap.put(name, onboardee);
                                mPlayerManager.addOnboardee(onboardee);
                            }
                        }
                    }
                }

                // Remove any onboarding device that is not in the scan list
                for (String name : mOnboardeesMap.keySet()) {
                    boolean found = false;
                    for (ScanResult scanResult : scanResultList) {
                        if (stripSSIDQuotes(scanResult.SSID).equals(name)) {
                            found = true;
                            break;
                        }
                    }

                    if (found == false) {
                        Log.d(TAG, " REMOVE NAME=" + name);
                        IOnboardee onboardee = mOnboardeesMap.get(name);
                        if ( (mTargetConnectOnboardee != null) && (mTargetConnectOnboardee.equals(onboardee)) ) {
                            mTargetConnectOnboardee = null;
                            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                            mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                        }
                        mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                    }
                }
            } else if (action.equals(NETWORK_STATE_CHANGED_ACTION) ||
                       action.equals(WIFI_STATE_CHANGED_ACTION) ||
                       action.equals(CURRENT_NETWORK_CONNECTION_CHANGED_ACTION) ||
                       action.equals(SUPPLICANT_STATE_CHANGED_ACTION) ) {

                // These three branches only log the broadcast's extras; the state handling below
                // is the same for all four actions.
                if (action.equals(WIFI_STATE_CHANGED_ACTION)) {
                	int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                	Log.e(TAG, "[onReceive] wifi state = " + wifi_state);  
                } else if (action.equals(SUPPLICANT_STATE_CHANGED_ACTION)) {
                	SupplicantState supl_state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Log.e(TAG, "[onReceive] supplicant state = " + supl_state); 
                    int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    Log.e(TAG, "[onReceive] supplicate error=" + supl_error);
                } else if (action.equals(NETWORK_STATE_CHANGED_ACTION)) {
                	NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                	if (networkInfo != null) 
                		Log.e(TAG, "[onReceive] info=" + networkInfo.getDetailedState() + " reason=" + networkInfo.getReason());
                }

                // Only WIFI_STATE_ENABLED counts as on. Enabling, disabling and unknown states all
                // take the Wi-Fi-off branch and clear every onboardee.
                if ( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
                    boolean connected = false;
                    ConnectivityManager connectManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // From Marshmallow the active network must be of Wi-Fi type. Earlier platforms
                    // use the Wi-Fi NetworkInfo's own connected flag.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NetworkInfo info = connectManager.getActiveNetworkInfo();
                        connected = ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI));
                    } else {
                        NetworkInfo info = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        connected = ((info != null) && (info.isConnected()));
                    }

                    if (connected == false) // To catch switching from one network to another
                        mCurrentSSID = null;
                    else {
                    	// get the current connected SSID 
                        WifiInfo connInfo = mWifiManager.getConnectionInfo();
                        // getSSID returns the name in double quotes, so they are stripped to
                        // compare with scan SSIDs.
                        mCurrentSSID = (connInfo != null) ? stripSSIDQuotes(connInfo.getSSID()) : null;

                        // When the pending target's SSID is now the current network, the target
                        // moves to the connecting slot. The enable loop and connect timeout stop,
                        // and a one-minute device discovery timeout starts. Onboard-AP mode also
                        // reports WAITING_FOR_DEVICE.
                        if (mTargetConnectOnboardee != null) {
                            ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();
                            Log.e(TAG, "[onReceive] connected? current=" + mCurrentSSID + " and scan=" + scanInfo.SSID);
                            if (scanInfo.SSID.equals(mCurrentSSID)) {
                                Log.d(TAG, "[onReceive] waiting for alljoyn device");
                                mConnectingOnboardee = mTargetConnectOnboardee;
                                mTargetConnectOnboardee = null;

                                if ( mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP ) {
                                    onboardingStateChanged(null, OnboardingState.WAITING_FOR_DEVICE);
                                }

                                mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                                mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                                mHandler.postDelayed(mDeviceDiscoverTimeoutRunnable, DEVICE_DISCOVER_TIMEOUT);
                            }
                        }
                    }
                } else { // WIFI OFF
                    mCurrentSSID = null;

                    // With Wi-Fi off, every scanned onboardee is removed from both the map and
                    // PlayerManager.
                    for (String name : mOnboardeesMap.keySet()) {
                        mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                    }

                    // Wifi went off, stop waiting
                    if (mTargetConnectOnboardee != null) {
                        mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                        mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                        if ( mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP ) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                        }
                        mTargetConnectOnboardee = null;
                    } else if (mConnectingOnboardee != null) {
                        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);
                        if ( mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP ) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                        }
                        mConnectingOnboardee = null;
                    }
                }
                
                // A null SSID means no usable connection. The connected onboardee is released,
                // which reports DISCONNECTED or WIFI_OFF and unbinds the process network, and the
                // native PlayerManager is stopped.
                if ( mCurrentSSID == null ) {
                    // Wifi changed or switched and we don't have current SSID anymore, lose connection
                    if (mConnectedOnboardee != null) {
                        setConnectedOnboardee(null);
                    }
                    if (mPlayerManager.isStartedNative()) {
                		Log.e(TAG, "[onReceive] stopping PlayerManager");  
                    	mPlayerManager.stopManager();
                    }

                } else {
                	// there is a new ssid connected  
                	if (mPlayerManager.startedByCalls()) {
                		if (!mPlayerManager.isStartedNative()) {
                			Log.e(TAG, "[onReceive] starting PlayerManager");  
                			mPlayerManager.startManager();
                		}
                		else {
                    		Log.e(TAG, "[onReceive] already started PlayerManager");                  			
                		}
                	}
                	else {
                		Log.e(TAG, "[onReceive] starting startedByCalls is false");
                	}
                	
                } 
    			Log.d(TAG, "[onReceive] currentssid = " + mCurrentSSID); 
            }
        }
    }
    
    /**
     * Registers the receiver once; a second call while it is registered does nothing. Scanning and
     * connecting both depend on this receiver, since their progress is driven by its broadcasts.
     */
    void start()
    {
    	// intercepts the CONNECT / DISCONNECT events ...
        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WIFI_SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(CURRENT_NETWORK_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(SUPPLICANT_STATE_CHANGED_ACTION);

            mContext.registerReceiver(mWifiReceiver, intentFilter);
        }
    }

    void stop()
    {
        // Scanning stops first, so no rescan repopulates the map after it is cleared below.
        stopOnboardingScan();

        for (IOnboardee onboardee : mOnboardeesMap.values()) {
            mPlayerManager.removeOnboardee(onboardee);
        }
        mOnboardeesMap.clear();

        if (mWifiReceiver != null) {
            // An IllegalArgumentException from unregisterReceiver is swallowed, so stop() may be
            // called more than once.
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException ex) {
                // Already unregistered
            }
        }
        // The slots and the onboarding device ID are cleared without sending any state
        // notification.
        mWifiReceiver = null;
        mTargetConnectOnboardee = null;
        mConnectingOnboardee = null;
        mConnectedOnboardee = null;

        mOnboardingDeviceID = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // SoftAP connection functions

    void setConnectedOnboardee(IOnboardee onboardee)
    {
    	
        // A non-null argument reports CONNECTED. A null argument reports DISCONNECTED, or WIFI_OFF
        // if Wi-Fi is disabled, for the previously connected onboardee and releases the process
        // network binding. In both cases the connecting slot and the discovery timeout are
        // cleared.
        if (onboardee != null) {
            connectionStateChanged(onboardee, ConnectionState.CONNECTED);
        } else if (mConnectedOnboardee != null) {
            connectionStateChanged(mConnectedOnboardee, mWifiManager.isWifiEnabled() ? ConnectionState.DISCONNECTED : ConnectionState.WIFI_OFF);
            unbindProcessNetwork();
        }
        mConnectingOnboardee = null;
        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);

        mConnectedOnboardee = onboardee;
    }

  
    void finishOnboarding(boolean isTimeout)
    {
        // A timeout reports WAITING_TIMEOUT (WIFI_OFF if Wi-Fi is disabled) with no device ID.
        // Otherwise all three connect timers are cancelled and ONBOARDED is reported with the
        // stored device ID, which is read before being cleared below.
        if (isTimeout == true) {
            onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.WAITING_TIMEOUT : OnboardingState.WIFI_OFF);
        } else {
            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
            mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
            mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);

            onboardingStateChanged(mOnboardingDeviceID, OnboardingState.ONBOARDED);
        }
        mConnectingOnboardee = null;
        mOnboardingDeviceID = null;
    }

    boolean isConnected(IOnboardee onboardee)
    {
        // Matching relies on IOnboardee.equals, the same comparison connect() uses.
        return ( (mConnectedOnboardee != null) && (mConnectedOnboardee.equals(onboardee)) );
    }

    Error disconnect(IOnboardee onboardee)
    {
        // Checks the onboardee's own isConnected, not this manager's slot. The connected slot is
        // not cleared here; the receiver clears it once a broadcast shows no current SSID.
        if (onboardee.isConnected() == false) return Error.NOT_CONNECTED;

        mWifiManager.disconnect();
        unbindProcessNetwork();
        // Re-enables the network saved by connect(), if any, and then forgets it.
        reconnectToPreviousNetwork();

        return Error.NONE;
    }

    private WifiConfiguration findConfiguration(String ssid)
    {
        // Searches the saved configurations linearly, comparing unquoted SSIDs. Returns null for a
        // null or empty SSID, a null list or no match. If two saved entries share an SSID, the
        // first one wins.
        if ( (ssid == null) || (ssid.isEmpty()) ) return null;

        List<WifiConfiguration> configuredNetworksList = mWifiManager.getConfiguredNetworks();
        if (configuredNetworksList == null) return null;

        for (WifiConfiguration configuredNetwork : configuredNetworksList) {
            if (ssid.equals(stripSSIDQuotes(configuredNetwork.SSID))) return configuredNetwork;
        }
        return null;
    }

    /**
     * Every 15 seconds while a target remains, re-enables its saved configuration and asks for a
     * reconnect. It stops rescheduling when the target is cleared or its scan info or
     * configuration is gone. The receiver, the connect timeout and finishOnboarding also cancel it
     * explicitly.
     */
    private final Runnable mEnableOnboardeeRunnable = new Runnable() 
    {
        @Override
        public void run()
        {
            if (mTargetConnectOnboardee != null) {
                ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();
                if (scanInfo != null) {
                    WifiConfiguration wifiConfig = findConfiguration(scanInfo.SSID);
                    if (wifiConfig != null) {
                        // Re-enable the network
                        boolean status = mWifiManager.enableNetwork(wifiConfig.networkId, true);
                        Log.d(TAG, "[EnableOnboardeeRunnable] enableNetwork networkID=" + wifiConfig.networkId + " [true]" + " status=" + status);

                        status = mWifiManager.reconnect();
                        Log.d(TAG, "[EnableOnboardeeRunnable] reconnect networkID=" + wifiConfig.networkId + " status=" + status);

                        // Recall itself, until timeout, or until not connected
                        mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);
                    }
                }
            }
        }
    };

    /**
     * Fires one minute after connect() if the target's network was never joined. Soft-AP targets
     * get CONNECTING_TIMEOUT and the phone returns to the previous network. Onboard-AP targets
     * report an onboarding CONNECTING_TIMEOUT and forget the device ID.
     */
    private final Runnable mConnectOnboardeeTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.e(TAG, "[ConnectOnboardeeTimeout]");
            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
            // The network callback is removed so a late match cannot promote a target that has
            // timed out.
            unregisterNetworkCallback();

            if (mTargetConnectOnboardee != null) {
                if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                    connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING_TIMEOUT);
                    reconnectToPreviousNetwork();
                } else {
                    onboardingStateChanged(null, OnboardingState.CONNECTING_TIMEOUT);
                    mOnboardingDeviceID = null;
                }
                mTargetConnectOnboardee = null;
            } else {
                Log.e(TAG, "[ConnectOnboardeeTimeout] null target");
            }
        }
    };

    /**
     * Fires one minute after the receiver saw the target SSID joined, unless setConnectedOnboardee
     * or finishOnboarding cancels it first. Soft-AP mode reports DISCOVERING_DEVICE_TIMEOUT and
     * returns to the previous network. Onboard-AP mode goes through finishOnboarding(true).
     */
    private final Runnable mDeviceDiscoverTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.e(TAG, "[DeviceDiscoverTimeout]");
            if (mConnectingOnboardee != null) {
                if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                    connectionStateChanged(mConnectingOnboardee, ConnectionState.DISCOVERING_DEVICE_TIMEOUT);
                    reconnectToPreviousNetwork();
                } else {
                    finishOnboarding(true);
                }
                mConnectingOnboardee = null;
            } else {
                Log.e(TAG, "[DeviceDiscoverTimeout] null connecting target");
            }
        }
    };

    // called from user code when connecting to an onboarding object 
    Error connect(IOnboardee onboardee, String password)
    {
        // Returns INVALID_OBJECT for null. When nothing is in progress and this onboardee is
        // already connected, CONNECTED is just reported again.
        if (onboardee == null) return Error.INVALID_OBJECT;

        // Nothing is being connected right now
        if ( (mTargetConnectOnboardee == null) && (mConnectingOnboardee == null) ) {
            // Are we connected to a target currently?
            if ( (mConnectedOnboardee != null) && (mConnectedOnboardee.equals(onboardee)) ) {
                connectionStateChanged(onboardee, ConnectionState.CONNECTED);
                return Error.NONE;
            } else if ( (mConnectedOnboardee != null) && (mConnectedOnboardee.equals(onboardee) == false) ) {
                // Clearing the saved previous network first keeps disconnect from hopping back to
                // the earlier network before the new target is joined.
                mPreviousWifiConfiguration = null;
                disconnect(mConnectedOnboardee);
            }

            // At some point we might connected to the target
            ScanInfo scanInfo = onboardee.getScanInfo();
            // A non-empty SSID is required; without one the call falls through to INVALID_OBJECT
            // below.
            if ( (scanInfo != null) && (scanInfo.SSID != null) && (scanInfo.SSID.isEmpty() == false) ) {
                if (mWifiManager.isWifiEnabled() == false) {
                    if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                        onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
                    }
                    return Error.NETWORK;
                }

                // The target is set before notifying and before connectScanInfo, because the
                // network callback and the receiver both match against it.
                mTargetConnectOnboardee = onboardee;

                if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                    connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING);
                } else {
                    onboardingStateChanged(null, OnboardingState.CONNECTING_TO_NETWORK);
                }

                mPreviousWifiConfiguration = null;

                // Find and save previous network configuration in case we come back
                int networkId = -1;
                // The previous network id is read only when the receiver has recorded a current
                // SSID. With -1 the loop never matches, so no previous network is remembered.
                if (mCurrentSSID != null) {
                    networkId = mWifiManager.getConnectionInfo().getNetworkId();
                }

                List<WifiConfiguration> configuredNetworksList = mWifiManager.getConfiguredNetworks();
                for (WifiConfiguration wifiConfig : configuredNetworksList) {
                    if ( (networkId >= 0) && (wifiConfig.networkId == networkId) ) {
                        mPreviousWifiConfiguration = wifiConfig;
                        break;
                    }
                }

                // Now attempt to connect
                if (connectScanInfo(scanInfo, password) == false) {
                    if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                        connectionStateChanged(mTargetConnectOnboardee, mWifiManager.isWifiEnabled() ? ConnectionState.CONNECTING_ERROR : ConnectionState.WIFI_OFF);
                    } else {
                        onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.CONNECTING_ERROR : OnboardingState.WIFI_OFF);
                        mOnboardingDeviceID = null;
                    }
                    mTargetConnectOnboardee = null;
                    return Error.NETWORK;
                }
                mHandler.postDelayed(mConnectOnboardeeTimeoutRunnable, ONBOARD_CONNECT_TIMEOUT);
                return Error.NONE;
            }
            if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
            }
            return Error.INVALID_OBJECT;
        }

        // Are we trying to connect to the target right now?
        if ( (mTargetConnectOnboardee != null) && (mTargetConnectOnboardee.equals(onboardee)) ) {
            return Error.NONE;
        }
        // Are we finishing the connection to the target?
        if ( (mConnectingOnboardee != null) && (mConnectingOnboardee.equals(onboardee)) ) {
            return Error.NONE;
        }

        // Maybe connection is stuck, for now, we ignore
        if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
            onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
        }
        return Error.CONNECTION_IN_PROGRESS;
    }

    // Whether a device is currently being onboarded
    boolean isOnboardingInProgress() {
        return (mOnboardingDeviceID != null);
    }
    
    boolean isInConnection() {
        // Unlike isOnboarding, ignores scanning and the onboarding device ID.
        return (mTargetConnectOnboardee != null || mConnectingOnboardee != null || mConnectedOnboardee != null);
    }

    String getOnboardingDeviceID() {
        return mOnboardingDeviceID;
    }

    void setOnboardingDeviceID( String id ) {
        mOnboardingDeviceID = id;
    }

    void startOnboardingScan()
    {
        // Scans at once, then rescans every 10 seconds while mScan stays true. A second call
        // queues another rescan chain, and removeCallbacks in stopOnboardingScan cancels every
        // queued copy.
        mScan = true;
        mWifiManager.startScan();
        mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
    }

    void stopOnboardingScan()
    {
        mScan = false;
        mHandler.removeCallbacks(mScanWifiRunnable); 
    }

    private final Runnable mScanWifiRunnable = new Runnable()
    {
        @Override public void run()
        {
            // Checking mScan here ends the loop even if a run was already queued when scanning
            // stopped.
            if (mScan) {
                mWifiManager.startScan();
                mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
            }
        }
    };

    void onboardingStateChanged(String deviceID, OnboardingState state)
    {
        // Posts rather than calls, so listeners are told later on the handler's thread, in the
        // order posted.
        mHandler.post(new OnboardingStateRunnable(deviceID, state));
    }

    void connectionStateChanged(IOnboardee onboardee, ConnectionState state)
    {
        // Posted like onboarding state, so connection and onboarding notices share one ordered
        // queue.
        mHandler.post(new ConnectionStateRunnable(onboardee, state));
    }
  
    /*
     * Configures the onboardee's network and switches the device over to it
     */
    boolean connectScanInfo(ScanInfo scanInfo, String password)
    {
        // Returns false with nothing changed when Wi-Fi is off, the SSID is missing, or the auth
        // type is neither OPEN nor WPA2.
        if (mWifiManager.isWifiEnabled() == false) {
            return false;
        }

        // Are we supposed to have an SSID?
        if ( (scanInfo == null) || (scanInfo.SSID == null) || (scanInfo.SSID.isEmpty()) ) return false;
        // Do we support the security type on this network?
        if ( (scanInfo.authType != ScanInfo.AuthType.OPEN) &&
        (scanInfo.authType != ScanInfo.AuthType.WPA2) ) return false;
        // Kept final so the network callback can match the joined network's extra info against it.
        final String wifiName = scanInfo.SSID;
        Log.e(TAG, "[connectScanInfo] scanInfo SSID=" + scanInfo.SSID);

        final ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Lollipop, a callback for Wi-Fi networks replaces any earlier one so the manager
        // learns when the onboardee network comes up.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //set the transport type do WIFI
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(12).build();
        
            unregisterNetworkCallback();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            /**
             * Called when the framework connects and has declared a new network ready for use.
             * This callback may be called more than once if the {@link Network} that is
             * satisfying the request changes.
             *
             * @param network The {@link Network} of the satisfying network.
             */
                @Override public void onAvailable(Network network) 
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        NetworkInfo info = connectivityManager.getNetworkInfo(network);
                        Log.d(TAG, "Network is Available. Network Info: " + info + " id " + network.toString() + " wifi ap state - 1 " + mWifiManager.getWifiState());
                        // A network is accepted only if its extra info contains the target SSID.
                        // The callback then unregisters itself and binds the whole process to that
                        // network, using bindProcessToNetwork from Marshmallow and
                        // setProcessDefaultNetwork on Lollipop.
                        if( (info != null) && (info.getExtraInfo() != null) && info.getExtraInfo().contains(wifiName)) {
                            connectivityManager.unregisterNetworkCallback(this);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
                                connectivityManager.bindProcessToNetwork(network);
                            } else if ( (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }

                            // The slot change is posted to the handler. The target is promoted
                            // straight to connected, skipping the connecting slot, and the connect
                            // timeout is cancelled. If the receiver already moved the target to
                            // connecting, the target is null here and nothing changes.
                            mHandler.post(new Runnable() {
                                @Override public void run()
                                {
                                    if ( (mTargetConnectOnboardee != null) && mTargetConnectOnboardee.getScanInfo().SSID.contains(wifiName)) {
                                        mConnectedOnboardee = mTargetConnectOnboardee;
                                        mTargetConnectOnboardee = null;

                                        mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);

                                        Log.d(TAG, "callback for connected - onAvailable");
                                    }
                                }
                            });
                        }
                    }
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), mNetworkCallback);
        }

        WifiConfiguration wifiConfig = null;
        boolean foundConfig = false;

        // Before Lollipop an existing configuration is removed and rebuilt from scratch. From
        // Lollipop it is updated in place and keeps its network id.
        wifiConfig = findConfiguration(scanInfo.SSID); // Check to see if we have this configured

        if (wifiConfig != null) { // Previously configured this network, update it
            if ( (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) ) {
                boolean disable_status = mWifiManager.removeNetwork(wifiConfig.networkId);
                Log.d(TAG, "[connectScanInfo] removeNetwork status=" + disable_status);
                boolean bret = mWifiManager.saveConfiguration();
                Log.d(TAG, "[connectScanInfo] save configuration status=" + bret);
                wifiConfig = new WifiConfiguration();
            } else {
                foundConfig = true;
            }
        }
        else { // new network, create it
            wifiConfig = new WifiConfiguration();
        }

        // WifiConfiguration expects the SSID wrapped in double quotes.
        wifiConfig.SSID = '\"' + scanInfo.SSID + '\"';
        wifiConfig.hiddenSSID = scanInfo.isHiddenNetwork;
        
        switch (scanInfo.authType) {
            case OPEN:
                // Both OPEN and WPA2 get priority 40 and ENABLED status; OPEN allows only the NONE
                // key management.
                wifiConfig.priority = 40;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            
            case WPA2:
                // A 64-character hex password is passed unquoted as a raw key. Anything else is
                // treated as a passphrase and quoted, so abc123 becomes "abc123".
                if ((password.length() == 64) && (password.matches(HEX_PATTERN))) {
                    wifiConfig.preSharedKey = password;
                } else {
                    wifiConfig.preSharedKey = '\"' + password + '\"';
                }
                wifiConfig.priority = 40;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                break;
            default:
                break;
        }

        int networkId = -1;
        if (foundConfig) {
            networkId = mWifiManager.updateNetwork(wifiConfig);
            // From Marshmallow a negative update result falls back to the id already stored in the
            // configuration.
            if ( (networkId < 0) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) )
                networkId = wifiConfig.networkId; // Fall back to the existing network id
            Log.d(TAG, "[connectScanInfo] update network SSID=" + scanInfo.SSID + " networkid=" + networkId);
        }
        else {
            networkId = mWifiManager.addNetwork(wifiConfig);
            Log.d(TAG, "[connectScanInfo] add network SSID=" + scanInfo.SSID + " networkid=" + networkId);
        }

        // A negative id means adding or updating failed. The callback is unregistered so it cannot
        // fire for an abandoned attempt.
        if (networkId < 0) {
            Log.e(TAG, "[connectScanInfo] networkId < 0");
            unregisterNetworkCallback();
            return false;
        } else {
            mWifiManager.saveConfiguration();
        }

        // Try again to fetch this network
        wifiConfig = findConfiguration(scanInfo.SSID);
        if (wifiConfig == null) {
            unregisterNetworkCallback();
            Log.e(TAG, "[connectScanInfo] null wifi configuration");    
        	return false;
        }

        boolean btrue;
        // From Lollipop: disconnect, enable with others disabled, wait one second, then enable
        // again. Earlier platforms enable without disabling others, disconnect, enable twice
        // around the same one-second wait, and request an explicit reconnect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btrue = mWifiManager.disconnect();
            Log.d(TAG, "[connectScanInfo] lollipop disconnect status=" + btrue);
            //This step seems to be essential for the device to connect to onboardee network.
            btrue = mWifiManager.enableNetwork(networkId, true);
            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork networkID=" + networkId + " [true]" + " status=" + btrue);

            try { 
            	// Thread.sleep blocks the thread that called connect for a full second.
            	Thread.sleep(1000); 
            } catch (Exception  e) { } // apparently required

            btrue = mWifiManager.enableNetwork(networkId, true);
            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork again networkID=" + networkId + " [true]" + " status=" + btrue);
        } else {
            if ( mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.DISCONNECTED ) {
                btrue = mWifiManager.disconnect();
                Log.d(TAG, "[connectScanInfo] supplicant is disconnect status=" + btrue);
            }

            // disconnect from any other connection before switching networks

            btrue = mWifiManager.enableNetwork(networkId, false); // Enable without disabling other configs
            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + networkId + " [false] status=" + btrue );

            btrue = mWifiManager.disconnect();
            Log.d(TAG, "[connectScanInfo] disconnect status=" + btrue );

            btrue = mWifiManager.enableNetwork(networkId, true); // Enable and disable other configs
            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + networkId + " [true]" + " status=" + btrue); 

            try { 
            	Thread.sleep(1000);
            } catch (Exception  e) { } // apparently required
            
            // set this network as active 
            btrue = mWifiManager.enableNetwork(networkId, true);
            Log.d(TAG, "[connectScanInfo] enableNetwork again networkID=" + networkId + " [true]" + " status=" + btrue);
            
            // apparently enablenetwork is a request and this will connect to the network
            btrue = mWifiManager.reconnect();
            Log.d(TAG, "[connectScanInfo] reconnect networkID=" + networkId +  " status=" + btrue);
        }
        // Arms the 15-second re-enable loop, which keeps pushing the target network until the
        // receiver sees the SSID or the connect timeout fires.
        mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);
        return true;
    }
    
    /**
     * If no previous network was saved, it only clears. Otherwise it disconnects and re-enables
     * the saved id; from Lollipop it then waits 500 ms and enables again, while earlier platforms
     * request a reconnect. The saved configuration is always cleared, so a later call cannot reuse
     * it.
     */
    private void reconnectToPreviousNetwork() 
    {
        Log.d(TAG, "[reconnectToPreviousNetwork]");
        if (mPreviousWifiConfiguration != null) {
            mWifiManager.disconnect();

            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID);
            boolean status = mWifiManager.enableNetwork( mPreviousWifiConfiguration.networkId, true ); // Re-enable previous network config
            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID + " enable status=" + status);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //This step is also essential for the device to connect to previous wifi
                try { 
                	Thread.sleep(500); 
                } catch (Exception  e) { } // apparently required
                status = mWifiManager.enableNetwork(mPreviousWifiConfiguration.networkId, true);
                Log.d(TAG, "[reconnectToPreviousNetwork] enableNetwork again networkID=" + mPreviousWifiConfiguration.networkId + " [true] status=" + status);
            } else {
                status = mWifiManager.reconnect();
                Log.d(TAG, "[reconnectToPreviousNetwork] reconnect networkID=" + mPreviousWifiConfiguration.networkId + " status=" + status);
            }
        }
        mPreviousWifiConfiguration = null;
    }

    private String stripSSIDQuotes(String SSID) 
    {
        // Removes one surrounding pair of double quotes, so "Home" in quotes becomes Home. Null,
        // and strings of two characters or fewer, are returned unchanged.
        if ( (SSID != null) && (SSID.length() > 2) && (SSID.startsWith("\"")) && (SSID.endsWith("\"")) ) {
            SSID = SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }

    private void unregisterNetworkCallback()
    {
        // Once the field is cleared, later calls do nothing. An IllegalArgumentException is
        // ignored, for example when the callback already unregistered itself in onAvailable.
        if (mNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException e) {
                // Already unregistered
            }
            mNetworkCallback = null;
        }
    }

    private void unbindProcessNetwork()
    {
        // Binding to null restores default routing for the whole process. Below Lollipop no
        // binding was made, so there is nothing to undo.
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    enum ConnectMode {
        /**
         * Soft-AP mode reports progress through connectionStateChanged, onboard-AP mode through
         * onboardingStateChanged.
         */
        CONNECT_SOFT_AP,
        CONNECT_ONBOARD_AP
    };

    ///////////////////////////////////////////////////////////////////////////

    class ConnectionStateRunnable implements Runnable
    {
        private IOnboardee mOnboardee = null;
        private ConnectionState mState = null;

        ConnectionStateRunnable(IOnboardee onboardee, ConnectionState state)
        {
            mOnboardee = onboardee;
            mState = state;
        }

        @Override
        public void run()
        {
            // A null onboardee is dropped without notice. Delivery goes through the PlayerManager
            // singleton, not the instance held by the manager.
            if (mOnboardee != null) {
                Log.e(TAG, "[ConnectionStateRunnable] SSID=" + mOnboardee.getScanInfo().SSID);
                PlayerManager.getInstance().connectionStateChanged(mOnboardee, mState);
            }
        }
    }

    class OnboardingStateRunnable implements Runnable
    {
        private OnboardingState mState = null;
        private String mID = null;

        OnboardingStateRunnable(String deviceID, OnboardingState state)
        {
            mState = state;
            mID = deviceID;
        }

        @Override
        public void run()
        {
            // The device ID may be null; within this class only the ONBOARDED report from
            // finishOnboarding passes one.
            Log.e(TAG, "[OnboardingStateRunnable] state=" + mState);  
            PlayerManager.getInstance().onboardingStateChanged(mID, mState);
        }
    }
}
