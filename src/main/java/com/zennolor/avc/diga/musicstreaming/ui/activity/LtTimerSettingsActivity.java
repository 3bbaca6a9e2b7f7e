/*
 * Hosts the sleep timer settings screen and closes it when the Bluetooth device link is lost. Once
 * BluetoothManagerService is bound, this activity registers as its listener, stores the A2DP MAC
 * and opens SPP only if SPP is not already connected. mIsConnectSpp records whether this
 * activity's own SPP connect succeeded, so onDestroy disconnects SPP only in that case. A failed
 * SPP connect, an SPP state other than 2, or a resume with either link down clears the stored MAC,
 * cancels the sleep timer and finishes.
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
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class LtTimerSettingsActivity extends FragmentActivity {

    private BluetoothManagerService mBluetoothManagerService;
    private boolean mIsBluetoothBound = false;
    /**
     * True only after a connectSpp issued here reports success; an SPP link that was already open
     * when the service bound leaves it false.
     */
    private boolean mIsConnectSpp = false;
    private ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes onResume and onDestroy skip their service calls.
            mBluetoothManagerService = null;
        }
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mBluetoothManagerService = ((BluetoothManagerServiceLocalBinder) rawBinder).getService();
            mBluetoothManagerService.setListener(mBluetoothManagerListener);
            Preferences.putLtMac(LtTimerSettingsActivity.this, mBluetoothManagerService.getConnectedDeviceMacA2dp());
            // An existing SPP link is reused as is, and no connect is issued.
            if(mBluetoothManagerService.isConnectedSpp() == false){
                final String mac = mBluetoothManagerService.getConnectedDeviceMacA2dp();
                if(mac != null){
                    mBluetoothManagerService.connectSpp(mac);
                }else{
                    LtTimerSettingsFragment.cancelSleepTimer(LtTimerSettingsActivity.this);
                    finish();
                }
            }
        }
    };
    private BluetoothManagerListener mBluetoothManagerListener = new BluetoothManagerListener() {
        @Override public void onEnableStateChanged(boolean state) {}
        @Override public void onFinishConnect(boolean isConnect) { finish(); }
        @Override public void onFinishConnectSpp(boolean isConnect) {
            if(isConnect){
                // Only the flag is set here; no state polling is started.
                mIsConnectSpp = true;
            }else{
                Preferences.putLtMac(LtTimerSettingsActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtTimerSettingsActivity.this);
                finish();
            }
        }
        @Override public void onBondStateChanged(boolean state, BluetoothDevice dev) {}
        @Override public void onGetStateA2dp(BluetoothInfoData[] data, String mac, String devnm) { finish(); }
        @Override public void onGetStateSpp(int state) {
            // Any SPP state other than 2 ends the screen and clears the stored MAC.
            if(state != 2){
                Preferences.putLtMac(LtTimerSettingsActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtTimerSettingsActivity.this);
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips layout and binding, and onRestoreInstanceState then finishes
        // it without animation.
        if(savedInstanceState != null) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lt_timer_settings);
        if(UiUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        doBindBluetoothService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is null on the first resume because binding has not completed, so the check
        // acts only on later resumes.
        if(mBluetoothManagerService != null){
            if(mBluetoothManagerService.isConnectedA2dp() == false || mBluetoothManagerService.isConnectedSpp() == false){
                Preferences.putLtMac(LtTimerSettingsActivity.this, null);
                LtTimerSettingsFragment.cancelSleepTimer(LtTimerSettingsActivity.this);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when SPP was already connected before this screen or the service is gone, so a
        // link opened elsewhere stays up.
        if(mIsConnectSpp && mBluetoothManagerService != null){
            mBluetoothManagerService.disconnectSpp();
            mIsConnectSpp = false;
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
        this.overridePendingTransition(0, 0);
    }

    private void doBindBluetoothService(){
        Intent intent =new Intent(this, BluetoothManagerService.class);
        // Bound through the application context, so the unbind below must also use
        // getApplication().
        getApplication().bindService(intent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        mIsBluetoothBound = true;
    }

    private void doUnbindBluetoothService() {
        if (mIsBluetoothBound) {
            // Only the listener is removed before unbinding.
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.deleteListener(mBluetoothManagerListener);
            }
            getApplication().unbindService(mBluetoothConnection);
            mIsBluetoothBound = false;
        }
    }
}
