/*
 * Tracks whether the device's active network is a connected WiFi network, notifies registered
 * listeners on each change, and keeps ControlPoint in step with the WiFi address. initialize
 * records the current address, registers a receiver for connectivity broadcasts and initializes
 * ControlPoint, and release undoes both. The receiver takes the first broadcast it handles as a
 * baseline, then compares each later one with the stored connected flag and address, rebuilding
 * ControlPoint when the address changes. Notifications go through onChangeWifiState, which posts
 * to a Handler so high listeners run before low ones. All state lives in the one shared instance.
 */
package com.zennolor.avc.diga.musicstreaming.wifistate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.util.ArrayList;

public class WifiStateManager {

  private static final String TAG = "WifiStateManager";

  /**
   * True until the first broadcast after initialize is handled; that broadcast only sets the
   * baseline and notifies no one.
   */
  private boolean mFirstFlag;
  /**
   * Connected state at the last handled broadcast; notifications fire only when a new broadcast
   * differs from it or brings a new address.
   */
  private boolean mConnected;

  /**
   * Last known WiFi address as the int from WifiInfo; a change rebuilds ControlPoint.
   */
  private int mIpAddress;
  private WiFiBroadcastReceiver mWifiReceiver;

  /**
   * Created when the instance is built at class load, so it uses that thread's looper; every
   * listener call runs there.
   */
  private Handler mHandler = new Handler();
  private Context mContext = null;

  /** WiFi接続状態 */
  private boolean mIsWiFiConnected = false;

  /**
   * The lists are not synchronized; add checks for the listener first, so each is held at most
   * once.
   */
  private ArrayList<WifiStateListener> mWifiStateHighListeners = new ArrayList<WifiStateListener>();
  private ArrayList<WifiStateListener> mWifiStateLowListeners = new ArrayList<WifiStateListener>();

  /**
   * 排他処理ロックオブジェクト
   */
  final Object LOCK = new Object();

  /**
   * Built eagerly at class load; getInstance always returns this one object.
   */
  private static WifiStateManager sWifiStateManager = new WifiStateManager();

  private WifiStateManager() {
  }

  public static WifiStateManager getInstance() {
    return sWifiStateManager;
  }

