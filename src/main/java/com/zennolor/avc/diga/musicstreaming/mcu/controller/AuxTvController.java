/*
 * Drives a source that offers no transport or browsing controls and only tracks whether the device
 * reports recording or deleting. initController asks the MCU wrapper once for the latest status,
 * and procMcuWrapperNotifyListener registers a listener for later status pushes. Both paths write
 * the inherited mIsRecording and mIsDeleting flags, which isRecording and isDeleting return.
 * initContentList builds a single placeholder entry that becomes the current content. release
 * unregisters the listener and empties that list, so it needs initContentList to have run first.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuNoneDataContent;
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

import java.util.ArrayList;

public class AuxTvController extends McuController {

    private static final String      TAG = AuxTvController.class.getSimpleName();
    /**
     * Listener currently registered with McuWrapperManager, or null when none is; it is kept so it
     * can be removed before a replacement is added and again on release.
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

    public AuxTvController(String playerId, McuSelector mcuSelector, McuMedia mcuMedia) {
        super(playerId, mcuSelector, mcuMedia);
    }

    @Override
    protected void procMcuWrapperNotifyListener() {

        // Any earlier listener is unregistered first, so repeated calls leave at most one listener
        // from this controller attached to the manager.
        if(mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        // Of all the callbacks below, only onNotifyLatestStatus acts; every other notification is
        // accepted and ignored.
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
            @Override
            public void onNotifyKeyPressed(String playerId, int inputSelectSourceType,
                                           int inputSelectExceptionType) {

            }

            @Override
            public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode speakerChannelMode) {

            }

            @Override
            public void onNotifyTocInfoChange(String playerId, int tocInfo, int fileListIdx) {

            }

            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus latestStatus) {
                // Notifications may carry another player's id; those are logged and dropped so the
                // flags reflect only this controller's player.
                if (!playerId.equals(getPlayerId())) {

                    MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }
                // A null status changes nothing, and the flags keep their last values.
                if (latestStatus == null)
                    return;

                // Status 9 leaves the recording/deleting flags untouched
                switch (latestStatus.getStatus()){
                    case 9:
                        return ;
                    default:
                        break;
                }

                // 10: recording, 11: deleting
                mIsDeleting = false;
                mIsRecording = false;
                // Both flags were just cleared, so at most one ends up true: status 10 gives
                // recording true and deleting false, while a status such as 3 leaves both false.
                if(latestStatus.getStatus() == 10) {
                    mIsRecording = true;
                } else if(latestStatus.getStatus() == 11) {
                    mIsDeleting = true;
                }
            }

            @Override
            public void onNotifySoundStatus(String playerId, SoundStatus soundStatus) {

            }

            @Override
            public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem alarmInfoItem) {

            }

            @Override
            public void onSetWirelessSpeaker(String playerId, int error) {

            }

            @Override
            public void onNotifySurroundSetting(String playerId, SurroundSettingStatus surroundSettingStatus) {
            }

            @Override
            public void onPairingStatus(String playerId, int pairingStatus) {
            }
        };
        // The listener is registered only after the whole object is built; release removes it
        // again.
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    @Override
    protected void procMcuWrapperEventListener() {
    }

    /**
     * All four arguments are ignored: the list is rebuilt as one page holding one placeholder
     * item, replacing any earlier list.
     */
    @Override
    protected void initContentList(int tabId, int max, int page, ArrayList<Integer> mscInfoMonitor) {

        mContentList = new ArrayList<ArrayList<McuContent>>();

        ArrayList<McuContent> list1 = new ArrayList<McuContent>();
        // The placeholder gets empty data yet is flagged as having data, as a non-folder in state
        // GOT under parent id "0".
        McuContent content = new McuNoneDataContent(mSelector, mMedia);
        content.setSourceDevice(mDevice);
        ((McuNoneDataContent) content).setEmptyData();
        content.setIsFolder(false);
        content.setHasData(true);
        content.setState(McuContent.State.GOT);
        content.setParentId("0");
        list1.add(content);

        mContentList.add(list1);
        // The current content points at that sole placeholder, item 0 of page 0.
        mCurrentContent = mContentList.get(0).get(0);
    }

    @Override
    public boolean canSelectContent() {
        // Not to be used
        return false;
    }

    /**
     * Of the capability flags, only retransmit is reported as available.
     */
    @Override
    public boolean hasRSkipControl() {
        return false;
    }

    @Override
    public boolean hasStopControl() {
        return false;
    }

    @Override
    public boolean hasPlayControl() {
        return false;
    }

    @Override
    public boolean hasFSkipControl() {
        return false;
    }

    @Override
    public boolean hasRetransmitControl() {
        return true;
    }

    @Override
    protected void initController() {
        // A single status request; its reply is handed to mResLatestStatus, which sets the
        // recording and deleting flags.
        GetLatestStatusCommand latestStatusCommand = new GetLatestStatusCommand(getPlayerId(), mResLatestStatus);
        McuWrapperManager.getInstance().sendCommand(latestStatusCommand);
    }

    /**
     * Transport and folder calls do nothing, in line with the false capability flags.
     */
    @Override
    public void skipForward() {

    }

    @Override
    public void skipReverse() {

    }

    @Override
    public void stop() {
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void setFolderMusicPlay(McuContent mcuContent) {
        // Not to be used
    }

    @Override
    public void getFolderMusicInfo(McuContent baseContent) {
    }

    @Override
    public void release() {
        // Undoes procMcuWrapperNotifyListener, then empties the content built by initContentList;
        // the loop needs mContentList to be non-null.
        if(mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        for (ArrayList<McuContent> dt : mContentList) {
            dt.clear();
        }
        // The outer list is cleared rather than set to null, so a later status reply still passes
        // the mContentList null check.
        mContentList.clear();
        mCurrentContent = null;
    }

    @Override
    public boolean isRecording() {
        // Returns whichever value either status path wrote last.
        return mIsRecording;
    }


    @Override
    public boolean isDeleting() {
        return mIsDeleting;
    }


    /**
     * Handles the reply to the request sent by initController. Unlike the notification path, it
     * neither filters by player id nor skips status 9, so a reply with status 9 clears both flags.
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus =
            new Command.CommandListener<LatestStatus>() {
                @Override
                public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus latestStatus) {
                    MyLog.i(false, TAG, "playerId:" + playerId);
                    MyLog.i(false, TAG, "error:" + error);
                    // Replies with no status, or arriving while mContentList is still null, are
                    // ignored after logging.
                    if (latestStatus == null || mContentList == null) {
                        return;
                    }
                    MyLog.logMscStatus(false, TAG, latestStatus);

                    // Flags change only on a reply without error; an error reply carrying status
                    // 10, for example, leaves recording as it was.
                    if(error == McuWrapperManager.McuControlError.NONE){
                        mIsDeleting = false;
                        mIsRecording = false;
                        if(latestStatus.getStatus() == 10) {
                            mIsRecording = true;
                        } else if(latestStatus.getStatus() == 11) {
                            mIsDeleting = true;
                        }
                    }
                }};
}
