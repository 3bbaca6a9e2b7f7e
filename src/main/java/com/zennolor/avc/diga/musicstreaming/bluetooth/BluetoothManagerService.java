/*
 * Keeps the Bluetooth adapter, an A2DP wrapper, an HFP wrapper and an SPP channel together, and
 * reports adapter, bonding, profile connection and SPP state to registered listeners. Bound
 * clients get the service through the local binder and call its connect, disconnect, reload and
 * SPP methods, while started commands carry byte payloads over SPP. Two Timer-driven polling modes
 * share mScheduleType: RELOAD rebuilds the bonded-device A2DP state list every second and notifies
 * on change, and CONNECT polls each supported profile every 100 ms until it connects or times out,
 * then switches back to RELOAD. SPP state changes arrive on SppHandler, which finishes sends left
 * waiting in mSendByteData.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief Bluetoothの管理をするサービス<br>
 */
public class BluetoothManagerService extends Service {
	private static final String TAG = "BluetoothManagerService";
	private static final boolean DEBUG = false;

    /**
     * Actions handled in onStartCommand; the two keys below name the payload extras of
     * ACTION_SEND_BYTE.
     */
    public static final String ACTION_SEND_BYTE = "com.zennolor.avc.diga.musicstreaming.action.SEND_BYTE";
    public static final String ACTION_DISCONNECT_ALL = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT";
    public static final String ACTION_DISCONNECT_SPP = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT_SPP";
    public static final String KEY_SEND_BYTE_DATA = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_DATA";
    public static final String KEY_SEND_BYTE_LAST = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_LAST";
    /**
     * Payload waiting for an SPP link; set in onStartCommand and cleared once it is sent, or
     * dropped when no link can be made.
     */
    private byte[] mSendByteData;
    /**
     * When true, the SPP link is closed after this payload is written, but only if mCalledConnect
     * shows the link was opened for sending.
     */
    private boolean mSendByteLast;

	/**
	 * Before API level 11 the BluetoothProfile constants cannot be used, so literal 0 to 3 stand
	 * in; every comparison with wrapper.getConnectionState goes through these four.
	 */
	private static final int STATE_DISCONNECTED = Build.VERSION.SDK_INT < 11 ? 0 : BluetoothProfile.STATE_DISCONNECTED;
	private static final int STATE_CONNECTING = Build.VERSION.SDK_INT < 11 ? 1 : BluetoothProfile.STATE_CONNECTING;
	private static final int STATE_CONNECTED = Build.VERSION.SDK_INT < 11 ? 2 : BluetoothProfile.STATE_CONNECTED;
	private static final int STATE_DISCONNECTING = Build.VERSION.SDK_INT < 11 ? 3 : BluetoothProfile.STATE_DISCONNECTING;


	/**
	 * スケジュールタイプの定義
	 */
	enum PollingType {
		RELOAD, CONNECT
	}

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothA2dpWrapper mA2dp;
	private BluetoothHfpWrapper mHfp;

	/**
	 * stopPolling resets this to RELOAD, so isScheduleConnect is true only while CONNECT timers
	 * are running.
	 */
	private PollingType mScheduleType = PollingType.RELOAD;
	/**
	 * In RELOAD mode mTimerA2dp runs the reload task; in CONNECT mode each timer runs the connect
	 * task for its own profile.
	 */
	private Timer mTimerA2dp, mTimerHfp;
	/**
	 * Starts true, so nothing reloads until startReload; setting it makes the next ReloadTimerTask
	 * tick cancel the timers.
	 */
	private boolean mReloadStop = true;
	/**
	 * Reset at the start of each CONNECT run; markOtherFinished uses it to tell the first profile
	 * to finish from the second.
	 */
	private boolean mIsOtherFinished;
	private BluetoothSppService mSpp;
	private Handler mSppHandler;
	/**
	 * True only while the SPP link was opened by an ACTION_SEND_BYTE command, so a last payload
	 * closes it; links opened through connectSpp are left open.
	 */
	private boolean mCalledConnect;
	/**
	 * Gates onGetStateSpp callbacks; SppHandler still tracks state when this is false.
	 */
	private boolean mActiveOnGetStateSpp = false;
	/**
	 * Target of CONNECT polling; connect(String) sets it before starting the timers, which read it
	 * on every tick.
	 */
	private BluetoothDevice mNextDevice = null;
	/**
	 * A2DP snapshot from the previous reload; null forces the next reload to notify listeners.
	 */
	private BluetoothInfoData[] mPrevInfoData = null;

	private final IBinder mBinder = new BluetoothManagerServiceLocalBinder();
	private ArrayList<BluetoothManagerListener> mListenerList = new ArrayList<BluetoothManagerListener>();

    public class BluetoothManagerServiceLocalBinder extends Binder {
		/**
		 * @return サービスオブジェクト
		 */
		public BluetoothManagerService getService() {
			return BluetoothManagerService.this;
		}
	}

