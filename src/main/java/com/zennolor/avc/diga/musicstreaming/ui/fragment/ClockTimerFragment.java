/*
 * Shows and edits a speaker's clock-timer settings: five alarm slots, a snooze duration and a
 * sleep timer, all read from and written to the device through McuWrapperManager commands. Loading
 * is a chain: onActivityCreated sends the alarm query, its callback fills the alarm views and
 * sends the snooze query, and that callback sends the sleep query, whose callback closes the
 * progress dialog. User changes go out as set commands, and their callbacks show failures in a
 * dialog. Alarm writes share mSetItem and mOnSetAlarmInfoListener, so one alarm write is expected
 * at a time. Device notifications for single alarms update the cached array and the views while
 * the fragment is registered.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetAlarmInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSleepInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSnoozeInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetIndividualAlarmCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSleepCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSnoozeCommand;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.view.AlarmInfoView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the OK/Cancel dialog listener, so that OK on the load-error dialog can close the
 * screen.
 */
public class ClockTimerFragment extends Fragment
        implements OkCancelDialogFragment.OnOkCancelDialogListener {

    /**
     * Implemented by the host activity to open the editor for a tapped alarm; it always receives a
     * copy of the cached item.
     */
    public interface OnClockTimerListener {
        void onClickAlarmSetting(final AlarmInfoItem alarmInfoItem);
    }

    private OnClockTimerListener mOnClockTimerListener;

    /**
     * Passed to setAlarmInfo by the caller that edits an alarm; it is called once with SUCCESS or
     * FAIL when that write completes, then dropped.
     */
    public interface OnSetAlarmInfoListener {
        void onSetAlarmInfo(final AlarmSettingFragment.SetResult result);
    }

    public final static String ARGUMENT_KEY_PLAYER_ID = "playerId";
    public final static String ARGUMENT_KEY_PLAYER_NAME = "playerName";

    /**
     * Tag of the load-failure dialog; onClickDialogOk checks it so that only this dialog closes
     * the screen.
     */
    private final static String TAG_ALARM_LOAD_ERROR = "alarmLoadError";

    private String mPlayerId;
    /**
     * Index i holds the view for alarm index i (alarm1 to alarm5 map to 0 to 4); the same indexes
     * are used for mAlarmInfoItems and AlarmInfoItem.getAlarmNumber().
     */
    private final List<AlarmInfoView> mAlarmInfoViewList = new ArrayList<>();
    private Spinner mSnoozeDuration;
    private Spinner mSleep;
    private McuWrapperManager mMcuWrapper;
    /**
     * Null until the first alarm query succeeds; every alarm write path returns early while it is
     * null.
     */
    private AlarmInfoItem[] mAlarmInfoItems;
    /**
     * Alarm being written; on success the set-individual-alarm callback stores it in both the
     * array and the view.
     */
    private AlarmInfoItem mSetItem;
    /**
     * Non-null only while a write started by setAlarmInfo is in flight; null means the pending
     * write came from an on/off switch.
     */
    private OnSetAlarmInfoListener mOnSetAlarmInfoListener;
    /**
     * True between onResume and onPause.
     */
    private boolean mIsDisplaying;

    private final AlarmInfoView.AlarmInfoListener mAlarmInfoListener
            = new AlarmInfoView.AlarmInfoListener() {
        // Maps the tapped view's id to an alarm index from 0 to 4 and shows the progress dialog
        // before setOnOff, which either sends the write or closes the dialog again.
        @Override
        public void onClickOnOff(View view, boolean checked) {
            switch (view.getId()) {
                case R.id.alarm1:
                    Funcs.showProgressDialog(getActivity(), 60000L, null);
                    setOnOff(0, checked);
                    break;
                case R.id.alarm2:
                    Funcs.showProgressDialog(getActivity(), 60000L, null);
                    setOnOff(1, checked);
                    break;
                case R.id.alarm3:
                    Funcs.showProgressDialog(getActivity(), 60000L, null);
                    setOnOff(2, checked);
                    break;
                case R.id.alarm4:
                    Funcs.showProgressDialog(getActivity(), 60000L, null);
                    setOnOff(3, checked);
                    break;
                case R.id.alarm5:
                    Funcs.showProgressDialog(getActivity(), 60000L, null);
                    setOnOff(4, checked);
                    break;
                default:
                    break;
            }
        }

        // Hands the host a copy, so edits on the settings screen leave the cached item unchanged
        // until a write succeeds; the loaded array must have at least five items.
        @Override
        public void onClickAlarmInfo(View view) {
            if (mOnClockTimerListener == null || mAlarmInfoItems == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.alarm1:
                    mOnClockTimerListener.onClickAlarmSetting(new AlarmInfoItem(mAlarmInfoItems[0]));
                    break;
                case R.id.alarm2:
                    mOnClockTimerListener.onClickAlarmSetting(new AlarmInfoItem(mAlarmInfoItems[1]));
                    break;
                case R.id.alarm3:
                    mOnClockTimerListener.onClickAlarmSetting(new AlarmInfoItem(mAlarmInfoItems[2]));
                    break;
                case R.id.alarm4:
                    mOnClockTimerListener.onClickAlarmSetting(new AlarmInfoItem(mAlarmInfoItems[3]));
                    break;
                case R.id.alarm5:
                    mOnClockTimerListener.onClickAlarmSetting(new AlarmInfoItem(mAlarmInfoItems[4]));
                    break;
            }
        }
    };

    /**
     * A transport error and any non-zero device status both show the same unavailable message; the
     * spinner keeps the user's choice in either case.
     */
    private final Command.CommandListener<Integer> mOnSetSnoozeListener =
            new Command.CommandListener<Integer>() {
                @Override
                public void onCommandListener(String id, McuControlError result, Integer status) {
                    // Once detached it returns without touching the dialog, since getString and
                    // getFragmentManager need an attached activity.
                    if (getActivity() == null) {
                        return;
                    }
                    Funcs.dismissProgressDialog();
                    if (result != McuControlError.NONE) {
                        OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                getString(R.string.currently_not_available), false).show(
                                getFragmentManager(), null);
                    } else if (status != 0) {
                        OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                getString(R.string.currently_not_available), false).show(
                                getFragmentManager(), null);
                    }
                }
            };

    /**
     * Same handling as the snooze result, applied to the sleep timer.
     */
    private final Command.CommandListener<Integer> mOnSetSleepListener =
            new Command.CommandListener<Integer>() {
                @Override
                public void onCommandListener(String id, McuControlError result, Integer status) {
                    if (getActivity() == null) {
                        return;
                    }
                    Funcs.dismissProgressDialog();
                    if (result != McuControlError.NONE) {
                        OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                getString(R.string.currently_not_available), false).show(
                                getFragmentManager(), null);
                    } else if (status != 0) {
                        OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                getString(R.string.currently_not_available), false).show(
                                getFragmentManager(), null);
                    }
                }
            };

    /**
     * Second step of the load chain. A transport error ends the chain and closes the dialog; a
     * null wrapper means onDestroy has already run.
     */
    private final Command.CommandListener<Integer> mOnGetSnoozeInfoListener =
            new Command.CommandListener<Integer>() {
                @Override
                public void onCommandListener(String id, McuControlError result, Integer status) {
                    if (result != McuControlError.NONE) {
                        Funcs.dismissProgressDialog();
                        return;
                    }
                    if (mMcuWrapper == null) {
                        Funcs.dismissProgressDialog();
                        return;
                    }
                    // The status is used directly as the spinner position, which equals the snooze
                    // minutes (0 = off, up to 30). A changed position arms the skip-once check so
                    // the resulting selection callback sends nothing.
                    if (status != mSnoozeDuration.getSelectedItemPosition()) {
                        // Setting the same position fires no selection callback, so arming only on
                        // a change keeps an unused flag from swallowing the user's next pick.
                        mSnoozeDuration.setFocusable(false);
                    }
                    mSnoozeDuration.setSelection(status);

                    // Continues the chain; the dialog stays open until the sleep result arrives.
                    mMcuWrapper.sendCommand(new GetSleepInfoCommand(mPlayerId,
                            mOnGetSleepInfoListener));
                }
            };

    /**
     * Last step of the load chain. Status is the sleep spinner position from 0 to 4 (off, 30, 60,
     * 90, 120 minutes), and it is armed like the snooze spinner so that setting it sends no
     * SetSleepCommand.
     */
    private final Command.CommandListener<Integer> mOnGetSleepInfoListener =
            new Command.CommandListener<Integer>() {
                @Override
                public void onCommandListener(String id, McuControlError result, Integer status) {
                    if (result != McuControlError.NONE) {
                        Funcs.dismissProgressDialog();
                        return;
                    }
                    if (status != mSleep.getSelectedItemPosition()) {
                        mSleep.setFocusable(false);
                    }
                    mSleep.setSelection(status);
                    // The only place where a successful load closes the dialog.
                    Funcs.dismissProgressDialog();
                }
            };

    /**
     * First step of the load chain. On failure it shows the load-error dialog under
     * TAG_ALARM_LOAD_ERROR, so OK returns to the previous screen.
     */
    private final Command.CommandListener<AlarmInfoStatus> mOnGetAlarmInfoListener =
            new Command.CommandListener<AlarmInfoStatus>() {
                @Override
                public void onCommandListener(
                        String playerId, McuControlError result, AlarmInfoStatus status) {

                    if (getActivity() == null) {
                        return;
                    }

                    if (result != McuControlError.NONE) {
                        Funcs.dismissProgressDialog();
                        OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                getString(R.string.alarm_load_error), false).show(
                                getFragmentManager(), TAG_ALARM_LOAD_ERROR);
                        return;
                    }

                    if (mMcuWrapper == null) {
                        Funcs.dismissProgressDialog();
                        return;
                    }

                    // The array is stored as received; views are filled only up to the smaller of
                    // its length and the five views.
                    mAlarmInfoItems = status.getAlarmInfoItem();
                    for (int i = 0; i < mAlarmInfoItems.length; i++) {
                        if (i >= mAlarmInfoViewList.size()) {
                            break;
                        }
                        mAlarmInfoViewList.get(i).setAlarmInfo(mAlarmInfoItems[i]);
                    }

                    mMcuWrapper.sendCommand(new GetSnoozeInfoCommand(mPlayerId,
                            mOnGetSnoozeInfoListener));
                }
            };

    /**
     * Handles both write paths. With mOnSetAlarmInfoListener set, the result goes to that listener
     * and the dialog is left to it. Without it (an on/off switch), this callback closes the
     * dialog. On failure it inverts the requested enable flag, redraws that alarm and shows the
     * unavailable message.
     */
    private final Command.CommandListener<Integer> mOnSetIndividualAlarmListener =
            new Command.CommandListener<Integer>() {
                @Override
                public void onCommandListener(String id, McuControlError result, Integer status) {
                    if (getActivity() == null) {
                        mOnSetAlarmInfoListener = null;
                        return;
                    }

                    if (mOnSetAlarmInfoListener == null) {
                        Funcs.dismissProgressDialog();
                    }

                    if (result != McuControlError.NONE) {
                        if (mOnSetAlarmInfoListener != null) {
                            mOnSetAlarmInfoListener.onSetAlarmInfo(
                                    AlarmSettingFragment.SetResult.FAIL);
                        } else {
                            // Example: turning on the third switch (index 2) sends a copy with
                            // enable true; on failure the copy becomes false again, replaces index
                            // 2 and the switch redraws as off.
                            mSetItem.setEnable(!mSetItem.isEnable());
                            mAlarmInfoItems[mSetItem.getAlarmNumber()] = mSetItem;
                            mAlarmInfoViewList.get(mSetItem.getAlarmNumber()).setAlarmInfo(
                                    mSetItem);
                            OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                    getString(R.string.currently_not_available), false).show(
                                    getFragmentManager(), null);
                        }
                    } else if (status != 0) {
                        if (mOnSetAlarmInfoListener != null) {
                            mOnSetAlarmInfoListener.onSetAlarmInfo(AlarmSettingFragment.SetResult
                                    .FAIL);
                        } else {
                            mSetItem.setEnable(!mSetItem.isEnable());
                            mAlarmInfoItems[mSetItem.getAlarmNumber()] = mSetItem;
                            mAlarmInfoViewList.get(mSetItem.getAlarmNumber()).setAlarmInfo(
                                    mSetItem);
                            OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                                    getString(R.string.currently_not_available), false).show(
                                    getFragmentManager(), null);
                        }
                    } else {
                        // Success is the only case where the cached item becomes the requested
                        // one.
                        mAlarmInfoItems[mSetItem.getAlarmNumber()] = mSetItem;
                        mAlarmInfoViewList.get(mSetItem.getAlarmNumber()).setAlarmInfo(mSetItem);
                        if (mOnSetAlarmInfoListener != null) {
                            mOnSetAlarmInfoListener.onSetAlarmInfo(
                                    AlarmSettingFragment.SetResult.SUCCESS);
                        }
                    }
                    // Cleared after every result, so that a later switch toggle is not reported to
                    // a stale listener.
                    mOnSetAlarmInfoListener = null;
                }
            };

    /**
     * Only single-alarm notifications are used; this screen ignores the other events.
     */
    private final IMcuWrapperNotifyListener mIMcuWrapperNotifyListener
            = new IMcuWrapperNotifyListener() {
        @Override
        public void onLrModeChanged(
                String uuid, McuControlInterface.SpeakerChannelMode lrMode) {

        }

        @Override
        public void onNotifyKeyPressed(String playerId, int keyCode, int eventType) {

        }

        @Override
        public void onNotifyLatestStatus(String uuid, LatestStatus status) {

        }

        @Override
        public void onPairingStatus(String uuid, int status) {

        }

        @Override
        public void onNotifySurroundSetting(String uuid, SurroundSettingStatus status) {

        }

        @Override
        public void onNotifySoundStatus(String uuid, SoundStatus status) {

        }

        @Override
        public void onSetWirelessSpeaker(String id, int status) {

        }

        @Override
        public void onNotifyIndividualAlarm(String uuid, AlarmInfoItem alarmInfoItem) {
            // Ignores other players and anything that arrives before the first load; the alarm
            // number indexes both the array and the view list.
            if (mAlarmInfoItems == null || !mPlayerId.equals(uuid)) {
                return;
            }
            int num = alarmInfoItem.getAlarmNumber();
            mAlarmInfoItems[num] = alarmInfoItem;
            mAlarmInfoViewList.get(num).setAlarmInfo(mAlarmInfoItems[num]);
        }

        @Override
        public void onNotifyTocInfoChange(String playerId, int majorVersion, int minorVersion) {

        }
    };

    /**
     * The host is optional as a listener; without it, tapping an alarm does nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClockTimerListener) {
            mOnClockTimerListener = (OnClockTimerListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore from saved state nothing is set up: mPlayerId and mMcuWrapper stay null and
        // no notify listener is registered. Otherwise the listener registered below stays in place
        // until onDestroy.
        if (savedInstanceState != null) {
            return;
        }

        Bundle args = getArguments();
        mPlayerId = args.getString(ARGUMENT_KEY_PLAYER_ID);

        mMcuWrapper = McuWrapperManager.getInstance();
        mMcuWrapper.addMcuControlNotifyListener(mIMcuWrapperNotifyListener);

        AllPlayUtil.setClock(mPlayerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Matches onCreate: a restored instance gets no view.
        if (savedInstanceState != null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_clock_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView returned no view in this case, so there is nothing to wire.
        if (savedInstanceState != null) {
            return;
        }

        // 戻るボタン
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a SpeakerSettingsActivity for this cast.
                SpeakerSettingsActivity activity = ((SpeakerSettingsActivity) getActivity());
                activity.closeFragment();
            }
        });

        Bundle args = getArguments();
        String name = args.getString(ARGUMENT_KEY_PLAYER_NAME);
        // スピーカー名前
        TextView speakerName = (TextView) view.findViewById(R.id.speaker_name);
        speakerName.setText(name);
        // スピーカーアイコン
        AllPlaySpeakerImageView speakerIcon = (AllPlaySpeakerImageView) view.findViewById(R.id
                .speaker_icon);
        speakerIcon.setPlayerId(mPlayerId);

        // The add order fixes the index, alarm1 at 0 through alarm5 at 4, matching the ids used in
        // mAlarmInfoListener.
        mAlarmInfoViewList.add((AlarmInfoView) view.findViewById(R.id.alarm1));
        mAlarmInfoViewList.add((AlarmInfoView) view.findViewById(R.id.alarm2));
        mAlarmInfoViewList.add((AlarmInfoView) view.findViewById(R.id.alarm3));
        mAlarmInfoViewList.add((AlarmInfoView) view.findViewById(R.id.alarm4));
        mAlarmInfoViewList.add((AlarmInfoView) view.findViewById(R.id.alarm5));

        mSnoozeDuration = (Spinner) view.findViewById(R.id.snooze_duration_spinner);
        mSnoozeDuration.setAdapter(createSnoozeDurationAdapter());
        mSleep = (Spinner) view.findViewById(R.id.sleep_spinner);
        mSleep.setAdapter(createSleepAdapter());

        for (AlarmInfoView alarmInfoView : mAlarmInfoViewList) {
            alarmInfoView.setAlarmInfoListener(mAlarmInfoListener);
        }

        // Focusable serves as a skip-once flag. While it is false the callback only re-arms it, so
        // selections made by code send nothing. User picks send the selected position as the
        // snooze value.
        mSnoozeDuration.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                               long l) {
                        if (!mSnoozeDuration.isFocusable()) {
                            mSnoozeDuration.setFocusable(true);
                            return;
                        }

                        Funcs.showProgressDialog(getActivity(), 60000L, null);
                        mMcuWrapper.sendCommand(new SetSnoozeCommand(mPlayerId,
                                mOnSetSnoozeListener, mSnoozeDuration.getSelectedItemPosition()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
        // Same skip-once scheme as the snooze spinner; the position from 0 to 4 is sent as the
        // sleep value.
        mSleep.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                               long l) {
                        if (!mSleep.isFocusable()) {
                            mSleep.setFocusable(true);
                            return;
                        }

                        Funcs.showProgressDialog(getActivity(), 60000L, null);
                        mMcuWrapper.sendCommand(new SetSleepCommand(mPlayerId,
                                mOnSetSleepListener, mSleep.getSelectedItemPosition()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
        // Arms both skip flags so that the selection callback a Spinner delivers after its first
        // layout sends no command.
        mSnoozeDuration.setFocusable(false);
        mSleep.setFocusable(false);
    }

    /**
     * スヌーズ時間のAdapterを生成します。
     *
     * @return スヌーズ時間のAdapter
     */
    private ArrayAdapter<String> createSnoozeDurationAdapter() {
        // Position equals minutes: 0 shows off, 1 uses the singular unit and 2 to 30 use the
        // plural one, so position 5 reads "5" followed by the minutes string.
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_item_clock_timer);
        // There are 31 entries so that positions 0 to 30 line up with the snooze status used
        // directly as a position.
        for (int i = 0; i < 31; i++) {
            String item;
            if (i == 0) {
                item = getResources().getString(R.string.alarm_off);
            } else if (i == 1) {
                item = i + " " + getResources().getString(R.string.minute);
            } else {
                item = i + " " + getResources().getString(R.string.minutes);
            }
            adapter.add(item);
        }
        return adapter;
    }

    /**
     * スリープ時間（Sleep Timer）のAdapterを生成します。
     *
     * @return スリープ時間のAdapter
     */
    private ArrayAdapter<String> createSleepAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_item_clock_timer);
        for (int i = 0; i < 5; i++) {
            String item;
            if (i == 0) {
                item = getResources().getString(R.string.alarm_off);
            } else {
                // Entries go in 30-minute steps: position i shows 30*i minutes, so 3 shows 90.
                // SetSleepCommand receives the position, not the minutes.
                item = 30 * i + " " + getResources().getString(R.string.minutes);
            }
            adapter.add(item);
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        // Starts the load chain once the activity exists, so the progress dialog and the callbacks
        // have an activity. Restored instances skip it because they never got a wrapper.
        Funcs.showProgressDialog(getActivity(), 60000L, null);
        mMcuWrapper.sendCommand(new GetAlarmInfoCommand(mPlayerId, mOnGetAlarmInfoListener));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by onClickDialogOk so the back stack is popped only while resumed.
        mIsDisplaying = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsDisplaying = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog still open from a pending command so it does not outlive the view.
        Funcs.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the wrapper stops the load chain at its next step, because those callbacks check
        // for null.
        if (mMcuWrapper != null) {
            mMcuWrapper.removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mMcuWrapper = null;
        }
    }

    /**
     * Sends an edited alarm for the current player and is ignored until alarms are loaded. It
     * opens no progress dialog, and the callback leaves any open one to the listener, which is
     * called once and then released. It needs mMcuWrapper, which a restored instance does not
     * have.
     */
    public void setAlarmInfo(final AlarmInfoItem alarm, final OnSetAlarmInfoListener onSetAlarmInfoListener) {
        if (mAlarmInfoItems == null) {
            return;
        }
        mSetItem = alarm;
        mOnSetAlarmInfoListener = onSetAlarmInfoListener;
        mMcuWrapper.sendCommand(
                new SetIndividualAlarmCommand(mPlayerId, mOnSetIndividualAlarmListener, mSetItem)
        );
    }

    /**
     * Reports whether another alarm starts at the same hour and minute and shares at least one
     * enable-flag bit; the item's own number is skipped, so an alarm never clashes with itself,
     * and the other alarms' on/off state is not checked. Example: flags 0b0110 and 0b0100 share
     * 0b0100 and give true when the times match, while 0b0001 and 0b0110 give 0 and are skipped.
     */
    public boolean isRepeatAlarm(final AlarmInfoItem alarmInfoItem) {
        if (mAlarmInfoItems == null) {
            return false;
        }
        for (final AlarmInfoItem item : mAlarmInfoItems) {
            if (item.getAlarmNumber() == alarmInfoItem.getAlarmNumber()) {
                continue;
            }
            if (item.getStartHours() != alarmInfoItem.getStartHours()) {
                continue;
            }
            if (item.getStartMinutes() != alarmInfoItem.getStartMinutes()) {
                continue;
            }
            if ((item.getAlarmEnableFlags() & alarmInfoItem.getAlarmEnableFlags()) <= 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    private void setOnOff(final int number, final boolean checked) {
        if (mAlarmInfoItems == null) {
            return;
        }
        // Works on a copy, so the cached item changes only after the device accepts the write.
        final AlarmInfoItem alarmInfoItem = mAlarmInfoItems[number];
        mSetItem = new AlarmInfoItem(alarmInfoItem);
        // An alarm with no enable-flag bits is not sent: the view is redrawn from the unchanged
        // copy, which resets the switch, and the day_is_not_set message replaces the progress
        // dialog.
        if (mSetItem.getAlarmEnableFlags() == 0) {
            mAlarmInfoViewList.get(number).setAlarmInfo(mSetItem);
            Funcs.dismissProgressDialog();
            OkCancelDialogFragment.newInstance(ClockTimerFragment.this,
                    getString(R.string.day_is_not_set), false).show(
                    getFragmentManager(), null);
        } else {
            mSetItem.setEnable(checked);
            mMcuWrapper.sendCommand(
                    new SetIndividualAlarmCommand(mPlayerId, mOnSetIndividualAlarmListener,
                            mSetItem)
            );
        }
    }

    @Override
    public void onClickDialogOk(String tag) {
        // Only the alarm-load error closes the screen; OK on other dialogs just dismisses them.
        if (tag.equals(TAG_ALARM_LOAD_ERROR)) {
            if (mIsDisplaying) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Nothing is undone on cancel.
     */
    @Override
    public void onClickDialogCancel(String tag) {
    }
}
