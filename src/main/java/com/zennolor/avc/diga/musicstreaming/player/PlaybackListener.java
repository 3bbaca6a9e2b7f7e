/*
 * Declares the callbacks a playback user implements to learn of device selection, controller
 * changes, play state, position, volume, EQ, connection changes and dialog requests. Where
 * NotifyPlayback sends an int error code or a 1/0 flag, the matching parameters here are a
 * PlaybackError or a boolean.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

import java.util.EventListener;

public interface PlaybackListener extends EventListener {

	public void onSelectDevice(PlaybackError result, Device device);

	/**
	 * Result of a device selection made while the user picked a content or folder.
	 */
	public void notifySelectDevice(PlaybackError result, Device device);

	public void onSelectMcuDevice(PlaybackError result, Device device);

	/**
	 * It receives an McuSelector, whereas NotifyPlayback.sendChangingController carries only an
	 * int nextController.
	 */
	public void onChangingController(McuSelector mcuSelector);

	public void onChangedController(PlaybackError result);

	public void onPlayStateChanged(PlayState state);

	public void onPlaybackError(PlaybackError errorCode);

	public void onGetPositionComplete(PlaybackError result, long pos);

	public void onVolumeChanged(PlaybackError result, boolean isGetOrSet, int vol, int volMax,
								int volStep);

	/**
	 * isEQ is a boolean here, while NotifyPlayback.sendHasEQ sends hasEq as an unreduced int.
	 */
	public void hasEQ(PlaybackError result, boolean isEQ);

	/**
	 * Bluetoothの接続状態が変化した場合はイベントを受け取りします。
	 */
	public void onChangedBluetoothState(boolean isOnOff, Device device);

	/**
	 * 再生している曲の情報が変更された場合はイベント受け取りします。
	 */
	public void onContentInfoChanged(PlaybackError errorCode, int deviceType);

	/**
	 * 待機ダイアログを表示します。
	 */
	public void onShowWaitDialog();

	public void onIxdavanIconDialog();

	/**
	 * Matches the two-element array built by NotifyPlayback.sendIxdavanAlbumListDialog: index 0
	 * is the param and index 1 the content list.
	 */
	public void onIxdavanAlbumListDialog(Object[] objects);

	public void onDismissIxdavanAlbumListDialog();

	/**
	 * 待機ダイアログを消します。
	 */
	public void onDismissWaitDialog();

	public void onRestartPlayer(PlaybackError result, Device device);

	public void onSpotifyJack(boolean isJack);

	public void onBgPlayStateChanged();

	public void onPlayModeChanged();

	public void onShowSkipNotAvailable();

	public void onAllowForwardSkipAnimation();
}
