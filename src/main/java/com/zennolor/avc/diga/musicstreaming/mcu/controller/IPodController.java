/*
 * Drives the iPod-style source of one player through the MCU wrapper. Play, pause, stop and the
 * two skips each record a local status and queue a SetControlCommand; its response clears the busy
 * flag and is passed to listeners as success or failure. The base initialize() runs
 * initContentList, then registers the notify listener, then calls initController, which asks for
 * the latest status. The status response and pushed status notifications for this player both
 * re-derive the recording and deleting flags. Notifications for the matching selector and media
 * also move the retransmit play state, and the content tree holds only a root entry.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuNoneDataContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetControlCommand;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;

/**
 * iPodコントローラ
 */
public class IPodController extends McuController {

    // ==========================================================================
    // Definition Of Constant
    // ==========================================================================
    /**
     * ログ用タグ名
     */
    private static final String TAG = "IPodController";

    // ==========================================================================
    // Definition Of Variable
    // ==========================================================================
    /**
     * 通知を受け取るリスナー
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

    // ==================================================
    // 受信用
    // ==================================================
    /**
     * コンテンツ操作コマンド投入可否レスポンス
     */
    private Command.CommandListener<Integer> mResSetControlStatus = new Command.CommandListener<Integer>() {

        // Handles the answer to every SetControlCommand queued by the control methods below.
        // Success needs both no wrapper error and a status of 0. For example, NONE with status 1
        // reports FAIL, and so does any error with status 0.
        @Override
        public void onCommandListener(String aPlayerId, McuWrapperManager.McuControlError aError, Integer aStatus) {

            // Cleared before reporting, so isProcessingPlay() turns false on both success and
            // failure; each control method sets it true when it queues the command.
            mIsProcessing = false;
            if (aError == McuWrapperManager.McuControlError.NONE && aStatus == 0) {
                onSetControl(McuError.SUCCESS);
            } else {
                onSetControl(McuError.FAIL);
            }

        }
    };

    /**
     * 最新ステータスを取得
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {

        // Handles the GetLatestStatusCommand queued by initController. Unlike the pushed
        // notification, it neither checks the player ID nor skips status 9, and it never changes
        // the retransmit play state.
        @Override
        public void onCommandListener(String aPlayerId, McuWrapperManager.McuControlError aError, LatestStatus aData) {

            MyLog.i(false, TAG, "playerId:" + aPlayerId);
            MyLog.i(false, TAG, "error:" + aError);

            // A null content list means initContentList has not run, so the answer is dropped.
            if (null == aData || null == mContentList) {
                return;
            }

            MyLog.logMscStatus(false, TAG, aData);

            if (aError == McuWrapperManager.McuControlError.NONE) {

                // Both flags are reset before being re-derived, so any status other than 10 or 11
                // leaves both false. Status 10 sets only recording and 11 only deleting. A wrapper
                // error leaves the previous flags untouched.
                mIsDeleting = false;
                mIsRecording = false;

                if (10 == aData.getStatus()) {
                    mIsRecording = true;
                }  else if (11 == aData.getStatus()) {
                    mIsDeleting = true;
                }

            }

        }

    };
    
    /**
     * コンストラクタ
     * 
     * @param aPlayerId プレーヤーID
     * @param aSelector セレクター
     * @param aMedia メディア
     */
    public IPodController(String aPlayerId, McuSelector aSelector, McuMedia aMedia) {
        // Context and device stay unset until initialize() assigns them.
        super(aPlayerId, aSelector, aMedia);
    }

    /**
     * コントローラの初期化を行う
     */
    @Override
    protected void initContentList(int aIpodFolderIndex, int aIxdaVanCDDBIndex, int aIxdaVanFolderIndex,
                                   ArrayList<Integer> aUsbNumbers) {

        // The index arguments are not used here; the tree has one level, index 0, holding a single
        // root entry.
        mContentList = new ArrayList<ArrayList<McuContent>>();

        // 0. ルート
        ArrayList<McuContent> folderList = new ArrayList<McuContent>();
        McuNoneDataContent root = new McuNoneDataContent(mSelector, mMedia);
        root.setSourceDevice(mDevice);
        root.setEmptyData();
        root.setIsFolder(false);
        root.setHasData(true);
        // Parent ID "0" matches the root ID that getContentList(Content) treats as a root request;
        // for non-NETWORK selectors that request is answered with this level.
        root.setParentId("0");
        // Needs mContext, which initialize() assigns before calling initContentList.
        root.setTitle(root.getBrowseLine(mContext.getResources()));

        folderList.add(root);
        mContentList.add(folderList);

        // The root starts out as the current content.
        mCurrentContent = mContentList.get(0).get(0);

    }

