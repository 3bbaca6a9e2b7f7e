/*
 * Drives the MCU memory selector: it keeps one row of up to five preset-channel entries, follows
 * player notifications, sends commands through McuWrapperManager and turns the replies into the
 * current content. initController asks for the latest status. That reply, or a later status
 * notification, records the preset and track and requests folder music info. The folder reply
 * builds mCurrentContent and, when the folder differs from the last looked-up one, requests CDDA
 * info, whose reply asks GnSDKManager for CDDB album data. A TOC change notification refreshes the
 * per-preset memory flags and then asks for the latest status again.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.ixdavan.GnSDKManager;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuMemoryContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetCddaInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFolderMusicInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetTocInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetControlCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetFolderMusicPlayCommand;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.CDDAInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory-selector controller. It only handles memory data when mContentList holds at least one
 * row, so initContentList must run before the status handlers do anything useful.
 */
public class MemoryController extends McuController {
	private final static String TAG = "MemoryController";

	/**
	 * The single notify listener this controller has registered, kept so it can be removed again
	 * in procMcuWrapperNotifyListener and release.
	 */
	private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

	/**
	 * Preset channel most recently reported by the MCU. initContentList resets it to 0, and
	 * folder-info replies copy it into the new content.
	 */
	private int mPresetNumber;
	/**
	 * Set when a latest-status path has just requested folder music info. The folder-info reply
	 * builds and publishes content only while it is true, then clears it, so each request yields
	 * at most one onChangedContent call.
	 */
	private boolean mChangedContentMusicInfo = false;
	/**
	 * Snapshot of the previous latest status, used to drop notifications that differ only in
	 * volume.
	 */
	private NotifyStatus mNotifyStatus;
	/**
	 * Folder whose CDDA info was last requested; -1 means none. It lets the same folder reuse
	 * GnSDKManager's current track list, and the CDDA handler resets it to -1 when no usable data
	 * came back, so the next folder reply asks again.
	 */
	private int mLastCDDBFolderNumber = -1;

	/**
	 * Copy of the six LatestStatus fields compared between successive notifications.
	 */
	private class NotifyStatus {
		private int status;
		private int volume;
		private int folderNumber;
		private int trackNumber;
		private int outputMode;
		private int presetNumber;

		public NotifyStatus(LatestStatus status) {
			this.status = status.getStatus();
			this.volume = status.getVolume();
			this.folderNumber = status.getFolderNumber();
			this.trackNumber = status.getTrackNumber();
			this.outputMode = status.getOutputMode();
			this.presetNumber = status.getPresetNumber();
		}

		/**
		 * True only when the volume differs and status, folder, track, output mode and preset are
		 * all equal. Two identical snapshots give false, so an exact repeat is processed in full;
		 * a volume change together with a track change also gives false.
		 */
		public boolean isOnlyVolumeChanged(NotifyStatus status) {
			boolean result = false;

			if (this.status == status.status
					&& this.volume != status.volume
					&& this.folderNumber == status.folderNumber
					&& this.trackNumber == status.trackNumber
					&& this.outputMode == status.outputMode
					&& this.presetNumber == status.presetNumber) {
				result = true;
			}

			return result;
		}
	}

	public MemoryController(String id, McuSelector selector, McuMedia media) {
		super(id, selector, media);
	}

	@Override
	protected void procMcuWrapperNotifyListener() {
		// Unregistering first keeps at most one listener from this controller on
		// McuWrapperManager, even if this method runs more than once.
		if (this.mIMcuWrapperNotifyListener != null) {
			// 既にnotifyListenerがある場合、一度削除する
			McuWrapperManager.getInstance().removeMcuControlNotifyListener(this.mIMcuWrapperNotifyListener);
			this.mIMcuWrapperNotifyListener = null;
		}
		this.mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
			@Override
			public void onNotifyTocInfoChange(String playerId, int description, int selector) {
				// Notifications arrive for every player, so each handler first drops those for
				// another player id.
				if (!playerId.equals(getPlayerId())) {
					MyLog.i(false, TAG, "onNotifyTocInfoChange" + "[!playerId.equals(getPlayerId())]");
					return;
				}
				MyLog.i(false, TAG, "onNotifyTocInfoChange start");
				McuSelector mcuSelector = McuSelector.getMcuSelector(selector);
				// TOC info is requested only when the changed selector is the memory one; its
				// reply goes to mResTocInfo.
				if (mcuSelector == McuSelector.MEMORY) {
					McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(getPlayerId(), mResTocInfo));
				}
				MyLog.i(false, TAG, "onNotifyTocInfoChange end");
			}

