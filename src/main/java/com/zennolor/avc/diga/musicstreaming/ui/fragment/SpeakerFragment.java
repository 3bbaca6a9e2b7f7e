/*
 * Renders and drives the speaker selection panel. The list shows AllPlay speakers, each a leader
 * row that carries its grouped slaves, then a collapsible section row, then the phone itself,
 * Bluetooth and DMR devices when that section is open. Device, playback, queue and MCU callbacks
 * rebuild the shared mSpeakerList under mSpeakerListLock, and the SpeakerAdapter draws it. Taps
 * select a device through PlaybackManager. Dragging a speaker regroups AllPlay zones on a worker
 * thread, and dragging a queue moves it to another device. The fragment also runs the firmware
 * update dialog chain and a chain of first-use suggestion dialogs. Listeners are added in onResume
 * and removed in onPause, except the playback listener, which lives from onActivityCreated to
 * onDestroyView.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSpeakerChannelCommand;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.player.PlayerState;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SpeakerAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.All05HintDialog;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateCheckDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateFailDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateListDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateQuestionDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateSetDeviceDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateTutorialDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdatingDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.GroupGuidanceDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.StereoPairingDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.SurroundNotificationDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.DraggableLayout;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.ResizeAnimation;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListItemView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.McuWrapperManagerUtils;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the wait, OK/cancel and dismiss callbacks so that every dialog it shows with itself
 * as listener reports back here, keyed by the dialog's tag.
 */
public class SpeakerFragment extends Fragment implements WaitDialogFragment.OnWaitDialogListener, OkCancelDialogFragment.OnOkCancelDialogListener, SimpleDialogInterface.OnDismissListener {

    private static final String TAG = "SpeakerFragment";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_CREATE_ZONE = false;

    /**
     * Request code for the READ_PHONE_STATE prompt started from an item click;
     * onRequestPermissionsResult matches it to finish that click.
     */
    private static final int PERMISSION_REQUEST_CODE_READ_PHONE_STATE = 1;

    private static final String TAG_BLUETOOTH_CONNECTION_ERROR_DIALOG = "bluetooth_connection_error";

    /**
     * Tag of the OK/cancel dialog that asks before ungrouping a stereo pair; onClickDialogOk and
     * onClickDialogCancel switch on it, so it must stay unique among the dialogs this fragment
     * listens to.
     */
    public static final String TAG_CONFIRM_RESET_STEREO_PAIRING = "confirm_reset_stereo_pairing";

    /**
     * Timeout of the "canceling" wait dialog shown after the user cancels a Bluetooth connection.
     */
    private static final int TIMEOUT_MILLIS_PROGRESS_DIALOG_CANCEL = 10 * 1000;

    /**
     * Timeout shared by the Bluetooth "connecting" wait dialog and the progress dialog shown while
     * a speaker's function status is fetched for a firmware update.
     */
    private static final int TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY = 60 * 1000;

    /**
     * Debounce window for AllPlay list rebuilds: updateAllplayDeviceList posts one rebuild this
     * long after the first request, and requests arriving while it is pending are dropped.
     */
    private static final int UPDATE_ALLPLAY_DEVICE_LIST_DELAY_MILLIS = 1000;

    /**
     * The same WaitDialogFragment class serves two phases, told apart by these tags:
     * onCancelWaitDialog and onTimeoutWaitDialog branch on them, and dismissCancelDialog closes
     * only the dialog shown with the cancel tag.
     */
    private static final String TAG_WAIT_DIALOG = "waiting_dialog_fragment";
    private static final String TAG_WAIT_CANCEL_DIALOG = "waiting_cancel_dialog_fragment";

    private SpeakerAdapter mAdapter;

    /**
     * True while a firmware-check thread runs, so showFirmwareUpdateDialog does not start a second
     * one; the thread resets it when it finishes.
     */
    private boolean mCheckFirmware = false;
    /**
     * Set by onDrop so that the next onFinishDragging keeps the dropped queue item alive instead
     * of clearing it; onFinishDragging consumes the flag by resetting it to false.
     */
    private boolean mCheckDrop = false;

    /**
     * Players whose device reports new firmware; cleared and refilled on every AllPlay rebuild and
     * handed to the update list dialog when a row flagged for new firmware is tapped.
     */
    private final List<Player> mUpdatePlayerList = new ArrayList<>();

    private PlayerManager mPlayerManager;
    private DeviceManager mDeviceManager;
    private PlaybackManager mPlaybackManager;
    private QueueManager mQueueManager;

    private McuWrapperManager mMcuWrapperManager;

    private LinearLayout mLayoutNoAllPlay;
    private LinearLayout mLayoutNoWiFiConnection;
    private LinearLayout mLayoutAllPlaySpeakersHeader;
    private LinearLayout mLayoutAdvancedSpeakerOpenCloseGuide;
    /**
     * Full height of the advanced-speaker guide, measured once by a layout listener; -1 means not
     * measured yet, and animations wait until it is known.
     */
    private int mLayoutAdvancedSpeakerOpenCloseGuideHeight = -1;

    /**
     * Guards the three speaker lists below, which are touched from UI callbacks, the zone-creation
     * thread and the adapter's click callbacks.
     */
    private final Object mSpeakerListLock = new Object();
    /**
     * The adapter's backing list, so list positions index into it. Its order is: AllPlay items,
     * then mSectionData, then mOtherDeviceList only while the section is open.
     */
    private final ArrayList<SpeakerSelectListItemData> mSpeakerList = new ArrayList<SpeakerSelectListItemData>();
    /**
     * AllPlay rows of the last rebuild; kept separately so queue refresh, LR mode updates and the
     * suggestion checks can walk them without the section or other devices.
     */
    private final List<SpeakerSelectListItemData> mAllPlayDeviceList = new ArrayList<SpeakerSelectListItemData>();
    /**
     * Phone, Bluetooth and DMR rows; kept even while the section is closed so opening it can
     * append them without another query.
     */
    private final List<SpeakerSelectListItemData> mOtherDeviceList = new ArrayList<SpeakerSelectListItemData>();

    /**
     * Non-null while a zone-creation thread runs; it holds the drop target, or the dragged item
     * when ungrouping. Rebuilds are skipped while it is set, and a finished speaker drag keeps its
     * dragging state.
     */
    private SpeakerSelectListItemData mCreatingZoneData;  /* ゾーン作成中のアイテム */
    private SpeakerSelectListView mListSpeaker;
    private FrameLayout mTouchGuardLayout;
    /**
     * Last known speaker channel mode per player id. It has its own lock and survives rebuilds, so
     * fresh items get their modes back at once instead of waiting for the next query result.
     */
    private final HashMap<String, McuControlInterface.SpeakerChannelMode> mSpeakerChannelModeCache = new HashMap<String, McuControlInterface.SpeakerChannelMode>();

    /**
     * Device currently selected for playback; isSelectedDevice and setSelectPosition compare
     * against it by id.
     */
    private Device mSelectedDevice;
    private SpeakerSelectListItemData mDragOperatingData;

    /**
     * The pending debounced rebuild, or null when none is queued; onPause cancels it.
     */
    private Runnable mOnDeviceListUpdatedRunnable = null;
    /**
     * Static, so the handler is shared by all instances of this fragment; it carries the debounced
     * rebuild and the post-firmware-check refresh.
     */
    private static final Handler mHandler = new Handler();

    /**
     * AllPlay list changes go through the debounced rebuild, because they tend to arrive in
     * bursts; phone, DMR and Bluetooth changes rebuild only the other-devices part at once.
     */
    private final DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceListUpdated(Device.DeviceType type) {
            MyLog.v(DEBUG, TAG, "onDeviceListUpdated type = " + type);
            switch (type) {
            case ALLPLAY:
                updateAllplayDeviceList();
                break;
            case SELF:
            case DMR:
            case BLUETOOTH:
                updateOtherSpeakers();
                break;
            default:
                break;
            }
        }

