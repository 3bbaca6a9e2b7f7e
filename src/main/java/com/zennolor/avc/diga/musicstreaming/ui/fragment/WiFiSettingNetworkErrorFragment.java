/*
 * Shows a troubleshooting screen after a failed connection, in one of two variants chosen by the
 * activity's trial count. On a first failure (count 0) it shows retry advice with a retry button
 * and sets the count to 1. On a second failure it shows another comment, the support link, a
 * LAN-setting button, and sets the count back to 0. The variant is decided once in onCreateView
 * and its texts are applied in onResume. In onClick, Next goes to screen 4 or screen 1 depending
 * on the variant, and the support link opens a URL taken from a string resource.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.Locale;

/**
 * ネットワーク接続エラー画面
 */
public class WiFiSettingNetworkErrorFragment extends WiFiSettingFragmentBase {
    private static final String TAG = "WiFiSettingNetworkErr";
    private static final boolean DEBUG = false;

    private static final String PANASONIC_ALL_SPEAKERS_SUPPORT_URI = "http://support.example/global/app/android/index.html";
   private static final String PANASONIC_ALL_SPEAKERS_SUPPORT_JPN_URI = "http://support.example/app/android/index.html";

    private TextView mConfirmationText = null;
    private TextView mMessageText = null;
    private TextView mSupportLink = null;
    private TextView mAdviceText = null;
    private Button mNext = null;

    /**エラーが初回か2回目か 初回:true, 2度目:false */
    private boolean mIsFirst = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) return null;
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG,TAG, "onCreateView:");

        View view = inflater.inflate(R.layout.fragment_wifi_setting_network_error, container, false);

        //---------------------
        // view の初期化
        super.initView(view);
        enableBackButton(true); // Backボタンを有効にする。
        enableSkipButton(true); // スキップボタンを有効にする
        //------------------------

        mNext = (Button)view.findViewById(R.id.next);
        mNext.setOnClickListener(this);

        // エラーメッセージ設定
        mConfirmationText = (TextView)view.findViewById(R.id.confirmation_message);
        mMessageText = (TextView)view.findViewById(R.id.message);
        mSupportLink = (TextView)view.findViewById(R.id.support_link);
        mSupportLink.setOnClickListener(this);
        mAdviceText = (TextView)view.findViewById(R.id.advice_message);

        // The variant is read only once, when the view is built. onResume rewrites the trial
        // count, so reading it there on a later resume would flip the variant.
        mIsFirst = (getWiFiActivity().getTrialCount() == 0);
        // Clears the error recorded by the previous step. For example, the setup screen's timeout
        // stores one through setLastError.
        getWiFiActivity().clearLastError();	// 直前エラー情報をクリア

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

        MyLog.d(DEBUG,TAG, "onResume:");

        String name = getModelName(getWiFiActivity().getCurrentModelId());
        // The trial count cycles 0 → 1 → 0. A first failure records one trial, so the next failure
        // lands in the second branch, which resets the count so a further round starts from the
        // first branch again.
        if(mIsFirst){
            getWiFiActivity().setTrialCount(1);
            String confirmationText = getWiFiActivity().getString(R.string.wifi_setting_error1_message, name);
            if(confirmationText != null){
                mConfirmationText.setText(confirmationText);
            }
            else{
                mConfirmationText.setText(R.string.wifi_setting_error1_message);
            }
            mMessageText.setText(R.string.wifi_setting_error1_comment);

            mSupportLink.setVisibility(View.GONE);

            // The advice lines are joined with single line breaks, with a blank line before the
            // final start-again hint. The model name fills each resource that takes an argument;
            // the 5 GHz hint takes none.
            String advice = getWiFiActivity().getString(R.string.disconnect_lan_cable, name) + "\n"
                    + getWiFiActivity().getString(R.string.closer_router, name) + "\n"
                    + getWiFiActivity().getString(R.string.do_not_inside_metal, name) + "\n"
                    + getWiFiActivity().getString(R.string.try_using_5ghz) + "\n\n"
                    + getWiFiActivity().getString(R.string.start_again_from_the_beginning, name);
            if(advice != null) {
                mAdviceText.setText(advice);
            }

            mNext.setText(R.string.wifi_setting_retry);
        }
        else{
            getWiFiActivity().setTrialCount(0);
            String confirmationText = getWiFiActivity().getString(R.string.wifi_setting_error1_message, name);
            if(confirmationText != null){
                mConfirmationText.setText(confirmationText);
            }
            else{
                mConfirmationText.setText(R.string.wifi_setting_error1_message);
            }
            mMessageText.setText(R.string.wifi_setting_error2_comment);

            // Only the second failure shows the support link. The first branch hides it with GONE,
            // so it takes no space.
            mSupportLink.setVisibility(View.VISIBLE);

            mAdviceText.setText(R.string.wifi_setting_error2_advice);
            mNext.setText(R.string.wifi_setting_lan_setting);
        }
    }

    /**
     * クリックイベント
     * @param view
     */
    @Override
    public void onClick(View view){
        super.onClick(view);

        MyLog.d(DEBUG,TAG, "onClick: id="+view.getId());

        switch (view.getId()){
            case R.id.next:
                // After the first failure, Retry goes to screen 4. After the second, the button
                // leads to screen 1.
                if(mIsFirst) {
                    setFragment(4);
                }
                else{
                    setFragment(1);
                }
                break;
            case R.id.support_link:
                Locale locale = Locale.getDefault();
                MyLog.d(DEBUG, TAG, "onClick: Locale=" + locale);

                // The address comes from a string resource, so it can differ by language. If no
                // app can open it, ActivityNotFoundException is caught and only logged, and the
                // screen stays as it is.
                Uri uri = Uri.parse(getString(R.string.hints_and_tips_url));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch(ActivityNotFoundException e){
                    MyLog.d(DEBUG, TAG, "onClick: ActivityNotFoundException");
                }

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

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so each return to the screen logs another failure event tagged
        // with the current model name.
        AnalyticsManager.getInstance(getActivity()).allplay("WiFiSetting(" + getModelName(getCurrentModelId()) + ") Fail", "");
    }
}
