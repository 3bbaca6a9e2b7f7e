/*
 * Hosts the combined remote and timer screen, whose remote fragment is found by the tablet
 * fragment id, and keeps it open only while the Bluetooth device link holds. Binding
 * BluetoothManagerService in onCreate leads to onServiceConnected. That callback hands the service
 * to the fragment, registers this activity as listener, stores the A2DP MAC and opens SPP to it. A
 * successful SPP connect starts state reports, and any failure path clears the stored MAC, cancels
 * the sleep timer and finishes. No link check runs on resume. onDestroy closes SPP and unbinds.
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

public class LtRemoconAndTimerSettingsActivity extends FragmentActivity {
    /**
     * Receives the service reference, or null, as the binding connects, drops or is torn down.
     */
    private LtRemoconFragment mRemoconFragment;
    private BluetoothManagerService mBluetoothManagerService;
    /**
     * True from the moment bindService is called until the single unbind in
     * doUnbindBluetoothService.
     */
    private boolean mIsBluetoothBound = false;
    private ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBluetoothManagerService = null;
            mRemoconFragment.setBluetoothManagerService(null);
        }
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast relies on the service returning its in-process local binder.
            mBluetoothManagerService = ((BluetoothManagerServiceLocalBinder) rawBinder).getService();
            mRemoconFragment.setBluetoothManagerService(mBluetoothManagerService);
            mBluetoothManagerService.setListener(mBluetoothManagerListener);
            Preferences.putLtMac(LtRemoconAndTimerSettingsActivity.this, mBluetoothManagerService.getConnectedDeviceMacA2dp());
            final String mac = mBluetoothManagerService.getConnectedDeviceMacA2dp();
            // A null A2DP MAC means SPP cannot be opened, so the sleep timer is cancelled and the
            // screen closes.
            if(mac != null){
                mBluetoothManagerService.connectSpp(mac);
            }else{
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconAndTimerSettingsActivity.this);
                finish();
            }
        }
    };
    private BluetoothManagerListener mBluetoothManagerListener = new BluetoothManagerListener() {
        @Override public void onEnableStateChanged(boolean state) {}
        @Override public void onFinishConnect(boolean isConnect) {
            finish();
        }
        @Override public void onFinishConnectSpp(boolean isConnect) {
            if(isConnect){
                // Starts the state reports that arrive in onGetStateSpp.
                mBluetoothManagerService.startOnGetStateSpp();
            }else{
                Preferences.putLtMac(LtRemoconAndTimerSettingsActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconAndTimerSettingsActivity.this);
                finish();
            }
        }
        @Override public void onBondStateChanged(boolean state, BluetoothDevice dev) {}
        @Override
        public void onGetStateA2dp(BluetoothInfoData[] data, String mac, String devnm) {
            finish();
        }
        @Override public void onGetStateSpp(int state) {
            // Any SPP state other than 2 clears the stored MAC, cancels the sleep timer and closes
            // the screen.
            if(state != 2){
                Preferences.putLtMac(LtRemoconAndTimerSettingsActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtRemoconAndTimerSettingsActivity.this);
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, layout and binding are skipped and onRestoreInstanceState finishes the
        // activity; the bound flag stays false, so onDestroy unbinds nothing.
        if(savedInstanceState != null) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lt_remocon_and_timer_settings);
        if(UiUtils.isTablet(this)){
            // Tablets follow the sensor between the two landscape orientations, and phones are
            // fixed to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Connection callbacks are posted to the main thread after onCreate returns, so
        // mRemoconFragment is assigned before they run.
        doBindBluetoothService();
        mRemoconFragment = (LtRemoconFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentRemoconTablet);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The service is null if binding never completed or the connection dropped, and then SPP
        // is left alone.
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
        // Zero for both animations makes the exit immediate.
        this.overridePendingTransition(0, 0);
    }

    private void doBindBluetoothService(){
        Intent intent =new Intent(this, BluetoothManagerService.class);
        // The application context owns the binding, so unbinding must use getApplication() too.
        getApplication().bindService(intent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        mIsBluetoothBound = true;
    }

    private void doUnbindBluetoothService() {
        if (mIsBluetoothBound) {
            if (mBluetoothManagerService != null) {
                // Removing the listener and stopping state polling first keeps service callbacks
                // from reaching the destroyed activity.
                mBluetoothManagerService.deleteListener(mBluetoothManagerListener);
                mBluetoothManagerService.stopOnGetStateSpp();
                mRemoconFragment.setBluetoothManagerService(null);
            }
            getApplication().unbindService(mBluetoothConnection);
            mIsBluetoothBound = false;
        }
    }
}
