/*
 * Runs a sleep timer screen that can schedule two one-shot wake-up alarms, one to each of two
 * broadcast receivers (music and light), after a chosen number of minutes. A seek bar acts as an
 * on/off switch: on release it snaps to either end, and turning it on saves the settings and start
 * time to Preferences, sets the alarms, greys out the controls and posts an ongoing notification.
 * While the alarms exist, a java.util.Timer ticks once a minute and posts to the UI thread to
 * count down the shown minutes. Whether an alarm exists is judged only by whether its
 * PendingIntent can be found, so the static helpers, onResume, the tick task and the switch all
 * share that one test. onPause stops the ticking, and onResume rebuilds it from the saved start
 * time.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.receiver.TimerSettingsLightAlarmReceiver;
import com.zennolor.avc.diga.musicstreaming.receiver.TimerSettingsMusicAlarmReceiver;
import com.zennolor.avc.diga.musicstreaming.ui.activity.LtRemoconAndTimerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.LtTimerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * タイマー設定フラグメント
 */
public class LtTimerSettingsFragment extends Fragment implements View.OnClickListener {
    static final String TAG = "LtTimerSettingsFragment";
    static final boolean DEBUG = false;

    /** お休みタイマー用通知ID */
    public static final int NOTIFICATION_SLEEP_TIMER = 1;

    /**
     * Seek bar positions for the two switch states; values below half of TIMER_SWITCH_ON count as
     * off when the user lets go.
     */
    private static final int TIMER_SWITCH_OFF = 0;
    private static final int TIMER_SWITCH_ON = 100;

    private CheckBox mCheckBoxMusic;
    private CheckBox mCheckBoxLight;
    private SeekBar mTimerSwitch;
    private ImageButton mButtonMusicPlus;
    private ImageButton mButtonMusicMinus;
    private ImageButton mButtonLightPlus;
    private ImageButton mButtonLightMinus;
    private TextView mTextViewMusicTime;
    private TextView mTextViewLightTime;

    /**
     * Minutes chosen for each channel, loaded in onResume and stepped by 30 in onClick; they are
     * also the values saved when the timer starts.
     */
    private int mMusicTime;
    private int mLightTime;

    /**
     * Countdown timer, non-null only while a countdown is scheduled; setDecrementTimer and
     * cancelDecrementTimer keep at most one alive.
     */
    private Timer mTimer;

    public LtTimerSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (null != savedInstanceState) {
            //アクティビティのインスタンス前回起動時の状態を渡さないように
            return null;
        }

        // Every view field is bound here, and onResume uses them, so the view must be inflated
        // before onResume runs.
        View view = inflater.inflate(R.layout.fragment_lt_timer_settings, container, false);
        mTextViewMusicTime = (TextView) view.findViewById(R.id.textViewMusicTime);
        mTextViewLightTime = (TextView) view.findViewById(R.id.textViewLightTime);
        mCheckBoxMusic = (CheckBox) view.findViewById(R.id.checkBoxMusic);
        mCheckBoxLight = (CheckBox) view.findViewById(R.id.checkBoxLight);

        mTimerSwitch = (SeekBar) view.findViewById(R.id.SeekBarTimerSwitch);
        // The listener's constructor reads the current alarm state, so its idea of whether the
        // switch was on is fixed at view creation.
        mTimerSwitch.setOnSeekBarChangeListener(new TimerSwitchChangeListener());
        mTimerSwitch.setMax(TIMER_SWITCH_ON);

        mButtonMusicPlus = (ImageButton) view.findViewById(R.id.buttonMusicPlus);
        mButtonMusicPlus.setOnClickListener(this);
        mButtonMusicMinus = (ImageButton) view.findViewById(R.id.buttonMusicMinus);
        mButtonMusicMinus.setOnClickListener(this);
        mButtonLightPlus = (ImageButton) view.findViewById(R.id.buttonLightPlus);
        mButtonLightPlus.setOnClickListener(this);
        mButtonLightMinus = (ImageButton) view.findViewById(R.id.buttonLightMinus);
        mButtonLightMinus.setOnClickListener(this);

