/*
 * Stand-in for the AllPlay controller SDK's IControllerEventListener (outside SDK, not available here): the events
 * PlayerManager forwards from the speakers to the app, one method per event.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.List;

public interface IControllerEventListener {
    void onZoneAdded(Zone zone);
    void onZoneRemoved(Zone zone);
    void onZonePlayerStateChanged(Zone zone, PlayerState playerState);
    void onZonePlayersListChanged(Zone zone);
    void onZoneIDChanged(Zone zone, String zoneId);
    void onZoneControlsEnabledChanged(Zone zone);
    void onZoneVolumeStateChanged(Zone zone, int currentVolume, boolean isMuted);
    void onZoneVolumeEnabledChanged(Zone zone, boolean isEnabled);
    void onZoneMuteStateChanged(Zone zone, boolean isMuted);
    void onZonePlaybackError(Zone zone, int errorCode, Error error, String errorMessage);

    void onPlaylistChanged(Playlist playlist);
    void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode);
    void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode);

    void onPlayerVolumeStateChanged(Player player, int currentVolume, boolean isMuted);
    void onPlayerVolumeEnabledChanged(Player player, boolean isEnabled);
    void onPlayerMuteStateChanged(Player player, boolean isMuted);
    void onPlayerDisplayNameChanged(Player player, String displayName);
    void onPlayerInterruptibleChanged(Player player, boolean interruptible);
    void onPlayerPartyModeEnabledChanged(Player player, boolean partyModeEnabled);
    void onPlayerInputSelectorChanged(Player player, String inputSelector);
    void onPlayerTransitioned(Player player, Zone prevZone, Zone newZone);

    void onHomeTheaterChannelPlayerInfoAvailable(Player player, HomeTheaterChannel channel, boolean isAvailable);
    void onHomeTheaterChannelDeviceInfoAvailable(Player player, HomeTheaterChannel channel, boolean isAvailable);
    void onHomeTheaterChannelVolumeChanged(Player player, HomeTheaterChannel channel, int currentVolume,
            boolean isMuted);
    void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player player, HomeTheaterChannel channel, boolean autoUpdate);
    void onHomeTheaterChannelFirmwareUpdateAvailable(Player player, HomeTheaterChannel channel);
    void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player player, HomeTheaterChannel channel,
            UpdateStatus updateStatus);
    void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player player, HomeTheaterChannel channel,
            double updatePercentage);

    void onDeviceAdded(Device device);
    void onDeviceRemoved(Device device);
    void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState);
    void onDeviceDisplayNameChanged(Device device, String displayName);
    /** isCharging: the speaker runs on its AC adaptor (not on its battery). */
    void onDeviceBatteryStatusChanged(Device device, boolean isCharging, int chargeLevel, int batteryLifetime,
            int powerVoltage);
    void onDeviceUpdateStarted(Device device);
    void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate);
    void onDeviceUpdateAvailable(Device device);
    void onDeviceUpdateStatusChanged(Device device, UpdateStatus updateStatus);
    void onDeviceUpdateProgressChanged(Device device, double updatePercentage);
    void onDeviceUpdatePhysicalRebootRequired(Device device);
    UserPassword onDevicePasswordRequested(Device device);
    void onDeviceRemoteOnboardingStatusChanged(Device device, RemoteOnboardingStatus status);
    void onDeviceWifiScanListChanged(Device device, List<ScanInfo> scanInfoList);

    void onOnboardingStateChanged(String deviceID, OnboardingState onboardingState);
}
