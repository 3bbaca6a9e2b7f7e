package com.zennolor.avc.diga.musicstreaming.wifistate;

import java.util.EventListener;

/**
 * Calls come through WifiStateManager's Handler, so they may arrive late.
 */
public interface WifiStateListener extends EventListener {

  /**
   * 接続しているWifiの状態が変化した場合に呼び出される
   * @param isConnected WiFiが接続されたときtrue 切断されたときfalse
   * @param isChangedIpAddr WiFiのIPアドレスに変更があった場合true
   */
  public void onChangeWifiState(boolean isConnected,boolean isChangedIpAddr,String ipAddr);
}
