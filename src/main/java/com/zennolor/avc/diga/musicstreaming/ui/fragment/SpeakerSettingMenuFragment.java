/*
 * Shows and edits the settings of one speaker. It resolves the target player from the fragment
 * arguments, asks the MCU wrapper which functions that device supports, reveals only the matching
 * setting rows, and then fetches each row's current value with an asynchronous command. Replies
 * arrive in the CommandListener fields, which match them against the ids held in the CalledId
 * object, update checkboxes, seek bars and labels, and on failure roll the UI back and show a
 * "currently not available" dialog. Sound status notifications, zone changes and battery callbacks
 * keep the screen in step afterwards; most of these listeners are added in onResume and removed in
 * onPause, and the battery listener is added in onCreateView and removed in onDestroyView. A
 * two-finger horizontal swipe asks the hosting SpeakerSettingsActivity for the next or previous
 * speaker, and a tap within one second of the last accepted tap writes nothing.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.CheckLrModePolling;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetBGMModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetBatteryStandbyCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetClearModeDialogCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetDBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetEqOnCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunction2Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetPresetEQCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSpeakerChannelCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSurroundCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetTrebleCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetWallMountCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetBGMModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetBatteryStandbyCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetClearModeDialogCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetDBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetEqOnCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetPresetEQCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSpeakerChannelCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSurroundCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetTrebleCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetWallMountCommand;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SpeakerSettingAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SpeakerSettingMenuAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.BGMModeDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.EditTextDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.EqDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.PresetEQDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.SelectSpeakerIconColorDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.SurroundSettingAddSpeakerDialog;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.WallMountDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AutoshrinkTextView;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus2;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.HomeTheaterChannel;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.RemoteOnboardingStatus;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements many dialog callback interfaces so the dialogs created here, with this fragment
 * passed to newInstance, report their choices back to the methods below. The host must implement
 * OnSpeakerSettingMenuListener, because onAttach casts to it. It must also be a
 * SpeakerSettingsActivity, because the back button, the swipe handler and updateSpeakerItem cast
 * getActivity() to that class.
 */
