package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * @brief 機器が対応しているプロファイルを判定する<br>
 * From the service UUIDs the device advertises. When they are not known yet (null, e.g. right
 * after pairing), A2DP is assumed, since the app's devices are speakers, and HFP is not.
 */
public class BluetoothProfileCheck {
	/** Audio Sink (A2DP) */
	public static final ParcelUuid UUID_A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	/** Handsfree (HFP, hands-free unit side) */
	public static final ParcelUuid UUID_HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");

	private BluetoothProfileCheck() {
	}

	public static boolean isSupportedA2dp(BluetoothDevice device) {
		ParcelUuid[] uuids = device != null ? device.getUuids() : null;
		return uuids == null || contains(uuids, UUID_A2DP_SINK);
	}

	public static boolean isSupportedHfp(BluetoothDevice device) {
		ParcelUuid[] uuids = device != null ? device.getUuids() : null;
		return uuids != null && contains(uuids, UUID_HANDSFREE);
	}

	/**
	 * @param uuid a wrapper's profile UUID
	 * @return true for the A2DP wrapper
	 */
	public static boolean isA2dp(ParcelUuid uuid) {
		return UUID_A2DP_SINK.equals(uuid);
	}

	private static boolean contains(ParcelUuid[] uuids, ParcelUuid uuid) {
		for (ParcelUuid u : uuids) {
			if (uuid.equals(u)) {
				return true;
			}
		}
		return false;
	}
}