	/**
	 * @brief Bluetoothインテントのイベント受信するレシーバー<br>
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Wait after a bond completes before listeners are told of it.
        private static final int PAIRING_AFTER_TIME = 1000;      // msec

        private Handler mmHandler;
        private Timer mmTimerBtWait;
        private BluetoothDevice mmDevice;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On STATE_ON the wrappers are rebuilt before listeners hear of it, so those built
			// while the adapter was off are replaced.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                MyLog.d(DEBUG, TAG, "### onReceive() ACTION_STATE_CHANGED state = " + state);
                if (state == BluetoothAdapter.STATE_ON) {
                    resetBluetoothWrapper();
                    onEnableStateChanged(true);
				} else if (state == BluetoothAdapter.STATE_OFF) {
					onEnableStateChanged(false);
				}
			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				// The device is kept in a field; the pending notification reports its own copy, so a
				// later broadcast arriving within the delay does not change it.
				mmDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MyLog.d(DEBUG, TAG, "### onReceive() ACTION_BOND_STATE_CHANGED state = " + state + " device = " + mmDevice.getAddress());
				// Only the final bond states are reported; BOND_BONDING is ignored.
				if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {

					boolean isPairing = state == BluetoothDevice.BOND_BONDED;
					if (isPairing) {
                    // ペアリング成功後は待ち時間を置いてから通知する
                    mmHandler = new Handler();
                    final BluetoothDevice bondedDevice = mmDevice;
                    mmTimerBtWait = new Timer();
                    // Final local copy lets the task cancel its own timer even if a later bond
                    // event replaces mmTimerBtWait.
                    final Timer timerBtWait = mmTimerBtWait;
                    mmTimerBtWait.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mmHandler.post(new Runnable() {
                                @Override
                                public void run() {
	    							onBondStateChanged(true, bondedDevice);
	    						}
                            });
                            // Cancelling after the one run ends the Timer's background thread.
                            timerBtWait.cancel();
                        }
                    }, PAIRING_AFTER_TIME);
		            } else {
                        onBondStateChanged(false, mmDevice);
                    }
                }
			}

		}

	};

    @Override
    public void onCreate() {
        super.onCreate();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mA2dp = new BluetoothA2dpWrapper(this);
		mHfp = new BluetoothHfpWrapper(this);
	    
        // SppHandler is created on the thread running onCreate, and BluetoothSppService posts its
        // state messages to it.
        mSppHandler = new SppHandler(this);
        mSpp = new BluetoothSppService(this, mSppHandler);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered here and unregistered in onDestroy, so bond and adapter events are tracked
		// for the whole service lifetime.
		registerReceiver(mReceiver, filter);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // If SPP is down, a link to the A2DP-connected device is started and the payload
                // stays in mSendByteData for SppHandler to send once connected; with no A2DP
                // device the payload is dropped.
                if (action.equals(ACTION_SEND_BYTE)) {
                    mSendByteData = intent.getByteArrayExtra(KEY_SEND_BYTE_DATA);
                    mSendByteLast = intent.getBooleanExtra(KEY_SEND_BYTE_LAST, false);
                    if (mSendByteData != null) {
                        if (mSpp.getState() != STATE_CONNECTED) {
                            // 未接続なら自動再接続
                            BluetoothDevice device = getConnectedDeviceA2dp();
                            if (device != null) {
                                mCalledConnect = true;
                                mSpp.connect(device);
                            } else {
                                mSendByteData = null;
                            }
                        } else {
                            // 接続済なら送信
                            sendByteSpp(mSendByteData);
                            // Closing only when this service opened the link leaves a link made
                            // through connectSpp open after a last payload.
                            if (mCalledConnect) {
                                if (mSendByteLast) {
                                    disconnectSpp();
                                    mCalledConnect = false;
                                }
                            }
                            mSendByteData = null;
                        }
                    }
                } else if (action.equals(ACTION_DISCONNECT_ALL)) {
                    disconnectAll();
                    disconnectSpp();
                } else if (action.equals(ACTION_DISCONNECT_SPP)) {
                    disconnectSpp();
                }
            }
        }
        // The start mode comes from the base class; this method adds nothing to it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Timers are stopped before the receiver and wrappers go away, so no tick or callback uses
        // a closed wrapper.
        stopReload();
        stopPolling();
        disconnectSpp();
        unregisterReceiver(mReceiver);
        mA2dp.close();
        mA2dp = null;
        mHfp.close();
        mHfp = null;

    }

    /**
     * Returning true makes the system call onRebind for clients binding again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
		// A client is binding to the service with bindService(),
		// after onUnbind() has already been called
        super.onRebind(intent);
    }

	@Override
    public IBinder onBind(Intent intent) {
		return mBinder;
    }

	/**
	 * @brief Bluetoothとサービスとの連携処理をするためのリスナーインターフェース<br>
	 */
	public interface BluetoothManagerListener {
		public abstract void onEnableStateChanged(boolean on);

		public abstract void onBondStateChanged(boolean isPaired, BluetoothDevice device);

		public abstract void onFinishConnect(boolean isConnected);

