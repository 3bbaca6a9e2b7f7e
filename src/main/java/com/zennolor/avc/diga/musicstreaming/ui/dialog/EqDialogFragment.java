/*
 * Shows an equalizer dialog for one player, with an EQ on/off checkbox and seek bars for bass,
 * treble and volume, and sends changes while the user drags. onCreateDialog maps the bass and
 * treble steps from the arguments onto bars running 0 to 80, and reads the volume range and level
 * from the player. During a drag, a Timer fires every 200 ms and sends only values that differ
 * from the last ones sent. Bass and treble go out as MCU commands through McuWrapperManager, and
 * volume goes straight to the player. On release the timer is stopped, bass and treble snap to
 * their rounded step, and the final value is sent. The player is kept in a static field that
 * newInstance sets, so newInstance has to run before the dialog is built.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetEqOnCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetTrebleCommand;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ＥＱダイアログ
 */
public class EqDialogFragment extends CustomDialogFragment implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * These argument keys are read in onCreateDialog. Bass and treble arrive as steps and are
     * shifted by SEEK_BAR_ADJUST_VALUE before display, so with bars capped at 80, arguments from
     * -4 to 4 fill the bar.
     */
    public static final String ARGUMENT_KEY_EQ_ENABLE = "eqEnable";
    public static final String ARGUMENT_KEY_TREBLE_VALUE = "trebleValue";
    public static final String ARGUMENT_KEY_BASS_VALUE = "bassValue";

    private CheckBox mSwitch;
    private SeekBar mSeekBarBass;
    private SeekBar mSeekBarTreble;
    private SeekBar mSeekBarVolumeStatus;

    // セッタの対象となるDIGA-Player
    private static Player mSelectedAllPlayPlayer = null;
    /**
     * Mirrors the EQ checkbox. Bass and treble commands are sent only while this is true,
     * including the sends from the timer thread.
     */
    private boolean mIsEqON;

    // コントロールラッパー
    private McuWrapperManager mMcuControlWrapper = null;

    // ＥＱの設定値
    private int mLastValueBass = 40;
    /**
     * The last bass and treble values sent, kept in bar units (step × 10). The timer divides them
     * by 10 to compare them with the pending step.
     */
    private int mLastValueTreble = 40;
    /**
     * Pending bass and treble in step units (0 to 8) and pending raw volume. They are written on
     * the UI thread and read by the timer thread.
     */
    private int mSendValueBass = 0;
    private int mSendValueTreble = 0;
    private int mSendValueVolume = 0;
    /**
     * The volume last handed to the player. The timer uses it to skip an unchanged volume, and
     * onStopTrackingTouch restores the bar to it while a volume thread is still running.
     */
    private int mSendLastValueVolume = 0;

    private Timer mTimerForSendSeekBarValue = null;
    private static final int SEND_SEEK_BAR_VALUE_INTERVAL = 200; // 200[msec]

    // ＥＱの設定値上限、下限
    private static final int SEEK_BAR_ADJUST_VALUE = 4;
    /**
     * Each step covers ten progress units: step = progress / 10 rounded, and the command value
     * sent = step - 4.
     */
    private static final int SEEK_BAR_BASS_MAX = 80;
    private static final int SEEK_BAR_TREBLE_MAX = 80;
    private static final int SEEK_BAR_CONVERT_VALUE = 10;

    // 音量設定中スレッド
    private volatile Thread threadSetVolume = null;

    /**
     * Only the player is stored here, in a static field shared by every instance. The caller must
     * set the arguments bundle with the three keys, because onCreateDialog reads it without a null
     * check.
     */
    public static EqDialogFragment newInstance(Fragment tFrament, Player player) {
        EqDialogFragment f = new EqDialogFragment();
        f.setCancelable(true);
        mSelectedAllPlayPlayer = player;
        f.setTargetFragment(tFrament, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mIsEqON = args.getBoolean(ARGUMENT_KEY_EQ_ENABLE);

        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_eq, null);

        // コントロールラッパーインスタンス取得
        mMcuControlWrapper = McuWrapperManager.getInstance();

        // ON/OFFスイッチ設定
        mSwitch = (CheckBox) layout.findViewById(R.id.tutorial_check_box);
        mSwitch.setOnTouchListener(this);
        mSwitch.setChecked(mIsEqON);

        // バスシークバー設定
        mSeekBarBass = (SeekBar) layout.findViewById(R.id.seekbar_bass);
        mSeekBarBass.setOnSeekBarChangeListener(this);
        // Worked example: a bass argument of -1 gives step 3 and progress 30. mLastValueBass also
        // starts at 30, so the timer sends nothing until the step changes.
        mSeekBarBass.setProgress((args.getInt(ARGUMENT_KEY_BASS_VALUE) + SEEK_BAR_ADJUST_VALUE) * SEEK_BAR_CONVERT_VALUE);
        mSeekBarBass.setMax(SEEK_BAR_BASS_MAX);
        mSendValueBass = (args.getInt(ARGUMENT_KEY_BASS_VALUE) + SEEK_BAR_ADJUST_VALUE);
        mLastValueBass = mSendValueBass * SEEK_BAR_CONVERT_VALUE;

        // トレブルシークバー設定
        mSeekBarTreble = (SeekBar) layout.findViewById(R.id.seekbar_treble);
        mSeekBarTreble.setOnSeekBarChangeListener(this);
        mSeekBarTreble.setProgress((args.getInt(ARGUMENT_KEY_TREBLE_VALUE) + SEEK_BAR_ADJUST_VALUE) * SEEK_BAR_CONVERT_VALUE);
        mSeekBarTreble.setMax(SEEK_BAR_TREBLE_MAX);
        mSendValueTreble = (args.getInt(ARGUMENT_KEY_TREBLE_VALUE) + SEEK_BAR_ADJUST_VALUE);
        mLastValueTreble = mSendValueTreble * SEEK_BAR_CONVERT_VALUE;

        // 音量シークバー設定
        mSeekBarVolumeStatus = (SeekBar) layout.findViewById(R.id.seekbar_volume);

        // 他コントロール操作時、シークバーのタッチイベントを無効にする
        mSeekBarVolumeStatus.setOnTouchListener(new View.OnTouchListener() {

            // True from an ACTION_DOWN on the thumb until that gesture ends. Only such drags reach
            // the volume bar.
            private boolean mIsVolumeDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getThumb needs API 16, so older devices fall back to the bar's normal touch
                // handling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // 未サポート
                    return false;
                }
                // タッチイベント無効判定
                if (v instanceof SeekBar) {
                    SeekBar seekbar = (SeekBar) v;
                    // The flag is captured before the reset below, so the final ACTION_UP or
                    // ACTION_CANCEL of a drag still reaches the bar and ends its tracking.
                    boolean isVolDragging = mIsVolumeDragging;
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mIsVolumeDragging = false;
                    }
                    if (isVolDragging) {
                        return false;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (seekbar.getThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
                                mIsVolumeDragging = true;
                                return false;
                            }
                        }
                        // Returning true consumes the event, so a tap on the track away from the
                        // thumb never moves the volume.
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        mSeekBarVolumeStatus.setOnSeekBarChangeListener(this);

        if (mSelectedAllPlayPlayer != null) {
            // This setProgress call has fromUser false, so onProgressChanged ignores it.
            mSeekBarVolumeStatus.setMax(mSelectedAllPlayPlayer.getMaxVolume());
            mSeekBarVolumeStatus.setProgress(mSelectedAllPlayPlayer.getVolume());
        }

        // viewをセット
        builer.setView(layout);

        AlertDialog dialog = builer.create();

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running timer so that no commands are sent after the fragment is destroyed.
        stopSendSeekBarValue();
        mMcuControlWrapper = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records pending values; the timer started in onStartTrackingTouch does the sending.
        // Programmatic setProgress calls, such as the snap in onStopTrackingTouch, are skipped
        // here.
        if (!fromUser) {
            // ignore not user change.
            return;
        }

        switch (seekBar.getId()) {

        case R.id.seekbar_bass:
            // バスゲイン
            mSendValueBass = convertSeekBarValue(progress);
            break;

        case R.id.seekbar_treble:
            // トレブルゲイン
            mSendValueTreble = convertSeekBarValue(progress);
            break;

        case R.id.seekbar_volume:
            // 音量ゲイン
            mSendValueVolume = progress;
            break;

        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seeds the pending value from the current position, then starts the timer. The timer
        // fires at once and then every 200 ms until the touch ends.
        switch (seekBar.getId()) {

        case R.id.seekbar_bass:
            // バスゲイン
            this.mSendValueBass = convertSeekBarValue(seekBar.getProgress());
            // 定周期送信開始
            sendSeekBarValue();
            break;

        case R.id.seekbar_treble:
            // トレブルゲイン
            this.mSendValueTreble = convertSeekBarValue(seekBar.getProgress());
            // 定周期送信開始
            sendSeekBarValue();
            break;

        case R.id.seekbar_volume:
            // 音量ゲイン
            this.mSendValueVolume = seekBar.getProgress();
            // 定周期送信開始
            sendSeekBarValue();
            break;

        default:
            break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 定周期送信停止
        stopSendSeekBarValue();
        // The timer is stopped first so that its thread cannot send an older value after the final
        // one below.
        switch (seekBar.getId()) {

        case R.id.seekbar_bass:
            // バスゲイン
            int valueBass = convertSeekBarValue(seekBar.getProgress());
            // Snaps the bar to the rounded step. Example: a release at 47 gives step 5, progress
            // 50, and a command value of 1.
            mSeekBarBass.setProgress(valueBass * SEEK_BAR_CONVERT_VALUE);
            if (mIsEqON) {
                // Reads the player's ID without a null check, so a player must have been passed to
                // newInstance.
                mMcuControlWrapper.sendCommand(new SetBassCommand(mSelectedAllPlayPlayer.getID(), null, valueBass - SEEK_BAR_ADJUST_VALUE));
            }
            // Recorded even when EQ is off. Turning EQ on later resends the pending step
            // explicitly.
            this.mLastValueBass = valueBass * SEEK_BAR_CONVERT_VALUE;
            break;

        case R.id.seekbar_treble:
            // トレブルゲイン
            int valueTreble = convertSeekBarValue(seekBar.getProgress());
            mSeekBarTreble.setProgress(valueTreble * SEEK_BAR_CONVERT_VALUE);
            if (mIsEqON) {
                mMcuControlWrapper.sendCommand(new SetTrebleCommand(mSelectedAllPlayPlayer.getID(), null, valueTreble - SEEK_BAR_ADJUST_VALUE));
            }
            this.mLastValueTreble = valueTreble * SEEK_BAR_CONVERT_VALUE;
            break;

        case R.id.seekbar_volume:
            // 音量ゲイン

            if (mSelectedAllPlayPlayer != null) {
                // At most one volume thread runs at a time. It calls setVolume off the UI thread
                // and clears this field when done, so a later release can start another. A release
                // that finds a thread still running puts the bar back to mSendLastValueVolume
                // instead.
                if (threadSetVolume == null) {
                    // スレッドnullの場合のみ音量設定スレッドを開始する
                    final int progress = seekBar.getProgress();
                    threadSetVolume = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (mSelectedAllPlayPlayer != null) {
                                mSendLastValueVolume = progress;
                                mSelectedAllPlayPlayer.setVolume(progress);
                            }
                            threadSetVolume = null;
                        }
                    });

                    // 音量設定スレッド
                    if (threadSetVolume != null) {
                        threadSetVolume.start();
                    }
                } else {
                    // スレッド生存の場合は直前の送信値をセットする
                    seekBar.setProgress(mSendLastValueVolume);
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    /**
     * ＥＱON/OFFのチェックボックスのタッチイベントリスナ
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Acts only on an ACTION_UP that ends inside the view, widened by the touch slop on every
        // side, which matches where a click would register.
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        boolean isInView = event.getX() >= -slop && event.getY() >= -slop
                && event.getX() < view.getWidth() + slop && event.getY() < view.getHeight() + slop;
        if (event.getAction() == MotionEvent.ACTION_UP && isInView) {
            // ＥＱON/OFFのチェックボックス
            if (view.getId() == R.id.tutorial_check_box && mSelectedAllPlayPlayer != null) {
                String playerId = mSelectedAllPlayPlayer.getID();
                // This listener runs before the CheckBox handles the touch, so isChecked still
                // shows the state before this tap. Checked therefore means the user is turning EQ
                // off.
                if (mSwitch.isChecked()) {
                    // ＥＱ：OFF設定
                    mIsEqON = false;
                    mMcuControlWrapper.sendCommand(new SetEqOnCommand(playerId, null, false));
                } else {
                    // ＥＱ：ON設定
                    mIsEqON = true;
                    mMcuControlWrapper.sendCommand(new SetEqOnCommand(playerId, null, true));
                    // Turning EQ on resends the pending bass and treble steps, because changes
                    // made while EQ was off were only kept locally.
                    mMcuControlWrapper.sendCommand(new SetBassCommand(playerId, null, mSendValueBass - SEEK_BAR_ADJUST_VALUE));
                    mLastValueBass = mSendValueBass * SEEK_BAR_CONVERT_VALUE;
                    mMcuControlWrapper.sendCommand(new SetTrebleCommand(playerId, null, mSendValueTreble - SEEK_BAR_ADJUST_VALUE));
                    mLastValueTreble = mSendValueTreble * SEEK_BAR_CONVERT_VALUE;
                }
            }
        }
        // Returning false lets the CheckBox toggle itself as usual.
        return false;
    }

    // -------------------------------------------------------------------------
    // SEEKBARの定周期送信
    // -------------------------------------------------------------------------

    /**
     * シークバーの値を定周期で送信する
     * <p>
     * <li>BASS/TREBLE変化時にＭＣＵへ、音量変化時にプレーヤーへ送信を行う</li></br>
     * </p>
     */
    private void sendSeekBarValue() {
        // Any earlier timer is cancelled first, so only one sending timer exists at a time.
        stopSendSeekBarValue();
        if (mTimerForSendSeekBarValue == null) {

            // ＭＣＵ送信
            mTimerForSendSeekBarValue = new Timer();
            mTimerForSendSeekBarValue.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and reads fields that the UI thread writes.
                    // The bass branch reads the player's ID without a null check.
                    if (mIsEqON) {
                        String playerId = mSelectedAllPlayPlayer.getID();
                        // Sends only on change. Example: with mLastValueBass at 30 and a pending
                        // step of 5, a bass command of 1 is sent and 50 is stored.
                        if (mLastValueBass / SEEK_BAR_CONVERT_VALUE != mSendValueBass) {
                            mMcuControlWrapper.sendCommand(new SetBassCommand(playerId, null, mSendValueBass - SEEK_BAR_ADJUST_VALUE));
                            mLastValueBass = mSendValueBass * SEEK_BAR_CONVERT_VALUE;
                        }
                        if (mLastValueTreble / SEEK_BAR_CONVERT_VALUE != mSendValueTreble) {
                            mMcuControlWrapper
                                    .sendCommand(new SetTrebleCommand(playerId, null, mSendValueTreble - SEEK_BAR_ADJUST_VALUE));
                            mLastValueTreble = mSendValueTreble * SEEK_BAR_CONVERT_VALUE;
                        }
                    }
                    if (mSelectedAllPlayPlayer != null) {
                        if (mSendLastValueVolume != mSendValueVolume) {
                            mSendLastValueVolume = mSendValueVolume;
                            mSelectedAllPlayPlayer.setVolume(mSendValueVolume);
                        }
                    }
                }
            }, 0, SEND_SEEK_BAR_VALUE_INTERVAL);
        }
    }

    /**
     * シークバーの定周期送信停止
     */
    private void stopSendSeekBarValue() {
        // Does nothing when no timer is running. cancel stops future runs, and purge removes the
        // cancelled task from the timer's queue.
        if (null != mTimerForSendSeekBarValue) {
            mTimerForSendSeekBarValue.cancel();
            mTimerForSendSeekBarValue.purge();
            mTimerForSendSeekBarValue = null;
        }
    }

    /**
     * シークバーの値をConvertする
     * @param progress シークバーの値
     * @return 四捨五入した設定値
     */
    private int convertSeekBarValue(int progress) {
        // Rounds half up to the nearest step: 43 gives 4, 45 and 47 give 5, and 80 gives 8. The
        // two branches together cover every remainder from 0 to 9, so one of them always assigns
        // the result.
        int retValue = 0;
        int value = progress % SEEK_BAR_CONVERT_VALUE;

        if (value < SEEK_BAR_CONVERT_VALUE / 2) {
            retValue = progress / SEEK_BAR_CONVERT_VALUE;
        } else if (value > SEEK_BAR_CONVERT_VALUE / 2 - 1) {
            retValue = progress / SEEK_BAR_CONVERT_VALUE + 1;
        }
        return retValue;
    }

}
