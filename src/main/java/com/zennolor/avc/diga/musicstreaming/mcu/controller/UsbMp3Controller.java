/*
 * Drives a device-side player for folder-based music on one selector and media, keeping a
 * three-level browse tree and a current-content record in step with the device through
 * McuWrapperManager. initContentList builds the tree: two virtual folders, then one placeholder
 * per album, then one per track. initController asks for the latest status. When the selector and
 * media match, both that reply and pushed latest-status notifications request folder-music info
 * for whatever is playing. That info reply either replaces mCurrentContent or fills in the
 * matching tree entry, depending on the mChangedContentMusicInfo flag and on whether the folder or
 * the track number carries the 0xffff marker. Playback commands set mIsProcessing and a
 * provisional player status before sending, and their result listeners clear mIsProcessing and
 * report through the inherited callbacks.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuSongContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFolderMusicInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetControlCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetFolderMusicPlayCommand;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;

/**
 * Mcu MP3ファイルのコントローラクラスです。
 *
 */
public class UsbMp3Controller extends McuController {

    /**
     * Log出力用のログタグです。
     */
    private static final String TAG = "UsbMp3Controller";

    /**
     * コンテンツが変化したかのフラグです。
     */
    private boolean mChangedContentMusicInfo = false;

    /**
     * 最新ステータスにより更新されたかのフラグです。
     */
    private boolean mSetControlLatestStatus = false;

    /**
     * McuWrapper通知リスナーです。
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

    /**
     * コンストラクタです。
     * @param playerId UIクラスに渡す、Mcuコントローライベントを識別するためのID
     * @param selectorType セレクタタイプ
     * @param mediaType メディアのタイプ
     */
    public UsbMp3Controller(String playerId, McuSelector selectorType,
                            McuMedia mediaType) {
        super(playerId, selectorType, mediaType);
    }

    /**
     * コンテンツリストを初期化します。
     * @param albumsCount フォルダの数
     * @param tracksCount 全曲の数
     * @param playedCount ログ出力用
     * @param programMap 未使用
     */
    @Override
    protected void initContentList(int albumsCount, int tracksCount,
                                   int playedCount, ArrayList<Integer> programMap) {
        // playedCount is only logged and programMap is never read, so the tree is sized purely
        // from albumsCount and tracksCount.
        MyLog.i(false, TAG, "[" + albumsCount
                + "][" + tracksCount + "][" + playedCount + "]");

        // The outer list is replaced with a new one. Index 0 holds the two virtual folders, index
        // 1 the albums and index 2 the tracks, and mResFolderMusicInfoStatus relies on exactly
        // these indexes when it looks up entries by folder or track number.
        mContentList = new ArrayList<ArrayList<McuContent>>();

        // If getResources() yields null, the two virtual folder titles fall back to fixed English
        // strings instead of the localized resources.
        Resources res = mContext.getResources();

        ArrayList<McuContent> depth1 = new ArrayList<McuContent>();

        {
            // The first virtual folder (virtual number 1, content id "1", parent "0") is created
            // already complete and in state GOT, so it never needs a device query.
            McuSongContent content = new McuSongContent(mSelector, mMedia);
            content.setSourceDevice(mDevice);
            content.setIsFolder(true);
            content.setHasData(true);
            content.setState(McuContent.State.GOT);
            content.setVFolderNumber(1);
            content.setContentId("1");
            content.setParentId("0");

            if (res == null) {
                content.setTitle("Folders");
            } else {
                content.setTitle(res.getString(R.string.folders));
            }
            depth1.add(content);
        }

        {
            // The second virtual folder (virtual number 2, content id "2") is likewise complete
            // from the start.
            McuSongContent content = new McuSongContent(mSelector, mMedia);
            content.setSourceDevice(mDevice);
            content.setIsFolder(true);
            content.setHasData(true);
            content.setState(McuContent.State.GOT);

            if (res == null) {
                content.setTitle("Songs");
            } else {
                content.setTitle(res.getString(R.string.songs));
            }
            content.setVFolderNumber(2);
            content.setContentId("2");
            content.setParentId("0");
            depth1.add(content);
        }

        mContentList.add(depth1);

        ArrayList<McuContent> depth2 = new ArrayList<McuContent>();

        // Adds one placeholder per album with a 1-based folder number, so with albumsCount 3 the
        // entries get folder numbers and content ids 1, 2 and 3. They stay NO_DATA until a
        // folder-info reply fills in their names.
        for (int i = 0; i < albumsCount; i++) {
            McuSongContent content = new McuSongContent(mSelector, mMedia);
            content.setSourceDevice(mDevice);
            content.setEmptyData();
            content.setFolderNumber(i + 1);
            content.setIsFolder(true);
            content.setHasData(false);
            content.setState(McuContent.State.NO_DATA);
            content.setContentId("" + (i + 1));
            content.setParentId("1");
            depth2.add(content);
        }

        mContentList.add(depth2);

        ArrayList<McuContent> depth3 = new ArrayList<McuContent>();

        // Adds one placeholder per track with track number i+1 and folder number 0xffff, the
        // marker that routes its info reply to the track-list branch. With tracksCount 2 the
        // entries are tracks 1 and 2, and both share content id "0xffff".
        for (int i = 0; i < tracksCount; i++) {
            McuSongContent content = new McuSongContent(mSelector, mMedia);
            content.setSourceDevice(mDevice);
            content.setEmptyData();
            content.setFolderNumber(0x0000ffff);
            content.setTrackNumber(i + 1);
            content.setIsFolder(false);
            content.setHasData(false);
            content.setState(McuContent.State.NO_DATA);
            content.setContentId("0xffff");
            content.setParentId("1");
            depth3.add(content);
        }

        mContentList.add(depth3);
    }