		public abstract void onFinishConnectSpp(boolean isConnected);

		public abstract void onGetStateA2dp(BluetoothInfoData[] newData, String connMac, String dscnMac);

		public abstract void onGetStateSpp(int state);
	}

	/**
	 * @param listener　リスナー
	 */
	public synchronized void setListener(BluetoothManagerListener listener) {
		// Duplicates are kept, and a listener added twice gets each callback twice.
		mListenerList.add(listener);
	}

	/**
	 * @param listener　リスナー
	 */
	public synchronized void deleteListener(BluetoothManagerListener listener) {
		// lastIndexOf removes only the newest copy of a listener added more than once; an unknown
		// listener is ignored.
		int index = mListenerList.lastIndexOf(listener);
		if (index < 0) {
			return;
		}

		mListenerList.remove(index);
	}

	/**
	 * 
	 * @param on ONかOFFだったか
	 */
	private void onEnableStateChanged(boolean on) {
		// Runs on the receiver's thread; the next four loops run on whichever thread raised the
		// event, which for connect results is a Timer thread.
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onEnableStateChanged(on);
		}
	}

	/**
	 * 
	 * @param isPaired ペアリングされたか
	 * @param device 対象のデバイス情報
	 */
	private void onBondStateChanged(boolean isPaired, BluetoothDevice device) {
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onBondStateChanged(isPaired, device);
		}
	}

	/**
	 * 
	 * @param isConnected 接続したか
	 */
	private void onFinishConnect(boolean isConnected) {
		// Called from ConnectTimerTask on a Timer thread, or from startPolling when the device
		// supports no usable profile.
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onFinishConnect(isConnected);
		}
	}

	/**
	 * 
	 * @param isConnected 接続したか
	 */
	private void onFinishConnectSpp(boolean isConnected) {
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onFinishConnectSpp(isConnected);
		}
	}

	/**
	 * 
	 * @param newData 新しいデバイスデータ
	 * @param connMac 接続したデバイスのMACアドレス
	 * @param dscnMac 切断したデバイスのMACアドレス
	 */
	private void onGetStateA2dp(BluetoothInfoData[] newData, String connMac, String dscnMac) {
		// Copied under the lock because this runs on a Timer thread while setListener or
		// deleteListener may change the list on another.
		ArrayList<BluetoothManagerListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<BluetoothManagerListener>(mListenerList);
		}
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onGetStateA2dp(newData, connMac, dscnMac);
		}
	}

	/**
	 * 
	 * @param state 状態
	 */
	private void onGetStateSpp(int state) {
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onGetStateSpp(state);
		}
	}

	/**
	 * @brief Bluetoothが有効になっているかチェックする<br>
	 * 
	 * @return 有効かどうか
	 */
	public boolean isEnabledBluetooth() {
		// A null adapter means no Bluetooth hardware, reported as disabled.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * @brief Bluetoothを有効にする<br>
	 * 何らかの理由で取得出来ないと無視される
	 */
	public void enableBluetooth() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == false) {
			// enable() only requests the change; the result arrives later as ACTION_STATE_CHANGED
			// and reaches listeners through onEnableStateChanged.
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * @brief Bluetoothを無効にする<br>
	 * 何らかの理由で取得出来ないと無視される<br>
	 * 使用している端末の設定によっては出来ない場合がある
	 */
	public void disableBluetooth() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * @brief ペアリング状態チェックする<br>
	 * 
	 * @param macAddress MACアドレス<br>
	 * @return ペアリングしているかどうか
	 */
	public boolean hasBondedDevice(String macAddress) {

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// Case-insensitive so a MAC given in lower case still matches.
		for (BluetoothDevice device : pairedDevices) {
			if (device.getAddress().equalsIgnoreCase(macAddress) == true) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 
	 * @param macAddress
	 * @return ペアリング処理が成功したか
	 */
	public boolean createBondDevice(String macAddress) {
		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid MAC,
		// and this call sits outside the try.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);

		// BOND_BONDING also counts as success, so a bond already in progress is not started again.
		if (device.getBondState() != BluetoothDevice.BOND_NONE) {
			// ペアリング済み(またはペアリング中)ならtrue
			return true;
		}

		Boolean returnValue = false;
		try {
			// createBond is reached by reflection; its result says whether bonding started, and
			// completion arrives later as ACTION_BOND_STATE_CHANGED.
			Method createBond = device.getClass().getMethod("createBond");
			returnValue = (Boolean) createBond.invoke(device);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// ペアリングされていないならfalse
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			// ペアリングされていないならfalse
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// ペアリングされていないならfalse
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// ペアリングされていないならfalse
			return false;
		}

		if (returnValue == false) {

			return false;
		}

		return true;
	}

	/**
	 * @brief ペアリング解除処理をする
	 * 
	 * @return 失敗したらfalse, 成功したらtrue
	 */
	public boolean removeBondDevice(String macAddress) {
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);

		// BOND_BONDING is treated as not bonded, so a device still bonding returns true without
		// being removed.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			// ペアリングされていないならtrue
			return true;
		}

		Boolean returnValue = false;

		try {
			// Same reflective pattern as createBondDevice, calling removeBond instead.
			Method createBond = device.getClass().getMethod("removeBond");
			returnValue = (Boolean) createBond.invoke(device);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// 解除出来てないならfalse
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			// 解除出来てないならfalse
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// 解除出来てないならfalse
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// 解除出来てないならfalse
			return false;
		}

		if (returnValue == false) {
			return false;
		}

		return true;
	}

	/**
	 * @brief 接続する<br>
	 * 
	 * @param mac 接続先機器
	 */
	public void connect(String mac) {
		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// A MAC that is not bonded is ignored with no callback; only the first match starts
		// CONNECT polling.
		for (BluetoothDevice device : pairedDevices) {
			if (device.getAddress().equalsIgnoreCase(mac) == true) {
				// Set before startPolling because the CONNECT branch and every ConnectTimerTask
				// tick read mNextDevice.
				mNextDevice = device;
				startPolling(PollingType.CONNECT);
				break;
			}
		}
	}

	/**
	 * @brief 切断する<br>
	 * 
	 * @param mac 切断先機器
	 * @return true:成功 false:失敗
	 */
	public boolean disconnect(String mac) {
		IBluetoothWrapper wrapper;

		// Ends any running CONNECT polling first, so the connect task does not reconnect the
		// device being dropped.
		if (isScheduleConnect() == true) {
			startPolling(PollingType.RELOAD);
		}

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// HFPとA2DPの両方の処理を1回ずつ行う
		for (BluetoothDevice device : pairedDevices) {
			// 対象機器のプロファイルの接続を切断する[A2dp][Hfp]
			if (device.getAddress().equalsIgnoreCase(mac) == true) {
				wrapper = mA2dp;
				disconnect(wrapper, device);
				wrapper = mHfp;
				disconnect(wrapper, device);

				// True means the device is bonded and both profiles were asked to disconnect, not
				// that they are already down.
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param wrapper 対応したラッパークラス
	 * @param device デバイス
	 */
	private void disconnect(IBluetoothWrapper wrapper, BluetoothDevice device) {
		int state = wrapper.getConnectionState(device);
		// Only CONNECTING, CONNECTED or any other state, such as A2DP playing, gets a disconnect
		// call.
		if ((state == STATE_DISCONNECTED) || (state == STATE_DISCONNECTING)) {
			return;
		}

		// 未切断・切断中以外の接続状態には切断を実行
		wrapper.disconnect(device);
	}

	/**
	 * @brief 全機器切断<br>
	 */
	public void disconnectAll() {
		IBluetoothWrapper wrapper;

		if (isScheduleConnect() == true) {
			startPolling(PollingType.RELOAD);
		}

		// ペアリング済みデバイス情報取得
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// HFP、A2DPの処理を1回ずつ行う(SPPは対象外)
		for (BluetoothDevice device : pairedDevices) {
			wrapper = mA2dp;
			disconnect(wrapper, device);
			wrapper = mHfp;
			disconnect(wrapper, device);
		}
	}

	/**
	 * 
	 * @param wrapper 対応したラッパークラス
	 */
	private void disconnectAllForSchedule(IBluetoothWrapper wrapper) {
		// The connect task uses this to clear every bonded device on one profile only, leaving the
		// other profile's timer alone.
		BluetoothDevice device;

		// ペアリング済みデバイス情報取得
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// 指定されたプロファイルのみ処理する(SPPは処理外)
		for (BluetoothDevice dev : pairedDevices) {
			device = dev;
			disconnect(wrapper, device);
		}

	}

	/**
	 * 
	 * @return 接続されているか
	 */
	public boolean isConnectedA2dp() {
		int status;

		// Only this overload checks for a null adapter; the others call the adapter directly.
		if (mBluetoothAdapter == null) {
			return false;
		}

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		for (BluetoothDevice dev : pairedDevices) {
			status = mA2dp.getConnectionState(dev);
			// Counts CONNECTED and any state outside the other three, such as A2DP playing;
			// connecting devices do not count.
			if ((status != STATE_DISCONNECTED) && (status != STATE_DISCONNECTING) && (status != STATE_CONNECTING)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * 
	 * @param macAddress MACアドレス
	 * @return 接続されているか
	 */
	public boolean isConnectedA2dp(String macAddress) {

		int status;

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		for (BluetoothDevice dev : pairedDevices) {
			if (dev.getAddress().equalsIgnoreCase(macAddress) == true) {
				status = mA2dp.getConnectionState(dev);
				if ((status != STATE_DISCONNECTED) && (status != STATE_DISCONNECTING) && (status != STATE_CONNECTING)) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * 
	 * @param macAddress MACアドレス
	 * @return 切断されていないか
	 */
	public boolean isNotDisconnectA2dp(String macAddress) {

		int status;

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : pairedDevices) {
			if (dev.getAddress().equalsIgnoreCase(macAddress) == true) {
				status = mA2dp.getConnectionState(dev);
				// 未接続・切断中以外ならtrue (現在、接続を試行している場合もtrueを返す)
				if ((status != STATE_DISCONNECTED) && (status != STATE_DISCONNECTING)) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * 
	 * @param macAddress MACアドレス
	 * @return 切断されているか
	 */
	public boolean isDisconnectedA2dp(String macAddress) {

		int status;

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : pairedDevices) {
			if (dev.getAddress().equalsIgnoreCase(macAddress) == true) {
				status = mA2dp.getConnectionState(dev);
				// Unlike isNotDisconnectA2dp, DISCONNECTING returns false here, and so does an
				// address that is not bonded.
				if (status == STATE_DISCONNECTED) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 
	 * @return 接続されているか
	 */
	public boolean isConnectedSpp() {
		// 2: SPP接続済み
		if (mSpp.getState() == 2) {
			return true;
		} else
			return false;
	}

	/**
	 * スケジュール開始
	 * 
	 * @param type タイプ
	 */
	private void startPolling(PollingType type) {
		// Cancelling first keeps a single set of timers; stopPolling also resets the mode to
		// RELOAD.
		stopPolling();
		mTimerA2dp = new Timer();
		mTimerHfp = new Timer();
		// ptrn counts profiles being polled: it starts at 1, drops to 0 without A2DP and rises
		// with HFP. A2DP only gives 1; HFP without a phone number and no A2DP gives 0, which fails
		// at once.
		int ptrn = 1;
		String TagMy = "ConnectPolling";
		switch (type) {
		case RELOAD:
			mScheduleType = PollingType.RELOAD;
			mTimerA2dp.schedule(new ReloadTimerTask(), (long) 0, (long) 1000);
			break;
		case CONNECT:
			// Runs while the mode is still RELOAD after stopPolling, so disconnectAll does not
			// restart polling; it clears both profiles before connecting.
			disconnectAll();
			mScheduleType = PollingType.CONNECT;
			mIsOtherFinished = false;
			MyLog.d(DEBUG, TAG,TagMy + "(DeviceSupportCheck)");
			if (BluetoothProfileCheck.isSupportedA2dp(mNextDevice)) {
				MyLog.d(DEBUG, TAG,TagMy + "(A2DP Start)");
				mTimerA2dp.schedule(new ConnectTimerTask(mA2dp), (long) 0, (long) 100);
			} else {
				ptrn--;
			}
			if (BluetoothProfileCheck.isSupportedHfp(mNextDevice))
			{
				// HFP is only tried when the phone reports a line number, and finishConnectProcess
				// checks the same rule.
				if (hasTelephoneNumber(this)) {
					ptrn++;
					MyLog.d(DEBUG, TAG,TagMy + "(HFP Start)");
					mTimerHfp.schedule(new ConnectTimerTask(mHfp), (long) 0, (long) 100);
				}
			}
			if (ptrn == 0) {
				MyLog.d(DEBUG, TAG,TagMy + "(DeviceNonSupport)");
				onFinishConnect(false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * スケジュールStop
	 */
	private void stopPolling() {
		mScheduleType = PollingType.RELOAD;
		if (mTimerA2dp != null) {
			mTimerA2dp.cancel();
			mTimerA2dp = null;
		}
		if (mTimerHfp != null) {
			mTimerHfp.cancel();
			mTimerHfp = null;
		}
	}

	/**
	 * @brief 接続/切断ポーリング処理を実行する<br>
	 */
	public void startReload() {
		// Clearing the snapshot makes the first reload notify listeners; during CONNECT the
		// connect task calls reloadDeviceList itself.
		mReloadStop = false;
		mPrevInfoData = null;
		if (isScheduleConnect() == false) {
			startPolling(PollingType.RELOAD);
		}
	}

	/**
	 * 
	 * @return 接続スケジュール中か
	 */
	private boolean isScheduleConnect() {
		if (mScheduleType == PollingType.CONNECT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @brief 接続/切断ポーリング処理を停止する<br>
	 */
	public void stopReload() {
		// Timers are not cancelled here; ReloadTimerTask cancels them on its next tick, and
		// ConnectTimerTask just skips reloading.
		mReloadStop = true;
	}

	/**
	 * @brief Reloadタスク<br>
	 */
	private class ReloadTimerTask extends TimerTask {
		@Override
		public void run() {
			// stopPolling called from inside the task cancels the very timer running it.
			if (mReloadStop) {
				stopPolling();
			} else {
				reloadDeviceList();
				MyLog.d(DEBUG, TAG,"Reload");
			}
		}
	}

	/**
	 * 接続状態を再読み込みする<br>
	 */
	private void reloadDeviceList() {
		if (mReloadStop)
			return;
		if (mBluetoothAdapter == null)
			return;

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		boolean isChanged = false;
		String connectedDev = null;
		String disconnectedDev = null;
		// Sized to the bonded count; slots stay null only if a null device is skipped.
		BluetoothInfoData[] newInfoData = new BluetoothInfoData[pairedDevices.size()];

		int cnt = 0;
		for (BluetoothDevice dev : pairedDevices) {
			// After onDestroy clears the wrapper, the reload quits without touching the snapshot.
			if (mA2dp == null)
				return;

			// デバイスが接続されているか確認する
			if (dev != null) {
				BluetoothInfoData newInfo = new BluetoothInfoData(this, dev.getName(), dev.getAddress(), mA2dp.getConnectionState(dev));
				newInfoData[cnt++] = newInfo;
				if (mPrevInfoData != null) {
					for (BluetoothInfoData prevInfo : mPrevInfoData) {
						// Only devices found in both snapshots are compared, so a device appearing
						// or vanishing does not mark a change by itself.
						if (prevInfo.getDeviceMac().equals(newInfo.getDeviceMac())) {
							if (prevInfo.getDeviceState() != newInfo.getDeviceState()) {
								isChanged = true;
								// If several devices change in one tick, the last one iterated is
								// the one reported in connMac or dscnMac.
								if (newInfo.getDeviceState() == BluetoothProfile.STATE_CONNECTED) {
									connectedDev = newInfo.getDeviceMac();
								}
								if (newInfo.getDeviceState() == BluetoothProfile.STATE_DISCONNECTED) {
									disconnectedDev = newInfo.getDeviceMac();
								}
							}
						}
					}
				}
			}
		}
		// The first reload after startReload always notifies, with null MACs.
		if (mPrevInfoData == null) {
			isChanged = true;
		}

		// Replaced even when unchanged, so the next tick compares against the latest states.
		mPrevInfoData = newInfoData;
		if (isChanged) {
			onGetStateA2dp(newInfoData, connectedDev, disconnectedDev);
		}
	}

	/**
	 * Bluetooth接続のタイムアウトまでの時間.<br>
	 * これより遅い場合には、異常だとみなす。<br>
	 */
	private static final int CONNECT_TIMEOUT = 25;/*seconds*/
	/**
	 * Ticks are 100 ms, so the checks multiply by 10: 25 s becomes 250 ticks and 50 s becomes 500
	 * ticks.
	 */
	private static final int CONNECT_ERROR_TIMEOUT = 50;/*seconds*/

	/**
	 * @brief Connectタスク<br>
	 */
	private class ConnectTimerTask extends TimerTask {
		/**
		 * Forces the not-connected branch on early ticks, so an existing link is not trusted until
		 * a connect or a matching connecting device is seen.
		 */
		private boolean mIsFirstConnect = true;
		private int mRunCnt = 0;
		/**
		 * Consecutive ticks with every bonded device disconnected on this profile; 10 of them (1
		 * s) trigger a connect call.
		 */
		private int mDisconnectedCnt = 0;
		/**
		 * Consecutive ticks in CONNECTED or playing state; reset whenever a tick is not connected.
		 */
		private int mConnectedCnt = 0;
		private IBluetoothWrapper mWrapper;

		/**
		 * @param wrapper 接続に使う機器の種類
		 */
		public ConnectTimerTask(IBluetoothWrapper wrapper) {
			mWrapper = wrapper;
		}

		@Override
		public void run() {
			MyLog.d(DEBUG, TAG,"Connect");

			if (!mReloadStop) {
				reloadDeviceList();
			}

			// 状態チェック
			int state = mWrapper.getConnectionState(mNextDevice);
			// Example: on the first tick with everything disconnected, mDisconnectedCnt jumps to
			// 10, connect is called at once and mIsFirstConnect turns false.
			if ((state != STATE_CONNECTED && !isStatePlay(mWrapper, state)) || mIsFirstConnect) {
				mConnectedCnt = 0;
				if (isStateDisconnectedAll(mWrapper)) {
					mDisconnectedCnt++;
					if (mIsFirstConnect) {
						mDisconnectedCnt = 10;
					}
				} else {
					mDisconnectedCnt = 0;
					BluetoothDevice connDev = getConnectingDevice(mWrapper);
					if (connDev != null && connDev.getAddress().equalsIgnoreCase(mNextDevice.getAddress())) {
						mIsFirstConnect = false;
					} else if (((mRunCnt % 30) == 0) && mIsFirstConnect) {
						disconnectAllForSchedule(mWrapper);
					}
				}

				MyLog.d(DEBUG, TAG,"DISCONNECTED 連続 " + mDisconnectedCnt + "回");

				// Example: after a connect call the device falls back to disconnected; ten idle
				// ticks later connect is called again, unless mRunCnt has reached 250, which ends
				// in failure.
				if (mDisconnectedCnt >= 10) {
					mDisconnectedCnt = 0;
					// DISCONNECTEDが10回以上連続したことが 25秒以内ならconnectを呼ぶ
					if (mRunCnt >= CONNECT_TIMEOUT * 10) {
						finishConnectProcess(mWrapper, false);
						MyLog.d(DEBUG, TAG,"25秒以上なので、タイムアウト");
						return;
					}
					mWrapper.connect(mNextDevice);
					mIsFirstConnect = false;
					MyLog.d(DEBUG, TAG,"25秒以内なので、connect()");
				} else {
					// 50秒を超えて接続できないなら異常状態なので、タイムアウトさせる
					if (mRunCnt > CONNECT_ERROR_TIMEOUT * 10) {
						finishConnectProcess(mWrapper, false);
						MyLog.d(DEBUG, TAG,"異常状態  50秒以上でタイムアウト");
						return;
					}
				}
				// Counts only not-connected ticks, so time spent connected does not use up the
				// timeouts.
				mRunCnt++;
			} else {
				mConnectedCnt++;

				// On API level 17 and up, success needs 13 connected ticks (1.3 s); below it, 3
				// ticks (0.3 s).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Android 4.2以上では Connectedが12回を超えて連続すれば接続完了とみなす
					if (mConnectedCnt > 12) {
						finishConnectProcess(mWrapper, true);
						MyLog.d(DEBUG, TAG,"CONNECTEDで終了");
					}
				} else {
					if (mConnectedCnt > 2)  // Android 4.2未満では、2回を超えて連続すれば接続完了とみなす
					{
						finishConnectProcess(mWrapper, true);
						MyLog.d(DEBUG, TAG,"CONNECTEDで終了");
					}
				}
			}
		}

		/**
		 * 
		 * @param wrapper　ラッパー
		 * @param state 状態
		 * @return 再生中か
		 */
		private boolean isStatePlay(IBluetoothWrapper wrapper, int state) {
			boolean ret = false;
			// Only A2DP has a playing state, so for HFP this is always false; below API level 11
			// any state of 4 or more counts as playing.
			if (BluetoothProfileCheck.isA2dp(wrapper.getUuid())) {
				if (Build.VERSION.SDK_INT < 11) {
					if (state >= 4) {
						ret = true;
					}
				} else {
					if (state == BluetoothA2dp.STATE_PLAYING) {
						ret = true;
					}
				}
			}
			return ret;
		}

		/**
		 * 
		 * @param wrapper　ラッパー
		 * @param isConnected 接続されているか
		 */
		private void finishConnectProcess(IBluetoothWrapper wrapper, boolean isConnected) {
			// This matches the case where startPolling started both timers, so success needs both
			// profiles.
			if (BluetoothProfileCheck.isSupportedA2dp(mNextDevice) && BluetoothProfileCheck.isSupportedHfp(mNextDevice) && hasTelephoneNumber(BluetoothManagerService.this)) {
				if (!isConnected) {
					//どちらかがつながらなかった時
					disconnectAll();
					onFinishConnect(false);
				} else if (markOtherFinished()) {
					//両方とも終わったとき
					onFinishConnect(true);
					startPolling(PollingType.RELOAD);
				} else {
					//片方が終わったとき
					if (BluetoothProfileCheck.isA2dp(wrapper.getUuid())) {
						// The first profile to connect stops only its own timer, leaving the other
						// one polling.
						if (mTimerA2dp != null) {
							mTimerA2dp.cancel();
							mTimerA2dp = null;
						}
					} else {
						if (mTimerHfp != null) {
							mTimerHfp.cancel();
							mTimerHfp = null;
						}
					}
				}
			} else {
				// Single-profile case: the result is reported at once and polling goes back to
				// RELOAD.
				onFinishConnect(isConnected);
				startPolling(PollingType.RELOAD);
			}

		}

	}

	/**
	 * @return 既に片方が終わっていたか
	 */
	private synchronized boolean markOtherFinished() {
		boolean wasFinished = mIsOtherFinished;
		mIsOtherFinished = true;
		return wasFinished;
	}

	/**
	 * 
	 * @param wrapper 対応したラッパークラス
	 * @return 全機器が切断状態か
	 */
	private boolean isStateDisconnectedAll(IBluetoothWrapper wrapper) {
		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// An empty bond set counts as all disconnected.
		for (BluetoothDevice dev : pairedDevices) {
			if (wrapper.getConnectionState(dev) != STATE_DISCONNECTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @brief SPP接続を処理する<br>
	 * 
	 * @param macAddress MACアドレス
	 */
	public void connectSpp(String macAddress) {
		// 2: SPP接続済み
		if (mSpp.getState() != 2) {
			// Does not check bonding; BluetoothSppService gets the device as given.
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
			mSpp.connect(device);
		}
	}

	/**
	 * @brief SPP接続を切断する<br>
	 */
    public void disconnectSpp() {
        // Also called by onDestroy, ACTION_DISCONNECT_ALL and SppHandler after a last payload.
        mSpp.stop();
    }

    /**
     * @brief SPP送信処理する(String)<br>
     * 
     * @param bytes 送信する文字列
     */
    public void sendStringSpp(String bytes) {
        if (mSpp.getState() != 2) {
            return;
        }

        // Empty strings are skipped; getBytes uses the platform default charset.
        if (bytes.length() > 0) {
            byte[] sendBytes = bytes.getBytes();
            mSpp.write(sendBytes);
        }
    }

	/**
	 * @brief SPP通信処理する(byte[])<br>
	 * 
	 * @param bytes 送信するバイトデータ
	 */
	public void sendByteSpp(byte[] bytes) {
		if (mSpp.getState() != 2) {
			return;
		}
		// Empty arrays are skipped; nothing is queued when SPP is not connected.
		if (bytes.length > 0) {
			mSpp.write(bytes);
		}
	}

	/**
	 * This pair only sets the flag that SppHandler checks before forwarding SPP states.
	 */
	public void startOnGetStateSpp() {
		mActiveOnGetStateSpp = true;
	}

	public void stopOnGetStateSpp() {
		mActiveOnGetStateSpp = false;
	}

	/**
	 * @brief SPPのハンドラクラス<br>
	 */
	private static class SppHandler extends Handler {
		/**
		 * A weak reference keeps the handler from holding the service alive; messages after the
		 * service is collected are dropped.
		 */
		private final WeakReference<BluetoothManagerService> mmService;
		// 0:未接続 1:接続中 2:接続済み
		private int mmPrevState = 0;

		public SppHandler(BluetoothManagerService service) {
			mmService = new WeakReference<BluetoothManagerService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothManagerService service = mmService.get();
			if (service == null)
				return;

			switch (msg.what) {
			case 1: // 状態変化
				switch (msg.arg1) {
				case 2: // 接続済み
					// Success is reported only for a connecting-to-connected change, so a repeated
					// connected message does not fire it again.
					if (mmPrevState == 1) {
						service.onFinishConnectSpp(true);
						// Finishes the send that onStartCommand left waiting while the link was
						// built.
						if (service.mSendByteData != null) {
							service.sendByteSpp(service.mSendByteData);
							if (service.mSendByteLast) {
								service.disconnectSpp(); //送信完了で切断
								service.mCalledConnect = false;
							}
							service.mSendByteData = null;
						}
					}
					break;
				case 1: // 接続中
					break;
				case 0: // 未接続
					// A connecting-to-disconnected change is a failed attempt; the waiting payload
					// is dropped without sending.
					if (mmPrevState == 1) {
						service.onFinishConnectSpp(false);
						if (service.mSendByteData != null) {
							if (service.mSendByteLast) {
								service.mCalledConnect = false;
							}
							service.mSendByteData = null;
						}
					}
					break;
				// Unknown states return early, leaving mmPrevState unchanged and listeners not
				// told.
				default:
					return;
				}

				if (service.mActiveOnGetStateSpp) {
					service.onGetStateSpp(msg.arg1);
				}
				// Stored after handling so the next message can detect the connecting-to-connected
				// or connecting-to-disconnected change.
				mmPrevState = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @brief BluetoothA2dpWrapper/BluetoothHfpWrapperを再作成する<br>
	 */
	private void resetBluetoothWrapper() {
		// Each old wrapper is closed before being replaced.
		mA2dp.close();
		mA2dp = new BluetoothA2dpWrapper(this);
		mHfp.close();
		mHfp = new BluetoothHfpWrapper(this);
    }

	/**
	 * 
	 * @return 接続されているデバイスのMACアドレス
	 */
	public String getConnectedDeviceMacA2dp() {
		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : pairedDevices) {
			// Returns the first connected device in the bond set's iteration order, or null if
			// none is connected.
			if (isConnectedA2dp(dev.getAddress()) == true) {
				return dev.getAddress();
			}
		}
		return null;
	}

	/**
	 * @return 接続されているデバイス情報
	 */
	public BluetoothDevice getConnectedDeviceA2dp() {
		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// Same search as above, returning the device; onStartCommand uses it as the SPP target.
		for (BluetoothDevice dev : pairedDevices) {
			if (isConnectedA2dp(dev.getAddress()) == true) {
				return dev;
			}
		}
		return null;
	}

	/**
	 * @brief 接続中デバイスを探す<br>
	 * 
	 * @param wrapper 対応したラッパークラス
	 * @return 接続中デバイス情報
	 */
	public BluetoothDevice getConnectingDevice(IBluetoothWrapper wrapper) {
		BluetoothDevice retDevice = null;

		// ペアリング済みデバイス情報取得
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : pairedDevices) {
			// Returns only the first bonded device found CONNECTING; the connect task compares it
			// with mNextDevice.
			if (STATE_CONNECTING == wrapper.getConnectionState(dev)) {
				retDevice = dev;
				break;
			}
		}

		return retDevice;
	}

	/**
	 * @return 電話番号があるかないか。true:ある false:ない
	 */
	private static boolean hasTelephoneNumber(Context context) {
		// Without READ_PHONE_STATE the phone is treated as having no number, so HFP is skipped.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		TelephonyManager manager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		String telNum = manager.getLine1Number();

		MyLog.d(DEBUG, TAG,"telNum(hfp):" + telNum);

		if (telNum == null) {
			return false;
		}
		// A null or empty line number both count as none.
		return telNum.equals("") ? false : true;
	}

}
