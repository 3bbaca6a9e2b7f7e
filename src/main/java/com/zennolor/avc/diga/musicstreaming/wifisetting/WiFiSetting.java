/*
 * Walks a phone through putting a device on a Wi-Fi access point. It scans for access points,
 * joins the device's own open network, posts the chosen access point's SSID, security details and
 * password to the device's HTTP setup pages at HOST_NAME, and then moves the phone back to that
 * access point. Scanning runs on its own thread and fills mWifiResult through a broadcast
 * receiver. Setup runs as a chain of phases on a HandlerThread, where each phase schedules the
 * next through startPhrase. Android 10 and later use ConnectivityManager network requests; older
 * releases use WifiManager configurations. Callers first call setWifiInfo to set the target,
 * password and model name, then startWiFiSetting; results reach the notify listener on the main
 * thread.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WiFi接続設定または接続情報問い合わせ
 */
public class WiFiSetting {
    /**
     * Progress stages passed to WiFiSettingListener.onStateChanged. processingWiFiSetting and
     * SettingWiFiAp report them directly from the setting thread as work advances, so a listener
     * that touches UI must switch threads itself.
     */
    public  static final int    WIFI_SETTING_STATUS_SEARCHING_SPEAKER         = 1;
    public  static final int    WIFI_SETTING_STATUS_CONNECTING_TO_SPEAKER      = 2;
    public  static final int    WIFI_SETTING_STATUS_SCANNING_NETWORK           = 3;
    public  static final int    WIFI_SETTING_STATUS_SETTING_NETWORK_INFORMATION = 4;
    public  static final int    WIFI_SETTING_STATUS_VERIFYING_PASSWORD         = 5;
    public  static final int    WIFI_SETTING_STATUS_CONNECTED                 = 6;

    private static final String TAG                         ="WiFiSetting";
    private static final boolean DEBUG                      = false;
    /**
     * An SSID counts as a device network only when it starts with one of ALL_PLAYER_PREFIX and
     * also ends with this suffix. Such SSIDs are left out of the access-point list given to the
     * listener, and setWifiInfo refuses them as a target.
     */
    private static final String ALL_PLAYER_SUFFIX           = "_AJ";
    private static final String[] ALL_PLAYER_PREFIX         = {
        "ALL2",
        "PMX100",
        "ALL5CD",
        "ALL7CD",
        "RS75",
        "HC1020",
        "HC1000",
        "PMX150",
        "PMX152",
        "AllPlay",
    };
    private static final String HTTP_METHOD_GET             = "GET";
    private static final String HTTP_METHOD_POST            = "POST";
    /** The speaker's setup address (host[:port]); the system property wifisetting.host may point it elsewhere. */
    private static final String HOST_NAME                   = System.getProperty("wifisetting.host", "172.19.42.1");
    /**
     * Paths on the device's setup web server, joined to HOST_NAME by the get...Url helpers at the
     * end of the class. V18_SELECT serves two requests: the POST that sends the friendly name, and
     * the GET whose HTML page holds scan_list.
     */
    private static final String V18_LUCI                    = "/cgi-bin/luci";
    private static final String V18_SELECT                  = "/cgi-bin/luci/config/select";
    private static final String REFRESH_SCAN_LIST           = "/cgi-bin/luci/config/refresh_scan_list";
    private static final String CONNECT_URI                 = "/cgi-bin/luci/config/connect";
    private static final String VERIFY_CONNECT_URI          = "/cgi-bin/luci/config/verify_connect";
    private static final String VERIFY_CONNECTING_URI       = "/cgi-bin/luci/config/verify_connecting";
    private static final String CHECK_CONNECT_URI           = "/cgi-bin/luci/config/check_connect_status";
    private static final String JOIN_URI                    = "/cgi-bin/luci/config/join";
    /**
     * Phase codes used as Message.what on mSettingProc. processingWiFiSetting dispatches on them.
     * clearWiFISettingMessageQue removes exactly these four, so startPhrase leaves only one phase
     * pending at a time.
     */
    private static final int    PHRASE_ALL_PLAYER           = 0;
    private static final int    PHRASE_CONNECT              = 1;
    private static final int    PHRASE_CNCTWAIT             = 2;
    private static final int    PHRASE_SENDAP               = 3;
    /**
     * Status codes given as the first argument of WiFiSettingNotifyListener.onWiFiSettingNotify.
     * ROUTER_NOTFOUND carries an Integer detail, which is the failing step's return code;
     * ERROR_PASSWORD and the timeout codes carry null.
     */
    public  static final int    WIFISETTING_STATUS_COMPLETE         = 0;
    public  static final int    WIFISETTING_STATUS_GETAPLIST        = 2;
    public  static final int    WIFISETTING_STATUS_ALL_PLAYER_TIMEOUT   = 3;
    public  static final int    WIFISETTING_STATUS_CONNECT_TIMEOUT      = 4;
    public  static final int    WIFISETTING_STATUS_CNCTWAIT_TIMEOUT     = 5;
    public  static final int    WIFISETTING_STATUS_ROUTER_NOTFOUND      = 6;
    public  static final int    WIFISETTING_STATUS_ERROR_PASSWORD       = 7;
    public  static final int    WIFISETTING_STATUS_GENERAL              = 9;
    /**
     * Expected nesting, html then body then script, that pickupJsonStringFromHtml follows to find
     * the script text holding scan_list.
     */
    private static final String[] HTML_TAG_LUCI             = { "html", "body", "script" };
    /**
     * checkResponse treats any response header line containing this text as success, for example a
     * status line reading HTTP/1.1 200 OK.
     */
    private static final String HTTP_RESPONSE_OK            = "200 OK";
    /**
     * The exact first body line that verify_connect, verify_connecting and check_connect_status
     * must return for the step to count as successful.
     */
    private static final String HTTP_RESPONSE_PARAM_SUCCESS = "[ 0 ]";
    /**
     * Internal success code returned by the request helpers. It is 1, which differs from the
     * public WIFISETTING_STATUS_COMPLETE (0), and it appears as the Integer detail in some
     * ROUTER_NOTFOUND notifications.
     */
    private static final int WIFISETTING_STATUS_SUCCESS     = 1;
    /**
     * Milliseconds to sleep after WifiManager.enableNetwork before the caller goes on. The sleep
     * runs on the calling thread: the executor thread or the setting thread.
     */
    private static final int SET_ENABLE_NETWORK_INTERVAL    = 1000;

    /**
     * Message.what values delivered to the Handler.Callback passed to the public setEnableNetwork.
     */
    public static final int MSG_ENABLE_NETWORK_SUCCESS      = 0;
    public static final int MSG_ENABLE_NETWORK_FAILED       = 1;

    /**
     * Static, so every instance shares this lock. It guards mSearchWifiThread: searchWiFi checks
     * and sets the field under it, and the scan thread clears the field under it when the thread
     * exits.
     */
    private static final Object mLock                       = new Object();

    private WiFiSettingListener mWiFiSettingListener        = null;

    /**
     * A single prefix set by startWiFiSetting. checkAllPlayer matches scan results against it plus
     * ALL_PLAYER_SUFFIX, whereas setWifiInfo and getWifiResult use the whole ALL_PLAYER_PREFIX
     * list.
     */
    private String              mAllPlayerPrefix            = null;

    private Context mContext                                = null;
    /**
     * mTargetSsid, mPassword and mModelName come from setWifiInfo. mTargetResult is set by the
     * scan receiver when a scanned SSID equals mTargetSsid. SearchAllPlayer waits for it, and
     * SettingWiFiAp gives up without it.
     */
    private String              mTargetSsid                 = null;
    private String              mPassword                   = null;
    private ScanResult          mTargetResult               = null;
    /**
     * The device network chosen by SearchAllPlayer, which is the first match in scan order. While
     * it is set, startWiFiSetting skips the search and starts at the connect phase.
     */
    private ScanResult          mTargetAllPlayer            = null;
    private Thread              mSearchWifiThread           = null;
    private HandlerThread       mSettingThread             = null;
    private Handler             mSettingProc                = null;
    /**
     * The latest scan, rebuilt as a whole on each scan broadcast. Readers on other threads lock on
     * the list itself. mWifiAllPlayer holds the device-network subset that checkAllPlayer builds
     * from it.
     */
    private final ArrayList<ScanResult> mWifiResult             = new ArrayList<ScanResult>();
    private final ArrayList<ScanResult> mWifiAllPlayer          = new ArrayList<ScanResult>();
    private WifiManager         mWifiManager                = null;
    private String              mModelName                  = null;
    /**
     * Start time, in milliseconds, of the current phase window. processingWiFiSetting reports a
     * timeout once 120 s have passed since this time. A value of 0 means no window is open, and a
     * phase run while it is 0 is dropped silently.
     */
    private long                mPhraseTime                 = 0;
    private WiFiSettingNotifyListener mListener             = null;

    private final ConnectivityManager mConnectivityManager;
    /**
     * Has a single thread, so EnableNetworkRunnable jobs run one after another in submission
     * order, and their sleeps never block the main thread.
     */
    private final Executor enableNetworkExecutor            = Executors.newSingleThreadExecutor();
    private EnableNetworkRunnable mEnableNetworkRunnable    = null;

