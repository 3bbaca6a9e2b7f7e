/*
 * Wipes the app's stored data and closes the screen. onCreateView wires both buttons to onClick.
 * onClick runs resetAppData only for the OK button and then finishes the activity in either case.
 * resetAppData clears the stored data, the play queue and several caches in a fixed sequence. Part
 * way through, it makes the first SELF device the playback target, and near the end it sets the
 * analytics opt-out.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.ixdavan.GnCddbInfCache;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.PresetCache;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.util.List;

/**
 * アプリデータのリセット画面 (SettingActivity key 2). OK wipes the same data as the reset in
 * SettingFragment and closes the screen; Cancel only closes it.
 */
public class ResetAppDataFragment extends Fragment implements View.OnClickListener {

    public static ResetAppDataFragment newInstance() {
        return new ResetAppDataFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment restored from saved state builds no view, so the listeners below are attached
        // only to a freshly inflated layout.
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_reset_app_data, container, false);
        view.findViewById(R.id.reset_ok_button).setOnClickListener(this);
        view.findViewById(R.id.reset_cancel_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_ok_button) {
            resetAppData();
        }
        // Runs for both buttons. For OK it runs only after resetAppData has returned, because the
        // reset runs synchronously here.
        getActivity().finish();
    }

    /**
     * 保存データを全て消去する
     */
    private void resetAppData() {
        // The cast requires the host application to be a PmsApplication, or a ClassCastException
        // is thrown.
        PmsApplication application = (PmsApplication) getActivity().getApplication();
        ServiceApplicationLaunchData.getInstance(application).clear();
        Preferences.clearAll(getActivity());
        new FileIO(getActivity()).deleteAll();
        // The queue is emptied before a playback device is chosen again below.
        QueueManager.getInstance().clear();
        // The list must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF);
        // Playback is pointed at the first device of type SELF.
        PlaybackManager.getInstance().selectDevice(deviceList.get(0), true);
        LoadBitmapManager.getInstance().clearCacheAll();
        GnCddbInfCache.getInstance(getActivity()).DelCDDBInfCache();
        AllPlayMcuDeviceManager.getInstance().resetData();
        // Analytics
        AnalyticsManager.getInstance(getActivity().getApplicationContext()).setAppOptOut(true);
        PresetCache.getInstance(getActivity()).DelCDDBInfCache();
    }
}
