package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.content.Context;

/**
 * @brief 接続状態の一覧に載せるBluetooth機器の情報<br>
 * A bonded device's name, MAC and A2DP connection state (BluetoothProfile.STATE_*).
 */
public class BluetoothInfoData {
	private final String mDeviceName;
	private final String mDeviceMac;
	private final int mDeviceState;

	/**
	 * @param context コンテキスト
	 * @param name 機器名
	 * @param mac MACアドレス
	 * @param state A2DPの接続状態
	 */
	public BluetoothInfoData(Context context, String name, String mac, int state) {
		mDeviceName = name;
		mDeviceMac = mac;
		mDeviceState = state;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getDeviceMac() {
		return mDeviceMac;
	}

	public int getDeviceState() {
		return mDeviceState;
	}
}
