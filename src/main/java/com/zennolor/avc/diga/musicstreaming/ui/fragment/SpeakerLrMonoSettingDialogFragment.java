/*
 * Shows a dialog with stereo, left, right and mono speaker choices and reports the tapped choice,
 * with this fragment's tag, to an OnLrMonoSettingDialogListener. newInstance stores the layout id
 * under "layoutResource" and records the calling fragment as the target. onCreateDialog then
 * resolves mListener through getListener before the superclass builds the dialog, and findViewById
 * wires the four buttons to onClick. onClick forwards to the listener only when both the listener
 * and the tag are present, then passes every click on to the superclass. The controller event
 * callbacks are all empty, and onDevicePasswordRequested returns null.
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

public class SpeakerLrMonoSettingDialogFragment extends CustomDialogFragment implements IControllerEventListener {


    /**
     * Button ids from the dialog layout. onClick uses them as case labels, which compiles only
     * while the R.id values are constant expressions.
     */
    private static final int LR_STEREO_ID = R.id.speaker_lr_setting_stereo;
    private static final int LR_LEFT_ID = R.id.speaker_lr_setting_left;
    private static final int LR_RIGHT_ID = R.id.speaker_lr_setting_right;
    private static final int LR_MONO_ID = R.id.speaker_lr_setting_mono;

    /**
     * Filled in onCreateDialog. It stays null when neither the target fragment nor the activity
     * implements the interface, and onClick then reports nothing.
     */
    private OnLrMonoSettingDialogListener mListener;

    /**
     * Button callbacks. Each receives the tag this fragment was shown with, as returned by
     * getTag().
     */
    public interface OnLrMonoSettingDialogListener extends EventListener {
        public void onClickStereo2(final String tag);

        public void onClickMono(final String tag);

        public void onClickLeft2(final String tag);

        public void onClickRight2(final String tag);

        public void onClickCancel2(final String tag);
    }

    /**
     * Builds a cancelable instance whose arguments carry the layout id under "layoutResource" and
     * whose target is the given fragment, with request code 0. A null fragment leaves no target,
     * so getListener falls back to the activity.
     */
    static public SpeakerLrMonoSettingDialogFragment newInstance(Fragment fragment) {
        SpeakerLrMonoSettingDialogFragment f = new SpeakerLrMonoSettingDialogFragment();
        f.setCancelable(true);
        Bundle args = new Bundle();
        args.putInt("layoutResource", R.layout.dialog_speaker_lr_mono_setting);
        f.setArguments(args);
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getListener returns only an OnLrMonoSettingDialogListener or null, so this cast cannot
        // throw ClassCastException. It is resolved again on each onCreateDialog call.
        mListener = (OnLrMonoSettingDialogListener) getListener();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void findViewById(final View v, final int id, final Bundle savedInstanceState) {
        // View.findViewById returns null for an id missing from v, so each of these buttons must
        // exist in the layout or setOnClickListener throws NullPointerException. Routing all four
        // to this fragment lets onClick dispatch them by id.
        v.findViewById(LR_STEREO_ID).setOnClickListener(this);
        v.findViewById(R.id.speaker_lr_setting_left).setOnClickListener(this);
        v.findViewById(R.id.speaker_lr_setting_right).setOnClickListener(this);
        v.findViewById(LR_MONO_ID).setOnClickListener(this);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * When a target fragment is set, it alone decides: a target that lacks the interface yields
     * null without the activity being tried. The activity is consulted only when there is no
     * target, and a null activity fails instanceof and also yields null.
     */
    @Override
    protected EventListener getListener() {
        Fragment t = getTargetFragment();

        if (null != t) {
            if (t instanceof OnLrMonoSettingDialogListener) {
                return (OnLrMonoSettingDialogListener) t;
            }
        } else {
            Activity a = getActivity();
            if (a instanceof OnLrMonoSettingDialogListener) {
                return (OnLrMonoSettingDialogListener) a;
            }
        }
        return null;
    }

    /**
     * Maps the clicked view's id to one listener call. For example, a tap on the mono button calls
     * onClickMono(tag). An id outside the four matches no case, and nothing is reported when
     * mListener or the tag is null, such as for a dialog shown without a tag.
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        String tag = getTag();

        if ((null != mListener) && (null != tag)) {
            switch (buttonId) {
                case LR_STEREO_ID:
                    mListener.onClickStereo2(tag);
                    break;
                case LR_MONO_ID:
                    mListener.onClickMono(tag);
                    break;
                case R.id.speaker_lr_setting_left:
                    mListener.onClickLeft2(tag);
                    break;
                case R.id.speaker_lr_setting_right:
                    mListener.onClickRight2(tag);
                    break;

            }
        }

        // Runs after any listener call and outside the guard, so the superclass sees every click.
        super.onClick(v);
    }

    /**
     * The controller callbacks from here to the end have empty bodies, so events delivered to this
     * fragment change nothing.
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
     * Answers a password request with null instead of a UserPassword.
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
     * The SDK Error type is written with its package because the bare name, not imported here,
     * would mean java.lang.Error.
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
