/*
 * Runs a multi-step dialog in which the user picks two speakers and makes them a left/right stereo
 * pair. If fewer than two devices report a left/right setting function, a plain layout with only a
 * back button is shown. Otherwise each stage is a page stacked in mMainFrameLayout: nextStage
 * pushes a page, previousStage pops one, and the current stage is derived from the page count. The
 * left and right pages share one list adapter and can play a check sound on the chosen speaker
 * while muting the rest of its zone, and a player listener updates the rows as playback starts and
 * stops. The confirm page creates a zone from the two players, sends each its channel, waits five
 * seconds, selects the leader for playback and closes.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSpeakerChannelCommand;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SoundConfirmationSpeakerAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSettingListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SimpleDialogInterface;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AnimationArc;
import com.zennolor.avc.diga.musicstreaming.ui.widget.Arc;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The player listener is registered in onCreateDialog only when the full layout is shown, and is
 * removed again in both dismiss and onDestroy.
 */
public class StereoPairingDialogFragment extends DialogFragment {
    public final static String TAG = "StereoPairingDialogFragment";
    /**
     * Used both as the wait dialog's duration and as the delay before the new zone's leader is
     * selected and the dialog closes, so the two end together.
     */
    private static final int WAIT_TIME_GROUPED = 5 * 1000;

    /**
     * Volumes saved by muteSpeakers, keyed by player ID, and restored and cleared by resumeVolume.
     * It only ever holds one zone's players, because playbackCheckSound restores the previous zone
     * before muting a new one.
     */
    private HashMap<String, Integer> mVolumeMap = new HashMap<>();
    /**
     * Flat row list handed to the adapter by reference. updateSpeakerList clears and refills it in
     * place, so the adapter shows new rows after notifyDataSetChanged without being rebuilt.
     */
    private ArrayList<SpeakerSettingListItemData> mSpeakerSettingListItemDataList = new ArrayList<>();
    private CheckBox mSoundCheckBox;
    /**
     * Keeps the sound checkbox state across pages: each left/right page's checkbox is initialised
     * from it and writes it back when toggled.
     */
    private boolean mSoundCheckBoxIsChecked = true;
    private SeekBar mVolumeSeekBar;
    /**
     * Cleared just before a programmatic setProgress so that onProgressChanged does not push the
     * value back to the player. onProgressChanged sets it true again after every call.
     */
    private boolean mVolumeSeekBarValidFlag = true;
    /**
     * URLs returned by startAllPlayPlayback for the confirmation and silent sounds, compared with
     * a zone's current stream URL in the listener to tell which sound is starting.
     */
    private String mConfirmSoundUrl;
    private String mSilentSoundUrl;
    /**
     * Last state of the check-sound zone, ignoring buffering and transitioning, used to detect
     * when a check sound has finished playing.
     */
    private PlayerState mLastPlayerState;
    /**
     * Points at the list on the top left/right page; updateStage2and3 reassigns it, together with
     * mSoundCheckBox and mVolumeSeekBar, every time such a page is displayed.
     */
    private ListView mListView;
    /**
     * Created once and reused by both the left and right pages; setType and the left/right player
     * IDs switch what it shows.
     */
    private SoundConfirmationSpeakerAdapter mAdapter;
    /**
     * Each stage page is a child of this frame, and the child count is what
     * getCurrentStereoPairingStage reads. It stays null in the plain layout, and the back key
     * handler relies on that null.
     */
    private FrameLayout mMainFrameLayout;
    /**
     * Zone currently playing a check sound, whose other players may be muted; resumeVolume sets it
     * back to null.
     */
    private Zone mPlaybackZone;
    private Handler mHandler;
    /**
     * IDs of players that have already played the silent lead-in, or were found playing, during
     * this dialog, so the next check on them goes straight to the confirmation sound.
     */
    private List<String> mPlayedPlayer;
    /**
     * Pending volume restore scheduled in the PLAYING branch of playbackCheckSound; it is
     * cancelled when a new check starts.
     */
    private Runnable mResumeVolumeRunnable;
    /**
     * Stage ordinals match page counts: a frame with N pages is at values()[N-1]. mPosition and
     * mSelectedPlayer are mutable fields on shared enum constants, so they outlive a single
     * dialog, which is why onCreateDialog resets them for the two selection stages.
     */
    private enum StereoPairingStage {
        STAGE1_NOTIFICATION(0, 0, 0),
        STAGE2_SET_LEFT(R.string.stereo_pairing_title1, R.drawable.pms_m019_05_015_progress0107_h, R.drawable.pms_m026_01_001_select_left_h),
        STAGE3_SET_RIGHT(R.string.stereo_pairing_title2, R.drawable.pms_m019_04_001_002_progress0507_h, R.drawable.pms_m026_01_002_select_right_h),
        STAGE4_CONFIRM(R.string.stereo_pairing_title3, R.drawable.pms_m019_09_001_progress0707_h, R.drawable.pms_m026_01_003_confirm_settings_h),
        UNKNOWN(0, 0, 0);
        public final int mTitleResId;
        public final int mTitleBarResId;
        public final int mImageId;
        /**
         * Row index of this stage's speaker in mSpeakerSettingListItemDataList, or -1 when none is
         * chosen. updateSpeakerList recomputes it whenever the rows are rebuilt.
         */
        public int mPosition;
        public Player mSelectedPlayer;
        StereoPairingStage(final int t, final int image, final int id) {
            mTitleResId = t; mTitleBarResId = image;mImageId = id; mPosition = -1;
        }
    }
    /**
     * FoundSpeakers and Grouped open on the notification page, whose checkbox stores a preference
     * through MainActivity. StartStereoPairing hides that page's content and moves straight on to
     * the speaker selection.
     */
    public enum Mode {
        FoundSpeakers, Grouped, StartStereoPairing
    }
    private Mode mMode;
    private String mPlayerId1;
    private String mPlayerId2;
    private String mGroupedLeaderPlayerId;