  /**
   * 初期化 - ControlPointも初期化する
   */
  public void initialize(Context context) {
    mContext = context;

    // A second initialize unregisters the earlier receiver through the context now passed, then
    // starts over with a new baseline.
    if (mWifiReceiver != null) {
      context.unregisterReceiver(mWifiReceiver);
      mWifiReceiver = null;
    }
    mFirstFlag = true;
    mConnected = false;

    WifiManager wifiManager =
        (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifiManager.getConnectionInfo();
    // The address at initialize time is what later broadcasts are compared against.
    mIpAddress = info.getIpAddress();

    mWifiReceiver = new WiFiBroadcastReceiver();

    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    mContext.registerReceiver(mWifiReceiver, filter);

    //　制御ポイントの初期化
    ControlPoint.getInstance().init(mContext);
  }

  /**
   * Unregisters only when a receiver is registered, but releases ControlPoint on every call.
   */
  public void release() {

    MyLog.i(false, TAG, "release start");

    if (mContext != null && mWifiReceiver != null) {
      mContext.unregisterReceiver(mWifiReceiver);
      mWifiReceiver = null;
    }

    MyLog.i(false, TAG, "release (Call ControlPoint.release())");

    //　制御ポイントの破棄
    ControlPoint.getInstance().release();

    MyLog.i(false, TAG, "release end");
  }

  // ---------------- WifiState Listener設定
  /**
   * {@link WifiStateListener}登録.
   * 
   * {@link #onChangeWifiState}はHandler経由で実行される（遅延する可能性がある）ことに注意すること
   * 
   * @param listener
   */
  public void addWifiStateHighListener(WifiStateListener listener) {
    if (!mWifiStateHighListeners.contains(listener)) {
      mWifiStateHighListeners.add(listener);
    }
  }

  /**
   * {@link WifiStateListener}登録.
   * 
   * {@link #onChangeWifiState}はHandler経由で実行される（遅延する可能性がある）ことに注意すること
   * 
   * @param listener
   */
  public void addWifiStateLowListener(WifiStateListener listener) {
    if (!mWifiStateLowListeners.contains(listener)) {
      mWifiStateLowListeners.add(listener);
    }
  }

  public void removeWifiStateHighListener(WifiStateListener listener) {
    if (mWifiStateHighListeners.contains(listener)) {
      mWifiStateHighListeners.remove(listener);
    }
  }

  public void removeWifiStateLowListener(WifiStateListener listener) {
    if (mWifiStateLowListeners.contains(listener)) {
      mWifiStateLowListeners.remove(listener);
    }
  }

  /**
   * Posts the high and low loops as two messages on the same Handler, so every high listener is
   * called before any low one. Both run later on the Handler's thread, even when this is called
   * from a background thread.
   */
  private void onChangeWifiState(final boolean wifion, final boolean chgIpAddr, final String ipAddr) {

      MyLog.i(false, TAG, "onChangeWifiState start");

    mHandler.post(new Runnable() {

      @Override
      public void run() {
        for (WifiStateListener listener : mWifiStateHighListeners) {
          listener.onChangeWifiState(wifion, chgIpAddr, ipAddr);
        }
      }
    });

    mHandler.post(new Runnable() {

      @Override
      public void run() {
        for (WifiStateListener listener : mWifiStateLowListeners) {
          listener.onChangeWifiState(wifion, chgIpAddr, ipAddr);
        }
      }
    });

      MyLog.i(false, TAG, "onChangeWifiState end");
  }

  /**
   * WiFiブロードキャストレシーバ
   */
  public class WiFiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      MyLog.i(false, TAG, "onReceive start");

      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

        ConnectivityManager connMgr =
            (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();

        boolean connected;

        if (info != null && info.isConnected()) {
          connected = true;
        } else {
          connected = false;
        }

        // A failover connection counts as not connected.
        if (connected && info.isFailover()) {
          connected = false;
        }

        // A connection over a network other than WiFi is counted as not connected.
        if (connected && info.getType() != ConnectivityManager.TYPE_WIFI) {
          connected = false;
        }

        // On the first broadcast the state is stored, and the WiFi flag and analytics opt-in are
        // set if the active network is WiFi, but no listener is notified.
        if (mFirstFlag) {
          mFirstFlag = false;

          mConnected = connected;
          if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
            AnalyticsManager.getInstance(mContext).setAppOptOut(false);
            // WiFi接続済み
            mIsWiFiConnected = true;
          }
        } else {
          if (connected) {
            WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddr = wifiInfo.getIpAddress();
            // A connected broadcast with a new address is reported as a change even if mConnected
            // was already true.
            if (mIpAddress != ipAddr) {
              if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
                AnalyticsManager.getInstance(mContext).setAppOptOut(false);
                // WiFi接続済み
                mIsWiFiConnected = true;
              }

              // Stored before the thread starts; the thread reads the field when it runs, so it
              // reports whatever address is stored by then.
              mIpAddress = ipAddr;

              // The ControlPoint rebuild runs off the receiver's thread, and listeners hear of the
              // change only after the rebuild ends.
              new Thread(new Runnable() {

                @Override
                public void run() {
                  //　IPアドレスの変化を検知したら制御ポイントの再構築
                  ControlPoint.getInstance().release();
                  ControlPoint.getInstance().init(mContext);

                  String ipAddrStr = Util.convertIpAddressIntToString(mIpAddress);
                  onChangeWifiState(true, true, ipAddrStr);
                }
              }).start();
            } else {
              // Same address: notify only on a switch from disconnected to connected; repeated
              // connected broadcasts are ignored.
              String ipAddrStr = Util.convertIpAddressIntToString(mIpAddress);
              if (mConnected != connected) {
                if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
                  AnalyticsManager.getInstance(mContext).setAppOptOut(false);
                  // WiFi接続済み
                  mIsWiFiConnected = true;
                }

                onChangeWifiState(true, false, ipAddrStr);
              }
            }
          } else {
            // On disconnect the reported address is the last stored one, which is never cleared.
            String ipAddrStr = Util.convertIpAddressIntToString(mIpAddress);
            if (mConnected != connected) {
              // Opt-out and the WiFi flag are left unchanged only when the reported network is
              // mobile and not connected. A null network counts as WiFi lost.
              if(info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.isConnected()){
                AnalyticsManager.getInstance(mContext).setAppOptOut(true);
                // WiFi未接続
                mIsWiFiConnected = false;
              }

              onChangeWifiState(false, false, ipAddrStr);
            }
          }
          // Updated after every non-first broadcast so the next one compares against it.
          mConnected = connected;
        }
      }
        MyLog.i(false, TAG, "onReceive end");
    }
  }

  /**
   * WiFi接続状態取得
   * @return WiFi接続状態 true:接続中 false:未接続
   */
  public boolean isWiFiConnected(){
    // Reflects the last handled broadcast, not a live query. It is cleared on a reported
    // disconnect, except from a mobile network that is not connected.
    return mIsWiFiConnected;
  }
}
