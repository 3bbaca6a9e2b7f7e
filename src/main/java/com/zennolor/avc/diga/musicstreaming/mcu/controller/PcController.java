/*
 * Controller whose content list is one untitled placeholder item, with content selection and every
 * play, stop and skip control reported absent; those transport methods and both folder-music calls
 * do nothing and trigger no callback. Only retransmission is reported as available. Device status
 * arrives two ways: the reply to a GetLatestStatusCommand sent from initController, and a notify
 * listener registered with the shared McuWrapperManager. Both update the recording and deleting
 * flags, and status 12 also moves the retransmission state to play-but-cannot-retransmit. release
 * unregisters the listener and empties the content list.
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

public class PcController extends McuController {
    private static final String TAG = PcController.class.getSimpleName();

    /**
     * Listener this controller has registered with McuWrapperManager, or null; kept so release and
     * re-registration can remove it.
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

    public PcController(String player_id, McuSelector selector, McuMedia media) {
        super(player_id, selector, media);
    }

    @Override
    protected void initContentList(int start, int itemCount, int mode, ArrayList<Integer> aStartIndexList) {
        // The parameters are ignored; one row with one placeholder is always built, so index
        // [0][0] below is always valid.
        mContentList = new ArrayList<ArrayList<McuContent>>();
        {
            ArrayList<McuContent> row = new ArrayList<McuContent>();

            McuNoneDataContent noneDataContent = new McuNoneDataContent(mSelector, mMedia);
            noneDataContent.setSourceDevice(mDevice);
            noneDataContent.setEmptyData();
            noneDataContent.setIsFolder(false);
            noneDataContent.setHasData(true);
            noneDataContent.setState(McuContent.State.GOT);
            // Unlike the no-media placeholder, no title is set on this item.
            noneDataContent.setParentId("0");

            row.add(noneDataContent);
            mContentList.add(row);
        }
        mCurrentContent = mContentList.get(0).get(0);
    }

    @Override
    public void release() {
        // Unregister first so the manager stops calling into a released controller.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        // Expects mContentList to have been built by initContentList; rows are cleared before the
        // outer list.
        for (ArrayList<McuContent> al : mContentList) {
            al.clear();
        }
        mContentList.clear();

        mCurrentContent = null;
    }

    @Override
    public boolean canSelectContent() {
        // Selection is refused whatever the selector is.
        return false;
    }

    @Override
    public void getFolderMusicInfo(McuContent content) {
    }

    /**
     * No request is made and no onSetFolderMusicPlay result is reported, so callers waiting on
     * that callback get none.
     */
    @Override
    public void setFolderMusicPlay(McuContent content) {
    }

    /**
     * All four play, stop and skip checks return false, and the matching methods below send
     * nothing and report nothing.
     */
    @Override
    public boolean hasPlayControl() {
        return false;
    }

    @Override
    public boolean hasStopControl() {
        return false;
    }

    @Override
    public boolean hasFSkipControl() {
        return false;
    }

    @Override
    public boolean hasRSkipControl() {
        return false;
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void skipForward() {
    }

    @Override
    public void skipReverse() {
    }

    @Override
    public boolean hasRetransmitControl() {
        // Retransmission is the one control this controller reports as available.
        return true;
    }

    @Override
    protected void procMcuWrapperNotifyListener() {
        // Remove a listener left from an earlier call so only one stays registered.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }

        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
            @Override
            public void onSetWirelessSpeaker(String playerId, int result) {
            }

            @Override
            public void onPairingStatus(String paramString, int paramInt) {
            }

            @Override
            public void onNotifyTocInfoChange(String paramString, int paramInt1, int paramInt2) {
            }

            @Override
            public void onNotifySurroundSetting(String paramString, SurroundSettingStatus paramSurroundSettingStatus) {
            }

            @Override
            public void onNotifySoundStatus(String paramString, SoundStatus paramSoundStatus) {
            }

            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus latestStatus) {
                // Notifications for other players are logged and ignored.
                if (playerId.equals(getPlayerId()) == false) {
                    MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                    return;
                }
                if (latestStatus == null) {
                    return;
                }
                // Status 9 leaves the flags and the retransmission state untouched.
                if (latestStatus.getStatus() == 9) {
                    return;
                }

                // Reset both flags first, so any status other than 10 or 11 clears them.
                mIsRecording = false;
                mIsDeleting = false;

                if (latestStatus.getStatus() == 10) {
                    mIsRecording = true;
                } else if (latestStatus.getStatus() == 11) {
                    mIsDeleting = true;
                } else if (latestStatus.getStatus() == 12) {
                    setRetransPlayerStatePlayButCannotReTransmit();
                } else if (latestStatus.getStatus() == 0) {
                    setRetransPlayerStatePlay();
                }
            }

            @Override
            public void onNotifyKeyPressed(String paramString, int paramInt1, int paramInt2) {
            }

            @Override
            public void onNotifyIndividualAlarm(String paramString, AlarmInfoItem paramAlarmInfoItem) {
            }

            @Override
            public void onLrModeChanged(String paramString, McuControlInterface.SpeakerChannelMode paramSpeakerChannelMode) {
            }
        };
        // Registration takes effect only once this method has run.
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    @Override
    protected void procMcuWrapperEventListener() {
    }

    @Override
    protected void initController() {
        // Requests the device's latest status; the reply is handled by mResLatestStatus.
        McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
    }

    /**
     * Mirrors the notify path with two differences: there is no status-9 guard, and status 0 does
     * not set the play state, so only a notification can do that.
     */
    private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {
        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError result,
                LatestStatus latestStatus) {
            MyLog.i(false, TAG, "playerId:" + playerId);
            MyLog.i(false, TAG, "error:" + result);
            // A missing status or a content list not yet built ends handling before the status is
            // logged.
            if (latestStatus == null || mContentList == null) {
                return;
            }

            /*
             * For debug
             */
            MyLog.logMscStatus(false, TAG, latestStatus);

            // Replies carrying any error are logged above but change no state.
            if (result != McuWrapperManager.McuControlError.NONE) {
                return;
            }

            // Same flag rule as the notify path: status 10 leaves recording true, 11 leaves
            // deleting true, anything else leaves both false.
            mIsRecording = false;
            mIsDeleting = false;

            if (latestStatus.getStatus() == 10) {
                mIsRecording = true;
            } else if (latestStatus.getStatus() == 11) {
                mIsDeleting = true;
            } else if (latestStatus.getStatus() == 12) {
                setRetransPlayerStatePlayButCannotReTransmit();
            }
        }
    };

    /**
     * Both flags reflect whichever status, reply or notification, was handled last.
     */
    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public boolean isDeleting() {
        return mIsDeleting;
    }

}