    /**
     * Delivered on the main thread while the scan thread has it registered. It rebuilds
     * mWifiResult from getScanResults, skips entries with a null or empty SSID, and records
     * mTargetResult when an SSID equals mTargetSsid. The first non-empty scan stops the scan
     * thread and sends the filtered list to the listener as WIFISETTING_STATUS_GETAPLIST.
     */
    private final BroadcastReceiver mWiFiRcv = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MyLog.d(DEBUG, TAG, "mWiFiRcv.onReceive: selectFragmentId=" + intent.toString());
            String action = intent.getAction();
            if (!action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                return;
            }
            // getWifiResult iterates mWifiResult without taking the lock itself, so it is called
            // from inside this block while the lock is still held.
            synchronized (mWifiResult) {
                mWifiResult.clear();
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                if (scanResults != null) {
                    for (ScanResult result : scanResults) {
                        if (result.SSID != null && !result.SSID.isEmpty()) {
                            mWifiResult.add(result);
                            if (mTargetSsid != null && mTargetSsid.equals(result.SSID)) {
                                mTargetResult = result;
                                MyLog.d(DEBUG, TAG, "mWiFiRcv.onReceive: mTargetResult=" + mTargetResult.SSID);
                            }
                        }
                    }
                }
                // An empty scan notifies nothing and leaves the scan thread running, so it
                // requests another scan 3 s later.
                if (!mWifiResult.isEmpty()) {
                    cancelSearchWifi();
                    onWiFiSettingNotify(WIFISETTING_STATUS_GETAPLIST, getWifiResult());
                }
            }
        }
    };

    /**
     * Receives WIFISETTING_STATUS_* codes on the main thread. infoArr is the filtered ScanResult
     * list for GETAPLIST, an Integer detail for ROUTER_NOTFOUND, and null for the others.
     */
    public interface WiFiSettingNotifyListener {
        public void onWiFiSettingNotify(int searchStatus, Object infoArr);
    }

    // Android 10対応
    private int mConnectingToAllPlayerState = 0;
    /**
     * The joined device network on Android 10+, or null. getNetwork prefers it when SettingWiFiAp
     * builds its HTTP client.
     */
    private Network mAllPlayNetwork = null;
    /**
     * Callback for the Android 10+ request that joins the device network, driving
     * mConnectingToAllPlayerState. The states are: 0 nothing requested, 1 requested, 2 joined, 3
     * lost and about to re-request, 4 re-requested, 5 rejoined. ConnectToAllPlayer raises 0 or 3
     * by one when it files a request; the callbacks move the state the rest of the way.
     */
    private final ConnectivityManager.NetworkCallback mAllPlayNetworkCallback =
        new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable (Network network) {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onAvailable: "  + network);
                // The network is stored before the state moves from 1 to 2 or from 4 to 5, so the
                // next connect phase that sees the new state can already hand it to the HTTP
                // client.
                mAllPlayNetwork = network;
                switch (mConnectingToAllPlayerState) {
                case 1:
                case 4:
                    mConnectingToAllPlayerState++;
                    break;
                }
            }

            // An unmet request steps the state back from 1 to 0 or from 4 to 3, so the next
            // scheduled connect phase files the request again.
            @Override
            public void onUnavailable() {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onUnavailable()");
                mAllPlayNetwork = null;
                switch (mConnectingToAllPlayerState) {
                case 1:
                case 4:
                    mConnectingToAllPlayerState--;
                    break;
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onLosing:" + network + maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                // A loss in state 2 (first join) moves to state 3 and queues the connect phase,
                // which requests the network again; scanSsid then skips refresh_scan_list. A loss
                // in any other state only clears the stored network.
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onLost:" + network);
                mAllPlayNetwork = null;
                if (mConnectingToAllPlayerState == 2) {
                    // つながっていたのに、ネットワークがなくなった
                    // SSIDに再接続を試みる
                    mConnectingToAllPlayerState = 3;
                    startPhrase(PHRASE_CONNECT, false, 0);
                }
                // Interrupting the setting thread makes a Thread.sleep running there throw, so
                // waits inside SettingWiFiAp and its helpers end early.
                mSettingThread.interrupt();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onCapabilitiesChanged("
                        + network + ", " + networkCapabilities + ")");
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onLinkPropertiesChanged("
                        + network + ", " + linkProperties + ")");
            }

            @Override
            public void onBlockedStatusChanged(Network network, boolean blocked) {
                MyLog.d(DEBUG, TAG, "AllPlayNetwork onBlockedStatusChanged("
                        + network + ", " + blocked + ")");
            }
        };

    /**
     * Boxes the int as an Integer so listeners receive it through the Object argument.
     */
    private void onWiFiSettingNotify(final int status, final int intResult) {
        onWiFiSettingNotify(status, (Object) intResult);
    }

    /**
     * Posts to the main looper so the listener always runs on the main thread, whichever thread
     * reports. Without a listener it does nothing.
     */
    private void onWiFiSettingNotify(final int status, final Object object) {
        if (mListener == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onWiFiSettingNotify(status, object);
            }
        });
    }

    /**
     * reset runs before any field here is assigned, so its cleanup finds nulls.
     * mConnectivityManager is also still null inside it, so the step that unregisters the network
     * callback is skipped.
     */
    public WiFiSetting(Context context, WifiManager wifiManager, WiFiSettingNotifyListener wifiSettingListener) {
        reset();
        mContext = context;
        mWifiManager = wifiManager;
        mListener = wifiSettingListener;

        mConnectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Stops scanning and setup, and forgets the target, the chosen device network, both scan lists
     * and the phase window. mPassword, mModelName and both listeners are kept.
     */
    public void reset() {
        MyLog.d(DEBUG, TAG, "reset:");
        cancelSearchWifi();
        cancelWifiSetting();
        mSettingProc = null;
        mTargetSsid = null;
        mTargetResult = null;
        mTargetAllPlayer = null;
        mWifiResult.clear();
        mWifiAllPlayer.clear();
        mTargetResult = null;
        mPhraseTime = 0;
    }

    /**
     * Ends scanning and setup, then asks WifiManager to re-enable a saved configuration for the
     * target so the phone returns to it. Nothing is enabled if the target never appeared in a
     * scan.
     */
    public void stopWiFiSetting() {
        MyLog.d(DEBUG, TAG, "stopWiFiSetting:");
        cancelWifiSetting();
        cancelSearchWifi();
        setEnableNetwork();
    }

    private boolean setEnableNetwork() {
        if (mTargetResult == null) {
            return false;
        } else {
            return setEnableNetwork(mTargetResult.SSID);
        }
    }

    /**
    * 接続先のネットワークを有効化および選択に設定
    * 接続ステータスは、コールバックで取得
    * @param  ssid 接続先ssid
    * @param  key パスワード
    * @param  callback 接続ステータスを伝えるコールバック
    */
    public void setEnableNetwork(String ssid, String key, Handler.Callback callback) {
        // The handler delivers MSG_ENABLE_NETWORK_* to callback on the main thread. The previous
        // job's network callback is unregistered before the new job is queued.
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        if (mEnableNetworkRunnable != null) {
            mEnableNetworkRunnable.release();
        }
        mEnableNetworkRunnable = new EnableNetworkRunnable(ssid, key, handler);
        enableNetworkExecutor.execute(mEnableNetworkRunnable);
    }
    /**
     * One attempt to connect the phone to an access point. The result is reported either directly
     * from run, or on Android 10+ later from the network callback. The granted Network is kept so
     * getNetwork can return it until release is called.
     */
    private class EnableNetworkRunnable implements Runnable {
        private final String ssid;
        private final String key;
        private final Handler mHandler;
        private Network mAccessPointNetwork = null;
        private final ConnectivityManager.NetworkCallback mAccessPointNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable (Network network) {
                    mAccessPointNetwork = network;
                    sendResult(true);
                }

                @Override
                public void onUnavailable() {
                    mAccessPointNetwork = null;
                    sendResult(false);
                }
            };

        EnableNetworkRunnable(String ssid, String key, Handler handler) {
            this.ssid = ssid;
            this.key = key;
            this.mHandler = handler;
        }

        // 結果がコールバックで通知される場合はnullを返す
        private Boolean executeConnection() {
            // 接続先のネットワーク設定
            if (ssid == null || mWifiManager == null) {
                MyLog.d(DEBUG, TAG, "setEnableNetwork: mWifiManager is null.");
                return false;
            }

            // すでに同じSSIDに接続しているかをチェック
            WifiInfo wInfo = getCurrentConnectionWifiInfo();
            // Already being connected to this SSID counts as success without touching any
            // configuration. trimQuart strips the double quotes that WifiInfo.getSSID puts around
            // a readable SSID.
            if (ssid.equals(trimQuart(wInfo.getSSID()))) {
                MyLog.d(DEBUG, TAG, "setEnableNetwork: Already exists.");
                return true;
            }

            // Android 10+ refuses SSIDs that the latest scan does not show as WPA2 or open.
            // Otherwise it files a network request and returns null, which tells run that the
            // callback will report the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!checkWpa2CurrentConnection(ssid)) {
                    MyLog.d(DEBUG, TAG, "setEnableNetwork: not unsupported.");
                    return false;
                } else {
                    connectToNetwork(ssid, key, mAccessPointNetworkCallback);

                    return null;
                }
            } else {
                // Before Android 10 it first enables a matching saved configuration. If none
                // exists, it adds a WPA configuration with the key and enables that; addNetwork
                // returning -1 means the configuration was refused. Success here means
                // enableNetwork was called, since its return value is not read.
                if (setEnableNetwork(ssid)) {
                    MyLog.d(DEBUG, TAG, "setEnableNetwork: success.");
                    return true;
                }

                int result = addNetworkWpa(ssid, key);
                if (result == -1) {
                    MyLog.d(DEBUG, TAG, "setEnableNetwork: additional network error.");
                    return false;
                }

                mWifiManager.enableNetwork(result, true);
                try {
                    Thread.sleep(SET_ENABLE_NETWORK_INTERVAL);
                } catch (InterruptedException e) {
                    // Nothing to do
                }

                MyLog.d(DEBUG, TAG, "setEnableNetwork: additional and enable success.");
                return true;
            }
        }

        @Override
        public void run() {
            // A null result means the network callback will call sendResult later, so nothing is
            // sent from here.
            Boolean boolResult = executeConnection();
            if (boolResult != null) {
                sendResult(boolResult);
            }
        }

        private void sendResult(boolean isSuccess) {
            mHandler.sendEmptyMessage(!isSuccess ? MSG_ENABLE_NETWORK_FAILED : MSG_ENABLE_NETWORK_SUCCESS);
        }

        /**
         * Unregistering the callback also withdraws its network request. The
         * IllegalArgumentException thrown when this callback was never registered, for example
         * when no request was filed, is ignored.
         */
        public void release() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mConnectivityManager != null) {
                try {
                    MyLog.d(DEBUG, TAG, "Unregister Access Point Network Callback");
                    mConnectivityManager.unregisterNetworkCallback(mAccessPointNetworkCallback);
                } catch (IllegalArgumentException ignore) {
                }
            }
        }

        public Network getNetwork() {
            return mAccessPointNetwork;
        }
    }

    /**
     * WiFiの設定情報、接続先のssidとパスワードなどを設定
     * 指定されたssidをサーチする。
    * @param  ssid 接続先ssid
    * @param  key パスワード
    * @param  modelName モデル名
    * @retval サーチしたらtrue
     */
    public boolean setWifiInfo(String ssid, String key, String modelName) {
        // The values are stored before any check, so they are kept even when false is returned.
        // Example with Wi-Fi on: HC1020_x_AJ matches the prefix list and the suffix, so it is
        // refused; HomeNet starts a background search and returns true.
        MyLog.d(DEBUG, TAG, "setWifiInfo: mTargetSsid=" + mTargetSsid);

        mTargetSsid = ssid;
        mPassword = key;
        mModelName = modelName;
        if (mWifiManager == null) {
            return false;
        } else if (mWifiManager.isWifiEnabled() == false) {
            return false;
        }
        // A null or empty target returns false without starting a search.
        if (mTargetSsid != null && mTargetSsid.length() > 0) {
            MyLog.d(DEBUG, TAG, "setWifiInfo: target=" + mTargetSsid);
            if (isContainSSIDPrefix(mTargetSsid, ALL_PLAYER_PREFIX)
                    && isContainSSIDSuffix(mTargetSsid, ALL_PLAYER_SUFFIX)) {
                MyLog.d(DEBUG, TAG, "setWifiInfo: connect. wInfo.SSID="+mTargetSsid);
                return false;
            }
            searchWiFi();
            MyLog.d(DEBUG, TAG, "setWifiInfo: OK");
            return true;
        } else {
            return false;
        }

    }


    /**
    * 現在接続中のWiFi情報を取得
    * @retval WiFi情報
     */
    public WifiInfo getCurrentConnectionWifiInfo() {
        // Returns null only when no WifiManager was given.
        if (mWifiManager == null) {
            return null;
        }
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 対象SSIDのネットワークで、WPA2の接続ができるかを返す
     * @param ssidTarget 接続対象のSSID
     * @retval WPA2の接続ができるネットワークならtrue
     */
    public boolean checkWpa2CurrentConnection(String ssidTarget) {
        // A null SSID starts a background scan and answers false; the caller can ask again once
        // scan results have arrived.
        if (mWifiResult == null || ssidTarget == null) {
            MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: mWifiResult is null.");
            searchWiFi();
            return false;
        }
        // Only the first scan entry with exactly this SSID is checked. An SSID missing from the
        // latest scan is treated as not connectable.
        ScanResult targetResult = null;
        synchronized (mWifiResult) {
            for (ScanResult result : mWifiResult) {
                if (result.SSID != null && !result.SSID.isEmpty() && ssidTarget.equals(result.SSID)) {
                    MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: SSID=" + result.SSID);
                    targetResult = result;
                    break; 
                }
            }
        }
        if (targetResult == null) {
            return false;
        }
        // WPA2のみとする
        String capabilities = targetResult.capabilities;
        MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: capabilities=" + capabilities);
        // Order matters because WPA2 also contains WPA, so WPA2 is tested first. Examples:
        // [WPA2-PSK-CCMP][ESS] gives true, [WPA-PSK-TKIP][ESS] gives false, [WEP][ESS] gives
        // false, and [ESS], an open network, gives true.
        if (capabilities.contains("WPA2")) {
            MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: WPA2");
            return true;
        } else if (capabilities.contains("WPA")) {
            MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: WPA");
            return false;
        } else if (capabilities.contains("WEP")) {
            MyLog.d(DEBUG, TAG, "checkWpa2CurrentConnection: WEP");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a new list holding the latest scan minus device networks (prefix list plus suffix),
     * so the listener can keep it while mWifiResult is rebuilt. Callers must hold the mWifiResult
     * lock.
     */
    private ArrayList<ScanResult> getWifiResult() {
        ArrayList<ScanResult> resultAry = new ArrayList<ScanResult>();
        resultAry.clear();
        for (ScanResult result : mWifiResult) {
            if (isContainSSIDPrefix(result.SSID, ALL_PLAYER_PREFIX)
                    && isContainSSIDSuffix(result.SSID, ALL_PLAYER_SUFFIX)
                    ) {
                continue;
            }
            resultAry.add(result);
        }
        return resultAry;
    }

    /**
     * Removes one pair of double quotes around a non-empty text, together with whitespace outside
     * them; anything else is returned unchanged. Examples: Home in quotes becomes Home, the same
     * with spaces outside the quotes also becomes Home, and Home without quotes stays Home.
     */
    public static String trimQuart(String str) {
        if (str == null) {
            return null;
        }
        // The group is greedy, so inner quotes are kept: a"b wrapped in quotes gives a"b.
        Pattern pattern = Pattern.compile("^\\s*\"(.+)\"\\s*$");
        Matcher match = pattern.matcher(str);
        if(match.find()) {
            str = match.group(1);
        }
        return str;
    }

    /**
     * WiFiのAPをサーチ
     * 見つかるまで繰り返す
     */
    public void searchWiFi() {
        // At most one scan thread per instance: a call while one is running returns at once. The
        // thread clears mSearchWifiThread itself, so a call made right after cancelSearchWifi can
        // still return early until the old thread has finished.
        MyLog.d(DEBUG, TAG, "searchWiFi:");

        if (mWifiManager == null) {
            return;
        }

        synchronized (mLock) {
            if (mSearchWifiThread != null) {
                return;
            }

            mSearchWifiThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mWifiManager == null || mContext == null) {
                        MyLog.e(DEBUG, TAG, "searchWiFi.Thread: mWifiManager or mContext is null");

                        synchronized(mLock) {
                            mSearchWifiThread = null;
                        }

                        return;
                    }

                    // The receiver is registered for the lifetime of this thread only, so scan
                    // results are taken only while scans are being requested.
                    mContext.registerReceiver(mWiFiRcv,
                            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

                    // Requests a scan every 3 s until Wi-Fi is switched off or the thread is
                    // interrupted. An interrupt that arrives during startScan leaves the interrupt
                    // flag set, so the next sleep throws at once and the loop still ends.
                    while (mWifiManager.isWifiEnabled()) {
                        mWifiManager.startScan();
                        try {
                            Thread.sleep(3000);
                        } catch(InterruptedException e) {
                            break;
                        }
                    }

                    mContext.unregisterReceiver(mWiFiRcv);

                    synchronized(mLock) {
                        mSearchWifiThread = null;
                    }
                }
            }, "SearchWifiThread");

            mSearchWifiThread.start();
        }
    }


    /**
     * Only interrupts the thread. The thread then unregisters its receiver and clears the field
     * itself.
     */
    private void cancelSearchWifi() {
        synchronized(mLock) {
            if (mSearchWifiThread != null) {
                mSearchWifiThread.interrupt();
            }

            return;
        }
    }

    /**
     * 接続先のSSID設定
     * @param  ssidTarget 接続先SSID
     * @retval SSID設定ができたらtrue
     */
    private boolean setEnableNetwork(String ssidTarget) {
        // Compares SSIDs ignoring case after trimQuart. It enables the first matching saved
        // configuration with attemptConnect set, waits SET_ENABLE_NETWORK_INTERVAL, and returns
        // true. It returns false when no saved configuration matches or the list is unavailable.
        MyLog.d(DEBUG, TAG, "setEnableNetwork:");
        if (mWifiManager == null || ssidTarget == null) {
            MyLog.d(DEBUG, TAG, "setEnableNetwork: (mWifiManager == null) || (ssidTarget == null)");
            return false;
        }
        List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
        if (configList != null) {
            for (WifiConfiguration conf : configList) {
                String ssid;
                if (conf.SSID == null) {
                    ssid = "";
                } else {
                    ssid = trimQuart(conf.SSID);
                }
                if (ssid.equalsIgnoreCase(ssidTarget)) {
                    mWifiManager.enableNetwork(conf.networkId, true);
                    try {
                        Thread.sleep(SET_ENABLE_NETWORK_INTERVAL );
                    } catch (InterruptedException e) {
                        // Nothing to do
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests a Wi-Fi network for this SSID with the internet capability removed, so a network
     * without internet access still satisfies the request. A null key describes an open network,
     * which is how the device network is requested. Without a ConnectivityManager the callback is
     * told onUnavailable at once.
     */
    private void connectToNetwork(String ssid, String key, ConnectivityManager.NetworkCallback callback) {
        if (mConnectivityManager == null) {
            callback.onUnavailable();
        } else {
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid);
            if (key != null) {
                specifierBuilder.setWpa2Passphrase(key);
            }
            WifiNetworkSpecifier specifier = specifierBuilder.build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            MyLog.d(DEBUG, TAG, "Request Network: " + ssid);
            mConnectivityManager.requestNetwork(request, callback);
        }
    }

    /**
     * Builds a WPA/WPA2-PSK configuration with the SSID and key in the double quotes that
     * WifiConfiguration expects for text values, allowing CCMP and TKIP. It returns the new
     * network id, or -1 when WifiManager refuses the configuration.
     */
    private int addNetworkWpa(String ssid, String key) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + key + "\"";
        conf.status = WifiConfiguration.Status.DISABLED;
        conf.priority = 40;

        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        return mWifiManager.addNetwork(conf);
    }

    /**
     * True when target starts with any listed prefix; a null target or a null list gives false.
     */
    private static boolean isContainSSIDPrefix(String target, String[] start) {
        if (target == null || start == null) {
            return false;
        } else {
            for (String element : start) {
                if (target.startsWith(element)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean isContainSSIDSuffix(String target, String end) {
        if (target == null|| end == null) {
            return false ;
        } else {
            return target.endsWith(end);
        }
    }

    /**
     * AllPlayerかどうかをチェック
     * @retval AllPlayerならtrue
     */
    private boolean checkAllPlayer() {
        // Rebuilds mWifiAllPlayer, in scan order, from scanned SSIDs that start with
        // mAllPlayerPrefix and end with ALL_PLAYER_SUFFIX, and reports whether any matched.
        // Without a prefix from startWiFiSetting it always returns false.
        if (mWifiResult == null || mAllPlayerPrefix == null) {
            MyLog.d(DEBUG, TAG, "checkAllPlayer: mWifiResult or mAllPlayerPrefix is null.");
            return false;
        }
        MyLog.d(DEBUG, TAG, "checkAllPlayer: mAllPlayerPrefix=" + mAllPlayerPrefix);
        mWifiAllPlayer.clear();
        synchronized (mWifiResult) {
            for (ScanResult result : mWifiResult){
                if (result != null && result.SSID != null) {
                    if (result.SSID.startsWith(mAllPlayerPrefix) && result.SSID.endsWith(ALL_PLAYER_SUFFIX)) {
                        mWifiAllPlayer.add(result);
                    }
                }
            }
        }
        return !(mWifiAllPlayer.isEmpty());
    }

    /**
     * Ignored while a setting thread exists, so a second start does nothing until
     * cancelWifiSetting or reset runs. Phases run as messages on one HandlerThread, so they never
     * overlap, and a long phase such as SettingWiFiAp holds the thread until it returns.
     */
    public void startWiFiSetting(String allPlayerPrefix) {
        MyLog.d(DEBUG, TAG, "startWiFiSetting:");
        if (mSettingThread != null) {
            return;
        }

        mAllPlayerPrefix = allPlayerPrefix;

        mSettingThread = new HandlerThread("WiFiSetting");
        mSettingThread.start();
        mSettingProc = new Handler(mSettingThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                MyLog.d(DEBUG, TAG, "mSettingProc.handleMessage:");
                processingWiFiSetting(msg.what);
            }
        };
        // cancelWifiSetting does not clear mTargetAllPlayer, so a restart after a cancel goes
        // straight to connecting; only reset forgets the choice. Either starting phase opens a
        // fresh 120 s window.
        if (mTargetAllPlayer == null) {
            MyLog.d(DEBUG, TAG, "startWiFiSetting: PHRASE_ALL_PLAYER");
            startPhrase(PHRASE_ALL_PLAYER, true, 0);
        } else {
            MyLog.d(DEBUG, TAG, "startWiFiSetting: PHRASE_CONNECT");
            startPhrase(PHRASE_CONNECT, true, 0);
        }
    }

    /**
     * Quitting the looper first stops any further phase from running. The pending phase messages
     * are then removed and the thread is interrupted so a phase blocked in a sleep wakes up. On
     * Android 10+ the access-point job and the device-network callback are released, and any
     * exception from unregistering is ignored.
     */
    private void cancelWifiSetting() {
        MyLog.d(DEBUG, TAG, "cancelWifiSetting");
        if (mSettingProc != null) {
            mSettingProc.getLooper().quit();
            clearWiFISettingMessageQue();
            mSettingProc = null;
        }

        if (mSettingThread != null) {
            mSettingThread.interrupt();
            mSettingThread = null;
        }
        // Back to 0 so the next start files a new device-network request instead of reusing an old
        // state.
        mConnectingToAllPlayerState = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mConnectivityManager != null) {
            try {
                mAllPlayNetwork = null;
                if (mEnableNetworkRunnable != null) {
                    mEnableNetworkRunnable.release();
                }
                mEnableNetworkRunnable = null;
                MyLog.d(DEBUG, TAG, "Unregister AllPlay Network Callback");
                mConnectivityManager.unregisterNetworkCallback(mAllPlayNetworkCallback);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Clears every pending phase so the caller can leave exactly one scheduled.
     */
    private void clearWiFISettingMessageQue() {
        mSettingProc.removeMessages(PHRASE_SENDAP);
        mSettingProc.removeMessages(PHRASE_CNCTWAIT);
        mSettingProc.removeMessages(PHRASE_CONNECT);
        mSettingProc.removeMessages(PHRASE_ALL_PLAYER);
    }

    /**
     * Replaces any pending phase with this one. newParse opens a fresh 120 s window; retries pass
     * false so repeated attempts share their phase's window. Example: SearchAllPlayer retrying
     * every 3 s under one window gets about 40 tries before the timeout.
     */
    private void startPhrase(int phrase, boolean newParse, int delay) {
        MyLog.d(DEBUG, TAG, "startPhrase: phrase="+phrase+", newParse="+newParse+", delay="+delay);
        clearWiFISettingMessageQue();
        if (newParse == true) {
            mPhraseTime = System.currentTimeMillis();
        }
        if (mSettingProc == null) {
            return;
        }
        if (delay == 0) {
            mSettingProc.sendEmptyMessage(phrase);
        } else {
            mSettingProc.sendEmptyMessageDelayed(phrase, delay);
        }
    }

    private void processingWiFiSetting(int phrase) {
        MyLog.d(DEBUG, TAG, "processingWiFiSetting: phrase=" + phrase);

        // Length of a phase window in milliseconds, which is 120 s.
        final int timeout = 120 * 1000;

        // Example: a connect phase whose window opened at t=0 and is still retrying at t=120 s
        // reports CONNECT_TIMEOUT and schedules nothing more. PHRASE_SENDAP has no timeout code of
        // its own, so it falls to GENERAL.
        if (System.currentTimeMillis() - mPhraseTime >= timeout) {
        /* timeout処理*/
            if (mPhraseTime == 0) {
                return;
            }
            MyLog.d(DEBUG, TAG, "processingWiFiSetting: Timeout !");
            switch (phrase) {
            case PHRASE_ALL_PLAYER:
                onWiFiSettingNotify(WIFISETTING_STATUS_ALL_PLAYER_TIMEOUT, null);
                break;
            case PHRASE_CONNECT:
                onWiFiSettingNotify(WIFISETTING_STATUS_CONNECT_TIMEOUT, null);
                break;
            case PHRASE_CNCTWAIT:
                onWiFiSettingNotify(WIFISETTING_STATUS_CNCTWAIT_TIMEOUT, null);
                break;
            default:
                MyLog.d(DEBUG, TAG, "processingWiFiSetting: TIMEOUT default, phrase=" + phrase );
                onWiFiSettingNotify(WIFISETTING_STATUS_GENERAL, null);
                break;
            }
            return;
        }

        // Each phase either schedules the next through startPhrase or ends the chain with a
        // listener notification.
        switch (phrase) {
        case PHRASE_ALL_PLAYER:
            if (mWiFiSettingListener != null) {
                mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_SEARCHING_SPEAKER);
            }
            SearchAllPlayer();
            break;
        case PHRASE_CONNECT:
            if (mWiFiSettingListener != null) {
                mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_CONNECTING_TO_SPEAKER);
            }
            ConnectToAllPlayer();
            break;
        case PHRASE_CNCTWAIT:
            WaitForConnecting();
            break;
        case PHRASE_SENDAP:
            if (mWiFiSettingListener != null) {
                mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_SCANNING_NETWORK);
            }
            try {
                SettingWiFiAp();
            } catch (ConnectionLostException e) {
                // The attempt ends here with nothing scheduled. It resumes only if onLost
                // re-queues the connect phase, which it does when the network drops in state 2.
                MyLog.d(DEBUG, TAG, "Receive connection lost exception");
            }
            break;
        default:
            break;
        }
    }

    /**
     * AllPlayerの捜索
     * 捜索に成功したらPHRASE_CONNECTに移行
     */
    private void SearchAllPlayer() {
        // Connects only when both a device network and the target have appeared in scans.
        // Otherwise it keeps the scan thread running and tries again every 3 s within the same
        // window.
        MyLog.d(DEBUG, TAG, "searchAllPlayer:");

        if (checkAllPlayer() == false) {
            MyLog.d(DEBUG, TAG, "searchAllPlayer: checkAllPlayer() == false");
            // 選ばれたAルータがすぐに発見できない時は、周辺のAPをサーチ
            searchWiFi();
            startPhrase(PHRASE_ALL_PLAYER, false, 3000);
        } else {
            MyLog.d(DEBUG, TAG, "searchAllPlayer: checkAllPlayer() == true");
            if (mTargetResult == null) {
                MyLog.d(DEBUG, TAG, "searchAllPlayer: mTargetResult == null");
                searchWiFi();
                startPhrase(PHRASE_ALL_PLAYER, false, 3000);
            } else {
                cancelSearchWifi();
                // Stops the scan thread before switching networks. The connect phase then starts
                // with a fresh 120 s window.
                mTargetAllPlayer = mWifiAllPlayer.get(0);
                startPhrase(PHRASE_CONNECT, true, 0);
            }
        }
    }

    /**
     * Prefers the joined device network, then the network granted to the latest access-point job.
     * It returns null before Android 10 or before anything has been granted.
     */
    public Network getNetwork() {
        return mAllPlayNetwork != null ? mAllPlayNetwork : (mEnableNetworkRunnable != null ? mEnableNetworkRunnable.getNetwork() : null);
    }

    /**
     * AllPlayerへ接続
     * 接続に成功したらPHRASE_CNCTWAITに移行
     */
    private void ConnectToAllPlayer() {
        // Example on Android 10+: state 0 files the request, becomes 1, and falls into case 1 to
        // look again in 3 s. Once onAvailable has made it 2, the next look moves to PHRASE_SENDAP
        // after 500 ms in a fresh window. After a loss, state 3 behaves like 0 and leads through 4
        // to 5.
        MyLog.d(DEBUG, TAG, "ConnectToAllPlayer:");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (mConnectingToAllPlayerState) {
            case 0:
            case 3:
                // No break here: after filing the request it falls into case 1 to schedule the
                // next check.
                connectToNetwork(mTargetAllPlayer.SSID, null, mAllPlayNetworkCallback);
                mConnectingToAllPlayerState++;
            case 1:
                startPhrase(PHRASE_CONNECT, false, 3000);
                break;
            case 2:
                startPhrase(PHRASE_SENDAP, true, 500);
                break;
            case 4:
                startPhrase(PHRASE_CONNECT, false, 3000);
                break;
            case 5:
                startPhrase(PHRASE_SENDAP, true, 500);
                break;
            default:
                MyLog.e(DEBUG, TAG, "Unknown ConnectionToAllPlayerState: " + mConnectingToAllPlayerState);
                break;
            }
        } else {
            // Before Android 10 it enables a saved configuration for the device SSID and waits for
            // the link in PHRASE_CNCTWAIT. If no configuration exists yet, it adds and saves an
            // open one (no key management), then retries this phase in 3 s so the next pass finds
            // and enables it.
            if (setEnableNetwork(mTargetAllPlayer.SSID)) {
                startPhrase(PHRASE_CNCTWAIT, false, 3000);
            } else {
                WifiConfiguration conf = new WifiConfiguration();
                conf.SSID = "\"" + mTargetAllPlayer.SSID + "\"";
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int networkId = mWifiManager.addNetwork(conf);
                mWifiManager.saveConfiguration();
                conf.networkId = networkId;
                mWifiManager.updateNetwork(conf);
                startPhrase(PHRASE_CONNECT, false, 3000);
            }
        }
    }

    /**
    * AllPlayerへ接続中か否か
    */
    private void WaitForConnecting() {
        // Polls the current connection. If the phone is not yet on the device SSID, it returns to
        // the connect phase in 3 s. If it is on the SSID with IP address 0, it checks again in 1
        // s. Once an address is assigned, PHRASE_SENDAP starts after 500 ms in a fresh window.
        MyLog.d(DEBUG, TAG, "WaitForConnecting:");

        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        if (connectionInfo == null || connectionInfo.getSSID() == null) {
            startPhrase(PHRASE_CONNECT, false, 3000);
            return;
        }
        String wifiNameAtPresent = trimQuart(connectionInfo.getSSID());
        if (!wifiNameAtPresent.equals(mTargetAllPlayer.SSID)) {
            startPhrase(PHRASE_CONNECT, false, 3000);
            return;
        }

        int ipAddress = connectionInfo.getIpAddress();
        if (ipAddress == 0) {
            startPhrase(PHRASE_CNCTWAIT, false, 1000);
        } else {
            MyLog.d(DEBUG, TAG, "WaitForConnecting: IpAddress="+Util.convertIpAddressIntToString(ipAddress));
            startPhrase(PHRASE_SENDAP, true, 500);
        }
    }

    /**
     * AllPlayerに接続先APの設定を送信する
     */
    private void SettingWiFiAp() throws ConnectionLostException {
        // Runs the whole HTTP exchange synchronously on the setting thread. It fetches the
        // device's scan list and picks the target's entry, then calls connect, verify_connect,
        // verify_connecting, check_connect_status and join in that order. A failing step asks
        // WifiManager to re-enable the target and ends the run with a notification.
        MyLog.d(DEBUG, TAG, "SettingWiFiAp:");

        // Without a scanned target entry there is nothing to send, so ROUTER_NOTFOUND is reported
        // at once with detail 1.
        if (mTargetResult == null
                || mTargetResult.SSID == null
                || mTargetResult.SSID.length() <= 0) {
            setEnableNetwork();
            onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, WIFISETTING_STATUS_SUCCESS);
            return;
        }
        
        // All requests share this one client, built with getNetwork's result. Each helper reads
        // the client's response headers and body right after its own send, before the next request
        // replaces them.
        StereoHttpClient httpClient = new StereoHttpClient(mContext, getNetwork());

        // A null result means refresh_scan_list was skipped after a rejoin, failed, or did not
        // list the target. The fallback then goes through the luci and select pages.
        JSONObject jsonObject = scanSsid(httpClient);
        if (jsonObject == null) {
            ArrayList<String> strValue = getLuci(httpClient);
            if (strValue == null) {
                setEnableNetwork();
                onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, WIFISETTING_STATUS_SUCCESS);
                return;
            }

            // postSelect returns only 1 or ROUTER_NOTFOUND. If it returns 1, ret keeps that value,
            // so later failures on this path report detail 1.
            int ret = 0;
            ret = postSelect(httpClient);
            if (ret != WIFISETTING_STATUS_SUCCESS) {
                setEnableNetwork();
                onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
                return;
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Nothing to do
            }

            ArrayList<String> lines = getSelect(httpClient);
            if (lines == null) {
                setEnableNetwork();
                onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
                return;
            }

            String jsonString = pickupJsonStringFromHtml(lines);
            if (jsonString == null) {
                setEnableNetwork();
                onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
                return;
            }

            // Can yield null when the page lists no matching SSID. connect then throws while
            // building its body and reports ROUTER_NOTFOUND.
            jsonObject = getTargetJsonObject(jsonString, mTargetResult.SSID);
        }

        if (mWiFiSettingListener != null) {
            mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_SETTING_NETWORK_INFORMATION);
        }

        int ret = connect(httpClient, jsonObject);
        if (ret != WIFISETTING_STATUS_SUCCESS) {
            setEnableNetwork();
            onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
            return;
        }

        if (mWiFiSettingListener != null) {
            mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_VERIFYING_PASSWORD);
        }

        ret = verifyConnect(httpClient, jsonObject);
        if (ret != WIFISETTING_STATUS_SUCCESS) {
            setEnableNetwork();
            onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
            return;
        }

        ret = verifyConnecting(httpClient, jsonObject);
        if (ret != WIFISETTING_STATUS_SUCCESS) {
            setEnableNetwork();
            onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
            return;
        }

        // This is the only step that tells a wrong password apart from an unreachable device: any
        // 200 answer other than [ 0 ] maps to ERROR_PASSWORD.
        ret = checkConnect(httpClient);
        if (ret != WIFISETTING_STATUS_SUCCESS) {
            setEnableNetwork();
            if (ret == WIFISETTING_STATUS_ERROR_PASSWORD) {
                onWiFiSettingNotify(WIFISETTING_STATUS_ERROR_PASSWORD, null);
            } else {
                onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
            }
            return;
        }

        if (mWiFiSettingListener != null) {
            mWiFiSettingListener.onStateChanged(WIFI_SETTING_STATUS_CONNECTED);
        }

        ret = join(httpClient, jsonObject);

        // Asks WifiManager to move the phone back to the target's saved configuration before
        // COMPLETE is announced.
        setEnableNetwork(mTargetResult.SSID);
        onWiFiSettingNotify(WIFISETTING_STATUS_COMPLETE, (Object) null);
        MyLog.d(DEBUG, TAG, "SettingWiFiAp: !!! Finish !!!'");
    }

    /**
     * Asks the device to rescan and return its scan list as a JSON array, waiting up to 120 s, and
     * returns the entry whose ssid equals the target's. ConnectionLostException is passed up
     * unchanged; every other failure is logged and gives null.
     */
    private JSONObject scanSsid(StereoHttpClient httpClient) throws ConnectionLostException {
        try {
            // 再接続後(状態3以上)はrefresh_scan_listを実行しない
            if (mConnectingToAllPlayerState < 3) {
                // Before Android 10 the state never leaves 0, so this refresh always runs there.
                // On Android 10+ a negative send result is taken as the device network being gone.
                int ret = httpClient.send(new URL(getRefreshScanListUrl()), HTTP_METHOD_GET, null, null, true, 120 * 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ret < 0) {
                    MyLog.d(DEBUG, TAG, "refresh_scan_list failed: " + ret);
                    // If onLost interrupts this sleep, the InterruptedException lands in the
                    // generic catch, so null is returned instead of ConnectionLostException.
                    Thread.sleep(2000);
                    throw new ConnectionLostException();
                }

                ArrayList<String> arrayHeader = httpClient.getResponseHeaders();
                ArrayList<String> arrayBody   = httpClient.getResponse();

                MyLog.d(DEBUG, TAG, "scanSsid: ret='"+ret+"'");

                if ( ret == 0
                            && checkResponse(arrayHeader)
                            && arrayBody != null) {
                    // Body lines are joined without separators before the JSON array is parsed.
                    StringBuilder sb = new StringBuilder();
                    for (String strBody : arrayBody) {
                        sb.append(strBody);
                        MyLog.d(DEBUG, TAG, "scanSsid: body='" + strBody + "'");
                    }

                    JSONObject jsonObject = getTargetJsonObject(sb.toString(), mTargetResult.SSID);
                    return jsonObject;
                }
            }
        } catch (ConnectionLostException e) {
            throw e;
        } catch (Exception ex) {
            MyLog.w(DEBUG,TAG, "scanSsid: ", ex);
        }

        return null;
    }

    /**
     * Loads the luci root page with a 10 s limit. Any non-zero send result, a missing 200 line or
     * a missing body gives null. The caller only checks the result for null.
     */
    private ArrayList<String> getLuci(StereoHttpClient httpClient) {
        try {
            int ret = httpClient.send(new URL(getLuciUrl()), HTTP_METHOD_GET, null, null, true, 10 * 1000);

            ArrayList<String> arrayHeader = httpClient.getResponseHeaders();
            ArrayList<String> arrayBody   = httpClient.getResponse();

            MyLog.d(DEBUG, TAG, "getLuci: ret='"+ret+"'");

            if (ret != 0 || checkResponse(arrayHeader) == false || arrayBody == null) {
                return null;
            }

            return arrayBody;
        } catch (Exception ex) {
            MyLog.w(DEBUG, TAG, "getLuci: ", ex);
        }
        return null;
    }

    /**
     * Posts the friendly name and security-pane value to the select page. It returns
     * WIFISETTING_STATUS_SUCCESS whenever send returns without throwing, and the send result is
     * only logged. An exception while building the URL or sending gives ROUTER_NOTFOUND.
     */
    private int postSelect(StereoHttpClient httpClient) {
        try {

            int retValue = WIFISETTING_STATUS_ROUTER_NOTFOUND;

            String strParam = createSelectParam(mModelName);
            MyLog.d(DEBUG, TAG, "postSelect: paramString='" + strParam + "'");

            ArrayList<String> arrayHeader = createSelectHeader(strParam.length());

            int ret = httpClient.send(new URL(getSelectUrl()), HTTP_METHOD_POST, arrayHeader, strParam, true, 10 * 1000);

            MyLog.d(DEBUG, TAG, "postSelect: ret='"+ret+"'");

            retValue = WIFISETTING_STATUS_SUCCESS;

            return retValue;
        } catch (Exception ex) {
            MyLog.w(DEBUG,TAG, "postSelect: ", ex);
        }
        return WIFISETTING_STATUS_ROUTER_NOTFOUND;
    }

    /**
     * Reads the select page back with a 10 s limit. Its HTML lines are what
     * pickupJsonStringFromHtml searches for scan_list; a failed request gives null.
     */
    private ArrayList<String> getSelect(StereoHttpClient httpClient) {
        try {
            int ret = httpClient.send(new URL(getSelectUrl()), HTTP_METHOD_GET, null, null, true, 10 * 1000);

            ArrayList<String> arrayHeader = httpClient.getResponseHeaders();
            ArrayList<String> arrayBody   = httpClient.getResponse();

            MyLog.d(DEBUG, TAG, "getSelect: ret='"+ret+"'");

            if (ret != 0 || checkResponse(arrayHeader) == false || arrayBody == null) {
                return null;
            }

            return arrayBody;
        } catch (Exception ex) {
            MyLog.w(DEBUG,TAG, "getSelect: ", ex);
        }
        return null;
    }

    /**
     * Sends the target's radio and security fields and the password to the connect page. Success
     * needs send result 0 and a 200 header line; the body is not read.
     */
    private int connect(StereoHttpClient httpClient, JSONObject jsonObject) {
        try {
            int retValue = WIFISETTING_STATUS_ROUTER_NOTFOUND;

            String strParam = createConnectParam(jsonObject);
            MyLog.d(DEBUG, TAG, "connect: paramString length=" + strParam.length());

            ArrayList<String> arrayHeader = createConnectHeader(strParam.length());

            int ret = httpClient.send( new URL(getConnectUrl()), HTTP_METHOD_POST, arrayHeader, strParam, true, 10 * 1000 );
            ArrayList<String> arrayHeaderRes = httpClient.getResponseHeaders();

            MyLog.d(DEBUG, TAG, "connect: ret='"+ret+"'");

            if (ret != 0 || checkResponse(arrayHeaderRes) == false) {
                return WIFISETTING_STATUS_ROUTER_NOTFOUND;
            }
            retValue = WIFISETTING_STATUS_SUCCESS;
            return retValue;

        } catch (Exception ex) {
            MyLog.w(DEBUG,TAG, "connect: ", ex);
        }
        return WIFISETTING_STATUS_ROUTER_NOTFOUND;
    }

    /**
     * Allows up to 120 s for the reply. Success needs a 200 response whose first body line is
     * exactly [ 0 ]; anything else, including an empty body, gives ROUTER_NOTFOUND.
     */
    private int verifyConnect(StereoHttpClient httpClient, JSONObject jsonObject) {
        try {
            int retValue = WIFISETTING_STATUS_ROUTER_NOTFOUND;

            String strParam = createVerifyConnectParam(jsonObject);
            MyLog.d(DEBUG, TAG, "verifyConnect: paramString length=" + strParam.length());

            ArrayList<String> arrayHeader = createVerifyConnectHeader(strParam.length());

            int ret = httpClient.send( new URL(getVerifyConnectUrl()), HTTP_METHOD_POST, arrayHeader, strParam, true, 120 * 1000);

            ArrayList<String> arrayHeaderRes = httpClient.getResponseHeaders();
            ArrayList<String> arrayBody   = httpClient.getResponse();

            MyLog.d(DEBUG, TAG, "verifyConnect: ret='"+ret+"'");

            if (ret != 0 || checkResponse(arrayHeaderRes) == false || arrayBody == null) {
                return WIFISETTING_STATUS_ROUTER_NOTFOUND;
            }

            for (String strBody : arrayBody ) {
                MyLog.d(DEBUG, TAG, "verifyConnect: body='" + strBody + "'");
            }

            if (arrayBody.isEmpty() == false) {
                if ( arrayBody.get(0).equals(HTTP_RESPONSE_PARAM_SUCCESS) ) {
                    retValue = WIFISETTING_STATUS_SUCCESS;
                    return retValue;
                }
            }
        } catch (Exception ex) {
            MyLog.w(DEBUG,TAG, "verifyConnect: ", ex);
        }
        return WIFISETTING_STATUS_ROUTER_NOTFOUND;
    }

    /*
     * verify_connectingを1秒間隔で最大60回問い合わせる。
     * 60回を過ぎても接続中の場合は、成功として先に進む。
     */
    private int verifyConnecting(StereoHttpClient httpClient, JSONObject jsonObject) {
        // Each pass sends a bodiless POST with a 10 s limit. A non-zero result, a non-200 answer,
        // an exception or an interrupted sleep ends the loop with ROUTER_NOTFOUND. A 200 answer
        // other than [ 0 ] waits 1 s and asks again.
        for (int aa = 0; aa < (60); aa++) {
            try {
                int ret = httpClient.send( new URL(getVerifyConnectingUrl()), HTTP_METHOD_POST, null, null, true, 10 * 1000);

                ArrayList<String> arrayHeaderRes = httpClient.getResponseHeaders();
                ArrayList<String> arrayBody      = httpClient.getResponse();

                MyLog.d(DEBUG, TAG, "verifyConnecting: ret='"+ret+"'");

                if (ret == 0 && checkResponse(arrayHeaderRes) && arrayBody != null) {
                    for (String strBody : arrayBody) {
                        MyLog.d(DEBUG, TAG, "verifyConnecting: body='" + strBody + "'");
                    }

                    if (arrayBody.isEmpty() == false) {
                        if ( arrayBody.get(0).equals(HTTP_RESPONSE_PARAM_SUCCESS) ) {
                            return WIFISETTING_STATUS_SUCCESS;
                        }
                    }

                } else {
                    return WIFISETTING_STATUS_ROUTER_NOTFOUND;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    MyLog.w(DEBUG, TAG, "verifyConnecting: ", e );
                    return WIFISETTING_STATUS_ROUTER_NOTFOUND;
                }
            } catch (Exception ex) {
                MyLog.w(DEBUG, TAG, "verifyConnecting: Router not found.\n", ex);
                return WIFISETTING_STATUS_ROUTER_NOTFOUND;
            }
        }
        return WIFISETTING_STATUS_SUCCESS;
    }

    /**
     * Has three outcomes: [ 0 ] as the first body line gives success; any other 200 answer, even
     * an empty body, gives WIFISETTING_STATUS_ERROR_PASSWORD; a failed request or exception gives
     * ROUTER_NOTFOUND.
     */
    private int checkConnect(StereoHttpClient httpClient) {
        try {
            int retValue = WIFISETTING_STATUS_ROUTER_NOTFOUND;

            int ret = httpClient.send(new URL(getCheckConnectUrl()), HTTP_METHOD_POST, null, null, true, 10 * 1000);

            ArrayList<String> arrayHeaderRes = httpClient.getResponseHeaders();
            ArrayList<String> arrayBody   = httpClient.getResponse();

            MyLog.d(DEBUG, TAG, "checkConnect: ret='"+ret+"'");

            if (ret != 0 || checkResponse(arrayHeaderRes) == false || arrayBody == null) {
                return WIFISETTING_STATUS_ROUTER_NOTFOUND;
            }

            for (String strBody : arrayBody ) {
                MyLog.d(DEBUG, TAG, "checkConnect: body='" + strBody + "'");
            }

            if (arrayBody.isEmpty() == false) {
                if ( arrayBody.get(0).equals(HTTP_RESPONSE_PARAM_SUCCESS) ) {
                    retValue = WIFISETTING_STATUS_SUCCESS;
                    return retValue;
                }
            }
            return WIFISETTING_STATUS_ERROR_PASSWORD;
        } catch (Exception ex) {
            MyLog.w(DEBUG, TAG, "checkConnect: ", ex);
        }
        return WIFISETTING_STATUS_ROUTER_NOTFOUND;
    }

    /**
     * Posts the same body as verifyConnect to the join page, passing false instead of true as
     * send's fifth argument. It succeeds on send result 0 alone, without checking headers or body.
     */
    private int join(StereoHttpClient httpClient, JSONObject jsonObject) {
        try {
            int retValue = WIFISETTING_STATUS_ROUTER_NOTFOUND;

            String strParam = createJoinParam(jsonObject);
            MyLog.d(DEBUG, TAG, "join: paramString length=" + strParam.length());
            ArrayList<String> arrayHeader = createJoinHeader(strParam.length());

            int ret = httpClient.send( new URL(getJoinUrl()), HTTP_METHOD_POST, arrayHeader, strParam, false, 10 * 1000);
            if (ret != 0) {
                return WIFISETTING_STATUS_ROUTER_NOTFOUND;
            }
            retValue = WIFISETTING_STATUS_SUCCESS;
            return retValue;
        } catch (MalformedURLException ex) {
            MyLog.w(DEBUG, TAG, "join: ", ex);
        }
        return WIFISETTING_STATUS_ROUTER_NOTFOUND;
    }

    /**
     * Finds the array assigned to scan_list inside html, body and script. Lines are joined and fed
     * to an XML pull parser, and only text at the script level is matched. Example: the script
     * text var scan_list = [{"ssid":"A"}]; yields [{"ssid":"A"}].
     */
    private String pickupJsonStringFromHtml(ArrayList<String >lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
            MyLog.d(DEBUG, TAG, "pickupJsonStringFromHtml: line='" + line + "'");
        }

        XmlPullParser parser = Xml.newPullParser();

        // The match is greedy: the group runs from the first [ to the last ] that is followed by a
        // semicolon, so nested arrays stay inside the result.
        Pattern pattern = Pattern.compile("var\\s+scan_list\\s*=\\s*(\\[.+\\]);");
        int tagEndLevel = HTML_TAG_LUCI.length - 1;
        int tagLevel = 0;

        String value = null;
        try {
            parser.setInput(new StringReader(sb.toString()));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                //noinspection SwitchStatementWithoutDefaultBranch
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();
                    if (startTag != null) {
                        MyLog.d(DEBUG, TAG, "pickupJsonStringFromHtml: START_TAG --> " + startTag);
                        // A start tag raises the level only when it is the next expected name. The
                        // level is capped at the script index, so a nested script tag leaves it
                        // there.
                        if (startTag.equals( HTML_TAG_LUCI[tagLevel])) {
                            if (++tagLevel >= HTML_TAG_LUCI.length) {
                                tagLevel = HTML_TAG_LUCI.length - 1;
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String endTag =  parser.getName();
                    if (endTag != null) {
                        MyLog.d(DEBUG, TAG, "pickupJsonStringFromHtml: END_TAG --> " + endTag);
                        // An end tag lowers the level only when it names the tag at the current
                        // level, and the level never goes below 0.
                        if (endTag.equals( HTML_TAG_LUCI[tagLevel] )) {
                            if (--tagLevel < 0) {
                                tagLevel = 0;
                            }
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (text != null && !text.isEmpty() && tagLevel == tagEndLevel) {
                        MyLog.d(DEBUG, TAG, "pickupJsonStringFromHtml: TEXT --> " + text);
                        Matcher matcher = pattern.matcher(text);
                        // A later match overwrites an earlier one, so the last script text holding
                        // scan_list wins.
                        if (matcher.find()) {
                            try {
                                value =  matcher.group(1);
                            } catch (IllegalStateException e) {
                                MyLog.w(DEBUG, TAG, "pickupJsonStringFromHtml: IllegalStateException", e);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            // A parse error stops the walk but keeps any value already found, so an error after
            // the script text still returns the array.
            MyLog.w(DEBUG, TAG, "pickupJsonStringFromHtml: XmlPullParserException", e);
        } catch (IOException e) {
            MyLog.w(DEBUG, TAG, "pickupJsonStringFromHtml: IOException", e);
        }
        MyLog.d(DEBUG, TAG, "pickupJsonStringFromHtml: jsonString='" + value + "'");

        return value;

    }

    /**
     * Returns the first array element whose ssid equals targetSsid exactly, or null. Elements
     * without an ssid are logged and skipped, and text that is not a JSON array yields null.
     * jsonArrayString must not be null because its length is logged first.
     */
    private JSONObject getTargetJsonObject(String jsonArrayString, String targetSsid) {
        MyLog.w(DEBUG, TAG, "getTargetJsonObject: jsonArrayString(" + jsonArrayString.length() + ")='" + jsonArrayString +"'");
        JSONObject retObject = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            int len = jsonArray.length();
            for (int aa = 0; aa < len; aa++) {
                JSONObject jsonObject = jsonArray.getJSONObject(aa);
                String ssid = "NULL";
                try {
                    ssid = jsonObject.getString("ssid");
                    if (ssid.equals(targetSsid)) {
                        retObject = jsonObject;
                        break;
                    }
                } catch ( JSONException e) {
                    MyLog.e(DEBUG, TAG, "getString(\"ssid\"):", e);
                }
            }
        } catch (JSONException e) {
            MyLog.e(DEBUG, TAG, "getTargetJsonObject:", e);
        }

        return retObject;
    }

    /**
     * Logs at info level the fields the parameter builders read. The first missing or mistyped key
     * stops the dump at that point.
     */
    private void dumpJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            MyLog.i(DEBUG, TAG, "dumpJsonObject: jsonObject is null.");
            return;
        }
        try {
            MyLog.i(DEBUG, TAG, "dumpJsonObject: quality="   + jsonObject.getInt("quality"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: quality_max=" + jsonObject.getInt("quality_max"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: ssid="      + jsonObject.getString("ssid"));

            JSONObject encryptionObject = jsonObject.getJSONObject("encryption");
            MyLog.i(DEBUG, TAG, "dumpJsonObject: enabled="     + encryptionObject.getBoolean("enabled"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: auth_algs=");
            MyLog.i(DEBUG, TAG, "dumpJsonObject: description=" + encryptionObject.getString("description"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: wep="         + encryptionObject.getBoolean("wep"));
            JSONArray authSuites = encryptionObject.getJSONArray("auth_suites");
            for (int cc = 0; cc < authSuites.length(); cc++) {
                MyLog.i(DEBUG, TAG, "dumpJsonObject: auth_suites=" + authSuites.getString(cc));
            }
            MyLog.i(DEBUG, TAG, "dumpJsonObject: wpa:" + encryptionObject.getInt("wpa"));
            JSONArray pairCiphers = encryptionObject.getJSONArray("pair_ciphers");
            for (int cc = 0; cc < pairCiphers.length(); cc++) {
                MyLog.i(DEBUG, TAG, "dumpJsonObject: pair_ciphers=" + pairCiphers.getString(cc));
            }
            JSONArray groupCiphers = encryptionObject.getJSONArray("group_ciphers");
            for (int cc = 0; cc < groupCiphers.length(); cc++) {
                MyLog.i(DEBUG, TAG, "dumpJsonObject: group_ciphers=" + groupCiphers.getString(cc));
            }

            MyLog.i(DEBUG, TAG, "dumpJsonObject: mode="      + jsonObject.getString("mode"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: bssid="     + jsonObject.getString("bssid"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: channel="   + jsonObject.getInt("channel"));
            MyLog.i(DEBUG, TAG, "dumpJsonObject: signal="    + jsonObject.getInt("signal"));

        } catch (JSONException e) {
            MyLog.w(DEBUG, TAG, "dumpJsonObject: ", e );
        }
    }

    /**
     * Builds the form body for the select POST. friendly-name is a fixed word, a space and the
     * model name; security-pane is No. The one-argument URLEncoder.encode uses the platform
     * default charset and turns spaces into plus signs.
     */
    private String createSelectParam(String modelName) {
        StringBuffer strParam = new StringBuffer()
                .append(URLEncoder.encode("friendly-name")).append("=").append(URLEncoder.encode("Panasonic "+modelName))
                .append("&")
                .append(URLEncoder.encode("security-pane")).append("=").append(URLEncoder.encode("No"));

        return strParam.toString();
    }

    /**
     * Content-Length is the body's character count. It equals the byte count while the body is
     * ASCII, which URL encoding guarantees for the encoded fields. The connect, verify and join
     * header builders follow the same rule.
     */
    private ArrayList<String> createSelectHeader(int length) {
        ArrayList<String> arrayHeader = new ArrayList<String>();
        arrayHeader.add("Content-Type: application/x-www-form-urlencoded");
        arrayHeader.add("Content-Length: "+length);

        return arrayHeader;
    }

    /**
     * Turns the device's scan entry into the connect form: fixed interface and device names, ssid
     * and bssid URL-encoded, mode and channel as they are, wep as 1 or 0, the wpa version, one
     * repeated key per list item, and the password last. Example: auth_suites ["PSK"] adds
     * &wpa_suites=PSK. A missing key stops building there, and the partial body is still returned.
     */
    private String createConnectParam(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("interface=").append("wifi");
            sb.append("&device=").append("radio0");

            sb.append("&ssid=").append(URLEncoder.encode(jsonObject.getString("ssid"), "UTF-8"));
            sb.append("&mode=").append(jsonObject.getString("mode"));
            sb.append("&bssid=").append(URLEncoder.encode(jsonObject.getString("bssid"), "UTF-8"));
            sb.append("&channel=").append(jsonObject.getInt("channel"));

            // 暗号スイート
            JSONObject jsonObjectEncryption = jsonObject.getJSONObject("encryption");

            sb.append("&wep=").append(jsonObjectEncryption.getBoolean("wep") ? "1" : "0");
            sb.append("&wpa_version=").append(jsonObjectEncryption.getInt("wpa"));

            // サプリカント、オーセンティケータの認証タイプ
            JSONArray authSuites = jsonObjectEncryption.getJSONArray("auth_suites");
            for (int bb = 0; bb < authSuites.length(); bb++) {
                sb.append("&wpa_suites=").append(authSuites.getString(bb));
            }

            // ブロードキャスト／マルチキャストの暗号スイート
            JSONArray groupCiphers = jsonObjectEncryption.getJSONArray("group_ciphers");
            for (int bb = 0; bb < groupCiphers.length(); bb++) {
                sb.append("&wpa_group=").append(groupCiphers.getString(bb));
            }

            // ユニキャストの暗号スイート
            JSONArray pairCiphers = jsonObjectEncryption.getJSONArray("pair_ciphers");
            for (int bb = 0; bb < pairCiphers.length(); bb++) {
                sb.append("&wpa_pairwise=").append(pairCiphers.getString(bb));
            }

            sb.append("&key=").append(URLEncoder.encode(mPassword, "UTF-8"));
        } catch (JSONException e) {
            MyLog.w(DEBUG, TAG, "createConnectParam: JSONException\n", e);
        } catch (UnsupportedEncodingException e) {
            MyLog.w(DEBUG, TAG, "createConnectParam: UnsupportedEncodingException\n", e);
        }
        return sb.toString();
    }

    private ArrayList<String> createConnectHeader(int length) {
        ArrayList<String> arrayHeader = new ArrayList<String>();
        arrayHeader.add("Content-Type: application/x-www-form-urlencoded");
        arrayHeader.add("Content-Length: "+length);

        return arrayHeader;
    }

    /**
     * Like createConnectParam but without interface, group ciphers and pairwise ciphers, and with
     * the key placed before the suites. A missing key again returns a partial body.
     */
    private String createVerifyConnectParam(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("device=").append("radio0");

            sb.append("&ssid=").append(URLEncoder.encode(jsonObject.getString("ssid"), "UTF-8"));
            sb.append("&mode=").append(jsonObject.getString("mode"));
            sb.append("&bssid=").append(URLEncoder.encode(jsonObject.getString("bssid"), "UTF-8"));
            sb.append("&channel=").append(jsonObject.getInt("channel"));

            // 暗号スイート
            JSONObject jsonObjectEncryption = jsonObject.getJSONObject("encryption");

            sb.append("&wep=").append(jsonObjectEncryption.getBoolean("wep") ? "1" : "0");
            sb.append("&wpa_version=").append(jsonObjectEncryption.getInt("wpa"));

            sb.append("&key=").append(URLEncoder.encode(mPassword, "UTF-8"));

            // サプリカント、オーセンティケータの認証タイプ
            JSONArray authSuites = jsonObjectEncryption.getJSONArray("auth_suites");
            for (int bb = 0; bb < authSuites.length(); bb++) {
                sb.append("&wpa_suites=").append(authSuites.getString(bb));
            }
        } catch (JSONException e) {
            MyLog.w(DEBUG, TAG, "createVerifyConnectParam: JSONException\n", e);
        } catch (UnsupportedEncodingException e) {
            MyLog.w(DEBUG, TAG, "createConnectParam: UnsupportedEncodingException\n", e);
        }

        return sb.toString();
    }

    private ArrayList<String> createVerifyConnectHeader(int length) {
        ArrayList<String> arrayHeader = new ArrayList<String>();
        arrayHeader.add("Content-Type: application/x-www-form-urlencoded");
        arrayHeader.add("Content-Length: "+length);

        return arrayHeader;
    }

    /**
     * Produces exactly the same body as createVerifyConnectParam for the same entry and password.
     */
    private String createJoinParam(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("device=").append("radio0");

            sb.append("&ssid=").append(URLEncoder.encode(jsonObject.getString("ssid"), "UTF-8"));
            sb.append("&mode=").append(jsonObject.getString("mode"));
            sb.append("&bssid=").append(URLEncoder.encode(jsonObject.getString("bssid"), "UTF-8"));
            sb.append("&channel=").append(jsonObject.getInt("channel"));

            // 暗号スイート
            JSONObject jsonObjectEncryption = jsonObject.getJSONObject("encryption");

            sb.append("&wep=").append(jsonObjectEncryption.getBoolean("wep") ? "1" : "0");
            sb.append("&wpa_version=").append(jsonObjectEncryption.getInt("wpa"));

            sb.append("&key=").append(URLEncoder.encode(mPassword, "UTF-8"));

            // サプリカント、オーセンティケータの認証タイプ
            JSONArray authSuites = jsonObjectEncryption.getJSONArray("auth_suites");
            for (int bb = 0; bb < authSuites.length(); bb++) {
                sb.append("&wpa_suites=").append(authSuites.getString(bb));
            }
        } catch (JSONException e) {
            MyLog.w(DEBUG, TAG, "createJoinParam: JSONException\n", e);
        } catch (UnsupportedEncodingException e) {
            MyLog.w(DEBUG, TAG, "createConnectParam: UnsupportedEncodingException\n", e);
        }

        return sb.toString();
    }

    private ArrayList<String> createJoinHeader(int length) {
        ArrayList<String> arrayHeader = new ArrayList<String>();
        arrayHeader.add("Content-Type: application/x-www-form-urlencoded");
        arrayHeader.add("Content-Length: " + length);

        return arrayHeader;
    }

    /**
     * True when any header line contains 200 OK, and false for a null list. Example: a list
     * holding HTTP/1.1 200 OK passes, while one holding only HTTP/1.1 404 Not Found fails.
     */
    private boolean checkResponse(ArrayList<String> params) {
        if (params == null) {
            return false;
        }
        for (String param: params) {
            MyLog.d(DEBUG, TAG, "checkResponse: header='"+param+"'");
            if (param.contains(HTTP_RESPONSE_OK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the progress listener, which is called from the setting thread itself, unlike
     * WiFiSettingNotifyListener, whose calls are posted to the main thread.
     */
    public void setWiFiSettingListener(WiFiSettingListener listener) {
        mWiFiSettingListener = listener;
    }

    /**
     * Receives the WIFI_SETTING_STATUS_* values as setup moves from searching to connecting,
     * scanning, setting, verifying and connected.
     */
    public static interface WiFiSettingListener {
        public void onStateChanged(int status);
    }

    public String getTargetSSID() {
        return mTargetSsid;
    }
    /**
     * Each URL is plain http to HOST_NAME followed by one fixed path.
     */
    private static String getCheckConnectUrl() {
        return "http://" + HOST_NAME + CHECK_CONNECT_URI;
    }
    private static String getConnectUrl() {
        return "http://" + HOST_NAME + CONNECT_URI;
    }
    private static String getJoinUrl() {
        return "http://" + HOST_NAME + JOIN_URI;
    }
    private static String getLuciUrl() {
        return "http://" + HOST_NAME + V18_LUCI;
    }
    private static String getRefreshScanListUrl() {
        return "http://" + HOST_NAME + REFRESH_SCAN_LIST;
    }
    private static String getSelectUrl() {
        return "http://" + HOST_NAME + V18_SELECT;
    }
    private static String getVerifyConnectUrl() {
        return "http://" + HOST_NAME + VERIFY_CONNECT_URI;
    }
    private static String getVerifyConnectingUrl() {
        return "http://" + HOST_NAME + VERIFY_CONNECTING_URI;
    }
}
