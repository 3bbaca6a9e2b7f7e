/*
 * Builds the preparation screen shown before Wi-Fi setup starts. onCreateView inflates the layout,
 * turns on the back and skip buttons, and puts the current model's name into the consent message.
 * The Next button goes through onClick to goNextFragment. Every time the fragment starts, onStart
 * sends an analytics event tagged with the same model name.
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

/**
 * 設定前準備 画面
 */
public class WiFiSettingNavigationIntroductionFragment extends WiFiSettingFragmentBase{
    private static final String TAG = "WiFiSettingNaviIntro";
    private static final boolean DEBUG = false;

    private TextView mConfirmationText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is recreated from saved state, no view is built and null is returned.
        // The call to super.onCreateView is skipped in that case too, so the fragment has no UI on
        // restore.
        if(savedInstanceState != null) return null;
        super.onCreateView(inflater,container,savedInstanceState);

        MyLog.d(DEBUG,TAG,"onCreateView:");

        View view = inflater.inflate(R.layout.fragment_wifi_setting_navigation_introduction, container, false);

        //---------------------
        // view の初期化
        super.initView(view);
        enableBackButton(true); // Backボタンを有効にする。
        enableSkipButton(true); // スキップボタンを有効にする
        //------------------------
        mConfirmationText = (TextView)view.findViewById(R.id.confirmation_message2);
        // The model name comes from the id the base class holds as current. In this flow, the
        // selection screen sets that id with setCurrentModelId just before it calls
        // goNextFragment. The name fills the format placeholder of the consent string.
        String confirmationText = getWiFiActivity().getString(R.string.wifi_setting_navi_concent,getModelName(getCurrentModelId()));
        if(confirmationText != null){
            mConfirmationText.setText(confirmationText);
        }
        else{
            mConfirmationText.setText(R.string.wifi_setting_error1_message);
        }

        View nextButton = view.findViewById(R.id.next);
        // The fragment is its own click listener. onClick below picks the action by view id.
        nextButton.setOnClickListener(this);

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

    /**
     * クリックイベント
     * @param view
     */
    @Override
    public void onClick(View view){
        // The base class handler runs first for every click. Here only the Next id does anything;
        // any other id falls through the switch.
        super.onClick(view);

        MyLog.d(DEBUG,TAG,"onClick: id="+view.getId());

        switch (view.getId()){
            case R.id.next:
                goNextFragment();
                break;
        }
    }

    /**
     * タイトルのリソース取得
     * @return タイトルのリソース
     */
    @Override
    protected int getTitleResId() {
        return R.string.preparation;
    }

    /***
     * プログレスのリソース取得
     * @return リソース
     */
    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_06_001_002_progress0207_h;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so coming back to the screen records the event again. The
        // label includes the current model name.
        AnalyticsManager.getInstance(getActivity()).allplay("WiFiSetting(" + getModelName(getCurrentModelId()) + ") Selected", "");
    }
}
