/*
 * Shows the step of the Wi-Fi setup where the user picks how to connect, and routes them onward.
 * The shared base builds the header, back and skip buttons. This class inflates its own layout and
 * wires the next and browser buttons to itself. In onClick it lets the base handle back and skip,
 * then chooses which step the activity shows next.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

/**
 * Wi-Fi接続設定フラグメントクラス
 *
 */
public class WiFiSettingConnectionSelectFragment extends WiFiSettingFragmentBase {

    /** デバッグ用ログ表示フラグ */
    private static final boolean DEBUG = false;

    /** ログ表示用タグ */
    private static final String TAG = "WiFiSettingConnectionSelect";

    public WiFiSettingConnectionSelectFragment() {
        MyLog.d(DEBUG, TAG, "WiFiSettingConnectionSelectFragment:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restoring from saved state the method returns before any setup, so no view, model
        // list or listeners are created.
        if (savedInstanceState != null) return null;
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");
        final View view = inflater.inflate(R.layout.fragment_wifi_seting_connection_select, container, false);
        // initView must run right after inflation so the base can find the back and skip views;
        // until then enableBackButton and enableSkipButton do nothing.
        super.initView(view);
        enableBackButton(true);
        enableSkipButton(true);
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.bybrowser).setOnClickListener(this);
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
        // The base acts on back and skip ids; for those ids the switch below falls through to
        // default.
        super.onClick(v);
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());
        switch (v.getId()) {
            case R.id.bybrowser:
                setFragment(17);
                break;
            case R.id.next:
                // Jumps to step index 6 only when the activity reports a camera and a non-zero AP
                // count; otherwise it advances one step. Both paths mask the screen and cancel the
                // timer before the activity switches.
                if (getWiFiActivity().hasCamera() && 0 != getWiFiActivity().getPanasonicApCount())
                    setFragment(6);
                else
                    goNextFragment();
                break;
		default:
			break;
        }
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_07_001_progress0307_h;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sjl_select_connection;
    }

}
