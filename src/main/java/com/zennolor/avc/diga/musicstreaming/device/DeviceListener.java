/*
 * Listener told when a device type's list changes and when a monitored device is set, with an
 * added flag.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import java.util.EventListener;

// ディバイスリスナーインターフェース
public interface DeviceListener extends EventListener {
    public void onDeviceListUpdated(Device.DeviceType type);    // デバイスが検出された時の通知用リスナーイベント
    public void onMonitorUpdated(Device device, boolean added);  // 登録デバイスが設定された時の通知用リスナーイベント
}