        // On phones the frame background and the top and bottom spacer views are dropped; tablets
        // keep the layout as inflated.
        if(!UiUtils.isTablet(getActivity())){
            //スマホの場合の設定
            view.findViewById(R.id.layoutAll).setBackgroundResource(0);
            view.findViewById(R.id.viewSpaceTop).setVisibility(View.GONE);
            view.findViewById(R.id.viewSpaceBottom).setVisibility(View.GONE);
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
    public void onResume() {
        super.onResume();

        //設定を反映
        mCheckBoxMusic.setChecked(Preferences.getLtMusicCheck(getActivity()));
        // Checkbox states are restored before the alarm test because setDisabledSettingView and
        // the countdown both branch on isChecked().
        mCheckBoxLight.setChecked(Preferences.getLtLightCheck(getActivity()));
        mMusicTime = Preferences.getLtMusicTime(getActivity());
        mLightTime = Preferences.getLtLightTime(getActivity());

        //alarmが効いていたらタイマーを再開させる
        if (isSetAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class)
                || isSetAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class)) {
            mTimerSwitch.setProgress(TIMER_SWITCH_ON);
            setDecrementTimerCurrentTime();
            setDisabledSettingView();
        } else {
            mTimerSwitch.setProgress(TIMER_SWITCH_OFF);
            mTextViewMusicTime.setText(mMusicTime + "分");
            mTextViewLightTime.setText(mLightTime + "分");
            setEnabledSettingView();
        }
    }

    @Override
    public void onPause() {
        // The Timer thread would otherwise keep posting updates to views of a paused fragment;
        // onResume schedules a fresh one.
        cancelDecrementTimer();
        super.onPause();
    }

    /**
     * Tapping the notification opens the combined remote-and-timer activity on tablets and the
     * timer activity on phones. The notification is ongoing, so the user cannot swipe it away;
     * cancelNotification removes it.
     */
    public static void setNotification(Context context) {

        //通知をタップしたときの遷移先
        Intent intent;
        if (UiUtils.isTablet(context)) {
            intent = new Intent(context, LtRemoconAndTimerSettingsActivity.class);
        } else {
            intent = new Intent(context, LtTimerSettingsActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //通知バナー
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.sleep_timer_status_icon);
        builder.setTicker("おやすみタイマー ON");
        builder.setContentTitle(context.getText(R.string.app_name) + " (おやすみタイマー ON)");
        builder.setContentText("おやすみタイマーが設定されています");
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling before notify re-posts the banner, so the ticker text shows again even if a
        // notification with this ID is already present.
        manager.cancel(NOTIFICATION_SLEEP_TIMER);
        manager.notify(NOTIFICATION_SLEEP_TIMER, notification);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_SLEEP_TIMER);
    }

    /**
     * Each receiver class always uses request code 0 and an Intent with no extras, so calling this
     * again for the same class yields the same PendingIntent and AlarmManager replaces the earlier
     * alarm instead of adding one. The trigger time is now plus minute minutes, for example 30
     * gives a wall-clock time half an hour ahead, and RTC_WAKEUP lets it wake the device.
     */
    public static void setAlarm(Context context, Class<?> cls, int minute) {
        Intent intent = new Intent(context, cls);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, minute);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    public static void cancelAlarm(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Cancelling the PendingIntent itself, not just the alarm, is what makes isSetAlarm report
        // false afterwards.
        sender.cancel();
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result only
     * shows that a matching PendingIntent still exists, which is how this class decides that an
     * alarm is set.
     */
    public static boolean isSetAlarm(Context context, Class<?> cls) {
        //setされているか
        Intent intent = new Intent(context, cls);
        PendingIntent test = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (test != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static entry point usable without the fragment: it clears both alarms and the notification,
     * but only when at least one alarm is found, so calling it with nothing set does nothing.
     */
    public static void cancelSleepTimer(Context context) {
        if (isSetAlarm(context, TimerSettingsMusicAlarmReceiver.class)
                || isSetAlarm(context, TimerSettingsLightAlarmReceiver.class)) {
            LtTimerSettingsFragment.cancelAlarm(context, TimerSettingsMusicAlarmReceiver.class);
            LtTimerSettingsFragment.cancelAlarm(context, TimerSettingsLightAlarmReceiver.class);
            LtTimerSettingsFragment.cancelNotification(context); // 通知バナーを消去する。

        }
    }

    @Override
    public void onClick(View v) {
        // 音楽時間, 照明時間の30分毎の変更
        switch (v.getId()) {
        case R.id.buttonMusicPlus:
            // Values step by 30 and wrap around: plus on 120 gives 30, minus on 30 gives 120, so
            // multiples of 30 stay within 30 to 120.
            mMusicTime = (mMusicTime == 120) ? 30 : mMusicTime + 30;
            mTextViewMusicTime.setText(mMusicTime + "分");
            break;
        case R.id.buttonMusicMinus:
            mMusicTime = (mMusicTime == 30) ? 120 : mMusicTime - 30;
            mTextViewMusicTime.setText(mMusicTime + "分");
            break;
        case R.id.buttonLightPlus:
            mLightTime = (mLightTime == 120) ? 30 : mLightTime + 30;
            mTextViewLightTime.setText(mLightTime + "分");
            break;
        case R.id.buttonLightMinus:
            mLightTime = (mLightTime == 30) ? 120 : mLightTime - 30;
            mTextViewLightTime.setText(mLightTime + "分");
            break;
        default:
            break;
        }
    }

    /** タイマー設定開始 */
    private void startTimerSettings() {

        //指定したものがセットされたアラームは全て解除しておく
        cancelAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class);
        cancelAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class);

        int alarmNum = 0;
        if (mCheckBoxMusic.isChecked()) {
            setAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class, mMusicTime);
            alarmNum++;
        }
        if (mCheckBoxLight.isChecked()) {
            setAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class, mLightTime);
            alarmNum++;
        }

        //タイマーセット
        setDecrementTimer(mMusicTime, mLightTime, DateUtils.MINUTE_IN_MILLIS);

        //設定値保存
        Preferences.putLtAlarmStartTime(getActivity(), System.currentTimeMillis());
        Preferences.putLtAlarmNum(getActivity(), alarmNum);
        Preferences.putLtMusicTime(getActivity(), mMusicTime);
        Preferences.putLtLightTime(getActivity(), mLightTime);
        Preferences.putLtMusicCheck(getActivity(), mCheckBoxMusic.isChecked());
        Preferences.putLtLightCheck(getActivity(), mCheckBoxLight.isChecked());

        //Viewをグレーアウト
        setDisabledSettingView();

        //通知
        setNotification(getActivity());
    }

    /** タイマー設定キャンセル */
    private void cancelTimerSettings() {
        //アラームキャンセル
        cancelAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class);
        cancelAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class);

        cancelDecrementTimer();

        // The displays return to the configured minutes, not the remaining minutes, so the next
        // start begins from the full setting.
        mTimerSwitch.setProgress(0);
        mTextViewMusicTime.setText(mMusicTime + "分");
        mTextViewLightTime.setText(mLightTime + "分");

        //Viewを有効に
        setEnabledSettingView();

        //通知
        cancelNotification(getActivity());
    }

    /**
     * Only the checkboxes and the plus/minus buttons are disabled; each checkbox and time display
     * gets a checked or unchecked "timer on" background to match the current check state.
     */
    private void setDisabledSettingView() {

        //無効にするのは以下の項目
        //・チェックボックス
        //・時間変更ボタン(+/-)

        //チェックボックス
        mCheckBoxMusic.setEnabled(false);
        if (mCheckBoxMusic.isChecked()) {
            mCheckBoxMusic.setBackgroundResource(R.drawable.timer_setting_check_icon_common_timer_on_checked_android);
        } else {
            mCheckBoxMusic.setBackgroundResource(R.drawable.timer_setting_check_icon_common_timer_on_no_check_android);
        }
        mCheckBoxLight.setEnabled(false);
        if (mCheckBoxLight.isChecked()) {
            mCheckBoxLight.setBackgroundResource(R.drawable.timer_setting_check_icon_common_timer_on_checked_android);
        } else {
            mCheckBoxLight.setBackgroundResource(R.drawable.timer_setting_check_icon_common_timer_on_no_check_android);
        }

        //時間変更ボタン
        mButtonMusicPlus.setEnabled(false);
        mButtonMusicPlus.setImageResource(R.drawable.timer_setting_button_plus_on_android);
        mButtonMusicMinus.setEnabled(false);
        mButtonMusicMinus.setImageResource(R.drawable.timer_setting_button_minus_on_android);
        mButtonLightPlus.setEnabled(false);
        mButtonLightPlus.setImageResource(R.drawable.timer_setting_button_plus_on_android);
        mButtonLightMinus.setEnabled(false);
        mButtonLightMinus.setImageResource(R.drawable.timer_setting_button_minus_on_android);

        //時間表示のビューの背景
        if (mCheckBoxMusic.isChecked()) {
            mTextViewMusicTime
                    .setBackgroundResource(R.drawable.timer_setting_button_time_base_on_check_android);
        } else {
            mTextViewMusicTime
                    .setBackgroundResource(R.drawable.timer_setting_button_time_base_on_no_check_android);
        }
        if (mCheckBoxLight.isChecked()) {
            mTextViewLightTime
                    .setBackgroundResource(R.drawable.timer_setting_button_time_base_on_check_android);
        } else {
            mTextViewLightTime
                    .setBackgroundResource(R.drawable.timer_setting_button_time_base_on_no_check_android);
        }
    }

    /**
     * Restores the normal, tappable drawables that setDisabledSettingView replaced, with the same
     * display background for both times whatever their check state.
     */
    private void setEnabledSettingView() {

        //チェックボックス
        mCheckBoxMusic.setEnabled(true);
        mCheckBoxMusic.setBackgroundResource(R.drawable.timer_setting_checkbox);
        mCheckBoxLight.setEnabled(true);
        mCheckBoxLight.setBackgroundResource(R.drawable.timer_setting_checkbox);

        //時間変更ボタン
        mButtonMusicPlus.setEnabled(true);
        mButtonMusicPlus.setImageResource(R.drawable.timer_setting_button_plus);
        mButtonMusicMinus.setEnabled(true);
        mButtonMusicMinus.setImageResource(R.drawable.timer_setting_button_minus);
        mButtonLightPlus.setEnabled(true);
        mButtonLightPlus.setImageResource(R.drawable.timer_setting_button_plus);
        mButtonLightMinus.setEnabled(true);
        mButtonLightMinus.setImageResource(R.drawable.timer_setting_button_minus);

        //時間表示のビューの背景
        mTextViewMusicTime
                .setBackgroundResource(R.drawable.timer_setting_button_time_base_off_android);
        mTextViewLightTime
                .setBackgroundResource(R.drawable.timer_setting_button_time_base_off_android);
    }

    private void setDecrementTimer(int musicTime, int lightTime, long afterTime) {
        cancelDecrementTimer();

        // The first run waits afterTime ms, and later runs repeat every minute; a cancelled Timer
        // cannot be reused, so a new one is made each time.
        mTimer = new Timer();
        mTimer.schedule(new DecrementTimerTask(musicTime, lightTime), afterTime,
                DateUtils.MINUTE_IN_MILLIS);
    }

    private void cancelDecrementTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Works out how far into the countdown the timer is. Example: started 150,000 ms ago gives 2
     * whole minutes and 30,000 ms into the third, so fracTime is 60,000 - 30,000 = 30,000; with 60
     * music minutes the display shows 58 and the next tick comes in 30 s, staying in step with the
     * original start.
     */
    private void setDecrementTimerCurrentTime() {

        //設定開始時間から起動時にどれだけ時間がたっているかを計算
        long startTime = Preferences.getLtAlarmStartTime(getActivity());
        long betweenTime = System.currentTimeMillis() - startTime;
        long betweenTimeMinute = (long) (betweenTime / DateUtils.MINUTE_IN_MILLIS);
        long fracTime = (long) DateUtils.MINUTE_IN_MILLIS
                - (betweenTime - betweenTimeMinute * (long) DateUtils.MINUTE_IN_MILLIS);

        int musicTime = mMusicTime;
        int lightTime = mLightTime;
        // Only checked channels lose elapsed minutes; an unchecked one keeps its configured value,
        // and a checked one never goes below 0.
        if (mCheckBoxMusic.isChecked()) {
            musicTime = musicTime - (int) betweenTimeMinute;
            musicTime = musicTime < 0 ? 0 : musicTime;
        }
        if (mCheckBoxLight.isChecked()) {
            lightTime = lightTime - (int) betweenTimeMinute;
            lightTime = lightTime < 0 ? 0 : lightTime;
        }

        setDecrementTimer(musicTime, lightTime, fracTime);
    }

    /**
     * Holds its own remaining minutes, starting from the values it was given, so each new task
     * restarts the count from those values rather than from the fields.
     */
    private class DecrementTimerTask extends TimerTask {

        private int mmMusicTimeLeft; //残時間(分)
        private int mmLightTimeLeft; //残時間(分)

        /**
         * A no-argument Handler binds to the looper of the thread that creates it; the task is
         * built in setDecrementTimer on the UI thread, so posts from the Timer thread reach the
         * views there.
         */
        private Handler mmHandler = new Handler();

        /**
         * Runs on the creating thread, so writing the first values straight to the text views here
         * happens on the UI thread.
         */
        public DecrementTimerTask(int musicTime, int lightTime) { //残時間(分)
            mmMusicTimeLeft = musicTime;
            mmLightTimeLeft = lightTime;

            //初回残り時間の表示
            mTextViewMusicTime.setText(mmMusicTimeLeft + "分");
            mTextViewLightTime.setText(mmLightTimeLeft + "分");
        }

        @Override
        public void run() {
            // UI Threadで表示を更新
            mmHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mCheckBoxMusic.isChecked()) {
                        // Each tick takes one minute off checked channels only and stops at 0, so
                        // a display never shows a negative value.
                        mmMusicTimeLeft--;
                        mmMusicTimeLeft = mmMusicTimeLeft < 0 ? 0 : mmMusicTimeLeft;
                        mTextViewMusicTime.setText(mmMusicTimeLeft + "分");
                    }
                    if (mCheckBoxLight.isChecked()) {
                        mmLightTimeLeft--;
                        mmLightTimeLeft = mmLightTimeLeft < 0 ? 0 : mmLightTimeLeft;
                        mTextViewLightTime.setText(mmLightTimeLeft + "分");
                    }

                    // Once neither alarm's PendingIntent can be found, the whole timer is torn
                    // down, which stops this task and resets the switch, controls and
                    // notification.
                    if (!isSetAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class)
                            && !isSetAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class)) {
                        cancelTimerSettings();
                    }
                }
            });
        }
    }

    private class TimerSwitchChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Threshold of 50: a release at 49 or lower counts as off, 50 or higher as on.
         */
        private static final int HALF_TIMER_SWITCH = TIMER_SWITCH_ON / 2;
        /**
         * Last state the switch acted on, used so repeated releases at the same end do not restart
         * or re-cancel the timer.
         */
        private boolean mmPrevSwitch; //true == on, false == off

        public TimerSwitchChangeListener() {

            //アラームがセットされていたらON
            if (isSetAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class)
                    || isSetAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class)) {
                mmPrevSwitch = true;
            } else {
                mmPrevSwitch = false;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The switch only acts on release; moving the thumb without letting go has no effect
            // because onProgressChanged is empty.
            if (seekBar.getProgress() < HALF_TIMER_SWITCH) {
                actionOff();
            } else {
                actionOn();
            }
        }

        private void actionOn() {

            // The thumb snaps to the on end first and is moved back to off if neither channel is
            // checked, so at least one alarm is always set when the timer starts.
            mTimerSwitch.setProgress(TIMER_SWITCH_ON);

            //チェックが入っているか
            if (!mCheckBoxMusic.isChecked() && !mCheckBoxLight.isChecked()) {
                Toast.makeText(getActivity(),
                        "チェックが入っていないためタイマーをONにできません", Toast.LENGTH_LONG)
                        .show();
                mTimerSwitch.setProgress(TIMER_SWITCH_OFF);
                return;
            }
            // Starts only when the switch was off, or when it was on but both alarms have gone,
            // for example after they fired, so releasing an already running timer at the on end
            // does not reset its start time.
            if (!mmPrevSwitch || (!isSetAlarm(getActivity(), TimerSettingsMusicAlarmReceiver.class)
                    && !isSetAlarm(getActivity(), TimerSettingsLightAlarmReceiver.class))) {
                startTimerSettings();
                mmPrevSwitch = true;
            }
        }

        /**
         * Snaps the thumb to off and cancels only if the switch was on, so releasing an already
         * off switch just re-aligns the thumb.
         */
        private void actionOff() {

            mTimerSwitch.setProgress(TIMER_SWITCH_OFF);
            if (mmPrevSwitch) {
                cancelTimerSettings();
                mmPrevSwitch = false;
            }
        }
    }
}
