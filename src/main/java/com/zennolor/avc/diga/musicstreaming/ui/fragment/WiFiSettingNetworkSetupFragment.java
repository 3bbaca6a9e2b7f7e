/*
 * Runs the Wi-Fi setup for the chosen model and shows its progress. onCreateView starts a wait
 * animation, registers a listener on the activity's WiFiSetting, and starts setup with the model's
 * SSID prefix. State callbacks are posted to a Handler; states 1 to 6 move the progress bar to
 * fixed values and change the status text. A self-rescheduling Runnable makes the text blink every
 * two seconds. A 120-second timer started in onResume stops setup, records an error and switches
 * to screen 15 if it fires. The back key is swallowed, and onDestroy stops the animation and
 * removes the pending blink callback.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiSetting;

import java.util.ArrayList;
import java.util.List;

public class WiFiSettingNetworkSetupFragment extends WiFiSettingFragmentBase{
    private static final String TAG = "WiFiSettingConnecting";
    private static final boolean DEBUG = false;
    /** 接続処理の制限時間(ミリ秒) */
    private static final long SETTING_TIME_THRESHOLD = 1000 * 120; // 120秒

    private TextView mProgressTextView = null;
    private ProgressBar mProgressBar = null;

    private Handler mHandler;
    private Runnable mRunnableBlinkText;
    /**
     * Prevents a second timer from starting on each resume. It is set when the timer starts and
     * cleared when the timer fires.
     */
    private boolean mIsStartTimer = false;
    private AnimationDrawable mWaitAnim = null;

    /** プログレス位置 */
    private static final SparseIntArray WIFI_PROGRESS_TARGET_POSITION = new SparseIntArray();

    // プログレス位置を生成
    static {
        // Maps setup state to a progress bar value, and onProgressChanged animates the bar to it.
        // A state not listed here would give the SparseIntArray default of 0, but the listener
        // only passes states 1 to 6.
        WIFI_PROGRESS_TARGET_POSITION.put(1, 15);
        WIFI_PROGRESS_TARGET_POSITION.put(2, 30);
        WIFI_PROGRESS_TARGET_POSITION.put(3, 45);
        WIFI_PROGRESS_TARGET_POSITION.put(4, 60);
        WIFI_PROGRESS_TARGET_POSITION.put(5, 80);
        WIFI_PROGRESS_TARGET_POSITION.put(6, 100);
    }

    /** 設定処理時間タイマー */
    private final Runnable mTimerListener = new Runnable() {
        @Override
        public void run() {
            MyLog.d(DEBUG, TAG, "mTimerListener:");
            // The steps run in this order: stop the running setup, store the error message ids for
            // a later screen, then switch to screen 15. The flag is cleared last so a later resume
            // can start a new timer.
            getWiFiActivity().getWiFiSetting().stopWiFiSetting();
            // ERROR
            getWiFiActivity().setLastError(R.string.wifi_setting_error1_message, R.string.disconnect_lan_cable);
            setFragment(15);
            mIsStartTimer = false;
        }
    };

    /**
     * 生成処理
     * @param inflater レイアウトインフレータ
     * @param container 親ViewGroup
     * @param savedInstanceState 前回の再構築情報
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Past this check savedInstanceState is null, so passing a literal null to super is the
        // same thing.
        if(savedInstanceState != null) return null;
        super.onCreateView(inflater,container,null);

        MyLog.d(DEBUG,TAG,"onCreateView:");

        View view = inflater.inflate(
                R.layout.fragment_wifi_setting_network_setup, container, false);

        //---------------------
        // view の初期化
        super.initView(view);
        //------------------------

        ImageView wait = (ImageView)view.findViewById(R.id.wait);
        if(wait != null){
            Drawable drawable = wait.getDrawable();
            if(drawable != null) {
                // The cast assumes the layout's wait image holds an AnimationDrawable. It starts
                // here and is stopped in onDestroy.
                mWaitAnim = (AnimationDrawable) drawable;
                mWaitAnim.start();
            }
        }

        mProgressTextView = (TextView)view.findViewById(R.id.progressTextView);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        final WiFiSetting wifiSetting = getWiFiActivity().getWiFiSetting();
        // Without a WiFiSetting there is nothing to run, so the flow moves to screen 15 and no
        // view is returned.
        if(wifiSetting == null){
            MyLog.w(DEBUG, TAG, "onCreateView: wifiSetting is null.");
            setFragment(15);
            return null;
        }
        // The Handler is created here during onCreateView, so it uses the UI thread's looper and
        // every post and postDelayed below runs on that thread.
        mHandler = new Handler();
        // This is placeholder text until the first callback. State 1 replaces it with the
        // localized searching string.
        String text = "Searching " + getModelName(getCurrentModelId()) + "...";
        mProgressTextView.setText(text);

        WiFiSetting.WiFiSettingListener wiFiSettingListener = new WiFiSetting.WiFiSettingListener() {
            @Override
            public void onStateChanged(final int state) {
                // Each state change is posted to mHandler, so the progress bar and text view are
                // touched on the Handler's thread whatever thread reports the state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case 1:{
                                onProgressChanged(state);
                                String text = getResources().getString(R.string.wifisetting_searching,getModelName(getCurrentModelId()));
                                mProgressTextView.setText(text);
                                break;
                            }
                            case 2:{
                                onProgressChanged(state);

                                // スマートスピーカーに接続します.
                                String text = getResources().getString(R.string.wifisetting_found_connecting_to,getModelName(getCurrentModelId()));
                                mProgressTextView.setText(text);
                                break;
                            }
                            case 3:{
                                onProgressChanged(state);
                                mProgressTextView.setText(R.string.wifisetting_setting_password);
                                break;
                            }
                            // States 3 and 4 show the same password text, but the bar still moves
                            // from 45 to 60.
                            case 4:{
                                onProgressChanged(state);
                                mProgressTextView.setText(R.string.wifisetting_setting_password);
                                break;
                            }
                            case 5: {
                                onProgressChanged(state);
                                mProgressTextView.setText(R.string.wifisetting_verifying_password);
                                break;
                            }
                            case 6: {
                                onProgressChanged(state);
                                // State 6 reaches 100 and names the target SSID reported by
                                // wifiSetting.
                                mProgressTextView.setText(getResources().getString(R.string.wifisetting_password_ok_connecting_to,wifiSetting.getTargetSSID()));
                                break;
                            }
                        }
                    }
                });
            }

        };

        // The field is null only the first time this instance builds its view, so only one blink
        // loop is ever scheduled.
        if(mRunnableBlinkText == null) {
            // 点滅
            mRunnableBlinkText = new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animateAlpha();
                        }

                        // Fades out over 500 ms, fades back in over 500 ms, then reposts the outer
                        // Runnable 2000 ms later. A blink therefore starts every two seconds until
                        // onDestroy removes the pending callback.
                        private void animateAlpha() {
                            List<Animator> animatorList = new ArrayList<Animator>();
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(mProgressTextView, "alpha", 1.0f, 0.0f);
                            animator1.setDuration(500);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mProgressTextView, "alpha", 0.0f, 1.0f);
                            animator2.setDuration(500);
                            animatorList.add(animator1);
                            animatorList.add(animator2);
                            AnimatorSet animation = new AnimatorSet();
                            animation.playSequentially(animatorList);
                            animation.start();
                            mHandler.postDelayed(mRunnableBlinkText, 2000);
                        }

                    });
                }
            };
            mHandler.postDelayed(mRunnableBlinkText, 2000);
        }

        // The listener is set before setup starts, so it also receives states emitted during the
        // start call.
        wifiSetting.setWiFiSettingListener(wiFiSettingListener);
        wifiSetting.startWiFiSetting(getSsidPrefix(getCurrentModelId()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(DEBUG,TAG, "onResume:");
        // onResume runs again after every pause, and this flag keeps it to a single 120-second
        // timer.
        if( mIsStartTimer == false ) {
            startTimer(SETTING_TIME_THRESHOLD, mTimerListener, null);
            mIsStartTimer = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(DEBUG,TAG, "onDestroy:");

        if(mWaitAnim != null) mWaitAnim.stop();

        if(mRunnableBlinkText != null) {
            mHandler.removeCallbacks(mRunnableBlinkText);
        }
    }

    /**
     * Back 抑制
     *
     * @return true Backキーを無効にする。
     */
    @Override
    public boolean onBackKeyEvent(){
        MyLog.d(DEBUG,TAG,"onBackKeyEvent:");
        // Returning true consumes the back key, so the user cannot leave while setup is running.
        return true;
    }

    private void onProgressChanged(int state){
        // Example: state 5 gives a target of 80. With only one value, ofInt animates from the
        // bar's current progress to 80 over one second, slowing down toward the end.
        int targetPosition = WIFI_PROGRESS_TARGET_POSITION.get(state);

        ObjectAnimator anim = ObjectAnimator.ofInt(mProgressBar, "progress", targetPosition);
        anim.setDuration(1000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * タイトルのリソース取得
     * @return タイトルのリソース
     */
    @Override
    protected int getTitleResId() {
        return R.string.checking_connection;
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
