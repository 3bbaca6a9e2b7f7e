/*
 * Drives playback of one player through the AllPlay controller SDK while tracking recording and
 * deleting status reported by the MCU wrapper. initController registers an AllPlay listener, reads
 * the zone's current playlist item into mCurrentContent, and requests the latest MCU status, whose
 * reply sets the recording and deleting flags; procMcuWrapperNotifyListener adds a notify listener
 * that updates those same flags. AllPlay callbacks pass through notificationOthers, so only events
 * for mDevice's zone or its players change content, play state or errors. Transport methods look
 * up the zone by mPlayerId on each call and forward to it, and release unregisters both listeners
 * and clears content.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuSongContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Content browsing is not supported here: the content list stays null, canSelectContent returns
 * false, and the folder methods do nothing, so mCurrentContent is the only content this controller
 * exposes.
 */
public class DummyController extends McuController {

    private static final String TAG = DummyController.class.getSimpleName();
    /**
     * Kept so the listener can be removed before a new one is registered and again on release,
     * which keeps this controller to one registered notify listener at a time.
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;
    /**
     * Kept for the same reason as the notify listener: setAllPlayListener and release both remove
     * it by this reference.
     */
    private AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener;

    /**
     * コンストラクタ.<br>
     * 各種ヴァリュー初期化処理。
     *
     * @param playerId
     * @param selector
     * @param media
     */
    public DummyController(String playerId, McuSelector selector, McuMedia media) {
        super(playerId, selector, media);
    }

    /**
     * The list is always null; mCurrentContent is filled later by setContent from the AllPlay
     * playlist, not from folder or track numbers.
     */
    @Override
    protected void initContentList(int folderNumber, int trackNumber, int pageTocIndex, ArrayList<Integer> arTocIndex) {
        //ダミー
        mContentList = null;
        mCurrentContent = null;
    }

    /**
     * Reply handler for the GetLatestStatusCommand sent by initController. Both flags are reset
     * before the status is checked, so only one can be true. For example, status 10 gives
     * mIsRecording true and mIsDeleting false, and any status other than 10 or 11 clears both.
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {
        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus latestStatus) {

            MyLog.i(false,TAG, "playerId:" + playerId);
            MyLog.i(false,TAG, "error:" + error);

            // A reply that carries no status is dropped, and the flags are left
            // unchanged.
            if (latestStatus == null) {
                return;
            }

            MyLog.logMscStatus(false,TAG, latestStatus);
            // When the reply carries an error, the flags keep whatever values they had before.
            if (error == McuWrapperManager.McuControlError.NONE) {
                mIsDeleting = false;
                mIsRecording = false;
                // 10: 録音中, 11: 削除中
                if (latestStatus.getStatus() == 10) {
                    mIsRecording = true;
                } else if (latestStatus.getStatus() == 11) {
                    mIsDeleting = true;
                }
            }
        }
    };

    /**
     * Any earlier listener is removed before the new one is added, so repeated calls do not stack
     * registrations. Of all the callbacks, only onNotifyLatestStatus does anything.
     */
    @Override
    protected void procMcuWrapperNotifyListener() {

        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
            @Override
            public void onNotifyTocInfoChange(String playerId, int folderNumber, int isFolderPlaying) {

            }

            @Override
            public void onNotifyKeyPressed(String playerId, int moduleId, int keyId) {

            }

            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus latestStatus) {

                // Notifications arrive for every player, so those for another player ID are
                // dropped before any flag is touched.
                if (!playerId.equals(getPlayerId())) {
                    MyLog.i(false,TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }

                if (latestStatus == null) {
                    return;
                }

                // Status 9 returns before the reset, so it leaves both flags as they were; the
                // command reply in mResLatestStatus has no such exception and would clear both.
                if (latestStatus.getStatus() == 9) {
                    return;
                }
                // Same rule as the command reply: reset both, then set at most one from status 10
                // or 11.
                mIsDeleting = false;
                mIsRecording = false;
                // 10: 録音中, 11: 削除中
                if (latestStatus.getStatus() == 10) {
                    mIsRecording = true;
                } else if (latestStatus.getStatus() == 11) {
                    mIsDeleting = true;
                }
            }

            @Override
            public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem alarmInfoItem) {

            }

