/*
 * Shows a touch-mark screen and brings a TouchAndConnectWrapper into tag detection once NFC is
 * ready. onResume calls startFelicaSetting, which shows a progress dialog and starts a 100 ms
 * timer task. That task first waits for NfcWrapper to report FeliCa polling, then waits for the
 * wrapper to be in FeliCa mode, and then calls startTagDetection. Status callbacks from the
 * wrapper cancel that wait, and doFinish schedules a 10 second retry of tag detection. The timers,
 * the handler and the detection flag are fields shared between the UI thread and Timer threads;
 * onPause cancels both timers and onDestroy releases the wrapper.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.smart.gemini.NfcWrapper;
import com.zennolor.smart.gemini.TouchAndConnectWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TouchWrapperListener so the wrapper can deliver onStatusReceived, onFinishConnect and
 * doFinish here; onResume registers this fragment as the listener.
 */
public class FelicaTouchFragment extends Fragment implements TouchAndConnectWrapper.TouchWrapperListener {
    private final static String TAG = "FelicaTouchFragment";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_IO = false;
    /**
     * Tick period in ms of the setting wait task; with LOOP_WAIT_SECOND it gives 10 * (1000 / 100)
     * = 100 ticks before a wait times out.
     */
    private static final int PROGRESS_CHECK_WAIT = 100;
    /**
     * Used both for the wait budget above and, times 1000, as the 10000 ms delay before doFinish
     * retries detection.
     */
    private static final int LOOP_WAIT_SECOND = 10;
    private static final int PAUSE_PROGRESS_TIMEOUT = 10000;

    /**
     * One-shot timer that restarts tag detection after a finish; created in doFinish, cleared by
     * its own task or by onResume and onPause.
     */
    private Timer mRetryWait = null;
    /**
     * Repeating timer of the setting wait; while non-null it also marks a wait as running, so
     * startFelicaSetting does not start a second one.
     */
    private Timer mFelicaSettingWait = null;
    private TouchAndConnectWrapper mTouchWrapper = null;

    private Bitmap mTouchMarkBitmap;

    /**
     * Created in onCreate on the thread that runs it, so Runnables posted from timer threads run
     * there; nulled in onDestroy so tasks that run later post nothing.
     */
    private Handler mHandler = null;

    /**
     * Phase of a FelicaSettingWaitTask: waiting for FeliCa polling to start, then for the wrapper
     * to enter FeliCa mode.
     */
    private enum SettingWaitState {
        FELICA_STARTING_WAIT,
        TAG_READ_SETTING_WAIT
    }

    /**
     * Set once startTagDetection reached the wrapper; cleared by doFinish so the next resume waits
     * again.
     */
    private boolean mIsStartTagDetect = false;

