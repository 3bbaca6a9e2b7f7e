/*
 * Shows a guide screen with back and skip enabled and two choices. Next calls goNextFragment,
 * which leaves the choice of screen to the base class. Manual input jumps straight to fragment 11
 * instead. The title and progress resources match those of the sibling fragments in this package.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class WiFiSettingQrCodeGuideFragment extends WiFiSettingFragmentBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "WiFiSettingQrCodeGuide";

    public WiFiSettingQrCodeGuideFragment() {
        MyLog.d(DEBUG, TAG, "WiFiSettingQrCodeGuideFragment:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // After a restore from saved state, no view is built and no buttons are wired.
        if (savedInstanceState != null) {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");

        View v = inflater.inflate(R.layout.fragment_wifi_setting_qrcode_guide, container, false);
        super.initView(v);

        enableBackButton(true);
        enableSkipButton(true);

        View next = v.findViewById(R.id.next);
        next.setOnClickListener(this);
        View manualInput = v.findViewById(R.id.manual_input);
        manualInput.setOnClickListener(this);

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
    public void onClick(View v) {
        super.onClick(v);
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());

        // Only the next and manual input buttons have listeners set here; other ids fall through
        // once the base class has handled the click.
        switch (v.getId()) {
            // 「次へ」ボタン
            case R.id.next:
                goNextFragment();
                break;

            // 「手入力」ボタン
            case R.id.manual_input:
                // Goes directly to fragment 11, bypassing the sequence that goNextFragment would
                // follow.
                setFragment(11);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        // These ids are handed to the base class and are identical to those returned by the other
        // two setup fragments.
        return R.string.enter_password;
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_04_001_002_progress0507_h;
    }
}
