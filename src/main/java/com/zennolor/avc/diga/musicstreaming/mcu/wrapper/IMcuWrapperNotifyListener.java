package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

/**
 * コントロールクラスの通知インターフェース.
 */
public interface IMcuWrapperNotifyListener {
    /**
     * Notifies TOC info changes.
     */
    void onNotifyTocInfoChange(String ipAddress, int selectorInt, int media);

    /**
     * Notifies key presses.
     */
    void onNotifyKeyPressed(String ipAddress, int keyCategory, int keyID);

    /**
     * Notifies alarm individual settings info.
     */
    void onNotifyIndividualAlarm(String ipAddress, AlarmInfoItem alarmInfo);

    /**
     * Notifies sound settings status.
     */
    void onNotifySoundStatus(String ipAddress, SoundStatus soundStatus);

    /**
     * Notifies 'latest status'.
     */
    void onNotifyLatestStatus(String ipAddress, LatestStatus latestStatus);

    /**
     * Notifies surround settings status.
     */
    void onNotifySurroundSetting(String ipAddress, SurroundSettingStatus surroundSettingStatus);

    /**
     * Notifies L/R mode status changes.
     */
    void onLrModeChanged(String ipAddress, McuControlInterface.SpeakerChannelMode speakerChannelMode);

    /**
     * Notifies pairing status.
     */
    void onPairingStatus(String ipAddress, int pairingStatus);

    /**
     * Notifies 'set wireless speaker' status.
     */
    void onSetWirelessSpeaker(String ipAddress, int status);

}
