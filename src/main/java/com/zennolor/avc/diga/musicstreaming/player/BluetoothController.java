/*
 * Starts and binds BluetoothManagerService, forwards connect, disconnect and A2DP queries to it,
 * and turns its connection events into NotifyPlayback messages on the Handler given at
 * construction. The service reference arrives asynchronously through mBluetoothConnection. Until
 * onServiceConnected runs, every forwarding method returns false or null or does nothing. Once
 * bound, the controller registers mBluetoothManagerListener and starts reloading, and
 * stopBluetoothService undoes these steps before unbinding and stopping the service.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class BluetoothController {

    private static final String TAG = BluetoothController.class.getSimpleName();

    /**
     * Null before onServiceConnected and after onServiceDisconnected or stopBluetoothService,
     * which is why every caller checks it first.
     */
    private BluetoothManagerService mBluetoothManagerService = null;
    private Context mContext;
    /**
     * Set when binding is requested, not when the connection arrives, so stopBluetoothService
     * unbinds even if onServiceConnected never ran.
     */
    private boolean mIsBluetoothBound = false;
    /**
     * Created in startBluetoothService and reused for stopService, so stopBluetoothService relies
     * on an earlier start.
     */
    private Intent mIntent;

    // 接続対象のデバイスのMAC
    private String mMac;

    // BLUETOOTH DEVICE接続完了
    public static final int MSG_TYPE_CONNECTION_DEVICE = 5;

    // ハンドラ用処理定義.
    private NotifyPlayback mNotifyPlayback = new NotifyPlayback();

    public BluetoothController(Context context, Handler handler) {
        mContext = context;
        mNotifyPlayback.setHandler(handler);
    }

    /**
     * Starting as well as binding means the service keeps running after unbind until stopService
     * is called.
     */
    public void startBluetoothService() {
        mIntent = new Intent(mContext, BluetoothManagerService.class);
        mContext.startService(mIntent);
        mContext.bindService(mIntent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        mIsBluetoothBound = true;
    }

    /**
     * Listener removal and stopReload run while the service reference is still held, then the
     * reference is dropped, the binding released, and the NotifyPlayback handler cleared last.
     */
    public void stopBluetoothService() {
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.deleteListener(mBluetoothManagerListener);
            mBluetoothManagerService.stopReload();
            mBluetoothManagerService = null;
        }
        if (mIsBluetoothBound) {
            mContext.unbindService(mBluetoothConnection);
            mIsBluetoothBound = false;
        }
        mContext.stopService(mIntent);
        mNotifyPlayback.setHandler(null);
    }

    /**
     * Records mac as the target only while the service is bound, and disconnect later acts on that
     * recorded mac. Nothing is attempted when Bluetooth is off or that device is already
     * A2DP-connected.
     */
    public void connect(String mac) {
        if (mBluetoothManagerService != null) {
            MyLog.i(false, TAG, "connect:" + mac);
            mMac = mac;
            if (mBluetoothManagerService.isEnabledBluetooth()) {
                if (mBluetoothManagerService.isConnectedA2dp(mMac)) {
                    //すでに接続している場合の処理
                } else {
                    //未接続の場合の処理
                    mBluetoothManagerService.connect(mMac);
                }
            }
        }
    }

    /**
     * デバイスと切断を行います。<br>
     *
     * @return 成功/失敗
     */
    public boolean disconnect() {
        // Uses the mac last recorded by connect, which is null if connect never ran while bound.
        if (mBluetoothManagerService != null)
            return mBluetoothManagerService.disconnect(mMac);

        return false;
    }

    /**
     * すべての接続されているデバイスと切断を行います。<br>
     */
    public void disconnectAll() {
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.disconnectAll();
        }
    }

    /**
     * A2DPでデバイスが接続されているか否かを返します。<br>
     *
     * @return trueは接続中、falseは未接続を意味します。
     */
    public boolean isConnectedA2dp() {
        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.isConnectedA2dp();
        }

        return false;
    }

    /**
     * 該当のMACアドレスのデバイスが接続されているか否かを返します。<br>
     *
     * @param mac デバイスのMACアドレスを指定します。
     * @return trueは接続中、falseは未接続を意味します。
     */
    public boolean isConnectedA2dp(String mac) {
        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.isConnectedA2dp(mac);
        }

        return false;
    }

    /**
     * 接続されたデバイスのMACアドレスを返却します。<br>
     *
     * @return 接続されたデバイスのMACアドレス。サービス未接続の場合はnullが返ります。
     */
    public String getConnectedDeviceMacA2dp() {
        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.getConnectedDeviceMacA2dp();
        }

        return null;
    }

    /**
     * 接続されたデバイスを返却します。<br>
     *
     * @return 接続されたデバイス。サービス未接続の場合はnullが返ります。
     */
    public BluetoothDevice getConnectedDeviceA2dp() {
        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.getConnectedDeviceA2dp();
        }

        return null;
    }

    private ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBluetoothManagerService = ((BluetoothManagerService.BluetoothManagerServiceLocalBinder) service).getService();
            // The listener is registered before startReload, so it is in place for any events the
            // reload produces.
            mBluetoothManagerService.setListener(mBluetoothManagerListener);
            mBluetoothManagerService.startReload();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is cleared, and mIsBluetoothBound stays true so
            // stopBluetoothService still unbinds.
            mBluetoothManagerService = null;
        }
    };

    /**
     * Bluetoothの状態を管理するサービスで発生したイベントを管理します。<br>
     */
    private BluetoothManagerService.BluetoothManagerListener mBluetoothManagerListener = new BluetoothManagerService.BluetoothManagerListener() {

        @Override
        public void onEnableStateChanged(boolean isEnable) {
            MyLog.i(false, TAG, "onEnableStateChanged:" + isEnable);
        }

        @Override
        public void onBondStateChanged(boolean isBonded, BluetoothDevice bluetoothDevice) {
            MyLog.i(false, TAG, "onBondStateChanged:" + isBonded);
            MyLog.i(false, TAG, "onBondStateChanged:" + bluetoothDevice);
        }

        @Override
        public void onFinishConnect(boolean isConnected) {
            MyLog.i(false, TAG, "onFinishConnect:" + isConnected);
            // This and onGetStateA2dp are the only callbacks that reach NotifyPlayback, and the
            // rest only log.
            mNotifyPlayback.sendConnectionBluetoothDevice(isConnected);
        }

        @Override
        public void onFinishConnectSpp(boolean isConnected) {
            MyLog.i(false, TAG, "onFinishConnectSpp:" + isConnected);
        }

        @Override
        public void onGetStateA2dp(BluetoothInfoData[] data, String connectedMac, String disconnectedMac) {
            MyLog.i(false, TAG, "onGetStateA2dp start");
            // data is iterated without a null check, so the service must pass an array, possibly
            // empty.
            for (BluetoothInfoData info : data) {
                MyLog.i(false, TAG, "onGetStateA2dp:data:" + info.getDeviceName());
                MyLog.i(false, TAG, "onGetStateA2dp:data:" + info.getDeviceMac());
                MyLog.i(false, TAG, "onGetStateA2dp:data:" + info.getDeviceState());
            }

            MyLog.i(false, TAG, "onGetStateA2dp:" + connectedMac);
            MyLog.i(false, TAG, "onGetStateA2dp:" + disconnectedMac);
            // A non-empty connectedMac takes precedence, so when both are set only the connection
            // is reported, and when both are null or empty nothing is sent.
            if (!TextUtils.isEmpty(connectedMac)) {
                mNotifyPlayback.sendConnectionBluetooth(true, connectedMac);
            } else if (!TextUtils.isEmpty(disconnectedMac)) {
                mNotifyPlayback.sendConnectionBluetooth(false, disconnectedMac);
            }
            MyLog.i(false, TAG, "onGetStateA2dp end");
        }

        @Override
        public void onGetStateSpp(int profile) {
            MyLog.i(false, TAG, "onGetStateSpp:" + profile);
        }
    };
}