    public static FelicaTouchFragment newInstance() {
        FelicaTouchFragment fragment;
        fragment = new FelicaTouchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation from saved state no wrapper or handler is made here, so the null checks
        // elsewhere skip NFC work.
        if (savedInstanceState != null) {
            return;
        }
        START();
        mTouchWrapper = new TouchAndConnectWrapper(getActivity());
        mHandler = new Handler();
        mIsStartTagDetect = false;

        END();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        START();
        View rootView = inflater.inflate(R.layout.fragment_felica_touch, container, false);

        LinearLayout.LayoutParams params;
        if (UiUtils.isTablet(getActivity())) {
            mTouchMarkBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.r_felica_touchmark2_big);
        } else {
            mTouchMarkBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.r_felica_touchmark2);
        }
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();

        int nMini = getDisplayMiniSize(defaultDisplay);
        float scale = 1.0f;
        // Makes the mark as wide as the shorter display side while keeping its aspect: a 540 x 300
        // bitmap on a 1080 x 1920 display gives scale 2.0 and a 1080 x 600 view.
        scale = (float) nMini / (float) (mTouchMarkBitmap.getWidth());
        params = new LinearLayout.LayoutParams((int) (mTouchMarkBitmap.getWidth() * scale), (int) (mTouchMarkBitmap.getHeight() * scale));

        ImageView marker = (ImageView) rootView.findViewById(R.id.touchmark);
        marker.setImageBitmap(mTouchMarkBitmap);
        marker.setLayoutParams(params);
        // The image matrix is reset and set to the same scale as the view size.
        Matrix matrix = marker.getImageMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        marker.setImageMatrix(matrix);

        // A tablet shows the string asking to touch a smartphone; other devices show the one
        // asking to touch a tablet.
        final int resid = UiUtils.isTablet(getActivity()) ? R.string.touch_your_smartphone : R.string.touch_your_tablet;
        TextView position = (TextView) rootView.findViewById(R.id.touchtext);
        position.setText(resid);

        END();
        return rootView;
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
        START();
        // A retry timer created while paused is cancelled here, and both are cleared so that
        // startFelicaSetting starts a fresh wait.
        mFelicaSettingWait = null;
        if (mRetryWait != null) {
            mRetryWait.cancel();
        }
        mRetryWait = null;
        // foregroundStart comes first; the listener is set only when the wrapper holds a different
        // one.
        if (mTouchWrapper != null){
            mTouchWrapper.foregroundStart();
            if (!mTouchWrapper.isEqualListener(this)) {
                mTouchWrapper.setListener(this);
            }
        }
        // Runs with mFelicaSettingWait cleared above, so a new wait starts unless polling already
        // runs and detection has already started.
        startFelicaSetting();
        END();
    }

    @Override
    public void onPause() {
        super.onPause();
        START();
        // Both timers are cancelled so no wait or retry task fires while the fragment is out of
        // the foreground.
        if (mRetryWait != null) {
            mRetryWait.cancel();
            mRetryWait = null;
        }
        if (mFelicaSettingWait != null) {
            mFelicaSettingWait.cancel();
            mFelicaSettingWait = null;
        }

        if (mTouchWrapper != null) {
            mTouchWrapper.foregroundStop();
        }

        END();
    }

    @Override
    public void onDestroy() {
        START();
        // The wrapper is released only if this fragment is still its listener; the field is
        // cleared either way below.
        if (mTouchWrapper != null) {
            if (mTouchWrapper.isEqualListener(this)) {
                mTouchWrapper.setListener(null);
                mTouchWrapper.release();
                mTouchWrapper = null;
            }
        }
        if (mTouchMarkBitmap != null) {
            mTouchMarkBitmap.recycle();
            mTouchMarkBitmap = null;
        }
        // With mHandler null, timer tasks that run afterwards post nothing back.
        mHandler = null;
        mTouchWrapper = null;
        END();
        super.onDestroy();
    }


    /**
     * public void onStatusReceived(int status)
     * NFCステータスを通知(Listenerによる)
     * <p>
     * 引数		int status		:	ステータス
     * 戻り値		なし
     * <p>
     * ************************************************
     */
    @Override
    public void onStatusReceived(int status) {
        START();
        // Statuses that arrive while the activity is gone or finishing, or while the fragment is
        // being removed, are dropped.
        if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
            END();
            return;
        }

        // Codes 20 to 25 end the setting wait: 20 is logged as available and 21 to 25 as error,
        // and each cancels the wait timer and closes the progress dialog. Other codes do nothing.
        switch (status) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {

                if (status == 20) {
                    MES("status FELICA_AVAILABLE");
                } else {
                    MES("status FELICA_ERROR");
                }

                if (mFelicaSettingWait != null) {
                    mFelicaSettingWait.cancel();
                    mFelicaSettingWait = null;
                }

                if (Funcs.isShowProgressDialog()) {
                    Funcs.dismissProgressDialog();
                }
                break;
            }
            default:
                break;
        }
        END();
    }

    // 画面遷移してきた場合のチェック
    private void startFelicaSetting() {
        MES("onResumeCheck Start!!");
        if (mFelicaSettingWait != null) {
            MES("onResumeCheck Already Started");
            //既にwaitThreadが起動しているので、何もしない
            return;
        }

        //FeliCa読取中じゃない場合は、待機用スレッドを起動する
        if (!NfcWrapper.isFelicaPollingInProgress()) {
            // プログレスバーの表示
            if (!Funcs.isShowProgressDialog()) {
                //Progress表示
                Funcs.showProgressDialog(getActivity(), PAUSE_PROGRESS_TIMEOUT, getString(R.string.please_nfc_on));
            }

            // First tick runs at once (delay 0) and then every 100 ms; the task starts in
            // FELICA_STARTING_WAIT because polling has not begun.
            mFelicaSettingWait = new Timer();
            mFelicaSettingWait.schedule(
                    new FelicaSettingWaitTask(this, SettingWaitState.FELICA_STARTING_WAIT), 0, PROGRESS_CHECK_WAIT);
            return;
        }

        //ReadSettingまちで起動する
        if (!mIsStartTagDetect) {
            // プログレスバーの表示
            if (!Funcs.isShowProgressDialog()) {
                //Progress表示
                Funcs.showProgressDialog(getActivity(), PAUSE_PROGRESS_TIMEOUT, getString(R.string.please_nfc_on));
            }
            // Polling already runs but detection has not started, so the wait begins by checking
            // the wrapper's FeliCa mode. When polling runs and detection has started, no timer is
            // made.
            mFelicaSettingWait = new Timer();
            mFelicaSettingWait.schedule(
                    new FelicaSettingWaitTask(this, SettingWaitState.TAG_READ_SETTING_WAIT), 0, PROGRESS_CHECK_WAIT);
        }
    }

    /**
     * Called from the wait task on its Timer thread and from RetryTimerTask through mHandler; the
     * flag is set only if a wrapper exists.
     */
    public void startTagDetection() {
        MES("Fixed FeliCa Setting");
        if (Funcs.isShowProgressDialog()) {
            Funcs.dismissProgressDialog();
        }
        if (mTouchWrapper != null){
            mTouchWrapper.startTagDetection();
            mIsStartTagDetect = true;
        }
    }

    /**
     * Non-static inner class, so it reads the fragment's fields directly and calls its
     * startTagDetection; mmActivity holds the same fragment and is used only by the posted finish.
     */
    private class FelicaSettingWaitTask extends TimerTask {
        private FelicaTouchFragment mmActivity;
        private SettingWaitState mmWaiteState;
        /**
         * Counts failed ticks across both phases; it is not reset when the phase moves on, so the
         * two phases share one 100-tick budget of about 10 seconds.
         */
        private int mmCounter = 0;

        public FelicaSettingWaitTask(FelicaTouchFragment mmActivity, SettingWaitState mmWaiteState) {
            this.mmActivity = mmActivity;
            this.mmWaiteState = mmWaiteState;
        }

        @Override
        public void run() {
            switch (mmWaiteState) {
                case FELICA_STARTING_WAIT: {
                    boolean isFelicaPolling = NfcWrapper.isFelicaPollingInProgress();
                    if (isFelicaPolling) {
                        // The phase moves on without counting a tick; the mode is first checked on
                        // the next tick, 100 ms later.
                        mmWaiteState = SettingWaitState.TAG_READ_SETTING_WAIT;
                        MES("ConnectCheck!!");
                    } else {
                        MES("FELICA_STARTING_WAIT Retry");
                        mmCounter++;
                        // 10 * (1000 / 100) = 100, so the 100th failed tick ends the wait.
                        if (mmCounter >= LOOP_WAIT_SECOND * (1000 / PROGRESS_CHECK_WAIT)) {
                            MES("TAG_READ_SETTING_WAIT TimeOut");
                            // Calls the task's own doFinish, which posts the fragment's doFinish
                            // to the handler.
                            doFinish();
                            return;
                        }
                    }
                }
                break;
                case TAG_READ_SETTING_WAIT: {
                    if (mTouchWrapper == null) {
                        // NULLなら終了する。
                        MES("TouchWrapperNG Setting End");
                        doFinish();
                        return;
                    }
                    if (!mTouchWrapper.isModeFelica()) {
                        MES("TAG_READ_SETTING_WAIT Retry");
                        mmCounter++;
                        if (mmCounter >= LOOP_WAIT_SECOND * (1000 / PROGRESS_CHECK_WAIT)) {
                            MES("TAG_READ_SETTING_WAIT TimeOut");
                            doFinish();
                            return;
                        }
                    } else {
                        MES("ResumeCheck OK");

                        //FeliCa + タグ読み取り起動
                        startTagDetection();

                        // Cancelling the Timer from inside its own task lets the current run end
                        // and stops later runs.
                        threadFinalize();
                        return;
                    }
                }
                break;
                default:
                    // 何もしない
                    break;
            }
        }

        /**
         * Cancels and clears the fragment's shared wait timer, which also lets startFelicaSetting
         * start a new wait.
         */
        private void threadFinalize() {
            if (mFelicaSettingWait != null) {
                mFelicaSettingWait.cancel();
                mFelicaSettingWait = null;
            }
            if (mmActivity != null) {
                mmActivity = null;
            }
        }

        /**
         * Posts to the handler thread, where the fragment's doFinish schedules a retry before
         * threadFinalize stops this task's timer.
         */
        private void doFinish() {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // mmActivity is null once threadFinalize has run, so a later post returns
                        // without scheduling another retry.
                        if (mmActivity == null) {
                            return;
                        }
                        mmActivity.doFinish();
                        threadFinalize();
                    }
                });
            }
        }
    }

    /**
     * public void onFinishConnect(boolean bResult)
     * 接続処理完了を通知(Listenerによる)
     * <p>
     * 引数		boolean bResult:	"true" 正常通知、"false" 異常通知
     * 戻り値		なし
     * <p>
     * ************************************************
     */
    @Override
    public void onFinishConnect(boolean bResult) {
        // Only logs the result; the connection outcome changes no state here.
        MyLog.i(false, TAG, "onFinishConnect: result=" + bResult);
    }


    /**
     * public void doFinish()
     * NFC処理の終了を通知(Listenerによる)、一定時間後にタグ検出を再開する
     * <p>
     * 引数		なし
     * 戻り値		なし
     * <p>
     * ************************************************
     */
    @Override
    public void doFinish() {
        START();
        // Returns early when the activity is gone or finishing, or when the fragment is being
        // removed, so no retry timer is created then.
        if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
            END();
            return;
        }

        // One-shot timer: tag detection is retried after LOOP_WAIT_SECOND * 1000 = 10000 ms.
        mRetryWait = new Timer();
        mRetryWait.schedule(new RetryTimerTask(), LOOP_WAIT_SECOND * 1000);
        // Cleared so that a resume before the retry fires starts a new setting wait.
        mIsStartTagDetect = false;
        END();
    }

    /**
     * Runs on the Timer thread: it clears its timer field first, then hands startTagDetection to
     * the handler thread.
     */
    class RetryTimerTask extends TimerTask {
        public void run() {
            if (mRetryWait != null) {
                mRetryWait.cancel();
                mRetryWait = null;
            }

            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        MES("GoodMorning!!");
                        startTagDetection();
                    }
                });
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @SuppressLint("NewApi")
    private int getDisplayMiniSize(Display display) {
        // Below API 13, Display.getSize is not available, so the width and height getters are used
        // instead; both paths return the shorter side, e.g. 1080 for 1080 x 1920.
        if (Build.VERSION.SDK_INT < 13) {
            return Math.min(display.getWidth(), display.getHeight());
        }

        Point size = new Point();
        display.getSize(size);
        return Math.min(size.x, size.y);
    }


    /**
     * START, MES and END log entry, messages and exit with the calling method's name, taken from
     * frame 3 of the current stack; with DEBUG false each returns at once and takes no stack
     * trace.
     */
    private void START() {
        if (!isDebug()) {
            return;
        }
        String nowMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_IO, TAG, "<<< (" + TAG + ")" + nowMethodName + " START >>>\n");
    }

    private void MES(String message) {
        if (!isDebug()) {
            return;
        }
        String nowMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_IO, TAG, "<<< (" + TAG + ")" + nowMethodName + " MES:" + message + " >>>\n");
    }

    private void END() {
        if (!isDebug()) {
            return;
        }
        String nowMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_IO, TAG, "<<< (" + TAG + ")" + nowMethodName + " END >>>\n");
    }

    private static boolean isDebug() {
        return DEBUG;
    }
}