    /**
     * MCuWrapperNotifyListener処理を定義する
     */
    @Override
    protected void procMcuWrapperNotifyListener() {

        // 既に登録済の場合、一旦解除
        if (null != mIMcuWrapperNotifyListener) {
            // Unregistering first keeps a repeated initialize() from leaving two listeners
            // registered with the shared manager.
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        // インスタンス生成
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

            // =============================
            // イベント受信
            // =============================
            @Override
            public void onNotifyLatestStatus(String aPlayerId, LatestStatus aData) {

                // The manager is shared by all controllers, so notifications meant for other
                // players are ignored here.
                if (!aPlayerId.equals(getPlayerId())) {
                    MyLog
                            .i(false, TAG,
                                    "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }

                // データチェック
                if (null == aData) {
                    return;
                }

                // Status 9 is ignored outright, keeping the previous flags and play state.
                if (9 == aData.getStatus()) {
                    return;
                }

                // Same derivation as the status response: 10 sets recording, 11 sets deleting, and
                // anything else clears both.
                mIsDeleting = false;
                mIsRecording = false;

                if (10 == aData.getStatus()) {
                    mIsRecording = true;
                }  else if (11 == aData.getStatus()) {
                    mIsDeleting = true;
                }

                // 対象のコンテンツか否かチェック
                if (isSameSelector(aData.getSelector()) && isSameMedia(aData.getMedia())) {

                    if (aData.getStatus() == 0) {

                        setRetransPlayerStatePlay();

                    } else if (aData.getStatus() == 1
                            || aData.getStatus() == 2) {

                        setRetransPlayerStatePause();

                    }

                }

            }

            /**
             * スピーカのセンター出力モード通知イベントを受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aChannel スピーカの出力モード
             */
            @Override
            public void onLrModeChanged(String aPlayerId, McuControlInterface.SpeakerChannelMode aChannel) {
            }

            /**
             * アラーム設定を通知した際のイベントを受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aAlarmInfo アラーム設定通知
             */
            @Override
            public void onNotifyIndividualAlarm(String aPlayerId, AlarmInfoItem aAlarmInfo) {
            }

            /**
             * ボタンを押された際のイベントを受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aButtonId ボタンコード
             * @param aKeyAction キーのステータス
             */
            @Override
            public void onNotifyKeyPressed(String aPlayerId, int aButtonId, int aKeyAction) {
            }

            /**
             * スピーカの音量変更時通知イベントを受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aSoundStatus スピーカの音量
             */
            @Override
            public void onNotifySoundStatus(String aPlayerId, SoundStatus aSoundStatus) {
            }

            /**
             * セパレートスピーカの音量設定通知を受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aData セパレートスピーカの音量設定
             */
            @Override
            public void onNotifySurroundSetting(String aPlayerId, SurroundSettingStatus aData) {
            }

            /**
             * コンテンツリストの情報変更イベント通知を受け取る
             * 
             * @param aPlayerId 対象プレーヤーID
             * @param aSelector 対象セレクタ
             * @param aMedia 対象メディア
             */
            @Override
            public void onNotifyTocInfoChange(String aPlayerId, int aSelector, int aMedia) {
            }

            /**
             * 設定したスピーカのペアリング状態通知を受け取る
             */
            @Override
            public void onPairingStatus(String aPlayerId, int aStatus) {
            }

            /**
             * 設定したスピーカ状態通知を受け取る
             */
            @Override
            public void onSetWirelessSpeaker(String aPlayerId, int aStatus) {
            }

        };

        // 登録
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    /**
     * MCuWrapperEventListener処理を定義する
     */
    @Override
    protected void procMcuWrapperEventListener() {
    }

    /**
     * コントローラの初期化を行う
     */
    @Override
    protected void initController() {

        // 再生状態チェック
        McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
    }

    /**
     * コントローラの開放
     */
    @Override
    public void release() {
        // ==================================================
        // リスナー解除
        // ==================================================
        // Notify
        if (null != mIMcuWrapperNotifyListener) {
            // Unregistered before the lists are cleared, so no further notification acts on them.
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        // =============================
        // オブジェクト削除
        // =============================
        for (ArrayList<McuContent> list : mContentList) {
            // This loop expects initialize() to have run, because mContentList is iterated without
            // a null check.
            list.clear();
        }
        mContentList.clear();
        // After release the outer list is empty but not null.
        mCurrentContent = null;
    }

    /**
     * 再生
     */
    @Override
    public void play() {

        MyLog.i(false, TAG, "play start");

        // Stays true until mResSetControlStatus receives the answer.
        mIsProcessing = true;

        // Records 0 as the base class's command status, readable through getmPlayerStatus(); the
        // retransmit play state changes only through notifications.
        setPlayerStatusPlay();
        // Control code 0.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(), mMedia.getValue(),
                        0));

        MyLog.i(false, TAG, "play end");
    }

    /**
     * 一時停止
     */
    @Override
    public void pause() {

        MyLog.i(false, TAG, "pause start");

        mIsProcessing = true;

        setPlayerStatusPause();
        // Sends the same control code 0 as play(); only the locally recorded status, 1, differs.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(), mMedia.getValue(),
                        0));

        MyLog.i(false, TAG, "pause end");

    }