    /**
     * Listener(McuWrapper)をnewし重複していたら破棄して追加します。
     */
    @Override
    protected void procMcuWrapperNotifyListener() {
        // Removing the previously registered listener first keeps at most one listener of this
        // controller registered with the manager.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        // McuWrapper通知受信リスナーです。
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

            // Every callback except onNotifyLatestStatus is left empty, so this controller reacts
            // only to latest-status pushes.
            @Override
            public void onNotifyTocInfoChange(String playerId, int numberOfToc, int currentNumberOfToc) {

            }

            @Override
            public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {

            }

            @Override
            public void onSetWirelessSpeaker(String playerId, int status) {

            }

            @Override
            public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode speakerChannelMode) {

            }

            @Override
            public void onPairingStatus(String playerId, int status) {

            }

            @Override
            public void onNotifySoundStatus(String playerId, SoundStatus status) {

            }

            @Override
            public void onNotifyKeyPressed(String playerId, int key, int status) {

            }

            @Override
            public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem item) {

            }

            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus status) {
                // Notifications carrying another player id are dropped before any state changes.
                if (!playerId.equals(getPlayerId())) {
                    MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }
                if (status == null) {
                    return;
                }
                // Status 9 returns before anything is touched, so even the recording and deleting
                // flags keep their previous values.
                if (status.getStatus() == 9) {
                    return;
                }
                // Both flags are reset first, so only status 10 or 11 in this notification can set
                // one, and at most one of them is true afterwards.
                mIsDeleting = false;
                mIsRecording = false;
                if (status.getStatus() == 10) {
                    mIsRecording = true;
                } else if (status.getStatus() == 11) {
                    mIsDeleting = true;
                }
                // The player state update and the info request follow only when the status belongs
                // to this controller's selector and media. The recording and deleting flags above
                // are updated regardless.
                if (isSameSelector(status.getSelector()) &&
                        isSameMedia(status.getMedia())) {
                    // Status 0 maps to play, 1 and 2 to pause, and 12 to play without
                    // retransmission; any other value leaves the retransmission state as it was.
                    if (status.getStatus() == 0) {
                        setRetransPlayerStatePlay();
                    } else if (status.getStatus() == 2
                            || status.getStatus() == 1) {
                        setRetransPlayerStatePause();
                    } else if (status.getStatus() == 12) {
                        setRetransPlayerStatePlayButCannotReTransmit();
                    }
                    int folderNumber = status.getFolderNumber();
                    int trackNumber = status.getTrackNumber();

                    // Setting the flag before sending makes the next info reply build a fresh
                    // mCurrentContent and fire onChangedContent, instead of filling a tree entry.
                    mChangedContentMusicInfo = true;
                    McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(
                            getPlayerId(),
                            mResFolderMusicInfoStatus,
                            mSelector.getValue(),
                            mMedia.getValue(),
                            folderNumber,
                            trackNumber));
                }
            }
        };

        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    /**
     * 最新ステータス取得コマンドを送信します。
     */
    @Override
    protected void initController() {
        // The reply arrives in mResLatestStatus, which applies the same flag and player-state
        // mapping as a pushed notification and then requests info on the current track.
        McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(
                getPlayerId(),
                mResLatestStatus));
    }

    /**
     * Mcuコントローラを破棄します。
     * <p>
     * 既存のMcuコントローラを破棄します。<br />
     * </P>
     */
    @Override
    public void release() {
        // Unregistering first stops later notifications from sending info requests while the lists
        // below are being emptied.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        // Each inner list is cleared before the outer one, so the placeholders are dropped from
        // every depth. The empty outer list then makes getFolderMusicInfo and setFolderMusicPlay
        // fail at once.
        for (ArrayList<McuContent> subContentList : mContentList) {
            subContentList.clear();
        }
        mContentList.clear();
        mCurrentContent = null;
    }

    /**
     * 楽曲詳細情報を取得します。
     * @param content 楽曲情報
     */
    @Override
    public void getFolderMusicInfo(McuContent content) {
        MyLog.i(false, TAG, "getFolderMusicInfo start");

        // With no tree, the failure is reported synchronously through onGetFolderMusicInfo and no
        // command is sent.
        if (mContentList == null || mContentList.isEmpty()) {

            onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
            MyLog.i(false, TAG, "getFolderMusicInfo end[fail]");
            return;
        }

        // content must be a McuSongContent; any other McuContent subtype fails this cast with a
        // ClassCastException.
        McuSongContent song = (McuSongContent) content;
        int folderNumber = song.getFolderNumber();
        int trackNumber = song.getTrackNumber();

        // The entry is marked GETTING immediately, and the reply handler later moves a matched
        // entry to GOT.
        song.setState(McuContent.State.GETTING);

        // Folders are queried with track 0xffff, so the reply takes the album branch and is
        // matched by folder number; for example, album 3 is sent as folder 3, track 0xffff. Songs
        // send their own pair, and a flat-list track sends folder 0xffff with its track number,
        // which routes the reply to the track list.
        if (song.isFolder()) {
            McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(
                    getPlayerId(),
                    mResFolderMusicInfoStatus,
                    mSelector.getValue(),
                    mMedia.getValue(),
                    folderNumber,
                    0xffff));
        } else {
            McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(
                    getPlayerId(),
                    mResFolderMusicInfoStatus,
                    mSelector.getValue(),
                    mMedia.getValue(),
                    folderNumber,
                    trackNumber));
        }
        MyLog.i(false, TAG, "getFolderMusicInfo end");
    }

    /**
     * フォルダ楽曲を再生します。
     *
     * @param content 楽曲情報
     */
    @Override
    public void setFolderMusicPlay(McuContent content) {
        MyLog.i(false, TAG, "setFolderMusicPlay start");

        // Takes the same synchronous FAIL path as getFolderMusicInfo when no tree exists.
        if (mContentList == null || mContentList.isEmpty()) {

            onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
            MyLog.i(false, TAG, "setFolderMusicPlay end");
            return;
        }

        McuSongContent song = (McuSongContent) content;
        int folderNumber = song.getFolderNumber();
        int trackNumber = song.getTrackNumber();

        // mIsProcessing and the play status are set before any reply arrives.
        // mResFolderMusicPlayStatus clears mIsProcessing for every result and for transport
        // errors.
        mIsProcessing = true;
        setPlayerStatusPlay();
        McuWrapperManager.getInstance().sendCommand(new SetFolderMusicPlayCommand(
                getPlayerId(),
                mResFolderMusicPlayStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                folderNumber,
                trackNumber));
    }

    /**
     * 再生コマンドを送信します。
     */
    @Override
    public void play() {

        MyLog.i(false, TAG, "play start");

        // Play and pause both send control code 0 through the same command and listener; only the
        // local status set beforehand tells them apart.
        mIsProcessing = true;
        setPlayerStatusPlay();
        McuWrapperManager.getInstance().sendCommand(new SetControlCommand(
                getPlayerId(),
                mResSetControlStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                0));

        MyLog.i(false, TAG, "play end");
    }

    /**
     * 一時停止コマンドを送信します。
     */
    @Override
    public void pause() {

        MyLog.i(false, TAG, "pause start");

        mIsProcessing = true;
        setPlayerStatusPause();
        McuWrapperManager.getInstance().sendCommand(new SetControlCommand(
                getPlayerId(),
                mResSetControlStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                0));

        MyLog.i(false, TAG, "pause end");
    }

    /**
     * 停止制御を行います。
     */
    @Override
    public void stop() {

        MyLog.i(false, TAG, "stop start");

        // Stop sends control code 1 after the local status is set to stop, and its result arrives
        // in mResSetControlStatus like play and pause.
        mIsProcessing = true;
        setPlayerStatusStop();
        McuWrapperManager.getInstance().sendCommand(new SetControlCommand(
                getPlayerId(),
                mResSetControlStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                1));

        MyLog.i(false, TAG, "stop end");
    }

    /**
     * 次送り制御を行います。
     */
    @Override
    public void skipForward() {

        MyLog.i(false, TAG, "skipForward start");

        // Skip forward sends control code 2, with the local status set to skip-forward first.
        mIsProcessing = true;
        setPlayerStatusSkipF();
        McuWrapperManager.getInstance().sendCommand(new SetControlCommand(
                getPlayerId(),
                mResSetControlStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                2));

        MyLog.i(false, TAG, "skipForward end");
    }

    /**
     * 前戻し制御を行います。
     */
    @Override
    public void skipReverse() {

        MyLog.i(false, TAG, "skipReverse start");

        // Skip reverse sends control code 3, with the local status set to skip-reverse first.
        mIsProcessing = true;
        setPlayerStatusSkipR();
        McuWrapperManager.getInstance().sendCommand(new SetControlCommand(
                getPlayerId(),
                mResSetControlStatus,
                mSelector.getValue(),
                mMedia.getValue(),
                3));

        MyLog.i(false, TAG, "skipReverse end");
    }

    /**
     * Reflects the last latest-status reply or notification: true only after status 10, and status
     * 9 notifications leave it unchanged.
     */
    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * True only after status 11 in the last latest status; a later status other than 9 resets it.
     */
    @Override
    public boolean isDeleting() {
        return mIsDeleting;
    }

    /**
     * This controller always allows content selection and reports play, stop, both skips and
     * retransmission as available.
     */
    @Override
    public boolean canSelectContent() {
        return true;
    }

    @Override
    public boolean hasFSkipControl() {
        return true;
    }

    @Override
    public boolean hasPlayControl() {
        return true;
    }

    @Override
    public boolean hasRSkipControl() {
        return true;
    }

    @Override
    public boolean hasRetransmitControl() {
        return true;
    }

    @Override
    public boolean hasStopControl() {
        return true;
    }

    /**
     * Left empty; this controller receives device notifications only through the listener
     * registered in procMcuWrapperNotifyListener.
     */
    @Override
    protected void procMcuWrapperEventListener() {
    }

    /**
     * Mcu処理結果:制御(再生/停止/前送り/前戻し)を受け取るリスナーです。
     */
    private Command.CommandListener<Integer> mResSetControlStatus =
            new Command.CommandListener<Integer>() {

                @Override
                public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer res) {

                    MyLog.d(false, TAG, "onSetControl [" + error + "][" + res + "]");

                    // Success needs both a NONE transport error and a zero result; any other pair,
                    // for example NONE with result 1, is reported as FAIL. mIsProcessing is
                    // cleared on both paths.
                    if (error == McuWrapperManager.McuControlError.NONE && res == 0) {
                        mIsProcessing = false;
                        onSetControl(McuError.SUCCESS);
                    } else {
                        mIsProcessing = false;
                        onSetControl(McuError.FAIL);
                    }
                }
            };

    /**
     * 最新ステータスの通知を受け取るリスナーです。
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus status) {
            // Unlike the pushed notification, this reply is not filtered by player id and status 9
            // is not skipped. A transport error, however, makes it do nothing.
            MyLog.i(false, TAG, "playerId:" + playerId);
            MyLog.i(false, TAG, "error:" + error);
            MyLog.logMscStatus(false, TAG, status);
            if (error == McuWrapperManager.McuControlError.NONE) {
                mIsDeleting = false;
                mIsRecording = false;
                if (status.getStatus() == 10) {
                    mIsRecording = true;
                } else if (status.getStatus() == 11) {
                    mIsDeleting = true;
                }
                // Uses the same mapping as onNotifyLatestStatus: 0 is play, 1 or 2 is pause, and
                // 12 is play without retransmission.
                if (isSameSelector(status.getSelector()) &&
                        isSameMedia(status.getMedia())) {
                    if (status.getStatus() == 0) {
                        setRetransPlayerStatePlay();
                    } else if (status.getStatus() == 2
                            || status.getStatus() == 1) {
                        setRetransPlayerStatePause();
                    } else if (status.getStatus() == 12) {
                        setRetransPlayerStatePlayButCannotReTransmit();
                    }
                    int folderNumber = status.getFolderNumber();
                    int trackNumber = status.getTrackNumber();
                    if (mSetControlLatestStatus) {
                        mIsProcessing = false;
                        clearPlayerStatus();
                        mSetControlLatestStatus = false;
                    }
                    // The flag makes the requested info reply replace mCurrentContent, so the
                    // current track is published right after initController.
                    mChangedContentMusicInfo = true;
                    McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(
                            getPlayerId(),
                            mResFolderMusicInfoStatus,
                            mSelector.getValue(),
                            mMedia.getValue(),
                            folderNumber,
                            trackNumber));
                }
            }
        }
    };

    /**
     * 楽曲詳細集結果ステータスの通知を受け取るリスナーです。
     */
    private Command.CommandListener<FolderMusicInfoStatus> mResFolderMusicInfoStatus =
           new Command.CommandListener<FolderMusicInfoStatus>() {

               @Override
               public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
                                             FolderMusicInfoStatus status) {

                   MyLog.i(false, TAG, "playerId:" + playerId);
                   MyLog.i(false, TAG, "error:" + error);
                   // Replies that arrive after release, when the outer list is empty, are ignored
                   // without any callback, and mChangedContentMusicInfo stays as it was.
                   if (mContentList == null) {
                       return;
                   }
                   if (mContentList.size() == 0) {
                       return;
                   }
                   MyLog.logMscStatus(false, TAG, status);
                   if (error == McuWrapperManager.McuControlError.NONE) {
                       // Result 0 is success, and 1 to 5 map to their own error codes. Whenever a
                       // current-content change is pending, though, any failure is sent as
                       // onChangedContent(null) instead of an error.
                       switch (status.getResult()) {
                       case 0:
                           if (isSameSelector(status.getSelector()) &&
                                   isSameMedia(status.getMedia())) {

                               int folderNumber = status.getFolderNumber();
                               int trackNumber = status.getTrackNumber();

                               // A pending change takes priority over the tree lookup. The reply
                               // is copied into a new McuSongContent that becomes mCurrentContent,
                               // and the flag is cleared so the next reply is treated as a tree
                               // lookup.
                               if (mChangedContentMusicInfo) {

                                   McuSongContent content = new McuSongContent(
                                           mSelector,
                                           mMedia);
                                   content.setSourceDevice(mDevice);
                                   content.setFolderNumber(folderNumber);
                                   content.setTrackNumber(trackNumber);
                                   content.setAlbum(status.getAlbum());
                                   content.setFileName(status.getFileName());
                                   content.setAlbum(status.getAlbum());
                                   content.setArtist(status.getArtist());
                                   content.setGenre(status.getGenre());
                                   content.setTitle(status.getTitle());
                                   content.setHasData(true);
                                   content.setState(McuContent.State.GOT);

                                   // A new object is assigned rather than the old one updated, so
                                   // anyone holding the previous reference keeps the previous
                                   // track's data.
                                   mCurrentContent = content;

                                   mChangedContentMusicInfo = false;
                                   onChangedContent(mCurrentContent);
                                   return;
                               }

                               // Track 0xffff marks a folder reply, so the album with the same
                               // folder number gets the folder name as both file name and title.
                               // For folder 3, the placeholder built with folder number 3 is
                               // filled and reported.
                               if (trackNumber == 0xffff) {

                                   ArrayList<McuContent> depth = mContentList.get(1);
                                   for (McuContent tmp : depth) {
                                       McuSongContent content = (McuSongContent) tmp;
                                       if (content.getFolderNumber() == folderNumber) {
                                           content.setFileName(status.getFolderName());
                                           tmp.setHasData(true);
                                           tmp.setState(McuContent.State.GOT);
                                           tmp.setTitle(status.getFolderName());
                                           onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, tmp);
                                           return;
                                       }
                                   }

                               } else if (folderNumber == 0xffff) {

                                   // Folder 0xffff marks a flat-list track, found by track number
                                   // alone. Its title becomes the file name rather than the status
                                   // title.
                                   ArrayList<McuContent> depth = mContentList.get(2);
                                   for (McuContent tmp : depth) {
                                       McuSongContent content = (McuSongContent) tmp;
                                       if (content.getTrackNumber() == trackNumber) {
                                           content.setFileName(status.getFileName());
                                           content.setAlbum(status.getAlbum());
                                           content.setArtist(status.getArtist());
                                           content.setGenre(status.getGenre());
                                           content.setTitle(status.getFileName());
                                           tmp.setHasData(true);
                                           tmp.setState(McuContent.State.GOT);
                                           onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, tmp);
                                           return;
                                       }
                                   }

                               } else {

                                   // Any other pair is searched for in lists from index 3 onward,
                                   // matching folder and track together. initContentList itself
                                   // builds only indexes 0 to 2.
                                   if (mContentList.size() > 2) {
                                       for (int i = 3; i < mContentList.size(); i++) {
                                           ArrayList<McuContent> depth = mContentList.get(i);
                                           for (McuContent tmp : depth) {
                                               McuSongContent content = (McuSongContent) tmp;
                                               int _folder = content.getFolderNumber();
                                               int _track = content.getTrackNumber();
                                               if ((_folder == folderNumber) && (_track == trackNumber)) {
                                                   content.setFileName(status.getFileName());
                                                   content.setAlbum(status.getAlbum());
                                                   content.setArtist(status.getArtist());
                                                   content.setGenre(status.getGenre());
                                                   content.setTitle(status.getFileName());
                                                   tmp.setHasData(true);
                                                   tmp.setState(McuContent.State.GOT);
                                                   onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, tmp);
                                                   return;
                                               }
                                           }
                                       }
                                   }
                               }
                           }
                           // Reached when the selector or media differ or no entry matched. A
                           // pending change resolves to onChangedContent(null); otherwise the
                           // request fails.
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
                           }
                           break;
                       case 1:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
                           }
                           break;
                       case 2:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.INVALID_SELECTOR, null);
                           }
                           break;
                       case 3:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.INVALID_CONTENT, null);
                           }
                           break;
                       case 4:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.NO_MEMORY, null);
                           }
                           break;
                       case 5:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.CANNOT_PLAY, null);
                           }
                           break;
                       // Unlisted result codes are answered as a failure, like result 1.
                       default:
                           if (mChangedContentMusicInfo) {
                               mChangedContentMusicInfo = false;
                               onChangedContent(null);
                           } else {
                               onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
                           }
                           break;
                       }
                   } else {
                       // A transport error is handled like a failing result code, again preferring
                       // onChangedContent(null) when a change is pending.
                       if (mChangedContentMusicInfo) {
                           mChangedContentMusicInfo = false;
                           onChangedContent(null);
                       } else {
                           onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
                       }
                   }
               }
           };

    /**
     * フォルダ楽曲再生結果ステータスの通知を受け取るリスナーです。
     */
    private Command.CommandListener<FolderMusicPlayStatus> mResFolderMusicPlayStatus =
            new Command.CommandListener<FolderMusicPlayStatus>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
                                      FolderMusicPlayStatus status) {

            MyLog.logMscStatus(false, TAG, status);

            if (error == McuWrapperManager.McuControlError.NONE) {

                // Every result code clears mIsProcessing, and codes 1 to 7 map to their own error
                // values.
                switch (status.getResult()) {
                case 0:
                    // A zero result is reported as SUCCESS only for this controller's selector and
                    // media; otherwise it is reported as FAIL.
                    if (isSameSelector(status.getSelector()) &&
                            isSameMedia(status.getMedia())) {
                        mIsProcessing = false;
                        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.SUCCESS);
                    } else {
                        mIsProcessing = false;
                        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
                    }
                    break;
                case 1:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
                    break;
                case 2:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_SELECTOR);
                    break;
                case 3:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_CONTENT);
                    break;
                case 4:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.NO_MEMORY);
                    break;
                case 5:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY);
                    break;
                case 6:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_RANDOM);
                    break;
                case 7:
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_PROGRAM);
                    break;
                // Unlisted codes clear mIsProcessing but send no callback at all.
                default:
                    mIsProcessing = false;
                    break;

                }
            } else {
                // Transport errors are reported as FAIL after mIsProcessing is cleared.
                mIsProcessing = false;
                onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
            }
        }
    };
}