        @Override
        public void onMonitorUpdated(Device device, boolean monitoring) {
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyLog.v(DEBUG, TAG, "onClick v = " + v.toString());
            // Clicks that UiUtils.isEnabledClick(500) refuses are dropped, which keeps repeated
            // taps from starting the same action twice.
            if (!UiUtils.isEnabledClick(500)) {
                return;
            }

            switch (v.getId()) {
            case R.id.add_speaker:
                addAllplaySpeaker();
                break;
            case R.id.imageBtnPause:
                switchAllplayDevicesPlaybackState(false);
                break;
            case R.id.imageBtnPlayback:
                switchAllplayDevicesPlaybackState(true);
                break;
            case R.id.btnDone:
                ((MainActivity) getActivity()).openCloseSpeaker();
                break;
            case R.id.btnMenu:
                ((MainActivity) getActivity()).openCloseSetting();
                break;
            case R.id.btnSetting:
                SpeakerSettingsActivity.startActivity(getActivity());
                break;
            }
        }
    };

    private final SpeakerSelectListView.OnDragOperationListener mOnDragOperationListener = new SpeakerSelectListView.OnDragOperationListener() {

        @Override
        public void onStartDragging(int position, DraggableLayout.Type type, int itemViewHeight) {
            // Records which row the drag started on; later drop and finish callbacks work on this
            // item, not on a position that a rebuild may shift.
            synchronized (mSpeakerListLock) {
                SpeakerSelectListItemData itemData = mSpeakerList.get(position);
                itemData.setStartDragging(type, itemViewHeight);
                mDragOperatingData = itemData;
            }
        }

        @Override
        public void onFinishDragging() {
            // A finished speaker drag stays in its dragging state if a zone is being created,
            // since the zone thread's rebuild will replace the item anyway. For any other drag,
            // the item is cleared unless a drop has just happened.
            if (mDragOperatingData != null && mDragOperatingData.isDraggingSpeaker()) {
                if (mCreatingZoneData == null) {
                    mDragOperatingData.setStopDragging();
                }
                mDragOperatingData = null;
            } else {
                if (!mCheckDrop) {
                    if (mDragOperatingData != null) {
                        mDragOperatingData.setStopDragging();
                        mDragOperatingData = null;
                    }
                } else {
                    // After a drop, the drag item is kept once, so a queue move stays in its
                    // dragging state until updateFocus or an error path in onDropQueue stops it.
                    mCheckDrop = false;
                }
            }
        }

        @Override
        public void onDrop(int position, boolean grouping, boolean moving) {
            // Marks the drop so onFinishDragging leaves the drag item alone for this one gesture.
            mCheckDrop = true;
            SpeakerSelectListItemData dragItem = mDragOperatingData;
            if (dragItem.isDraggingSpeaker()) {
                onDropSpeaker(position, grouping, dragItem);
            } else if (dragItem.isDraggingQueue()) {
                onDropQueue(position, moving, dragItem);
                // A queue dropped without moving is finished here. A moved queue keeps its
                // dragging state until the device change reaches updateFocus.
                if (mDragOperatingData != null) {
                    if (!moving) {
                        mDragOperatingData.setStopDragging();
                        mDragOperatingData = null;
                    }
                }
            } else {
                MyLog.w(DEBUG, TAG, "onDrop UNKNOWN Object dropped");
            }
        }
    };

    /**
     * The section header row, placed after the AllPlay rows; it also holds whether the advanced
     * (other devices) section is open.
     */
    private final SpeakerSelectListItemData mSectionData = new SpeakerSelectListItemData();

    private final SpeakerAdapter.OnClickItemPlaybackToggleListener mOnClickItemPlaybackToggleListener = new SpeakerAdapter.OnClickItemPlaybackToggleListener() {

        @Override
        public boolean onClickItemPlaybackToggle(int position, boolean isChecked) {
            synchronized(mSpeakerListLock) {
                if (!UiUtils.isEnabledClick(500)) {
                    return false;
                }
                // Looks up the row's device and hands it to PlaybackManager.playbackControls. The
                // method returns false on every path, including when the click is throttled.
                SpeakerSelectListItemData parentItem = mSpeakerList.get(position);
                mPlaybackManager.playbackControls(parentItem.getDevice());
                return false;
            }
        }
    };

    /**
     * Set when a Bluetooth device is being connected; while non-null, the next onSelectDevice
     * closes the wait dialog and reports success or failure.
     */
    private Device mWaitingConnectBluetoothDevice = null;

    private final PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onSelectDevice(PlaybackError error, Device device) {
            MyLog.v(DEBUG, TAG, "onSelectDevice error = " + error + "  device = " + device);
            if (mWaitingConnectBluetoothDevice != null) {
                dismissWaitingDialog();
                // A failed Bluetooth connection shows the error dialog. A success notifies the
                // select listener, unless it came from a queue drag, because the drag path does
                // not close the panel.
                if (error != PlaybackError.OK) {
                    showBluetoothConnectionErrorDialog();
                } else {
                    if (mChangeQueueFromDragOperation == false) {
                        performOnSpeakerSelected();
                    }
                }
                // Both flags are reset after any Bluetooth result, so a later plain selection is
                // not taken for a drag or a pending connection.
                mChangeQueueFromDragOperation = false;
                mWaitingConnectBluetoothDevice = null;
            }
            // Every select result re-reads the selected device from PlaybackManager and redraws
            // the focus, whether or not a Bluetooth wait was pending.
            updateSelectedDevice(mPlaybackManager.getSelectDevice());
            updateFocus();
        }

        @Override
        public void onSelectMcuDevice(PlaybackError error, Device device) {
            // Ignores failed MCU selections and null devices, so the current selection remains.
            if (error != PlaybackError.OK || device == null) {
                return;
            }
            updateSelectedDevice(device);
            updateFocus();
        }

        @Override
        public void onChangedBluetoothState(boolean connected, Device device) {
            MyLog.v(DEBUG, TAG, "onChangeBluetoothState connected = " + connected + " device = " + device.toString());
            // Only a disconnect resyncs the selection, since the selected device may have fallen
            // back to another one.
            if (!connected) {
                updateSelectedDevice(mPlaybackManager.getSelectDevice());
            }
        }

        @Override
        public void onPlayStateChanged(PlayState playState) {
            // Play-state changes refresh each row's content and playing flag without rebuilding
            // the rows.
            updateQueue();
        }

        @Override
        public void onBgPlayStateChanged() {
            updateQueue();
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEq) {
        }

        @Override
        public void notifySelectDevice(PlaybackError error, Device device) {
        }

        @Override
        public void onAllowForwardSkipAnimation() {
        }

        @Override
        public void onChangedController(PlaybackError error) {
        }

        @Override
        public void onChangingController(McuSelector selector) {
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int index) {
        }

        @Override
        public void onDismissIxdavanAlbumListDialog() {
        }

        @Override
        public void onDismissWaitDialog() {
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
        }

        @Override
        public void onIxdavanAlbumListDialog(Object[] albums) {
        }

        @Override
        public void onIxdavanIconDialog() {
        }

        @Override
        public void onPlayModeChanged() {
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void onRestartPlayer(PlaybackError error, Device device) {
        }

        @Override
        public void onShowSkipNotAvailable() {
        }

        @Override
        public void onShowWaitDialog() {
        }

        @Override
        public void onSpotifyJack(boolean jacked) {
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean mute, int volume, int minVolume, int maxVolume) {
        }
    };

    /**
     * Almost every queue or playlist event funnels into updateQueue, which re-reads the state and
     * content of every row; repeat, random, map and background-removal events do not refresh
     * anything.
     */
    private final QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
        @Override
        public void onContentInfoUpdated() {
            MyLog.v(DEBUG, TAG, "onContentInfoUpdated");
            updateQueue();
        }

        @Override
        public void onCurrentContentChanged() {
            MyLog.v(DEBUG, TAG, "onCurrentContentChanged");
            updateQueue();
        }

        @Override
        public void onCurrentIndexChanged() {
            MyLog.v(DEBUG, TAG, "onCurrentIndexChanged");
            updateQueue();
        }

        @Override
        public void onCurrentQueueChanged() {
            MyLog.v(DEBUG, TAG, "onCurrentQueueChanged");
            updateQueue();
        }

        @Override
        public void onAddContents(int index, List<Content> contentList) {
            MyLog.v(DEBUG, TAG, "onAddContents");
            updateQueue();
        }

        @Override
        public void onRemoveContents(List<Content> contentList, boolean changedCurrent) {
            MyLog.v(DEBUG, TAG, "onRemoveContents");
            updateQueue();
        }

        @Override
        public void onNextContentChanged() {
            MyLog.v(DEBUG, TAG, "onNextContentChanged");
            updateQueue();
        }

        @Override
        public void onCurrentPlaylistChanged() {
            MyLog.v(DEBUG, TAG, "onCurrentPlaylistChanged");
            updateQueue();
        }

        @Override
        public void onPlaylistLoaded(QueueManager.Error result, SaveLocation location) {
            MyLog.v(DEBUG, TAG, "onPlaylistLoaded");
            updateQueue();
        }

        @Override
        public void onPlaylistSaved(QueueManager.Error result, SaveLocation location) {
            MyLog.v(DEBUG, TAG, "onPlaylistSaved");
            updateQueue();
        }

        @Override
        public void onPlaylistDeleted(QueueManager.Error result, SaveLocation location) {
            MyLog.v(DEBUG, TAG, "onPlaylistDeleted");
            updateQueue();
        }

        @Override
        public void onQueueTitleChanged(boolean changedCurrent) {
            MyLog.v(DEBUG, TAG, "onQueueTitleChanged");
            updateQueue();
        }

        // Repeat and random modes are not shown in the speaker list, so these events only log.
        @Override
        public void onRepeatChanged(Queue.RepeatType repeat) {
            MyLog.v(DEBUG, TAG, "onRepeatChanged");
        }

        @Override
        public void onRandomSwitchChanged(Queue.RandomSwitch random) {
            MyLog.v(DEBUG, TAG, "onRandomSwitchChanged");
        }

        @Override
        public void onQueueStyleChanged(boolean changedCurrent) {
            MyLog.v(DEBUG, TAG, "onQueueStyleChanged");
            updateQueue();
        }

        @Override
        public void onBgQueueChanged() {
            MyLog.v(DEBUG, TAG, "OnBgQueueChanged");
            updateQueue();
        }

        @Override
        public void onQueueMapChanged(Device fromDevice, Device toDevice) {
        }

        @Override
        public void onRemoveBgContents(String id, List<Content> contentList, boolean changedCurrent) {
        }
    };

    private final SpeakerSelectListItemView.OnSectionOpenCloseStateChangeListener mOnSectionOpenCloseStateChangeListener = new SpeakerSelectListItemView.OnSectionOpenCloseStateChangeListener() {

        @Override
        public void onSectionOpenCloseStateChanged(boolean isOpened) {
            synchronized (mSpeakerListLock) {
                // Ignoring an unchanged state matters here: handling "opened" twice would addAll
                // the other devices a second time and duplicate their rows.
                boolean lastOpenCloseState = mSectionData.isAdvancedSpeakerOpened();
                MyLog.v(DEBUG, TAG, "onSectionOpenCloseStateChanged opened = " + isOpened + " last = " + lastOpenCloseState);
                if (lastOpenCloseState == isOpened) {
                    return;
                }

                mSectionData.setAdvancedSpeakerOpened(isOpened);
                // Opening appends the other devices after the section row, and closing removes
                // them again; the empty-screen guide is then re-evaluated because its animation
                // depends on this state.
                if (isOpened) {
                    mSpeakerList.addAll(mOtherDeviceList);
                } else {
                    mSpeakerList.removeAll(mOtherDeviceList);
                }
                updateAllPlaySpeakerEmptyScreen();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private OnSpeakerSelectListener mOnSpeakerSelectListener;

    /**
     * Forwards asynchronous LR mode notifications from the MCU wrapper into onLrModeChanged, which
     * shares its cache with the query results below.
     */
    private final McuWrapperManagerUtils.McuWrapperNotifyListenerUiWrapper mMcuWrapperNotifyListenerUiWrapper = new McuWrapperManagerUtils.McuWrapperNotifyListenerUiWrapper() {

        @Override
        public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode lrMode) {
            SpeakerFragment.this.onLrModeChanged(playerId, lrMode);
        }
    };

    private final Command.CommandListener<McuControlInterface.SpeakerChannelMode> mGetSpeakerChannelCommandListener = new Command.CommandListener<McuControlInterface.SpeakerChannelMode>() {

        @Override
        public void onCommandListener(String id, McuWrapperManager.McuControlError result, McuControlInterface.SpeakerChannelMode type) {
            MyLog.v(DEBUG, TAG, "onCommandListener id = " + id + " error =  " + result + " mode = " + type);
            // Only a successful channel query updates the cache and the rows; errors leave the
            // previous mode in place.
            if (result == McuWrapperManager.McuControlError.NONE) {
                onLrModeChanged(id, type);
            }
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyLog.v(DEBUG, TAG, "onItemClick position = " + position);
            synchronized (mSpeakerListLock) {
                // Row data is read under the lock because the zone thread's rebuild may replace
                // mSpeakerList concurrently.
                SpeakerSelectListItemData listItemData = mSpeakerList.get(position);
                Device device = listItemData.getDevice();
                // A DMR row is refused while that DMR's queue holds Airable content: a toast is
                // shown and the checked row returns to the current selection, so the list does not
                // show a device that was never selected.
                if (device.isDmr()) {
                    if (mQueueManager.hasAirableContent(device)) {
                        /* Airaccess/Airplayの楽曲を含むキューは他のデバイスに移動しない */
                        MyToast.getInstance().show(getActivity(), getString(R.string.airable_not_supported_speaker_select), Toast.LENGTH_LONG);
                        setSelectPosition();
                        return;
                    }
                } else {
                    // Picking the phone itself suspends Bluetooth auto-reconnection for 5000 ms,
                    // on a one-shot Timer thread, so a reconnect does not pull playback away from
                    // the new choice at once.
                    if (device.isSelf()) {
                        mPlaybackManager.setAutoBluetoothReconnectionEnable(false);
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mPlaybackManager.setAutoBluetoothReconnectionEnable(true);
                            }
                        }, 5000);
                    }
                }
                if (device.isBluetooth()) {
                    /* READ_PHONE_STATE の使用許可を確認 */
                    int readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    // On Android M and later, a Bluetooth pick without READ_PHONE_STATE first asks
                    // for it; the device is parked in mItemClickDevice and selected in
                    // onRequestPermissionsResult once the permission is granted.
                    if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mItemClickDevice = device;
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE_READ_PHONE_STATE);
                        return;
                    }
                }
                selectDevice(device);
                // For Bluetooth, the select listener is notified later from onSelectDevice, after
                // the connection succeeds; other devices report at once.
                if (device.isBluetooth() == false) {
                    performOnSpeakerSelected();
                }
                // Tapping a row that has new firmware also opens the firmware list with every
                // updatable player found by the last rebuild.
                if (listItemData.isNewFirmwareAvailable() && !mUpdatePlayerList.isEmpty()) {
                    showUpdateDialog(mUpdatePlayerList);
                }
            }
        }
    };


    /**
     * Device waiting for the phone-state permission answer; cleared after the answer whatever it
     * is.
     */
    private Device mItemClickDevice = null;

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While flinging or touch-scrolling the adapter is told to go light; when scrolling
            // stops it gets one full redraw.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setIsScroll(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setIsScroll(false);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public void setOnSpeakerSelectListener(OnSpeakerSelectListener onSpeakerSelectListener) {
        mOnSpeakerSelectListener = onSpeakerSelectListener;
    }

    /**
     * The return value of onSpeakerSelected is ignored here.
     */
    private void performOnSpeakerSelected() {
        if (mOnSpeakerSelectListener != null) {
            mOnSpeakerSelectListener.onSpeakerSelected();
        }
    }

    public static SpeakerFragment newInstance() {
        return new SpeakerFragment();
    }

    /**
     * When the fragment is recreated from saved state, nothing is initialised here and the view
     * callbacks also return early, so a restored instance has no managers and no view.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        mPlayerManager = PlayerManager.getInstance(getActivity().getApplicationContext());
        mDeviceManager = DeviceManager.getInstance();
        mPlaybackManager = PlaybackManager.getInstance();
        mQueueManager = QueueManager.getInstance();
        // The starting selection is taken from PlaybackManager so the first rebuild can mark the
        // right row.
        mSelectedDevice = mPlaybackManager.getSelectDevice();
        mSelectedDeviceInitialFlag = true;
        mMcuWrapperManager = McuWrapperManager.getInstance();
    }

    private OkCancelDialogFragment mErrorBluetoothConnectFailedDialog;

    private FirmUpdateListDialogFragment mUpdateDialog;
    private FirmUpdateSetDeviceDialogFragment mSetDeviceDialog;
    private FirmUpdateQuestionDialogFragment mUpdateStartDialog;
    private FirmUpdatingDialogFragment mUpdatingDialog;
    private FirmUpdateFailDialogFragment mUpdateFailDialog;
    private FirmUpdateCheckDialogFragment mUpdateCheckDialog;
    private Player mUpdateSpeaker;
    private String mGetDeviceId;
    private GetFunctionStatus mStatus;
    private int mDeviceType;
    private WaitDialogFragment mWaitDialogFragment;
    private Player mUngroupedPlayer;
    private SpeakerSelectListItemData mSpeakerSelectListItemData;

    private final Command.CommandListener<GetFunctionStatus> mGetFunctionCommandListener = new Command.CommandListener<GetFunctionStatus>() {

        @Override
        public void onCommandListener(String id, McuWrapperManager.McuControlError result, GetFunctionStatus status) {
            // Results for any id other than the one requested are dropped, and the pending id is
            // cleared, so a late or duplicate reply cannot reopen the dialog chain.
            if (mGetDeviceId == null || !mGetDeviceId.equals(id)) {
                return;
            }
            mGetDeviceId = null;
            mStatus = status;
            // Closes the progress dialog opened in showUpdateStartDialog before the next dialog is
            // chosen.
            Funcs.dismissProgressDialog();
            // On success the device type is chosen from the model first and then from the function
            // flags. Example: an unlisted model with re-streaming, no surround-main, no clock
            // timer, model-number and EQ-setting flags gets type 5. Any failure, or a model lookup
            // with a non-zero code, gives 0, which sends showUpdateDialog to the set-device
            // dialog.
            if (id != null && status != null && result == McuWrapperManager.McuControlError.NONE) {
                AllPlayMcuDeviceManager.getInstance().getModelName(id, new AllPlayMcuDeviceManager.ResultGetModelName() {
                    @Override
                    public void result(int resultCode, AllPlayMcuDeviceManager.Model model, String modelName, String modelNumber) {
                        /* 機種と機能情報からデバイス種別を決める */
                        if (resultCode == 0) {
                            if (model == AllPlayMcuDeviceManager.Model.ALL05) {
                                mDeviceType = 7;
                            } else if (model == AllPlayMcuDeviceManager.Model.HC1040) {
                                mDeviceType = 6;
                            } else if (mStatus.isFunctionReStreaming()) {
                                if (mStatus.isFunctionSurroundMain()) {
                                    mDeviceType = 3;
                                } else if (mStatus.isFunctionClockTimer()) {
                                    mDeviceType = 1;
                                } else if (mStatus.isFunctionModelNumber()) {
                                    if (mStatus.isFunctionEqSetting()) {
                                        mDeviceType = 5;
                                    } else if (mStatus.isFunctionClearModeDialog()) {
                                        mDeviceType = 8;
                                    } else {
                                        mDeviceType = 6;
                                    }
                                } else {
                                    mDeviceType = 2;
                                }
                            } else {
                                mDeviceType = 4;
                            }
                        } else {
                            mDeviceType = 0;
                        }
                        showUpdateDialog(mDeviceType);
                    }
                });
            } else {
                mDeviceType = 0;
                showUpdateDialog(mDeviceType);
            }
        }
    };

    /**
     * Carries speaker name, player id and device type into the firmware dialogs: each instance is
     * put into the dialogs' arguments Bundle as a Serializable under a key naming the step.
     */
    public static class UpdateDialogFragment extends DialogFragment implements Serializable {
        private String mSpeakerName;
        private String mPlayerId;
        private int mDeviceType;
        public UpdateDialogFragment() {}

        public String getSpeakerName() {
            return mSpeakerName;
        }
        public void setSpeakerName(String name) {
            mSpeakerName = name;
        }

        public String getSpeakerId() {
            return mPlayerId;
        }
        public void setSpeakerId(String id) {
            mPlayerId = id;
        }

        public int getDeviceType() {
            return mDeviceType;
        }
        public void setDeviceType(int type) {
            mDeviceType = type;
        }
    }

    private void showBluetoothConnectionErrorDialog() {
        // Any error dialog still showing is closed first, so repeated failures leave only one on
        // screen.
        if (isShowingDialog(mErrorBluetoothConnectFailedDialog)) {
            mErrorBluetoothConnectFailedDialog.dismissAllowingStateLoss();
        }

        mErrorBluetoothConnectFailedDialog = OkCancelDialogFragment.newInstance(this, getString(R.string.cannot_connect_speaker), false);
        mErrorBluetoothConnectFailedDialog.show(getFragmentManager(), TAG_BLUETOOTH_CONNECTION_ERROR_DIALOG);
    }

    private void showGroupErrorDialog() {
        OkCancelDialogFragment DialogFragment = OkCancelDialogFragment.newInstance(this, getString(R.string.sjl_clear_queue), false);
        DialogFragment.show(getFragmentManager(),null);
    }

    private void showQueueMoveErrorDialog() {
        OkCancelDialogFragment DialogFragment = OkCancelDialogFragment.newInstance(this, getString(R.string.sjl_release_group_of_speaker), false);
        DialogFragment.show(getFragmentManager(),null);
    }

    /**
     * True only if the fragment has a Dialog that is on screen; null fragments and fragments whose
     * dialog is not created count as not showing.
     */
    private boolean isShowingDialog(DialogFragment dialog) {
        if (dialog == null) return false;
        Dialog d = dialog.getDialog();
        return (d != null && d.isShowing());
    }

    private void showWaitingDialog() {
        if (mWaitDialogFragment == null) {
            mWaitDialogFragment = WaitDialogFragment.newInstance(true, TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY, this, getString(R.string.bluetooth_connecting), false);
        }
        // An existing instance is shown again instead of creating a new one. Auto-reconnect is
        // turned off for as long as the connect attempt is pending.
        mWaitDialogFragment.show(getFragmentManager(), TAG_WAIT_DIALOG);

        mPlaybackManager.setAutoBluetoothReconnectionEnable(false);
    }

    private void dismissWaitingDialog() {
        if (isShowingDialog(mWaitDialogFragment)) {
            mWaitDialogFragment.dismissAllowingStateLoss();
            mPlaybackManager.setAutoBluetoothReconnectionEnable(true);
        }

        // The reference is cleared even when the dialog was not showing, so the next wait starts
        // with a fresh instance and the default connecting text.
        mWaitDialogFragment = null;
    }

    private void dismissCancelDialog() {
        if (isShowingDialog(mWaitDialogFragment)) {
            // Only the "canceling" phase is closed here; a pending "connecting" dialog stays until
            // onSelectDevice reports a result.
            if (mWaitDialogFragment.getTag().equals(TAG_WAIT_CANCEL_DIALOG)) {
                mWaitDialogFragment.dismissAllowingStateLoss();
                mPlaybackManager.setAutoBluetoothReconnectionEnable(true);
                mWaitDialogFragment = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With saved state no view is created, matching the early return in onCreate.
        if (savedInstanceState != null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_speaker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        mPlaybackManager.addPlaybackListener(mPlaybackListener);
    }

    private void init(View view) {
        mListSpeaker = (SpeakerSelectListView) view.findViewById(R.id.speaker_list);
        // Single choice mode lets setSelectPosition mark the selected device's row through
        // setItemChecked.
        mListSpeaker.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListSpeaker.setOnScrollListener(mOnScrollListener);
        mAdapter = createSpeakerAdapter();
        mListSpeaker.setAdapter(mAdapter);

        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(mOnClickListener);
        ImageButton btnMenu = (ImageButton) view.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(mOnClickListener);
        ImageButton btnSetting = (ImageButton) view.findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(mOnClickListener);

        mLayoutNoAllPlay = (LinearLayout) view.findViewById(R.id.noAllplaySpeaker);
        mLayoutNoWiFiConnection = (LinearLayout) view.findViewById(R.id.noWiFiConnection);
        mLayoutAllPlaySpeakersHeader = (LinearLayout) view.findViewById(R.id.allPlaySpeakersHeader);
        mLayoutAdvancedSpeakerOpenCloseGuide = (LinearLayout) view.findViewById(R.id.advancedSpeakerOpenCloseGuide);

        LinearLayout layoutAddSpeaker = (LinearLayout) view.findViewById(R.id.add_speaker);
        layoutAddSpeaker.setOnClickListener(mOnClickListener);

        mListSpeaker.setOnDragOperationListener(mOnDragOperationListener);

        mListSpeaker.setOnItemClickListener(mOnItemClickListener);

        ImageButton btnAllplayDevicesPlayback = (ImageButton) view.findViewById(R.id.imageBtnPlayback);
        btnAllplayDevicesPlayback.setOnClickListener(mOnClickListener);
        ImageButton btnAllplayDevicesPause = (ImageButton) view.findViewById(R.id.imageBtnPause);
        btnAllplayDevicesPause.setOnClickListener(mOnClickListener);

        mTouchGuardLayout = (FrameLayout) view.findViewById(R.id.touchGuardLayout);


        // 詳細スピーカー表示状態(デバイス側で保存)を反映しておく
        boolean isAdvancedSpeakerOpened = Preferences.getBooleanPreference(getActivity(), "AdvancedSpeaker", false);
        // The persisted open state is replayed through the section listener so mSectionData and
        // the list agree. mOtherDeviceList is usually still empty at this point; onResume's
        // updateOtherSpeakers appends the devices later because the state is then open.
        if (isAdvancedSpeakerOpened) {
            mOnSectionOpenCloseStateChangeListener.onSectionOpenCloseStateChanged(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume rebuilds at once, without the debounce, and only then adds listeners, so
        // callbacks always see a filled list.
        updateAllplayDeviceListNoDelay();
        updateOtherSpeakers();
        mDeviceManager.addDeviceListener(mDeviceListener);
        mQueueManager.addQueueListener(mQueueListener);

        McuWrapperManagerUtils.addMcuControlNotifyListener(mMcuWrapperManager, mMcuWrapperNotifyListenerUiWrapper);

        // Re-syncs the selection without clearing mSelectedDeviceInitialFlag, unlike
        // updateSelectedDevice.
        updateSelectedDeviceForResume(mPlaybackManager.getSelectDevice());
    }

    @Override
    public void onPause() {
        super.onPause();

        mDeviceManager.removeDeviceListener(mDeviceListener);
        mQueueManager.removeQueueListener(mQueueListener);

        // LR polling is stopped for the rows of the current list before the notify listener goes
        // away; the next rebuild starts it again.
        unregisterNotifyLrModeChangedDevices();
        McuWrapperManagerUtils.removeMcuControlNotifyListener(mMcuWrapperManager, mMcuWrapperNotifyListenerUiWrapper);

        // Drops a queued debounced rebuild so it cannot run against a paused fragment.
        if(mOnDeviceListUpdatedRunnable != null) {
            mHandler.removeCallbacks(mOnDeviceListUpdatedRunnable);
            mOnDeviceListUpdatedRunnable = null;
        }
    }

    private SpeakerAdapter createSpeakerAdapter() {
        SpeakerAdapter adapter = new SpeakerAdapter(getActivity(), mSpeakerList);
        adapter.setOnSectionOpenCloseStateChangeListener(mOnSectionOpenCloseStateChangeListener);
        adapter.setOnClickItemPlaybackToggleListener(mOnClickItemPlaybackToggleListener);
        adapter.setOnItemClickListener(mOnItemClickListener);

        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The playback listener stays registered while paused, so Bluetooth connect results still
        // close their wait dialogs. The null check covers a restored instance whose onCreate
        // skipped setup.
        if (mPlaybackManager != null) {
            mPlaybackManager.removePlaybackListener(mPlaybackListener);
        }
    }

    public boolean checkAll05() {
        // Runs only when MainActivity's loadShowHint allows it. A true result means the hint
        // dialog is showing; its dismissal starts the suggestion chain in onDismiss.
        if(((MainActivity) getActivity()).loadShowHint(getActivity())) {
            return checkModelStatus();
        }
        return false;
    }

    private boolean checkModelStatus() {
        if (mPlayerManager == null) return false;
        boolean existModel05 = false;
        // Starts true and turns false as soon as any ALL05 player lacks the
        // isFunctionFlag2ReserveB3 flag, so it is true only when every ALL05 player has it.
        boolean bootingModel05 = true;
        List<Player> players = mPlayerManager.getAllPlayers();
        for (Player player : players) {
            if (player == null) {
                continue;
            }
            AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(player.getID());
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL05)) {
                existModel05 = true;
                GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(player.getID());
                if (status.isFunctionFlag2ReserveB3()) {
                } else {
                    bootingModel05 = false;
                }
            }
        }
        // Without any ALL05 player, no hint is shown and the firmware check starts at once.
        if (existModel05) {
            All05HintDialog.newInstance(this, bootingModel05).show(getFragmentManager(), All05HintDialog.TAG);
            return true;
        } else {
            checkFirmwareUpdate();
            return false;
        }
    }

    public void checkFirmwareUpdate() {
        showFirmwareUpdateDialog();
    }

    private synchronized void showFirmwareUpdateDialog() {
        if (mCheckFirmware) {
            return;
        }

        mCheckFirmware = true;

        // The firmware checks run on a plain thread so the device list walk stays off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDeviceManager == null) {
                    mCheckFirmware = false;
                    return;
                }
                // Each AllPlay device with an SDK handle is asked to check for new firmware;
                // devices the MCU manager does not know are skipped.
                for (Device dev : mDeviceManager.getDeviceList(Device.DeviceType.ALLPLAY)) {
                    com.qualcomm.qce.allplay.controllersdk.Device device = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(dev.getId());
                    if (device != null) {
                        device.checkForNewFirmware();
                    }
                }

                // The refresh goes through the debounced rebuild, which flags rows with new
                // firmware and refills mUpdatePlayerList.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAllplayDeviceList();
                    }
                });

                // The flag is reset after the refresh is posted, not after it runs, so a new check
                // may start before the list is redrawn.
                mCheckFirmware = false;
            }
        }).start();
    }

    private void showUpdateDialog(List<Player> lists) {
        mUpdateDialog = FirmUpdateListDialogFragment.newInstance(null, lists);

        // Added with commitAllowingStateLoss, so the dialog can be shown after state was saved; it
        // is skipped when the fragment is detached and has no manager.
        if(getFragmentManager() != null){
            getFragmentManager().beginTransaction().add(mUpdateDialog, null).commitAllowingStateLoss();
        }
    }

    private void deleteUpdateDialog() {
        mUpdateDialog.dismiss();
    }

    private void deleteSetDeviceDialog() {
        mSetDeviceDialog.dismiss();
    }

    /**
     * First step after the user picks a speaker from the update list. It closes that list and
     * remembers the player for showUpdateDialog(int).
     */
    public void showUpdateStartDialog(Player player) {
        deleteUpdateDialog();
        mUpdateSpeaker = player;
        String speakerName = player.getDisplayName();
        String speakerId = player.getID();
        // With a usable id, the device type is fetched asynchronously: a GetFunction command whose
        // listener picks the type, while a progress dialog covers the wait. With a null or empty
        // id, the set-device dialog opens directly with type 0.
        if(speakerId != null && !speakerId.equals("")){
            mGetDeviceId = speakerId;
            mMcuWrapperManager.sendCommand(new GetFunctionCommand(speakerId, mGetFunctionCommandListener));
            Funcs.showProgressDialog(getActivity(), TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY, null);
        }else{
            UpdateDialogFragment update = new UpdateDialogFragment();
            update.setSpeakerName(speakerName);
            update.setSpeakerId(player.getID());
            update.setDeviceType(0);
            Bundle args = new Bundle();
            args.putSerializable("UPDATE_START", update);
            FirmUpdateSetDeviceDialogFragment setDeviceDialog = new FirmUpdateSetDeviceDialogFragment();
            setDeviceDialog.setArguments(args);
            // The instance returned by newInstance(null) is the one stored and shown.
            mSetDeviceDialog = setDeviceDialog.newInstance(null);
            mSetDeviceDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    public void showUpdateStartSetDeviceDialog(Player player, int deviceType) {
        deleteSetDeviceDialog();
        String speakerName = player.getDisplayName();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(speakerName);
        update.setSpeakerId(player.getID());
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_START_SET_DEVICE", update);
        FirmUpdateQuestionDialogFragment questionDialog = new FirmUpdateQuestionDialogFragment();
        questionDialog.setArguments(args);
        mUpdateStartDialog = questionDialog.newInstance(null);
        mUpdateStartDialog.show(getActivity().getFragmentManager(), null);
    }

    private void deleteUpdateStartDialog(){
        mUpdateStartDialog.dismiss();
    }

    private void deleteUpdatingDialog(){
        mUpdatingDialog.dismiss();
    }

    private void deleteUpdateFailDialog(){
        mUpdateFailDialog.dismiss();
    }

    private void deleteUpdateCheckDialog(){
        mUpdateCheckDialog.dismiss();
    }

    public void showUpdatingDialog(Player player, int deviceType) {
        //アップデート中のエフェクト再生
        File effectFile = new File(getActivity().getFilesDir(), "effect.mp3");
        // The effect asset is copied into the app's files directory only once; later updates reuse
        // the copy.
        if(!effectFile.exists()) {
            try {
                copyFile(getResources().getAssets().open("effect.mp3"), effectFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<BrowseResData> resData = new ArrayList<BrowseResData>();
        // The single resource entry carries duration "0"; setContentDMS turns that into 0 s, since
        // makeTimeLong finds no colon fields and the plain parse gives 0 / 1000 = 0.
        resData.add(new BrowseResData("0","","","","",""));
        BrowseData contents = new BrowseData("","","", true,"","","","","",effectFile.getPath(),resData);
        ArrayList<BrowseData> solfaJairoList = new ArrayList<BrowseData>();
        solfaJairoList.add(contents);
        // Registers the effect file with the media server, which replaces the item's resource list
        // with the served entry when that succeeds.
        publishContents(solfaJairoList);
        // If the player belongs to a zone, the effect is played there once: no loop, linear order,
        // starting at index 0.
        Zone zone = AllPlayUtil.getZoneFromPlayer(getActivity(), player);
        if(zone != null) {
            List<MediaItem> list = new ArrayList<>();
            list.add(new MediaItem("", solfaJairoList.get(0).getResData().get(0).getUrl()));
            zone.getPlaylist().playMediaItemList(list, 0, 0, false, LoopMode.NONE, ShuffleMode.LINEAR, "");
        }

        // Moves on from the question dialog to the updating dialog before the update starts.
        deleteUpdateStartDialog();
        String name = player.getDisplayName();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(name);
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("SHOW_UPDATING", update);
        FirmUpdatingDialogFragment updatingDialog = new FirmUpdatingDialogFragment();
        updatingDialog.setArguments(args);
        mUpdatingDialog = updatingDialog.newInstance(null);
        mUpdatingDialog.show(getActivity().getFragmentManager(), null);

        // The selection is moved off the speaker before its firmware update starts.
        changeSelectedSpeaker(player);
        AllPlayMcuDeviceManager.getInstance().updateFirmware(player, null);
    }

    private void changeSelectedSpeaker(Player player){
        /* アップデートするデバイスを選択しているときは本体、それ以外の機器を選択 */
        if(mSelectedDevice.getId().equals(player.getID())){
            // The first device of type SELF is selected instead; this expects at least one such
            // device to exist.
            List<Device> list = mDeviceManager.getDeviceList(Device.DeviceType.SELF);
            selectDevice(list.get(0));
        }
    }

    public void showReturnUpdatingDialog(String deviceName, int deviceType) {
        // Closes any check or fail dialog still open, which lets this method reopen the updating
        // view from either of those states.
        if(mUpdateCheckDialog != null) {
            deleteUpdateCheckDialog();
        }
        if(mUpdateFailDialog != null) {
            deleteUpdateFailDialog();
        }
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(deviceName);
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("SHOW_UPDATING", update);
        FirmUpdatingDialogFragment updatingDialog = new FirmUpdatingDialogFragment();
        updatingDialog.setArguments(args);
        mUpdatingDialog = updatingDialog.newInstance(null);
        mUpdatingDialog.show(getActivity().getFragmentManager(), null);
    }

    /**
     * Replaces the updating dialog with the failure dialog, keeping the speaker name and device
     * type.
     */
    public void showUpdateFailDialog(String deviceName, int deviceType) {
        deleteUpdatingDialog();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(deviceName);
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_FAIL", update);
        FirmUpdateFailDialogFragment failDialog = new FirmUpdateFailDialogFragment();
        failDialog.setArguments(args);
        mUpdateFailDialog = failDialog.newInstance(null);
        mUpdateFailDialog.show(getActivity().getFragmentManager(), null);
    }

    /**
     * Replaces the updating dialog with the check dialog after an update has finished.
     */
    public void showUpdateCheckDialog(String deviceName, int deviceType) {
        deleteUpdatingDialog();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(deviceName);
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_CHECK", update);
        FirmUpdateCheckDialogFragment checkDialog = new FirmUpdateCheckDialogFragment();
        checkDialog.setArguments(args);
        mUpdateCheckDialog = checkDialog.newInstance(null);
        mUpdateCheckDialog.show(getActivity().getFragmentManager(), null);
    }

    /**
     * Closes the check dialog and shows the tutorial for the same device type; the tutorial is not
     * stored, so nothing here dismisses it later.
     */
    public void showUpdateTutorialDialog(String deviceName, int deviceType) {
        deleteUpdateCheckDialog();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(deviceName);
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_TUTORIAL", update);
        FirmUpdateTutorialDialogFragment tutorial = new FirmUpdateTutorialDialogFragment();
        tutorial.setArguments(args);
        tutorial.newInstance(null).show(getActivity().getFragmentManager(), null);
    }

    private static void copyFile(InputStream is, String path) throws IOException {
        OutputStream out = null;

        try {
            out = new BufferedOutputStream(new FileOutputStream(path));

            // Copies in 8192-byte chunks until read returns -1.
            byte[] buf = new byte[8192];
            while (true) {
                int len = is.read(buf);
                if (len==-1) { break; }
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors are logged and rethrown to the caller; any other exception is only
            // logged. Both streams are closed in finally either way.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private void publishContents(List<BrowseData> solfaJairoList) {
        for (int i=0; i< solfaJairoList.size(); i++) {
            // Only entries whose item flag is set are published; for the rest, the resource data
            // stays as built.
            if (solfaJairoList.get(i).getItemFlag()) {
                setContentDMS(solfaJairoList, i);
            }
        }
    }

    private void setContentDMS(List<BrowseData> solfaJairoList, int containerPos) {
        String name = solfaJairoList.get(containerPos).getName();
        String artist = solfaJairoList.get(containerPos).getArtist();
        String album = solfaJairoList.get(containerPos).getAlbum();
        long duration;
        String url = solfaJairoList.get(containerPos).getPath();
        ArrayList<BrowseResData> oldData = solfaJairoList.get(containerPos).getResData();
        if(oldData != null) {
            // Duration is stored in seconds. "0:03:25.500" goes through makeTimeLong as 205000 +
            // 500 = 205500 ms, which gives 205 s. A plain "205500" makes makeTimeLong return 0, so
            // it is parsed as milliseconds instead and also gives 205 s. A text that neither path
            // can read leaves 0.
            String str = solfaJairoList.get(containerPos).getResData().get(0).getDuration();
            duration = makeTimeLong(str)/1000;
            if(duration == 0){
                try {
                    long buff = Long.parseLong(str);
                    duration = buff / 1000;
                } catch(Exception e){
                }
            }
        }else{
            duration = 0;
        }
        // A fresh list that addContentDMS fills; it replaces the item's resource data only when
        // the call returns 0 or more, so a failed registration keeps the old entries.
        ArrayList<BrowseResData> resData = new ArrayList<BrowseResData>();

        DmsContentDetail dmsContentDetail = new DmsContentDetail();
        dmsContentDetail.setTitle(name);
        dmsContentDetail.setArtist(artist);
        dmsContentDetail.setAlbum(album);
        dmsContentDetail.setDuration(duration);

        int ret = ControlPoint.getInstance().addContentDMS(url, null/* albumART */, null, dmsContentDetail, resData);
        if (ret >= 0) {
            solfaJairoList.get(containerPos).setResData(resData);
        }
    }

    private long makeTimeLong(String timeStr) {
        int hour, minute, sec, millSec;
        if(timeStr == null){
            return 0;
        }
        String[] time = timeStr.split(":");
        if( time == null || time.length != 3) {
            return 0;
        }
        // Splits seconds from the fraction; a value with no dot yields one part, and whole seconds
        // are returned.
        String[] buff =time[2].split("\\.");

        hour = Integer.parseInt(time[0]);
        minute = Integer.parseInt(time[1]);
        sec = Integer.parseInt(buff[0]);
        millSec = (hour*60*60*1000) + (minute*60*1000) + (sec*1000);

        // The fraction digits are added as a millisecond count: "1:00:00.250" gives 3600000 + 250
        // = 3600250.
        if(buff.length == 2){
            return (long) millSec + Integer.parseInt(buff[1]);
        }

        return millSec;
    }

    private void onDropSpeaker(int position, boolean isGroup, SpeakerSelectListItemData dragItem) {
        synchronized (mSpeakerListLock) {
            if (isGroup) {
                Device dropDevice = mSpeakerList.get(position).getDevice();
                // Under the Japanese locale, grouping onto a device whose queue holds high-res
                // content is refused with a dialog, and no zone is created.
                if (UiUtils.isLocaleJapan() && mQueueManager.hasHighResContent(dropDevice)) {
                    showGroupErrorDialog();
                    return;
                }

                SpeakerSelectListItemData dropItem = mSpeakerList.get(position);

                // The target row shows a spinner until the zone thread's rebuild replaces all
                // rows.
                dropItem.setShownProgress(true);
                mAdapter.notifyDataSetChanged();

                createZone(dragItem, dropItem);

                // After grouping, a stereo pairing hint appears when that notification is still
                // enabled in MainActivity and the two rows can form a stereo pair.
                if (((MainActivity) getActivity()).loadStereoPairingGroupedNotification(getActivity())) {
                    if (dropItem.canStereoSpeakerWith(dragItem)) {
                        StereoPairingDialogFragment.newInstance(this, StereoPairingDialogFragment.Mode.Grouped,
                                dragItem.getDeviceId(), dropItem.getDeviceId())
                                .show(getFragmentManager(), StereoPairingDialogFragment.TAG);
                    }
                }
            } else {
                // リーダーを解除しようとして スレーブがいない場合は無視する
                if (dragItem.isDraggingLeader() && !dragItem.hasSlavePlayers()) {
                    // Nothing is ungrouped in this case: no spinner, no zone thread.
                    return;
                }

                // Ungrouping one speaker of a stereo pair first asks for confirmation; the row and
                // its player are kept in fields because the ungroup runs from onClickDialogOk or
                // onClickDialogCancel.
                if (dragItem.isStereoSpeakers()) {
                    mSpeakerSelectListItemData = dragItem;
                    mUngroupedPlayer = dragItem.getDraggingSpeakerPlayer();
                    OkCancelDialogFragment.newInstance(this, getString(R.string.reset_stereo_pairing), true)
                            .show(getFragmentManager(), TAG_CONFIRM_RESET_STEREO_PAIRING);
                } else {
                    // Ungrouping with no drop target: createZone with only the drag item makes the
                    // dragged player a zone on its own.
                    dragItem.setShownProgress(true);
                    mAdapter.notifyDataSetChanged();

                    // ドロップ先指定なし＝グループ更新（グループ解除）
                    createZone(dragItem);
                }

            }
        }
    }

    /**
     * Only queue drops that moved onto another row act; other drops leave the queue where it is.
     */
    private void onDropQueue(int index, boolean isMoved, SpeakerSelectListItemData dragItem) {
        MyLog.v(DEBUG, TAG, "onDropQueue");
        if (isMoved) {
            synchronized (mSpeakerListLock) {
                Device fromDevice = dragItem.getDevice();

                SpeakerSelectListItemData dropItem = mSpeakerList.get(index);
                // Under the Japanese locale, a high-res queue may not move onto a grouped target;
                // the drag state is stopped here because no device change will reach updateFocus.
                if (UiUtils.isLocaleJapan() && dropItem.hasSlavePlayers() && mQueueManager.hasHighResContent(fromDevice)) {
                    showQueueMoveErrorDialog();
                    if (mDragOperatingData != null) {
                        mDragOperatingData.setStopDragging();
                        mDragOperatingData = null;
                    }
                    return;
                }

                Device toDevice = mSpeakerList.get(index).getDevice();
                // The move is refused when checkQueueMovePossible rejects it, and the drag state
                // is stopped for the same reason as above.
                if (checkQueueMovePossible(fromDevice, toDevice) == false) {
                    /* 移動先に移動できないキューは移動しない */
                    Toast.makeText(getActivity(), getString(R.string.airable_not_supported_queue_move), Toast.LENGTH_LONG).show();
                    if (mDragOperatingData != null) {
                        mDragOperatingData.setStopDragging();
                        mDragOperatingData = null;
                    }
                    return;
                }
                // Marks the change as drag-driven, so a Bluetooth target shows the wait dialog and
                // a successful connect does not close the panel.
                changeQueue(true, fromDevice, toDevice);
            }
        }
    }

    /**
     * Written by the zone thread after a successful createZone, under the fragment's monitor; the
     * next rebuild sets retransmit mode on that device once and clears it.
     */
    private Device mDeviceCreatedZone;
    /**
     * True while a queue change started by a drag is pending; read and reset in onSelectDevice and
     * reset by wait-dialog cancel or timeout.
     */
    private boolean mChangeQueueFromDragOperation;
    private boolean mSelectedDeviceInitialFlag = true;

    /**
     * Example: three list events at 0 ms, 300 ms and 900 ms produce one rebuild at 1000 ms,
     * because only the first finds no runnable pending.
     */
    private void updateAllplayDeviceList() {
        if (mOnDeviceListUpdatedRunnable == null) {
            mOnDeviceListUpdatedRunnable = new Runnable() {
                @Override
                public void run() {
                    updateAllplayDeviceListNoDelay();
                    mOnDeviceListUpdatedRunnable = null;
                }
            };
            mHandler.postDelayed(mOnDeviceListUpdatedRunnable, UPDATE_ALLPLAY_DEVICE_LIST_DELAY_MILLIS);
        }
    }

    /**
     * Rebuilds every row from DeviceManager. Skipped while a zone is being created, since that
     * thread posts its own rebuild when it finishes.
     */
    private void updateAllplayDeviceListNoDelay() {
        MyLog.v(DEBUG, TAG, "updateAllplayDeviceList");
        synchronized (mSpeakerListLock) {
            if (mCreatingZoneData != null) {
                MyLog.v(DEBUG, TAG, "ignore creating zone");
                return;
            }

            mSpeakerList.clear();

            mUpdatePlayerList.clear();

            List<Device> allPlayList = mDeviceManager.getDeviceList(Device.DeviceType.ALLPLAY);

            // Polling is stopped for the old AllPlay rows before they are discarded; otherwise the
            // new rows would start a second round for the same zones.
            unregisterNotifyLrModeChangedDevices();

            mAllPlayDeviceList.clear();
            for (Device device : allPlayList) {
                SpeakerSelectListItemData allPlayItem = new SpeakerSelectListItemData(device);
                // Lets a zone created by drag get its retransmit mode once the rebuilt list shows
                // it.
                setRetransmitModeIfNeeded(device);
                allPlayItem.setSelectDevice(isSelectedDevice(allPlayItem));

                // Every cached mode is offered to every item; setLrMode is keyed by player id, so
                // each item can apply the ones for its own players.
                synchronized (mSpeakerChannelModeCache) {
                    for (Map.Entry<String, McuControlInterface.SpeakerChannelMode> e : mSpeakerChannelModeCache.entrySet()) {
                        allPlayItem.setLrMode(e.getKey(), e.getValue());
                    }
                }

                com.qualcomm.qce.allplay.controllersdk.Device allplayDevice = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(device.getId());
                if(allplayDevice != null) {
                    AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(device.getId());
                    // A row is flagged only when the device has new firmware, is not already
                    // updating, and has a known model.
                    if(allplayDevice.haveNewFirmware() && allplayDevice.getUpdateStatus() != UpdateStatus.UPDATING && model != AllPlayMcuDeviceManager.Model.None) {
                        allPlayItem.setNewFirmwareAvailable(device.getId(), true);
                        Player player = AllPlayMcuDeviceManager.getInstance().getPlayer(device.getId());
                        mUpdatePlayerList.add(player);
                    }
                }

                mAllPlayDeviceList.add(allPlayItem);
            }

            // AllPlay rows come first; channel queries and LR polling start only after
            // mAllPlayDeviceList holds the new items, because both walk that list.
            mSpeakerList.addAll(mAllPlayDeviceList);

            getSpeakersChannel();
            registerNotifyLrModeChangedDevices();

            // The section row always follows the AllPlay rows; the other devices follow it only
            // while it is open.
            mSpeakerList.add(mSectionData);
            if (mSectionData.isAdvancedSpeakerOpened()) {
                mSpeakerList.addAll(mOtherDeviceList);
            }
            updateAllPlaySpeakerEmptyScreen();

            // Re-marks the selected row, because clearing the list lost the checked position, then
            // redraws.
            setSelectPosition();
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean suggestGroupingGuidance() {

        if (((MainActivity) getActivity()).loadGroupingGuidanceNotification(getActivity())) {
            List<SpeakerSelectListItemData> devices = mAllPlayDeviceList;
            // Guidance is offered only with at least two AllPlay rows and none of them already
            // leading a group.
            if (devices != null && devices.size() > 1) {
                boolean hasGroup = false;
                for (SpeakerSelectListItemData device : devices) {
                    if (device.getSlavePlayerList().size() != 0) {
                        hasGroup = true;
                        break;
                    }
                }
                if (!hasGroup) {
                    FragmentManager fm = getActivity().getFragmentManager();
                    String tag = "GroupGuidanceDialogFragment";
                    // The tag check keeps a second guidance dialog from being stacked on an open
                    // one.
                    if (fm.findFragmentByTag(tag) == null) { // 重複表示しない
                        GroupGuidanceDialogFragment.newInstance(this).show(getFragmentManager(), tag);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean suggestStereoPairing() {

        List<String> modelNames = new ArrayList<>();
        boolean exist = false;
        if (((MainActivity) getActivity()).loadStereoPairingNotification(getActivity())) {
            for (SpeakerSelectListItemData data : mAllPlayDeviceList) {

                // グループ状態のデバイスは対象外
                if (data.getSlavePlayerList().size() != 0) {
                    // Speakers already in a group are left out of the pairing suggestion.
                    continue;
                }
                GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(data.getDeviceId());
                if (status != null
                        && (status.isFunctionLrMonoSetting() || status.isFunctionLrSetting())) { // LR設定
                    String modelName = AllPlayMcuDeviceManager.getInstance().getModelName(data.getDeviceId());
                    // A suggestion needs two ungrouped LR-capable speakers with the same model
                    // name: the second one finds its name already collected. Example: two
                    // ungrouped units with the same model name give exist = true.
                    if (modelNames.contains(modelName)) {
                        exist = true;
                        break;
                    }
                    modelNames.add(modelName);
                }
            }

            FragmentManager fm = getActivity().getFragmentManager();
            if (fm.findFragmentByTag(StereoPairingDialogFragment.TAG) == null && exist) {
                StereoPairingDialogFragment.newInstance(this, StereoPairingDialogFragment.Mode.FoundSpeakers).show(getFragmentManager(), StereoPairingDialogFragment.TAG);
                return true;
            }
        }
        return false;
    }

    public boolean suggestSurroundNotification() {

        int countSurroundMain = 0;
        int countAll2 = 0;
        int countAll6 = 0;
        // Counts run over all MCU devices, grouped or not, and before the preference check; the
        // counts are used only if that check passes.
        for (McuDevice device: AllPlayMcuDeviceManager.getInstance().getMcuDevices())
        {
            GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(device.getId());
            if (status.isFunctionSurroundMain()) {
                ++countSurroundMain;
            }
            AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(device.getId());
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL2)) {
                ++countAll2;
            }
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL6)) {
                ++countAll6;
            }
        }

        if (((MainActivity) getActivity()).loadSurroundNotification(getActivity())) {

            FragmentManager fm = getActivity().getFragmentManager();
            // Shown only when no such dialog is open, at least one device is a surround main, and
            // there are at least two ALL2 or at least two ALL6 units. Example: one surround main
            // plus two ALL6 passes; one ALL2 plus one ALL6 does not.
            if (fm.findFragmentByTag(SurroundNotificationDialogFragment.TAG) == null &&
                    countSurroundMain > 0 &&
                    ( countAll2 > 1  || countAll6 > 1) ) {
                SurroundNotificationDialogFragment.newInstance(this, true).show(getFragmentManager(), SurroundNotificationDialogFragment.TAG);
                return true;
            }

        }
        return false;
    }

    /**
     * Picks which placeholder to show: no Wi-Fi, Wi-Fi with no AllPlay speakers, or the normal
     * header. The open/close guide is animated only in the two empty cases and hidden when
     * speakers exist.
     */
    private void updateAllPlaySpeakerEmptyScreen() {
        if (WifiStateManager.getInstance().isWiFiConnected()) {
            if (mAllPlayDeviceList.size() == 0) {
                animateAdvancedSpeakerOpenCloseGuide();
                mLayoutNoAllPlay.setVisibility(View.VISIBLE);
                mLayoutAllPlaySpeakersHeader.setVisibility(View.GONE);
            } else {
                mLayoutNoAllPlay.setVisibility(View.GONE);
                mLayoutAdvancedSpeakerOpenCloseGuide.setVisibility(View.GONE);
                mLayoutAllPlaySpeakersHeader.setVisibility(View.VISIBLE);
            }
            mLayoutNoWiFiConnection.setVisibility(View.GONE);
        } else {
            mLayoutNoAllPlay.setVisibility(View.GONE);
            mLayoutNoWiFiConnection.setVisibility(View.VISIBLE);
            mLayoutAllPlaySpeakersHeader.setVisibility(View.GONE);
            animateAdvancedSpeakerOpenCloseGuide();
        }
    }

    private void animateAdvancedSpeakerOpenCloseGuide() {
        boolean isAdvancedSpeakerOpened = mSectionData.isAdvancedSpeakerOpened();

        ResizeAnimation resize = null;
        if (isAdvancedSpeakerOpened) {
            // When the section is open and the guide is at full measured height, it is animated
            // with the negative and positive measured height.
            if (mLayoutAdvancedSpeakerOpenCloseGuide.getHeight() == mLayoutAdvancedSpeakerOpenCloseGuideHeight) {
                resize = new ResizeAnimation((View) mLayoutAdvancedSpeakerOpenCloseGuide, -(mLayoutAdvancedSpeakerOpenCloseGuideHeight), mLayoutAdvancedSpeakerOpenCloseGuideHeight);
            }
        } else {
            // First call while closed: the guide is made visible and measured on its next layout
            // pass; the listener removes itself with the method name that matches the API level.
            if (mLayoutAdvancedSpeakerOpenCloseGuideHeight == -1) {
                mLayoutAdvancedSpeakerOpenCloseGuide.setVisibility(View.VISIBLE);
                mLayoutAdvancedSpeakerOpenCloseGuide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mLayoutAdvancedSpeakerOpenCloseGuideHeight = mLayoutAdvancedSpeakerOpenCloseGuide.getHeight();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mLayoutAdvancedSpeakerOpenCloseGuide.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mLayoutAdvancedSpeakerOpenCloseGuide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else if (mLayoutAdvancedSpeakerOpenCloseGuide.getHeight() == 0) {
                // When closed and already measured, the guide is animated only if its height is
                // currently 0.
                resize = new ResizeAnimation(mLayoutAdvancedSpeakerOpenCloseGuide, mLayoutAdvancedSpeakerOpenCloseGuideHeight, 0);
            }
            mLayoutAdvancedSpeakerOpenCloseGuide.setVisibility(View.VISIBLE);
        }
        if (resize != null) {
            // Animations run only once the height is known, for 200 ms.
            if (mLayoutAdvancedSpeakerOpenCloseGuideHeight != -1) {
                mLayoutAdvancedSpeakerOpenCloseGuide.setVisibility(View.VISIBLE);
                resize.setDuration(200);
                mLayoutAdvancedSpeakerOpenCloseGuide.startAnimation(resize);
            }
        }
    }

    private synchronized void setRetransmitModeIfNeeded(Device device) {
        if (mDeviceCreatedZone == null) {
            return;
        }

        // Matching is done through Device.compare; after one match the field is cleared, so later
        // rebuilds do not set the mode again.
        if (mDeviceCreatedZone.compare(device)) {
            mPlaybackManager.setRetransmitMode(device);

            mDeviceCreatedZone = null;
        }
    }

    private void updateOtherSpeakers() {
        synchronized (mSpeakerListLock) {
            // Old other-device rows are removed from the displayed list before new ones are built;
            // without this, the visible list would keep stale items next to fresh ones.
            mSpeakerList.removeAll(mOtherDeviceList);
            mOtherDeviceList.clear();
            addDeviceList(mOtherDeviceList, mDeviceManager.getDeviceList(Device.DeviceType.SELF));
            addDeviceList(mOtherDeviceList, mDeviceManager.getDeviceList(Device.DeviceType.BLUETOOTH));
            addDeviceList(mOtherDeviceList, mDeviceManager.getDeviceList(Device.DeviceType.DMR));
            // New rows are added in the order phone, Bluetooth, DMR; they are shown only while the
            // section is open.
            if (mSectionData.isAdvancedSpeakerOpened()) {
                mSpeakerList.addAll(mOtherDeviceList);
            }
            setSelectPosition();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addDeviceList(List<SpeakerSelectListItemData> deviceList, List<Device> list) {
        for (Device device : list) {
            SpeakerSelectListItemData item = new SpeakerSelectListItemData(device);
            item.setSelectDevice(isSelectedDevice(item));
            deviceList.add(item);
        }
    }

    private Player getPlayerWithId(String playerId) {
        Context context = getActivity().getApplicationContext();
        return AllPlayUtil.getPlayer(context, playerId);
    }

    private void selectDevice(Device device) {

        MyLog.v(DEBUG, TAG, "selectDevice device = " + device);
        showBluetoothConnectWaitingDialogIfNeeded(device);

        // For the phone and Bluetooth targets, a queue held by another non-AllPlay device is moved
        // over with changeQueue; otherwise, and for AllPlay and DMR targets, the device is
        // selected directly.
        if (device.isAllPlay() == false && device.isDmr() == false) {
            Device deviceOtherAllplay = mPlaybackManager.getDeviceOtherAllplay();
            if (deviceOtherAllplay != null && device.compare(deviceOtherAllplay) == false) {
                changeQueue(false, deviceOtherAllplay, device);
            } else {
                mPlaybackManager.selectDevice(device, true);
            }
        } else {
            mPlaybackManager.selectDevice(device, true);
        }
    }

    private void showBluetoothConnectWaitingDialogIfNeeded(Device device) {
        if (device.isBluetooth()) {
            showWaitingDialog();
            mWaitingConnectBluetoothDevice = device;
        }
    }

    private void changeQueue(boolean fromDragOperation, Device fromDevice, Device toDevice) {
        if (fromDragOperation) {
            showBluetoothConnectWaitingDialogIfNeeded(toDevice);
        }

        // Remembers the last non-AllPlay target so that a row whose player no longer exists can
        // still show that device's queue content.
        if (toDevice.getDeviceType() != Device.DeviceType.ALLPLAY) {
            Preferences.putStringPreference(getActivity(), "OtherDevice", toDevice.getId());
        }

        // The flag must be set before changeQueue, because onSelectDevice reads it when the result
        // arrives.
        mChangeQueueFromDragOperation = fromDragOperation;
        mPlaybackManager.changeQueue(fromDevice, toDevice);
    }

    /**
     * Refreshes state and content of AllPlay and other rows in place, without rebuilding, then
     * redraws once.
     */
    private void updateQueue() {
        synchronized (mSpeakerListLock) {
            updateQueueWithSpeakerList(mAllPlayDeviceList);
            updateQueueWithSpeakerList(mOtherDeviceList);

            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateQueueWithSpeakerList(List<SpeakerSelectListItemData> deviceList) {
        synchronized (mSpeakerListLock) {
            if (!deviceList.isEmpty()) {
                for (SpeakerSelectListItemData item : deviceList) {
                    Device device = item.getDevice();
                    if (device == null) {
                        continue;
                    }
                    PlayerState state = mPlaybackManager.getPlayerState(device);
                    item.setPlayerState(state);

                    MyLog.v(DEBUG, TAG, item.getName() + " : " + state.getState());
                    boolean isPlaying = false;
                    switch (state.getState()) {
                    case NOT_EXIST:
                        item.setContent(null);
                        item.setIsPlaying(false);
                        // For AllPlay rows, NOT_EXIST falls through to the lookup below and may
                        // re-fetch content. For other rows, only the remembered "OtherDevice"
                        // keeps its queue's current content, shown as not playing.
                        if (device.getDeviceType() == Device.DeviceType.ALLPLAY) {
                            /* ALLPLAYデバイス/ゾーンは以下で現在のコンテンツを取得し直す */
                            break;
                        }
                        /* Bluetooth/MycastなどはQueueだけが残っている可能性がある */
                        String otherDeviceId = Preferences.getStringPreference(getActivity(), "OtherDevice", null);
                        if (otherDeviceId != null) {
                            if (device.getId().equals(otherDeviceId)) {
                                item.setContent(mQueueManager.getCurrentContent(device));
                                item.setIsPlaying(false);
                            }
                        }
                        continue;
                    case PLAY:
                        isPlaying = true;
                        break;
                    case PAUSE:
                    case STOP:
                        break;
                    // States not listed leave the row's previous content and playing flag as they
                    // were.
                    default:
                        continue;
                    }
                    Content content = null;
                    // Content comes from PlaybackManager when the state reports isSpotify, from
                    // QueueManager for non-MCU states, and stays null for MCU states.
                    if (state.isSpotify()) {
                        /* Spotifyの場合はPlaybackManagerのキュー(Spotify)を問い合わせる */
                        content = mPlaybackManager.getCurrentContent(device);
                    } else if (state.isMcu() == false) {
                        /* Spotifyでない場合、MCU以外はQueueManagerから取得する */
                        content = mQueueManager.getCurrentContent(device);
                    }
                    item.setContent(content);
                    item.setIsPlaying(isPlaying);
                }
            }
        }
    }

    private void setSelectPosition() {
        mListSpeaker.clearChoices();
        if (mSelectedDevice != null) {
            boolean isChecked = false;
            synchronized (mSpeakerListLock) {
                for ( int i = 0; i < mSpeakerList.size(); i++) {
                    SpeakerSelectListItemData item = mSpeakerList.get(i);
                    if (item.getDataType() == SpeakerSelectListItemData.DataType.DEVICE) {
                        if (item.getDeviceId().equals(mSelectedDevice.getId())) {
                            mListSpeaker.setItemChecked(i, true);
                            isChecked = true;
                            break;
                        }
                    }
                }
                if (isChecked == false) {
                    // When the selected AllPlay or MCU device is a slave with no row of its own,
                    // its group leader is selected instead; that selection reaches the list again
                    // through onSelectDevice.
                    if (mSelectedDevice.isAllPlay() || mSelectedDevice.isMcu()) {
                        // 選択中のデバイスがスレーブの場合はそのリーダーを選択する
                        boolean find = false;
                        for (int i = 0; i < mSpeakerList.size(); i++) {
                            SpeakerSelectListItemData item = mSpeakerList.get(i);
                            if (item.getDataType() == SpeakerSelectListItemData.DataType.DEVICE) {
                                ArrayList<SpeakerSelectListItemData.PlayerData> playerList = item.getSlavePlayerList();
                                for (int j = 0; j < playerList.size(); j++) {
                                    if (playerList.get(j).getPlayer().getID().equals(mSelectedDevice.getId())) {
                                        selectDevice(item.getDevice());
                                        find = true;
                                        break;
                                    }
                                }
                            }
                            if (find) {
                                break;
                            }
                        }
                    }
                }
            }
            // Runs whether or not a row was found, so playing flags stay current after every
            // selection change.
            updateQueue();
        }
    }

    private void updateSelectedDevice(Device device) {
        mSelectedDeviceInitialFlag = false;
        updateSelectedDeviceForResume(device);
    }

    private void updateSelectedDeviceForResume(Device device) {
        mSelectedDevice = device;

        // A selected device that is neither AllPlay nor MCU is remembered in the "OtherDevice"
        // preference, the same key changeQueue writes.
        if (mSelectedDevice.getDeviceType() != Device.DeviceType.ALLPLAY &&
            mSelectedDevice.getDeviceType() != Device.DeviceType.MCU) {
            Preferences.putStringPreference(getActivity(), "OtherDevice", mSelectedDevice.getId());
        }

        setSelectPosition();

        // A settled selection ends the "canceling" wait phase, if one is showing.
        dismissCancelDialog();
    }

    private void updateFocus() {
        synchronized (mSpeakerListLock) {
            /* 選択状態を通知し、フォーカスを変更する */
            for (SpeakerSelectListItemData data : mSpeakerList) {
                data.setSelectDevice(isSelectedDevice(data));
            }
            /* キューのドラッグは閉じる */
            if (mDragOperatingData != null) {
                // Only a queue drag is stopped when focus moves; a speaker drag is left to its own
                // finish path.
                if (mDragOperatingData.isDraggingQueue()) {
                    mDragOperatingData.setStopQueueDragging();
                    mDragOperatingData = null;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode lrMode) {

        MyLog.v(DEBUG, TAG, "onLrModeChanged playerId = " + playerId + " lrMode = " + lrMode);
        synchronized (mSpeakerChannelModeCache) {
            // Repeated notifications with the same mode return before any redraw.
            if (mSpeakerChannelModeCache.get(playerId) == lrMode) {
                return;
            }
            mSpeakerChannelModeCache.put(playerId, lrMode);
        }
        synchronized (mSpeakerListLock) {
            for (SpeakerSelectListItemData itemData : mAllPlayDeviceList) {
                itemData.setLrMode(playerId, lrMode);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends an asynchronous channel query for every row that has a zone; results arrive through
     * the channel command listener.
     */
    private void getSpeakersChannel() {
        synchronized (mSpeakerListLock) {
            for (SpeakerSelectListItemData itemData : mAllPlayDeviceList) {
                Zone zone = itemData.getZone();
                if (zone != null) {
                    McuWrapperManagerUtils.getSpeakerChannelWithZone(mMcuWrapperManager, zone, mGetSpeakerChannelCommandListener);
                }
            }
        }
    }

    /**
     * Starts LR mode polling for every row with a zone; paired with the stop call before each
     * rebuild and in onPause.
     */
    private void registerNotifyLrModeChangedDevices() {
        synchronized (mSpeakerListLock) {
            for (SpeakerSelectListItemData itemData : mAllPlayDeviceList) {
                Zone zone = itemData.getZone();
                if (zone != null) {
                    McuWrapperManagerUtils.checkLrModePollingStartWithZone(mMcuWrapperManager, zone);
                }
            }
        }
    }

    private void unregisterNotifyLrModeChangedDevices() {
        synchronized (mSpeakerListLock) {
            for (SpeakerSelectListItemData itemData : mAllPlayDeviceList) {
                Zone zone = itemData.getZone();
                if (zone != null) {
                    McuWrapperManagerUtils.checkLrModePollingStopWithZone(mMcuWrapperManager, zone);
                }
            }
        }
    }

    /**
     * Re-reads states first so isPlaying is current, then toggles only rows in the opposite state.
     * Example: pressing pause with three rows, two of them playing, sends playbackControls to
     * those two only.
     */
    private void switchAllplayDevicesPlaybackState(boolean toPlay) {
        synchronized (mSpeakerListLock) {
            updateQueue();

            for (SpeakerSelectListItemData item : mAllPlayDeviceList) {
                if (item.isPlaying() == toPlay) {
                    continue;
                }
                mPlaybackManager.playbackControls(item.getDevice());
            }
        }
    }

    /**
     * Opens Wi-Fi setup with start mode 1 to add a new speaker.
     */
    private void addAllplaySpeaker() {
        Intent intent = new Intent(getActivity(), WiFiSettingActivity.class);
        intent.putExtra("WiFiSetting.StartMode", 1);
        startActivity(intent);
    }

    /**
     * Needs mUpdateSpeaker, which showUpdateStartDialog sets. Type 0 asks the user for the device
     * type first; any other type goes straight to the update question.
     */
    private void showUpdateDialog(int deviceType) {
        String name = mUpdateSpeaker.getDisplayName();
        UpdateDialogFragment update = new UpdateDialogFragment();
        update.setSpeakerName(name);
        update.setSpeakerId(mUpdateSpeaker.getID());
        update.setDeviceType(deviceType);
        Bundle args = new Bundle();
        if (deviceType == 0) {
            args.putSerializable("UPDATE_START", update);
            FirmUpdateSetDeviceDialogFragment setDeviceDialog = new FirmUpdateSetDeviceDialogFragment();
            setDeviceDialog.setArguments(args);
            mSetDeviceDialog = setDeviceDialog.newInstance(null);
            mSetDeviceDialog.show(getActivity().getFragmentManager(), null);
        } else {
            args.putSerializable("UPDATE_START_SET_DEVICE", update);
            FirmUpdateQuestionDialogFragment questionDialog = new FirmUpdateQuestionDialogFragment();
            questionDialog.setArguments(args);
            mUpdateStartDialog = questionDialog.newInstance(null);
            mUpdateStartDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    private com.qualcomm.qce.allplay.controllersdk.Error createZone(Player leader) {
        return createZone(leader, null);
    }

    private com.qualcomm.qce.allplay.controllersdk.Error createZone(Player leader, ArrayList<Player> res) {
        ArrayList<Player> slaves = res;
        // A null slave list becomes an empty one, so a leader with no slaves forms a zone on its
        // own, which ungroups it.
        if (slaves == null) {
            slaves = new ArrayList<Player>();
        }

        return mPlayerManager.createZone(leader, slaves);
    }

    private void createZone(SpeakerSelectListItemData dragItem) {
        createZone(dragItem, null);
    }

    private void createZone(final SpeakerSelectListItemData dragItem, final SpeakerSelectListItemData dropItem){
        MyLog.v(DEBUG, TAG, "createZone");
        // The drop target, or the dragged item when ungrouping, is marked as in progress, and a
        // touch guard blocks input until the thread ends.
        mCreatingZoneData = dropItem == null ? dragItem : dropItem;
        showTouchGuard();

        final SpeakerSelectListItemData targetData = mCreatingZoneData;

        Runnable runnable = new Runnable() {
            @Override
            public void run(){
                MyLog.v(DEBUG, TAG, "ゾーン作成スレッド開始");
                // When a leader with slaves is dragged, the first entry of its slave list becomes
                // leader over the remaining entries, so the rest stay grouped after the dragged
                // speaker leaves.
                if (dragItem.isDraggingLeader() && dragItem.hasSlavePlayers()) {
                    /* スレーブも含めてドラッグ移動 */
                    ArrayList<SpeakerSelectListItemData.PlayerData> slavePlayerList = dragItem.getSlavePlayerList();
                    Player dragPlayer = null;
                    ArrayList<Player> destPlayers = new ArrayList<Player>();
                    Player destPlayer = null;
                    for (int i =0; i < slavePlayerList.size(); i++) {
                        if (i == 0) {
                            dragPlayer = slavePlayerList.get(i).getPlayer();
                        } else {
                            destPlayer = slavePlayerList.get(i).getPlayer();
                            destPlayers.add(destPlayer);

                        }
                    }
                    createZone(dragPlayer, destPlayers);
                }
                // Read before regrouping, while the dragged item still shows its old leader state.
                boolean dragDeviceIsSelectedAndLeader = isSelectedDevice(dragItem) && dragItem.isDraggingLeader();

                com.qualcomm.qce.allplay.controllersdk.Error err;
                if (dropItem == null) {
                    err = createZone(dragItem.getDraggingSpeakerPlayer());
                } else {

                    // Joining: the drop row's player leads, and its current slaves plus the
                    // dragged player follow.
                    Player leader = getPlayerWithId(dropItem.getDeviceId());

                    ArrayList<Player> slaves = new ArrayList<Player>();
                    slaves.addAll(dropItem.getZone().getSlavePlayers());
                    slaves.add(dragItem.getDraggingSpeakerPlayer());
                    err = createZone(leader, slaves);
                    // On a REQUEST error the zone is built again with the leader filtered out of
                    // the slave list.
                    if (err == com.qualcomm.qce.allplay.controllersdk.Error.REQUEST) {
                        // リーダーをスレーブから除いて再作成する
                        ArrayList<Player> newSlaves = new ArrayList<Player>();
                        for (Player player : dropItem.getZone().getSlavePlayers()) {
                            if (!player.equals(leader)) {
                                newSlaves.add(player);
                            }
                        }
                        newSlaves.add(dragItem.getDraggingSpeakerPlayer());
                        err = createZone(leader, newSlaves);
                    }
                }

                MyLog.v(DEBUG, TAG, "Create zone result = " + err);
                // On success, the resulting device is recorded for retransmit mode, and it is
                // re-selected when the dragged item was the selected leader, so playback follows
                // the new zone.
                if (err == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                    Device deviceCreatedZone = targetData.getDevice();
                    synchronized (SpeakerFragment.this) {
                        mDeviceCreatedZone = deviceCreatedZone;
                    }
                    if (dragDeviceIsSelectedAndLeader) {
                        selectDevice(deviceCreatedZone);
                    }
                }

                // The in-progress marker is cleared before the rebuild is posted, otherwise that
                // rebuild would return early. The rebuild goes through the debounced path on the
                // UI thread.
                mCreatingZoneData = null;
                dismissTouchGuard();

                // createZone完了後にUIを更新
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAllplayDeviceList();
                    }
                });

                MyLog.v(DEBUG, TAG, "finish create zone Thread");
            }
        };
        new Thread(runnable).start();
    }


    /**
     * 拡張スピーカーチュートリアルを表示する
     * */
    public void showSpeakerTutorial() {
        SpeakerTutorialFragment fragment = SpeakerTutorialFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.speaker_container, fragment, null).commitAllowingStateLoss();
    }

    /**
     * Posted to the view so the guard can be toggled from the zone thread.
     */
    private void showTouchGuard() {
        mTouchGuardLayout.post(new Runnable() {
            @Override
            public void run() {
                MyLog.v(DEBUG, TAG, "showTouchGuard");
                mTouchGuardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissTouchGuard() {
        mTouchGuardLayout.post(new Runnable() {
            @Override
            public void run() {
                MyLog.v(DEBUG, TAG, "dismissTouchGuard");
                mTouchGuardLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares by id; a missing device on either side counts as not selected.
     */
    private boolean isSelectedDevice(SpeakerSelectListItemData itemData) {
        Device device = itemData.getDevice();
        Device selectedDevice = mSelectedDevice;
        if (device != null && selectedDevice != null) {
            return device.getId().equals(selectedDevice.getId());
        } else {
            return false;
        }
    }

    @Override
    public void onCancelWaitDialog(String tag) {
        MyLog.v(DEBUG, TAG, "onCancelWaitDialog");
        switch (tag) {
            case TAG_WAIT_DIALOG:
                // Cancelling the connect wait disconnects everything and shows a second,
                // non-cancelable-by-design wait with the 10 s timeout; that one closes through
                // dismissCancelDialog or its own timeout.
                mChangeQueueFromDragOperation = false;
                PlaybackManager.getInstance().disconnectAll();
                mWaitDialogFragment = WaitDialogFragment.newInstance(false, TIMEOUT_MILLIS_PROGRESS_DIALOG_CANCEL, this, getString(R.string.bluetooth_connect_canceling), false);
                mWaitDialogFragment.show(getFragmentManager(), TAG_WAIT_CANCEL_DIALOG);
                break;
            case TAG_WAIT_CANCEL_DIALOG:
                break;
        }
    }

    @Override
    public void onTimeoutWaitDialog(String tag) {
        MyLog.v(DEBUG, TAG, "onTimeoutWaitDialog");
        // A timeout always clears the pending Bluetooth device and turns auto-reconnect back on;
        // only the connecting phase also reports an error.
        mWaitingConnectBluetoothDevice = null;
        switch (tag) {
            case TAG_WAIT_DIALOG:
                mChangeQueueFromDragOperation = false;
                showBluetoothConnectionErrorDialog();
                break;
            case TAG_WAIT_CANCEL_DIALOG:
                break;
        }
        mPlaybackManager.setAutoBluetoothReconnectionEnable(true);
    }

    @Override
    public void onClickDialogOk(String tag) {
        switch (tag) {
            case TAG_CONFIRM_RESET_STEREO_PAIRING:
                // Confirming the reset sends STEREO to the leader and to every slave of the stored
                // row, then ungroups the dragged player as in the plain ungroup case.
                List<String> slaves = new ArrayList<>();
                slaves.add(mSpeakerSelectListItemData.getLeaderPlayerData().getPlayer().getID());
                for (SpeakerSelectListItemData.PlayerData playerData : mSpeakerSelectListItemData.getSlavePlayerList()) {
                    slaves.add(playerData.getPlayer().getID());
                }
                for (String id : slaves) {
                    McuWrapperManager.getInstance().sendCommand(new SetSpeakerChannelCommand(id, null, McuControlInterface.SpeakerChannelMode.STEREO));
                }

                mSpeakerSelectListItemData.setShownProgress(true);
                mAdapter.notifyDataSetChanged();
                createZone(mUngroupedPlayer);

                // The stored row and player are cleared so a later dialog result cannot act on
                // them again.
                mUngroupedPlayer = null;
                mSpeakerSelectListItemData = null;
                break;
        }
    }

    @Override
    public void onClickDialogCancel(String tag) {
        switch (tag) {
            case TAG_CONFIRM_RESET_STEREO_PAIRING:
                // Declining still ungroups the dragged player; only the channel reset is skipped.
                mSpeakerSelectListItemData.setShownProgress(true);
                mAdapter.notifyDataSetChanged();

                createZone(mUngroupedPlayer);

                mUngroupedPlayer = null;
                mSpeakerSelectListItemData = null;
                break;
        }
    }

    @Override
    public void onDismiss(String tag) {

        // Suggestion chain: each dismissal tries the next suggestion, and stops once one is shown.
        // Example: after the ALL05 hint, grouping guidance is tried, then stereo pairing if
        // guidance was not shown, then surround.
        switch (tag) {
            case "All05HintDialog": // グループ化促進→スピーカーペア促進→サラウンド提案
                if (!suggestGroupingGuidance()) {
                    if (!suggestStereoPairing()) {
                        suggestSurroundNotification();
                    }
                }
                break;
            case "GroupGuidanceDialogFragment": // スピーカーペア促進→サラウンド提案
                if (!suggestStereoPairing()) {
                    suggestSurroundNotification();
                }
                break;
            case "StereoPairingDialogFragment": // サラウンド提案
                suggestSurroundNotification();
                break;
        }
    }

    /**
     * AllPlay targets must pass AllPlayUtil's speaker check for their id; DMR targets refuse
     * Airable queues; phone and Bluetooth targets refuse content QueueManager marks as prohibited
     * there. Any other target type is allowed.
     */
    private boolean checkQueueMovePossible(Device fromDevice, Device toDevice) {
        boolean ret = true;
        if (toDevice.isAllPlay()) {
            // Panasonicのスピーカーが無い場合は移動できない
            if (AllPlayUtil.containsPanasonicSpeaker(getActivity(), toDevice.getId()) == false) {
                ret = false;
            }
        } else if (toDevice.isDmr()) {
            // Airableの楽曲を含むキューはDMRへ移動させない
            if (mQueueManager.hasAirableContent(fromDevice)) {
                ret = false;
            }
        } else if (toDevice.isSelf() || toDevice.isBluetooth()) {
            // 端末/Bluetoothスピーカーへの移動に関して、移動禁止対象に当てはまる音源が含まれていたらNG
            if (mQueueManager.hasProhibitContentForSelf(fromDevice)) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_READ_PHONE_STATE: {
                Device device = mItemClickDevice;
                // The parked device is selected only when the permission was granted; a denial or
                // an empty result drops the click. The field is cleared either way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && device != null) {
                    selectDevice(device);
                }
                mItemClickDevice = null;
                return;
            }
        }
    }

    /**
     * Callback for the host, fired when a selection should be reported; its boolean result is not
     * used by this fragment.
     */
    public interface OnSpeakerSelectListener {

        boolean onSpeakerSelected();
    }
}