			@Override
			public void onNotifySoundStatus(String playerId, SoundStatus soundStatus) {
			}

			@Override
			public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem alarmInfoItem) {
			}

			@Override
			public void onNotifyLatestStatus(String playerId, LatestStatus status) {
				if (!playerId.equals(getPlayerId())) {
					MyLog.i(false, TAG, "onNotifyLatestStatus" + "[!playerId.equals(getPlayerId())]");
					return;
				}
				MyLog.i(false, TAG, "onNotifyLatestStatus start");

				// Notifications where only the volume changed are not processed further
				NotifyStatus tempStatus = new NotifyStatus(status);
				// The new snapshot is stored on both branches, so the next notification always
				// compares against the latest one.
				if (mNotifyStatus != null && mNotifyStatus.isOnlyVolumeChanged(tempStatus)) {
					mNotifyStatus = tempStatus;
					return;
				} else {
					mNotifyStatus = tempStatus;
				}

				// Without a content row there is nothing to update, so the notification is ignored
				// after the snapshot is saved.
				if (status == null || mContentList == null) {
					return;
				} else if (mContentList.size() == 0) {
					return;
				}

				// Status 9 is skipped entirely, leaving the recording and deleting flags
				// unchanged.
				if (status.getStatus() == 9) {
					return;
				}

				// Both flags are cleared before being set from status 10 (recording) or 11
				// (deleting), so at most one of them is true.
				mIsDeleting = false;
				mIsRecording = false;
				if (status.getStatus() == 10) {
					mIsRecording = true;
				} else if (status.getStatus() == 11) {
					mIsDeleting = true;
				}

				// On another selector, the Ixdavan dialog is dismissed and the SDK released, but
				// the current content is left as is.
				if (isSameSelector(status.getSelector())) {
					// Status 0 maps to the retransmit play state, 1 or 2 to pause; other values
					// leave that state alone.
					if (status.getStatus() == 0) {
						setRetransPlayerStatePlay();
					} else if ((status.getStatus() == 2)
							|| (status.getStatus() == 1)) {
						setRetransPlayerStatePause();
					}
					McuMedia result = McuMedia.getMcuMedia(status.getMedia(), McuSelector.MEMORY);
					if (result == McuMedia.MEMORY) {
						// Every entry whose preset channel matches takes the reported folder and
						// track; content for the UI is only built later, in
						// mResFolderMusicInfoStatus.
						mPresetNumber = status.getMemoryPresetNumber();
						int trackNumber = status.getTrackNumber();
						int folderNumber = status.getFolderNumber();

						if (mContentList != null && mContentList.size() != 0) {
							for (McuContent content : mContentList.get(0)) {
								if ( ((McuMemoryContent)content).getPresetChannel() == mPresetNumber) {
									((McuMemoryContent)content).setFolderNumber(folderNumber);
									((McuMemoryContent)content).setTrackNumber(trackNumber);
								}
							}
						}
						// The flag must be set before sending, because the folder-info reply
						// checks it.
						mChangedContentMusicInfo = true;

						McuWrapperManager.getInstance().sendCommand(
								new GetFolderMusicInfoCommand(getPlayerId(),
										mResFolderMusicInfoStatus,
										mSelector.getValue(),
										mMedia.getValue(),
										folderNumber, trackNumber));
						MyLog.i(false, TAG, "onNotifyLatestStatus end+");
						return;
					}
					// On the memory selector but with non-memory media, the current content is
					// cleared and listeners are told it is null.
					mCurrentContent = null;
					onChangedContent(mCurrentContent);
					MyLog.i(false, TAG, "onNotifyLatestStatus end++");
					return;
				}

				onDismissIxdavanAlbumListDialog();
				GnSDKManager.getInstance(mContext).release();
				MyLog.i(false, TAG, "onNotifyLatestStatus end+++");
			}

			@Override
			public void onNotifyKeyPressed(String playerId, int keyEvent, int msNumber) {
			}

			@Override
			public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode spkChnlMode) {
			}

			@Override
			public void onSetWirelessSpeaker(String playerId, int result) {
			}

			@Override
			public void onPairingStatus(String playerId, int result) {
			}

			@Override
			public void onNotifySurroundSetting(String playerId, SurroundSettingStatus surroundSettingStatus) {
			}
		};

		McuWrapperManager.getInstance().addMcuControlNotifyListener(this.mIMcuWrapperNotifyListener);
	}

	@Override
	protected void procMcuWrapperEventListener() {
	}

	@Override
	protected void initController() {
		// The reply goes to mResLatestStatus, which starts the status, folder info and CDDB chain.
		McuWrapperManager.getInstance().sendCommand(
			new GetLatestStatusCommand(getPlayerId(), this.mResLatestStatus));
	}

	@Override
	protected void initContentList(int itemTotal, int sessionId, int presetNumber, ArrayList<Integer> presetInfo) {
		McuMemoryContent content;

		mContentList = new ArrayList<ArrayList<McuContent>>();
		ArrayList<McuContent> contentList = new ArrayList<McuContent>();

		int regPresetNum = presetNumber;
		if (regPresetNum > 5) {
			regPresetNum = 5;
		}

		mPresetNumber = 0;

		if (presetInfo != null) {
			int presetInfoNum = presetInfo.size();
			if (presetInfoNum > regPresetNum) {
				presetInfoNum = regPresetNum;
			}

			for (int i = 0; i < presetInfoNum; i++) {
				content = new McuMemoryContent(mSelector, mMedia);
				((McuContent) content).setSourceDevice(mDevice);
				((McuMemoryContent) content).setPresetChannel(i + 1);
				((McuContent) content).setIsFolder(false);
				((McuMemoryContent) content).setWithoutMemory(true);
				// A presetInfo value of 0 marks the channel false for without-memory; any other
				// value leaves it true. mResTocInfo applies the same rule later.
				if (presetInfo.get(i) == 0) {
					((McuMemoryContent)content).setWithoutMemory(false);
				}
				((McuContent) content).setState(McuContent.State.GOT);
				((McuContent) content).setParentId("0");
				contentList.add(content);
			}
		}
		// The row is added even when empty, so mContentList.get(0) is valid afterwards.
		mContentList.add(contentList);
	}

	@Override
	public void release() {

		if (this.mIMcuWrapperNotifyListener != null) {
			McuWrapperManager.getInstance().removeMcuControlNotifyListener(this.mIMcuWrapperNotifyListener);
			this.mIMcuWrapperNotifyListener = null;
		}

		for (ArrayList<McuContent> row : mContentList) {
			row.clear();
		}
		mContentList.clear();
		mCurrentContent = null;
	}

	@Override
	public void getFolderMusicInfo(McuContent content) {
	}

	@Override
	public void setFolderMusicPlay(McuContent content) {
		MyLog.i(false, TAG, "setFolderMusicPlay start");

		// With no content list the request fails at once and no command is sent.
		if (mContentList == null || mContentList.isEmpty()) {
			onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
			MyLog.i(false, TAG, "setFolderMusicPlay end");
			return;
		} else {
			// The given content must be a McuMemoryContent; only its preset channel is sent to the
			// MCU.
			mCurrentContent = (McuMemoryContent) content;
			int presetChannel = ((McuMemoryContent) mCurrentContent).getPresetChannel();

			// mIsProcessing stays true until mResFolderMusicPlayStatus clears it on any reply.
			mIsProcessing = true;
			setPlayerStatusPlay();
			McuWrapperManager.getInstance().sendCommand(
					new SetFolderMusicPlayCommand(getPlayerId(),
							mResFolderMusicPlayStatus,
							mSelector.getValue(), mMedia.getValue(), presetChannel));
			return;
		}
	}

	@Override
	public boolean canSelectContent() {
		return false;
	}

	@Override
	public void play() {
		MyLog.i(false, TAG, "play start");
		mIsProcessing = true;
		setPlayerStatusPlay();
		McuWrapperManager.getInstance().sendCommand(
				new SetControlCommand(getPlayerId(), mResSetControlStatus,
						mSelector.getValue(), mMedia.getValue(),
						0));
		MyLog.i(false, TAG, "play end");
	}

	@Override
	public void pause() {
		MyLog.i(false, TAG, "pause start");
		mIsProcessing = true;
		setPlayerStatusPause();
		McuWrapperManager.getInstance().sendCommand(
				new SetControlCommand(getPlayerId(), mResSetControlStatus,
						mSelector.getValue(), mMedia.getValue(),
						0));
		MyLog.i(false, TAG, "pause end");
	}

	@Override
	public void stop() {
		MyLog.i(false, TAG, "stop start");
		mIsProcessing = true;
		setPlayerStatusStop();
		McuWrapperManager.getInstance().sendCommand(
				new SetControlCommand(getPlayerId(), mResSetControlStatus,
						mSelector.getValue(), mMedia.getValue(),
						1));
		MyLog.i(false, TAG, "stop end");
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
	public boolean hasRetransmitControl() {
		return true;
	}

	@Override
	public void skipForward() {
		MyLog.i(false, TAG, "skipForward start");
		mIsProcessing = true;
		setPlayerStatusSkipF();
		McuWrapperManager.getInstance().sendCommand(
				new SetControlCommand(getPlayerId(), mResSetControlStatus,
						mSelector.getValue(), mMedia.getValue(),
						2));
		MyLog.i(false, TAG, "skipForward end");
	}

	@Override
	public boolean hasFSkipControl() {
		return true;
	}

	@Override
	public void skipReverse() {
		MyLog.i(false, TAG, "skipReverse start");
		mIsProcessing = true;
		setPlayerStatusSkipR();
		McuWrapperManager.getInstance().sendCommand(
				new SetControlCommand(getPlayerId(), mResSetControlStatus,
						mSelector.getValue(), mMedia.getValue(),
						3));
		MyLog.i(false, TAG, "skipReverse end");
	}

	@Override
	public boolean hasRSkipControl() {
		return true;
	}

	@Override
	public boolean isRecording() {
		return this.mIsRecording;
	}

	@Override
	public boolean isDeleting() {
		return this.mIsDeleting;
	}

	/**
	 * プリセット番号を取得
	 */
	public int getPresetNumber() {
		return this.mPresetNumber;
	}

	/**
	 * Ixdavan CDDB
	 */
	public void SelectCDDBAlbum(int index) {

		GnSDKManager gnsdkManager = GnSDKManager.getInstance(mContext);
		gnsdkManager.selectCDDBAlbum(index);

		if (mCurrentContent == null) {
			return;
		}
		int trackNumber = ((McuMemoryContent)mCurrentContent).getTrackNumber();

		List<Content> trackList = gnsdkManager.getCDDBTrackList();
		if ((trackNumber > 0) && (trackNumber <= trackList.size())) {
			Content content = trackList.get(trackNumber-1);
			mCurrentContent.setTitle(content.getTitle());
			mCurrentContent.setAlbum(content.getAlbum());
			mCurrentContent.setArtist(content.getArtist());
			mCurrentContent.setArtworkUri(content.getArtworkUri());
		}
		onChangedContent(mCurrentContent);
	}

	public void CDDBAlbumInfRelease() {

		GnSDKManager gnsdkManager = GnSDKManager.getInstance(mContext);
		if (gnsdkManager != null) {
			gnsdkManager.release();
		}
	}

	private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {
		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus value) {
			// The snapshot is stored before any check, so the first notification after this reply
			// has a baseline to compare with.
			mNotifyStatus = new NotifyStatus(value);
			if (mContentList == null) {
				return;
			} else if (mContentList.size() == 0) {
				return;
			}
			MyLog.logMscStatus(false, TAG, value);
			// On an error nothing changes beyond the snapshot; no content update is sent.
			if(error == McuWrapperManager.McuControlError.NONE) {
				mIsDeleting = false;
				mIsRecording = false;
				if (value.getStatus() == 10) {
					mIsRecording = true;
				} else if (value.getStatus() == 11) {
					mIsDeleting = true;
				}

				if(isSameSelector(value.getSelector())) {
					McuMedia result = McuMedia.getMcuMedia(value.getMedia(), McuSelector.MEMORY);
					if (result == McuMedia.MEMORY) {
						mPresetNumber = value.getMemoryPresetNumber();
						// A preset of -1 or 255 clears and publishes null content, but folder info
						// is still requested below, so a valid folder reply can publish content
						// again.
						if (mPresetNumber == -1
								|| mPresetNumber == 255) {
							mCurrentContent = null;
							onChangedContent(mCurrentContent);
						}
						int trackNumber = value.getTrackNumber();
						int folderNumber = value.getFolderNumber();

						for (McuContent content : mContentList.get(0)) {
							if ( ((McuMemoryContent)content).getPresetChannel() == mPresetNumber) {
								((McuMemoryContent)content).setFolderNumber(folderNumber);
								((McuMemoryContent)content).setTrackNumber(trackNumber);
							}
						}
						mChangedContentMusicInfo = true;
						McuWrapperManager.getInstance().sendCommand(
								new GetFolderMusicInfoCommand(getPlayerId(),
										mResFolderMusicInfoStatus,
										mSelector.getValue(), mMedia.getValue(),
										folderNumber, trackNumber));
						return;
					}
					mCurrentContent = null;
					onChangedContent(mCurrentContent);
				}
			}
		}
	} ;

	/**
	 * Turns the SetFolderMusicPlay result into a callback. 0 succeeds only if the reply is for
	 * this selector, and 1 to 7 map to specific errors. Any other result clears mIsProcessing
	 * without a callback, and a transport error reports FAIL.
	 */
	private Command.CommandListener<FolderMusicPlayStatus>
			mResFolderMusicPlayStatus = new Command.CommandListener<FolderMusicPlayStatus>() {
		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicPlayStatus value) {
			MyLog.logMscStatus(false, TAG, value);
			if(error == McuWrapperManager.McuControlError.NONE) {
				switch (value.getResult()) {
					case 0:
						if(isSameSelector(value.getSelector())) {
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
					default:
						mIsProcessing = false;
						break;
				}
				return;
			}
			mIsProcessing = false;
			onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
		}
	};

	/**
	 * Result 0 reports SUCCESS and any other value FAIL. Every path clears mIsProcessing before
	 * the callback.
	 */
	private Command.CommandListener<Integer> mResSetControlStatus = new Command.CommandListener<Integer>() {
		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer value) {
			MyLog.d(false, TAG, "onSetControl [" + error + "][" + value + "]");
			if(error == McuWrapperManager.McuControlError.NONE) {
				switch (value.intValue()) {
					case 0:
						mIsProcessing = false;
						onSetControl(McuError.SUCCESS);
						break;
					default:
						mIsProcessing = false;
						onSetControl(McuError.FAIL);
						break;
				}
				return;
			}
			mIsProcessing = false;
			onSetControl(McuError.FAIL);
		}
	};

	// GET_FOLDERMUSIC_INFO
	private Command.CommandListener<FolderMusicInfoStatus>
			mResFolderMusicInfoStatus = new Command.CommandListener<FolderMusicInfoStatus>() {
		// Builds the content shown to listeners from the folder music info reply.
		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicInfoStatus value) {
			MyLog.i(false, TAG, "playerId:" + playerId);
			MyLog.i(false, TAG, "error:" + error);
			MyLog.logMscStatus(false, TAG, value);

			if(error == McuWrapperManager.McuControlError.NONE) {
				// Cleared for every successful reply. When the flag is false, nothing is published
				// and the current content stays null.
				mCurrentContent = null;
				switch (value.getResult()) {
					case 0:
						if(isSameSelector(value.getSelector())
								&& (McuMedia.getMcuMedia(value.getMedia(), McuSelector.MEMORY) == McuMedia.MEMORY)) {

							int folderNumber = value.getFolderNumber();
							int trackNumber = value.getTrackNumber();

							// A new McuMemoryContent is created each time instead of reusing a
							// preset entry, so listeners get an object separate from the row in
							// mContentList.
							if (mChangedContentMusicInfo) {
								McuMemoryContent mcuContent = new McuMemoryContent(mSelector, mMedia);
								mcuContent.setSourceDevice(mDevice);
								mcuContent.setFolderNumber(folderNumber);
								mcuContent.setTrackNumber(trackNumber);
								mcuContent.setPresetChannel(mPresetNumber);

								mcuContent.setAlbum(value.getAlbum());
								mcuContent.setFileName(value.getFileName());
								mcuContent.setAlbum(value.getAlbum());
								mcuContent.setArtist(value.getArtist());
								mcuContent.setGenre(value.getGenre());
								mcuContent.setTitle(value.getTitle());
								mcuContent.setHasData(true);
								mcuContent.setState(McuContent.State.GOT);

								mCurrentContent = mcuContent;
								mChangedContentMusicInfo = false;

								// CD-DAデータ存在確認
								if (mLastCDDBFolderNumber != folderNumber) {
									McuWrapperManager.getInstance().sendCommand(
																new GetCddaInfoCommand(mPlayerId, mResCddaInfoStatus,
																		mSelector.getValue(), mMedia.getValue(), folderNumber));
									mLastCDDBFolderNumber = folderNumber;
                                } else {
                                    GnSDKManager gnsdkManager = GnSDKManager.getInstance(mContext);
                                    List<Content> trackList = gnsdkManager.getCDDBTrackList();
                                    if ((trackNumber > 0) && (trackNumber <= trackList.size())) {
                                        Content content = trackList.get(trackNumber-1);
                                        mCurrentContent.setTitle(content.getTitle());
                                        mCurrentContent.setAlbum(content.getAlbum());
                                        mCurrentContent.setArtist(content.getArtist());
                                        mCurrentContent.setArtworkUri(content.getArtworkUri());
                                    }
                                }
								// Published here with MCU metadata. When a CDDA request was sent,
								// CDDB metadata may arrive later through mResCddaInfoStatus and
								// trigger a second publish.
								onChangedContent(mCurrentContent);
								return;
							}
						}
						// Every reply that is not built into content still publishes null once, if
						// this reply was one the latest-status path requested.
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					case 1:
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					case 2:
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					case 3:
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					case 4:
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					case 5:
						if (mChangedContentMusicInfo) {
							mChangedContentMusicInfo = false;
							onChangedContent(null);
						}
						break;
					default:
						break;
				}
				return;
			}

			// A transport error is handled the same way: null content, only if requested.
			if (mChangedContentMusicInfo) {
				mChangedContentMusicInfo = false;
				onChangedContent(null);
			}
		}
	};

	// GET_TOCINFO
	private Command.CommandListener<TocInfoStatus> mResTocInfo = new Command.CommandListener<TocInfoStatus>() {
		@Override
		public void onCommandListener(
				String playerId,
				McuWrapperManager.McuControlError error,
				TocInfoStatus value ) {

			// The memory flags are updated only for result 0 on this selector and a non-null
			// preset list.
			if(error == McuWrapperManager.McuControlError.NONE) {
				if (value.getResult() == 0
						&&isSameSelector(value.getSelector())) {

					List<Integer> presetList = value.getPreset();
					if (presetList != null) {
						// The count is the smallest of 5, the list size and the reported preset
						// count. Example: 8 entries and a preset count of 3 give 3, so only
						// channels 1 to 3 are checked.
						int MaxPreset = value.getPresetNumber();
						int UsePreset = 5;
						int listSize = presetList.size();
						if (listSize < UsePreset) {
							UsePreset = listSize;
						}
						if (UsePreset > MaxPreset) {
							UsePreset = MaxPreset;
						}

						if(mContentList == null) {
							return;
						} else if(mContentList.size() == 0) {
							return;
						}

						// Each entry is first reset to false, so channels beyond the checked count
						// end up false; checked channels become false for a value of 0 and true
						// otherwise.
						for (McuContent content : mContentList.get(0)) {
							((McuMemoryContent)content).setWithoutMemory(false);
							for (int i = 0; i < UsePreset; i++) {
								if (((McuMemoryContent)content).getPresetChannel() == i + 1) {
									if ((Integer) presetList.get(i) == 0) {
										((McuMemoryContent)content).setWithoutMemory(false);
									} else {
										((McuMemoryContent)content).setWithoutMemory(true);
									}
                                }
                            }
                        }
						// After the flags change, the latest status is requested again, so the
						// current preset and track are refreshed through mResLatestStatus.
						McuWrapperManager.getInstance().sendCommand(
								new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
					}
                }
            }
        }
	};

	// CDDBデータの存在チェック
	private Command.CommandListener<CDDAInfoStatus> mResCddaInfoStatus = new Command.CommandListener<CDDAInfoStatus>() {

		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, CDDAInfoStatus value) {
			// A missing TOC, or one whose first entry is 0, counts as no CDDA data: the folder
			// cache resets to -1 and nothing else happens. The error code is only checked after
			// this.
			if(value != null && value.getCDDAToc() != null && !(((Integer)value.getCDDAToc().get(0)) == 0)) {
				if(error == McuWrapperManager.McuControlError.NONE) {

					if(value.getCDDAToc() != null){
						AnalyticsManager.getInstance(mContext).allplay("Ixdavan " + value.getCDDAToc(), mDevice.getId());
					}

					GnSDKManager gnsdkManager = GnSDKManager.getInstance(mContext);
					// The callback reports how many albums matched. 0 does nothing; more than 1
					// offers an album list dialog, but only while the selector is still memory and
					// the list is not empty; exactly 1 copies the current track's metadata and
					// publishes it.
					int albumsResult = gnsdkManager.getCDDBAlbum(value.getCDDAToc(), new GnSDKManager.getCDDBAlbumCallback(){
						@Override
						public void AlbumCount(Long albums) {
							if (albums == 0L) {		// ALBUMデータなし
								return;
							} else if (albums > 1L) {	// 検索結果 2件以上
								List<Content> albumList = gnsdkManager.getCDDBAlbumInfo();

								if (getSelector() != McuSelector.MEMORY) {
									return;
								}

								if(albumList.size() > 0) {
									onSendIxdavanAlbumListDialog(MemoryController.this, albumList);
								}
								return;
							} else {		// 検索結果 1件
								if(mCurrentContent == null) {
									return;
								}
								// The track number is read from mCurrentContent when the callback
								// runs, so it reflects any content built since the request was
								// sent.
								int trackNumber = ((McuMemoryContent) mCurrentContent).getTrackNumber();
								List<Content> trackList = gnsdkManager.getCDDBTrackList();

								if ((trackNumber > 0) && (trackNumber <= trackList.size())) {
									Content content = trackList.get(trackNumber-1);
									mCurrentContent.setTitle(content.getTitle());
									mCurrentContent.setAlbum(content.getAlbum());
									mCurrentContent.setArtist(content.getArtist());
									mCurrentContent.setArtworkUri(content.getArtworkUri());
								}
								onChangedContent(mCurrentContent);
							}
						}
					});
					// A return of 0 from getCDDBAlbum shows the Ixdavan icon dialog. Any other
					// value shows nothing here.
					if (albumsResult == 0) {
						onSendIxdavanIconDialog();
					}
					return;
				}
				// An error from the CDDA request resets the folder cache, so a later folder reply
				// for the same folder retries the lookup.
				mLastCDDBFolderNumber = -1;
				return;
			}
			mLastCDDBFolderNumber = -1;
		}
	};
}
