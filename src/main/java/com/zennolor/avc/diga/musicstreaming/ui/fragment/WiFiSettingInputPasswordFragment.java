/*
 * Asks for the password of the access point the activity is currently set to and hands both to the
 * Wi-Fi setting object. The typed password is kept in the activity (getApKey/setApKey): saved in
 * onPause, restored when the view is built and on resume. On resume the current AP is checked
 * against the AP list and shown. Pressing OK runs a chain of checks before storing the AP info and
 * moving to the next step.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

/**
 * Wi-Fi設定パスワード入力フラグメントクラス
 *
 */
public class WiFiSettingInputPasswordFragment extends WiFiSettingFragmentBase {

    /** デバッグ用ログ表示フラグ */
    private static final boolean DEBUG = false;

    /** ログ表示用タグ */
    private static final String TAG = "WiFiSettingInputPass";

    /** SSID */
    private TextView mSsid = null;

    /** パスワード */
    private EditText mPassword = null;

    private ImageView mModelImage = null;

    /**
     * Link to the system location settings, shown only on API 26 and above while location is off.
     */
    private TextView mConfirmLocation;

    /**
     * コンストラクタ
     */
    public WiFiSettingInputPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) return null;
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");
        final View view = inflater.inflate(R.layout.fragment_wifi_setting_input_password, container, false);
        super.initView(view);
        enableBackButton(true);
        enableSkipButton(true);

        mSsid = (TextView) view.findViewById(R.id.ssid);
        mPassword = (EditText) view.findViewById(R.id.password);

        mConfirmLocation = (TextView) view.findViewById(R.id.confirm_location);
        mConfirmLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A device with no location settings screen just ignores the tap.
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    // 何もしない
                }
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.button);
        btnOk.setOnClickListener(this);
        // Restores a password entered earlier in this setup run.
        String password = getWiFiActivity().getApKey();
        if (password != null) mPassword.setText(password);
        mModelImage = (ImageView) view.findViewById(R.id.model_image);
        mModelImage.setImageDrawable(getModelNaviImage(getCurrentModelId()));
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
    public void onResume() {
        super.onResume();
        MyLog.d(DEBUG, TAG, "onResume:");
        // Refreshes the activity's AP check for the current SSID before the screen copies that
        // SSID into the AP fields.
        getWiFiActivity().checkSsidToApListWithSearch(getWiFiActivity().getCurrentAp());
        updateCurrentAp();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(DEBUG, TAG, "onPause:");
        // Saving on pause keeps the typed password when the user moves between steps;
        // updateCurrentAp later writes it back into the field.
        String password = mPassword.getText().toString();
        getWiFiActivity().setApKey(password);
    }

    /**
     * 現在のAP情報の更新
     */
    private void updateCurrentAp() {
        String ssid = getWiFiActivity().getCurrentAp();
        getWiFiActivity().setApSsid(ssid);

        // The location mode setting is read only on API 26 and above; on older versions the link
        // keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int mode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                mConfirmLocation.setVisibility(View.VISIBLE);
            } else {
                mConfirmLocation.setVisibility(View.GONE);
            }
        }

        mSsid.setText(ssid);

        String password = getWiFiActivity().getApKey();
        // Overwrites the field with the stored key, which onPause has already synced from the
        // field.
        mPassword.setText(password);
        MyLog.d(DEBUG, TAG, "updateCurrentAp: SSID='" + ssid + "'");
    }

    @Override
    public void onClick(View v) {
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());
        switch (v.getId()) {
            case R.id.button:
                onClickOkButton();
                break;
        }
        // The base handles back and skip after this switch; the OK id reaches it but falls to its
        // default case.
        super.onClick(v);
    }

    /**
     * Wi-Fi接続情報設定ボタンクリック
     */
    private void onClickOkButton() {
        MyLog.d(DEBUG, TAG, "onClickOkButton: ");
        WifiManager wifiManager = getWiFiActivity().getWiFiManager();
        // Wi-Fi off (with a manager present) or an empty SSID only refresh the screen and stop.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            MyLog.d(DEBUG, TAG, "onClickOkButton: Wifi Disabled.");
            updateCurrentAp();
            return;
        }
        String ssid = getWiFiActivity().getApSsid();
        MyLog.d(DEBUG, TAG, "onClickOkButton: SSID='" + ssid + "'");
        if (ssid == null || ssid.isEmpty()) {
            MyLog.d(DEBUG, TAG, "onClickOkButton: invalid SSID.");
            updateCurrentAp();
            return;
        }

        // If the SSID check fails the click does nothing more; the user has to press OK again.
        if (!getWiFiActivity().checkSsidToApListWithSearch(ssid)) {
            MyLog.d(DEBUG, TAG, "onClickOkButton: Waiting get AP list.");
            return;
        }

        // The activity's Wi-Fi setting object must accept the SSID's security; otherwise a message
        // naming the SSID is shown and the flow stops.
        if (!getWiFiActivity().getWiFiSetting().checkWpa2CurrentConnection(ssid)) {
            showMessageWithReplaceWord(R.string.wifi_setting_security_message, ssid);
            return;
        }

        String key = mPassword.getText().toString();
        getWiFiActivity().setApKey(key);
        // The key is stored in the activity first, so the value passed here is what was just
        // typed; a false result keeps the user on this step.
        if (!getWiFiActivity().getWiFiSetting().setWifiInfo(ssid, getWiFiActivity().getApKey(), getModelName(getCurrentModelId()))) {
            return;
        }

        // Saved only after setWifiInfo succeeds, right before advancing.
        getWiFiActivity().saveApInfo();

        goNextFragment();
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_04_001_002_progress0507_h;
    }

    @Override
    protected int getTitleResId() {
        return R.string.enter_password;
    }
}
