/*
 * Shows the final step of the Wi-Fi setup. It resets the activity's trial count, builds a
 * confirmation line from the model name and the added-to-network string, and hides the frequency
 * hint outside a Japanese locale. Add More passes 3 to the base class's setFragment, and each
 * start logs a success event naming the model to analytics. The base class gets the progress
 * drawable and title through the two resource getters.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class WiFiSettingCompleteFragment extends WiFiSettingFragmentBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "WiFiSettingComplete";

    // 「　Information　つなげました。」
    private TextView mDescription = null;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // No view is built for a restored instance.
        if (savedInstanceState != null) {
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");

        // Resets the activity's trial count to 0 each time this view is built.
        getWiFiActivity().setTrialCount(0);

        View view = inflater.inflate(R.layout.fragment_wifi_setting_complete, container, false);
        super.initView(view);
        enableSkipButton(true);

        // 「Add More」ボタンのイベントリスナを設定
        view.findViewById(R.id.add_more).setOnClickListener(this);

        // 「　Information　つなげました。」を生成
        mDescription = (TextView)view.findViewById(R.id.confirmation_message);
        String modelName = getModelName(getCurrentModelId());
        String connectedText = getResources().getString(R.string.added_to_the_network);
        // The line is set only when the model name, the string and the view are all non-null. The
        // two strings are joined by a single space.
        if (modelName != null && connectedText != null) {
            if (mDescription != null) {
                mDescription.setText(modelName + " " + connectedText);
            }
        }

        // The frequency hint stays only for a Japanese locale.
        if (!UiUtils.isLocaleJapan()) {
            view.findViewById(R.id.text_hint_freq).setVisibility(View.GONE);
        }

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
        super.onClick(v);
        MyLog.d(DEBUG, TAG, "onClick: id=" + v.getId());
        switch (v.getId()) {
        case R.id.add_more:
            // Add More hands 3 to the base class's setFragment.
            setFragment(3);
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen logs the success event again.
        AnalyticsManager.getInstance(getActivity()).allplay(
                "WiFiSetting(" + getModelName(getCurrentModelId()) + ") SUCCESS", "");
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_09_001_progress0707_h;
    }

    @Override
    protected int getTitleResId() {
        return R.string.complete_connection;
    }

}