    /**
     * 停止
     */
    @Override
    public void stop() {

        MyLog.i(false, TAG, "stop start");

        mIsProcessing = true;

        setPlayerStatusStop();


        // Control code 1, after recording local status 2.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(), mMedia.getValue(),
                        1));

        MyLog.i(false, TAG, "stop end");
    }

    /**
     * スキップ順
     */
    @Override
    public void skipForward() {

        MyLog.i(false, TAG, "skipForward start");

        mIsProcessing = true;

        setPlayerStatusSkipF();


        // Control code 2, after recording local status 4.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(), mMedia.getValue(),
                        2));

        MyLog.i(false, TAG, "skipForward end");
    }

    /**
     * スキップ逆
     */
    @Override
    public void skipReverse() {

        MyLog.i(false, TAG, "skipReverse start");

        mIsProcessing = true;

        setPlayerStatusSkipR();

        // Control code 3, after recording local status 5.
        McuWrapperManager.getInstance().sendCommand(
                new SetControlCommand(getPlayerId(), mResSetControlStatus, mSelector.getValue(), mMedia.getValue(),
                        3));

        MyLog.i(false, TAG, "skipReverse end");
    }

    /**
     * 録画しているか
     * 
     * @return 録画していればtrue、そうでなければfalse
     */
    @Override
    public boolean isRecording() {
        // Set from status 10 in either the latest-status response or a notification.
        return mIsRecording;
    }

    /**
     * 削除しているか
     * 
     * @return 削除していればtrue、そうでなければfalse
     */
    @Override
    public boolean isDeleting() {
        // Set from status 11 by the same two paths.
        return mIsDeleting;
    }

    /**
     * コンテンツを選択できるか
     * 
     * @return trueなら出来る
     */
    @Override
    public boolean canSelectContent() {
        // Content selection is allowed. Of the transport buttons, only the retransmit control is
        // shown (see the methods below).
        return true;
    }

    /**
     * skipForwardボタンを表示するか
     * 
     * @return falseなら表示しない
     */
    @Override
    public boolean hasFSkipControl() {
        return false;
    }

    /**
     * playボタンを表示するか
     * 
     * @return falseなら表示しない
     */
    @Override
    public boolean hasPlayControl() {
        return false;
    }

    /**
     * skipReverseボタンを表示するか
     * 
     * @return falseなら表示しない
     */
    @Override
    public boolean hasRSkipControl() {
        return false;
    }

    /**
     * 赤マルボタンを表示するか
     * 
     * @return falseなら表示しない
     */
    @Override
    public boolean hasRetransmitControl() {

        // The only control this source reports as shown.
        return true;
    }

    /**
     * stopボタンを表示するか
     * 
     * @return falseなら表示しない
     */
    @Override
    public boolean hasStopControl() {
        return false;
    }

    /**
     * No-op, so this controller never triggers onGetFolderMusicInfo.
     */
    @Override
    public void getFolderMusicInfo(McuContent aFolder) {
    }

    /**
     * No-op, so onSetFolderMusicPlay is not triggered here either.
     */
    @Override
    public void setFolderMusicPlay(McuContent aContent) {
    }

}
