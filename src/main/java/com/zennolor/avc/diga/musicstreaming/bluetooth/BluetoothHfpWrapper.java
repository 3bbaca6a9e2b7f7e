/*
 * Ties the shared profile-proxy code to the HEADSET profile and reports the hands-free UUID, for
 * which BluetoothProfileCheck.isA2dp answers false.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

/**
 * @brief HFP(ハンズフリー)プロファイルの接続操作<br>
 */
public class BluetoothHfpWrapper extends BluetoothProfileWrapper {

	public BluetoothHfpWrapper(Context context) {
		super(context, BluetoothProfile.HEADSET);
	}

	@Override
	public ParcelUuid getUuid() {
		return BluetoothProfileCheck.UUID_HANDSFREE;
	}
}