public class SpeakerSettingMenuFragment extends Fragment implements
		EditTextDialogFragment.OnEditTextDialogListener,
		View.OnClickListener, SpeakerLrSettingDialogFragment.OnLrSettingDialogListener,
		SpeakerLrMonoSettingDialogFragment.OnLrMonoSettingDialogListener,
		View.OnTouchListener, PresetEQDialogFragment.OnPresetEQDialogListener,
		SeekBar.OnSeekBarChangeListener,
		WallMountDialogFragment.OnWallMountDialogListener,
		BGMModeDialogFragment.OnBGMModeDialogListener,
		SelectSpeakerIconColorDialogFragment.OnSelectSpeakerIconColorDialogListener {

	private static final String TAG = SpeakerSettingMenuFragment.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Fragment-manager tag under which the surround add-speaker dialog is shown from the
	 * surround_info row.
	 */
	private static final String TAG_ADD_SURROUND_SPEAKER = "AddSurroundSpeaker";

	public static final String ARGUMENT_KEY_PLAYER_ID = "playerId";
	public static final String ARGUMENT_KEY_STATE = "state";
	private static final String DEVICE_NAME_EDIT_DIALOG = "DeviceNameEditDialog";
	private static final String TAG_LR_SETTING_DIALOG = "lrSettingDialog";
	private static final String TAG_LR_MONO_SETTING_DIALOG = "lrMonoSettingDialog";
	private static final String PRESET_EQ_DIALOG = "PresetEQDialog";
	private static final String WALL_MOUNT_DIALOG = "WallMountDialog";
	private static final String BGM_MODE_DIALOG = "BGMModeDialog";
	private static final String DEVICE_ICON_COLOR_EDIT_DIALOG = "DeviceIconColorEditDialog";
	/**
	 * Argument key for the index into the speaker list; a negative value (newInstance(String)
	 * stores -1) means the player is looked up by the id stored under SPEAKER_ID_KEY instead.
	 */
	private static final String SPEAKER_POSITION_KEY = "speaker_position_key";
	private static final String SPEAKER_ID_KEY = "speaker_id_key";
	/**
	 * Interval in milliseconds passed to every CheckLrModePolling command, both in the start and
	 * in the stop variant.
	 */
	private static final int LR_MODE_POLLING_INTERVAL = 5000;

	private PlayerManager mPlayerManager = null;
	private OnSpeakerSettingMenuListener mOnSpeakerSettingMenuListener;
	private TextView mTitleText;
	private ImageView mDeviceIconColor;
	private ImageView mSpeakerImage;
	private LinearLayout mDeviceNameLayout;
	private TextView mDeviceNameText;
	private LinearLayout mBatteryLayout;
	private TextView mBatteryAdaptor;
	private ImageView mBatteryImage;
	private Timer mDisconnectionTimer;
	/**
	 * Becomes true once checkDisconnectionPlayer has seen the current player vanish, so further
	 * zone callbacks do not schedule a second timer; it is reset in onResume, when the player
	 * reappears, and when the delayed recheck finds it again.
	 */
	private boolean mDisconnection = false;
	private LinearLayout mStandbyLayout;
	private CheckBox mStandbyCheckBox;
	private LinearLayout mChannelLayout;
	private TextView mChannelText;
	private RelativeLayout mEqualizerLayout;
	private RelativeLayout mAlarmLayout;
	private AllPlaySpeakerImageView mIcon;

	private Handler mHandler;
	private McuWrapperManager mMcuControlWrapper = null;
	private String mPlayerId;
	/**
	 * Half of the bass/treble join: holds INVALID_EQ_VALUE until the GetBass reply arrives, and
	 * the EQ dialog opens only once both this and mTrebleValue hold real values.
	 */
	private int mBassValue = Integer.MAX_VALUE;
	private int mTrebleValue = Integer.MAX_VALUE;
	private EqDialogFragment mEqDialog;
	private Thread mAllPlayRefreshThread = null;
	private final CalledId mCalledId = new CalledId();
	private ArrayAdapter<String> mMenuAdapter = null;
	private SpeakerSettingAdapter mSpeakerAdapter = null;
	/**
	 * Sentinel meaning that no reply has been stored yet; it must stay outside the range of real
	 * bass and treble values or the join would open the dialog too early.
	 */
	private static final int INVALID_EQ_VALUE = Integer.MAX_VALUE;
	/**
	 * Preset EQ codes as exchanged with the device; only PRESET_EQ_MANUAL unlocks the bass and
	 * treble seek bars in setPresetText.
	 */
	private static final int PRESET_EQ_FLAT = 0;
	private static final int PRESET_EQ_HEAVY = 1;
	private static final int PRESET_EQ_SOFT = 2;
	private static final int PRESET_EQ_CLEAR = 3;
	private static final int PRESET_EQ_VOCAL = 4;
	private static final int PRESET_EQ_MANUAL = 5;
	private static final int SURROUND_SETTING_VALUE = 4;
	/**
	 * Mode codes shared by the wall mount and BGM mode labels; setWallMountText and setBGMModeText
	 * leave the label untouched for any other value.
	 */
	private static final int SETTING_OFF = 0;
	private static final int SETTING_MODE1 = 1;
	private static final int SETTING_MODE2 = 2;
	/**
	 * On/off values compared directly with the integers the device returns for surround, D bass,
	 * clear mode dialog and battery standby.
	 */
	private static final int SELECTED_OFF = 0;
	private static final int SELECTED_ON = 1;
	/**
	 * Throttle window in milliseconds for oneClickEvent; clicks closer together than this are not
	 * treated as new actions.
	 */
	private static final long STAND_TIME = 1000;

	private RelativeLayout mSurroundSettingLayout;
	private RelativeLayout mSurroundLayout;
	private LinearLayout mClearDialogLayout;
	private TextView mClearDialogTitle;
	private CheckBox mClearDialogCheckBox;
	private RelativeLayout mDBassLayout;
	private CheckBox mDBassCheckBox;
	/**
	 * Last known clear-mode-dialog state (SELECTED_ON or SELECTED_OFF); it is written before a set
	 * command is sent, so the set listener can flip it back when the command fails.
	 */
	private int mSelectedMode = SELECTED_OFF;
	private LinearLayout mPresetEQLayout;
	private TextView mPresetEQText;
	private LinearLayout mBassTrebleLayout;
	private SeekBar mBassSeekBar;
	private TextView mBassTitle;
	private TextView mTrebleTitle;
	private SeekBar mTrebleSeekBar;
	/**
	 * Preset chosen in the preset dialog or read from the device; it is sent by the set chain and
	 * shown by setPresetText, and it is forced to PRESET_EQ_MANUAL when the device reports manual
	 * EQ on.
	 */
	private int mPresetEq = PRESET_EQ_MANUAL;
	/**
	 * Static, so one throttle timestamp is shared by every instance of this fragment, including
	 * the next one opened by a swipe.
	 */
	private static long mClickTime = 0;
	/**
	 * Capability flags from the first function query; the click handlers, the LR dialog listeners
	 * and onNotifySoundStatus read them to decide which rows may be touched.
	 */
	private GetFunctionStatus mStatus;
	/**
	 * Capability flags from the second function query, which is only made when the first reports
	 * the reserve B0 flag; it stays null otherwise.
	 */
	private GetFunctionStatus2 mStatus2;
	private LinearLayout mSurroundMainLayout;
	private CheckBox mSurroundCheckBox;
	private int mSelectedSurroundMode = 0;
	private int mSelectedDBassMode = 0;
	private LinearLayout mWallMountLayout;
	private TextView mWallMountText;
	private LinearLayout mBGMModeLayout;
	private TextView mBGMModeText;
	private int mSelectedWallMountMode = 0;
	private final DeviceManager mDeviceManager = DeviceManager.getInstance();
	/**
	 * Number of fingers that the swipe gesture in onTouch requires.
	 */
	private int pointCount = 2;
	/**
	 * 1 while a two-finger swipe is being tracked; ACTION_DOWN resets it to 0 so a single-finger
	 * touch can never trigger a speaker change.
	 */
	private int mChangeSpeakerMode = 0;
	/**
	 * Drawable id of the model picture, saved by showSpeakerImage and passed to the hint screen;
	 * it stays 0 until the model lookup succeeds.
	 */
	private int mModelImage;
	private float mPositionX;
	private float mStartPointX;
	private boolean mIsEqOn;
	/**
	 * True while a bass or treble set command sent during a drag is waiting for its reply, so
	 * onProgressChanged keeps at most one such command in flight.
	 */
	private boolean mIsSendCommand;
	private int mSelectedStandbyMode = 0;
	private AutoshrinkTextView mTextFirmWareVersion;
	private TextView mTextIpAddress;
	private TextView mTextMacAddress;
	private TextView mTextWiFiSignalStrength;
	private TextView mTitleNetwork;
	private TextView mTextNetwork;
	private TextView mTextTitleWiFiSignalStrength;
	/**
	 * Width of the root view, measured once on the first layout; onCreateAnimator uses it as the
	 * slide distance and sees 0 if it runs before that layout.
	 */
	private int mContainerWidth;
	/**
	 * Address shown in the connection row and opened in a browser when that row is tapped; an
	 * empty value disables the tap.
	 */
	private String mIpAddress;
	private AllPlayMcuDeviceManager mAllPlayMcuDeviceManager;
	/**
	 * Player resolved in onCreateView; battery, channel, disconnection and detail-info logic all
	 * key on its id.
	 */
	private Player mCurrentPlayer;
	/**
	 * Player the edit actions act on; it is set by showSpeakerMenu and stays null if that method
	 * never receives a player.
	 */
	private Player mEditPlayer;

	/**
	 * Each callback acts only while the battery row is visible and only for the device whose id
	 * equals the current player's id, so updates for other speakers are dropped.
	 */
	private final AllPlayMcuDeviceManager.UpdateBatteryListener mUpdateBatteryListener = new AllPlayMcuDeviceManager.UpdateBatteryListener() {
		@Override
		public void onUpdateDeviceBattery(Device device, boolean onBatteryPower, int chargeLevel) {
			if (mBatteryLayout.getVisibility() == View.VISIBLE) {
				if (mCurrentPlayer != null) {
					if (device != null && mCurrentPlayer.getID().equals(device.getID())) {
						showBatteryStatus(onBatteryPower, chargeLevel);
					}
				}
			}
		}

		@Override
		public void changeBatteryIcon(Device device) {
			if (mBatteryLayout.getVisibility() == View.VISIBLE) {
				if (mCurrentPlayer != null) {
					if (device != null && mCurrentPlayer.getID().equals(device.getID())) {
						if (mBatteryImage.getVisibility() == View.VISIBLE) {
							mBatteryImage.setVisibility(View.GONE);
							mBatteryAdaptor.setVisibility(View.VISIBLE);
						} else if (mBatteryAdaptor.getVisibility() == View.GONE) {
							mBatteryAdaptor.setVisibility(View.VISIBLE);
						}
						mBatteryAdaptor.setText(R.string.no_information);
					}

				}
			}
		}

		@Override
		public void startCheckDeviceBattery(Device device) {
			if (mBatteryLayout.getVisibility() == View.VISIBLE) {
				if (mCurrentPlayer != null) {
					if (device != null && mCurrentPlayer.getID().equals(device.getID())) {
						boolean onBatteryPower = device.onBatteryPower();
						int chargeLevel = device.getChargeLevel();
						showBatteryStatus(onBatteryPower, chargeLevel);
					}
				}
			}
		}

	};


	/**
	 * Handles the battery standby reply requested by getBatteryStandbyStates.
	 */
	private final Command.CommandListener<Integer> mOnGetStandbyListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			// Only the reply for the id recorded in mCalledId.getStandby is accepted; clearing the
			// field afterwards drops duplicates and lets the other get listeners dismiss the
			// progress dialog.
			if (mCalledId.getStandby == null || !mCalledId.getStandby.equals(playerId)) {
				return;
			}
			mCalledId.getStandby = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			if (playerId != null && playerId.equals(mPlayerId)) {
				// Brings the checkbox and the cached mode in line with the device. If the cache
				// differs, the reply wins; if the cache already matches but the checkbox was
				// toggled by a click in the meantime, the checkbox is forced back. For example,
				// cache 1, checkbox unchecked and reply 1 takes the last branch and checks the box
				// again.
				if (mSelectedStandbyMode != response) {
					if (response == SELECTED_ON) {
						mStandbyCheckBox.setChecked(true);
					} else {
						mStandbyCheckBox.setChecked(false);
					}
					mSelectedStandbyMode = response;
				} else if (mStandbyCheckBox.isChecked()
					&& response == SELECTED_OFF) {
					mStandbyCheckBox.setChecked(false);
					mSelectedStandbyMode = SELECTED_OFF;
				} else if (!mStandbyCheckBox.isChecked() && response == SELECTED_ON) {
					mStandbyCheckBox.setChecked(true);
					mSelectedStandbyMode = SELECTED_ON;
				}
			}

			Funcs.dismissProgressDialog();

		}
	};

	/**
	 * Reply to SetBatteryStandbyCommand. actionConnectStandby stored the requested mode before
	 * sending, so on error the checkbox and cache are flipped back to the previous state before
	 * the dialog is shown.
	 */
	private final Command.CommandListener<Integer> mOnSetStandbyListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				if (mSelectedStandbyMode == SELECTED_ON) {
					mStandbyCheckBox.setChecked(false);
					mSelectedStandbyMode = SELECTED_OFF;
				} else {
					mStandbyCheckBox.setChecked(true);
					mSelectedStandbyMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
			Funcs.dismissProgressDialog();

		}
	};

	/**
	 * First step of the preset EQ read: stores the preset code and then asks whether manual EQ is
	 * on, because a manual flag overrides the stored preset in mOnGetEqManualListener.
	 */
	private final Command.CommandListener<Integer> mOnGetPresetEQListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;

			}

			if (playerId != null && playerId.equals(mPlayerId)) {
				// A 60-second progress dialog is shown again while the chained GetEqOnCommand is
				// outstanding; mOnGetEqManualListener dismisses it.
				Funcs.showProgressDialog(getActivity(), 60000, null);
				mPresetEq = response;
				mMcuControlWrapper.sendCommand(new GetEqOnCommand(mPlayerId, mOnGetEqManualListener));
			}
		}
	};

	/**
	 * Last step of the preset write chain (SetEqOn, then SetPresetEQ); on success the label and
	 * seek bar enablement follow the mPresetEq value chosen in the dialog.
	 */
	private final Command.CommandListener<Integer> mOnSetPresetEQListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			setPresetText(mPresetEq);

		}
	};

	/**
	 * Bass reply for the seek bar row. The device value is shifted by +4 to give the seek bar
	 * progress, so -4 shows as 0 and 0 shows as 4; onProgressChanged and onStopTrackingTouch
	 * subtract 4 again.
	 */
	private final Command.CommandListener<Integer> mOnGetSurroundBassListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			if (playerId != null && playerId.equals(mPlayerId)) {
				mBassSeekBar.setProgress(response + 4);
			}
		}
	};

	/**
	 * Reply to a bass set command sent while dragging; clearing mIsSendCommand before the error
	 * check lets the next progress change send again even after a failure.
	 */
	private final Command.CommandListener<Integer> mOnSetSurroundBassListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (getActivity() == null) {
				return;
			}
			mIsSendCommand = false;
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
		}
	};

	/**
	 * Treble counterpart of the bass reply handler, with the same +4 shift from device value to
	 * seek bar progress.
	 */
	private final Command.CommandListener<Integer> mOnGetSurroundTrebleListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			if (playerId != null && playerId.equals(mPlayerId)) {
				mTrebleSeekBar.setProgress(response + 4);
			}
		}
	};

	/**
	 * Treble counterpart of the bass set reply; it shares the single mIsSendCommand flag with
	 * bass.
	 */
	private final Command.CommandListener<Integer> mOnSetSurroundTrebleListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (getActivity() == null) {
				return;
			}
			mIsSendCommand = false;
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
		}
	};

	/**
	 * Treble half of the EQ dialog join started by the equalizer row.
	 */
	private final Command.CommandListener<Integer> mOnGetTrebleListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (mCalledId.getTreble == null || !mCalledId.getTreble.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getTreble = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			mTrebleValue = response;
			// Whichever of the bass and treble replies arrives second opens the dialog. For
			// example, if bass 2 arrived first, mBassValue is 2 here and the dialog gets bassValue
			// 2, the treble just received, and the EQ-enable flag from mOnGetEqListener.
			if (mBassValue != INVALID_EQ_VALUE) {
				mEqDialog = EqDialogFragment.newInstance(SpeakerSettingMenuFragment.this, mEditPlayer);
				Bundle bundle = new Bundle();
				bundle.putInt("bassValue", mBassValue);
				bundle.putInt("trebleValue", mTrebleValue);
				bundle.putBoolean("eqEnable", mIsEqOn);
				mEqDialog.setArguments(bundle);
				if (getFragmentManager() != null) {
					mEqDialog.show(getFragmentManager(), null);
				}

				Funcs.dismissProgressDialog();

				// Both halves are reset to the sentinel so the next tap on the row starts a fresh
				// join instead of reusing old values.
				mBassValue = INVALID_EQ_VALUE;
				mTrebleValue = INVALID_EQ_VALUE;
			}

		}
	};

	/**
	 * Stores the EQ-enable flag that the bass/treble join writes into the dialog arguments; it
	 * does not open anything itself.
	 */
	private final Command.CommandListener<Boolean> mOnGetEqListener = new Command.CommandListener<Boolean>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Boolean response) {
			if (mCalledId.getEqOn == null || !mCalledId.getEqOn.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getEqOn = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			mIsEqOn = response;
		}
	};

	/**
	 * First step of the preset write chain. On success it sends SetPresetEQ with the preset stored
	 * in onClickPresetEQDialog, and mOnSetPresetEQListener finishes the chain.
	 */
	private final Command.CommandListener<Boolean> mOnSetEqListener = new Command.CommandListener<Boolean>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Boolean response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			} else {
				Funcs.showProgressDialog(getActivity(), 60000, null);
				McuWrapperManager.getInstance().sendCommand(new SetPresetEQCommand(mPlayerId, mOnSetPresetEQListener, mPresetEq));
			}
		}
	};

	/**
	 * Ends the read chain from mOnGetPresetEQListener: a true reply means manual EQ, which
	 * overrides the stored preset. For example, preset 2 with manual on is shown as manual with
	 * the seek bars enabled.
	 */
	private final Command.CommandListener<Boolean> mOnGetEqManualListener = new Command.CommandListener<Boolean>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Boolean response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (response) {
				mPresetEq = PRESET_EQ_MANUAL;
			}
			setPresetText(mPresetEq);
		}
	};

	/**
	 * Also passed as the callback of every SetSpeakerChannelCommand below, so a successful channel
	 * change refreshes the label from the mode in the reply.
	 */
	private final Command.CommandListener<McuControlInterface.SpeakerChannelMode> mOnGetChannelModeListener = new Command.CommandListener<McuControlInterface.SpeakerChannelMode>() {
		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError err, McuControlInterface.SpeakerChannelMode response) {
			if (getActivity() == null) {
				return;
			}

			// 失敗時ダイアログ表示
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			// Replies for any other player are ignored; mCurrentPlayer is dereferenced here
			// without a null check.
			if (playerId.equals(mCurrentPlayer.getID())) {
				switch (response) {
					case STEREO:
						mChannelText.setText(R.string.stereo);
						break;
					case MODE_L:
						mChannelText.setText(R.string.l_ch);
						break;
					case MODE_R:
						mChannelText.setText(R.string.r_ch);
						break;
					case MODE_MONO:
						mChannelText.setText(R.string.mono);
						break;
				}
			}
		}
	};

	/**
	 * Bass half of the EQ dialog join; it mirrors mOnGetTrebleListener and opens the dialog only
	 * if the treble reply is already in.
	 */
	private final Command.CommandListener<Integer> mOnGetBassListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (mCalledId.getBass == null || !mCalledId.getBass.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getBass = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			mBassValue = response;
			if (mTrebleValue != INVALID_EQ_VALUE) {
				mEqDialog = EqDialogFragment.newInstance(SpeakerSettingMenuFragment.this, mEditPlayer);
				Bundle bundle = new Bundle();
				bundle.putInt("bassValue", mBassValue);
				bundle.putInt("trebleValue", mTrebleValue);
				bundle.putBoolean("eqEnable", mIsEqOn);
				mEqDialog.setArguments(bundle);
				if (getFragmentManager() != null) {
					mEqDialog.show(getFragmentManager(), null);
				}

				Funcs.dismissProgressDialog();

				mBassValue = INVALID_EQ_VALUE;
				mTrebleValue = INVALID_EQ_VALUE;
			}
		}
	};

	/**
	 * Reply to the first capability query sent from onCreateView. Replies not matching
	 * mCalledId.getFunction are discarded.
	 */
	private final Command.CommandListener<GetFunctionStatus> mOnGetFunctionListener = new Command.CommandListener<GetFunctionStatus>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final GetFunctionStatus response) {
			if (mCalledId.getFunction == null || !mCalledId.getFunction.equals(playerId)) {
				return;
			}
			if (getActivity() == null) {
				return;
			}
			mCalledId.getFunction = null;
			// The menu adapter is emptied before structSpeakerMenuAdapter re-adds rows, so
			// repeated replies do not stack entries.
			mMenuAdapter.clear();
			structSpeakerMenuAdapter(response);
			showSpeakerMenu(AllPlayUtil.getPlayer(getActivity(), playerId));
			// showBattery has already stored the same status during the call above; assigning it
			// here keeps the field set for later notifications.
			mStatus = response;
		}
	};

	/**
	 * Reply to the second capability query; it reveals the surround, BGM mode and wall mount rows
	 * and keeps the flags for onNotifySoundStatus.
	 */
	private final Command.CommandListener<GetFunctionStatus2> mOnGetFunction2Listener = new Command.CommandListener<GetFunctionStatus2>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final GetFunctionStatus2 response) {
			if (mCalledId.getFunction2 == null || !mCalledId.getFunction2.equals(playerId)) {
				return;
			}
			if (getActivity() == null) {
				return;
			}
			mCalledId.getFunction2 = null;
			structSpeakerMenuAdapterSecond(playerId, response);
			mStatus2 = response;
		}
	};

	/**
	 * Surround checkbox reply, from the initial read or from a throttled re-click in onClick.
	 */
	private final Command.CommandListener<Integer> mOnGetSurroundListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (mCalledId.getSurround == null || !mCalledId.getSurround.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getSurround = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			if (playerId != null && playerId.equals(mPlayerId)) {

				// Same three-way sync as the standby reply: a differing cache is replaced by the
				// reply, otherwise a checkbox toggled by the user is forced back to the device
				// value.
				if (mSelectedSurroundMode != response) {
					if (response == SELECTED_ON) {
						mSurroundCheckBox.setChecked(true);
					} else {
						mSurroundCheckBox.setChecked(false);
					}
					mSelectedSurroundMode = response;
				} else if (mSurroundCheckBox.isChecked()
					&& response == SELECTED_OFF) {
					mSurroundCheckBox.setChecked(false);
					mSelectedSurroundMode = SELECTED_OFF;
				} else if (!mSurroundCheckBox.isChecked() && response == SELECTED_ON) {
					mSurroundCheckBox.setChecked(true);
					mSelectedSurroundMode = SELECTED_ON;
				}
			}

			// While a standby read is pending, the standby reply dismisses the shared progress
			// dialog instead, so it stays up until the last expected reply.
			if (mCalledId.getStandby == null) {
				Funcs.dismissProgressDialog();
			}
		}
	};

	/**
	 * Reply to SetSurroundCommand; on error the optimistic state written by
	 * actionConnectPresetSurround is inverted back and the dialog is shown.
	 */
	private final Command.CommandListener<Integer> mOnSetSurroundListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				if (mSelectedSurroundMode == SELECTED_ON) {
					mSurroundCheckBox.setChecked(false);
					mSelectedSurroundMode = SELECTED_OFF;
				} else {
					mSurroundCheckBox.setChecked(true);
					mSelectedSurroundMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}
	};

	/**
	 * D bass checkbox reply; it uses the same acceptance check and three-way sync as the surround
	 * handler.
	 */
	private final Command.CommandListener<Integer> mOnGetDBassListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (mCalledId.getDBass == null || !mCalledId.getDBass.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getDBass = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			if (playerId != null && playerId.equals(mPlayerId)) {

				if (mSelectedDBassMode != response) {
					if (response == SELECTED_ON) {
						mDBassCheckBox.setChecked(true);
					} else {
						mDBassCheckBox.setChecked(false);
					}
					mSelectedDBassMode = response;
				} else if (mDBassCheckBox.isChecked()
					&& response == SELECTED_OFF) {
					mDBassCheckBox.setChecked(false);
					mSelectedDBassMode = SELECTED_OFF;
				} else if (!mDBassCheckBox.isChecked() && response == SELECTED_ON) {
					mDBassCheckBox.setChecked(true);
					mSelectedDBassMode = SELECTED_ON;
				}
			}

			if (mCalledId.getStandby == null) {
				Funcs.dismissProgressDialog();
			}
		}
	};

	private final Command.CommandListener<Integer> mOnSetDBassListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				if (mSelectedDBassMode == SELECTED_ON) {
					mDBassCheckBox.setChecked(false);
					mSelectedDBassMode = SELECTED_OFF;
				} else {
					mDBassCheckBox.setChecked(true);
					mSelectedDBassMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}
	};

	/**
	 * Wall mount reply: on success the label shows the mode through setWallMountText, whose switch
	 * ignores unknown codes.
	 */
	private final Command.CommandListener<Integer> mOnGetWallMountListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();

			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			setWallMountText(response);

			if (mCalledId.getStandby == null) {
				Funcs.dismissProgressDialog();
			}
		}
	};

	/**
	 * Reply to SetWallMountCommand; only errors are reported, because the label is refreshed later
	 * by sound status notifications.
	 */
	private final Command.CommandListener<Integer> mOnSetWallMountListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}
	};

	/**
	 * BGM mode reply: on success the label is updated through setBGMModeText.
	 */
	private final Command.CommandListener<Integer> mOnGetBGMModeListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			setBGMModeText(response);

			if (mCalledId.getStandby == null) {
				Funcs.dismissProgressDialog();
			}
		}
	};

	/**
	 * Reply to SetBGMModeCommand; on success the label is left to the next sound status
	 * notification.
	 */
	private final Command.CommandListener<Integer> mOnSetBGMModeListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}
	};
	/**
	 * Clear mode dialog reply, accepted only for the id in mCalledId.getClearModeDialog;
	 * showBattery checks the same field to decide whether it may dismiss the progress dialog.
	 */
	private final Command.CommandListener<Integer> mOnGetClearModeDialogListener = new Command.CommandListener<Integer>() {
		//ステータス取得
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			if (mCalledId.getClearModeDialog == null || !mCalledId.getClearModeDialog.equals(playerId) || getActivity() == null) {
				Funcs.dismissProgressDialog();
				return;
			}
			mCalledId.getClearModeDialog = null;
			if (err != McuWrapperManager.McuControlError.NONE) {
				Funcs.dismissProgressDialog();
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}

			if (playerId != null && playerId.equals(mPlayerId)) {

				if (mSelectedMode != response) {
					if (response == SELECTED_ON) {
						mClearDialogCheckBox.setChecked(true);
					} else {
						mClearDialogCheckBox.setChecked(false);
					}
					mSelectedMode = response;
				} else if (mClearDialogCheckBox.isChecked()
					&& response == SELECTED_OFF) {
					mClearDialogCheckBox.setChecked(false);
					mSelectedMode = SELECTED_OFF;
				} else if (!mClearDialogCheckBox.isChecked() && response == SELECTED_ON) {
					mClearDialogCheckBox.setChecked(true);
					mSelectedMode = SELECTED_ON;
				}
			}

			if (mCalledId.getStandby == null) {
				Funcs.dismissProgressDialog();
			}
		}
	};

	/**
	 * Reply to SetClearModeDialogCommand; on error the checkbox and mSelectedMode are inverted
	 * back to what they were before the click.
	 */
	private final Command.CommandListener<Integer> mOnSetClearModeDialogListener = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(final String playerId, final McuWrapperManager.McuControlError err, final Integer response) {
			Funcs.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (err != McuWrapperManager.McuControlError.NONE) {
				if (mSelectedMode == SELECTED_ON) {
					mClearDialogCheckBox.setChecked(false);
					mSelectedMode = SELECTED_OFF;
				} else {
					mClearDialogCheckBox.setChecked(true);
					mSelectedMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}
	};

	/**
	 * SDK callbacks may arrive off the main thread, so the three handled events post their UI work
	 * to mHandler; every other callback is empty.
	 */
	private IControllerEventListener mAllPlayEventListener = new IControllerEventListener() {
		@Override
		public void onZoneRemoved(Zone zone) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateSpeakerItem();
				}
			});
		}

		@Override
		public void onZoneAdded(Zone zone) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateSpeakerItem();
				}
			});
		}

		@Override
		public void onPlayerDisplayNameChanged(Player player, String displayName) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSpeakerAdapter != null) {
						mSpeakerAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onDeviceAdded(Device device) {}

		@Override
		public void onDeviceAutoUpdateChanged(Device device, boolean enabled) {}

		@Override
		public void onDeviceBatteryStatusChanged(Device device, boolean onBattery, int chargeLevel, int timeToFull, int timeToEmpty) {}

		@Override
		public void onDeviceConnectionStateChanged(Device device, ConnectionState state) {}

		@Override
		public void onDeviceDisplayNameChanged(Device device, String displayName) {}

		@Override
		public UserPassword onDevicePasswordRequested(Device device) {
			// Supplies no credentials when the SDK asks for a device password.
			return null;
		}

		@Override
		public void onDeviceRemoteOnboardingStatusChanged(Device device, RemoteOnboardingStatus status) {}

		@Override
		public void onDeviceRemoved(Device device) {}

		@Override
		public void onDeviceUpdateAvailable(Device device) {}

		@Override
		public void onDeviceUpdatePhysicalRebootRequired(Device device) {}

		@Override
		public void onDeviceUpdateProgressChanged(Device device, double progress) {}

		@Override
		public void onDeviceUpdateStarted(Device device) {}

		@Override
		public void onDeviceUpdateStatusChanged(Device device, UpdateStatus status) {}

		@Override
		public void onDeviceWifiScanListChanged(Device device, List<ScanInfo> scanList) {}

		@Override
		public void onHomeTheaterChannelDeviceInfoAvailable(Player player, HomeTheaterChannel channel, boolean available) {}

		@Override
		public void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player player, HomeTheaterChannel channel, boolean enabled) {}

		@Override
		public void onHomeTheaterChannelFirmwareUpdateAvailable(Player player, HomeTheaterChannel channel) {}

		@Override
		public void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player player, HomeTheaterChannel channel,
				double progress) {}

		@Override
		public void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player player, HomeTheaterChannel channel,
				UpdateStatus status) {}

		@Override
		public void onHomeTheaterChannelPlayerInfoAvailable(Player player, HomeTheaterChannel channel, boolean available) {}

		@Override
		public void onHomeTheaterChannelVolumeChanged(Player player, HomeTheaterChannel channel, int volume, boolean enabled) {}

		@Override
		public void onOnboardingStateChanged(String id, OnboardingState state) {}

		@Override
		public void onPlayerInputSelectorChanged(Player player, String input) {}

		@Override
		public void onPlayerInterruptibleChanged(Player player, boolean interruptible) {}

		@Override
		public void onPlayerMuteStateChanged(Player player, boolean mute) {}

		@Override
		public void onPlayerPartyModeEnabledChanged(Player player, boolean enable) {}

		@Override
		public void onPlayerTransitioned(Player player, Zone oldZone, Zone newZone) {}

		@Override
		public void onPlayerVolumeEnabledChanged(Player player, boolean enable) {}

		@Override
		public void onPlayerVolumeStateChanged(Player player, int volume, boolean enabled) {}

		@Override
		public void onPlaylistChanged(Playlist playlist) {}

		@Override
		public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode) {}

		@Override
		public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode) {}

		@Override
		public void onZoneControlsEnabledChanged(Zone zone) {}

		@Override
		public void onZoneIDChanged(Zone zone, String oldZoneID) {}

		@Override
		public void onZoneMuteStateChanged(Zone zone, boolean mute) {}

		@Override
		public void onZonePlaybackError(Zone zone, int position, com.qualcomm.qce.allplay.controllersdk.Error error, String message) {}

		@Override
		public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {}

		@Override
		public void onZonePlayersListChanged(Zone zone) {}

		@Override
		public void onZoneVolumeEnabledChanged(Zone zone, boolean enable) {}

		@Override
		public void onZoneVolumeStateChanged(Zone zone, int volume, boolean enabled) {}
	};

	/**
	 * Rebuilds the speaker list on the main thread whenever the device manager reports a changed
	 * device list.
	 */
	private final DeviceListener mDeviceListener = new DeviceListener() {
		@Override
		public void onDeviceListUpdated(com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType type) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateSpeakerItem();
				}
			});
		}

		@Override
		public void onMonitorUpdated(com.zennolor.avc.diga.musicstreaming.device.Device device, boolean updated) {}
	};

	private final IMcuWrapperNotifyListener mMcuNotifyListener = new IMcuWrapperNotifyListener() {
		@Override
		public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode mode) {
			// The channel label changes only for the current player, but the analytics event is
			// logged for every player that reports a change.
			if (playerId.equals(mCurrentPlayer.getID())) {
				switch (mode) {
					case STEREO:
						mChannelText.setText(R.string.stereo);
						break;
					case MODE_L:
						mChannelText.setText(R.string.l_ch);
						break;
					case MODE_R:
						mChannelText.setText(R.string.r_ch);
						break;
					case MODE_MONO:
						mChannelText.setText(R.string.mono);
						break;
					default:
						break;
				}
			}
			AnalyticsManager.getInstance(getActivity()).allplay("onLrModeChanged(" + mode + ")", playerId);
		}

		@Override
		public void onNotifySoundStatus(String playerId, SoundStatus status) {
			// Notifications for other speakers are dropped, because the rows show only mPlayerId's
			// state.
			if (playerId == null || !playerId.equals(mPlayerId)) {
				return;
			}
			// Each block runs only when the matching capability flag is set, so rows that were
			// never revealed are never written.
			if (mStatus != null) {
				if (mStatus.isFunctionFlag2ReserveB2()) {
					setPresetText(status.getPresetEQ());
					// 255 and -1 mean no value
					if (status.getBass() != 255 && status.getBass() != -1) {
						mBassSeekBar.setProgress(status.getBass());
					}
					if (status.getTreble() != 255 && status.getTreble() != -1) {
						mTrebleSeekBar.setProgress(status.getTreble());
					}
				}
				if (mStatus.isFunctionClearModeDialog()) {
					int clearModeDialog = status.getClearModeDialog();
					// The checkbox and cache change only when the notified value differs from the
					// cache, which avoids undoing a pending user toggle when the value has not
					// changed.
					if (mSelectedMode != clearModeDialog) {
						if (clearModeDialog == SELECTED_ON) {
							mClearDialogCheckBox.setChecked(true);
						} else {
							mClearDialogCheckBox.setChecked(false);
						}
						mSelectedMode = clearModeDialog;
					}
				}
				if (mStatus.isFunctionFlag2ReserveB1()) {
					int dBass = status.getDBass();
					if (mSelectedDBassMode != dBass) {
						if (dBass == SELECTED_ON) {
							mDBassCheckBox.setChecked(true);
						} else {
							mDBassCheckBox.setChecked(false);
						}
						mSelectedDBassMode = dBass;
					}
				}
			}
			// These fields come from the second status object, which stays null on devices without
			// the reserve B0 flag.
			if (mStatus2 != null) {
				if (mStatus2.isFunctionSurround()) {
					int surround = status.getSurround();
					if (mSelectedSurroundMode != surround) {
						if (surround == SELECTED_ON) {
							mSurroundCheckBox.setChecked(true);
						} else {
							mSurroundCheckBox.setChecked(false);
						}
						mSelectedSurroundMode = surround;
					}
				}
				if (mStatus2.isFunctionFlag2_1ReserveB5()) {
					setBGMModeText(status.getBgmMode());
				}
				if (mStatus2.isFunctionWallMount()) {
					setWallMountText(status.getWallMount());
				}
			}
		}

		@Override
		public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem item) {}

		@Override
		public void onNotifyKeyPressed(String playerId, int key, int action) {}

		@Override
		public void onNotifyLatestStatus(String playerId, LatestStatus status) {}

		@Override
		public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {}

		@Override
		public void onNotifyTocInfoChange(String playerId, int value1, int value2) {}

		@Override
		public void onPairingStatus(String playerId, int status) {}

		@Override
		public void onSetWirelessSpeaker(String playerId, int status) {}
	};

	/**
	 * Opens the LR dialog only when the device reports LR setting support; mStatus must already be
	 * set when this is called.
	 */
	private final ILrSettingListener mOnLrSettingDialogListener = new ILrSettingListener() {
		@Override
		public void onClickLrSetting() {
			if (mStatus.isFunctionLrSetting()) {
				SpeakerLrSettingDialogFragment.newInstance(SpeakerSettingMenuFragment.this).show(getFragmentManager(), TAG_LR_SETTING_DIALOG);
			}
		}
	};

	/**
	 * Opens the LR/mono dialog only when the device reports LR mono setting support.
	 */
	private final ILrMonoSettingListener mOnLrMonoSettingDialogListener = new ILrMonoSettingListener() {
		@Override
		public void onClickLrMonoSetting() {
			if (mStatus.isFunctionLrMonoSetting()) {
				SpeakerLrMonoSettingDialogFragment.newInstance(SpeakerSettingMenuFragment.this).show(getFragmentManager(), TAG_LR_MONO_SETTING_DIALOG);
			}
		}
	};

	public interface ILrMonoSettingListener {
		void onClickLrMonoSetting();
	}

	public interface ILrSettingListener {
		void onClickLrSetting();
	}

	/**
	 * Implemented by the host activity, which onAttach casts to this interface; it opens the alarm
	 * and hint screens for the given player.
	 */
	public interface OnSpeakerSettingMenuListener {
		void onItemClickClockTimer(final String playerId, final String display);
		void onItemClickHint(final String playerId,final String display,final int imageId);
	}

	/**
	 * One pending-request marker per get command. A field holds the player id sent with the
	 * request and null when nothing is pending; listeners accept only a reply whose id matches and
	 * then clear the field.
	 */
	private static class CalledId {
		public String getFunction;
		public String getFunction2;
		public String getSurround;
		public String getBass;
		public String getTreble;
		public String getEqOn;
		public String getDBass;
		public String getClearModeDialog;
		public String getStandby;
	}

	@Override
		public void onOKClickEditSpeakerIconColorDialog() {
		// Runs after the icon color dialog confirms; it reloads the header icon and the color
		// swatch for the edited player.
		mIcon.setPlayerId(mEditPlayer.getID());
		mDeviceIconColor.setImageResource(AllPlayMcuDeviceManager.getInstance().getAllplayIconId(mEditPlayer.getID()));
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement OnSpeakerSettingMenuListener.
		mOnSpeakerSettingMenuListener = (OnSpeakerSettingMenuListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state nothing below runs, so the player manager, the handler
		// and the device manager reference stay unset.
		if (savedInstanceState != null) {
			return;
		}

		// An UnsatisfiedLinkError from getInstance leaves mPlayerManager null, which turns the
		// list refresh and LR-mode polling into no-ops.
		try {
			mPlayerManager = PlayerManager.getInstance(getActivity());
		} catch (UnsatisfiedLinkError linkError) {
			mPlayerManager = null;
		}
		// Created on the main thread in onCreate, so runnables posted from SDK and command
		// callbacks run on the UI thread.
		mHandler = new Handler();

		mAllPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();
	}

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		// Returns no view when restored from saved state.
		if (savedInstanceState != null) {
			return null;
		}
		View rootView = inflater.inflate(
				R.layout.fragment_speaker_setting_menu, container, false);

		// The three containers forward their touches to onTouch, which detects the two-finger
		// swipe.
		rootView.setFocusableInTouchMode(true);
		rootView.findViewById(R.id.speaker_setting_layout).setOnTouchListener(this);
		rootView.findViewById(R.id.scroll_view).setOnTouchListener(this);
		rootView.findViewById(R.id.speaker_setting_info_layout).setOnTouchListener(this);

		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

				@Override
					public void onClick(View v) {
					((SpeakerSettingsActivity)getActivity()).closeFragment();
				}
			});

		ArrayList<Player> speakerList = new ArrayList<Player>();
		mSpeakerAdapter = new SpeakerSettingAdapter(getActivity(), speakerList);
		// The menu adapter starts with one label per enum item; structSpeakerMenuAdapter clears it
		// and adds entries again.
		mMenuAdapter = new SpeakerSettingMenuAdapter(getActivity(), new ArrayList<String>());
		if (getActivity() != null) {
			for (SpeakerSettingMenuItem item : SpeakerSettingMenuItem.values()) {
				mMenuAdapter.add(item.getString(getActivity()));
			}
		}

		// A progress dialog with a 60-second limit covers the capability queries; the last get
		// reply (or a failed model lookup in showBattery) dismisses it.
		Funcs.showProgressDialog(getActivity(), 60000, null);
		mMcuControlWrapper=McuWrapperManager.getInstance();
		// The speaker list must be filled before the lookup below, because a non-negative position
		// indexes into this adapter.
		showSpeakerSearch();
		Player player = null;
		// A negative position means the fragment was made by newInstance(String), so the player is
		// resolved by id; otherwise it is the adapter's entry at that index.
		int position = getArguments().getInt(SPEAKER_POSITION_KEY);
		if (position < 0) {
			mPlayerId = getArguments().getString(SPEAKER_ID_KEY);
			player = AllPlayUtil.getPlayer(getActivity(), mPlayerId);
		} else {
			player = mSpeakerAdapter.getItem(position);
			mPlayerId = player.getID();
		}
		mCurrentPlayer = player;
		mTitleText = (TextView) rootView.findViewById(R.id.speaker_name);
		mTitleText.setText(player.getDisplayName());
		mIcon = (AllPlaySpeakerImageView) rootView.findViewById(R.id.speaker_icon);
		mIcon.setPlayerId(player.getID());
		mIcon.setOnClickListener(this);
		mSpeakerImage=(ImageView) rootView.findViewById(R.id.speaker_image);
		mDeviceNameLayout = (LinearLayout) rootView.findViewById(R.id.device_name_info);
		mDeviceNameText = (TextView) rootView.findViewById(R.id.device_name_text);
		mDeviceNameText.setText(player.getDisplayName());
		mBatteryLayout = (LinearLayout) rootView.findViewById(R.id.battery_info);
		mBatteryAdaptor = (TextView) rootView.findViewById(R.id.using_adaptor);
		mBatteryImage = (ImageView) rootView.findViewById(R.id.battery_image);
		mStandbyLayout = (LinearLayout) rootView.findViewById(R.id.standby);
		mStandbyCheckBox = (CheckBox) rootView.findViewById(R.id.standby_check);
		mChannelLayout = (LinearLayout) rootView.findViewById(R.id.channel_info);
		mChannelText = (TextView) rootView.findViewById(R.id.channel_text);
		mEqualizerLayout = (RelativeLayout) rootView.findViewById(R.id.equalizer_info);
		mAlarmLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_info);
		mSurroundMainLayout = (LinearLayout) rootView.findViewById(R.id.surround);
		mSurroundSettingLayout = (RelativeLayout) rootView.findViewById(R.id.surround_info);
		mClearDialogLayout = (LinearLayout) rootView.findViewById(R.id.clear_dialog);
		mClearDialogTitle = (TextView) rootView.findViewById(R.id.clear_dialog_title);
		mClearDialogCheckBox = (CheckBox) rootView.findViewById(R.id.clear_mode_check);
		mPresetEQLayout = (LinearLayout) rootView.findViewById(R.id.preset_eq_info);
		mPresetEQText = (TextView) rootView.findViewById(R.id.preset_eq_text);
		mBassTrebleLayout = (LinearLayout) rootView.findViewById(R.id.bass_treble_info);
		mBassTitle = (TextView) rootView.findViewById(R.id.bass_title);
		mBassSeekBar = (SeekBar) rootView.findViewById(R.id.bass_seekbar);
		mTrebleTitle = (TextView) rootView.findViewById(R.id.treble_title);
		mTrebleSeekBar = (SeekBar) rootView.findViewById(R.id.treble_seekbar);
		mSurroundLayout = (RelativeLayout) rootView.findViewById(R.id.preset_surround_info);
		mSurroundCheckBox = (CheckBox) rootView.findViewById(R.id.preset_surround_check);
		mDBassLayout = (RelativeLayout) rootView.findViewById(R.id.d_bass_info);
		mDBassCheckBox = (CheckBox) rootView.findViewById(R.id.d_bass_check);
		mWallMountLayout= (LinearLayout) rootView.findViewById(R.id.wall_mount_info);
		mWallMountText = (TextView) rootView.findViewById(R.id.wall_mount_text);
		mBGMModeLayout= (LinearLayout) rootView.findViewById(R.id.bgm_mode_info);
		mBGMModeText = (TextView) rootView.findViewById(R.id.bgm_mode_text);
		LinearLayout iconInfoLayout = (LinearLayout) rootView.findViewById(R.id.device_icon_color_info);
		iconInfoLayout.setOnClickListener(this);
		mDeviceIconColor = (ImageView) rootView.findViewById(R.id.device_icon_color);
		mTextFirmWareVersion = (AutoshrinkTextView) rootView.findViewById(R.id.textFirmWareVersion);
		mTextIpAddress = (TextView) rootView.findViewById(R.id.textIpAddress);
		mTextMacAddress = (TextView) rootView.findViewById(R.id.textMacAddress);
		mTextWiFiSignalStrength = (TextView) rootView.findViewById(R.id.textWiFiSignalStrength);
		mTitleNetwork = (TextView) rootView.findViewById(R.id.TitleWirelessNetwork);
		mTextNetwork = (TextView) rootView.findViewById(R.id.TextWirelessNetwork);
		mTextTitleWiFiSignalStrength = (TextView) rootView.findViewById(R.id.textTitleWiFiSignalStrength);
		RelativeLayout connectionInfoLayout = (RelativeLayout) rootView.findViewById(R.id.connection_info);
		RelativeLayout hintLayout=(RelativeLayout) rootView.findViewById(R.id.hint_info);
		// The connection and hint rows are shown, and made clickable, only for the Japanese
		// locale.
		if(UiUtils.isLocaleJapan()) {
			connectionInfoLayout.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.VISIBLE);
			connectionInfoLayout.setOnClickListener(this);
			hintLayout.setOnClickListener(this);
		}
		showSpeakerImage(player);
		// The device is queried for its capabilities only if the wrapper reports the player as
		// found; otherwise the menu is built without capability rows.
		if (mMcuControlWrapper != null && mMcuControlWrapper.isFoundAllJoyn(player.getID())) {
			mCalledId.getFunction = player.getID();
			mMcuControlWrapper.sendCommand(new GetFunctionCommand(player.getID(), mOnGetFunctionListener));
		} else {
			mMenuAdapter.clear();
			structSpeakerMenuAdapter(null);
			showSpeakerMenu(player);
		}

		// check device battery
		AllPlayMcuDeviceManager.getInstance().addUpdateBatteryListener(mUpdateBatteryListener);

		final View view = rootView;
		// Measures the root view width on the first global layout and removes itself, so the slide
		// animations get a distance without a measure on every layout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					mContainerWidth = view.getWidth();
					// The listener removal method was renamed in Jelly Bean, so the older name is
					// used below that API level.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		);

		return rootView;
	}

	/**
	 * Asynchronous model lookup: only a successful result with a real model posts the picture
	 * change to the main thread, and the drawable id is kept for the hint screen.
	 */
	private void showSpeakerImage(final Player player){

		AllPlayMcuDeviceManager allPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();
		allPlayMcuDeviceManager.getModelName(player.getID(), new AllPlayMcuDeviceManager.ResultGetModelName() {
			@Override
			public void result(int resultCode, final AllPlayMcuDeviceManager.Model model, String manufacturerName, String modelName) {
				if (resultCode == 0 && model != AllPlayMcuDeviceManager.Model.None) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSpeakerImage.setImageResource(model.getImage());
							mModelImage=model.getImage();
						}
					});
				}
			}
		});
	}

	/**
	 * Builds the speaker list only when both the adapter and the player manager exist.
	 */
	private void showSpeakerSearch() {
		if (mSpeakerAdapter == null || mPlayerManager == null) {
			return;
		}
		updateSpeakerItem();
	}

	/**
	 * Sets mEditPlayer, which the name, icon, alarm and hint actions use, and makes the device
	 * name row clickable; a null player changes nothing.
	 */
	private void showSpeakerMenu(Player p) {
		if (p == null) {
			return;
		}
		mEditPlayer = p;
		mDeviceNameLayout.setVisibility(View.VISIBLE);
		mDeviceNameLayout.setOnClickListener(this);
		if(mTitleText != null) {
			mTitleText.setText(mEditPlayer.getDisplayName());
			mIcon.setPlayerId(mEditPlayer.getID());
		}
		mDeviceIconColor.setImageResource(AllPlayMcuDeviceManager.getInstance().getAllplayIconId(mEditPlayer.getID()));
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

		// The player-list refresh runs off the main thread, and the field makes sure only one
		// refresh thread exists at a time; it clears itself when done.
		if (mAllPlayRefreshThread == null) {
			mAllPlayRefreshThread = new Thread(new Runnable() {
					@Override
						public void run() {
						if (mPlayerManager != null) {
							mPlayerManager.refreshPlayerList();
						}
						mAllPlayRefreshThread = null;
					}
				});
			mAllPlayRefreshThread.start();
		}

		mDeviceManager.addDeviceListener(mDeviceListener);


			// The firmware, address and network fields are refreshed on every resume.
			if (mCurrentPlayer != null) {
				String listUdn = mCurrentPlayer.getID();
				Device device = AllPlayUtil.getDevice(getActivity(), listUdn);
				updateDeviceDetailInfo(device);
			}


		// Registrations here are paired with removals in onPause, so notifications and polling run
		// only while the fragment is resumed.
		McuWrapperManager.getInstance().addMcuControlNotifyListener(mMcuNotifyListener);
		startLrModePolling();
		// Clears the disconnection flag so a player lost while paused can trigger a new recheck.
		mDisconnection = false;
		mAllPlayMcuDeviceManager.addAllPlayPlayerListener(mAllPlayPlayerListener);
	}

	@Override
		public void onPause() {
		super.onPause();

		// Removes the listeners added in onResume and cancels any pending disconnection recheck,
		// so no dialog is raised while paused.
		Funcs.dismissErrorDialog();
		mDeviceManager.removeDeviceListener(mDeviceListener);
		// Stops the blinking low-battery animation started by showBatteryStatus.
		if (mBatteryImage.getVisibility() == View.VISIBLE && mBatteryImage.getAnimation() != null) {
			mBatteryImage.clearAnimation();
			mBatteryImage.setAnimation(null);
		}
		McuWrapperManager.getInstance().removeMcuControlNotifyListener(mMcuNotifyListener);
		stopLrModePolling();
		mAllPlayMcuDeviceManager.removeAllPlayPlayerListener(mAllPlayPlayerListener);

		if(mDisconnectionTimer != null) {
			mDisconnectionTimer.cancel();
			mDisconnectionTimer.purge();
			mDisconnectionTimer = null;
		}
	}

	@Override
		public void onDestroyView() {
		super.onDestroyView();
		// Paired with the addUpdateBatteryListener call in onCreateView.
		AllPlayMcuDeviceManager.getInstance().removeUpdateBatteryListener(mUpdateBatteryListener);
		Funcs.dismissProgressDialog();
	}


	@Override
		public void onDestroy() {
		MyLog.i(DEBUG, TAG, "onDestroy start");
		super.onDestroy();

		// Drops references to the SDK listener and the managers once the fragment is destroyed.
		if (mAllPlayEventListener != null) {
			mAllPlayEventListener = null;
		}

		mMcuControlWrapper = null;
		mPlayerManager = null;
		MyLog.i(DEBUG, TAG, "onDestroy end");
	}



	@Override
		public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	/**
	 * Scans pointer ids 0 to 9, takes the x of the first two present and returns their midpoint;
	 * fingers at x 100 and 300 give 200. If only one id is found, the second slot stays 0 and the
	 * result is half that finger's x.
	 */
	private float getAverageX(MotionEvent event) {
		final float ax[] = new float[2];
		int id = 0;
		for (int i = 0; i < 10; i++) {
			if (id >= 2) {
				break;
			}
			final int index = event.findPointerIndex(i);
			if (index >= 0) {
				ax[id] = event.getX(index);
				id++;
			}
		}
		return (ax[0] + ax[1]) / 2;
	}

	/**
	 * Tracks a two-finger horizontal swipe: the average x is recorded when the second finger lands
	 * and updated while exactly two fingers move. Returning true consumes every touch on the
	 * watched views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mChangeSpeakerMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(event.getPointerCount() == pointCount)
			{
				mChangeSpeakerMode = 1;
				mPositionX = mStartPointX = getAverageX(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount()==pointCount &&mChangeSpeakerMode == 1)
			{
				mPositionX = getAverageX(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// The swipe counts only when it moved more than 100 pixels. Start 400 and end 250
			// gives +150, a leftward move that asks for the next speaker; a rightward move asks
			// for the previous one.
			if(mChangeSpeakerMode ==1) {
				int playerPosition= getSpeakerListPosition(mPlayerId);
				float moveDistance= mStartPointX - mPositionX;
				if(100 <  Math.abs(moveDistance)) {
					if(moveDistance>0){
						((SpeakerSettingsActivity)getActivity()).changeSpeakerMenuDisplayNext(playerPosition);
					}else {
						((SpeakerSettingsActivity)getActivity()).changeSpeakerMenuDisplayPrev(playerPosition);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Linear search over the speaker list by player id; it returns -1 when the id is not in the
	 * list.
	 */
	private int getSpeakerListPosition(String mPlayerId) {
		for(int i=0;i<mSpeakerAdapter.getCount();i++){
			if(mSpeakerAdapter.getItem(i).getID().equals(mPlayerId)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * The click has already toggled the checkbox, so its new state is the value sent. The cache is
	 * written before the reply so mOnSetSurroundListener can invert it on failure.
	 */
	private void actionConnectPresetSurround(){
			Funcs.showProgressDialog(getActivity(), 60000, null);
			if (mSurroundCheckBox.isChecked()) {
				McuWrapperManager.getInstance().sendCommand(new SetSurroundCommand(mPlayerId, mOnSetSurroundListener, SELECTED_ON));
				mSelectedSurroundMode = SELECTED_ON;
			} else {
				McuWrapperManager.getInstance().sendCommand(new SetSurroundCommand(mPlayerId, mOnSetSurroundListener, SELECTED_OFF));
				mSelectedSurroundMode = SELECTED_OFF;
			}
	}

	/**
	 * With the speaker gone, the cache is first set to the checkbox's new state, and 250 ms later
	 * both are inverted back and the "not available" dialog is shown. The net effect is that the
	 * tap is undone.
	 */
	private void actionDisConnectPresetSurround(){
		if (mSurroundCheckBox.isChecked()) {
			mSelectedSurroundMode = SELECTED_ON;
		} else {
			mSelectedSurroundMode = SELECTED_OFF;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				if (getActivity() == null) {
					return;
				}

				if (mSelectedSurroundMode == SELECTED_ON) {
					mSurroundCheckBox.setChecked(false);
					mSelectedSurroundMode = SELECTED_OFF;
				} else {
					mSurroundCheckBox.setChecked(true);
					mSelectedSurroundMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}, 250);
	}

	/**
	 * Sends the D bass value the click just set on the checkbox and caches it, so
	 * mOnSetDBassListener can roll back if the device refuses.
	 */
	private void actionConnectDBass(){
		Funcs.showProgressDialog(getActivity(), 60000, null);
		if (mDBassCheckBox.isChecked()) {
			McuWrapperManager.getInstance().sendCommand(new SetDBassCommand(mPlayerId, mOnSetDBassListener, SELECTED_ON));
			mSelectedDBassMode = SELECTED_ON;
		} else {
			McuWrapperManager.getInstance().sendCommand(new SetDBassCommand(mPlayerId, mOnSetDBassListener, SELECTED_OFF));
			mSelectedDBassMode = SELECTED_OFF;
		}
	}

	/**
	 * Undoes the D bass toggle 250 ms after the click when the speaker is unreachable, then shows
	 * the "not available" dialog.
	 */
	private void actionDisconnectDBass() {
		if (mDBassCheckBox.isChecked()) {
			mSelectedDBassMode = SELECTED_ON;
		} else {
			mSelectedDBassMode = SELECTED_OFF;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if (mSelectedDBassMode == SELECTED_ON) {
					mDBassCheckBox.setChecked(false);
					mSelectedDBassMode = SELECTED_OFF;
				} else {
					mDBassCheckBox.setChecked(true);
					mSelectedDBassMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}, 250);
	}

	/**
	 * Sends the battery standby value from the just-toggled checkbox; mOnSetStandbyListener
	 * reverts the checkbox and cache on error.
	 */
	private void actionConnectStandby(){
		Funcs.showProgressDialog(getActivity(), 60000, null);
		if (mStandbyCheckBox.isChecked()) {
			McuWrapperManager.getInstance().sendCommand(new SetBatteryStandbyCommand(mPlayerId, mOnSetStandbyListener, SELECTED_ON));
			mSelectedStandbyMode = SELECTED_ON;
		} else {
			McuWrapperManager.getInstance().sendCommand(new SetBatteryStandbyCommand(mPlayerId, mOnSetStandbyListener, SELECTED_OFF));
			mSelectedStandbyMode = SELECTED_OFF;
		}
	}

	/**
	 * Undoes the standby toggle after 250 ms and shows the dialog, because the speaker cannot be
	 * reached.
	 */
	private void actionDisconnectStandby(){
		if (mStandbyCheckBox.isChecked()) {
			mSelectedStandbyMode = SELECTED_ON;
		} else {
			mSelectedStandbyMode = SELECTED_OFF;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if (mSelectedStandbyMode == SELECTED_ON) {
					mStandbyCheckBox.setChecked(false);
					mSelectedStandbyMode = SELECTED_OFF;
				} else {
					mStandbyCheckBox.setChecked(true);
					mSelectedStandbyMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}, 250);
	}


	/**
	 * Sends the clear mode dialog value from the just-toggled checkbox and caches it for rollback
	 * in mOnSetClearModeDialogListener.
	 */
	private void actionConnectClearDialog(){
		Funcs.showProgressDialog(getActivity(), 60000, null);
		if (mClearDialogCheckBox.isChecked()) {
			McuWrapperManager.getInstance().sendCommand(new SetClearModeDialogCommand(mPlayerId, mOnSetClearModeDialogListener, SELECTED_ON));
			mSelectedMode = SELECTED_ON;
		} else {
			McuWrapperManager.getInstance().sendCommand(new SetClearModeDialogCommand(mPlayerId, mOnSetClearModeDialogListener, SELECTED_OFF));
			mSelectedMode = SELECTED_OFF;
		}
	}

	/**
	 * Undoes the clear mode dialog toggle after 250 ms when the speaker is unreachable, then shows
	 * the dialog.
	 */
	private void actionDisconnectClearDialog(){
		if (mClearDialogCheckBox.isChecked()) {
			mSelectedMode = SELECTED_ON;
		} else {
			mSelectedMode = SELECTED_OFF;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if (mSelectedMode == SELECTED_ON) {
					mClearDialogCheckBox.setChecked(false);
					mSelectedMode = SELECTED_OFF;
				} else {
					mClearDialogCheckBox.setChecked(true);
					mSelectedMode = SELECTED_ON;
				}
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
		}, 250);
	}

	
	@Override
		public void onClick(View v) {
		// A tap within STAND_TIME of the last accepted one is not acted on. For the three
		// checkboxes, whose state the tap already flipped, the device value is read again so the
		// get listeners put the box back to the truth.
		if (!oneClickEvent()) {
			// repeated click: re-read the current state from the speaker
			if (isDisconnected()) {
				return;
			}

			// Looks the player up again by mPlayerId; its id is recorded in CalledId so the
			// matching get listener accepts the reply.
			Player player = AllPlayUtil.getPlayer(getActivity(), mPlayerId);
			switch (v.getId()) {
				case R.id.preset_surround_check:
					mCalledId.getSurround = player.getID();
					mMcuControlWrapper.sendCommand(new GetSurroundCommand(mPlayerId, mOnGetSurroundListener));
					break;
				case R.id.d_bass_check:
						mCalledId.getDBass = player.getID();
						mMcuControlWrapper.sendCommand(new GetDBassCommand(mPlayerId, mOnGetDBassListener));
					break;
				case R.id.clear_mode_check:
						mCalledId.getClearModeDialog = player.getID();
						mMcuControlWrapper.sendCommand(new GetClearModeDialogCommand(mPlayerId, mOnGetClearModeDialogListener));

					break;
				default:
					break;
			}
			return;
		}

		// mEditPlayer comes from showSpeakerMenu; every accepted click from here on uses its id.
		final String playerId = mEditPlayer.getID();
		switch (v.getId()) {
		case R.id.hint_info:
			mOnSpeakerSettingMenuListener.onItemClickHint(playerId,mEditPlayer.getDisplayName(),mModelImage);
			break;

		case R.id.speaker_icon:
		case R.id.device_icon_color_info:
			SelectSpeakerIconColorDialogFragment
					.newInstance(SpeakerSettingMenuFragment.this, mEditPlayer.getID())
					.show(getFragmentManager(), DEVICE_ICON_COLOR_EDIT_DIALOG);
			AnalyticsManager.getInstance(getActivity()).screen("SpeakerSettings:EditIconColor");
			break;

		case R.id.device_name_info:
			EditTextDialogFragment.newInstance(this,DEVICE_NAME_EDIT_DIALOG,getString(R.string.edit_device_name),mEditPlayer.getDisplayName()).show(getFragmentManager(),DEVICE_NAME_EDIT_DIALOG);
			break;

		case R.id.channel_info:

			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			// LR setting takes precedence; the LR/mono dialog opens only when plain LR setting is
			// not supported.
			if(mStatus.isFunctionLrSetting()) {
				mOnLrSettingDialogListener.onClickLrSetting();
			}else if(mStatus.isFunctionLrMonoSetting()) {
				mOnLrMonoSettingDialogListener.onClickLrMonoSetting();
			}
			
			break;
		case R.id.equalizer_info:

			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			//EQ取得コマンド送信
			mCalledId.getEqOn = playerId;
			mMcuControlWrapper.sendCommand(new GetEqOnCommand(playerId, mOnGetEqListener));

			mCalledId.getBass = playerId;
			mMcuControlWrapper.sendCommand(new GetBassCommand(playerId, mOnGetBassListener));

			mCalledId.getTreble = playerId;
			mMcuControlWrapper.sendCommand(new GetTrebleCommand(playerId, mOnGetTrebleListener));
			break;
		case R.id.alarm_info:
			// A null or empty id, or a speaker that has dropped off, gets the "not available"
			// dialog instead of the alarm screen.
			if(playerId==null || playerId.equals("") || isDisconnected()){
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			mOnSpeakerSettingMenuListener.onItemClickClockTimer(playerId,mEditPlayer.getDisplayName());
			AnalyticsManager.getInstance(getActivity()).screen("SpeakerSettings:AlarmCLock");

			break;
		case R.id.clear_mode_check: {
			if (mClearDialogCheckBox != null) {
				if(isDisconnected()){
					actionDisconnectClearDialog();
				}else {
					actionConnectClearDialog();
				}
			}
		}
		break;

		case R.id.preset_eq_info:
			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			PresetEQDialogFragment.newInstance(SpeakerSettingMenuFragment.this).show(getFragmentManager(),PRESET_EQ_DIALOG);
			break;

		case R.id.wall_mount_info:
			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			WallMountDialogFragment.newInstance(SpeakerSettingMenuFragment.this).show(getFragmentManager(), WALL_MOUNT_DIALOG);
			break;

		case R.id.bgm_mode_info:
			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			BGMModeDialogFragment.newInstance(SpeakerSettingMenuFragment.this).show(getFragmentManager(), BGM_MODE_DIALOG);
			break;
		case R.id.preset_surround_check:{
			if (mSurroundCheckBox != null) {
				if (isDisconnected()) {
					actionDisConnectPresetSurround();
				} else {
					actionConnectPresetSurround();
				}
			}
		}
		break;

		case R.id.d_bass_check:{
			if (mDBassCheckBox != null) {
				if (isDisconnected()) {
					actionDisconnectDBass();
				} else {
					actionConnectDBass();
				}
			}
		}
		break;

		case R.id.standby_check:{
			if (mStandbyCheckBox != null) {
				if (isDisconnected()) {
					actionDisconnectStandby();
				} else {
					actionConnectStandby();
				}
			}
		}
		break;


		case R.id.surround_info:

			if (isDisconnected()) {
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				return;
			}
			SurroundSettingAddSpeakerDialog surroundSettingAddSpeakerDialog = SurroundSettingAddSpeakerDialog.newInstance(SpeakerSettingMenuFragment.this, playerId);
			surroundSettingAddSpeakerDialog.show(getFragmentManager(), TAG_ADD_SURROUND_SPEAKER);
			break;

		// Opens the speaker's address over http in a browser activity; any exception, such as no
		// activity being able to handle the intent, is swallowed.
		case R.id.connection_info:
			try {
			if(mIpAddress!=null && !mIpAddress.equals("")){
					Uri uri = Uri.parse("http://" + mIpAddress);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}catch(Exception ex){

			}
			
		default:
			break;
		}
	}

	/**
	 * Accepts a click only if at least STAND_TIME has passed since the last accepted one; rejected
	 * clicks do not move the timestamp. Taps at 0, 600 and 1200 ms give accept, reject and accept.
	 */
	private static boolean oneClickEvent(){
		long current = System.currentTimeMillis();
		if(current - mClickTime < STAND_TIME){
			return false;
		}
		mClickTime = current;
		return true;
	}

		

	@Override
	public void onClickEditTextDialog(String dialogTag, final String editedText) {
		if (dialogTag == null) {
			return;
		}

		if (dialogTag.equals(DEVICE_NAME_EDIT_DIALOG)) {
			String deviceName = mDeviceNameText.getText().toString();
			// An empty current name is compared as "", so clearing an already empty name is
			// treated as no change.
			if (TextUtils.isEmpty(deviceName)) {
				deviceName = "";
			}
			if (deviceName.equals(editedText)) {
				return;
			}
			if (getActivity() != null) {
				Funcs.showProgressDialog(getActivity(), 60000, null);
			}

			new Thread(new Runnable() {
					@Override
						public void run() {
						boolean errorFlag = true;
						Device device = AllPlayUtil.getDevice(getActivity(), mEditPlayer.getID());
						if (device != null) {
							// A failed write is retried once; only a final Error.NONE counts as
							// success.
							com.qualcomm.qce.allplay.controllersdk.Error err = device.setDisplayName(editedText);
							if (!err.equals(com.qualcomm.qce.allplay.controllersdk.Error.NONE)) {
								err = device.setDisplayName(editedText);
							}
							if (err == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
								errorFlag = false;
							}
						}
						
						final boolean err2 = errorFlag;
						mHandler.post(new Runnable() {
								@Override
									public void run() {
									// The progress dialog is dismissed on the main thread whatever
									// the outcome, before the null check, so it cannot stay up
									// after a late result.
									if (Funcs.isShowProgressDialog()) {
										Funcs.dismissProgressDialog();
									}
									if (mEditPlayer == null) {
										return;
									}
									if (err2) {
										if (getActivity() != null && getActivity().getFragmentManager() != null) {
											OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.edit_name_failed), false).show(getFragmentManager(), null);
										}
										return;
									}
									// The header and row labels are refreshed from mEditPlayer's
									// current display name.
									if (mTitleText != null) {
										mTitleText.setText(mEditPlayer.getDisplayName());
										mDeviceNameText.setText(mEditPlayer.getDisplayName());
									}

								}
							});
					}
				}).start();

		}
	}

	@Override
	public void onClickEditTextDialogCancel(String dialogTag) {
		// Nothing
	}

	@Override
		public void onProgressChanged(SeekBar seekBar, final int progress,
									  boolean fromUser) {
		// Only user drags are handled, so setProgress calls from replies and notifications never
		// send commands back to the device.
		if(fromUser) {
			// With the speaker gone, each change posts the "not available" dialog 250 ms later.
			if(isDisconnected()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() == null) {
							return;
						}
						OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
					}
				}, 250);
			}else if(!mIsSendCommand){
				// At most one set command is in flight while dragging; intermediate positions are
				// skipped until the reply clears the flag. Progress 6 is sent as +2 after removing
				// the offset of 4.
				mIsSendCommand = true;
				if (seekBar.equals(mBassSeekBar)) {
					McuWrapperManager.getInstance().sendCommand(new SetBassCommand(mPlayerId, mOnSetSurroundBassListener, progress - 4));
				} else if (seekBar.equals(mTrebleSeekBar)) {
					McuWrapperManager.getInstance().sendCommand(new SetTrebleCommand(mPlayerId, mOnSetSurroundTrebleListener, progress - 4));
				}
			}
		}
	}

	@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		// The final position is sent when the drag ends, whatever the flag, so a value skipped
		// during the drag still reaches the device.
		if(!isDisconnected()){
			if (seekBar.equals(mBassSeekBar)) {
				McuWrapperManager.getInstance().sendCommand(new SetBassCommand(mPlayerId, mOnSetSurroundBassListener, seekBar.getProgress() - 4));
			} else if (seekBar.equals(mTrebleSeekBar)) {
				McuWrapperManager.getInstance().sendCommand(new SetTrebleCommand(mPlayerId, mOnSetSurroundTrebleListener, seekBar.getProgress() - 4));
			}
		}
	}

	/**
	 * Synchronized because it is called from onCreateView and from posted runnables. It rebuilds
	 * the list from the device manager's ALLPLAY devices, adding each zone's lead player and then
	 * its slaves; this order fixes the positions used by newInstance(int) and by the swipe.
	 */
	private synchronized void updateSpeakerItem() {
		if(mSpeakerAdapter == null){
			return;
		}
		if(getActivity() == null){
			return;
		}
		mSpeakerAdapter.clear();
		List<Player> errorList=new ArrayList<Player>();
		for(com.zennolor.avc.diga.musicstreaming.device.Device device : mDeviceManager.getDeviceList(com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType.ALLPLAY)) {
			if(!device.isAllPlay()) {
				continue;
			}
			final Zone zone = ((AllPlayDevice)device).getZone();
			if(zone == null) {
				continue;
			}

			final Player leadPlayer = zone.getLeadPlayer();
			final List<Player> slavePlayerList = zone.getSlavePlayers();
			if(leadPlayer != null) {
				errorList.add(leadPlayer);
			}
			if(slavePlayerList != null && !slavePlayerList.isEmpty()) {
				errorList.addAll(slavePlayerList);
			}
		}			
		// The count reported to the activity is the number of players gathered, lead and slaves
		// together.
		mSpeakerAdapter.addAll(errorList);
		mSpeakerAdapter.notifyDataSetChanged();
		((SpeakerSettingsActivity)getActivity()).setSpeakerNum(errorList.size());

	}

	/**
	 * Adds the name row, resolves the player again from the arguments, and then reveals each row
	 * the capability flags allow, sending that row's initial get command. A null status returns
	 * before showBattery, so no capability row and no battery row appear.
	 */
	private void structSpeakerMenuAdapter(GetFunctionStatus status) {
		if (mMenuAdapter == null) {
			Funcs.dismissProgressDialog();
			return;
		}
		if (getActivity() == null) {
			Funcs.dismissProgressDialog();
			return;
		}
		mMenuAdapter.add(SpeakerSettingMenuItem.EDIT_DEVICE_NAME.getString(getActivity()));
		Player player = null;
		int position = getArguments().getInt(SPEAKER_POSITION_KEY);
		if (position < 0) {
			mPlayerId = getArguments().getString(SPEAKER_ID_KEY);
			player = AllPlayUtil.getPlayer(getActivity(), mPlayerId);
		} else {
			player = mSpeakerAdapter.getItem(position);
			mPlayerId = player.getID();
		}
		if(status == null){
			return;
		}
		// Both channel flags reveal the same row and send the same channel query.
		if(status.isFunctionLrSetting()) {
			mChannelLayout.setVisibility(View.VISIBLE);
			mChannelLayout.setOnClickListener(this);
			McuWrapperManager.getInstance().sendCommand(new GetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener));
		}
		if(status.isFunctionLrMonoSetting()) {
			mChannelLayout.setVisibility(View.VISIBLE);
			mChannelLayout.setOnClickListener(this);
			McuWrapperManager.getInstance().sendCommand(new GetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener));

		}
		// Reads the EQ-enable flag only if the wrapper still reports the player as found;
		// otherwise it shows the dialog, but the row is still revealed.
		if(status.isFunctionEqSetting()){
			if(mMcuControlWrapper != null && mMcuControlWrapper.isFoundAllJoyn(mPlayerId)) {
				Funcs.showProgressDialog(getActivity(), 60000, null);
				mCalledId.getEqOn = mPlayerId;
				mMcuControlWrapper.sendCommand(new GetEqOnCommand(mPlayerId, mOnGetEqListener));
			}else{
				OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
			}
			mEqualizerLayout.setVisibility(View.VISIBLE);
			mEqualizerLayout.setOnClickListener(this);
		}
		if(status.isFunctionClockTimer()){
			mAlarmLayout.setVisibility(View.VISIBLE);
			mAlarmLayout.setOnClickListener(this);
		}
		if (status.isFunctionSurroundMain()) {
			mSurroundMainLayout.setVisibility(View.VISIBLE);
			mSurroundSettingLayout.setOnClickListener(this);
		}
		// Reveals the preset row and the bass/treble seek bars together. The seek bar listener is
		// attached only here, so devices without this flag never send bass or treble commands.
		if (status.isFunctionFlag2ReserveB2()) {
			mPresetEQLayout.setVisibility(View.VISIBLE);
			mPresetEQLayout.setOnClickListener(this);
			mMcuControlWrapper.sendCommand(new GetPresetEQCommand(mCurrentPlayer.getID(), mOnGetPresetEQListener));
			mBassTrebleLayout.setVisibility(View.VISIBLE);
			mBassSeekBar.setOnSeekBarChangeListener(this);
			mMcuControlWrapper.sendCommand(new GetBassCommand(mCurrentPlayer.getID(), mOnGetSurroundBassListener));
			mTrebleSeekBar.setOnSeekBarChangeListener(this);
			mMcuControlWrapper.sendCommand(new GetTrebleCommand(mCurrentPlayer.getID(), mOnGetSurroundTrebleListener));
		}

		if(status.isFunctionFlag2ReserveB1()){
			mDBassLayout.setVisibility(View.VISIBLE);
			mDBassCheckBox.setOnClickListener(this);
			mCalledId.getDBass = player.getID();
			mMcuControlWrapper.sendCommand(new GetDBassCommand(mPlayerId, mOnGetDBassListener));
		}
		// The clear mode dialog row itself is revealed later by displayEachModel, once the model
		// lookup returns.
		if (status.isFunctionClearModeDialog()) {
			mCalledId.getClearModeDialog = player.getID();
			mMcuControlWrapper.sendCommand(new GetClearModeDialogCommand(mPlayerId, mOnGetClearModeDialogListener));
			displayEachModel(player);
		}
		// The second capability query runs only when this flag is set; its reply goes to
		// structSpeakerMenuAdapterSecond.
		if(status.isFunctionFlag2ReserveB0()) {
			mCalledId.getFunction2 = player.getID();
			mMcuControlWrapper.sendCommand(new GetFunction2Command(mPlayerId, mOnGetFunction2Listener));
		}

		// Runs last; it also stores status into mStatus before its model lookup.
		showBattery(player, status);
	}

	/**
	 * Second-stage rows: surround checkbox, BGM mode and wall mount, each revealed and read when
	 * its flag is set.
	 */
	private void structSpeakerMenuAdapterSecond(String playerId, GetFunctionStatus2 status) {
		if (mMenuAdapter == null) {
			Funcs.dismissProgressDialog();
			return;
		}
		if (getActivity() == null) {
			Funcs.dismissProgressDialog();
			return;
		}
		if(status == null){
			return;
		}
		if(status.isFunctionSurround()){
			mSurroundLayout.setVisibility(View.VISIBLE);
			mSurroundCheckBox.setOnClickListener(this);
			mCalledId.getSurround = playerId;
			mMcuControlWrapper.sendCommand(new GetSurroundCommand(mPlayerId, mOnGetSurroundListener));
		}
		if(status.isFunctionFlag2_1ReserveB5()){
			mBGMModeLayout.setVisibility(View.VISIBLE);
			mBGMModeLayout.setOnClickListener(this);
			mMcuControlWrapper.sendCommand(new GetBGMModeCommand(mPlayerId, mOnGetBGMModeListener));
		}
		if(status.isFunctionWallMount()){
			mWallMountLayout.setVisibility(View.VISIBLE);
			mWallMountLayout.setOnClickListener(this);
			mMcuControlWrapper.sendCommand(new GetWallMountCommand(mPlayerId, mOnGetWallMountListener));
		}
	}

	/**
	 * Reveals the clear mode dialog row for any lookup result; only a successful lookup that
	 * returns the ALL05 model also changes the row title, posted to the main thread.
	 */
	private void displayEachModel(Player player){
		AllPlayMcuDeviceManager allPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();
		allPlayMcuDeviceManager.getModelName(player.getID(), new AllPlayMcuDeviceManager.ResultGetModelName() {
			@Override
			public void result(int resultCode, final AllPlayMcuDeviceManager.Model model, String manufacturerName, String modelName) {
				mClearDialogLayout.setVisibility(View.VISIBLE);
				mClearDialogCheckBox.setOnClickListener(SpeakerSettingMenuFragment.this);
				if (resultCode != 0 || model != AllPlayMcuDeviceManager.Model.ALL05) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mClearDialogTitle.setText(R.string.voice_mode_all05);
					}
				});
			}
		});
	}

	@Override
	public void onClickPresetEQDialog(String tag, int presetEQ) {
		// Negative codes are ignored. Otherwise the manual flag is written first, and
		// mOnSetEqListener follows with the preset itself; code 5 sends true, code 1 sends false.
		if (presetEQ >= 0) {
			if (isDisconnected()) {
				if (getActivity() == null) {
					return;
				}
				OkCancelDialogFragment
						.newInstance(
								SpeakerSettingMenuFragment.this,
								getString(R.string.currently_not_available),
								false).show(getFragmentManager(), null);
			} else {
				Funcs.showProgressDialog(getActivity(), 60000, null);
				mPresetEq = presetEQ;
				boolean isManual = presetEQ == PRESET_EQ_MANUAL;
				McuWrapperManager.getInstance().sendCommand(new SetEqOnCommand(mPlayerId, mOnSetEqListener, isManual));
				AnalyticsManager.getInstance(getActivity()).allplay("SetEqOnCommand(" + isManual + ")", mPlayerId);
			}
		}
	}

	@Override
	public void onClickBGMModeDialog(String tag, int bgmMode) {
		// Negative modes are ignored; a valid mode is sent without a progress dialog, and the
		// label waits for a later notification.
		if (bgmMode >= 0) {
			if (isDisconnected()) {
				if (getActivity() == null) {
					return;
				}
				OkCancelDialogFragment
						.newInstance(
								SpeakerSettingMenuFragment.this,
								getString(R.string.currently_not_available),
								false).show(getFragmentManager(), null);
			} else {
				McuWrapperManager.getInstance().sendCommand(new SetBGMModeCommand(mPlayerId, mOnSetBGMModeListener, bgmMode));
				AnalyticsManager.getInstance(getActivity()).allplay("SetBGMModeCommand(" + bgmMode + ")", mPlayerId);
			}
		}
	}

	@Override
	public void onClickWallMountDialog(String tag, int wallMount) {
		// Negative values are ignored; a valid wall mount mode is sent and logged to analytics.
		if (wallMount >= 0) {
			if (isDisconnected()) {
				if (getActivity() == null) {
					return;
				}
				OkCancelDialogFragment
						.newInstance(
								SpeakerSettingMenuFragment.this,
								getString(R.string.currently_not_available),
								false).show(getFragmentManager(), null);
			} else {
				McuWrapperManager.getInstance().sendCommand(new SetWallMountCommand(mPlayerId, mOnSetWallMountListener, wallMount));
				AnalyticsManager.getInstance(getActivity()).allplay("SetWallMountCommand(" + wallMount + ")", mPlayerId);
			}
		}
	}

	/**
	 * Enables the bass and treble controls only for manual EQ. For any other code it disables them
	 * and makes the row show a usage toast, throttled to one per 500 ms. A code outside 0 to 5
	 * disables the bars and leaves the label as it was.
	 */
	private void setPresetText(int presetEq) {
		if (mCurrentPlayer != null) {

			if (presetEq == PRESET_EQ_MANUAL) {
				mBassSeekBar.setEnabled(true);
				mTrebleSeekBar.setEnabled(true);
				mBassTrebleLayout.setOnClickListener(null);
				mBassTitle.setEnabled(true);
				mTrebleTitle.setEnabled(true);
			} else {
				mBassSeekBar.setEnabled(false);
				mTrebleSeekBar.setEnabled(false);
				mBassTrebleLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							if (!UiUtils.isEnabledClick(500)) {
								return;
							}
							
							Toast.makeText(getActivity(), getString(R.string.sound_bass_treble_usage), Toast.LENGTH_SHORT).show();
						}
					});
				mBassTitle.setEnabled(false);
				mTrebleTitle.setEnabled(false);
			}
			switch (presetEq) {
			case PRESET_EQ_FLAT:
				mPresetEQText.setText(R.string.sound_equalizer_flat);
				break;
			case PRESET_EQ_HEAVY:
				mPresetEQText.setText(R.string.sound_equalizer_heavy);
				break;
			case PRESET_EQ_SOFT:
				mPresetEQText.setText(R.string.sound_equalizer_soft);
				break;
			case PRESET_EQ_CLEAR:
				mPresetEQText.setText(R.string.sound_equalizer_clear);
				break;
			case PRESET_EQ_VOCAL:
				mPresetEQText.setText(R.string.sound_equalizer_vocal);
				break;
			case PRESET_EQ_MANUAL:
				mPresetEQText.setText(R.string.sound_equalizer_manual);
				break;
			}
		}
	}

	/**
	 * Maps 0, 1 and 2 to their labels; any other value leaves the wall mount label unchanged.
	 */
	private void setWallMountText(int mode) {
		if (mCurrentPlayer != null) {

			switch (mode) {
				case SETTING_OFF:
					mWallMountText.setText(R.string.sound_off);
					break;
				case SETTING_MODE1:
					mWallMountText.setText(R.string.sound_mode1);
					break;
				case SETTING_MODE2:
					mWallMountText.setText(R.string.sound_mode2);
					break;
			}
		}
	}

	/**
	 * Same mapping as setWallMountText, applied to the BGM mode label.
	 */
	private void setBGMModeText(int mode){
		if (mCurrentPlayer != null) {
			switch (mode) {
				case SETTING_OFF:
					mBGMModeText.setText(R.string.sound_off);
					break;
				case SETTING_MODE1:
					mBGMModeText.setText(R.string.sound_mode1);
					break;
				case SETTING_MODE2:
					mBGMModeText.setText(R.string.sound_mode2);
					break;
			}
		}
	}

	/**
	 * Opens the fragment for a player id; the -1 position makes onCreateView and
	 * structSpeakerMenuAdapter resolve the player by id.
	 */
	public static SpeakerSettingMenuFragment newInstance(final String playerId) {
		SpeakerSettingMenuFragment fragment = new SpeakerSettingMenuFragment();
		Bundle arg = new Bundle();
		arg.putInt(SPEAKER_POSITION_KEY, -1);
		arg.putString(SPEAKER_ID_KEY, playerId);
		fragment.setArguments(arg);
		return fragment;
	}

	/**
	 * Opens the fragment for the entry at this index in the speaker list built by
	 * updateSpeakerItem.
	 */
	public static SpeakerSettingMenuFragment newInstance(int position) {
		SpeakerSettingMenuFragment fragment = new SpeakerSettingMenuFragment();
		Bundle arg = new Bundle();
		arg.putInt(SPEAKER_POSITION_KEY, position);
		fragment.setArguments(arg);

		return fragment;
	}

	/**
	 * Only a successful lookup that returns the ALL05 model shows the battery row, renders the
	 * charge state and, when reserve B3 is set, reveals and reads the standby checkbox. For other
	 * models the progress dialog is dismissed unless a clear mode dialog read is still pending; a
	 * failed lookup dismisses it at once.
	 */
	private void showBattery(Player player,GetFunctionStatus status){
		mStatus = status;

		AllPlayMcuDeviceManager allPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();
		allPlayMcuDeviceManager.getModelName(player.getID(), new AllPlayMcuDeviceManager.ResultGetModelName() {
			@Override
			public void result(int resultCode, final AllPlayMcuDeviceManager.Model model, String manufacturerName, String modelName) {
				if (resultCode != 0) {
					Funcs.dismissProgressDialog();
					return;
				}
				if (model == AllPlayMcuDeviceManager.Model.ALL05) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mBatteryLayout.setVisibility(View.VISIBLE);
							getDeviceBattery();
							if (mStatus.isFunctionFlag2ReserveB3()) {
								mStandbyLayout.setVisibility(View.VISIBLE);
								mStandbyCheckBox.setOnClickListener(SpeakerSettingMenuFragment.this);
								getBatteryStandbyStates();
							}
						}
					});
				} else {
					if (mCalledId.getClearModeDialog == null) {
						Funcs.dismissProgressDialog();
					}
				}
			}
		});
	}

	/**
	 * Renders the battery state read directly from the current player's device; nothing happens if
	 * the device is not found.
	 */
	private void getDeviceBattery() {
		if (mCurrentPlayer != null) {
			String playerId = mCurrentPlayer.getID();
			Device device = AllPlayUtil.getDevice(getActivity(), playerId);
			if (device != null) {
				boolean onBatteryPower = device.onBatteryPower();
				int chargeLevel = device.getChargeLevel();
				showBatteryStatus(onBatteryPower, chargeLevel);
			}
		}
	}

	/**
	 * Picks an icon by charge level while on battery: 5 or less blinks the empty icon, then 10-20,
	 * 25-50 and 55-100 get one icon each. Levels in the gaps show "no information", so 7 gives
	 * text while 30 gives the second icon. Off battery the AC adaptor text is shown.
	 */
	private void showBatteryStatus(boolean onPower, int battery) {
		if (mBatteryImage.getAnimation() != null) {
			mBatteryImage.clearAnimation();
			mBatteryImage.setAnimation(null);
		}
		if (onPower) {
			mBatteryAdaptor.setVisibility(View.GONE);
			mBatteryImage.setVisibility(View.VISIBLE);
			if (battery <= 5) {
				mBatteryImage.setImageResource(R.drawable.pms_m009_004_001_battery0_h);
				// Fades from 0 to 1 over 500 ms and reverses forever; the next call and onPause
				// clear it.
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(500);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				mBatteryImage.startAnimation(animation);
			} else if (battery >= 10 && battery <= 20) {
				mBatteryImage.setImageResource(R.drawable.pms_m009_004_001_battery1_h);
			} else if (battery >= 25 && battery <= 50) {
				mBatteryImage.setImageResource(R.drawable.pms_m009_004_001_battery2_h);
			} else if (battery >= 55 && battery <= 100) {
				mBatteryImage.setImageResource(R.drawable.pms_m009_004_001_battery3_h);
			} else {
				mBatteryImage.setVisibility(View.GONE);
				mBatteryAdaptor.setVisibility(View.VISIBLE);
				mBatteryAdaptor.setText(R.string.no_information);
			}
		} else {
			mBatteryImage.setVisibility(View.GONE);
			mBatteryAdaptor.setVisibility(View.VISIBLE);
			mBatteryAdaptor.setText(R.string.ac_adaptor_all05);

		}
	}

	/**
	 * Records the id before sending, so mOnGetStandbyListener accepts the reply and the other get
	 * listeners leave the progress dialog to it.
	 */
	private void getBatteryStandbyStates() {
		if (mCurrentPlayer != null) {
			mCalledId.getStandby = mCurrentPlayer.getID();
			mMcuControlWrapper.sendCommand(new GetBatteryStandbyCommand(mPlayerId, mOnGetStandbyListener));
		}
	}

	/**
	 * Sends CheckLrModePolling with flag 1 for every player in every available zone, not only the
	 * one shown; the stop method below sends flag 0 to the same set.
	 */
	private void startLrModePolling() {
		if(mPlayerManager != null ){
			List<Zone> zoneList = mPlayerManager.getAvailableZones();
			for(Zone zone : zoneList){
				if(zone == null){
					continue;
				}

				List<Player> playerList = zone.getPlayers();
				for(Player player : playerList){
					if(player == null){
						continue;
					}
					McuWrapperManager.getInstance().sendCommand(new CheckLrModePolling(player.getID(),
																								   1,
																								   LR_MODE_POLLING_INTERVAL));
				}
			}
		}

	}
	/**
	 * Counterpart of startLrModePolling, called from onPause, with flag 0 for each player
	 * currently in an available zone.
	 */
	private void stopLrModePolling() {
		if(mPlayerManager != null ){
			List<Zone> zoneList = mPlayerManager.getAvailableZones();
			for(Zone zone : zoneList){
				if(zone == null){
					continue;
				}

				List<Player> playerList = zone.getPlayers();
				for(Player player : playerList){
					if(player == null){
						continue;
					}
					McuWrapperManager.getInstance().sendCommand(new CheckLrModePolling(player.getID(),
																								   0,
																								   LR_MODE_POLLING_INTERVAL));
				}
			}
		}

	}

	@Override
	public void onClickStereo(String tag) {
		// The channel reply listener is reused, so a successful set refreshes the channel label
		// from the mode in the reply.
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.STEREO));
	}

	@Override
	public void onClickLeft(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.MODE_L));
	}

	@Override
	public void onClickRight(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.MODE_R));
	}

	@Override
	public void onClickMono(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.MODE_MONO));
	}

	@Override
	public void onClickCancel(String tag) {
		// NOP
	}

	@Override
	public void onClickStereo2(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.STEREO));
	}

	@Override
	public void onClickLeft2(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.MODE_L));

	}

	@Override
	public void onClickRight2(String tag) {
		McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(mCurrentPlayer.getID(), mOnGetChannelModeListener, McuControlInterface.SpeakerChannelMode.MODE_R));
	}

	@Override
	public void onClickCancel2(String tag) {
		// NOP
	}

	/**
	 * Menu labels backed by string resources; the order of the constants is the order onCreateView
	 * adds them to the menu adapter.
	 */
	public enum SpeakerSettingMenuItem {
		EDIT_DEVICE_NAME(R.string.edit_device_name),
		L_R_CHANNEL(R.string.l_r_channel),
		EQUALIZER_SETTING(R.string.equalizer),
		CLOCK_TIMER(R.string.alarm_setting),
		SURROUND_SETTING(R.string.surround_setting),
		CLEAR_MODE_DIALOG(R.string.clear_mode_dialog);

		private final int mStringResId;

		SpeakerSettingMenuItem(int stringResId) {
			mStringResId = stringResId;
		}

		/**
		 * Returns null instead of throwing when no context is available, for example after the
		 * fragment is detached.
		 */
		public String getString(Context context) {
			if (context == null) {
				return null;
			}
			return context.getResources().getString(mStringResId);
		}

		/**
		 * Returns the first item whose label the given string ends with, so a label with a prefix
		 * still matches; null when nothing matches or an argument is null.
		 */
		public static SpeakerSettingMenuItem getItem(Context context, String stringItem) {
			if (context == null || stringItem == null) {
				return null;
			}
			for (final SpeakerSettingMenuItem item : SpeakerSettingMenuItem.values()) {
				if (stringItem.endsWith(item.getString(context))) {
					return item;
				}
			}
			return null;
		}
	}


	/**
	 * Fills the firmware, address and network fields. Empty strings and a red signal color are the
	 * defaults kept for a null device or an unknown interface; Ethernet leaves the signal field
	 * empty. The address is kept in mIpAddress for the connection row.
	 */
	private void updateDeviceDetailInfo(Device device) {
		String firmwareVersion = "";
		String networkName = "";
		int titleColorId=R.color.black_6;
		int textColorId=R.color.signal_red;
		String ipAddress="";
		String macAddress="";
		String networkTitle = "";
		String signal = "";
		if (device != null) {
			firmwareVersion = device.getFirmwareVersion();

			switch (device.getNetworkInterface()) {
				case WIFI:
					ipAddress= device.getWifiIPAddress();
					macAddress = device.getWifiMacAddress();
					networkTitle = getString(R.string.wireless_network);
					networkName = device.getWifiSSID();
					// Network info is refreshed before the quality is read, so the value shown is
					// the latest one.
					device.updateNetworkInfo();
					signal = String.valueOf(device.getWifiQuality());
					// Quality 3 or 4 gives the neutral text color and 5 gives green; any other
					// value keeps the red default. In each Wi-Fi case the title color changes to
					// black_1.
					if (signal.equals("3") || signal.equals("4")) {
						titleColorId=R.color.black_1;
						textColorId=R.color.black_6;
					} else if (signal.equals("5")) {
						titleColorId=R.color.black_1;
						textColorId=R.color.signal_green;
					} else {
						titleColorId=R.color.black_1;
					}
					break;
				case ETHERNET:
					ipAddress= device.getEthernetIPAddress();
					macAddress = device.getEthernetMacAddress();
					networkTitle = getString(R.string.wired_network);
					networkName = getString(R.string.ethernet);
					break;
				default:
					break;
			}
		}
		mIpAddress=ipAddress;

		mTextFirmWareVersion.setText(firmwareVersion);
		mTextIpAddress.setText(ipAddress);
		mTextMacAddress.setText(macAddress);
		mTitleNetwork.setText(networkTitle);
		mTextNetwork.setText(networkName);
		mTextTitleWiFiSignalStrength.setTextColor(ContextCompat.getColor(getActivity(), titleColorId));
		mTextWiFiSignalStrength.setText(signal);
		mTextWiFiSignalStrength.setTextColor(ContextCompat.getColor(getActivity(), textColorId));
	}

	/**
	 * A speaker counts as disconnected when no player with mPlayerId can be found.
	 */
	private boolean isDisconnected(){
		Player player = AllPlayUtil.getPlayer(getActivity(), mPlayerId);
		if (player == null){
			return true;
		}
		return false;
	}

	/**
	 * Only zone additions, removals and player-list changes are relevant here; each of them
	 * rechecks whether the current player is still present.
	 */
	private final AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {

		@Override
		public void onPlayerVolumeStateChanged(Player player, int volume) {
			// nop
		}

		@Override
		public void onPlayerVolumeEnabledChanged(Player player, boolean enable) {
			// nop
		}

		@Override
		public void onPlayerPartyModeEnabledChanged(Player player, boolean enable) {
			// nop
		}

		@Override
		public void onDeviceRemoved(Device device) {
			// nop
		}

		@Override
		public void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode) {
			// nop
		}

		@Override
		public void onZonePlaylistChanged(Zone zone, Playlist playlist) {
			// nop
		}

		@Override
		public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {
			// nop
		}

		@Override
		public void onZonePlaybackError(Zone zone, int position, com.qualcomm.qce.allplay.controllersdk.Error error, String message) {
			// nop
		}

		@Override
		public void onZoneLoopStateChanged(Zone zone, LoopMode loopMode) {
			// nop
		}

		@Override
		public void onZoneIDChanged(Zone zone, String oldZoneID) {
			// nop
		}

		@Override
		public void onZoneAdded(Zone zone) {
			checkDisconnectionPlayer();
		}

		@Override
		public void onZoneRemoved(Zone zone) {
			checkDisconnectionPlayer();
		}

		@Override
		public void onZonePlayersListChanged(Zone zone) {
			checkDisconnectionPlayer();
		}
	};

	/**
	 * Debounces a lost speaker: the first miss starts a 500 ms Timer, and the flag stops later
	 * callbacks from starting another. If the player reappears first, the timer is cancelled and
	 * the flag cleared.
	 */
	private void checkDisconnectionPlayer(){
			if(mCurrentPlayer == null) {
				return;
			}
			String id = mCurrentPlayer.getID();

			if(TextUtils.isEmpty(id)){
				return;
			}
			Player player = AllPlayUtil.getPlayer(getActivity(), id);
			if(player == null){
				if(mDisconnection){
					return;
				}
				if(mDisconnectionTimer == null){
					mDisconnectionTimer = new Timer();
					mDisconnectionTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The recheck runs on the Timer thread; if the player is still missing
							// it shows the "connection terminated" dialog with the speaker's name,
							// otherwise it clears the flag.
							if(mCurrentPlayer != null){
								if(getActivity() == null){
									return;
								}
								String id = mCurrentPlayer.getID();
								String name = mCurrentPlayer.getDisplayName();
								if(!TextUtils.isEmpty(id)){
									Player player = AllPlayUtil.getPlayer(getActivity(), id);
									if(player == null){
										OkCancelDialogFragment.newInstance(SpeakerSettingMenuFragment.this, getString(R.string.connection_speaker_terminated), false, name).show(getFragmentManager(), null);
									}else{
										mDisconnection = false;
									}
								}
							}
							// Clearing the field lets a later disappearance schedule a new timer.
							mDisconnectionTimer = null;
						}
					}, 500);
				}
				mDisconnection = true;
			}else{
				if(mDisconnectionTimer != null){
					mDisconnectionTimer.cancel();
					mDisconnectionTimer.purge();
					mDisconnectionTimer = null;
				}
				mDisconnection = false;
			}
		}

	/**
	 * Slides horizontally by the measured container width. On open the entering view comes in from
	 * the right and the leaving one exits to the left; on close the directions are reversed. Other
	 * transitions use the default.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		switch (transit) {
			case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
				if (enter) {
					return ObjectAnimator.ofFloat(getView(), "x", mContainerWidth, 0f);
				} else {
					return ObjectAnimator.ofFloat(getView(), "x", 0f, -mContainerWidth);
				}

			case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
				if (enter) {
					return ObjectAnimator.ofFloat(getView(), "x", -mContainerWidth, 0f);
				} else {
					return ObjectAnimator.ofFloat(getView(), "x", 0f, mContainerWidth);
				}
		}

		return super.onCreateAnimator(transit, enter, nextAnim);
	}
}
