package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * @brief Bluetoothプロファイル(A2DP/HFP)の接続操作を共通化するインターフェース<br>
 */
public interface IBluetoothWrapper {

	/**
	 * @param device 機器
	 * @return BluetoothProfile.STATE_* (A2DP may also give BluetoothA2dp.STATE_PLAYING)
	 */
	public int getConnectionState(BluetoothDevice device);

	/**
	 * Asks the profile to connect; the result shows in getConnectionState.
	 */
	public boolean connect(BluetoothDevice device);

	public boolean disconnect(BluetoothDevice device);

	/**
	 * @return the UUID of the profile this wrapper handles (see BluetoothProfileCheck)
	 */
	public ParcelUuid getUuid();

	/**
	 * Releases the profile proxy.
	 */
	public void close();
}
