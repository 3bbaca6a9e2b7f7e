/*
 * Requests the profile proxy at construction and keeps it in a volatile field that the service
 * listener sets and clears. Every query, connect and disconnect reads that field once into a
 * local, so a proxy that is dropped mid-call still yields a disconnected state or false rather
 * than a null dereference. close clears the field before it releases the proxy, so later calls see
 * no proxy.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.lang.reflect.Method;

/**
 * @brief プロファイルプロキシ(A2DP/HFP)を扱う共通処理<br>
 * Gets the profile proxy from the adapter; until it is connected every device reads as
 * disconnected. connect/disconnect are not in the public SDK, so they are called by reflection
 * like createBond in BluetoothManagerService.
 */
abstract class BluetoothProfileWrapper implements IBluetoothWrapper {
	private static final String TAG = "BluetoothProfileWrapper";
	private static final boolean DEBUG = false;

	private final int mProfile;
	private volatile BluetoothProfile mProxy;

	BluetoothProfileWrapper(Context context, int profile) {
		mProfile = profile;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			// getProfileProxy returns at once; until onServiceConnected runs, mProxy stays null
			// and every device reads as disconnected.
			adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					mProxy = proxy;
				}

				@Override
				public void onServiceDisconnected(int profile) {
					mProxy = null;
				}
			}, profile);
		}
	}

	@Override
	public int getConnectionState(BluetoothDevice device) {
		BluetoothProfile proxy = mProxy;
		if (proxy == null || device == null) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		return proxy.getConnectionState(device);
	}

	@Override
	public boolean connect(BluetoothDevice device) {
		return invoke("connect", device);
	}

	@Override
	public boolean disconnect(BluetoothDevice device) {
		return invoke("disconnect", device);
	}

	private boolean invoke(String name, BluetoothDevice device) {
		BluetoothProfile proxy = mProxy;
		if (proxy == null || device == null) {
			return false;
		}
		try {
			// Looked up on the proxy's runtime class, so the name must match a public method that
			// takes one BluetoothDevice. Any lookup, access or invocation failure ends as false,
			// and so does a null return, whose unboxing throws inside the try.
			Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
			return (Boolean) method.invoke(proxy, device);
		} catch (Exception e) {
			MyLog.d(DEBUG, TAG, name + " failed: " + e);
			return false;
		}
	}

	@Override
	public void close() {
		BluetoothProfile proxy = mProxy;
		mProxy = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && proxy != null) {
			adapter.closeProfileProxy(mProfile, proxy);
		}
	}
}
