/*
 * Base for the per-source MCU controllers. It holds the player ID, selector, media, device and
 * context, and a content tree kept as a list of levels. It also holds busy and recording/deleting
 * flags, a local command status and a retransmit play state. Every result callback is posted to
 * the main looper and handed to each registered listener, so listeners run on the UI thread
 * whichever thread produced the result. initialize() sets the context and device, then calls the
 * subclass hooks in a fixed order: build the content list, register the event and notify
 * listeners, start the controller. getContentList(Content) answers from levels already built; for
 * a song folder not yet loaded, it queues a track-count command whose response appends a new
 * level.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuNoneDataContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuSongContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetTotalTracksOfFolderCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TotalTracksOfFolderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * コントローラ
 */
public abstract class McuController {

    /**
     * Starts at 9999, the value clearPlayerStatus() also restores; the setters below write 0, 1,
     * 2, 4 or 5.
     */
    private int mPlayerStatus = 9999;

    // ==========================================================================
    // Definition Of Variable
    // ==========================================================================
    /**
     * アプリケーションコンテキスト
     */
    protected Context mContext;
    
    /**
     * プレーヤーID
     */
    protected String mPlayerId;

    /**
     * セレクタ
     */
    protected McuSelector mSelector;

    /**
     * 対象デバイス
     */
    protected Device mDevice;
    
    /**
     * メディア
     */
    protected McuMedia mMedia;

    /**
     * リスナーのリスト
     */
    private ArrayList<McuControllerListener> mListenerList = new ArrayList<McuControllerListener>();;

    /**
     * UIスレッド処理用ハンドラ
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 削除中かチェックするフラグ
     */
    protected boolean mIsDeleting;

    /**
     * 録画中かチェックするフラグ
     */
    protected boolean mIsRecording;
    
    /**
     * コンテント一覧リスト
     */
    protected ArrayList<ArrayList<McuContent>> mContentList = null;
    
    /**
     * カレントコンテンツ
     */
    protected McuContent mCurrentContent = null;

    /**
     * 再生のリトランス状態
     */
    protected McuRetransPlayerState mRetransPlayerState;

    /**
     * コマンドの処理を実行中か判定するフラグ
     */
    protected boolean mIsProcessing = false;
    
