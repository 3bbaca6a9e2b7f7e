/*
 * Declares what an application can do with one device controller obtained from the manager. It
 * covers sound settings (bass, treble, equalizer, surround, speaker channel), alarms, clock, sleep
 * and snooze, wireless pairing and scanning, selector and folder or CD playback. Status queries
 * return typed status objects, and a few calls tune caching age, LR-mode polling and link timeout.
 * Most setters return an int result. Bass, treble, equalizer on/off and speaker channel mode
 * report through the Error enum instead. Their getters declare UnsupportedOperationException and
 * UnknownError rather than returning a code.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.CDDAInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus2;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorCapabilityStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TotalTracksOfFolderStatus;

/**  
 * @memo サーバーを扱うためのインターフェース
 * @details
 * アプリケーションのコードにおいては、 McuControlInterface を実装したコントローラインスタンスを使用するようにしてください。
 * コントローラは McuControlManager から取得します。
 *
 * @see IMcuControlValue.java
 * @see BusHandler.java
 * @see McuControlImpl.java
 * @see McuControlManager.java
 *
 */
public interface McuControlInterface {

    /** 設定系メソッドの実行結果として使用する */
    public enum Error {
        /** 実行結果に異常がなかった */
        NONE, 
        /** 実装されていない機能 */
        NOT_IMPLEMENTS, 
        /** パラメータ設定が異常 */
        INVALID_PARAM,
        /** 実行が失敗した */
        FAILED
    };

    /** スピーカのチャンネルモード */
    public enum SpeakerChannelMode {
        /**
         * Used by setSpeakerChannelMode, which reports problems as an Error value, and by
         * getSpeakerChannelMode, which may also throw IllegalArgumentException.
         */
        STEREO,
        MODE_L,
        MODE_R,
        MODE_MONO
    };

    /** ClearModeDialog 設定 */
    public int setClearModeDialog(int value);

    /** ClearModeDialog 取得 */
    public int getClearModeDialog();

    /** 低音レベル設定 */
    public Error setBass(int value);

    /** 低音レベル取得 */
    public int getBass() throws UnsupportedOperationException, UnknownError;

    /** 高音レベル設定 */
    public Error setTreble(int value);

    /** 高音レベル取得 */
    public int getTreble() throws UnsupportedOperationException, UnknownError;

    /** DBass設定 */
    public int setDBass(int value);

    /** DBass取得 */
    public int getDBass();

    /** WallMount設定 */
    public int setWallMount(int value);

    /** WallMount取得 */
    public int getWallMount();

    /** SpkStatus設定 */
    public int setSpeakerStatus(int value);

    /** イコライザ設定 */
    public int setPresetEQ(int value);

    /** イコライザ設定取得 */
    public int getPresetEQ();

    /** イコライザ ON/OFF 設定 */
    public Error setEqOn(boolean value);

    /** イコライザ ON/OFF 取得 */
    public boolean getEqOn() throws UnsupportedOperationException, UnknownError;

    /** モード設定 */
    public int setMode(int mode);

    /** 個別アラーム設定 */
    public int setIndividualAlarm(AlarmInfoItem alarmItem);

    /** アラーム設定 */
    public int setAlarm(AlarmInfoItem[] alarmItems);

    /** Snooze設定 */
    public int setSnooze(int value);

    /** Sleep設定 */
    public int setSleep(int value);

    /** 時計設定 */
    public int setClock(int hour, int min, int sec, int mode);

    /** CDDA Info取得 */
    public CDDAInfoStatus getCDDAInfo(int mode, int number, int size);

    /** Folder Music Info取得 */
    public FolderMusicInfoStatus getFolderMusicInfo(int mode, int start, int number, int size, int nameType);

    /** Folder Music Play */
    public FolderMusicPlayStatus setFolderMusicPlay(int mode, int trackMode, int folderListType, int start, int size);

    /** フォルダのTotalトラック取得 */
    public TotalTracksOfFolderStatus getTotalTracksOfFolder(int mode, int size, int nameType);

    /** Control設定 */
    public int setControl(int light, int source, int dimmerLevel);

    /** Surroundリミッタ設定 */
    public int setSurround(int mode);

    /** Surroundリミッタ取得 */
    public int getSurround();

    /** Surround mode設定 */
    public int setSurroundMode(int mode);

    /** Wirelessモード設定 */
    public int setWirelessMode();

    /** Wireless Scanningモード設定 */
    public int setWirelessScanningMode(int notifyMask);

    /** Wireless Scanningモードキャンセル */
    public int cancelWirelessScanningMode();

    /** スピーカチャンネルモード設定 */
    public Error setSpeakerChannelMode(SpeakerChannelMode mode);

    /** スピーカチャンネルモード取得 */
    public SpeakerChannelMode getSpeakerChannelMode() throws UnsupportedOperationException, IllegalArgumentException, UnknownError;

    /** Pairing開始 */
    public int startWirelessPairing();
    /** Pairing状態取得 */
    public int getPairingStatus();

    /** Battery Standby設定 */
    public int setBatteryStandby(int time);

    /** Battery Standby取得 */
    public int getBatteryStandby();

    /** BGM設定 */
    public int setBGMMode(int flag);

    /** BGM取得 */
    public int getBGMMode();

    /** LRモード切り替え監視開始 */
    public void checkLRModeStart(long intervalTime);

    /** LRモード切り替え監視終了 */
    public void checkLRModeStop();

    /** 情報をキャッシュする時の、古さのThreshold設定 */
    public void setInfoRefreshThreshold(long time);

    /** ソース設定 */
    public int setSelector(int value);

    /** Get Selector */
    public SelectorStatus getSelector();

    /** Get Selector Capability */
    public SelectorCapabilityStatus getSelectorCapability();

    /** Get Function */
    public GetFunctionStatus getFunction();

    /** Get Function2 */
    public GetFunctionStatus2 getFunction2();

    /** Get Latest Status */
    public LatestStatus getLatestStatus();

    /** Get アラーム情報 */
    public AlarmInfoStatus getAlarmInfo();

    /** Get Snooze情報 */
    public int getSnoozeInfo();

    /** Get Sleep情報 */
    public int getSleepInfo();

    /** Get InfoTOC */
    public TocInfoStatus getTocInfo();

    /** Get サラウンドモード情報 */
    public SurroundSettingStatus getSurroundSetting();

    /**
     * モデルナンバーを取得する。
     * @return 機種情報
     */
    public int getModelNumber();

    /** リンクのタイムアウト時間を設定する */
    public void setLinkTimeoutTime(int sec);
}
