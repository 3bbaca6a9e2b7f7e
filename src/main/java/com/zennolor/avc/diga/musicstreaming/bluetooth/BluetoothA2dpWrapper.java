/*
 * Ties the shared profile-proxy code to the A2DP profile and reports the audio sink UUID, the one
 * BluetoothProfileCheck.isA2dp answers true for.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

/**
 * @brief A2DP(音楽再生)プロファイルの接続操作<br>
 */
public class BluetoothA2dpWrapper extends BluetoothProfileWrapper {

	public BluetoothA2dpWrapper(Context context) {
		super(context, BluetoothProfile.A2DP);
	}

	@Override
	public ParcelUuid getUuid() {
		return BluetoothProfileCheck.UUID_A2DP_SINK;
	}
}
