/*
 * Shows a remote-control screen for a Bluetooth device and keeps it open only while the device
 * link holds. onCreate binds BluetoothManagerService. Once it is bound, the service reference goes
 * to the remote fragment, this activity registers as the service listener, the A2DP MAC is stored
 * in Preferences and SPP is opened to it. A successful SPP connect starts SPP state reports. A
 * failed connect, any report other than 2, or a resume with either link down clears the stored
 * MAC, cancels the sleep timer and finishes. onDestroy closes SPP and unbinds.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService.BluetoothManagerListener;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService.BluetoothManagerServiceLocalBinder;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtRemoconFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class LtRemoconActivity extends FragmentActivity {
    /**
     * Looked up right after binding starts; it receives the service reference, or null, as the
     * binding connects, drops or is torn down.
     */
    private LtRemoconFragment mRemoconFragment;
    private BluetoothManagerService mBluetoothManagerService;
    /**
     * Set as soon as bindService is called, so doUnbindBluetoothService unbinds once at most; it
     * stays false when onCreate returns early.
     */
    private boolean mIsBluetoothBound = false;
    private ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes onResume and onDestroy skip their service calls.
            mBluetoothManagerService = null;
            mRemoconFragment.setBluetoothManagerService(null);
        }
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast works only for a local binder, that is, a service running in this process.
            mBluetoothManagerService = ((BluetoothManagerServiceLocalBinder) rawBinder).getService();
            mRemoconFragment.setBluetoothManagerService(mBluetoothManagerService);
            mBluetoothManagerService.setListener(mBluetoothManagerListener);
            Preferences.putLtMac(LtRemoconActivity.this, mBluetoothManagerService.getConnectedDeviceMacA2dp());
            final String mac = mBluetoothManagerService.getConnectedDeviceMacA2dp();
            // Without a connected A2DP MAC there is nothing to open SPP to, so the screen closes.
            if(mac != null){
                mBluetoothManagerService.connectSpp(mac);
            }else{
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconActivity.this);
                finish();
            }
        }
    };
    private BluetoothManagerListener mBluetoothManagerListener = new BluetoothManagerListener(){
        @Override public void onEnableStateChanged(boolean state) {}
        // Finishes whatever the result.
        @Override public void onFinishConnect(boolean isConnect) {
            finish();
        }
        @Override public void onFinishConnectSpp(boolean isConnect) {
            // The state polling started here reports back through onGetStateSpp.
            if(isConnect){
                mBluetoothManagerService.startOnGetStateSpp();
            }else{
                Preferences.putLtMac(LtRemoconActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconActivity.this);
                finish();
            }
        }
        @Override public void onBondStateChanged(boolean state, BluetoothDevice dev) {}
        @Override
        public void onGetStateA2dp(BluetoothInfoData[] data, String mac, String devnm) {
            finish();
        }
        @Override public void onGetStateSpp(int state) {
            if(state != 2){
                Preferences.putLtMac(LtRemoconActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconActivity.this);
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips layout and binding; onRestoreInstanceState then finishes it.
        // Because mIsBluetoothBound stays false, onDestroy does not unbind.
        if(savedInstanceState != null) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lt_remocon);
        if(UiUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // bindService is asynchronous and its callbacks arrive on the main thread after onCreate
        // returns. The fragment field assigned below is therefore set before onServiceConnected
        // uses it.
        doBindBluetoothService();
        mRemoconFragment = (LtRemoconFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentRemocon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service is still null because binding has not completed, so this
        // check acts only on later resumes.
        if(mBluetoothManagerService != null){
            if(mBluetoothManagerService.isConnectedA2dp() == false || mBluetoothManagerService.isConnectedSpp() == false){
                Preferences.putLtMac(this, null);
                LtTimerSettingsFragment.cancelSleepTimer(this);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // SPP is closed first, while the service reference is still held.
        if(mBluetoothManagerService != null){
            mBluetoothManagerService.disconnectSpp();
        }
        doUnbindBluetoothService();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finishNoAnimation();
    }

    private void finishNoAnimation(){
        this.finish();
        // Passing zero for both animations suppresses the exit animation.
        this.overridePendingTransition(0, 0);
    }

    private void doBindBluetoothService(){
        Intent intent =new Intent(this, BluetoothManagerService.class);
        // Bound through the application context, so the unbind must also go through
        // getApplication(), as it does below.
        getApplication().bindService(intent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        mIsBluetoothBound = true;
    }

    private void doUnbindBluetoothService() {
        if (mIsBluetoothBound) {
            if (mBluetoothManagerService != null) {
                // The listener and SPP state polling are removed before unbinding, so no further
                // callbacks reach this finishing activity.
                mBluetoothManagerService.deleteListener(mBluetoothManagerListener);
                mBluetoothManagerService.stopOnGetStateSpp();
                mRemoconFragment.setBluetoothManagerService(null);
            }
            getApplication().unbindService(mBluetoothConnection);
            mIsBluetoothBound = false;
        }
    }
}
