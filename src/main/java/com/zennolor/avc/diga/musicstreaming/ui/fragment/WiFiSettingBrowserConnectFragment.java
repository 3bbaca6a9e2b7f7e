/*
 * Shows the browser-connection step of the Wi-Fi setup, with its instruction message built around
 * the current model's SSID prefix. It sets up the shared step layout through the base class's
 * initView, enables Back, disables the base skip button, and finishes the activity from its own
 * skip2 button. The base class gets the progress drawable and title through the two resource
 * getters.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class WiFiSettingBrowserConnectFragment extends WiFiSettingFragmentBase {

    private static final String TAG = "WiFiSettingBrowserConnect";
    private static final boolean DEBUG = false;

    public WiFiSettingBrowserConnectFragment() {
        MyLog.d(DEBUG, TAG, "WiFiSettingBrowserConnectFragment:");
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A restored instance builds no view and returns null.
        if (savedInstanceState != null) {
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");
        View view = inflater.inflate(R.layout.fragment_wifi_seting_browser_connect, container, false);

        super.initView(view);
        enableBackButton(true);
        enableSkipButton(false);

        // Skip ボタンのイベントリスナを設定
        view.findViewById(R.id.skip2).setOnClickListener(this);

        // SSIDプレフィックスを埋め込んだ設定手順メッセージを更新
        TextView messageView = (TextView) view.findViewById(R.id.setting_browser_text);
        String modelName = getSsidPrefix(getCurrentModelId());
        // Only the prefix "AllPlay" gets a trailing space before it is placed into the format
        // string, so it is inserted as "AllPlay ".
        if (modelName.equals("AllPlay")) modelName += " ";
        messageView.setText(String.format(getString(R.string.sjl_setting_frequency), modelName));
        // Lets the message, prefix included, be selected and copied.
        messageView.setTextIsSelectable(true);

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
    public void onClick(View v) {
        // The base class sees the click first; only skip2 is acted on here.
        super.onClick(v);
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());
        switch (v.getId()) {
        case R.id.skip2:
            finishActivity();
            break;
        }
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_09_001_progress0707_h;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sjl_setting_browser_title;
    }

}
