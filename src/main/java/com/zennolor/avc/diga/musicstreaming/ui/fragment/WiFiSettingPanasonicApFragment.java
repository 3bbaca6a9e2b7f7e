/*
 * Shows the SSID of an access point picked by the hosting WiFiSettingActivity and lets the user
 * either go on with it or try another candidate. onCreateView starts a Wi-Fi search and wires the
 * two buttons. onResume switches to fragment 11 when the activity reports no such AP, and
 * otherwise fills the SSID label. Pressing next stores the label's SSID in the activity. If the
 * activity holds a key for that SSID, the network is enabled and mCallback picks the next screen;
 * without a key the flow moves on at once.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class WiFiSettingPanasonicApFragment extends WiFiSettingFragmentBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "WiFiSettingPanasonicAp";

    /**
     * Shows the SSID to the user and is also where onNextStep reads the chosen SSID back, so
     * whatever is displayed is what gets selected.
     */
    private TextView mSsid = null;

    public WiFiSettingPanasonicApFragment() {
        MyLog.d(DEBUG, TAG, "WiFiSettingPanasonicApFragment:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When the fragment is restored from saved state no view is inflated, and none of the
        // setup below runs.
        if (savedInstanceState != null) {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");

        View v = inflater.inflate(R.layout.fragment_wifi_setting_panasonic_ap, container, false);
        super.initView(v);

        getWiFiActivity().getWiFiSetting().searchWiFi();

        enableBackButton(true);
        enableSkipButton(true);

        mSsid = (TextView) v.findViewById(R.id.ssid);

        View next = v.findViewById(R.id.next);
        next.setOnClickListener(this);
        View choice = v.findViewById(R.id.different_choice);
        choice.setOnClickListener(this);
        mSsid = (TextView) v.findViewById(R.id.ssid);

        return v;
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

        // A count of zero or less means there is nothing to offer, so the fragment jumps to
        // fragment 11. Otherwise the label is refreshed on every resume, so it shows whatever the
        // activity holds as current at that moment.
        if (getWiFiActivity().getPanasonicApCount() <= 0) {
            setFragment(11);
        } else {
            updateCurrentAp();
        }
    }

    private void updateCurrentAp() {
        mSsid.setText(getWiFiActivity().getCurrentPanasonicAp());
        MyLog.d(DEBUG, TAG, "updateCurrentAp: SSID='"
                + getWiFiActivity().getCurrentPanasonicAp() + "'");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());

        // Only the two buttons registered in onCreateView are handled here; any other id is left
        // to the base class's onClick.
        switch (v.getId()) {
            // 「次へ」ボタン
            case R.id.next:
                onNextStep();
                break;

            // 「違う接続」ボタン
            case R.id.different_choice:
                onNextChoice();
                break;
        }
    }

    private void onNextStep() {
        // The SSID comes from the label text rather than from the activity, so it is exactly the
        // text the user saw.
        String ssid = (String) mSsid.getText();
        getWiFiActivity().setApSsid(ssid);
        MyLog.d(DEBUG, TAG, "onNextChoice: SSID='" + ssid + "'");

        // With a stored key, the network is enabled asynchronously and the flow continues in
        // mCallback. Without one, goNextFragment runs right away.
        if (getWiFiActivity().haveApKey(ssid)) {
            getWiFiActivity().getWiFiSetting().setEnableNetwork(ssid,
                    getWiFiActivity().getApKey(), mCallback);
        } else {
            goNextFragment();
        }
    }

    private void onNextChoice() {
        // A null result means there is no further candidate, so fragment 11 is shown. Any other
        // result leads to fragment 6.
        if (getWiFiActivity().getNextPanasonicAp() == null) {
            setFragment(11);
        } else {
            MyLog.d(DEBUG, TAG, "onNextChoice: SSID='"
                    + getWiFiActivity().getCurrentPanasonicAp() + "'");

            setFragment(6);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.enter_password;
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_04_001_002_progress0507_h;
    }

    /**
     * Receives the result of the setEnableNetwork call made in onNextStep. With what 0 it requests
     * fragment 11 and then holds the handling thread for 500 ms. With what 1 it calls
     * goNextFragment. Any other code returns false, which leaves the message unhandled.
     */
    private final Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message m) {
            if (m.what == 0) {
                setFragment(11);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                return true;

            } else if (m.what == 1) {
                goNextFragment();
                return true;
            }

            return false;
        }
    };
}
