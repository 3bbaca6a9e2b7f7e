/*
 * Shows a dialog with stereo, left, right and cancel buttons and reports which one was tapped,
 * with this fragment's tag, to an OnLrSettingDialogListener. newInstance puts the layout id in the
 * arguments under "layoutResource" and makes the caller the target fragment. onCreateDialog
 * resolves mListener via getListener before handing off to the superclass, and findViewById
 * attaches onClick to each button. Every click reaches super.onClick after the optional listener
 * call. The controller event callbacks do nothing, and a device password request is answered with
 * null.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.CustomDialogFragment;
import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.HomeTheaterChannel;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.RemoteOnboardingStatus;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.EventListener;
import java.util.List;

public class SpeakerLrSettingDialogFragment extends CustomDialogFragment implements IControllerEventListener {

    /**
     * Ids of the four layout buttons. The switch in onClick uses them as case labels, so they must
     * remain constant expressions.
     */
    private static final int LR_STEREO_ID = R.id.speaker_lr_setting_stereo;
    private static final int LR_LEFT_ID = R.id.speaker_lr_setting_left;
    private static final int LR_RIGHT_ID = R.id.speaker_lr_setting_right;
    private static final int LR_CANCEL_ID = R.id.speaker_lr_setting_cancel;
	/**
	 * Set in onCreateDialog from getListener. It is null when no suitable receiver exists, and
	 * clicks then notify nobody.
	 */
	private OnLrSettingDialogListener mListener;

    /**
     * Each method gets this fragment's tag. All four are called from onClick, including cancel,
     * because the cancel button is wired like the others.
     */
    public interface OnLrSettingDialogListener extends EventListener {
        public void onClickStereo(final String tag);
        public void onClickLeft(final String tag);
        public void onClickRight(final String tag);
        public void onClickCancel(final String tag);
    }

    /**
     * Creates a cancelable dialog whose layout id travels in the "layoutResource" argument and
     * whose target fragment is the caller, with request code 0. Passing null leaves no target, and
     * the hosting activity is then asked for the listener instead.
     */
    static public SpeakerLrSettingDialogFragment newInstance(Fragment fragment) {
        SpeakerLrSettingDialogFragment f = new SpeakerLrSettingDialogFragment();
        f.setCancelable(true);
        Bundle args = new Bundle();
        args.putInt("layoutResource", R.layout.dialog_speaker_lr_setting);
        f.setArguments(args);
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This cast cannot throw ClassCastException because getListener returns either an
        // OnLrSettingDialogListener or null.
        mListener = (OnLrSettingDialogListener) getListener();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void findViewById(final View v, final int id, final Bundle savedInstanceState) {
        // View.findViewById returns null for an id absent from v, so each button must exist in the
        // layout or setOnClickListener throws NullPointerException.
        v.findViewById(LR_STEREO_ID).setOnClickListener(this);
        v.findViewById(R.id.speaker_lr_setting_left).setOnClickListener(this);
        v.findViewById(R.id.speaker_lr_setting_right).setOnClickListener(this);
        v.findViewById(LR_CANCEL_ID).setOnClickListener(this);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}

    /**
     * A set target fragment decides alone: if it lacks the interface, the result is null even when
     * the activity implements it. Without a target, the activity is checked, and a null activity
     * fails instanceof and also gives null.
     */
    @Override
	protected EventListener getListener() {
		Fragment t = getTargetFragment();

        if(null != t) {
            if (t instanceof OnLrSettingDialogListener) {
                return (OnLrSettingDialogListener) t;
            }
        } else {
            Activity a = getActivity();
            if (a instanceof OnLrSettingDialogListener) {
                return (OnLrSettingDialogListener) a;
            }
        }
        return null;
	}

    /**
     * For example, tapping the cancel button calls onClickCancel(tag) and then super.onClick(v). A
     * missing listener or a null tag skips the switch, and an id matching none of the four cases
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        String tag = getTag();

        if((null != mListener) && (null != tag )) {
            switch(buttonId) {
                case LR_STEREO_ID:
                    mListener.onClickStereo(tag);
                    break;
                case LR_CANCEL_ID:
                    mListener.onClickCancel(tag);
                    break;
                case R.id.speaker_lr_setting_left:
                    mListener.onClickLeft(tag);
                    break;
                case R.id.speaker_lr_setting_right:
                    mListener.onClickRight(tag);
                    break;

            }
        }

        // Reached on every click, whether or not the listener was notified.
        super.onClick(v);
    }

    /**
     * From here to the end, the IControllerEventListener methods have empty bodies, so controller
     * events delivered to this fragment have no effect.
     */
    @Override
    public void onDeviceAdded(Device device) {

    }

    @Override
    public void onDeviceAutoUpdateChanged(Device device, boolean b) {

    }

    @Override
    public void onDeviceBatteryStatusChanged(Device device, boolean b, int i, int i1, int i2) {

    }

    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {

    }

    @Override
    public void onDeviceDisplayNameChanged(Device device, String s) {

    }

    /**
     * Returns null rather than supplying a UserPassword.
     */
    @Override
    public UserPassword onDevicePasswordRequested(Device device) {
        return null;
    }

    @Override
    public void onDeviceRemoteOnboardingStatusChanged(Device device, RemoteOnboardingStatus remoteOnboardingStatus) {

    }

    @Override
    public void onDeviceRemoved(Device device) {

    }

    @Override
    public void onDeviceUpdateAvailable(Device device) {

    }

    @Override
    public void onDeviceUpdatePhysicalRebootRequired(Device device) {

    }

    @Override
    public void onDeviceUpdateProgressChanged(Device device, double v) {

    }

    @Override
    public void onDeviceUpdateStarted(Device device) {

    }

    @Override
    public void onDeviceUpdateStatusChanged(Device device, UpdateStatus updateStatus) {

    }

    @Override
    public void onDeviceWifiScanListChanged(Device device, List<ScanInfo> list) {

    }

    @Override
    public void onHomeTheaterChannelDeviceInfoAvailable(Player player, HomeTheaterChannel homeTheaterChannel, boolean b) {

    }

    @Override
    public void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player player, HomeTheaterChannel homeTheaterChannel, boolean b) {

    }

    @Override
    public void onHomeTheaterChannelFirmwareUpdateAvailable(Player player, HomeTheaterChannel homeTheaterChannel) {

    }

    @Override
    public void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player player, HomeTheaterChannel homeTheaterChannel, double v) {

    }

    @Override
    public void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player player, HomeTheaterChannel homeTheaterChannel, UpdateStatus updateStatus) {

    }

    @Override
    public void onHomeTheaterChannelPlayerInfoAvailable(Player player, HomeTheaterChannel homeTheaterChannel, boolean b) {

    }

    @Override
    public void onHomeTheaterChannelVolumeChanged(Player player, HomeTheaterChannel homeTheaterChannel, int i, boolean b) {

    }

    @Override
    public void onOnboardingStateChanged(String s, OnboardingState onboardingState) {

    }

    @Override
    public void onPlayerDisplayNameChanged(Player player, String s) {

    }

    @Override
    public void onPlayerInputSelectorChanged(Player player, String s) {

    }

    @Override
    public void onPlayerInterruptibleChanged(Player player, boolean b) {

    }

    @Override
    public void onPlayerMuteStateChanged(Player player, boolean b) {

    }

    @Override
    public void onPlayerPartyModeEnabledChanged(Player player, boolean b) {

    }

    @Override
    public void onPlayerTransitioned(Player player, Zone zone, Zone zone1) {

    }

    @Override
    public void onPlayerVolumeEnabledChanged(Player player, boolean b) {

    }

    @Override
    public void onPlayerVolumeStateChanged(Player player, int i, boolean b) {

    }

    @Override
    public void onPlaylistChanged(Playlist playlist) {

    }

    @Override
    public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode) {

    }

    @Override
    public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode) {

    }

    @Override
    public void onZoneAdded(Zone zone) {

    }

    @Override
    public void onZoneControlsEnabledChanged(Zone zone) {

    }

    @Override
    public void onZoneIDChanged(Zone zone, String s) {

    }

    @Override
    public void onZoneMuteStateChanged(Zone zone, boolean b) {

    }

    /**
     * The SDK Error type is fully qualified because the bare name Error would refer to
     * java.lang.Error.
     */
    @Override
    public void onZonePlaybackError(Zone zone, int i, com.qualcomm.qce.allplay.controllersdk.Error error, String s) {

    }

    @Override
    public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {

    }

    @Override
    public void onZonePlayersListChanged(Zone zone) {

    }

    @Override
    public void onZoneRemoved(Zone zone) {

    }

    @Override
    public void onZoneVolumeEnabledChanged(Zone zone, boolean b) {

    }

    @Override
    public void onZoneVolumeStateChanged(Zone zone, int i, boolean b) {

    }
}
