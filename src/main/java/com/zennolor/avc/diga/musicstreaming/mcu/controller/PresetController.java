/*
 * Shows up to six device presets as one flat list of McuPresetDabContent items, keeps the current
 * preset in step with status reports from the MCU, and starts playback of a chosen preset.
 * initController registers a zone player listener and sends GetLatestStatusCommand; its reply in
 * mResLatestStatus sets mPresetNumber, the memory flags and the current content. The listener
 * built in procMcuWrapperNotifyListener does the same work on later status pushes.
 * setFolderMusicPlay sends SetFolderMusicPlayCommand, and on some models it sets mIsPlay so the
 * next push is skipped. release writes the list to PresetCache, unregisters both listeners and
 * empties the list.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuPresetDabContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetFolderMusicPlayCommand;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;

public class PresetController extends McuController {
	private static final String TAG = "PresetController";
	/**
	 * Preset channel last reported by the MCU; -1, 0 and 255 count as no preset selected, which
	 * clears the current content and disables play control; initContentList resets it to 0.
	 */
	private int mPresetNumber;
	/**
	 * Set by setFolderMusicPlay on ALL2, ALL7CD and RS75 models; the next push for this player
	 * that is non-null and not status 9 clears it and returns without matching content.
	 */
	private boolean mIsPlay;
	/**
	 * Replaced on each call of procMcuWrapperNotifyListener and unregistered in release.
	 */
	private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;
	
	public PresetController(String playerId, McuSelector selector, McuMedia media) {
		super(playerId, selector, media);
	}
	
	@Override
	protected void initContentList(int firstFolder, int lastFolder, int folderMunber, ArrayList<Integer> withoutMemoryInfo) {
		// Cached entry count for this device id; the cached titles are used only when this count
		// equals the clamped preset count.
		int cddbCacheSize = PresetCache.getInstance(mContext).ReadCDDBInfCache(mDevice.getId());
		mContentList = new ArrayList<ArrayList<McuContent>>();
		ArrayList<McuContent> itemList = new ArrayList<McuContent>();
		// The list is capped at six presets, so a folder count of 8 becomes 6.
		int prsCount = 6;
		if(folderMunber > prsCount) {
			folderMunber = prsCount;
		}
		// A cache of a different size is dropped; for example, 4 cached entries with 6 presets
		// gives cacheSize 0 and no cached titles.
		if((cddbCacheSize > 0) && (folderMunber != cddbCacheSize)) {
			cddbCacheSize = 0;
		}
		mPresetNumber = 0;
		// With null input the outer list still gets one empty inner list, so later calls to
		// mContentList.get(0) stay valid.
		if(withoutMemoryInfo != null) {
			// The count becomes the smaller of the clamped count and the entries given; for
			// example, 6 against 3 entries gives 3, which keeps get(i) in range.
			int mcuFolder = withoutMemoryInfo.size();
			if(mcuFolder <= folderMunber) {
				folderMunber = mcuFolder;
			}
			for(int i = 0; i < folderMunber; i++) {
				McuPresetDabContent info = new McuPresetDabContent(mSelector, mMedia);
				info.setSourceDevice(mDevice);
				// Channels are numbered from 1 and are matched against mPresetNumber in both
				// status handlers.
				info.setPresetChannel(i + 1);
				info.setIsFolder(false);
				// Defaults to true; only an entry equal to 0 sets it to false.
				info.setWithoutMemory(true);
				if(withoutMemoryInfo.get(i) == 0) {
					info.setWithoutMemory(false);
				}
				info.setState(McuContent.State.GOT);
				info.setParentId("0");
				if(cddbCacheSize > 0) {
					// Cached channel, title and artist are read by list position i.
					info.setChannel(PresetCache.getInstance(mContext).getChannel(i));
					info.setTitle(PresetCache.getInstance(mContext).getTitle(i));
					info.setArtist(PresetCache.getInstance(mContext).getArtist(i));
				}
				itemList.add(info);
			}
		}
		// Every preset sits in the single inner list at index 0, and every other method reads that
		// list.
		mContentList.add(itemList);
	}

	@Override
	protected void procMcuWrapperNotifyListener() {
		// Removing the previous listener first keeps repeated calls from leaving several listeners
		// registered.
		if(mIMcuWrapperNotifyListener != null) {
			McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
			mIMcuWrapperNotifyListener = null;
		}
		mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {
			@Override
			public void onNotifySoundStatus(String playerId, SoundStatus data) {
			}
			
			@Override
			public void onNotifySurroundSetting(String playerId,SurroundSettingStatus data) {
			}
			
			@Override
			public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode data) {
			}
			
			@Override
			public void onNotifyTocInfoChange(String playerId, int firstTocNumber, int lastTocNumber) {
			}
			
			@Override
			public void onSetWirelessSpeaker(String playerId, int data) {
			}
			
			@Override
			public void onNotifyLatestStatus(String playerId, LatestStatus data) {
				// The listener gets pushes for every player, so pushes for other ids are dropped.
				if(playerId.equals(getPlayerId()) == false) {
					MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
					return;
				}
				if(data == null) {
					return;
				}
				MyLog.i(false, TAG, "onNotifyLatestStatus : " + data.getStatus());
				MyLog.i(false, TAG, "onNotifyLatestStatus : " + data.getPresetNumber());
				// Status 9 is ignored completely, so the recording and deleting flags keep their
				// old values.
				if(data.getStatus() == 9) {
					return;
				}
				// Both flags are rebuilt on each push: status 10 sets recording and 11 sets
				// deleting. This happens before the selector check, so pushes for another selector
				// still update them.
				mIsDeleting = false;
				mIsRecording = false;
				if(data.getStatus() == 10) {
					mIsRecording = true;
				}
				else if((data.getStatus() == 11)) {
					mIsDeleting = true;
				}
				// With no pending play request, only status 0 or 2 for this selector goes on to
				// preset matching.
				if(mIsPlay == false) {
					if(isSameSelector(data.getSelector()) == false) {
						return;
					}
					if((data.getStatus() == 0)
						|| (data.getStatus() == 2)){
					}
					else {
						return;
					}
				}
				else {
					// the first notification after a preset play request is only consumed
					mIsPlay = false;
					return;
				}
				mPresetNumber = data.getPresetNumber();
				ArrayList<Integer> results = null;
				results = data.getPreset();
				
				if(mContentList == null) {
					return;
				}
				if(mContentList.size() == 0) {
					return;
				}
				int contentSize = 0;
				McuContent operateContent = null;
				// With no preset selected, listeners are told the content is null and the
				// retransmit state becomes "other"; otherwise the state follows the zone's player
				// state.
				if((mPresetNumber == -1)
					|| (mPresetNumber == 0)
					|| (mPresetNumber == 255)) {
					mCurrentContent = null;
					onChangedContent(mCurrentContent);
					setRetransPlayerStateOther();
				}
				else {
					// If the zone cannot be found, the retransmit state is left as it was.
					Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
					if(zone != null) {
						PlayerState state = zone.getPlayerState();
						if(state == PlayerState.PLAYING) {
							setRetransPlayerStatePlay();
						}
						else if(state == PlayerState.PAUSED) {
							setRetransPlayerStatePause();
						}
						else if(state == PlayerState.STOPPED) {
							setRetransPlayerStateStop();
						}
						else {
							setRetransPlayerStateOther();
						}
					}
				}
				// One pass finds the item whose channel equals mPresetNumber and refreshes each
				// item's memory flag from results, read by list position.
				for(McuContent info:mContentList.get(0)) {
					McuPresetDabContent presetinfo = (McuPresetDabContent)info;
					if(presetinfo.getPresetChannel() == mPresetNumber) {
						operateContent = info;
					}
					if(results != null) {
						if(results.get(contentSize) == 0) {
							presetinfo.setWithoutMemory(false);
						}
						else {
							presetinfo.setWithoutMemory(true);
						}
					}
					contentSize++;
				}
				// Listeners are notified only when the matched item differs from the current one,
				// so a repeated push for the same preset changes nothing.
				if(operateContent != null) {
					if(mCurrentContent != operateContent) {
						mCurrentContent = operateContent;
						onChangedContent(mCurrentContent);
					}
				}
			}
			
			@Override
			public void onNotifyKeyPressed(String playerId, int data,int status) {
			}
			
			@Override
			public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem data) {
			}
			
			@Override
			public void onPairingStatus(String playerId, int status) {
			}
		};
		McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
	}

	@Override
	protected void procMcuWrapperEventListener() {
	}

	/**
	 * Reply to the GetLatestStatusCommand sent by initController. Unlike the push handler, it does
	 * not skip status 9, ignores mIsPlay, and on a newly matched preset copies its text from the
	 * zone's current playlist item. Replies with any error other than NONE are dropped.
	 */
	private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {
        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError result, LatestStatus data) {
        	if(mContentList == null) {
        		return;
        	}
        	if(mContentList.size() == 0) {
        		return;
        	}
        	MyLog.logMscStatus(false, TAG, data);
           	// The content list is checked before the error, so an empty list drops even a
           	// successful reply.
           	if(result == McuWrapperManager.McuControlError.NONE) {
           		mIsDeleting = false;
    			mIsRecording = false;
				if(data.getStatus() == 10) {
					mIsRecording = true;
				}
				else if((data.getStatus() == 11)) {
					mIsDeleting = true;
				}
				
    			// The selector check comes after the flag update, as in the push handler.
    			if(isSameSelector(data.getSelector()) == false) {
    				return;
    			}
        		mPresetNumber = data.getPresetNumber();
        		
        		ArrayList<Integer> results = null;
				results = data.getPreset();
				
	            int contentSize = 0;
	            McuContent operateContent = null;
	            
	    		if((mPresetNumber == -1)
	    			|| (mPresetNumber == 0)
	    			|| (mPresetNumber == 255)) {
	    			mCurrentContent = null;
	    			onChangedContent(mCurrentContent);
	    			setRetransPlayerStateOther();
	    		}
	    		else {
	    			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
	    			if(zone != null) {
	    				PlayerState state = zone.getPlayerState();
	    				if(state == PlayerState.PLAYING) {
	    					setRetransPlayerStatePlay();
	    				}
	    				else if(state == PlayerState.PAUSED) {
	    					setRetransPlayerStatePause();
	    				}
	    				else if(state == PlayerState.STOPPED) {
	    					setRetransPlayerStateStop();
	    				}
	    				else {
	    					setRetransPlayerStateOther();
	    				}
	    			}
	    		}

	            for(McuContent info:mContentList.get(0)) {
	            	McuPresetDabContent presetinfo = (McuPresetDabContent)info;
	            	if(presetinfo.getPresetChannel() == mPresetNumber) {
	            		operateContent = info;
	            	}
	            	if(results != null) {
						if(results.get(contentSize) == 0) {
							presetinfo.setWithoutMemory(false);
						}
						else {
							presetinfo.setWithoutMemory(true);
						}
					}
	            	contentSize++;
	            }
	            if(operateContent != null) {
	        		if(mCurrentContent != operateContent) {
						mCurrentContent = operateContent;
						// setPresetInformation writes only when the playing item has a non-empty
						// channel, so cached text can survive here.
						Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
						if(zone != null) {
							setPresetInformation(mCurrentContent, zone.getPlaylist().getCurrentItem());
						}
						onChangedContent(mCurrentContent);
	        		}
	            }
           	}
        }
	};

	@Override
	public void release() {
		// The cache is written before the lists are cleared, because it saves the items in
		// mContentList.get(0).
		PresetCache.getInstance(mContext).WriteCDDBInfCache(mDevice.getId(), mContentList.get(0));
		if(mIMcuWrapperNotifyListener != null) {
			McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
			mIMcuWrapperNotifyListener = null;
		}
		if(mAllPlayPlayerListener != null) {
			AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
			mAllPlayPlayerListener = null;
		}
		ArrayList<McuContent> itemList = null;
		// Each inner list is emptied before the outer one, so the content items are released from
		// this controller.
		for(int listIdx = 0; listIdx < mContentList.size(); listIdx++) {
			itemList = mContentList.get(listIdx);
			itemList.clear();
		}
		mContentList.clear();
		mCurrentContent = null;
	}

	@Override
	public void getFolderMusicInfo(McuContent contentInfo) {
	}

	@Override
	public void setFolderMusicPlay(McuContent contentInfo) {
		MyLog.i(false, TAG, "setFolderMusicPlay start");
		if(mContentList == null) {
			onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
			MyLog.i(false, TAG, "setFolderMusicPlay end");
			return;
		}
		if(mContentList.isEmpty()) {
			onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
			MyLog.i(false, TAG, "setFolderMusicPlay end");
			return;
		}
		McuPresetDabContent info = (McuPresetDabContent)contentInfo;
		// The current content is cleared before the request; a later status report matches it
		// again by preset channel.
		mCurrentContent = null;
		int folderPath = info.getPresetChannel();
		MyLog.i(false, TAG, "play[" + folderPath + "]");
		// Every branch of mResFolderMusicPlayStatus clears this again.
		mIsProcessing = true;
		AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(getPlayerId());
		// On these models the first status push after the request is consumed rather than applied.
		if(AllPlayMcuDeviceManager.Model.ALL2 == model
			|| AllPlayMcuDeviceManager.Model.ALL7CD == model
			|| AllPlayMcuDeviceManager.Model.RS75 == model
			){
			mIsPlay = true;
		}
		else {
			mIsPlay = false;
		}
		// The player status is set to playing before the command is sent, without waiting for its
		// result.
		setPlayerStatusPlay();
		// The preset channel is sent as the folder number, together with this controller's
		// selector and media values.
		McuWrapperManager.getInstance().sendCommand(new SetFolderMusicPlayCommand(getPlayerId(), mResFolderMusicPlayStatus, mSelector.getValue(), mMedia.getValue(), folderPath));	}

	private Command.CommandListener<FolderMusicPlayStatus> mResFolderMusicPlayStatus = new Command.CommandListener<FolderMusicPlayStatus>() {
        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicPlayStatus data) {
			MyLog.logMscStatus(false, TAG, data);
			// A transport error clears the processing flag and reports FAIL without reading data.
			if(error != McuWrapperManager.McuControlError.NONE) {
				mIsProcessing = false;
				onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
				return;
			}
			// Result 0 counts as success only if the selector matches, otherwise FAIL; results 1
			// to 7 map to their own error codes; any other value only clears mIsProcessing and
			// reports nothing.
			switch(data.getResult()) {
			case 0:
				if(isSameSelector(data.getSelector()) == false) {
					mIsProcessing = false;
					onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
					return;
				}
				mIsProcessing = false;
				onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.SUCCESS);
				return;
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
        }
    };

	@Override
	public void getContentList(Content contentInfo) {
		// Always reports success with the single preset list; initContentList must have created it
		// first.
		onGetContentList(McuError.SUCCESS, mContentList.get(0));
	}

	@Override
	public void skipReverse() {
		return;
	}

	@Override
	public void skipForward() {
		return;
	}

	@Override
	public void play() {
		MyLog.i(false, TAG, "play start");
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
		if(zone != null) {
			// The status is set to playing before zone.play; a non-NONE result is then reported as
			// ERR_PLAYED.
			setPlayerStatusPlay();
			com.qualcomm.qce.allplay.controllersdk.Error e = zone.play();
    		if(e != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
    			onError(McuControllerError.ERR_PLAYED);
    		}
		}
		else {
			// No zone for this player means the speaker is unreachable.
			onError(McuControllerError.ERR_SPEAKER_CANNOT_CONNECT);
		}
		MyLog.i(false, TAG, "play end");
	}

	@Override
	public void pause() {
		MyLog.i(false, TAG, "pause start");
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mPlayerId);
		if(zone != null) {
			// The paused status is set before the zone is asked to pause.
			setPlayerStatusPause();
			zone.pause();
		}
		else {
			onError(McuControllerError.ERR_SPEAKER_CANNOT_CONNECT);
		}
		MyLog.i(false, TAG, "pause end");
	}

	@Override
	public void stop() {
		return;
	}

	@Override
	public boolean hasRSkipControl() {
		return false;
	}

	@Override
	public boolean hasFSkipControl() {
		return false;
	}

	@Override
	public boolean hasPlayControl() {
		// Play control is offered only while a real preset is selected, using the same sentinel
		// values as the status handlers.
		if((mPresetNumber == -1)
			|| (mPresetNumber == 0)
			|| (mPresetNumber == 255)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasStopControl() {
		return false;
	}
	/**
	 * Returns the raw value, including the -1, 0 and 255 sentinels.
	 */
	public int getPresetNumber() {
		return mPresetNumber;
	}
	
	@Override
	protected void initController() {
		// Clears any pending play flag so the next push is applied, then asks the MCU for its
		// latest status; the reply goes to mResLatestStatus.
		setAllPlayListener();
		mIsPlay = false;
		McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
	}
	
	/**
	 * Created by setAllPlayListener and unregistered and nulled in release.
	 */
	private AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener = null;
	
	private void setAllPlayListener() {
		// An earlier listener is removed first so state changes are not handled twice.
		if(mAllPlayPlayerListener != null) {
			AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
			mAllPlayPlayerListener = null;
		}
		mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {
			
			@Override
			public void onZoneShuffleStateChanged(Zone zone, ShuffleMode mode) {
				MyLog.i(false, TAG, "onZoneShuffleStateChanged start[" + mode + "]");
			}
			
			@Override
			public void onZonePlaylistChanged(Zone zone, Playlist playlist) {
				MyLog.i(false, TAG, "onZonePlaylistChanged start");
				MyLog.i(false, TAG, "onZonePlaylistChanged end");
			}
			
			@Override
			public void onZonePlayerStateChanged(Zone zone, PlayerState state) {
				MyLog.i(false, TAG, "onZonePlayerStateChanged start[" + state + "]");
				// Events from zones that belong to other devices, or whose id cannot be resolved,
				// are ignored.
				if(notificationOthers(zone) == true) {
					MyLog.i(false, TAG, "onZonePlayerStateChanged end[notificationOthers]");
					return;
				}
				// State changes are applied only while a preset is current; PLAYING also refreshes
				// the preset text from the playing item and notifies listeners.
				if(mCurrentContent != null) {
					if(state == PlayerState.PLAYING) {
						setRetransPlayerStatePlay();
						setPresetInformation(mCurrentContent, zone.getPlaylist().getCurrentItem());
						onChangedContent(mCurrentContent);
					}
					else if(state == PlayerState.PAUSED) {
						setRetransPlayerStatePause();
					}
					else if(state == PlayerState.STOPPED) {
						setRetransPlayerStateStop();
					}
					else {
						setRetransPlayerStateOther();
					}
				}
				MyLog.i(false, TAG, "onZonePlayerStateChanged end");
			}
			
			@Override
			public void onZonePlaybackError(Zone zone, int code, com.qualcomm.qce.allplay.controllersdk.Error error, String message) {
				MyLog.i(false, TAG, "onZonePlaybackError start[" + zone.getDisplayName() + "][" + code + "][" + error + "][" + message + "]");
				MyLog.i(false, TAG, "onZonePlaybackError end");
			}
			
			@Override
			public void onZonePlayersListChanged(Zone zone) {
			}
			
			@Override
			public void onZoneLoopStateChanged(Zone zone, LoopMode mode) {
				MyLog.i(false, TAG, "onZoneLoopStateChanged start[" + mode + "]");
			}
			
			@Override
			public void onZoneIDChanged(Zone zone, String id) {
			}
			
			@Override
			public void onZoneAdded(Zone zone) {
			}
			
			@Override
			public void onPlayerVolumeStateChanged(Player player, int volume) {
				MyLog.i(false, TAG, "onPlayerVolumeStateChanged start[" + player.getDisplayName() + "][" + volume + "]");
				MyLog.i(false, TAG, "onPlayerVolumeStateChanged end");
			}
			
			@Override
			public void onPlayerVolumeEnabledChanged(Player player, boolean enabled) {
			}
			
			@Override
			public void onPlayerPartyModeEnabledChanged(Player player, boolean enabled) {
			}
			
			@Override
			public void onDeviceRemoved(Device device) {
			}
			
			@Override
			public void onZoneRemoved(Zone zone) {
			}
		};
		AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);
	}
    /**
     * Returns false only when the zone's id equals this device's id; an empty or different id
     * returns true, so the caller ignores the event.
     */
    private boolean notificationOthers(Zone zone) {
    	String playerId = mDevice.getId();
    	String getId = AllPlayMcuDeviceManager.getInstance().getIDFromZone(zone);
    	if(TextUtils.isEmpty(getId) == true) {
    		return true;
    	}
		if(playerId.equals(getId) == true) {
			return false;
		}
		return true;
	}
	@Override
	public boolean isRecording() {
		return mIsRecording;
	}

	@Override
	public boolean isDeleting() {
		return mIsDeleting;
	}
    /**
     * Copies title, artist and channel only when both arguments are non-null and the item's
     * channel is non-empty; an item with an empty channel leaves the preset text unchanged.
     */
    private void setPresetInformation(McuContent content, MediaItem item) {
    	if(content != null) {
    		if(item != null) {
    			if(TextUtils.isEmpty(item.getChannel()) == false) {
    	    		content.setTitle(item.getTitle());
    	    		content.setArtist(item.getArtist());
    	    		content.setChannel(item.getChannel());
    			}
    		}
		}
    }
	@Override
	public boolean hasRetransmitControl() {
		return false;
	}

	@Override
	public boolean canSelectContent() {
		return true;
	}
}