    /**
     * Builds a non-cancelable dialog that reports its dismissal to target. The mode travels as its
     * ordinal, and PLAYER1/PLAYER2 are left out, so both player IDs read as null in
     * onCreateDialog.
     */
    public static StereoPairingDialogFragment newInstance(final Fragment target, final Mode mode) {
        final StereoPairingDialogFragment f = new StereoPairingDialogFragment();
        f.setTargetFragment(target, 0);
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt("MODE", mode.ordinal());
        f.setArguments(args);
        return f;
    }

    /**
     * Carries two player IDs, which Grouped mode uses to restrict the list to those two players
     * and to pick the zone leader.
     */
    public static StereoPairingDialogFragment newInstance(final Fragment target, final Mode mode, final String playerID1, final String playerID2) {
        final StereoPairingDialogFragment f = new StereoPairingDialogFragment();
        f.setTargetFragment(target, 0);
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt("MODE", mode.ordinal());
        args.putString("PLAYER1", playerID1);
        args.putString("PLAYER2", playerID2);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Decodes the mode from the ordinal stored by newInstance; the player IDs are null when
        // the one-mode overload was used.
        mMode = Mode.values()[getArguments().getInt("MODE")];
        mPlayerId1 = getArguments().getString("PLAYER1");
        mPlayerId2 = getArguments().getString("PLAYER2");

        // Clears selections the shared enum constants may still hold from an earlier dialog,
        // before any page reads them.
        StereoPairingStage.STAGE2_SET_LEFT.mPosition = -1;
        StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer = null;
        StereoPairingStage.STAGE3_SET_RIGHT.mPosition = -1;
        StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer = null;
        mPlayedPlayer = new ArrayList<>();
        mHandler = new Handler();

        View view;
        int lrSettingCount = 0;
        // Counts devices whose function status reports either left/right setting. With fewer than
        // two, no pair can be formed, so the plain layout below is shown instead of the pairing
        // pages.
        final List<McuDevice> devices = AllPlayMcuDeviceManager.getInstance().getMcuDevices();
        if(devices != null){
            for(final McuDevice device: devices) {
                final GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(device.getId());
                if (status != null && (status.isFunctionLrMonoSetting() || status.isFunctionLrSetting())) {
                    lrSettingCount++;
                }
            }
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        if(lrSettingCount < 2){
            view = inflater.inflate(R.layout.dialog_stereo_pairing_commercial, null);
            final View skip = view.findViewById(R.id.skip);
            skip.setVisibility(View.GONE);

            final View back = view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
            AnalyticsManager.getInstance(getActivity()).screen("StereoPairing:Commercial");
        }
        else {
            // The rows must exist before any page is rendered, because nextStage below may
            // immediately build a list from them.
            updateSpeakerList();

            view = inflater.inflate(R.layout.dialog_stereo_pairing, null);

            view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            // Assigned only in this branch; the back key handler treats a null frame as the plain
            // layout.
            mMainFrameLayout = (FrameLayout)view.findViewById(R.id.stereo_pairing_frame);
            view.findViewById(R.id.next).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.back).setVisibility(View.INVISIBLE);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.stereo_pairing_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                    // Stores the notification preference matching the mode; StartStereoPairing
                    // hides this container, so it has no case here.
                    switch (mMode) {
                        case FoundSpeakers:
                            ((MainActivity) getActivity()).setStereoPairingNotification(getActivity(), b);
                            break;
                        case Grouped:
                            ((MainActivity) getActivity()).setStereoPairingGroupedNotification(getActivity(), b);
                            break;
                    }

                    // Unchecking shows a hint toast telling the user the setting can be changed
                    // later.
                    if(b == false) {
                        MyToast.getInstance().show(getActivity(), R.string.you_can_change_later, Toast.LENGTH_LONG);
                    }
                }
            });

            // Registered only here; both dismiss and onDestroy remove it.
            AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);
            if (mMode == Mode.StartStereoPairing) {
                final View container = view.findViewById(R.id.stereo_pairing_notification_linear_layout);
                container.setVisibility(View.INVISIBLE);

                // Pushes a page at once, so this mode opens past the notification step.
                nextStage();
                AnalyticsManager.getInstance(getActivity()).screen("StereoPairing:Main(Settings)");

            } else if (mMode == Mode.Grouped) {
                TextView textView = (TextView)view.findViewById(R.id.group_guidance1);
                textView.setText(R.string.stereo_pairing_grouped_notification_message);
                AnalyticsManager.getInstance(getActivity()).screen("StereoPairing:Main(Grouped)");
            } else {
                AnalyticsManager.getInstance(getActivity()).screen("StereoPairing:Main(Auto)");
            }

        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Tablets fill the screen in portrait and only the height in landscape; phones always fill
        // the screen. A missing window is swallowed, and the dialog then keeps its default size.
        if (UiUtils.isTablet(view.getContext())) {
            Configuration config = getResources().getConfiguration();
            try {
                if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } catch (NullPointerException e){
            }
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back on the plain layout, the notification page or the left page closes the dialog. On
        // the right or confirm page it pops one page instead.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mMainFrameLayout == null) {
                            dismiss();
                        } else {
                            switch (getCurrentStereoPairingStage()) {
                                case STAGE1_NOTIFICATION:
                                case STAGE2_SET_LEFT:
                                    dismiss();
                                    break;
                                case STAGE3_SET_RIGHT:
                                case STAGE4_CONFIRM:
                                    previousStage();
                                    break;
                            }
                        }
                    }
                }
                // The key is never consumed. The fragment was made non-cancelable in newInstance,
                // so the dialog's own back handling does not close it.
                return false;
            }
        });
        return dialog;
    }

    /**
     * Next button of the notification page; the selection pages install their own next handlers in
     * updateStage2and3 and updateDisplay.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            nextStage();
        }
    };

    /**
     * Reacts to player and zone events from the device manager. Zone changes rebuild the rows,
     * state changes drive the check-sound progress and animation, and device removal undoes a pick
     * that is no longer available.
     */
    private final AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {
        @Override
        public void onZonePlayerStateChanged(final Zone zone, final PlayerState playerState) {
            // Playback feedback only matters while a speaker list is showing.
            final StereoPairingStage stage = getCurrentStereoPairingStage();
            if (stage != StereoPairingStage.STAGE2_SET_LEFT && stage != StereoPairingStage.STAGE3_SET_RIGHT) {
                return;
            }
            if (mPlaybackZone != null && mPlaybackZone.equals(zone)) {
                // A check zone going from playing to stopped or paused means the sound has ended,
                // so the muted players get their volume back and the pending spinner fail-safe is
                // cancelled.
                if(mLastPlayerState == PlayerState.PLAYING && (playerState == PlayerState.STOPPED || playerState == PlayerState.PAUSED)) {
                    resumeVolume(zone);
                    cancelListViewFailSafe();
                }
                // Buffering and transitioning are not stored, so a playing, buffering, stopped
                // sequence still counts as playing followed by stopped.
                if( (playerState != PlayerState.BUFFERING) && (playerState != PlayerState.TRANSITIONING) ) {
                    mLastPlayerState = playerState;
                }
            }
            // On a transition to a new item, each player in the zone is matched to its row to
            // update the spinner and arc.
            if (zone != null) {
                final MediaItem currentItem = zone.getPlaylist().getCurrentItem();
                if (currentItem != null && playerState == PlayerState.TRANSITIONING) {
                    for (final Player player : zone.getPlayers()) {
                        if (player != null) {
                            for(int i = 0; i < mSpeakerSettingListItemDataList.size(); i++) {
                                final SpeakerSettingListItemData itemData = mSpeakerSettingListItemDataList.get(i);
                                if (itemData != null && player.getID().equals(itemData.getId())) {
                                    // Uses the data index as the child index; this holds while
                                    // every row is laid out, which matchListViewHeight arranges.
                                    final View view = mListView.getChildAt(i);
                                    if (view != null) {
                                        // When the confirmation sound starts, the spinner is
                                        // hidden and the arc plays, but only on the row currently
                                        // picked for this stage.
                                        if (mConfirmSoundUrl != null && mConfirmSoundUrl.equals(currentItem.getStreamUrl())) {
                                            final View progress = view.findViewById(R.id.progress);
                                            progress.setVisibility(View.GONE);

                                            if(i == getCurrentStereoPairingStage().mPosition) {
                                                animationPlayback(view);
                                            }
                                        }
                                        // When the silent lead-in starts on the picked row, its
                                        // spinner is shown until the confirmation sound or the
                                        // fail-safe hides it.
                                        if (mSilentSoundUrl != null && mSilentSoundUrl.equals(currentItem.getStreamUrl()) && i == getCurrentStereoPairingStage().mPosition) {
                                            final View progress = view.findViewById(R.id.progress);
                                            progress.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onZonePlaylistChanged(final Zone zone, final Playlist playlist) {}

        @Override
        public void onZonePlayersListChanged(final Zone zone) {}

        @Override
        public void onZoneLoopStateChanged(final Zone zone, final LoopMode loopMode) {}

        @Override
        public void onZoneShuffleStateChanged(final Zone zone, final ShuffleMode shuffleMode) {}

        @Override
        public void onZonePlaybackError(final Zone zone, final int i, final com.qualcomm.qce.allplay.controllersdk.Error error, final String s) {}

        @Override
        public void onPlayerVolumeEnabledChanged(final Player player, final boolean b) {}

        // Mirrors volume changes of the selected speaker onto the seek bar, clearing the flag so
        // the change is not sent back to the player.
        @Override
        public void onPlayerVolumeStateChanged(final Player player, final int i) {
            final StereoPairingStage stage = getCurrentStereoPairingStage();
            if (stage == null) {
                return;
            }
            switch (stage) {
                case STAGE2_SET_LEFT:
                case STAGE3_SET_RIGHT:
                    if (player != null && player.equals(stage.mSelectedPlayer) && mVolumeSeekBar != null) {
                        mVolumeSeekBarValidFlag = false;
                        mVolumeSeekBar.setProgress(i);
                    }
                    break;
            }
        }

        @Override
        public void onPlayerPartyModeEnabledChanged(final Player player, final boolean b) {}

        // Any zone change rebuilds the rows and redraws the top page, which also re-derives the
        // selected positions.
        @Override
        public void onZoneAdded(final Zone zone) {
            updateSpeakerList();
            updateDisplay();
        }

        @Override
        public void onZoneRemoved(final Zone zone) {
            updateSpeakerList();
            updateDisplay();
        }

        @Override
        public void onZoneIDChanged(final Zone zone, final String s) {
            updateSpeakerList();
            updateDisplay();
        }

        // When a picked speaker disappears, its pick is cleared and the dialog returns to the
        // stage that chose it. The rows are rebuilt afterwards even for unrelated devices.
        @Override
        public void onDeviceRemoved(final Device device) {
            if (device != null) {
                if(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer != null
                        && device.getID().equals(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer.getID())) {
                    StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer = null;
                    StereoPairingStage.STAGE2_SET_LEFT.mPosition = -1;

                    // From the right page one pop reaches the left page. That pop leaves the stage
                    // at STAGE2_SET_LEFT, so the confirm check below cannot fire as well, and the
                    // confirm page takes the two pops there.
                    if(getCurrentStereoPairingStage() == StereoPairingStage.STAGE3_SET_RIGHT) {
                        previousStage();
                    }
                    if(getCurrentStereoPairingStage() == StereoPairingStage.STAGE4_CONFIRM) {
                        previousStage();
                        previousStage();
                    }
                } else if(StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer != null
                        && device.getID().equals(StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer.getID())) {
                    // Losing the right pick only sends the confirm page back to the right page; on
                    // the right page itself the selection is simply cleared.
                    StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer = null;
                    StereoPairingStage.STAGE3_SET_RIGHT.mPosition = -1;

                    if(getCurrentStereoPairingStage() == StereoPairingStage.STAGE4_CONFIRM) {
                        previousStage();
                    }
                }
            }
            updateSpeakerList();
            updateDisplay();
        }
    };

    /**
     * Rebuilds the rows zone by zone: the lead player comes first, marked NONE when alone or TOP
     * when it has slaves, then its slaves, marked MIDDLE except the last, which is BOTTOM. For a
     * lead A with slaves B and C the rows are A TOP, B MIDDLE, C BOTTOM. The running index n
     * becomes the position of any picked player.
     */
    private void updateSpeakerList() {
        mSpeakerSettingListItemDataList.clear();
        int n = 0;
        for (final Zone zone : PlayerManager.getInstance(getActivity()).getAvailableZones()) {
            final Player leadPlayer = zone.getLeadPlayer();
            final List<Player> slavePlayers = zone.getSlavePlayers();
            SpeakerSettingListItemData speakerData;
            if (leadPlayer != null) {
                speakerData = new SpeakerSettingListItemData(leadPlayer);
                if (slavePlayers == null || slavePlayers.size() == 0) {
                    speakerData.setGroupPosition(SpeakerSettingListItemData.GroupPosition.NONE);
                } else {
                    speakerData.setGroupPosition(SpeakerSettingListItemData.GroupPosition.TOP);
                }
                mSpeakerSettingListItemDataList.add(speakerData);
                // Positions are re-derived from the picked Player objects, so a pick follows its
                // speaker when rows shift.
                if (leadPlayer.equals(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer)) {
                    StereoPairingStage.STAGE2_SET_LEFT.mPosition = n;
                } else if (leadPlayer.equals(StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer)) {
                    StereoPairingStage.STAGE3_SET_RIGHT.mPosition = n;
                }
                ++n;
            }
            if (slavePlayers != null) {
                int speaker_number = 0;
                for (final Player player : slavePlayers) {
                    if (player == null) {
                        continue;
                    }
                    speakerData = new SpeakerSettingListItemData(player);
                    ++speaker_number;
                    // Example: with two slaves, the first gets speaker_number 1, which is less
                    // than 2, so it is MIDDLE; the second gets 2 and is BOTTOM.
                    if (speaker_number < slavePlayers.size()) {
                        speakerData.setGroupPosition(SpeakerSettingListItemData.GroupPosition.MIDDLE);
                    } else {
                        speakerData.setGroupPosition(SpeakerSettingListItemData.GroupPosition.BOTTOM);
                    }
                    mSpeakerSettingListItemDataList.add(speakerData);
                    if (player.equals(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer)) {
                        StereoPairingStage.STAGE2_SET_LEFT.mPosition = n;
                    } else if (player.equals(StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer)) {
                        StereoPairingStage.STAGE3_SET_RIGHT.mPosition = n;
                    }
                    ++n;
                }
            }
        }

        // Grouped mode keeps only the two given players, and records mPlayerId2 as the leader when
        // it is present, which the confirm step uses to pick the zone leader.
        if (mMode == Mode.Grouped) {
            Iterator<SpeakerSettingListItemData> it = mSpeakerSettingListItemDataList.iterator();
            while(it.hasNext()) {
                String playerId = it.next().getId();
                if (!(playerId.equals(mPlayerId1) || playerId.equals(mPlayerId2))) {
                    it.remove();
                }
                if (playerId.equals(mPlayerId2)) {
                    mGroupedLeaderPlayerId = mPlayerId2;
                }
            }
        }
    }

    /**
     * Commits with state loss allowed, so showing the dialog after the activity has saved its
     * state does not throw.
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Unregisters the listener before closing, with state loss allowed for the same reason as
     * show.
     */
    @Override
    public void dismiss() {
        AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Closed or torn down without dismiss, the dialog drops its player listener and pending
        // checks, and the speakers muted for a check get their volume back.
        AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
        mHandler.removeCallbacksAndMessages(null);
        resumeVolume(mPlaybackZone);
        super.onDestroy();
    }

    /**
     * Derives the stage from the number of pages in the frame: three pages give STAGE3_SET_RIGHT,
     * and five or more give UNKNOWN.
     */
    private StereoPairingStage getCurrentStereoPairingStage() {
        int n = mMainFrameLayout.getChildCount() - 1;
        if (n < StereoPairingStage.values().length) {
            return StereoPairingStage.values()[n];
        }
        return StereoPairingStage.UNKNOWN;
    }

    /**
     * Adds a page on top and renders it as the new current stage. It slides in from the right and
     * its scroll view is reset to the top.
     */
    private void nextStage() {
        if (getCurrentStereoPairingStage() == null) {
            return;
        } else {
            MyToast.getInstance().cancel();
            // Inflated against the frame for its layout params but attached separately, so the
            // child count rises before updateDisplay reads the stage.
            final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_stereo_pairing, mMainFrameLayout, false);
            mMainFrameLayout.addView(view);
            view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    previousStage();
                }
            });
            updateDisplay();

            // Starts one parent width to the right and slides to rest over 300 ms; fillAfter keeps
            // it at the end position.
            final TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            animation.setDuration(300);
            animation.setFillAfter(true);
            view.startAnimation(animation);
            // Posted so the scroll happens after the new page has been laid out.
            final ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollView);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    /**
     * Slides the top page out to the right and removes it, so updateDisplay redraws the page below
     * as the current stage.
     */
    private void previousStage() {
        final View view = mMainFrameLayout.getChildAt(mMainFrameLayout.getChildCount() - 1);
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        mMainFrameLayout.removeView(view);
        MyToast.getInstance().cancel();
        updateDisplay();
    }

    /**
     * Fills the top page for its stage. The selection stages get their list, checkbox and volume
     * slider wired by updateStage2and3; the confirm stage gets the summary and the button that
     * creates the pair.
     */
    private void updateDisplay() {
        final View view = mMainFrameLayout.getChildAt(mMainFrameLayout.getChildCount() - 1);
        final StereoPairingStage current_stage = getCurrentStereoPairingStage();
        if (current_stage == null) {
            return;
        }
        // The notification page has no stage image or title to set.
        if (current_stage != StereoPairingStage.STAGE1_NOTIFICATION) {
            ((ImageView)view.findViewById(R.id.stereo_setting_image)).setImageResource(current_stage.mImageId);
            ((TextView)view.findViewById(R.id.stereo_pairing_title)).setText(current_stage.mTitleResId);
        }
        String s;
        switch (current_stage) {
            case STAGE1_NOTIFICATION:
                break;
            case STAGE2_SET_LEFT:
                ((TextView)view.findViewById(R.id.stereo_pairing_text2)).setText(R.string.stereo_setting_text20);
                // The left page hides its back button; the back key still dismisses the dialog
                // here.
                view.findViewById(R.id.back).setVisibility(View.INVISIBLE);
                updateStage2and3(view, current_stage);
                break;
            case STAGE3_SET_RIGHT:
                ((TextView)view.findViewById(R.id.stereo_pairing_text2)).setText(R.string.stereo_setting_text21);
                updateStage2and3(view, current_stage);
                // With exactly two rows the right speaker is chosen automatically as the one not
                // picked for left: if row 0 is the left pick, position 1 is used, otherwise 0.
                if (mAdapter.getCount() == 2) {
                    try {
                        final SpeakerSettingListItemData item0 = (SpeakerSettingListItemData) mAdapter.getItem(0);
                        if (item0.getId().equals(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer.getID())) {
                            current_stage.mPosition = 1;
                        } else {
                            current_stage.mPosition = 0;
                        }
                    } catch (final Exception e) {
                        // A missing left pick or row data falls back to row 0.
                        current_stage.mPosition = 0;
                    }
                    current_stage.mSelectedPlayer = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), ((SpeakerSettingListItemData)mAdapter.getItem(current_stage.mPosition)).getId());
                    mListView.setItemChecked(current_stage.mPosition, true);
                    mAdapter.setRightPlayerId(current_stage.mSelectedPlayer.getID());
                    // The flag keeps the slider update from writing the volume back to the player.
                    mVolumeSeekBarValidFlag = false;
                    mVolumeSeekBar.setProgress(current_stage.mSelectedPlayer.getVolume());
                    break;
                }
                break;
            case STAGE4_CONFIRM:
                // Shows the chosen left and right speakers and their names in the message; the
                // confirm button forms the pair.
                final Player player1 = StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer;
                final Player player2 = StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer;
                s = player1.getDisplayName();
                final String s2 = player2.getDisplayName();
                ((TextView)view.findViewById(R.id.stereo_pairing_text2)).setText(getResources().getString(R.string.stereo_setting_text22, new Object[] { s, s2 }));

                // The two summary rows use the TOP and BOTTOM group backgrounds, so they are drawn
                // as one two-row group with the L and R channel icons.
                final View left_speaker_view = view.findViewById(R.id.left_speaker_view);
                ((AllPlaySpeakerImageView)left_speaker_view.findViewById(R.id.speaker_icon)).setPlayerId(player1.getID());
                ((TextView)left_speaker_view.findViewById(R.id.stereo_setting_speaker_name)).setText((CharSequence)player1.getDisplayName());
                ((ImageView)left_speaker_view.findViewById(R.id.imageLrSetting)).setImageResource(R.drawable.pms_m002_000_001_ch_l_h);
                left_speaker_view.findViewById(R.id.frame).setBackgroundResource(SpeakerSettingListItemData.GroupPosition.TOP.resId);
                left_speaker_view.setVisibility(View.VISIBLE);

                final View right_speaker_view = view.findViewById(R.id.right_speaker_view);
                ((AllPlaySpeakerImageView)right_speaker_view.findViewById(R.id.speaker_icon)).setPlayerId(player2.getID());
                ((TextView)right_speaker_view.findViewById(R.id.stereo_setting_speaker_name)).setText((CharSequence)player2.getDisplayName());
                ((ImageView)right_speaker_view.findViewById(R.id.imageLrSetting)).setImageResource(R.drawable.pms_m002_000_002_ch_r_h);
                right_speaker_view.findViewById(R.id.frame).setBackgroundResource(SpeakerSettingListItemData.GroupPosition.BOTTOM.resId);
                right_speaker_view.setVisibility(View.VISIBLE);

                // Creates the zone, assigns the channels and closes the dialog after a fixed wait.
                view.findViewById(R.id.stereo_pairing_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The left speaker leads by default. If the Grouped leader ID matches the
                        // right speaker, the roles swap so that player stays the leader.
                        Player leader = player1;
                        Player slave  = player2;

                        if (mGroupedLeaderPlayerId != null && mGroupedLeaderPlayerId.equals(slave.getID())) {
                            leader = player2;
                            slave  = player1;
                        }

                        ArrayList<Player> slaves = new ArrayList<Player>();
                        slaves.add(slave);
                        PlayerManager.getInstance(getActivity()).createZone(leader, slaves);
                        // Channels follow the left/right picks, not the leader/slave roles after
                        // any swap.
                        McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(player1.getID(), null, McuControlInterface.SpeakerChannelMode.MODE_L));
                        McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(player2.getID(), null, McuControlInterface.SpeakerChannelMode.MODE_R));

                        // Wait for 5 sec
                        WaitDialogFragment.newInstance(
                                false,
                                WAIT_TIME_GROUPED,
                                getTargetFragment(),
                                StereoPairingDialogFragment.this.getString(R.string.stereo_pairing_running),
                                false
                        ).show(getFragmentManager(), "");

                        // After the wait the new leader is looked up as an AllPlay device and
                        // selected for playback if found; the dialog closes either way.
                        final Player finalLeader = leader;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final com.zennolor.avc.diga.musicstreaming.device.Device device = DeviceManager.getInstance().search(
                                        com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType.ALLPLAY, finalLeader.getID());
                                if (device != null) {
                                    PlaybackManager.getInstance().selectDevice(device, true);
                                }
                                dismiss();
                            }
                        }, WAIT_TIME_GROUPED);

                        AnalyticsManager.getInstance(getActivity()).screen("StereoPairing:Created");
                    }
                });
                // The confirm page has no speaker to check, so the volume slider and sound
                // checkbox are hidden.
                view.findViewById(R.id.stereo_paring_volume_slider).setVisibility(View.GONE);
                view.findViewById(R.id.stereo_pairing_sound_checkbox).setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Wires the top left or right page: the shared adapter and list, item clicks that pick a
     * speaker and may play a check sound, the next button, the sound checkbox and the volume
     * slider. It is called each time such a page is displayed, so it also restores the page's
     * previous pick.
     */
    private void updateStage2and3(final View view, final StereoPairingStage current_stage) {
        mListView = (ListView)view.findViewById(R.id.stereo_pairing_list_view);
        if (mAdapter == null) {
            mAdapter = new SoundConfirmationSpeakerAdapter(getActivity(), R.layout.fragment_stereo_pairing_speaker_list_item, mSpeakerSettingListItemDataList, 0);
        }
        // The right page marks the left pick so the adapter can show it alongside the right
        // selection.
        if (current_stage == StereoPairingStage.STAGE3_SET_RIGHT && StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer != null) {
            mAdapter.setLeftPlayerId(StereoPairingStage.STAGE2_SET_LEFT.mSelectedPlayer.getID());
        }
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long n) {
                // The position is recorded even when the speaker cannot be paired, while the
                // player pick is cleared below in that case.
                current_stage.mPosition = position;
                MyToast.getInstance().cancel();
                final SpeakerSettingListItemData selectedItem = (SpeakerSettingListItemData)adapterView.getItemAtPosition(position);
                if (isSupportStereoPairing(selectedItem.getId())) {
                    final Player selectedPlayer = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), selectedItem.getId());
                    // Reference comparison: the channel icon pops in only when the pick changes.
                    if (current_stage.mSelectedPlayer != selectedPlayer) {
                        startShowAnimation(view.findViewById(R.id.imageLrSetting));
                    }
                    current_stage.mSelectedPlayer = selectedPlayer;

                    if (selectedPlayer != null) {
                        mVolumeSeekBar.setProgress(selectedPlayer.getVolume());
                        if (mSoundCheckBox.isChecked()) {
                            // The fail-safe is armed before the sound starts, so the spinner is
                            // hidden after ten seconds even if no playback event arrives.
                            setListViewFailSave(position);
                            playbackCheckSound(selectedPlayer);
                        }
                    }
                } else {
                    current_stage.mSelectedPlayer = null;
                    MyToast.getInstance().show(getActivity(), R.string.stereo_pairing_not_support, Toast.LENGTH_LONG);
                }
                // Tells the adapter which player is left or right, or null to clear an unsupported
                // pick.
                if (current_stage == StereoPairingStage.STAGE2_SET_LEFT) {
                    mAdapter.setLeftPlayerId((current_stage.mSelectedPlayer != null) ? current_stage.mSelectedPlayer.getID() : null);
                } else {
                    mAdapter.setRightPlayerId((current_stage.mSelectedPlayer != null) ? current_stage.mSelectedPlayer.getID() : null);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // Sizes the list wrapper to hold every row.
        this.matchListViewHeight(view);
        ((Button)view.findViewById(R.id.stereo_pairing_next)).setText(R.string.next);
        // Moving on requires a valid pick; otherwise a toast asks for one.
        view.findViewById(R.id.stereo_pairing_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (current_stage.mSelectedPlayer != null) {
                    nextStage();
                } else {
                    MyToast.getInstance().show(getActivity(), R.string.stereo_pairing_select_speaker, Toast.LENGTH_LONG);
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        (mSoundCheckBox = (CheckBox)view.findViewById(R.id.stereo_pairing_sound_checkbox)).setChecked(mSoundCheckBoxIsChecked);
        // Turning the sound on replays the check sound for the current pick, with a new fail-safe.
        // Turning it off only records the state.
        mSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                mSoundCheckBoxIsChecked = b;
                if (b) {
                    final Player selectedPlayer = current_stage.mSelectedPlayer;
                    if (selectedPlayer != null) {
                        setListViewFailSave(current_stage.mPosition);
                        mVolumeSeekBar.setProgress(selectedPlayer.getVolume());
                        playbackCheckSound(selectedPlayer);
                    }
                }
            }
        });
        (mVolumeSeekBar = (SeekBar)view.findViewById(R.id.volume_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // User moves apply the volume to the picked player; programmatic updates are skipped
            // through the flag.
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                final Player selectedPlayer = current_stage.mSelectedPlayer;
                if (selectedPlayer != null && mVolumeSeekBarValidFlag) {
                    selectedPlayer.setVolume(progress);
                }
                mVolumeSeekBarValidFlag = true;
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {}
        });
        // Restores the visible check and the slider position from this stage's stored pick.
        mListView.setItemChecked(current_stage.mPosition, true);
        if (current_stage.mSelectedPlayer != null) {
            mVolumeSeekBarValidFlag = false;
            mVolumeSeekBar.setProgress(current_stage.mSelectedPlayer.getVolume());
        }
        // Entering the left page forgets any right pick, so a changed left choice cannot pair with
        // a stale right one.
        if (current_stage == StereoPairingStage.STAGE2_SET_LEFT) {
            mAdapter.setType(0);
            StereoPairingStage.STAGE3_SET_RIGHT.mSelectedPlayer = null;
            mAdapter.setRightPlayerId((String)null);
        } else {
            mAdapter.setType(1);
        }
    }

    /**
     * The spinner on a checked row is hidden after ten seconds if playback events have not hidden
     * it already.
     */
    private static final int WAITING_FAIL_SAFE_DELAY_MILLIS = 10 * 1000;
    private Runnable mListViewWaitingFailSafeRunnable;
    /**
     * Replaces any pending fail-safe with one for the given row; only the latest runnable is
     * tracked.
     */
    private void setListViewFailSave(final int position) {
        cancelListViewFailSafe();
        mHandler.postDelayed(mListViewWaitingFailSafeRunnable = new Runnable() {
            @Override
            public void run() {
                final View view = mListView.getChildAt(position);
                if (view != null) {
                    final View progress = view.findViewById(R.id.progress);
                    progress.setVisibility(View.GONE);
                }
            }
        }, WAITING_FAIL_SAFE_DELAY_MILLIS);
    }

    /**
     * Drops the pending spinner fail-safe, if one was ever armed.
     */
    private void cancelListViewFailSafe(){
        if(mListViewWaitingFailSafeRunnable != null){
            mHandler.removeCallbacks(mListViewWaitingFailSafeRunnable);
        }
    }

    /**
     * Saves each other player's volume and silences it, so only the checked speaker is heard in a
     * grouped zone.
     */
    private void muteSpeakers(final Zone zone, final Player player) {
        for (final Player zonePlayer : zone.getPlayers()) {
            if (zonePlayer != null && !zonePlayer.equals(player)) {
                mVolumeMap.put(zonePlayer.getID(), zonePlayer.getVolume());
                zonePlayer.setVolume(0);
            }
        }
    }

    /**
     * Plays the arc animation on a row over 2.5 s after a 200 ms delay, then hands the arc to the
     * spread-out animation that hides it.
     */
    private void animationPlayback(final View view) {
        if (view != null) {
            final Arc arc = (Arc)view.findViewById(R.id.arc);
            final AnimationArc animationArc = new AnimationArc(arc, 0, 360);
            animationArc.setStartOffset(200L);
            animationArc.setDuration(2500L);
            animationArc.setFillAfter(false);
            animationArc.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    startSpreadOutAnimation(arc);
                }
                @Override
                public void onAnimationRepeat(final Animation animation) {}
                @Override
                public void onAnimationStart(final Animation animation) {
                    arc.setAlpha(1.0f);
                    arc.setVisibility(View.VISIBLE);
                }
            });
            arc.startAnimation(animationArc);
        }
    }

    /**
     * Measures the first row and multiplies its height by the row count. For example, 48 px rows
     * and four rows give a 192 px wrapper; every row is assumed to be as tall as the first.
     */
    private void matchListViewHeight(View dialog) {
        final View v1 = mAdapter.getView(0, (View)null, mListView);
        v1.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        final int total_height = v1.getMeasuredHeight() * mListView.getCount();
        ((LinearLayout)dialog.findViewById(R.id.listViewWrapper)).setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total_height));
    }

    /**
     * Plays a check sound on the zone holding the player, muting the zone's other players. Idle
     * zones get a silent lead-in first, then the confirmation sound three seconds later.
     */
    private void playbackCheckSound(final Player player) {
        final Zone zone = AllPlayUtil.getZoneFromPlayer(getActivity().getApplicationContext(), player);
        if (zone != null) {
            // Volumes of a previous check zone are restored, and its pending restore is dropped,
            // before a new zone is muted.
            resumeVolume(mPlaybackZone);
            mPlaybackZone = zone;

            if (mResumeVolumeRunnable != null) {
                mHandler.removeCallbacks(mResumeVolumeRunnable);
                mResumeVolumeRunnable = null;
            }

            // Only zones with more than one player are muted.
            if (zone.getPlayers() != null && zone.getPlayers().size() > 1) {
                muteSpeakers(zone, player);
            }
            switch (zone.getPlayerState()) {
                case PAUSED:
                case STOPPED:
                case BUFFERING:
                case TRANSITIONING:
                    if (mPlayedPlayer.contains(player.getID())) {
                        // This speaker has already played the silent sound, so play the confirmation sound.
                        mConfirmSoundUrl = startAllPlayPlayback(zone, "button81.mp3");
                    } else {
                        mSilentSoundUrl = startAllPlayPlayback(zone, "effect.mp3");
                        mPlayedPlayer.add(player.getID());
                        // The second call three seconds later finds the player in mPlayedPlayer
                        // and plays the confirmation sound.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playbackCheckSound(player);
                            }
                        }, 3000);
                    }
                    break;
                case PLAYING:
                    // The PLAYING branch decides between announcing existing content and playing
                    // the confirmation sound.
                    if (!mPlayedPlayer.contains(player.getID())) {
                        // A playing speaker needs no silent sound first.
                        mPlayedPlayer.add(player.getID());
                    }
                    final MediaItem currentItem = zone.getPlaylist().getCurrentItem();
                    // A missing item, or one with any non-empty title, album or artist, is treated
                    // as content already playing: the user is told, and the sound is not replaced.
                    // Only an item whose title, album and artist are all empty gets the
                    // confirmation sound.
                    if (currentItem == null || !currentItem.getTitle().equals("") || !currentItem.getAlbum().equals("") || !currentItem.getArtist().equals("")) {
                        String message = "";
                        // A single-player zone names the playing song; a group says that only this
                        // speaker plays and the rest are muted.
                        if (zone.getPlayers().size() == 1) {
                            message = getString(R.string.stereo_pairing_playback_song, new Object[] { (currentItem != null) ? currentItem.getTitle() : "" });
                        } else {
                            message = getString(R.string.only_playback_others_mute, new Object[] { player.getDisplayName() });
                        }
                        MyToast.getInstance().show(getActivity(), message, Toast.LENGTH_LONG);

                        // The rows of all the zone's players lose their spinner, and the arc plays
                        // on the picked row.
                        for (final Player zonePlayer : zone.getPlayers()) {
                            if (zonePlayer != null) {
                                for (int n = 0; n < mSpeakerSettingListItemDataList.size(); ++n) {
                                    final SpeakerSettingListItemData mSpeakerSettingListItemData = mSpeakerSettingListItemDataList.get(n);
                                    if (mSpeakerSettingListItemData != null && zonePlayer.getID().equals(mSpeakerSettingListItemData.getId())) {
                                        final View view = mListView.getChildAt(n);
                                        if (view != null) {
                                            final View progress = view.findViewById(R.id.progress);
                                            progress.setVisibility(View.GONE);

                                            if (n == this.getCurrentStereoPairingStage().mPosition) {
                                                animationPlayback(view);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Volumes come back three seconds later, since no stop event will end this
                        // check.
                        mHandler.postDelayed(mResumeVolumeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                resumeVolume(zone);
                                cancelListViewFailSafe();
                            }
                        }, 3000);
                    } else {
                        mConfirmSoundUrl = startAllPlayPlayback(zone, "button81.mp3");
                    }
                    break;
            }
        }
    }

    /**
     * Restores the saved volumes of that zone's players, then clears the map and the check zone. A
     * null zone leaves both as they are.
     */
    private void resumeVolume(Zone zone) {
        if (zone != null) {
            for (final Player player : zone.getPlayers()) {
                if (mVolumeMap.containsKey(player.getID())) {
                    player.setVolume((int)mVolumeMap.get(player.getID()));
                }
            }
            mVolumeMap.clear();
            mPlaybackZone = null;
        }
    }

    /**
     * Copies the asset into the app's files directory once and keeps it there, registers it with
     * the local media server to get a URL, and plays that URL alone on the zone. The URL is
     * returned so the listener can recognise the sound.
     */
    private String startAllPlayPlayback(final Zone zone, final String assetLocation) {
        final String path = new File(getActivity().getFilesDir(), assetLocation).getPath();
        final File file = new File(path);
        if (!file.exists()) {
            try {
                copyFile(getResources().getAssets().open(assetLocation), file.getPath());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        final ArrayList<BrowseResData> list = new ArrayList<BrowseResData>();
        // Placeholder resource entry; setContentDMS replaces the list when registration succeeds.
        list.add(new BrowseResData("0", "", "", "", "", ""));
        final BrowseData browseData = new BrowseData("", "", "", true, "", "", "", "", "", file.getPath(), list);
        setContentDMS(browseData);
        if (zone != null) {
            final List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
            mediaItemList.add(new MediaItem("", browseData.getResData().get(0).getUrl()));
            // A one-item list with no looping and linear order.
            zone.getPlaylist().playMediaItemList(mediaItemList, 0, 0, false, LoopMode.NONE, ShuffleMode.LINEAR, "");
        }
        return browseData.getResData().get(0).getUrl();
    }

    /**
     * Copies the stream in 8 KB chunks and closes both streams in finally. An IOException is
     * rethrown to the caller, while other exceptions are only printed.
     */
    private void copyFile(final InputStream inputStream, final String s) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(s));
            final byte[] array = new byte[8192];
            int read;
            while ((read = inputStream.read(array)) != -1) {
                outputStream.write(array, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Registers the file with the local media server, starting the server if needed, and on
     * success stores the returned resource list back into browseData.
     */
    private void setContentDMS(final BrowseData browseData) {
        final String name = browseData.getName();
        final String artist = browseData.getArtist();
        final String album = browseData.getAlbum();
        final String path = browseData.getPath();
        long n = 0L;
        if (browseData.getResData() != null) {
            final String duration = browseData.getResData().get(0).getDuration();
            // Duration in seconds: an H:M:S string is converted first, and if that gives zero the
            // string is parsed as plain milliseconds, with 0 kept if it is not a number.
            n = this.makeTimeLong(duration) / 1000L;
            if (n == 0L) {
                try {
                    n = Long.parseLong(duration) / 1000L;
                } catch (Exception ex) {}
            }
        }
        final ArrayList<BrowseResData> list = new ArrayList<BrowseResData>();
        final DmsContentDetail dmsContentDetail = new DmsContentDetail();
        dmsContentDetail.setTitle(name);
        dmsContentDetail.setArtist(artist);
        dmsContentDetail.setAlbum(album);
        dmsContentDetail.setDuration(n);
        // The server is initialised and started on first use, named after the device model.
        if (!ControlPoint.getInstance().isInitDMS()) {
            ControlPoint.getInstance().initDMS(null, null, null);
        }
        if (!ControlPoint.getInstance().isStartServerDMS()) {
            ControlPoint.getInstance().startServerDMS(Build.MODEL + " MusicStreaming Server", null, null, null, null);
        }
        // A negative result counts as failure, and browseData then keeps its placeholder resource.
        if (ControlPoint.getInstance().addContentDMS(path, null, null, dmsContentDetail, list) >= 0) {
            browseData.setResData(list);
        }
    }

    /**
     * Converts "H:M:S" or "H:M:S.f" to milliseconds, adding the fraction as a raw number. For
     * example, "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500. Null or anything
     * without exactly three colon-separated fields gives 0.
     */
    private long makeTimeLong(final String s) {
        if (s == null) {
            return 0L;
        }
        final String[] split = s.split(":");
        if (split.length != 3) {
            return 0L;
        }
        final String[] split2 = split[2].split("\\.");
        final long n = Integer.parseInt(split[0]) * 3600000 + Integer.parseInt(split[1]) * 60000 + Integer.parseInt(split2[0]) * 1000;
        if (split2.length != 2) {
            return n;
        }
        return n + Integer.parseInt(split2[1]);
    }

    /**
     * Same test as the device count in onCreateDialog: the player's function status must report
     * either left/right setting.
     */
    private boolean isSupportStereoPairing(final String playerId) {
        final GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(playerId);
        return status != null && (status.isFunctionLrMonoSetting() || status.isFunctionLrSetting());
    }

    /**
     * Pops the view in from nothing to full size and opacity over 500 ms, overshooting slightly.
     */
    private void startShowAnimation(final View target) {
        final ObjectAnimator showAnimation = ObjectAnimator.ofPropertyValuesHolder(target, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("scaleX",  0.0f, 1.0f), PropertyValuesHolder.ofFloat("scaleY",  0.0f, 1.0f), PropertyValuesHolder.ofFloat("alpha",  0.0f, 1.0f) });
        showAnimation.setInterpolator(new OvershootInterpolator());
        showAnimation.setDuration(500L);
        showAnimation.start();
    }

    /**
     * Plays the spread_out animation and hides the view when it ends.
     */
    private void startSpreadOutAnimation(final View v) {
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.spread_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {}

            @Override
            public void onAnimationStart(final Animation animation) {}
        });
        v.startAnimation(animation);
    }

    /**
     * Cancels any toast and reports this dialog's tag to the target fragment if it implements the
     * dismiss listener; any other target type is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        MyToast.getInstance().cancel();

        SimpleDialogInterface.OnDismissListener listener;
        try {
            listener = (SimpleDialogInterface.OnDismissListener)getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        listener.onDismiss(TAG);
    }
}
