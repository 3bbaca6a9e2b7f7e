/*
 * Presents an audio CD's tracks as a one-level content list and drives playback on the device by
 * sending commands through the shared McuWrapperManager. initContentList builds one placeholder
 * song entry per track, or a single browse-line entry when there are no tracks. Play, pause, stop,
 * skip and track selection each raise mIsProcessing and set an expected player state, then send a
 * command; the matching response listener clears the flag and reports the result. Latest-status
 * responses and notifications keep the recording and deleting flags, the retransmit play state and
 * the current content in step with what the device reports. The notify listener is registered in
 * procMcuWrapperNotifyListener and removed again in release.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ixdavan.GnSDKManager;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuSongContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetControlCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetFolderMusicPlayCommand;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;

/**
 * CDDA 再生・停止の制御を行うコントローラ
 * 
 */
public class CddaController extends McuController {

    private static final String TAG = "CddaController";

    /**
     * The one notify listener this controller has registered with the manager, kept so it can be
     * removed before a replacement is added and on release, which prevents duplicate callbacks.
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;
    
    /**
     * Track number last reported by the device, matched against the entries' 1-based track numbers
     * to pick the current content.
     */
    private int mCurrentTrack;

    /**
     * Checked after a latest-status response. When true, that response also completes a pending
     * control by clearing the player status and reporting SUCCESS. It starts false.
     */
    private boolean mSetControlLatestStatus = false;

    /**
     * コンストラクタ
     * 
     * @param playerId プレイヤーID
     * @param selector セレクタ
     * @param media メディア
     */
    public CddaController(String playerId,
            McuSelector selector, McuMedia media) {
        super(playerId, selector, media);
    }

    @Override
    protected void initContentList(int discType, int tracks, int discNo, ArrayList<Integer> trackList) {
        // The outer list always holds exactly one inner list, so every lookup in this class reads
        // index 0. The discType, discNo and trackList arguments are not read here.
        mContentList = new ArrayList<ArrayList<McuContent>>();

        ArrayList<McuContent> list = new ArrayList<McuContent>();

        // The prefix falls back to "Track " when getResources returns null. Example: tracks = 3
        // gives titles prefix+"1" to prefix+"3" with track numbers 1 to 3.
        Resources r = mContext.getResources();
        String trackStr = "Track ";
        if (r != null) {
            trackStr = r.getString(R.string.track) + " ";
        }

        if (tracks > 0) {
            for (int i = 0; i < tracks; i++) {
                // Each track entry starts as NO_DATA with no data; getFolderMusicInfo later marks
                // it GOT.
                McuSongContent song = new McuSongContent(mSelector, mMedia);
                song.setSourceDevice(mDevice);
                song.setEmptyData();
                // Numbers are i + 1 so that they match the 1-based track numbers in status
                // reports, which the status handlers compare against.
                song.setTrackNumber(i + 1);
                song.setTitle(trackStr + (i + 1));
                song.setIsFolder(false);
                song.setHasData(false);
                song.setState(McuContent.State.NO_DATA);
                // Every entry shares parent id "0", so all of them sit at one level.
                song.setParentId("0");

                list.add(song);
            }
        } else {
            // 1曲も録音されていない場合の表示
            McuSongContent song = new McuSongContent(mSelector, mMedia);
            // The placeholder gets no track number. It is GOT at once because there is nothing to
            // fetch, and its title comes from getBrowseLine.
            song.setSourceDevice(mDevice);
            song.setEmptyData();
            song.setIsFolder(false);
            song.setState(McuContent.State.GOT);
            song.setTitle(song.getBrowseLine(mContext.getResources()));
            song.setParentId("0");

            list.add(song);
        }

        mContentList.add(list);
    }

    @Override
    public void release() {
        // Unregisters first so that no status notification reads the list while it is being
        // emptied. mContentList must already exist from initContentList, since it is iterated
        // without a null check.
        if (null != mIMcuWrapperNotifyListener) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        for (ArrayList<McuContent> list : mContentList) {
            list.clear();
        }
        mContentList.clear();
        mCurrentContent = null;
    }