            @Override
            public void onNotifySoundStatus(String playerId, SoundStatus soundStatus) {

            }

            @Override
            public void onNotifySurroundSetting(String playerId, SurroundSettingStatus surroundSettingStatus) {

            }

            @Override
            public void onSetWirelessSpeaker(String playerId, int kind) {

            }

            @Override
            public void onPairingStatus(String playerId, int kind) {

            }

            @Override
            public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode speakerChannelMode) {

            }
        };
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    /**
     * Builds a song content from the AllPlay item's title, album, artist, thumbnail and duration.
     * Folder and track numbers are fixed at 0, file name and genre are empty, and the source is a
     * UpnpDevice named "Dummy" of type DMS. A null item clears mCurrentContent, and
     * onChangedContent is still called, with null.
     */
    private void setContent(MediaItem mediaItem) {
        if (mediaItem != null) {
            String title = mediaItem.getTitle();
            String album = mediaItem.getAlbum();
            String artist = mediaItem.getArtist();

            //コンテントリストは未対応のため設定しない
            McuSongContent content = new McuSongContent(mSelector, mMedia);
            UpnpDevice device = new UpnpDevice("Dummy", Device.DeviceType.DMS);
            content.setSourceDevice(device);
            content.setFolderNumber(0);
            content.setTrackNumber(0);

            content.setAlbum(album);
            content.setFileName("");
            content.setArtist(artist);
            content.setGenre("");
            content.setTitle(title);
            content.setHasData(true);
            content.setIsFolder(false);
            content.setArtworkUri(mediaItem.getThumbnailUrl());
            content.setState(McuContent.State.GOT);
            content.setDuration(mediaItem.getDuration());

            mCurrentContent = content;

            onChangedContent(mCurrentContent);
        } else {
            mCurrentContent = null;
            onChangedContent(mCurrentContent);
        }
    }

    /**
     * Removes any listener from an earlier call before creating a new one, then registers it with
     * the device manager. Zone and device membership callbacks are left empty.
     */
    private void setAllPlayListener() {
        if (mAllPlayPlayerListener != null) {
            AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
            mAllPlayPlayerListener = null;
        }
        mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {
            @Override
            public void onDeviceRemoved(com.qualcomm.qce.allplay.controllersdk.Device device) {

            }

            @Override
            public void onZoneAdded(Zone zone) {

            }

            @Override
            public void onZoneIDChanged(Zone zone, String s) {

            }

            @Override
            public void onZoneRemoved(Zone zone) {

            }

            @Override
            public void onZonePlayersListChanged(Zone zone) {

            }

            @Override
            public void onZonePlaylistChanged(Zone zone, Playlist playlist)
            {
                MyLog.i(false,TAG, "onZonePlaylistChanged start");

                // Events for a zone that does not resolve to mDevice's ID are ignored entirely.
                if (notificationOthers(zone)) {
                    MyLog.i(false,TAG, "onZonePlaylistChanged end[notificationOthers]");
                    return;
                }
                // Content is read from the zone's own playlist rather than from the playlist
                // argument.
                MediaItem mediaItem = zone.getPlaylist().getCurrentItem();
                setContent(mediaItem);

                MyLog.i(false,TAG, "onZonePlaylistChanged end");
            }

            @Override
            public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {
                MyLog.i(false,TAG, "onZonePlayerStateChanged start[" + playerState + "]");

                if (notificationOthers(zone)) {
                    MyLog.i(false,TAG, "onZonePlayerStateChanged end[notificationOthers]");
                    return;
                }
                // PLAYING maps to play, PAUSED maps to pause, and every other SDK state is treated
                // as stop.
                if (playerState == PlayerState.PLAYING) {
                    setRetransPlayerStatePlay();
                } else if (playerState == PlayerState.PAUSED) {
                    setRetransPlayerStatePause();
                } else {
                    setRetransPlayerStateStop();
                }
                // Content is refreshed on every state change as well as on playlist changes, so
                // metadata follows the zone's current item either way.
                MediaItem mediaItem = zone.getPlaylist().getCurrentItem();
                setContent(mediaItem);

                MyLog.i(false,TAG, "onZonePlayerStateChanged end");
            }

            @Override
            public void onZonePlaybackError(Zone zone, int i, com.qualcomm.qce.allplay.controllersdk.Error error, String s) {
                MyLog.i(false,TAG, "onZonePlaybackError start[" + zone.getDisplayName() + "][" + i + "][" + error + "][" + s + "]");

                if (notificationOthers(zone)) {
                    MyLog.i(false,TAG, "onZonePlaybackError end[notificationOthers]");
                    return;
                }
                // Only STREAM and UNKNOWN errors raise ERR_PLAYED; any other error kind is only
                // logged.
                if (error == com.qualcomm.qce.allplay.controllersdk.Error.STREAM
                        || error == com.qualcomm.qce.allplay.controllersdk.Error.UNKNOWN) {
                    onError(McuControllerError.ERR_PLAYED);
                }

                MyLog.i(false,TAG, "onZonePlaybackError end");
            }

            @Override
            public void onZoneLoopStateChanged(Zone zone, LoopMode loopMode) {

                MyLog.i(false,TAG, "onZoneLoopStateChanged start[" + loopMode + "]");

                // Loop mode is filtered like the other events but not applied.
                if (notificationOthers(zone)) {
                    MyLog.i(false,TAG, "onZoneLoopStateChanged end[notificationOthers]");
                    return;
                }

                //未対応
            }

            @Override
            public void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode) {
                MyLog.i(false,TAG, "onZoneShuffleStateChanged start[" + shuffleMode + "]");

                // Shuffle mode is only logged, never applied.
                if (notificationOthers(zone)) {
                    MyLog.i(false,TAG, "onZoneShuffleStateChanged end[notificationOthers]");
                    return;
                }
            }

            @Override
            public void onPlayerVolumeStateChanged(Player player, int volumeLevel)
            {
                MyLog.i(false,TAG, "onPlayerVolumeStateChanged start[" + player.getDisplayName() + "][" + volumeLevel + "]");

                // Volume changes are only logged; the player filter uses membership in mDevice's
                // zone, not a zone ID.
                if (notificationOthers(player)) {
                    MyLog.i(false,TAG, "onPlayerVolumeStateChanged end[notificationOthers]");
                    return;
                }
                MyLog.i(false,TAG, "onPlayerVolumeStateChanged end");
            }

            @Override
            public void onPlayerVolumeEnabledChanged(Player player, boolean b) {

                // Filtered like the other player events; nothing is applied.
                if (notificationOthers(player)) {
                    MyLog.i(false,TAG, "onPlayerVolumeStateChanged end[notificationOthers]");
                    return;
                }
            }

            @Override
            public void onPlayerPartyModeEnabledChanged(Player player, boolean b) {

                // Filtered like the other player events; nothing is applied.
                if (notificationOthers(player)) {
                    MyLog.i(false,TAG, "onPlayerVolumeStateChanged end[notificationOthers]");
                    return;
                }
            }
        };
        AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);
    }

    @Override
    protected void initController() {

        // The listener is registered before the initial read, and the status request is sent last;
        // its reply is handled by mResLatestStatus.
        setAllPlayListener();
        //初期状態取得
        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {

            MediaItem mediaItem = zone.getPlaylist().getCurrentItem();
            setContent(mediaItem);
        } else {
            // With no zone, content is cleared and listeners are still notified with null.
            setContent(null);
        }

        //現在のステータスを要求
        McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
    }

    /**
     * No event listener is registered for this controller.
     */
    @Override
    protected void procMcuWrapperEventListener() {
        //いらない
    }

    /**
     * The null checks make a second call harmless. Both listener references are cleared, so a
     * later initController or procMcuWrapperNotifyListener call registers fresh ones.
     */
    @Override
    public void release() {

        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        if (mAllPlayPlayerListener != null) {
            AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
            mAllPlayPlayerListener = null;
        }
        mContentList = null;
        mCurrentContent = null;
    }

    /**
     * Play, stop, forward skip and reverse skip are reported as available; retransmit is not.
     */
    @Override
    public boolean hasPlayControl() {
        return true;
    }

    @Override
    public boolean hasStopControl() {
        return true;
    }

    @Override
    public boolean hasFSkipControl() {
        return true;
    }

    @Override
    public boolean hasRSkipControl() {
        return true;
    }

    @Override
    public boolean hasRetransmitControl() {
        return false;
    }

    /**
     * The player status is set to play before the SDK call. If zone.play returns anything other
     * than NONE, ERR_PLAYED is raised but the status is not changed back. A missing zone raises
     * ERR_SPEAKER_CANNOT_CONNECT instead.
     */
    @Override
    public void play() {

        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {
            setPlayerStatusPlay();
            com.qualcomm.qce.allplay.controllersdk.Error error = zone.play();
            if (error != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                onError(McuControllerError.ERR_PLAYED);
            }
        } else {
            onError(McuControllerError.ERR_SPEAKER_CANNOT_CONNECT);
        }
    }

    /**
     * Unlike play, pause, stop and both skips do nothing when the zone is missing and do not check
     * the SDK's return value; the local status is still set before the call.
     */
    @Override
    public void pause() {

        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {
            setPlayerStatusPause();
            zone.pause();
        }
    }

    @Override
    public void stop() {

        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {
            setPlayerStatusStop();
            zone.stop();
        }
    }

    @Override
    public void skipForward() {

        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {
            setPlayerStatusSkipF();
            zone.next();
        }
    }

    @Override
    public void skipReverse() {

        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
        if (zone != null) {
            setPlayerStatusSkipR();
            zone.previous();
        }
    }

    /**
     * Set only by mResLatestStatus and the latest-status notification, never by playback calls.
     */
    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public boolean isDeleting() {
        return mIsDeleting;
    }

    /**
     * Does nothing, in line with canSelectContent returning false.
     */
    @Override
    public void getFolderMusicInfo(McuContent mcuContent) {
        //現在選択されているフォルダーの楽曲情報取得
        //今は対応しない
    }

    @Override
    public void setFolderMusicPlay(McuContent mcuContent) {
        //選択されたフォルダーが再生される
        //今は対応しない
    }

    @Override
    public boolean canSelectContent() {
        return false;
    }

    /**
     * Returns true, meaning the event belongs to another device, when the zone's ID cannot be
     * resolved or differs from mDevice's ID. For example, device ID "A" and zone ID "B" give true
     * and the event is dropped; it returns false only on an exact match.
     */
    private boolean notificationOthers(Zone zone) {

        String playingDeviceId = mDevice.getId();

        String zoneId = AllPlayMcuDeviceManager.getInstance().getIDFromZone(zone);
        if (TextUtils.isEmpty(zoneId)) {
            return true;
        }
        if (!playingDeviceId.equals(zoneId)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false only when the player's ID is found among the players of the zone looked up by
     * mDevice's ID. An empty device or player ID, a missing zone, a null player list or no match
     * all give true.
     */
    private boolean notificationOthers(Player player)
    {

        String playingDeviceId = mDevice.getId();
        if (TextUtils.isEmpty(playingDeviceId)) {
            return true;
        }

        String playerId = player.getID();
        if (TextUtils.isEmpty(playerId)) {
            return true;
        }

        // Here the zone is found by mDevice's ID, so a player grouped into that zone counts as
        // this device's even when its own ID differs.
        Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playingDeviceId);

        if (zone != null) {
            List<Player> playList = zone.getPlayers();

            if (playList != null) {
                boolean isContinue = false;
                // Linear search by ID; it stops at the first match.
                for (Player p : playList) {

                    if (playerId.equals(p.getID())) {
                        isContinue = true;
                        break;
                    }
                }
                if (isContinue) {
                    return false;
                }
            }
        }
        return true;
    }
}
