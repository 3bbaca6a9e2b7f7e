/*
 * Controller for a source with no media: its content list is one row holding a single empty-data
 * placeholder, which also becomes the current content. Play, pause, stop and both skips send
 * nothing to the device but report SUCCESS at once through onSetControl, and setFolderMusicPlay
 * likewise reports SUCCESS. The recording and deleting flags follow the device status from two
 * paths: the reply to a GetLatestStatusCommand sent by initController, and a notify listener
 * registered with the shared McuWrapperManager. release unregisters that listener and empties the
 * content list.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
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

public class NoMediaController extends McuController {
	private static final String TAG = NoMediaController.class.getSimpleName();

	/**
	 * Listener this controller has registered with McuWrapperManager, or null; kept so it can be
	 * removed in release or before a replacement is registered.
	 */
	private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

	public NoMediaController(String player_id, McuSelector selector, McuMedia media) {
		super(player_id, selector, media);
	}

	@Override
	protected void initContentList(int start, int itemCount, int mode, ArrayList<Integer> aStartIndexList) {
		// The parameters are ignored; the list is rebuilt as one row with one item, so index
		// [0][0] below always exists.
		mContentList = new ArrayList<ArrayList<McuContent>>();
		{
			ArrayList<McuContent> row = new ArrayList<McuContent>();
			McuNoneDataContent noneDataContent = new McuNoneDataContent(mSelector, mMedia);
			noneDataContent.setSourceDevice(mDevice);
			noneDataContent.setEmptyData();
			noneDataContent.setIsFolder(false);
			noneDataContent.setHasData(true);
			noneDataContent.setState(McuContent.State.GOT);
			// The title is the placeholder's own browse line resolved against the context
			// resources, so mContext must be non-null here.
			noneDataContent.setTitle(noneDataContent.getBrowseLine(mContext.getResources()));
			noneDataContent.setParentId("0");
			row.add(noneDataContent);
			mContentList.add(row);
		}
		mCurrentContent = mContentList.get(0).get(0);
	}

	@Override
	public void release() {
		// Unregister first so the manager stops calling back into a released controller.
		if(mIMcuWrapperNotifyListener != null){
			McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
			mIMcuWrapperNotifyListener = null;
		}
		// Expects mContentList to have been built by initContentList; each row is cleared before
		// the outer list.
		for(ArrayList<McuContent> al : mContentList){
			al.clear();
		}
		mContentList.clear();

		mCurrentContent = null;
	}

	@Override
	public boolean canSelectContent() {
		// Content can be selected under every selector except MEMORY.
		if(mSelector == McuSelector.MEMORY){
			return false;
		}
		return true;
	}

	@Override
	public void getFolderMusicInfo(McuContent content) {
	}

	@Override
	public void setFolderMusicPlay(McuContent content) {
		// Nothing is sent to the device; success is reported straight away.
		onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.SUCCESS);
	}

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
	public void play() {
		// Like the other transport methods below, no command reaches the device; the caller just
		// gets an immediate SUCCESS.
		onSetControl(McuError.SUCCESS);
	}

	@Override
	public void pause() {
		onSetControl(McuError.SUCCESS);
	}

	@Override
	public void stop() {
		onSetControl(McuError.SUCCESS);
	}

	@Override
	public void skipForward() {
		onSetControl(McuError.SUCCESS);
	}

	@Override
	public void skipReverse() {
		onSetControl(McuError.SUCCESS);
	}

	@Override
	public boolean hasRetransmitControl() {
		return true;
	}

	@Override
	protected void procMcuWrapperNotifyListener(){
		// Drop a listener left from an earlier call so at most one is registered per controller.
		if(mIMcuWrapperNotifyListener != null){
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
				// Notifications addressed to other players are logged and ignored.
				if(playerId.equals(getPlayerId()) == false){
					MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
					return;
				}
				if(latestStatus == null){
					return;
				}
				// Status 9 leaves both flags exactly as they were.
				if(latestStatus.getStatus() == 9){
					return;
				}

				// Both flags are reset before the check, so any status other than 10 or 11 clears
				// them; status 10, for example, leaves mIsRecording true and mIsDeleting false.
				mIsRecording = false;
				mIsDeleting = false;

				if(latestStatus.getStatus() == 10){
					mIsRecording = true;
				} else if(latestStatus.getStatus() == 11){
					mIsDeleting = true;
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
	 * Reply handler for the status request; unlike the notify path it has no status-9 guard, so
	 * status 9 here clears both flags.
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

			mIsRecording = false;
			mIsDeleting = false;

			if (latestStatus.getStatus() == 10) {
				mIsRecording = true;
			} else if (latestStatus.getStatus() == 11) {
				mIsDeleting = true;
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
	public boolean isDeleting(){
		return mIsDeleting;
	}

}