    @Override
    public void getFolderMusicInfo(McuContent content) {
        // No device query is made, because the track entries already hold all they can show. The
        // entry is marked GOT and reported at once in the same call. The content must be a
        // McuSongContent, or the cast throws ClassCastException. A null or empty list reports FAIL
        // with null.
        if (null != mContentList && !mContentList.isEmpty()) {
            McuSongContent song = ((McuSongContent) content);
            song.setHasData(true);
            song.setState(McuContent.State.GOT);

            onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, song);
        } else {
            onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
        }
    }

    @Override
    public void setFolderMusicPlay(McuContent content) {
        MyLog.i(false, TAG, "setFolderMusicPlay start");

        // With a null or empty list nothing is sent and no callback fires. Otherwise the command
        // carries folder 0 and the entry's track number.
        if (null != mContentList && !mContentList.isEmpty()) {
            int trackNumber = ((McuSongContent)content).getTrackNumber();
            MyLog.i(false, TAG, "trackNumber : " + trackNumber);

            // The flag goes up before sending, so it stays set until mResFolderMusicPlayStatus
            // clears it on every path.
            mIsProcessing = true;
            setPlayerStatusPlay();
            McuWrapperManager.getInstance().sendCommand(
                    new SetFolderMusicPlayCommand(getPlayerId(), mResFolderMusicPlayStatus,
                            mSelector.getValue(), mMedia.getValue(), 0, trackNumber));
        }

        MyLog.i(false, TAG, "setFolderMusicPlay end");
    }

    @Override
    public void play() {
        MyLog.i(false, TAG, "play start");

        mIsProcessing = true;
        setPlayerStatusPlay();
        // Play and pause both send control code 0. They differ only in the expected state set just
        // before: setPlayerStatusPlay here and setPlayerStatusPause in pause.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(),
                        mMedia.getValue(), 0));

        MyLog.i(false, TAG, "play end");
    }

    @Override
    public void pause() {
        MyLog.i(false, TAG, "pause start");

        mIsProcessing = true;
        setPlayerStatusPause();
        // Same code 0 as play; only the preceding setPlayerStatusPause distinguishes the request.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(),
                        mMedia.getValue(), 0));

        MyLog.i(false, TAG, "pause end");
    }

    @Override
    public void stop() {
        MyLog.i(false, TAG, "stop start");

        mIsProcessing = true;
        setPlayerStatusStop();
        // Stop sends control code 1, after setting the stop state.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(),
                        mMedia.getValue(), 1));

        MyLog.i(false, TAG, "stop end");
    }

    @Override
    public void skipForward() {
        MyLog.i(false, TAG, "skipForward start");

        mIsProcessing = true;
        setPlayerStatusSkipF();
        // Skip forward sends control code 2.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(),
                        mMedia.getValue(), 2));

        MyLog.i(false, TAG, "skipForward end");
    }

    @Override
    public void skipReverse() {
        MyLog.i(false, TAG, "skipReverse start");

        mIsProcessing = true;
        setPlayerStatusSkipR();
        // Skip reverse sends control code 3.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(),
                        mMedia.getValue(), 3));

        MyLog.i(false, TAG, "skipReverse end");
    }

    /**
     * SetControlレスポンス受信
     */
    private Command.CommandListener<Integer> mResSetControlStatus =
            new Command.CommandListener<Integer>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
                Integer responseCode) {
            // Every path clears mIsProcessing. SUCCESS is reported only when the error is NONE and
            // the response code is 0. For example, NONE with code 5 reports FAIL, and any
            // transport error reports FAIL whatever the code. Comparing the Integer with 0 unboxes
            // it, so a null code with NONE throws NullPointerException.
            MyLog.d(false, TAG, "onSetControl [" + error + "][" + responseCode + "]");

            if (error == McuWrapperManager.McuControlError.NONE) {
                // 0:成功 それ以外:異常
                if (responseCode == 0) {
                    mIsProcessing = false;
                    onSetControl(McuError.SUCCESS);
                } else {
                    mIsProcessing = false;
                    onSetControl(McuError.FAIL);
                }
            } else {
                mIsProcessing = false;
                onSetControl(McuError.FAIL);
            }
        }
    };

    /**
     * リスナー：最新ステータス取得処理
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus =
            new Command.CommandListener<LatestStatus>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
                LatestStatus status) {
            // Handles the reply to the GetLatestStatusCommand sent by initController.
            MyLog.i(false, TAG, "playerId:" + playerId);
            MyLog.i(false, TAG, "error:" + error);

            // Returns before any work when the status is null or the list is null or empty, so the
            // get(0) lookups below always have an entry to read.
            if ((null == status) || (null == mContentList)) {
                return;
            }
            if (0 == mContentList.size()) {
                return;
            }

            MyLog.logMscStatus(false, TAG, status);

            if (error == McuWrapperManager.McuControlError.NONE) {
                // The flags are reset and then set from the status only when the error is NONE:
                // 0x0A sets recording, 0x0B sets deleting, and any other value leaves both false.
                mIsDeleting = false;
                mIsRecording = false;
                
                if(status.getStatus() == 0x0A ){
                    mIsRecording = true;
                } else if(status.getStatus() == 0x0B ){
                    mIsDeleting = true;
                }
                
                // 現在のSelector・Mediaと一致する場合のみ処理
                if (isSameSelector(status.getSelector())
                        && isSameMedia(status.getMedia())) {
                    // Status 0 sets the retransmit state to play and 1 or 2 set it to pause. Other
                    // values leave the retransmit state as it was.
                    if (status.getStatus() == 0) {
                        setRetransPlayerStatePlay();
                    } else if (status.getStatus() == 2 || status.getStatus() == 1) {
                        setRetransPlayerStatePause();
                    }

                    McuMedia media = McuMedia.getMcuMedia(status.getMedia(), mSelector);
                    mCurrentTrack = status.getTrackNumber();
                    // content選択
                    McuContent content = null;
                    // With no disc, the single placeholder at index 0 is chosen. Otherwise the
                    // entry whose track number equals the reported one is chosen; for example,
                    // track 4 is the fourth entry built by initContentList. If nothing matches,
                    // content stays null and the current content is kept.
                    if (media == McuMedia.NO_DISC) {
                        content = mContentList.get(0).get(0);
                    } else if (null != mContentList) {
                        for (McuContent c : mContentList.get(0)) {
                            int trackNumber = ((McuSongContent) c).getTrackNumber();
                            if (trackNumber == mCurrentTrack) {
                                content = c;
                                break;
                            }
                        }
                    }
                    if (null != content) {
                        // The comparison is by reference, so repeated statuses for the same track
                        // do not fire onChangedContent again.
                        if (mCurrentContent != content) {
                            mCurrentContent = content;
                            onChangedContent(mCurrentContent);
                        }
                    }

                    if (mSetControlLatestStatus) {
                        mIsProcessing = false;
                        clearPlayerStatus();
                        mSetControlLatestStatus = true;
                        onSetControl(McuError.SUCCESS);
                    }
                }
            }
        }
    };

    /**
     * リスナー：ファイル再生処理
     */
    private Command.CommandListener<FolderMusicPlayStatus>
    mResFolderMusicPlayStatus = new Command.CommandListener<FolderMusicPlayStatus>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
                FolderMusicPlayStatus status) {
            // The callback fires on every path except unknown result codes, and mIsProcessing is
            // cleared on all of them.
            MyLog.logMscStatus(false, TAG, status);

            if (error == McuWrapperManager.McuControlError.NONE) {
                switch (status.getResult()) {
                // Result 0 counts as success only if the response's selector and media still match
                // this controller. If they no longer match, FAIL is reported.
                case 0:
                    // 処理成功
                    if (isSameSelector(status.getSelector())
                            && isSameMedia(status.getMedia())) {
                        mIsProcessing = false;
                        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.SUCCESS);
                    } else {
                        mIsProcessing = false;
                        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
                    }
                    break;
                case 1:
                    // 異常発生
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
                    break;
                case 2:
                    // Selectorが間違っている
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_SELECTOR);
                    break;
                case 3:
                    // 再生指定のコンテンツが不正
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_CONTENT);
                    break;
                case 4:
                    // メモリ不足
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.NO_MEMORY);
                    break;
                case 5:
                    // 再生不可
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY);
                    break;
                case 6:
                    // RANDOMの時再生不可
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_RANDOM);
                    break;
                case 7:
                    // PROGRAMの時再生不可
                    mIsProcessing = false;
                    onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_PROGRAM);
                    break;
                // An unrecognised result only clears the flag, and no onSetFolderMusicPlay
                // callback is made.
                default:
                    mIsProcessing = false;
                    // No Function
                    break;
                }
            } else {
                // Any transport error reports FAIL whatever the result field says.
                mIsProcessing = false;
                onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
            }
        }
    };

    /**
     * 各種リスナー登録
     */
    @Override
    protected void procMcuWrapperNotifyListener() {
        // Removing the earlier listener first keeps at most one of this controller's listeners
        // registered when this method runs again.
        if (null != mIMcuWrapperNotifyListener) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        // 制御リスナー
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

            @Override
            public void onSetWirelessSpeaker(String playerId, int result) {
                // No Function
            }

            @Override
            public void onNotifyTocInfoChange(String playerId, int trackCount, int discCount) {
                // No Function
            }

            @Override
            public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {
                // No Function
            }

            @Override
            public void onNotifySoundStatus(String playerId, SoundStatus status) {
                // No Function
            }

            /**
             * Statusノーティフィケーション受信
             */
            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus status) {
                // Notifications for other players are ignored. playerId is dereferenced here, so
                // it must be non-null.
                if (!playerId.equals(getPlayerId())) {
                    MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }
                // Same guards as the response handler, so the index 0 lookups below always find an
                // entry.
                if ((null == status) || (null == mContentList)) {
                    return;
                }
                if (0 == mContentList.size()) {
                    return;
                }
                // Status 9 is dropped before the flags are touched, so the recording and deleting
                // flags keep their earlier values.
                if (status.getStatus() == 9) {
                    return;
                }

                mIsDeleting = false;
                mIsRecording = false;
                
                if(status.getStatus() == 0x0A ){
                    mIsRecording = true;
                } else if(status.getStatus() == 0x0B ){
                    mIsDeleting = true;
                }

                // 現在のSelectorと異なる場合はGracenoteのダイアログを閉じて解放する
                if (isSameSelector(status.getSelector())) {
                    if (isSameMedia(status.getMedia())) {
                        // Status 0 maps to play and 1 or 2 to pause, as in mResLatestStatus.
                        if (status.getStatus() == 0) {
                            setRetransPlayerStatePlay();
                        } else if (status.getStatus() == 2 || status.getStatus() == 1) {
                            setRetransPlayerStatePause();
                        }

                        McuMedia media = McuMedia.getMcuMedia(status.getMedia(), mSelector);
                        mCurrentTrack = status.getTrackNumber();
                        McuContent content = null;
                        if (media == McuMedia.NO_DISC) {
                            content = mContentList.get(0).get(0);
                        } else {
                            for (McuContent c : mContentList.get(0)) {
                                int trackNumber = ((McuSongContent) c).getTrackNumber();
                                if (trackNumber == mCurrentTrack) {
                                    content = c;
                                    break;
                                }
                            }
                        }
                        // The null check and the reference comparison together mean
                        // onChangedContent fires only when a matching entry exists and differs
                        // from the current one.
                        if (content != null && mCurrentContent != content) {
                            mCurrentContent = content;
                            onChangedContent(mCurrentContent);
                        }
                    }
                } else {
                    onDismissIxdavanAlbumListDialog();
                    
                    GnSDKManager.getInstance(mContext).release();
                }
            }

            @Override
            public void onNotifyKeyPressed(String playerId, int keyCode, int keyEvent) {
                // No Function
            }

            @Override
            public void onPairingStatus(String playerId, int status) {
                // No Function
            }

            @Override
            public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem alarmInfoItem) {
                // No Function
            }

            @Override
            public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode mode) {
                // No Function
            }

        };
        // Registration happens only after the anonymous listener is fully built and stored, so
        // release can always find it again.
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    @Override
    protected void procMcuWrapperEventListener() {
        // do nothing
    }

    @Override
    protected void initController() {
        // 最新ステータス更新要求
        McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
    }

    @Override
    public boolean isRecording() {
        // Reflects the last accepted status, which the response handler and the notification
        // handler both update.
        return mIsRecording;
    }

    @Override
    public boolean isDeleting() {
        // Set when a status of 0x0B is accepted and cleared by any later accepted status with
        // another value.
        return mIsDeleting;
    }

    @Override
    public boolean canSelectContent() {
        // The capability checks below always return true, so every CD control and track selection
        // is offered.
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
}