    // ==================================================
    // 受信用
    // ==================================================
    /**
     * フォルダーの曲数一覧レスポンス
     */
    private Command.CommandListener<TotalTracksOfFolderStatus> mResTotalTracksOfFolderStatus = new Command.CommandListener<TotalTracksOfFolderStatus>() {

            // Handles the GetTotalTracksOfFolderCommand queued by getContentList(Content). With no
            // error, a content list present and a matching selector and media, it builds one
            // placeholder song per track and reports that new level. Any other case reports FAIL
            // with null. Example: folder 5 with 3 tracks yields songs for folder 5 with track
            // numbers 1, 2 and 3, each in NO_DATA state.
            @Override
        public void onCommandListener(String aPlayerId, McuWrapperManager.McuControlError aError, TotalTracksOfFolderStatus aData) {

            MyLog.i(false, "McuController", "playerId:" + aPlayerId);
            MyLog.i(false, "McuController", "error:" + aError);
            MyLog.logMscStatus(false, "McuController", aData);

            if (McuWrapperManager.McuControlError.NONE == aError && null != mContentList && isSameSelector(aData.getSelector())
                    && isSameMedia(aData.getMedia())) {

                int folder = aData.getFolderNumber();
                int track = aData.getTrackNumber();

                ArrayList<McuContent> list = new ArrayList<McuContent>();

                // A track count of 0 or less builds an empty level, which is still appended and
                // reported as SUCCESS.
                for (int i = 0; i < track; i++) {
                    McuSongContent song = new McuSongContent(mSelector, mMedia);
                    song.setSourceDevice(mDevice);
                    song.setEmptyData();
                    song.setFolderNumber(folder);
                    song.setTrackNumber(i + 1);
                    song.setIsFolder(false);
                    song.setHasData(true);
                    song.setState(McuContent.State.NO_DATA);
                    song.setParentId("2");
                    list.add(song);
                }

                // getContentList(Content) scans the levels appended here from index 3 onward,
                // matching on the folder number of each level's first entry. Every non-empty level
                // from index 3 must therefore start with a McuSongContent.
                mContentList.add(list);

                // Size minus one is the index of the level just appended.
                onGetContentList(McuError.SUCCESS, mContentList.get(mContentList.size() - 1));
            } else {
                onGetContentList(McuError.FAIL, null);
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
    public McuController(String aPlayerId, McuSelector aSelector, McuMedia aMedia) {
        // Context and device stay null until initialize().
        mPlayerId = aPlayerId;
        mSelector = aSelector;
        mMedia = aMedia;
    }

    /**
     * プレーヤーID取得
     * 
     * @return プレーヤーID
     */
    public String getPlayerId() {
        return mPlayerId;
    }
    
    /**
     * セレクター取得
     * 
     * @return セレクター
     */
    public McuSelector getSelector() {
        return mSelector;
    }
    
    /**
     * メディア取得
     * 
     * @return メディア
     */
    public McuMedia getMedia() {
        return mMedia;
    }
    
    /**
     * 現在のコマンドを実行中か
     * 
     * @return 実行中であればtrue、そうでなければfalse
     */
    public boolean isProcessingPlay() {
        return mIsProcessing;
    }

    
    /**
     * スピーカーネーム
     * @return スピーカーネーム
     */
    protected String getSpeakerName() {
        // Returns "" when AllPlayUtil finds no name; mContext must already have been set by
        // initialize().
        String playerName = AllPlayUtil.getPlayerName(mContext, mPlayerId);
        if (playerName != null) {
            return playerName;
        } else {
            return "";
        }
    }

    /**
     * These setters only record a number; no command is sent from here.
     */
    protected void setPlayerStatusPlay() {
        mPlayerStatus = 0;
    }

    protected void setPlayerStatusPause() {
        mPlayerStatus = 1;
    }

    protected void setPlayerStatusStop() {
        mPlayerStatus = 2;
    }

    protected void setPlayerStatusSkipF() {
        mPlayerStatus = 4;
    }

    protected void setPlayerStatusSkipR() {
        mPlayerStatus = 5;
    }

    protected void clearPlayerStatus() {
        mPlayerStatus = 9999;
    }

    
    /**
     * Returns the last value written by the setters above; nothing in this class reads it.
     */
    protected int getmPlayerStatus() {
        return mPlayerStatus;
    }

    /**
     * リスナーを追加する
     * 
     * @param aListener リスナー
     */
    public void addMcuControllerListener(McuControllerListener aListener) {
        // contains() compares with equals, so adding the same listener twice registers it once.
        if (!mListenerList.contains(aListener)) {
            mListenerList.add(aListener);
        }
    }

    /**
     * リスナーを削除する
     * 
     * @param aListener リスナー
     */
    public void removeMcuControllerListener(McuControllerListener aListener) {
        // Removes one occurrence; a listener that was never added is ignored.
        if (mListenerList.contains(aListener)) {
            mListenerList.remove(aListener);
        }
    }

    /**
     * セレクタ判定
     * 
     * @param aSelector セレクタ
     * @return trueなら同じセレクタ
     */
    public boolean isSameSelector(int aSelector) {

        // The raw selector code is converted with McuSelector.getMcuSelector and compared by
        // identity with this controller's selector.
        if (mSelector == McuSelector.getMcuSelector(aSelector)) {
            return true;
        }

        return false;
    }

    /**
     * メディア判定
     * 
     * @param aMedia メディア
     * @return trueなら同じメディア
     */
    public boolean isSameMedia(int aMedia) {

        // The media code is decoded together with this controller's selector before the identity
        // comparison.
        if (mMedia == McuMedia.getMcuMedia(aMedia, mSelector)) {
            return true;
        }

        return false;
    }

    /**
     * 音楽情報取得レスポンスを管理する
     * 
     * @param aError エラー種別
     * @param aData 音楽情報
     */
    protected void onGetFolderMusicInfo(final McuErrorGetFolderMusicInfo aError, final McuContent aData) {

        // Like every on* method below, this posts the dispatch to the main looper and loops over
        // the listener list there; the arguments are final so the Runnable can capture them. The
        // loop iterates the ArrayList directly, so a listener must not add or remove listeners
        // inside its callback, or a ConcurrentModificationException follows.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onGetFolderMusicInfo(aError, aData);
                }

            }
        });
    }

    /**
     * 音楽再生レスポンスを管理する
     * 
     * @param aError エラー種別
     */
    protected void onSetFolderMusicPlay(final McuErrorSetFolderMusicPlay aError) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onSetFolderMusicPlay(aError);
                }

            }
        });
    }

    /**
     * コンテンツ操作コマンド投入可否レスポンスを管理する
     * 
     * @param aStatus 成功可否
     */
    protected void onSetControl(final McuError aStatus) {

        // Subclasses call this from their control-command responses; results reach listeners in
        // the order they were posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onSetControl(aStatus);
                }
            }
        });
    }

    /**
     * 最新ステータスを管理する
     * 
     * @param aStatus ステータス
     * @param aVolume ボリューム
     * @param aOutputMode 出力モード
     */
    protected void onNotifyLatestStatus(final int aStatus, final int aVolume, final int aOutputMode) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onNotifyLatestStatus(aStatus, aVolume, aOutputMode);
                }

            }
        });
    }

    /**
     * 情報取得成否結果を管理する
     * 
     * @param aError 成功可否
     * @param aData データ
     */
    protected void onGetContentList(final McuError aError, final ArrayList<McuContent> aData) {
        
        // Listeners receive the level object kept in mContentList, not a copy, except for the
        // freshly built NETWORK root list.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onGetContentList(aError, aData);
                }

            }
        });
    }

    /**
     * カレントコンテントを管理する
     * 
     * @param aContent カレントコンテント
     */
    protected void onChangedContent(final McuContent aContent) {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onChangedContent(aContent);
                }

            }
        });
    }

    /**
     * プレイヤ状態を管理する
     * 
     * @param aState プレイヤ状態
     */
    protected void onChangedPlayState(final McuRetransPlayerState aState) {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onChangedPlayState(aState);
                }

            }
        });
    }

    /**
     * エラー管理する
     * 
     * @param aError エラー種別
     */
    protected void onError(final McuControllerError aError) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onError(aError);
                }

            }
        });
    }

    /**
     * Ixdavan CDDBをダイアログでアイコンとして表示する
     */
    protected void onSendIxdavanIconDialog() {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onSendIxdavanIconDialog();
                }

            }
        });
    }

    /**
     * Ixdavan CDDBをダイアログでアルバム一覧表示する
     * 
     * @param BrsInfo
     *            BrowseInfo
     * @param CDDBAlbumInfList
     *            アルバム一覧情報
     */
    protected void onSendIxdavanAlbumListDialog(final Object BrsInfo, final List<Content> CDDBAlbumInfList) {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onSendIxdavanAlbumListDialog(BrsInfo, CDDBAlbumInfList);
                }

            }
        });
    }

    /**
     * Ixdavan CDDB AlbumListDialogを消す
     */
    protected void onDismissIxdavanAlbumListDialog() {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                for (McuControllerListener listener : mListenerList) {
                    listener.onDismissIxdavanAlbumListDialog();
                }

            }
        });
    }

    /**
     * コントローラの初期化を行う
     */
    protected abstract void initContentList(int aIpodIndex, int aIxdaVanCDDBIndex, int aIxdaVanFolderIndex,
                                            ArrayList<Integer> aUsbNumbers);

    /**
     * コントローラの初期化を行う
     */
    protected abstract void initController();

    /**
     * コントローラの開放
     */
    public abstract void release();

    /**
     * MCuWrapperNotifyListener処理を定義する
     */
    protected abstract void procMcuWrapperNotifyListener();

    /**
     * MCuWrapperEventListener処理を定義する
     */
    protected abstract void procMcuWrapperEventListener();

    /**
     * ミュージック操作を行う
     */
    public abstract void play();

    /**
     * ミュージック操作を行う
     */
    public abstract void pause();

    /**
     * ミュージック操作を行う
     */
    public abstract void stop();

    /**
     * ミュージック操作を行う
     */
    public abstract void skipForward();

    /**
     * ミュージック操作を行う
     */
    public abstract void skipReverse();

    /**
     * 録画しているか
     * 
     * @return 録画していればtrue、そうでなければfalse
     */
    public abstract boolean isRecording();
    
    /**
     * 削除しているか
     * 
     * @return 削除していればtrue、そうでなければfalse
     */
    public abstract boolean isDeleting();
    
    /**
     * 音楽情報
     * @param aFolder 
     */
    public abstract void getFolderMusicInfo(McuContent aFolder);
    
    /**
     * フォルダ再生
     * @param aFolder 
     */
    public abstract void setFolderMusicPlay(McuContent aFolder);
    
    /**
     * Subclasses report which transport controls to show; IPodController, for example, returns
     * true only for the retransmit control.
     */
    public abstract boolean hasPlayControl();
    
    public abstract boolean hasStopControl();
    
    public abstract boolean hasRSkipControl();
    
    public abstract boolean hasFSkipControl();
    
    public abstract boolean hasRetransmitControl();
    
    public abstract boolean canSelectContent();
    
    /**
     * コンテント一覧リストを取得する
     * 
     * @return コンテント一覧リスト
     */
    public ArrayList<ArrayList<McuContent>> getContentList() {
        return mContentList;
    }
    
    /**
     * コンテント一覧取得<BR>
     * ルート指定でNETWORKのときは空のルートのみの一覧を返す<BR>
     * それ以外は取得済みの内容で取得処理を行う<BR>
     * 
     * @param aCategory カテゴリ
     */
    public void getContentList(Content aCategory) {
        
        // Before initialize() there is no list, and no callback is sent.
        if (null == mContentList) {
            return;
        }
        
        // A null category, a null ID or the ID "0" means the root.
        if (null == aCategory || null == aCategory.getContentId() || aCategory.getContentId().equals("0")) {
            if (mSelector == McuSelector.NETWORK) {
                // For NETWORK a new single-root list is built on each call instead of using level
                // 0; unlike the iPod root, this root gets no empty data or flags set.
                ArrayList<McuContent> folderList = new ArrayList<McuContent>();
                McuNoneDataContent root = new McuNoneDataContent(mSelector, mMedia);
                root.setSourceDevice(mDevice);
                root.setParentId("0");
                folderList.add(root);
                
                // パターン3
                onGetContentList(McuError.SUCCESS, folderList);
            } else {
                // パターン4
                onGetContentList(McuError.SUCCESS, mContentList.get(0));
            }
        } else {
            // The category must be a McuContent, or this cast throws ClassCastException. A virtual
            // folder number below 1 takes the song or root path, while 1 or more indexes a level
            // directly.
            int vFolderNumber = ((McuContent)aCategory).getVFolderNumber();
            if (vFolderNumber < 1) {

                // パターン1

                if (aCategory instanceof McuSongContent) {
                    // Looks for an already loaded level for this song's folder before asking the
                    // MCU.
                    int folder = ((McuSongContent)aCategory).getFolderNumber();
                    
                    boolean isExist = false;
                    // Loaded folder levels start at index 3; for example, with 5 levels, indexes 3
                    // and 4 are compared against the folder number.
                    if(mContentList.size() > 3 ){
                        for (int i = 3; i < mContentList.size(); i++) {
                            if(mContentList.get(i) != null && mContentList.get(i).size() > 0 
                                    && ((McuSongContent)mContentList.get(i).get(0)).getFolderNumber() == folder ){
                                onGetContentList(McuError.SUCCESS, mContentList.get(i));
                                isExist = true;
                                break;                                    
                            }
                        }
                    }
                    // The command is sent only when at least three levels exist; with fewer and no
                    // match, no callback is made at all. The reply arrives later through
                    // mResTotalTracksOfFolderStatus.
                    if(!isExist && mContentList.size() >= 3){
                        // コマンド送信
                        McuWrapperManager.getInstance().sendCommand(
                            new GetTotalTracksOfFolderCommand(getPlayerId(), mResTotalTracksOfFolderStatus, mSelector
                                    .getValue(), mMedia.getValue(), folder));
                    }
                    
                } else {
                    // Any other content without a virtual folder gets the root level.
                    onGetContentList(McuError.SUCCESS, mContentList.get(0));
                }
            } else {

                // パターン2

                if (mContentList.size() > vFolderNumber) {
                    // The virtual folder number is the level index. With 3 levels, folder 2
                    // returns level 2, while folder 3 reports FAIL with null.
                    onGetContentList(McuError.SUCCESS, mContentList.get(vFolderNumber));
                } else {
                    // パターン5
                    onGetContentList(McuError.FAIL, null);
                }
            }
        }
    }
    
    /**
     * 現在のカレントコンテントを取得する
     * 
     * @return カレントコンテント
     */
    public McuContent getCurrentContent() {
        return mCurrentContent;
    }
    
    /**
     * 再生のリトランス状態を再生状態にする
     */
    protected void setRetransPlayerStatePlay() {
        
        // Listeners hear only real changes; the field starts null, so the first call always
        // notifies.
        if (mRetransPlayerState != McuRetransPlayerState.RETRANS_PLAY) {
            mRetransPlayerState = McuRetransPlayerState.RETRANS_PLAY;
            onChangedPlayState(mRetransPlayerState);
        }
    }

    /**
     * 再生のリトランス状態をポーズ状態にする
     */
    protected void setRetransPlayerStatePause() {
        
        if (mRetransPlayerState != McuRetransPlayerState.RETRANS_PAUSE) {
            mRetransPlayerState = McuRetransPlayerState.RETRANS_PAUSE;
            onChangedPlayState(mRetransPlayerState);
        }
    }

    /**
     * 再生のリトランス状態を停止状態にする
     */
    protected void setRetransPlayerStateStop() {
        
        if (mRetransPlayerState != McuRetransPlayerState.RETRANS_STOP) {
            mRetransPlayerState = McuRetransPlayerState.RETRANS_STOP;
            onChangedPlayState(mRetransPlayerState);
        }
    }

    /**
     * 再生のリトランス状態をその他状態にする
     */
    protected void setRetransPlayerStateOther() {
        
        if (mRetransPlayerState != McuRetransPlayerState.RETRANS_OTHER) {
            mRetransPlayerState = McuRetransPlayerState.RETRANS_OTHER;
            // OTHER is stored but listeners are told STOP. A later setRetransPlayerStateStop()
            // then notifies STOP again, because the stored value differs.
            onChangedPlayState(McuRetransPlayerState.RETRANS_STOP);
        }
    }
    
    /**
     * 再生のリトランス状態を再生だが再送信できない状態にする
     */
    protected void setRetransPlayerStatePlayButCannotReTransmit() {
        
        if (mRetransPlayerState != McuRetransPlayerState.RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT) {
            mRetransPlayerState = McuRetransPlayerState.RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT;
            onChangedPlayState(mRetransPlayerState);
        }
    }

    /**
     * 再生のリトランス状態を取得する
     * 
     * @return 再生のリトランス状態
     */
    public McuRetransPlayerState getPlayerState() {
        // Null until one of the setters above runs.
        return mRetransPlayerState;
    }
    
    /**
     * コントローラ初期化
     * 
     * @param aContext アプリケーションコンテキスト
     * @param aDevice デバイス
     * @param aIpodFolderIndex iPodフォルダのインデックス
     * @param aIxdaVanCDDBIndex IxdaVanCDDBのインデックス
     * @param aIxdaVanFolderIndex GraceNoteフォルダのインデックス
     * @param aUsbNumbers USBのフォルダインデックス一覧
     */
    public void initialize(Context aContext, Device aDevice, int aIpodFolderIndex, int aIxdaVanCDDBIndex,
                           int aIxdaVanFolderIndex, ArrayList<Integer> aUsbNumbers) {
        
        // Context and device are set first because initContentList may use them; the iPod root
        // title, for example, reads resources from mContext.
        mContext = aContext;
        mDevice = aDevice;

        // Flags are reset before any status response can set them again.
        mIsRecording = false;
        mIsDeleting = false;

        // The content list is built before listeners are registered and before initController, so
        // status responses and notifications find it in place.
        initContentList(aIpodFolderIndex, aIxdaVanCDDBIndex, aIxdaVanFolderIndex, aUsbNumbers);

        // MCU系リスナーを設定
        procMcuWrapperEventListener();
        // Registered after the event listener and before initController queues its first command.
        procMcuWrapperNotifyListener();
        
        // コントローラの初期化を行う
        initController();
    }
    
}
