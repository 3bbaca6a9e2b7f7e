/*
 * Shown when the device is not on Wi-Fi. It offers a button that opens the platform Wi-Fi settings
 * and a skip button that finishes the activity. While the fragment is resumed, it checks
 * WifiStateManager every ten seconds and moves to the next screen once connected; the check is
 * cancelled on pause.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;

/**
 * Wi-Fiに接続されていない。最初の画面
 */
public class WiFiSettingNoWiFiConnectionFragment extends WiFiSettingFragmentBase {

    /**
     * A new Runnable is built on each onResume, and onPause removes the latest one from mHandler.
     */
    private Runnable mWiFiCheckRunnable;
    // 登録と解除を同じHandlerで行う
    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) return null;
        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_wifi_setting_no_wifi_connection, container, false);
        super.initView(view);

        view.findViewById(R.id.skip).setOnClickListener(this);
        view.findViewById(R.id.setup_wifi).setOnClickListener(this);

        enableBackButton(false);
        enableSkipButton(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Removing the pending check before pausing stops goNextFragment from running while the
        // user is away, for example in the settings app this screen opens.
        if (mWiFiCheckRunnable != null) {
            mHandler.removeCallbacks(mWiFiCheckRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first check runs ten seconds after resume, not immediately. While still
        // disconnected, it reposts itself with the same delay.
        mWiFiCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (WifiStateManager.getInstance().isWiFiConnected()) {
                    goNextFragment();
                } else {
                    mHandler.postDelayed(this, 10000);
                }
            }
        };
        mHandler.postDelayed(mWiFiCheckRunnable, 10000);

    }

    /**
     * クリックイベント
     * @param view
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.setup_wifi:
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // Opens the platform Wi-Fi settings. Coming back triggers onResume, which starts
                // checking again.
                startActivity(i);
                break;
            case R.id.skip:
                // Skip ends the whole activity instead of moving to another screen.
                finishActivity();
                break;
        }
    }

    /**
     * タイトルのリソース取得
     * @return タイトルのリソース
     */
    @Override
    protected int getTitleResId() {
        return R.string.troubleshooting;
    }

    /***
     * プログレスのリソース取得
     * @return リソース
     */
    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_08_001_progress0607_h;
    }

}
