/*
 * Drives one MCU audio device from the app's playback layer: it tracks which input selector and
 * media the device is on, builds the matching McuController for that source, and sends play,
 * pause, seek, volume and repeat or shuffle requests to that controller or to the device's AllPlay
 * zone. A selector change is an asynchronous chain: setSelector asks for the latest status,
 * mResLatestStatus sends SetSelectorCommand, mResSetSelectorStatus requests TOC info or builds the
 * controller, makeMcuController reports through resultSetSelector and onSetSelector, and the
 * SetMode reply finally reports the selection. Device notifications, zone callbacks, a reconnect
 * poll and two timers drive the same shared state (mSelector, mMedia, mMcuController and several
 * flags) from other threads. initialize must run before other calls, since most methods read
 * mDevice, which only initialize sets, and release detaches the listeners and timers it started.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.ixdavan.GnSDKManager;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMode;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.AuxTvController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.BdDvdController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.CddaController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.DabController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.DummyController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.FmAmController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.IPodController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuControllerError;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuControllerListener;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuRetransPlayerState;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.MemoryController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.NoMediaController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.PcController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.PresetController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.UsbMp3Controller;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetCddaInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetTocInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSelectorCommand;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.CDDAInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mMpStatus holds the last known play state as a code: 4 playing, 5 paused, 8 playing without
 * retransmission, 6 for any other reported state, and 0 before any report; isPlaying, isPaused,
 * isPlayButCannotReTransmit and pause() all read it.
 */
public class McuPlayer extends Playback {

    private static final String TAG = "McuPlayer";

    
    private Context mContext;

    /**
     * Selector this player is on or is switching to; setSelector and the notification handlers set
     * it before the device confirms, so while a change is pending it can differ from the
     * controller's own selector.
     */
    private McuSelector mSelector;
    /**
     * Selector in force before the last setSelector call; mResLatestStatus puts it back on
     * recording, failure or timeout. After initialize it equals the new target, because mSelector
     * was already set to that value.
     */
    private McuSelector mSelectorBackup;
    /**
     * Media kind for the current selector, decoded from status media values only for CD, USB and
     * MEMORY and OTHERS for every other selector; a change in it under the same selector starts a
     * controller rebuild.
     */
    private McuMedia mMedia;
	/**
	 * Controller for the current source. It is null before the first selection completes and after
	 * release, power-off, a selector timeout or releaseMcuController, so every use checks it
	 * first.
	 */
	private McuController mMcuController;
	
	/**
	 * Registered with AllPlayMcuDeviceManager by setAllPlayListener; receives zone volume, loop,
	 * shuffle, player-state, playback-error and device-removal events.
	 */
	private AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener;
    
    /**
     * Receives unsolicited device notifications from McuWrapperManager; rebuilt on every
     * initialize and removed in release.
     */
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;
    
    /**
     * Optional receiver of per-player volume events, forwarded only for players in this device's
     * zone; while null those events are dropped.
     */
    private PlaybackManager.AllPlayVolumeListener mAllPlayVolumeListener;
    
    /**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param handler ハンドラー
	 */
	public McuPlayer(Context context, Handler handler) {
		super();
		// No play state is known yet, so isPlaying and isPaused report false until a controller
		// callback or a DUMMY setup sets a code.
		mMpStatus = 0;
		setContext(context);
		// The notifier that every send call below goes through is given the caller's handler here.
		mNotifyPlayback.setHandler(handler);
	}

	/**
	 * コンテキストを設定する
	 * 
	 * @param context コンテキスト
	 */
	private void setContext(Context context) {
		mContext = context;
	}

    /**
     * 再生コントローラを取得する
     * 
     * @return 再生コントローラ
     */
    public McuController getMcuController() {
        return mMcuController;
    }
	    
    /**
     * 再生を初期化する
     * 
     * @param device 再生情報
	 * @return SD_STATE
     */
    @Override
	public SD_STATE initialize(Device device) {
        mDevice = device;
        // Replaces any earlier wrapper listener rather than adding a second one, so this player
        // does not react twice to the same device notification.
        setMcuWrapperNotifyListener();
        // Cleared so that controller-based requests are ignored until the selector change started
        // below builds a new controller.
        mMcuController = null;

        setMcuPlayerManagerListener();
        setAllPlayListener();
        // Cleared because TOC-change notifications are dropped while this flag is set.
        mIsPowerOff = false;
        // mPlayerId filters every wrapper notification and is the target of most commands;
        // setSelector sets it again with the same id.
        mPlayerId = mDevice.getId();
        // The device's stored selector is the target; setSelector below copies mSelector into
        // mSelectorBackup, so backup and target end up equal on initialize.
        McuSelector currentSelector = ((McuDevice) mDevice).getSetMcuSelector();
        mSelector = currentSelector;

        // Preset 0 makes onSetSelector stop the zone even for NETWORK; the LatestStatus handlers
        // overwrite it with the device's preset number.
        mPresetNumber = 0;
        
        // Stopping the old poll timer lets startCheckMcuConnected create a new one.
        stopCheckMcuConnected();
        
        // Starts the asynchronous selection chain and returns at once; the outcome arrives later
        // through sendSelectMcuDevice, with 0 for success and 1 or a notify code for failure.
        setSelector(mPlayerId, currentSelector);
        return SD_STATE.NONE;
	}

    /**
     * 再生を再生可能な状態で初期化する
     *
     * @param device 再生情報
     * @return SD_STATE
     */
    @Override
    public SD_STATE initializeForRestartPlayer(Device device) {
        // Does no setup at all: no listener, selector or timer work is started, and NONE is
        // returned.
        return SD_STATE.NONE;
    }

    /**
	 * 再生を開放する
	 */
    @Override
	public void release() {
        MyLog.i(false, TAG, "release start");
        // Stopped first so a poll tick cannot send GetFunction or LatestStatus commands for a
        // player being torn down.
        stopCheckMcuConnected();
        // A pending selector timeout is cancelled so it cannot release a controller or request
        // status after release.
        if (timerSelectorChangeTimeout != null) {
            timerSelectorChangeTimeout.cancel();
            timerSelectorChangeTimeout = null;
        }
        // Cancels a delayed NETWORK-to-DUMMY check started by checkDummySelector.
        if (mTimerCheckDummySelector != null) {
            mTimerCheckDummySelector.cancel();
            mTimerCheckDummySelector = null;
        }
		// Removes the zone listener; the field keeps its value, and setAllPlayListener removes it
		// again before registering a replacement.
		AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
        if(mMcuPlayerManagerListener != null){
            AllPlayMcuDeviceManager.getInstance().removeListener(mMcuPlayerManagerListener);
            mMcuPlayerManagerListener = null;
        }

        
        // Stops device notifications reaching this player; the next initialize registers a fresh
        // listener.
        if(mIMcuWrapperNotifyListener != null){
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        
        if (mMcuControllerListener != null) {
            MyLog.i(false, TAG, "mMcuControllerListener != null");
            if (mMcuController != null) {
            	MyLog.i(false, TAG, "mMcuController != null");
                // Detaching the listener, releasing, then nulling the field is the same order used
                // by releaseMcuController, makeMcuController, the timeout task and
                // runPoweroffSequence.
                mMcuController.removeMcuControllerListener(mMcuControllerListener);
                mMcuController.release();
                mMcuController = null;
            }
        }
        MyLog.i(false, TAG, "release end");
	}

	@Override
	public void setDataSource(final Content content) {
		// Without a controller no source is ready, so the request is dropped with no error.
		if (mMcuController == null) {
			return;
		}

    	// 処理中チェック
		if (mMcuController.isProcessingPlay()) {
			// A request arriving while the controller is still processing an earlier play is
			// dropped silently, unlike the recording and deleting cases below, which send a notify
			// code.
			return;
		}

		// 録音中チェック
		if (mMcuController.isRecording()) {
			mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			return;
		}
		
		// 削除中チェック
		if (mMcuController.isDeleting()) {
			mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			return;
		}
		
    	// プログレスダイアログ表示
		if (mMcuController.getSelector() != McuSelector.DUMMY) {
			// The wait dialog is shown only for selectors other than DUMMY and only when this
			// player is the selected one; mShowWaitDialog marks it so the first controller or zone
			// callback that ends the request closes it.
			if (isSelectCurrentPlayer()) {
				mShowWaitDialog = true;
				mNotifyPlayback.sendShowWaitDialog();
			}
		}
		
		// setReTransmit may run the task on a new thread after a SetMode reply, so the controller
		// is checked again inside: it can be released or replaced in the meantime.
		setReTransmit(new Runnable() {

			@Override
			public void run() {
				if (mMcuController != null) {
					// content must be an McuContent; any other Content type makes the cast throw
					// on whichever thread runs the task.
					mMcuController.setFolderMusicPlay((McuContent) content);
				}
			}
		});
		
	}

	/**
	 * 再生を開始する
	 * 
	 */
	@Override
	public boolean play() {
		MyLog.i(false, TAG, "play start");
		
    	// 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			} else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			} else {
				// The selector is read before the task is queued, so the NETWORK check inside uses
				// the source at request time even if the controller changes before the task runs.
				final McuSelector selector = mMcuController.getSelector();
		    	// プログレスダイアログ表示
				if (selector != McuSelector.DUMMY) {
					if (isSelectCurrentPlayer()) {
						mShowWaitDialog = true;
						mNotifyPlayback.sendShowWaitDialog();
					}
				}
				
				setReTransmit(new Runnable() {

					@Override
					public void run() {
						if (mMcuController != null) {
							mMcuController.play();

							// For NETWORK the wait dialog is closed right after play() is issued;
							// onSetFolderMusicPlay leaves NETWORK dialogs open, so this is where
							// they close.
							if (selector == McuSelector.NETWORK) {
								if (isSelectCurrentPlayer()) {
									if (mShowWaitDialog) {
										mShowWaitDialog = false;
										mNotifyPlayback.sendDismissWaitDialog();
									}
								}
							}
						}
					}
				});
			}
		}

		MyLog.i(false, TAG, "play end");
		// Every path ends here with false, so the result does not say whether a command was sent;
		// failures show up only as notify codes.
		return false;
	}

	/**
	 * 再生を一時停止する
	 * 
	 */
	@Override
	public boolean pause() {
		MyLog.i(false, TAG, "pause start");

    	// 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			} else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			} else {
		        final McuSelector selector = mMcuController.getSelector();
		    	// プログレスダイアログ表示
				if (selector != McuSelector.DUMMY) {
					if (isSelectCurrentPlayer()) {
						mShowWaitDialog = true;
						mNotifyPlayback.sendShowWaitDialog();
					}
				}
				
				// For DUMMY and NETWORK this acts as a toggle driven by mMpStatus: 4 (playing)
				// sends pause, 5 (paused) sends play, and any other code such as 6 or 8 sends
				// nothing. DUMMY runs directly on the caller's thread, and no wait dialog was
				// shown for it above.
				if (selector == McuSelector.DUMMY) {
					if (mMpStatus == 4) {
						// 一時停止
						mMcuController.pause();
					}
					else
					if (mMpStatus == 5) {
						// 再生
						mMcuController.play();
					}
				} else {
					setReTransmit(new Runnable() {

						@Override
						public void run() {
							if (mMcuController != null) {
								if (selector == McuSelector.NETWORK) {
									if (mMpStatus == 5) {
										// 再生
										mMcuController.play();
									}
									else
									if (mMpStatus == 4) {
										// 一時停止
										mMcuController.pause();
									}
									
									if (isSelectCurrentPlayer()) {
										if (mShowWaitDialog) {
											mShowWaitDialog = false;
											mNotifyPlayback.sendDismissWaitDialog();
										}
									}
								} else {
									// Every other selector only ever pauses here, whatever
									// mMpStatus holds; resuming those sources goes through play().
									mMcuController.pause();
								}
							}
						}
					});
				}
			}
		}
		
        MyLog.i(false, TAG, "pause end");
		return false;
	}

	/**
	 * 再生を停止する
	 * 
	 */
	@Override
	public boolean stop() {
		
		MyLog.i(false, TAG, "stop start");
        
        // 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				// While recording, stop is refused with OK_NOTIFY_RECORDING_WILL_STOP instead of
				// the plain recording code; stopRecording is the path that stops regardless.
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING_WILL_STOP.ordinal());
			}
			else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			}
			else {
			
				// Stop is sent directly: no retransmit mode setup and no wait dialog, unlike play
				// and pause.
				mMcuController.stop();
			}
		}
        
        MyLog.i(false, TAG, "stop end");
		return false;
	}
    
	/**
	 * 再生を停止する(録音用)
	 * 
	 */
    public void stopRecording() {
        
        // Skips the busy, recording and deleting checks, so the controller is told to stop even
        // while it records.
        if (mMcuController != null) {
        	mMcuController.stop();
        }
    }

	/**
	 * 再生位置をセットする
	 * 
	 */	
	@Override
	public boolean seek(long position) {
		
		MyLog.i(false, TAG, "seek start[" + position + "]");

    	// 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			} else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			} else
			if (mMcuController.getSelector() == McuSelector.DUMMY) {
	        	// Only DUMMY sources seek, and they do it on the AllPlay zone; for every other
	        	// selector the position is ignored.
	        	String zoneId = mDevice.getId();
	        	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
	        	if (zone != null) {
	            	// The long position is narrowed to int, so values outside the int range wrap
	            	// rather than clamp.
	            	int pos = (int) position;
	        		com.qualcomm.qce.allplay.controllersdk.Error error = zone.setPlayerPosition(pos);
	        		// An INVALID_OBJECT result is retried once with the same position; the result
	        		// of the second attempt is not checked.
	        		if (error == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
	        			zone.setPlayerPosition(pos);
	        		}
	        	}
	        }
		}
        
        MyLog.i(false, TAG, "seek end");
		return false;
	}
	
	/**
	 * 再生を次の曲に送る
	 * 
	 */
	public void next() {
		MyLog.i(false, TAG, "next start");
        
    	// 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			} else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			} else {
		    	// next and prev call the controller directly without setReTransmit, so no SetMode
		    	// command precedes a skip.
		    	if (mMcuController.getSelector() != McuSelector.DUMMY) {
					if (isSelectCurrentPlayer()) {
						mShowWaitDialog = true;
						mNotifyPlayback.sendShowWaitDialog();
					}
		    	}

		        mMcuController.skipForward();
			}
		}
        
        MyLog.i(false, TAG, "next end");
	}

	/**
	 * 再生を前の曲に送る
	 * 
	 */
	public void prev() {
		MyLog.i(false, TAG, "prev start");
		
    	// 処理中チェック
		if (mMcuController != null && !mMcuController.isProcessingPlay()) {
			// 録音中チェック
			if (mMcuController.isRecording()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_RECORDING.ordinal());
			} else
			// 削除中チェック
			if (mMcuController.isDeleting()) {
				mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_DELETING.ordinal());
			} else {
		    	if (mMcuController.getSelector() != McuSelector.DUMMY) {
					if (isSelectCurrentPlayer()) {
						mShowWaitDialog = true;
						mNotifyPlayback.sendShowWaitDialog();
					}
		    	}

				mMcuController.skipReverse();
			}
		}
		
        MyLog.i(false, TAG, "prev end");
	}	
	
	/**
	 * 再生位置を取得する
	 * 
	 */	
	@Override
	public void getPosition() {
		if (mMcuController == null) {
			return;
		}	
		// Position is read from the zone only for DUMMY sources and only for the selected player;
		// other sources report nothing here.
		if (mMcuController.getSelector() != McuSelector.DUMMY) {
			return;
		}
		if (isSelectCurrentPlayer()) {
	    	String zoneId = mDevice.getId();
	    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
	    	if (zone != null) {
				long pos = 0;
				pos = zone.getPlayerPosition();
				// Negative zone positions are reported as 0, e.g. -1 becomes 0; the value is sent
				// with result code 0.
				if (pos < 0) {
					pos = 0;
				}
				mNotifyPlayback.sendGetPositionComplete(0, pos);
	    	}
		}
	}	

	/**
	 * 再生中かチェックする
	 * 
	 * @return 再生中はtrue、再生中以外はfalse
	 */
	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mMpStatus == 4) {
			isPlaying = true;
		}
		return isPlaying;
	}
	
	/**
	 * 一時停止中かチェックする
	 * 
	 * @return 一時停止中はtrue、一時停止中以外はfalse
	 */
	@Override
	public boolean isPaused() {
		boolean isPaused = false;
		if (mMpStatus == 5) {
			isPaused = true;
		}
		return isPaused;
	}

	/**
	 * 再生中で再送できない状態かチェックする
	 * 
	 * @return 再送できない再生中はtrue、それ以外はfalse
	 */
	public boolean isPlayButCannotReTransmit() {

		// Code 8 comes from onChangedPlayState for RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT; isPlaying
		// reports false for it because it checks only 4.
		if (mMpStatus == 8) {
			return true;
		}
		return false;
	}
	
	/////////////////////////////////
	// volume
	/////////////////////////////////

    /**
     * volumeを取得する
     * 
     */ 
    public void getVolume() {
		// mDevice must already be set by initialize. The zone's volume, maximum and enabled flag
		// are reported together; with no zone the speaker is reported as unreachable.
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
		if (zone != null) {
			int volume = zone.getVolume();
			int volumeMax = zone.getMaxVolume();
			
			if (zone.isVolumeEnabled()) {
				mNotifyPlayback.sendVolumeChanged(0, true, volume, volumeMax, 1);
			} else {
				mNotifyPlayback.sendVolumeChanged(0, false, volume, volumeMax, 1);
			}
		} else {
			mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
		}
    }
    
    /**
     * volumeをセットする
     *  
     * @param volume volume
     */
    public void setVolume(int volume) {
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
    	if (zone != null) {
    		int volumeMax = zone.getMaxVolume();		

    		// The request is clamped into 0..max before sending; with a maximum of 100, 120
    		// becomes 100 and -5 becomes 0, and the clamped value is what gets reported.
    		if (volume < 0) {
    			volume = 0;
    		}
    		if (volume > volumeMax) {
    			volume = volumeMax;
    		}
    		
    		com.qualcomm.qce.allplay.controllersdk.Error ret = zone.setVolume(volume);
    		// Any result other than NONE is reported as the speaker being unreachable, and no
    		// volume change is sent.
    		if (ret != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
    			mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
            } else {
        		mNotifyPlayback.sendVolumeChanged(0, false, volume, volumeMax, 1);
        	}
      	} else {
			mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
    	}
    }
    
	/**
	 * volumeの最大値を取得する
	 */
	public int getVolumeMax() {
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
    	if (zone != null) {
    		return zone.getMaxVolume();
		}
    	// 100 is returned as a fallback maximum when this device has no zone.
    	return 100;
	}
	
    /**
     * volumeをセットする
     * 
     * @param playerId Player id
     * @param volume volume
     */
    public void setVolume(String playerId, int volume) {
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
    	if (zone != null) {
    		List<Player> players = zone.getPlayers();
    		// Only the zone member whose id equals playerId is changed, clamped to that player's
    		// own maximum; playerId must not be null, and with no match nothing is set or
    		// reported.
    		if (players != null) {
    			for (Player player : players) {
    				if (playerId.equals(player.getID())) {
    					int playerMaxVolume = player.getMaxVolume();
    					if (volume < 0) {
    						volume = 0;
    					} else if (volume > playerMaxVolume) {
    						volume = playerMaxVolume;
    					}
    					player.setVolume(volume);
    					mNotifyPlayback.sendVolumeChanged(0, false, volume, playerMaxVolume, 1);
    					break;
    				}
    			}
    		}
    	} else {
			mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
    	}
    }
    
	/**
	 * 再生のコントロール(再生)が可能かチェックする
	 * 
	 * @return 可能な場合はtrue、不可能な場合はfalse
	 */
	public boolean hasPlayControl() {
        // These capability checks return false without a controller and otherwise ask it, so
        // controls stay disabled until a selection has built one.
        if (mMcuController == null) {
        	return false;
        }
        return mMcuController.hasPlayControl();
    }
	
	/**
	 * 再生のコントロール(停止)が可能かチェックする
	 * 
	 * @return 可能な場合はtrue、不可能な場合はfalse
	 */    
	public boolean hasStopControl() {
        if (mMcuController == null) {
        	return false;
        }
        return mMcuController.hasStopControl();
    }
	
	/**
	 * 再生のコントロール(次の曲)が可能かチェックする
	 * 
	 * @return 可能な場合はtrue、不可能な場合はfalse
	 */	
	public boolean hasFSkipControl() {
        if (mMcuController == null) {
        	return false;
        }
        return mMcuController.hasFSkipControl();
    }
	
	/**
	 * 再生のコントロール(前の曲)が可能かチェックする
	 * 
	 * @return 可能な場合はtrue、不可能な場合はfalse
	 */	
	public boolean hasRSkipControl() {
        if (mMcuController == null) {
        	return false;
        }
        return mMcuController.hasRSkipControl();
    }
	
	/**
	 * 再送機能が使えるかチェックする
	 * 
	 * @return 使える場合はtrue、使えない場合はfalse
	 */
	public boolean hasRetransmitControl() {
        if (mMcuController == null) {
        	return false;
        }		
		return mMcuController.hasRetransmitControl();
	}
	
	/**
	 * 再生中のコンテントを取得する
	 * 
	 * @return コンテント
	 */
	public Content getCurrentContent() {
	    if (mMcuController != null) {
	        return mMcuController.getCurrentContent();
	    }
	    return null;
	}
	
    /**
     * 選択しているセレクタを取得する
     * 
     * @return セレクタ
     */
    public McuSelector getMcuSelector() {
        // May hold a selector that was requested but not yet confirmed by the device.
        return mSelector;
    }

    /**
     * セレクタのコントロールが可能かチェックする
     * 
     * @return 可能な場合はtrue、不可能な場合はfalse
     */    
	public boolean canSelectContent() {
        if (mMcuController == null) {
        	return false;
        }
        return mMcuController.canSelectContent();
    }
	
	/**
     * 再生コントローラを解放する
	 */
	public void releaseMcuController() {
        if (mMcuController != null) {
            mMcuController.removeMcuControllerListener(mMcuControllerListener);
           	mMcuController.release();
            mMcuController = null;
        }
        // Clearing mPlayerId makes the wrapper listener ignore this device until setSelector sets
        // the id again.
        mPlayerId = "";
	}
	
    /**
     * コンテントリストを取得する
     * 
     * @return コンテントリスト
     */
    public ArrayList<ArrayList<McuContent>> getMcuContentList() {
        // Without a controller a new empty outer list is returned, so callers must check isEmpty
        // before get(0); with one, the controller's list is returned as is.
        ArrayList<ArrayList<McuContent>> list = new ArrayList<ArrayList<McuContent>>();
        
        if (mMcuController != null) {
            list = this.mMcuController.getContentList();
	    }
	    return list;
    }
	
	/**
	 * リトランスミッションの設定を行う
	 * 
	 * @param playerId  Player id
	 * @param mode Mcuモード
	 */
	private void setRetransmitMode(String playerId, McuMode mode) {
		// Empty ids are ignored. The reply goes to mResSetModeStatus2, which reports nothing, so
		// this mode change is silent, unlike setMode.
		if (TextUtils.isEmpty(playerId)) {
			return;
		}
		
		McuWrapperManager.getInstance().sendCommand(new SetModeCommand(playerId, mResSetModeStatus2, mode.getValue()));
	}

	/**
	 * リトランスミッションの設定を行い、再送設定が安定するまで待つ
	 * 
	 * @param task 再送設定が安定するまで待った後に実行する処理
	 */
	private void setReTransmit(final Runnable task) {
		// Depends on mDevice being set; the zone is looked up by the device id.
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
		
		// zoneがない場合、スレーブプレイヤがない場合、再送非搭載およびネットワークラジオの場合、Modeのセットをはしょる
		if (zone != null && zone.getSlavePlayers().size() > 0 && mSelector != McuSelector.DUMMY && mSelector != McuSelector.NETWORK) {
			McuWrapperManager.getInstance().sendCommand(new SetModeCommand(zoneId, new Command.CommandListener<Integer>() {
				
				@Override
				public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
					new Thread(task).start();
				}
			}, McuMode.RE_TRANSMIT.getValue()));
		} else {
			task.run();
		}
	}

	/**
	 * リトランスミッションをNORMALに戻す
	 */
	public void setNormalMode() {
		// Restores NORMAL mode silently through setRetransmitMode; nothing happens when the device
		// has no zone.
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
		if (zone != null) {
			setRetransmitMode(zoneId, McuMode.NORMAL);
		}
	}
	
	/**
	 * リトランスミッションを設定する
	 * 
	 * @param enabled リトランスミッションにするか否か
	 */
	public void setRetransmitMode(boolean enabled) {
		if (mDevice != null) {
			String zoneId = mDevice.getId();
			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
			if (zone != null) {
				if (enabled) {
					// When enabled but the zone has no slaves or the selector is DUMMY or NETWORK,
					// nothing is sent, unlike the no-argument version, which falls back to NORMAL.
					if (zone.getSlavePlayers().size() != 0 && mSelector != McuSelector.DUMMY && mSelector != McuSelector.NETWORK) {
						setRetransmitMode(zoneId, McuMode.RE_TRANSMIT);
					}
				} else {
					setRetransmitMode(zoneId, McuMode.NORMAL);
				}
			}
		}
	}

	/**
	 * リトランスミッションを設定する
	 */
	public void setRetransmitMode() {
		String zoneId = mDevice.getId();
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
		if (zone != null) {
			// Uses the same rule as setReTransmit and onSetSelector: RE_TRANSMIT when there are
			// slaves and the source is neither DUMMY nor NETWORK, NORMAL otherwise.
			if (zone.getSlavePlayers().size() != 0 && mSelector != McuSelector.DUMMY && mSelector != McuSelector.NETWORK) {
				setRetransmitMode(zoneId, McuMode.RE_TRANSMIT);
			} else {
				setRetransmitMode(zoneId, McuMode.NORMAL);
			}
		}
	}
	
	/**
	 * Mcuモードの設定を行う
	 * 
	 * @param playerId  Player id
	 * @param mode Mcuモード
	 */	
	private void setMode(String playerId, McuMode mode) {
		if (TextUtils.isEmpty(playerId)) {
			return;
		}
		// Unlike setRetransmitMode, the reply goes to mResSetModeStatus, which reports the end of
		// a selection through sendSelectMcuDevice; this is the last command of the selector chain.
		McuWrapperManager.getInstance().sendCommand(new SetModeCommand(playerId, mResSetModeStatus, mode.getValue()));
	}


	/**
	 * CDDBAlbumを選択
	 * 
	 */	
	public void SelectCDDBAlbum(int index)
	{
		// Selects album index in GnSDKManager, then copies that album's track title, album, artist
		// and artwork onto the current content list by position: track i fills content i.
		GnSDKManager gnSDKManager = GnSDKManager.getInstance(mContext);
		gnSDKManager.selectCDDBAlbum(index);
		
		ArrayList<McuContent> list = getMcuContentList().get(0);
		if (list == null) {
			return;
		}
		McuContent content;

		List<Content> cddbs = gnSDKManager.getCDDBTrackList();

		for (int i = 0; i < list.size(); i++) {
			content = list.get(i);
			// An empty track list ends the copy without sending a content change.
			if (cddbs.size() == 0) {
				return;
			}
			Content cddb = cddbs.get(i);
			content.setTitle(cddb.getTitle());
			content.setAlbum(cddb.getAlbum());
			content.setArtist(cddb.getArtist());
			content.setArtworkUri(cddb.getArtworkUri());
			content.setArtworkUriForList(cddb.getArtworkUriForList());
		}
		if (isSelectCurrentPlayer()) {
			// Sent for the selected player only; the single-album branch of mResCddaInfoStatus
			// sends the same notification after its copy.
			mNotifyPlayback.sendContentInfoChanged(0, 99);
		}

	}

	/**
	 * CDDBAlbumを解放する
	 * 
	 */		
	public void CDDBAlbumInfRelease()
	{
		GnSDKManager.getInstance(mContext).release();
	}

    /**
     * 再生コントローラを生成する
     * 
     * @param playerId Player id
     * @param selectorValue セレクタのvalue値
     * @param mediaValue MCUメディア種別のvalue値
     * @param folderNumber フォルダ番号
     * @param fileNumber ファイル番号
     * @param presetNo プリセット番号
     * @param freqList プリセットのリスト
     */
    private void makeMcuController(String playerId, int selectorValue, int mediaValue, int folderNumber, int fileNumber, int presetNo, ArrayList<Integer> freqList) {
        MyLog.i(false, TAG, "makeMcuController start");
        // Media is decoded only for CD, USB and MEMORY; every other selector uses OTHERS. The
        // controller type depends on mSelector, which callers set beforehand, together with this
        // media.
        if (mSelector == McuSelector.CD || mSelector == McuSelector.USB || mSelector == McuSelector.MEMORY) {
        	mMedia = McuMedia.getMcuMedia(mediaValue, mSelector);
        }
        else {
        	mMedia = McuMedia.OTHERS;
        }
        
        // The old controller is detached and released before the new one is created, so only one
        // controller is listened to at a time.
        if (mMcuController != null) {
            mMcuController.removeMcuControllerListener(mMcuControllerListener);
            mMcuController.release();
            mMcuController = null;
        }
        // Play state is reset so isPlaying and isPaused report false until the new source reports.
        mMpStatus = 0;
        
        // When this returns null none of the steps below run: the connected flag is not set, no
        // result is reported, and a pending selector timeout stays scheduled.
        mMcuController = createMcuController(playerId, mSelector, mMedia);
        
        if (mMcuController != null) {
            // Callers without TOC data pass -1 for folder, file and preset and a null frequency
            // list.
            mMcuController.initialize(mContext, mDevice, folderNumber, fileNumber, presetNo, freqList);
            ((McuDevice) mDevice).setCurrentMcuSelector(mSelector);
            
    		// A DUMMY source plays through the AllPlay zone, so its repeat, shuffle and play state
    		// are seeded from the zone playlist; e.g. LoopMode.ONE, SHUFFLE and PLAYING give mRt
    		// ONE, mRs ON and mMpStatus 4, and any state other than PLAYING gives 6.
    		if (mSelector == McuSelector.DUMMY) {
    			String zoneId = mDevice.getId();
    	    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
    	    	if (zone != null) {
    	    		LoopMode loopMode = zone.getPlaylist().getLoopMode();
    	    		ShuffleMode shuffleMode = zone.getPlaylist().getShuffleMode();
    	    		
    	    		mRt = Queue.RepeatType.NONE;
    	    		if (loopMode == LoopMode.ALL) {
   	    				mRt = Queue.RepeatType.ALL;
    	    		}
    	    		else
    	    		if (loopMode == LoopMode.ONE) {
    	   	    		mRt = Queue.RepeatType.ONE;
    	    		}
    	    		mRs = Queue.RandomSwitch.OFF;
    	    		if (shuffleMode == ShuffleMode.SHUFFLE) {
    	   	    		mRs = Queue.RandomSwitch.ON;
    	    		}
    	    		
                    com.qualcomm.qce.allplay.controllersdk.PlayerState playerState = zone.getPlayerState();
    	    		mMpStatus = 6;
    	    		if (playerState == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
    	    			mMpStatus = 4;
    	    		} 
    	    	}
    		}
            
            // Marks the device connected; a running reconnect poll stops itself on its next tick.
            setIsConnected(true);
            this.mMcuController.addMcuControllerListener(mMcuControllerListener);
            
            // A selection started by setSelector reports through resultSetSelector and
            // onSetSelector, which goes on to set the mode; a change the device started, or any
            // build outside a selection, reports through resultChangedController.
            if (mIsChangingController == false && this.mIsProcessSelector == true) {
	            if (this.mIsProcessSelector) {
		            MyLog.i(false, TAG, "call resultSetSelector");
	            	resultSetSelector(McuError.SUCCESS, playerId);
	            }
            }
            else {
                MyLog.i(false, TAG, "call resultChangedController");
            	resultChangedController(McuError.SUCCESS, mMcuController);
            }
            // Cleared after reporting, so a later TOC failure is reported as a selection failure
            // unless a new change is flagged.
            mIsChangingController = false;
            MyLog.i(false, TAG, "makeMcuController end");
        }
    }

    /**
     * セレクタ種別からコントローラを生成する
     * 
     * @param selector セレクタ種別
     * @param media MCUメディア種別
     * @return コントローラ
     */
    private McuController createMcuController(String playerId, McuSelector selector, McuMedia media) {
        // Maps selector and media to a controller class. CD with NO_DISC shares CddaController
        // with CDDA, AM and FM share FmAmController, TV and AUX share AuxTvController, and NETWORK
        // uses PresetController. Any pair not listed, such as REAR_SURROUND or CD with a media
        // other than the four handled, returns null.
        if (selector == McuSelector.AM) {

            return new FmAmController(playerId, selector, media);

        } else if (selector == McuSelector.BLUETOOTH) {

            return new com.zennolor.avc.diga.musicstreaming.mcu.controller.BluetoothController(playerId, selector, media);

        } else if (selector == McuSelector.CD && media == McuMedia.CDDA) {

            return new CddaController(playerId, selector, media);

        } else if (selector == McuSelector.CD && media == McuMedia.CD_MP3) {

            return new UsbMp3Controller(playerId, selector, media);

        } else if (selector == McuSelector.CD && media == McuMedia.NO_DISC) {

            return new CddaController(playerId, selector, media);

        } else if (selector == McuSelector.CD && media == McuMedia.NO_PLAY) {

            return new NoMediaController(playerId, selector, media);

        } else if (selector == McuSelector.DAB) {

            return new DabController(playerId, selector, media);

        } else if (selector == McuSelector.FM) {

            return new FmAmController(playerId, selector, media);

        } else if (selector == McuSelector.USB && media == McuMedia.USB) {

            return new UsbMp3Controller(playerId, selector, media);

        } else if (selector == McuSelector.USB && media == McuMedia.I_POD) {

            return new IPodController(playerId, selector, media);

        } else if (selector == McuSelector.USB && media == McuMedia.NO_USB) {

            return new NoMediaController(playerId, selector, media);

        } else if (selector == McuSelector.USB && media == McuMedia.NOT_SUPPORTED) {

            return new NoMediaController(playerId, selector, media);

        } else if (selector == McuSelector.TV) {

            return new AuxTvController(playerId, selector, media);

        } else if (selector == McuSelector.AUX) {

            return new AuxTvController(playerId, selector, media);

        } else if (selector == McuSelector.NETWORK) {

            return new PresetController(playerId, selector, media);

        } else if (selector == McuSelector.BD_DVD) {

            return new BdDvdController(playerId, selector, media);

        } else if (selector == McuSelector.PC) {

            return new PcController(playerId, selector, media);

        } else if (selector == McuSelector.MEMORY && media == McuMedia.MEMORY) {

            return new MemoryController(playerId, selector, media);

        } else if (selector == McuSelector.DUMMY) {
            
            return new DummyController(playerId, selector, media);
        }
        return null;
    }

    /**
     * Selectorのコマンド結果を通知する
     * 
     * @param error McuError
     */
    private void resultSetSelector(McuError error, String playerId) {
		MyLog.i(false, TAG, "resultSetSelector start");
    	// The failure flag is cleared and the timeout cancelled before reporting, so no timeout
    	// follows a reported result.
    	mFailSelectorChange = false;
    	if (timerSelectorChangeTimeout != null) {
        	timerSelectorChangeTimeout.cancel();
        	timerSelectorChangeTimeout.purge();
        	timerSelectorChangeTimeout = null;
    	}
    	// With this flag false, a SelectorChangeTimeout that is already running does nothing.
    	mSelectorChangeTimeoutProc = false;
		
    	if (mFailSelectorChange == false || error == McuError.SUCCESS) {
    		onSetSelector(error, playerId);
    	}
		MyLog.i(false, TAG, "resultSetSelector end");
    }
    
    /**
     * Controllerの変更開始を通知する
     * 
     * @param mcuSelector selector
     */
    private void resultChangingController(McuSelector mcuSelector) {
		MyLog.i(false, TAG, "resultChangingController start[" + mcuSelector + "]");
    	// A device-started controller change restarts the one-minute timeout and, for the selected
    	// player only, tells the UI the selector value being switched to.
    	mFailSelectorChange = false;
    	if (timerSelectorChangeTimeout != null) {
    		timerSelectorChangeTimeout.cancel();
    		timerSelectorChangeTimeout.purge();
    		timerSelectorChangeTimeout = null;
    	}
		timerSelectorChangeTimeout = new Timer(false);
		timerSelectorChangeTimeout.schedule(new SelectorChangeTimeout(), sSelectorChangeTimeout);

		if (isSelectCurrentPlayer()) {
			mNotifyPlayback.sendChangingController(mcuSelector.getValue());    		
    	}
		
		MyLog.i(false, TAG, "resultChangingController end");
    }
    
    /**
     * Controllerのコマンド結果を通知する
     * 
     * @param error McuError
     * @param controller McuController
     */
    private void resultChangedController(McuError error, McuController controller) {
		MyLog.i(false, TAG, "resultChangedController start[" + error + "]");
    	// Ends a device-started change: the timeout is cancelled and the selected player's UI gets
    	// OK or NG.
    	if (timerSelectorChangeTimeout != null) {
    		timerSelectorChangeTimeout.cancel();
    		timerSelectorChangeTimeout.purge();
    		timerSelectorChangeTimeout = null;
    	}
    	mSelectorChangeTimeoutProc = false;
    	
		if (isSelectCurrentPlayer()) {
    		if (error == McuError.SUCCESS) {
        			mNotifyPlayback.sendChangedController(PlaybackError.OK.ordinal());
    		} else {
   				mNotifyPlayback.sendChangedController(PlaybackError.NG.ordinal());
    		}
    	}
		MyLog.i(false, TAG, "resultChangedController end");
    }
	
	/**
	 * Fires once, 60 seconds after it is scheduled, on the Timer's own thread. It acts only while
	 * mSelectorChangeTimeoutProc is true; apart from its initial value, setSelector is the only
	 * place that sets it true, and resultSetSelector and resultChangedController clear it.
	 */
	private class SelectorChangeTimeout extends TimerTask {

		@Override
		public void run() {
			MyLog.i(false, TAG,  "SelectorChangeTimeout start[" + mSelectorChangeTimeoutProc + "]");

			if (mSelectorChangeTimeoutProc) {
		    	// Setting the failure flag makes the notification, SetSelector and TOC handlers
		    	// drop input until a later result or setSelector clears it.
		    	mFailSelectorChange = true;
		    	
		        if (mMcuController != null) {
		            mMcuController.removeMcuControllerListener(mMcuControllerListener);
		           	mMcuController.release();
		            mMcuController = null;
		        }
		        timerSelectorChangeTimeout = null;
				// Asks for the device's status again; mResLatestStatus, seeing the failure flag,
				// either retries the switch or restores the backup selector and reports
				// SELECTOR_CHANGE_TIMEOUT_ERROR.
				McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(mPlayerId, mResLatestStatus));				
			}
			MyLog.i(false, TAG, "SelectorChangeTimeout end");
		}
	}
	
	/**
	 * Selectorのコマンド結果を通知する
	 * 
	 * @param error McuError
	 * @param playerId Player id
	 */
	private void onSetSelector(McuError error, String playerId) {
		// Reports only for this device. setSelector calls it with an empty id, which matches only
		// when the device id itself is empty, giving a failure report of 1.
		if (mDevice.getId().equals(playerId)) {
			if (error == McuError.SUCCESS) {
	    		Zone zone = AllPlayMcuDeviceManager.getInstance().getZoneFromPlayerId(playerId);
	    		if (zone != null) {
	        		MyLog.i(false, TAG, "onSetSelector Selector : " + mSelector);
	        		MyLog.i(false, TAG, "onSetSelector mPresetNumber : " + mPresetNumber);
	    			// The zone is stopped for every new source except NETWORK with a nonzero
	    			// preset; e.g. NETWORK on preset 3 keeps playing, while NETWORK on preset 0 or
	    			// a CD source is stopped.
	    			if (mSelector != McuSelector.NETWORK || mPresetNumber == 0) {
	    				zone.stop();
	    			}
	    			// The mode chosen here is the last step; its reply in mResSetModeStatus sends
	    			// 0 or 1 through sendSelectMcuDevice.
	    			if (zone.getSlavePlayers().size() != 0 && mSelector != McuSelector.DUMMY && mSelector != McuSelector.NETWORK) {
		    			setMode(playerId, McuMode.RE_TRANSMIT);
	    			} else {
	    				setMode(playerId, McuMode.NORMAL);
	    			}
		    	} else {
		    		// Without the speaker's zone no mode is set: the selection fails here.
		    		mNotifyPlayback.sendSelectMcuDevice(1, mDevice);
		    	}
			} else if (error == McuError.RECORDING) {
				// Recording has its own notify code; every other failure, including network errors
				// and timeouts, is reported as 1.
				mNotifyPlayback.sendSelectMcuDevice(PlaybackError.OK_NOTIFY_RECORDING.ordinal(), mDevice);
			} else {
				mNotifyPlayback.sendSelectMcuDevice(1, mDevice);
			}
		}
	}
    
    /**
     * 現在と同一セレクタか否か
     * 
     * @param selectorValue セレクタのValue値
     * @return 現在と同一セレクタ場合はtrue、違う場合はfalse
     */
    private boolean isSameSelector(int selectorValue) {
    	// Maps the raw value and compares it with mSelector; the TOC handlers use this to reject
    	// replies for another source.
    	McuSelector mcuSelector = McuSelector.getMcuSelector(selectorValue);
    	return (mSelector == mcuSelector);
    }
    
    /**
     * TocInfo要求可能セレクタか否か
     * 
     * @param selector McuSelector
     * @return TocInfo要求可能セレクタの場合はtrue、違う場合はfalse
     */
    private boolean canGetTocInfo(McuSelector selector) {
    	// These selectors get a GetTocInfo round trip so their controller starts with folder,
    	// track, preset and frequency data; every other selector, DUMMY included, is built at once
    	// with -1 positions.
    	if (selector == McuSelector.CD
    			|| selector == McuSelector.USB
	    			|| selector == McuSelector.FM
	    			|| selector == McuSelector.AM
	    			|| selector == McuSelector.DAB
	    			|| selector == McuSelector.MEMORY
	    			|| selector == McuSelector.NETWORK) {
    		return true;
    	}
    	return false;
    }
    
  	/**
	 * セレクタを設定し、セレクタ変更を開始する
	 * 
	 * @param selector セレクタ種別
	 */
	private void setSelector(String playerId, McuSelector selector) {
		MyLog.i(false, TAG, "setSelector start[" + selector + "]");

		// An empty id skips the whole chain and reports failure through onSetSelector.
		if (!TextUtils.isEmpty(playerId)) {
    		if (timerSelectorChangeTimeout != null) {
    			timerSelectorChangeTimeout.cancel();
    			timerSelectorChangeTimeout.purge();
    			timerSelectorChangeTimeout = null;
    		}

    		mFailSelectorChange = false;
    		mIsChangingController = false;
    		// Arms the timeout; the flag set just before lets SelectorChangeTimeout act if no
    		// result arrives within a minute.
    		mSelectorChangeTimeoutProc = true;
    		timerSelectorChangeTimeout = new Timer(false);
			timerSelectorChangeTimeout.schedule(new SelectorChangeTimeout(), sSelectorChangeTimeout);
			
			
    		mPlayerId = playerId;

    		// The previous selector is kept so recording, failure or timeout can put it back.
    		mSelectorBackup = mSelector;
    		mSelector = selector;
    		// mIsProcessSelector routes makeMcuController's report to resultSetSelector;
    		// mSetSelector makes the next LatestStatus reply send SetSelectorCommand.
    		mIsProcessSelector = true;
    		mSetSelector = true;
    		
            // First step of the chain; mResLatestStatus continues it.
            McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(playerId, mResLatestStatus));
            MyLog.i(false, TAG, "setSelector step .");
		} else {
			onSetSelector(McuError.FAIL, "");
		}
        MyLog.i(false, TAG, "setSelector end");
    }
    
  	/**
  	 * ランダム再生の設定の設定状態を取得する
  	 */
  	public Queue.RandomSwitch getRandom() {

  		if (mMcuController != null) {
  			// Random and repeat modes are tracked only for DUMMY sources; other sources read as
  			// OFF and NONE.
  			if (mMcuController.getSelector() == McuSelector.DUMMY) {
  	  	    	return mRs;
  			}
  		}
  		
  		return Queue.RandomSwitch.OFF;
  	}
  	
  	/**
  	 * リピートタイプを取得する
  	 */
  	public Queue.RepeatType getRepeat() {

  		if (mMcuController != null) {
  			if (mMcuController.getSelector() == McuSelector.DUMMY) {
  				return mRt;
  			}
  		}

  		return Queue.RepeatType.NONE;
  	}
  	
    /**
     * ランダム再生の設定をトグルで変更する
     */  
  	public void nextRandom() {	
  	    
 		if (mMcuController != null) {
  			if (mMcuController.getSelector() == McuSelector.DUMMY) {
  				// The local switch flips first and is pushed to the zone only when the zone's
  				// current mode differs. With an empty zone id the new value stays local.
  				if (mRs == Queue.RandomSwitch.OFF) {
  					mRs = Queue.RandomSwitch.ON;
  				} else {
  					mRs = Queue.RandomSwitch.OFF;
  				}
  				
  				String zoneId = mDevice.getId();
  				if (TextUtils.isEmpty(zoneId)) {
  					return;
  				}

  				Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
  				if (zone != null) {
  					ShuffleMode shuffleMode = ShuffleMode.LINEAR;
  					if (mRs == Queue.RandomSwitch.ON) {
  						shuffleMode = ShuffleMode.SHUFFLE;
  					} 
  					
  	        		if (zone.getPlaylist().getShuffleMode() != shuffleMode) {
  	        			zone.getPlaylist().setShuffleMode(shuffleMode);
  	        		}
  	        	}
  			}
  		}
  		
  	}
  	
    /**
     * リピートタイプを順に変更する
     */  
  	public void nextRepeatType() {	
  		
  		if (mMcuController != null) {
  			if (mMcuController.getSelector() == McuSelector.DUMMY) {
  		    	// Cycles NONE to ALL to ONE to NONE; when isSpotifyJack reports true, ALL goes
  		    	// straight back to NONE, so ONE is skipped for that content.
  		    	if (mRt == Queue.RepeatType.NONE) {
  		    		mRt = Queue.RepeatType.ALL;
  		    	} else
  		    	if (mRt == Queue.RepeatType.ALL) {
  		    		if (isSpotifyJack()) {
  			    		mRt = Queue.RepeatType.NONE;
  		    		} else {
  		    			mRt = Queue.RepeatType.ONE;
  		    		}
  		    	} else {
  		    		mRt = Queue.RepeatType.NONE;
  		    	}
  		    	
  		    	String zoneId = mDevice.getId();
  		    	if (TextUtils.isEmpty(zoneId)) {
  		    		return;
  		    	}
  		    	
  		    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
  		    	if (zone != null) {
  		    		LoopMode loopmode = LoopMode.NONE;
  		    		if (mRt == Queue.RepeatType.ALL) {
  		    			loopmode = LoopMode.ALL;
  		    		} else
  		    		if (mRt == Queue.RepeatType.ONE) {
  		    			loopmode = LoopMode.ONE;
  		    		}
  		    		
  		    		// The zone is written only when its loop mode differs, e.g. mRt ALL against a
  		    		// zone already on ALL sends nothing.
  		    		if (zone.getPlaylist().getLoopMode() != loopmode) {
  		    			zone.getPlaylist().setLoopMode(loopmode);
  		    		}
  		    	}
  			}
  		}
  		
  	}

  	/**
  	 * 自プレイヤは通知しないかチェックする
  	 */  
    private boolean notificationOthers(Zone zone) {
    	// Returns true, meaning ignore the event, unless the zone's id equals this device's id; an
    	// empty or unknown zone id is also ignored.
    	String playerId = mDevice.getId();
    	String zoneId = AllPlayMcuDeviceManager.getInstance().getIDFromZone(zone);

    	if (TextUtils.isEmpty(zoneId)) {
        	return true;
    	}
    	

    	if (playerId.equals(zoneId)) {
        	return false;
    	}
    	
    	return true;
    }
  	
	/**
  	 * CheckTimerを開始する(McuPlayer用)
  	 */    
    private void startCheckMcuConnected() {

    	// The null check keeps a single poll running. The first tick runs immediately and then
    	// every 2000 ms until stopCheckMcuConnected.
    	if (mTimerCheckMcuConnected == null) {
    		mTimerCheckMcuConnected = new Timer();
    		mTimerCheckMcuConnected.schedule(new CheckMcuConnected(), 0, 2000);
    	}
    }

	/**
  	 * CheckTimerを停止する(McuPlayer用)
  	 */    
    private void stopCheckMcuConnected() {

    	if (mTimerCheckMcuConnected != null) {
    		mTimerCheckMcuConnected.cancel();
    		mTimerCheckMcuConnected.purge();
    		mTimerCheckMcuConnected = null;
    	}
    }

	/**
  	 * McuPlayerの再接続処理実行をする
  	 */    
    private class CheckMcuConnected extends TimerTask{

		@Override
		public void run() {
			// While disconnected, one GetFunction probe is sent per tick only when no probe is
			// pending and the player has a zone; once connected, the poll stops itself.
			if (mIsConnected == false) {
		    	if (mCheckMcuConnected == false) {
			    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZoneFromPlayerId(mPlayerId);
			    	if (zone != null) {
			    		// Marks a probe in flight so later ticks send nothing until its reply
			    		// clears the flag, whatever error that reply carries.
			    		mCheckMcuConnected = true;
			            McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(mPlayerId, new Command.CommandListener<GetFunctionStatus>() {

							@Override
							public void onCommandListener(String playerId,
									McuWrapperManager.McuControlError error, GetFunctionStatus status) {
								mCheckMcuConnected = false;
								if (error == McuWrapperManager.McuControlError.NONE) {
									// A successful probe stops polling and then reads the latest
									// status: power-off status 9 or a failed read runs the
									// power-off sequence, and anything else re-syncs the selector.
									setIsConnected(true);
									stopCheckMcuConnected();
									McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(mPlayerId, new Command.CommandListener<LatestStatus>() {

										@Override
										public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus latestStatus) {
											if (error == McuWrapperManager.McuControlError.NONE) {
												int playbackStatus = latestStatus.getStatus();
												// 電源Off
									            if (playbackStatus == 9) {
							        	            runPoweroffSequence();
									            } else {
												    runAutoSelectorSwitchSequence(mPlayerId, latestStatus);						            	
									            }
											} else {
												runPoweroffSequence();
											}
										}
									}));
								}
							}
			            		
			            }));
			    	}
		    	}
			} else {
				mCheckMcuConnected = false;
				stopCheckMcuConnected();
			}
		}
    }
    
 	/**
  	 * AutoSelectorSwitchを実行する
  	 */
    private void runAutoSelectorSwitchSequence(String playerId, LatestStatus latestStatus) {
		// Brings local state back in line with the device after a reconnect. It follows the same
		// rules as onNotifyLatestStatus but has no Ixdavan cleanup and no per-model delay.
		MyLog.i(false, TAG, "runAutoSelectorSwitchSequence start");

    	McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());

	    MyLog.i(false, TAG,  "mSelector[" + mSelector + "]: selector[" + selector + "]");

		// Same selector: NETWORK moves to DUMMY when the preset is 0 while the zone is playing,
		// and other selectors flag a controller change when the media differs.
		if (mSelector == selector) {
    		if (mSelector == McuSelector.NETWORK) {
    			mNotifyPresetNo = latestStatus.getPresetNumber();
    			
    			boolean isPlaying = false;
    			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playerId);
    			if (zone != null && zone.getPlayerState() == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
    				isPlaying = true;
    			}
    			
    			// Preset 0 with the zone playing is taken as playback outside the presets, so the
    			// player moves to DUMMY and builds its controller at once, since DUMMY needs no
    			// TOC.
    			if (mNotifyPresetNo == 0 && isPlaying) {
    				mSelector = McuSelector.DUMMY;
    				mIsChangingController = true;
    				resultChangingController(mSelector);
		
    				if (canGetTocInfo(mSelector) == false) {
						makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
	    			}
	    		}
			} else
			if (mSelector == McuSelector.MEMORY) {
    			mNotifyPresetNo = latestStatus.getPresetNumber();
        
    			McuMedia media = McuMedia.getMcuMedia(latestStatus.getMedia(), mSelector);
    			// For MEMORY the final block below sends no TOC request, so this only flags the
    			// change and notifies the UI.
    			if (mMedia != media) {
    				mMedia = media;
    				mIsChangingController = true;
    				resultChangingController(mSelector);
    			}
			} else {
	    		McuMedia media = McuMedia.getMcuMedia(latestStatus.getMedia(), mSelector);
	    		// E.g. a CD going from CDDA to CD_MP3 flags a change here; the final block then
	    		// requests TOC info, whose reply builds the new controller.
	    		if (mMedia != media) {
	    			mMedia = media;
	    			mIsChangingController = true;
	    			resultChangingController(mSelector);
	    		}			
			}
    	} else
    		
    	if (mSelector != selector) {
    		boolean isPlaying = false;
    		
        	// NETWORK is accepted only when the device's selector list includes it and it is not
        	// playing outside the presets; otherwise the player becomes DUMMY. REAR_SURROUND is
        	// mapped to DUMMY.
        	if (selector == McuSelector.NETWORK) {
        		List<McuSelector> selectors = AllPlayMcuDeviceManager.getInstance().getSelectorList(mPlayerId);
        		if (selectors == null || selectors.size() == 0) {
            		selector = McuSelector.DUMMY;
        		} else {
            		boolean isExistSelector = false;
            		for (int i = 0; i < selectors.size(); i++) {
            			if (selectors.get(i) == McuSelector.NETWORK) {
            				isExistSelector = true;
            				break;
            			}
            		}
        			if (isExistSelector == false) {
        				selector = McuSelector.DUMMY;	
        			}
        			else {
            			mNotifyPresetNo = latestStatus.getPresetNumber();
            			
            			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playerId);
        	    			if (zone != null && zone.getPlayerState() == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
        	    			isPlaying = true;
        	    		}
        	    		
        				if (mNotifyPresetNo == 0 && isPlaying) {
        					selector = McuSelector.DUMMY;
        	    		}    				
        			}
        		}
        	}
        	else
        	if (selector == McuSelector.REAR_SURROUND) {
        		selector = McuSelector.DUMMY;
        	}
	    		
	    	// Nothing is done when both old and new selectors are DUMMY, e.g. mSelector DUMMY and
	    	// a reported REAR_SURROUND.
	    	if (mSelector != McuSelector.DUMMY || selector != McuSelector.DUMMY) {
	    		mSelector = selector;
	    		mIsChangingController = true;
				resultChangingController(mSelector);
				
			    // Non-TOC selectors are built now; NETWORK and MEMORY request TOC here, and the
			    // remaining TOC selectors get their request from the final block.
			    if (canGetTocInfo(mSelector) == false) {
					makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
			    } else
	    		if (mSelector == McuSelector.NETWORK || mSelector == McuSelector.MEMORY) {
			        McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));
			    }
	    	}
    	}
    				
    	// TOC読み込み中
    	if (latestStatus.getStatus() == 8) {
    		// During TOC reading (status 8) no TOC request is sent and the timeout is restarted
    		// for a full minute; a change notice goes to the UI only when no selection or change
    		// is already under way.
    		if (mIsProcessSelector == false && mIsChangingController == false) {
    			mIsChangingController = true;
    		    resultChangingController(mSelector);
    		}
	    	if (timerSelectorChangeTimeout != null) {
	    		timerSelectorChangeTimeout.cancel();
	    		timerSelectorChangeTimeout.purge();
	    		timerSelectorChangeTimeout = null;
	    	}
			timerSelectorChangeTimeout = new Timer(false);
			timerSelectorChangeTimeout.schedule(new SelectorChangeTimeout(), sSelectorChangeTimeout);
    	}
    	else {
    	        // Outside TOC reading, a pending change for CD, USB, FM, AM or DAB requests TOC
    	        // info; NETWORK and MEMORY already did so above.
    	        if (canGetTocInfo(mSelector)){
    	            if (mIsChangingController) {
    	                if (mSelector != McuSelector.NETWORK && mSelector != McuSelector.MEMORY) {
    	                    McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));
    	                }
    	            }
    	        }	        			
    	}
        MyLog.i(false, TAG, "runAutoSelectorSwitchSequence end");
    }
	
 	/**
  	 * PowerOffのシーケンス
  	 */
    private void runPoweroffSequence() {
        // Does nothing when no controller exists, so a repeated power-off report sends no second
        // notice. Clearing mPlayerId makes wrapper notifications for this device ignored until
        // setSelector runs again.
        if(mMcuController != null){
            MyLog.i(false, TAG, "@@ mMcuController != null @@@@@@@@@@@@@");
            mIsProcessSelector = false;
            mIsChangingController = false;
            mMcuController.removeMcuControllerListener(mMcuControllerListener);
            mMcuController.release();
            mMcuController = null;
            mPlayerId = "";
            mNotifyPlayback.sendError(PlaybackError.OK_NOTIFY_MCU_POWER_OFF.ordinal());
        }
    }
    
    /**
     * McuControllerListener
     */
    private final McuControllerListener mMcuControllerListener = new McuControllerListener() {
        
        @Override
        public void onSetFolderMusicPlay(McuErrorSetFolderMusicPlay result) {
			MyLog.i(false, TAG, "McuErrorSetFolderMusicPlay start[" + result + "]");
        	
        	// The wait-dialog flag is cleared in every case, but NETWORK dialogs are not dismissed
        	// here because play() closes them.
        	if (mShowWaitDialog) {
        		mShowWaitDialog = false;
        		if (isSelectCurrentPlayer() && mSelector != McuSelector.NETWORK) {
        			mNotifyPlayback.sendDismissWaitDialog();
        		}
        	}
        	
	        if (isSelectCurrentPlayer()) {
	        	// Only the four listed failures reach the UI, and only for the selected player;
	        	// other results are silent.
	        	if (result == McuErrorSetFolderMusicPlay.CANNOT_PLAY) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_MCU_CANNOT_PLAY.ordinal());
	        	} else
	        	if (result == McuErrorSetFolderMusicPlay.NO_MEMORY) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_MCU_NO_MEMORY.ordinal());
	        	} else
	        	if (result == McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_PROGRAM) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_MCU_CANNOT_PLAY_IN_PROGRAM.ordinal());
	        	} else
	        	if (result == McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_RANDOM) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_MCU_CANNOT_PLAY_IN_RANDOM.ordinal());
	        	}
	        }
			MyLog.i(false, TAG, "McuErrorSetFolderMusicPlay end");
        }
        
        @Override
        public void onSetControl(McuError result) {
			MyLog.i(false, TAG, "onSetControl start[" + result + "]");
        	// Only the dialog is closed; the result changes no state.
        	if (mShowWaitDialog) {
        		mShowWaitDialog = false;
        		if (isSelectCurrentPlayer()) {
        			mNotifyPlayback.sendDismissWaitDialog();
        		}
        	}
            switch (result) {
                case SUCCESS:
                    break;

                default:
                    break;
            }
			MyLog.i(false, TAG, "onSetControl end");
        }
        
        @Override
        public void onNotifyLatestStatus(int playbackStatus, int volume, int outputMode) {

			// Logged only; play state reaches this player through onChangedPlayState instead.
			MyLog.i(false, TAG, "onNotifyLatestStatus start");

            MyLog.i(false, TAG, "playBackStatus : " + playbackStatus);
            MyLog.i(false, TAG, "volume : " + volume);
            MyLog.i(false, TAG, "outputMode : " + outputMode);
            
			MyLog.i(false, TAG, "onNotifyLatestStatus end");
        }

        @Override
        public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo error, McuContent content) {
			MyLog.i(false, TAG, "onGetFolderMusicInfo start");
			MyLog.i(false, TAG, "onGetFolderMusicInfo end");
        }
        
        @Override
        public void onGetContentList(McuError error, ArrayList<McuContent> contentList) {
			MyLog.i(false, TAG, "onGetContentList start");
			MyLog.i(false, TAG, "onGetContentList end");
        }
        
        @Override
        public void onChangedPlayState(McuRetransPlayerState playerState) {
			MyLog.i(false, TAG, "onChangedPlayState start");

            // A null state is ignored and leaves any wait dialog open.
            if(playerState == null){
                return;
            }
            
        	if (mShowWaitDialog) {
        		mShowWaitDialog = false;
        		if (isSelectCurrentPlayer()) {
        			mNotifyPlayback.sendDismissWaitDialog();
        		}
        	}
        	// Maps the controller state to mMpStatus: RETRANS_PLAY 4, RETRANS_PAUSE 5,
        	// RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT 8, anything else 6. The selected player sends
        	// the code itself; others only send a background change. E.g. RETRANS_PAUSE gives 5,
        	// so isPaused is true and the next pause() sends play for DUMMY or NETWORK.
        	if (isSelectCurrentPlayer()) {
                if (playerState == McuRetransPlayerState.RETRANS_PLAY) {
                    mMpStatus = 4;
                    mNotifyPlayback.sendStateChanged(4);
                } else if (playerState == McuRetransPlayerState.RETRANS_PAUSE) {
                    mMpStatus = 5;
                    mNotifyPlayback.sendStateChanged(5);
                } else if (playerState == McuRetransPlayerState.RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT) {
                    mMpStatus = 8;
                    mNotifyPlayback.sendStateChanged(8);
                } else {
                    mMpStatus = 6;
                    mNotifyPlayback.sendStateChanged(6);
                }
        	} else {
                if (playerState == McuRetransPlayerState.RETRANS_PLAY) {
                    mMpStatus = 4;
                } else if (playerState == McuRetransPlayerState.RETRANS_PAUSE) {
                    mMpStatus = 5;
                } else if (playerState == McuRetransPlayerState.RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT) {
                    mMpStatus = 8;
                } else {
                    mMpStatus = 6;
                }

	            mNotifyPlayback.sendBgStateChanged();
        	}
        	
			MyLog.i(false, TAG, "onChangedPlayState end");
        }
        
        @Override
        public void onError(McuControllerError error) {
			MyLog.i(false, TAG, "onError start[" + error + "]");
        	if (mShowWaitDialog) {
        		mShowWaitDialog = false;
        		if (isSelectCurrentPlayer()) {
        			mNotifyPlayback.sendDismissWaitDialog();
        		}
        	}

	        if (isSelectCurrentPlayer()) {
	        	if (error == McuControllerError.ERR_PLAYED) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_PLAYED.ordinal());	        		
	        	} else
	        	if (error == McuControllerError.ERR_SPEAKER_CANNOT_CONNECT) {
	        		mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
	        	} else
	            if (error == McuControllerError.ERR_VOLUME) {
	                // A volume error is reported as the speaker being unreachable; errors not
	                // listed here are not reported.
	                mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
	            }
	        }
			MyLog.i(false, TAG, "onError end");
        }

        @Override
        public void onChangedContent(McuContent content) {
			MyLog.i(false, TAG, "onChangedContent start");
        	if (isSelectCurrentPlayer()) {
        		mNotifyPlayback.sendContentInfoChanged(0, 99);
        	}
			MyLog.i(false, TAG, "onChangedContent end");
        }
        
        @Override
        public void onSendIxdavanIconDialog() {
			MyLog.i(false, TAG, "onSendIxdavanIconDialog start");
        	// Ixdavan dialogs are forwarded whether or not this is the selected player.
        	mNotifyPlayback.sendIxdavanIconDialog();
			MyLog.i(false, TAG, "onSendIxdavanIconDialog end");
        }
        
        @Override
        public void onSendIxdavanAlbumListDialog(Object owner, List<Content> content) {
			MyLog.i(false, TAG, "onSendIxdavanAlbumListDialog start");
            mNotifyPlayback.sendIxdavanAlbumListDialog(owner, content);
			MyLog.i(false, TAG, "onSendIxdavanAlbumListDialog end");
        }
        
        @Override
        public void onDismissIxdavanAlbumListDialog()
        {
			MyLog.i(false, TAG, "onDismissIxdavanAlbumListDialog start");
        	mNotifyPlayback.sendDismissIxdavanAlbumListDialog();
			MyLog.i(false, TAG, "onDismissIxdavanAlbumListDialog end");
        }
    };
    
    
    private AllPlayMcuDeviceManager.McuPlayerManagerListener mMcuPlayerManagerListener = null;
    /**
     * One minute in milliseconds, used for every SelectorChangeTimeout schedule.
     */
    private static final int sSelectorChangeTimeout = 60 * 1000; //処理停止チェック（１分）
    /**
     * True while a change started by the device, not by setSelector, is in progress; TOC failures
     * and makeMcuController use it to choose resultChangedController over resultSetSelector.
     */
    private boolean mIsChangingController = false;
    /**
     * True from setSelector until the controller for the requested selector is built or the
     * request fails.
     */
    private boolean mIsProcessSelector = false;
    private Timer timerSelectorChangeTimeout = null;
    /**
     * Id whose wrapper notifications are accepted and to which commands are sent; empty after
     * releaseMcuController or power-off.
     */
    private String mPlayerId = "";
    /**
     * Gate for SelectorChangeTimeout; starts true and is cleared by the result methods.
     */
    private boolean mSelectorChangeTimeoutProc = true;
    /**
     * Set by the timeout; while true the wrapper listener and the TOC and SetSelector replies drop
     * their input, except a TOC reply allowed through by mReSelectorChange.
     */
    private boolean mFailSelectorChange = false;
    private Timer mTimerCheckMcuConnected;
    /**
     * True while a reconnect GetFunction probe awaits its reply.
     */
    private boolean mCheckMcuConnected;
    
    /**
     * Set by the LatestStatus reply when the device is already on the target selector and not
     * powered off; it tells a successful SetSelector reply to continue with TOC or the controller.
     * When false that reply goes no further and finishing the selection is left to the wrapper
     * listener.
     */
    private boolean mRunGetTocInfo = false;
    /**
     * True between setSelector and the LatestStatus reply that sends SetSelectorCommand.
     */
    private boolean mSetSelector = false;
    
    //電源Offモード
    private boolean mIsPowerOff = false;
    
    //前回通知されたステータス
    private LatestStatus mLastLatestStatus;
    //ネットワークラジオ用プリセット番号
    private int mNotifyPresetNo = 1;
    //ネットワークラジオ競合対応
    private int mPresetNumber = 0;
    
    /**
     * Random and repeat state mirror the zone playlist and are only read for DUMMY sources.
     */
    private Queue.RandomSwitch mRs = Queue.RandomSwitch.OFF; //ランダムリピート用
    private Queue.RepeatType mRt = Queue.RepeatType.NONE; //ランダムリピートタイプ
    
    private Timer mTimerCheckDummySelector = null;
    
    /**
     * volatile because UI calls, command callbacks, timer and worker threads all set and clear it;
     * it marks a wait dialog that the next result callback should close.
     */
    private volatile boolean mShowWaitDialog = false;
    
    /**
     * Returns true only when a previous status exists and the new one differs in volume alone,
     * with selector, output mode, media and status equal; the new status is stored either way.
     * E.g. volume 10 to 12 with nothing else changed gives true, the first status gives false, and
     * an identical repeat gives false.
     */
    private boolean isChangedOnlyVolume(LatestStatus latestStatus) {
    	if (latestStatus != null) {
			if (mLastLatestStatus != null) {
	    		if (mLastLatestStatus.getVolume() != latestStatus.getVolume()) {
					if (mLastLatestStatus.getSelector() == latestStatus.getSelector()) {
						if (mLastLatestStatus.getOutputMode() == latestStatus.getOutputMode()) {
							if (mLastLatestStatus.getMedia() == latestStatus.getMedia()) {
								if (mLastLatestStatus.getStatus() == latestStatus.getStatus()) {
									mLastLatestStatus = latestStatus;
									return true;
								}
							}
						}
					}
				}
			}
		}
		mLastLatestStatus = latestStatus;
		return false;
    }
    
    /*
     * IMcuWrapperNotifyListenerのセットアップ用
     */
    private void setMcuWrapperNotifyListener(){
        
        if(mIMcuWrapperNotifyListener != null){
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

			@Override
			public void onNotifyTocInfoChange(String playerId, int selector, int media) {
				MyLog.i(false, TAG, "onNotifyTocInfoChange:playerId:[" + playerId + "][" + mPlayerId + "]");
				// Notifications for other players, and all notifications while mPlayerId is empty,
				// are ignored.
				if (!playerId.equals(mPlayerId)) {
					MyLog.i(false, TAG, "onNotifyTocInfoChange[!playerId.equals(mPlayerId)]");
					return;
				}

			    MyLog.i(false, TAG, "onNotifyTocInfoChange:[" + selector + "]:[" + media + "][" + mSelector + "]");
			    
			    // TOC changes are ignored while powered off and after a timed-out selector change.
			    if(mIsPowerOff){
			        MyLog.i(false, TAG, "Power Off");
			        return;
			    }
		    	if (mFailSelectorChange) {
		    		MyLog.e(false, TAG, "onNotifyTocInfoChange mFailSelectorChange:" + mFailSelectorChange + "");
		    		return;
		    	}

		    	// The reply handler rebuilds the controller only if selector or media actually
		    	// changed.
		    	if (canGetTocInfo(mSelector)) {
			        McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatusFromNotifyTocInfo));		        				
		    	}
			}

            @Override
            public void onSetWirelessSpeaker(String playerId, int value) {}
            @Override
            public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode lrMode) {}
            @Override
            public void onNotifyLatestStatus(String playerId, LatestStatus latestStatus) {

				MyLog.i(false, TAG, "onNotifyLatestStatus:playerId:[" + playerId + "][" + mPlayerId + "]");
				if (!playerId.equals(mPlayerId)) {
					MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(mPlayerId)]");
					return;
				}
		    	if (latestStatus == null) {
		    		return;
		    	}
		    	// Volume-only changes stop here, before logging and before any selector logic.
		    	if (isChangedOnlyVolume(latestStatus) == true) {
		    		return;
		    	}
		    	MyLog.logMscStatus(false, TAG, latestStatus);
		    	
            	if (mFailSelectorChange) {
		    		MyLog.e(false, TAG, "onNotifyLatestStatus mFailSelectorChange:" + mFailSelectorChange + "");
		    		return;
            	}

                // 電源Off
                if(latestStatus.getStatus() == 9){
                    MyLog.i(false, TAG, "@@ PLAYBACKSTATUS_POWER_OFF @@@@@@@@@@@@@@@@@@@@");
                    // With a controller, power-off runs runPoweroffSequence and stops; without
                    // one, the status-9 check below returns after logging, so only this flag
                    // changes.
                    mIsPowerOff = true;
                    
                    if(mMcuController != null){
                        runPoweroffSequence();
                        return;
                    }
                }
        		
	    		MyLog.i(false, TAG, "onNotifyLatestStatus:mIsProcessSelector[" + mIsProcessSelector + "]");
                
                if(latestStatus.getStatus() == 9){
                    McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());
                    MyLog.i(false, TAG, "PLAYBACKSTATUS_POWER_OFF mSelector[" + mSelector + "]: selector[" + selector + "]");
                    return;
                }
	    		// While setSelector is in progress, the status only finishes the selection once
	    		// the device reports the target selector. For TOC selectors a TOC request is sent
	    		// only when coming back from power-off outside TOC reading; non-TOC selectors are
	    		// built here and the selection ends.
	    		if (mIsProcessSelector) {
                	mPresetNumber = latestStatus.getPresetNumber();
	    			McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());
			    	if (mSelector == selector) {
					    if (canGetTocInfo(mSelector)) {
			    			if (mIsPowerOff) {
			    				int status = latestStatus.getStatus();
			    				// TOC読み込み中以外
						        if (status != 8) {
					                McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));
						        }
			    			}
			    			mIsPowerOff = false;
					    }
					    else {
			    			mIsPowerOff = false;
					    	makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
	                    	mIsProcessSelector = false;	
					    }
		    		}
			    } else {
	    			// Outside a selection this re-syncs with a change made on the device, using
	    			// the same rules as runAutoSelectorSwitchSequence plus the dialog and
	    			// GnSDKManager cleanup and a model-based delay.
	    			mIsPowerOff = false;

	    			MyLog.i(false, TAG, "mIsChangingController == false");
			        McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());
			        MyLog.i(false, TAG, "onNotifyLatestStatus: mSelector[" + mSelector + "]: selector[" + selector + "]");
	    			if (mSelector == selector) {
	    				if (mSelector == McuSelector.NETWORK) {
	    					mNotifyPresetNo = latestStatus.getPresetNumber();
	    					
	    					boolean isPlaying = false;
	    					Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playerId);
	    	    			if (zone != null && zone.getPlayerState() == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
	    	    				isPlaying = true;
	    	    			}
	    	    			
	    					if (mNotifyPresetNo == 0 && isPlaying && mSelector != McuSelector.DUMMY) {
	    						AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(playerId);
	    						// For the listed models the switch to DUMMY waits 1.5 s in
	    						// checkDummySelector, which checks preset and zone state again;
	    						// other models switch at once.
	    						if (model == AllPlayMcuDeviceManager.Model.ALL2 || 
	    							model == AllPlayMcuDeviceManager.Model.ALL7CD || 
	    								model == AllPlayMcuDeviceManager.Model.RS75) {
	    							checkDummySelector(playerId);
	    						} else {
		    		    			mSelector = McuSelector.DUMMY;
		    		    			mIsChangingController = true;
		    		    			resultChangingController(mSelector);

		    	    				if (canGetTocInfo(mSelector) == false) {
			    						makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
			    	    			}
		    	    			}
		    	    		}
	    				} else
	    				if (mSelector == McuSelector.MEMORY) {
	    					mNotifyPresetNo = latestStatus.getPresetNumber();

	    					McuMedia media = McuMedia.getMcuMedia(latestStatus.getMedia(), mSelector);
	    					if (mMedia != media) {
	    						mMedia = media;
		    	    			mIsChangingController = true;
		    	    			resultChangingController(mSelector);
	    					}
	    				}
	    				else {
	    		    		McuMedia media = McuMedia.getMcuMedia(latestStatus.getMedia(), mSelector);
	    		    		// A media or selector change closes the Ixdavan album dialog and
	    		    		// releases Ixdavan before the controller changes, so album data from
	    		    		// the old disc is not applied.
	    		    		if (mMedia != media) {
	    						mNotifyPlayback.sendDismissIxdavanAlbumListDialog();

	    						//GracenoteのReleaseをする
	                        	GnSDKManager.getInstance(mContext).release();
	                        	
	    		    			mMedia = media;
	    		    			mIsChangingController = true;
	    		    			resultChangingController(mSelector);
	    		    		}			
	    				}
					} else
						
					if(mSelector != selector) {
						// Any selector change closes the Ixdavan album dialog and releases
						// GnSDKManager first, as the media change above does.
						mNotifyPlayback.sendDismissIxdavanAlbumListDialog();

						//GracenoteのReleaseをする
                    	GnSDKManager.getInstance(mContext).release();
						
						boolean isPlaying = false;

			        	if (selector == McuSelector.NETWORK) {
	                		List<McuSelector> selectors = AllPlayMcuDeviceManager.getInstance().getSelectorList(mPlayerId);
	                		if (selectors == null || selectors.size() == 0) {
		                        selector = McuSelector.DUMMY;
	                		} else {
		                		boolean isExistSelector = false;
		                		for (int i = 0; i < selectors.size(); i++) {
		                			if (selectors.get(i) == McuSelector.NETWORK) {
		                				isExistSelector = true;
		                				break;
		                			}
		                		}
	                			if (isExistSelector == false) {
			                		selector = McuSelector.DUMMY;			                			
	                			}
	                			else {
			                		mNotifyPresetNo = latestStatus.getPresetNumber();
	
			    	    			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playerId);
			    	    			if (zone != null && zone.getPlayerState() == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
			    	    				isPlaying = true;
			    	    			}
			    	    			
			                		if (mNotifyPresetNo == 0 && isPlaying) {
					                    selector = McuSelector.DUMMY;
			                    	}
			                	}
	                		}

	                	}
			        	else
			        	if (selector == McuSelector.REAR_SURROUND) {
			        		selector = McuSelector.DUMMY;
			        	}

			            
			    		if (mSelector != McuSelector.DUMMY || selector != McuSelector.DUMMY) {
				    		mSelector = selector;
		                	
				    		mIsChangingController = true;
			    			resultChangingController(mSelector);
			    			
			    			if (canGetTocInfo(mSelector) == false) {
								makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
					    	} else
					    	if (mSelector == McuSelector.NETWORK || mSelector == McuSelector.MEMORY) {
	                            McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));
				    		}
			    		}
	                }
			    }
			    
			    // TOC読み込み中
		        if (latestStatus.getStatus() == 8) {
	            	// Same TOC-reading handling as runAutoSelectorSwitchSequence; the timeout
	            	// restart happens even during a selection, while the change notice is skipped
	            	// then.
	            	if (!mIsProcessSelector && mIsChangingController == false) {
	            		mIsChangingController = true;
	                    resultChangingController(mSelector);
	            	}
	            	if (timerSelectorChangeTimeout != null) {
	                	timerSelectorChangeTimeout.cancel();
	                	timerSelectorChangeTimeout.purge();
	                	timerSelectorChangeTimeout = null;
	            	}
                	timerSelectorChangeTimeout = new Timer(false);
                	timerSelectorChangeTimeout.schedule(new SelectorChangeTimeout(), sSelectorChangeTimeout);
		        }
			}

            @Override
            public void onNotifyKeyPressed(String playerId, int keyDevice, int keyCode) {}
            @Override
            public void onNotifySoundStatus(String playerId, SoundStatus soundInfo) {}
            @Override
            public void onPairingStatus(String playerId, int pairingStatus) {}
            @Override
            public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem obj) {}
            @Override
            public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {}
            
            };
            
        // Registered only after every handler is defined.
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }
    
    /**
     * リスナーを設定する
     */
    public void setAllPlayVolumeListener(PlaybackManager.AllPlayVolumeListener allPlayVolumeListener) {
        mAllPlayVolumeListener = allPlayVolumeListener;
    }
    
    private void sendOnPlayerVolumeStateChanged(Player player, int state) {
        // Dropped when no volume listener has been set.
        if (mAllPlayVolumeListener != null) {
            mAllPlayVolumeListener.onPlayerVolumeStateChanged(player, state);
        }
    }
	
    
    /**
     * Handles TOC replies that follow a device TOC-change notification; unlike mResTocInfoStatus
     * it leaves an existing controller alone when it already has the reported selector and media.
     */
    private final Command.CommandListener<TocInfoStatus> mResTocInfoStatusFromNotifyTocInfo = new Command.CommandListener<TocInfoStatus>() {

		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, TocInfoStatus tocInfoStatus) {
			MyLog.i(false, TAG, "onGetTocInfoState(NotifyTocInfo) error:" + error);
            if(tocInfoStatus == null){
                return;
            }
            
            MyLog.logMscStatus(false, TAG, tocInfoStatus);
            
            // mReSelectorChange lets the one retry reply sent after a timeout pass the failure
            // flag; it is cleared after a single reply.
            if (!mReSelectorChange) {
	            if (mFailSelectorChange) {
					MyLog.e(false, TAG, "onGetTocInfoState(NotifyTocInfo) mFailSelectorChange:" + mFailSelectorChange + "");
	            	return;
	            }
            }
            mReSelectorChange = false;

			// Success needs no transport error, a result of 0x00 and a reported selector equal to
			// mSelector; anything else fails the pending change or selection.
			if (error == McuWrapperManager.McuControlError.NONE && tocInfoStatus.getResult() == 0x00 && isSameSelector(tocInfoStatus.getSelector())) {

				if (mMcuController != null) {
			    	McuSelector mcuSelector = mMcuController.getSelector();
			    	McuMedia media = mMcuController.getMedia();
			    	
			    	McuSelector selector = McuSelector.getMcuSelector(tocInfoStatus.getSelector());
			    	McuMedia mcuMedia = McuMedia.getMcuMedia(tocInfoStatus.getMedia(), selector);
			    	// E.g. a notification for a CD that is still CDDA under a CDDA controller
			    	// returns here without rebuilding.
			    	if (mcuSelector == selector && media == mcuMedia) {
						return;
			    	}
				}
				
				// The TOC reply supplies the selector, media, folder, track, preset and frequency
				// list the new controller starts from.
				makeMcuController(playerId, tocInfoStatus.getSelector(), tocInfoStatus.getMedia(), 
						tocInfoStatus.getFolderNumber(), tocInfoStatus.getTrackNumber(), tocInfoStatus.getPresetNumber(), tocInfoStatus.getPreset());
                mIsProcessSelector = false;
                
                //CDのGracenote CDDBAlbumInf取得処理
                McuSelector mcuSelector = McuSelector.getMcuSelector(tocInfoStatus.getSelector());
                if (mcuSelector == McuSelector.CD) {
                	// Per the existing comment, media 1 is CDDA. Only then is CDDA TOC requested
                	// for the Ixdavan album lookup.
                	int media = tocInfoStatus.getMedia();
                	
                	// CDDA
                	if (media == 1) {
    	                McuWrapperManager.getInstance().sendCommand(new GetCddaInfoCommand(mPlayerId, mResCddaInfoStatus, tocInfoStatus.getSelector(), tocInfoStatus.getMedia(), 0));
                	}
                }
			}
			else {
                mIsProcessSelector = false;
                if (mIsChangingController) {
	                // A failed TOC step is reported as a failed controller change or a failed
	                // selection, depending on which one was in progress.
	                resultChangedController(McuError.FAIL, null);
                }
                else {
                	resultSetSelector(McuError.FAIL, playerId);
                }
                mIsChangingController = false;
			}
		}
    };    
    
    /**
     * Second step of setSelector. A null result is ignored, and replies arriving after a timeout
     * are dropped.
     */
    private final Command.CommandListener<Integer> mResSetSelectorStatus = new Command.CommandListener<Integer>() {

        @Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
			MyLog.i(false, TAG, "onSetSelectorState start[" + error + "][" + result + "]");
            if(result == null){
                return;
            }
            if (mFailSelectorChange) {
				MyLog.e(false, TAG, "onSetSelectorState mFailSelectorChange:" + mFailSelectorChange + "");
                
				MyLog.i(false, TAG, "onSetSelectorState end - 1");
                return;
            }
            if (error == McuWrapperManager.McuControlError.NONE) {
                // Result 0x00 with mRunGetTocInfo continues: TOC selectors request TOC info and
                // others build the controller now. 0x00 without the flag stops here; nonzero
                // results report FAIL and transport errors report NETWORK_ERROR.
                if(result == 0x00) {
                	if (mRunGetTocInfo) {
                		mRunGetTocInfo = false;
                		if (canGetTocInfo(mSelector)) {
                    			MyLog.i(false, TAG, "onSetSelectorState call getTocInfo()");
                            McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));		
                    	} else {
                    		MyLog.i(false, TAG, "onSetSelectorState call makeMcuController()");
                    		makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
                    		mIsProcessSelector = false;
                    	}
                        MyLog.i(false, TAG, "onSetSelectorState end - 2");
                        return;
                	}
                } else {
                    mIsProcessSelector = false;
                    resultSetSelector(McuError.FAIL, mPlayerId);
                }
                MyLog.i(false, TAG, "onSetSelectorState end - 3");
            } else {
                mIsProcessSelector = false;
                resultSetSelector(McuError.NETWORK_ERROR, mPlayerId);
            }
		}
    };

    /**
     * Final step of a selection: result 0x00 reports 0, any other result or a transport error
     * reports 1, and a null result reports nothing.
     */
    private final Command.CommandListener<Integer> mResSetModeStatus = new Command.CommandListener<Integer>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
            if(result == null){
                return;
            }
            
            if (error == McuWrapperManager.McuControlError.NONE) {
                if(result == 0x00) {
	                mNotifyPlayback.sendSelectMcuDevice(0, mDevice);
                } else {
	                mNotifyPlayback.sendSelectMcuDevice(1, mDevice);
                }
            } else {
	            mNotifyPlayback.sendSelectMcuDevice(1, mDevice);
            }
        }
    };

    /**
     * Reply for silent mode changes; the result is read but nothing is reported or changed.
     */
    private final Command.CommandListener<Integer> mResSetModeStatus2 = new Command.CommandListener<Integer>() {

        @Override
        public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
			if (result == null) {
				return;
			}

			if (error == McuWrapperManager.McuControlError.NONE) {
				if (result == 0x00) {
				//nothing
				}
			}
        }
    };
    /**
     * Set when a timed-out selection is retried, so its TOC reply is processed despite
     * mFailSelectorChange.
     */
    private boolean mReSelectorChange = false;
    /**
     * TOC reply within a selection or a device-started change; on success it rebuilds the
     * controller even when selector and media are unchanged.
     */
    private final Command.CommandListener<TocInfoStatus> mResTocInfoStatus = new Command.CommandListener<TocInfoStatus>() {

		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
				TocInfoStatus tocInfoStatus) {
			MyLog.i(false, TAG, "onGetTocInfoState error:" + error);
            if(tocInfoStatus == null){
                return;
            }
            
            MyLog.logMscStatus(false, TAG, tocInfoStatus);
            
            if (!mReSelectorChange) {
	            if (mFailSelectorChange) {
					MyLog.e(false, TAG, "onGetTocInfoState mFailSelectorChange:" + mFailSelectorChange + "");
	            	return;
	            }
            }
            mReSelectorChange = false;

			if (error == McuWrapperManager.McuControlError.NONE && tocInfoStatus.getResult() == 0x00 && isSameSelector(tocInfoStatus.getSelector())) {
				makeMcuController(playerId, tocInfoStatus.getSelector(), tocInfoStatus.getMedia(), 
						tocInfoStatus.getFolderNumber(), tocInfoStatus.getTrackNumber(), tocInfoStatus.getPresetNumber(), tocInfoStatus.getPreset());
				mIsProcessSelector = false;
				
				//CDのGracenote CDDBAlbumInf取得処理
				 McuSelector mcuSelector = McuSelector.getMcuSelector(tocInfoStatus.getSelector());
				 // For a CD whose media is 1 (CDDA, per the comment below), the CDDA TOC is
				 // requested for the album lookup handled by mResCddaInfoStatus.
				 if (mcuSelector == McuSelector.CD) {
					 int media = tocInfoStatus.getMedia();
                	
					// CDDA
					if (media == 1) {
						 McuWrapperManager.getInstance().sendCommand(new GetCddaInfoCommand(mPlayerId, mResCddaInfoStatus, tocInfoStatus.getSelector(), tocInfoStatus.getMedia(), 0));
					}
				 }
			}
			else {
				mIsProcessSelector = false;
				if (mIsChangingController) {
					MyLog.i(false, TAG, "call resultChangedController");
					resultChangedController(McuError.FAIL, null);
				}
				else {
					MyLog.i(false, TAG, "call resultSetSelector");
                	resultSetSelector(McuError.FAIL, playerId);
				}
				mIsChangingController = false;
			}
		}
    };
    
    /**
     * A getCDDBAlbum return of 0 shows the Ixdavan icon dialog. In the callback, a count of 0
     * does nothing. More than one album shows a choice list, but only while the selector is still
     * CD. Exactly one album copies its tracks' metadata into the content list.
     */
    private final Command.CommandListener<CDDAInfoStatus> mResCddaInfoStatus = new Command.CommandListener<CDDAInfoStatus>() {

		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, CDDAInfoStatus cddaInfoStatus) {
			MyLog.i(false, TAG, "onCddaTocInfoState error:" + error);
            if(cddaInfoStatus == null){
            	return;
            }
            
            MyLog.logMscStatus(false, TAG, cddaInfoStatus);
			
    		// A transport error skips the lookup and shows nothing.
    		if (error == McuWrapperManager.McuControlError.NONE) {

            	final GnSDKManager gnSDKManager = GnSDKManager.getInstance(mContext);
                if(cddaInfoStatus.getCDDAToc() != null){
                	// The analytics event with the TOC and device id is logged only when a TOC
                	// string exists.
                	AnalyticsManager.getInstance(mContext).allplay("Ixdavan " + cddaInfoStatus.getCDDAToc(), mDevice.getId());
                }
                
               //Gracenoteからアルバムデータを取得
	    		if(gnSDKManager.getCDDBAlbum(cddaInfoStatus.getCDDAToc(), new GnSDKManager.getCDDBAlbumCallback(){
	    			@Override
					public void AlbumCount(Long mCDDBAlbumCount) {
						
	    				if (mCDDBAlbumCount == 0) {
	    					return;
	    				}
		        		
			    		//アルバムが複数あるか
			    		if(mCDDBAlbumCount > 1){
			    		    
			    		    //マルチアルバムリストを作成。ユーザーに決定を促す
				    		List<Content> mCDDBAlbums = null;
				    		mCDDBAlbums = gnSDKManager.getCDDBAlbumInfo();
				    		// The field is read once into a local because other threads may
				    		// release or replace it during this callback.
				    		McuController controller = mMcuController;
				    		if(controller == null || controller.getSelector() != McuSelector.CD){ //セレクタが変わっていたら処理を抜ける
				    			return;
				    		}
																		
				    		if(mCDDBAlbums.size() > 0){
				    			mNotifyPlayback.sendIxdavanAlbumListDialog(McuPlayer.this, mCDDBAlbums);
				    		}
						}
						else {
				    		//Cddbが1件
			                // Without a controller the outer list is empty, as after power-off or release.
			                ArrayList<ArrayList<McuContent>> lists = getMcuContentList();
			                ArrayList<McuContent> list = lists.isEmpty() ? null : lists.get(0);
			                if (list == null) {
			                    return;
			                }
			                McuContent content;
				    		
		                	// Track metadata is copied by position, as in SelectCDDBAlbum.
		                	List<Content> cddbs = gnSDKManager.getCDDBTrackList();

			                for (int i = 0; i < list.size(); i++) {
			                    content = list.get(i);
			                    if (cddbs.size() == 0) {
			                    	return;
			                    }
			                    Content cddb = cddbs.get(i);
			                    content.setTitle(cddb.getTitle());
			                    content.setAlbum(cddb.getAlbum());
			                    content.setArtist(cddb.getArtist());
			                    content.setArtworkUri(cddb.getArtworkUri());
			                    content.setArtworkUriForList(cddb.getArtworkUriForList());
			                }
			                if (isSelectCurrentPlayer()) {
			                    mNotifyPlayback.sendContentInfoChanged(0, 99);
			                }
						}
	    			}
		    	})==0){
                	mNotifyPlayback.sendIxdavanIconDialog();
	    		}
    		}
		}
    };
    
	/**
	 * Handles every GetLatestStatus reply sent by setSelector or the timeout: recording first,
	 * then a timed-out change, then the first step of a new selection. A null status is ignored.
	 */
	private final Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {

		@Override
		public void onCommandListener(String playerId, McuWrapperManager.McuControlError error,
				LatestStatus latestStatus) {
			MyLog.i(false, TAG, "onGetLatestState error:" + error);
			if(latestStatus == null){
				return;
			}
			
            MyLog.logMscStatus(false, TAG, latestStatus);
			
            // 録音中
        	if (latestStatus.getStatus() == 10) {
        		// Recording (status 10) blocks any switch except to CD: the backup selector is
        		// restored and RECORDING reported, directly through onSetSelector after a timeout,
        		// otherwise through resultSetSelector, which also cancels the timeout.
        		if (mSelector != McuSelector.CD) {
		        	if (mFailSelectorChange) {
		    		    mSelector = mSelectorBackup;
		        		onSetSelector(McuError.RECORDING, playerId);
		        	} else {
				    	mSetSelector = false;
			    		mSelector = mSelectorBackup;
		        		resultSetSelector(McuError.RECORDING, playerId);
		        	}
		            return;
        		}
        	}
			 
			MyLog.i(false, TAG, "fail selector change [" + mFailSelectorChange + "]");

			// After a timeout: if the device reached the target selector and is neither reading
			// TOC (8) nor off (9), the switch is retried through TOC or a direct build. Every
			// other case restores the backup and reports SELECTOR_CHANGE_TIMEOUT_ERROR; e.g. a
			// device still on status 8 counts as a failure.
			if (mFailSelectorChange) {
				if (error == McuWrapperManager.McuControlError.NONE) {
					McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());
		        	if (selector == mSelector) {
			    		mReSelectorChange = false;
			    		if (selector == McuSelector.NETWORK) {
			    			mPresetNumber = latestStatus.getPresetNumber();
			    			mNotifyPresetNo = latestStatus.getPresetNumber();
			    		}
	
	                    if (latestStatus.getStatus() == 8) {
	                        MyLog.i(false, TAG, "onGetLatestState PLAYBACKSTATUS_TOC_READING");
		    	        } 
		    	        else
		    	        if (latestStatus.getStatus() == 9) {
		    		        MyLog.i(false, TAG, "onGetLatestState PLAYBACKSTATUS_POWER_OFF");
		    	    	}
		    	    	else {	    		
				    		if (canGetTocInfo(mSelector)) {
				    			mReSelectorChange = true;
		                        McuWrapperManager.getInstance().sendCommand(new GetTocInfoCommand(mPlayerId, mResTocInfoStatus));		    			
				    		} else {
					    		makeMcuController(playerId, mSelector.getValue(), 0x00, -1, -1, -1, null);
				    		}
		    	            return;
		    	    	}
			    	}
		    		
		    	}
		    	mSelector = mSelectorBackup;
                onSetSelector(McuError.SELECTOR_CHANGE_TIMEOUT_ERROR, playerId);
			
			} else 
			if (mSetSelector) {
				// First step of setSelector. On a successful read the command is sent whatever the
				// device's current selector; mRunGetTocInfo is set only when the device is already
				// there and not powered off. A failed read restores the backup and reports FAIL.
				mSetSelector = false;
				
				if (error == McuWrapperManager.McuControlError.NONE) {
		            int playbackStatus = latestStatus.getStatus();
	        		McuSelector selector = McuSelector.getMcuSelector(latestStatus.getSelector());
	    			// NETWORK preset numbers are recorded before the switch so onSetSelector can
	    			// decide whether to stop the zone.
	    			if (selector == McuSelector.NETWORK) {
	        			mPresetNumber = latestStatus.getPresetNumber();
						mNotifyPresetNo = latestStatus.getPresetNumber();
	    			}

	        		if (selector == mSelector) {
	        			// 電源Off以外
		            	if (playbackStatus != 9) {
		    	    		mRunGetTocInfo = true;
		            	}
	        		}
					McuWrapperManager.getInstance().sendCommand(new SetSelectorCommand(playerId, mResSetSelectorStatus, mSelector.getValue()));
				} else {
		    		mSelector = mSelectorBackup;
	                resultSetSelector(McuError.FAIL, playerId);
				}
	    	}
		}
	};
	    
	    /**
	     * 指定したデバイスでEQの設定がサポートされているかチェックする
	     */
		public void asycHaveEQ()
	    {
			
	    }
	    
	    /**
	     * EQの設定状態を取得する
	     */
	    public void getEq()
	    {
	    	
	    }
	    
	    /**
	     * EQのスイッチを設定する
	     */
	    public void setEq(boolean isEqOn)
	    {
	    	
	    }
	    
	    /**
	     * Low設定を設定する
	     */
	    public void setBass(int bass)
	    {
	    	
	    }
	    
	    /**
	     * Mid設定を設定する
	     */
	    public void setMiddle(int middle)
	    {
	    	
	    }
	    
	    /**
	     * trebl設定を設定する
	     */
	    public void setTreble(int treble)
	    {
	    	
	    }
	    
	    /**
	     * 再生中のコンテントがSpotifyのコンテントかをチェックする
	     * 
	     * @return Spotifyのコンテントの場合はtrue
	     */
	    public boolean isSpotifyJack() {
	    	
		    // True only for a DUMMY controller whose zone's current item comes from the content
		    // source the private overload checks; any other selector, or a missing device, id or
		    // zone, gives false.
		    if (mDevice == null) {
		    	return false;
		    }
		    
	    	String zoneId = mDevice.getId();
	    	if (TextUtils.isEmpty(zoneId)) {
	    		return false;
	    	}

			if (mMcuController != null) {
				if (mMcuController.getSelector() != McuSelector.DUMMY) {
					return false;
				}
		    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
		    	if (zone != null) {
	    		return isSpotifyJack(zone);
		    	}
			}

	        return false;
	    }
	    
	    /**
	     * 再生中のコンテントがSpotifyのコンテントかをチェックする
	     * 
	     * @return Spotifyのコンテントの場合はtrue
	     */	    
	    private boolean isSpotifyJack(Zone zone) {

	    	if (zone == null) {
	    		return false;
	    	}
	    	
			MediaItem item = zone.getPlaylist().getCurrentItem();
			if (item != null) {
				// Compares the current item's content source with a fixed lowercase name; no
				// current item, or an item without a source, gives false.
				if (item.getContentSource() != null && item.getContentSource().equals("spotify")) {
					return true;
				}
			}

	        return false;
	    }	    
	    
	    /**
	     * キャプチャーのチェックをする
	     * @return 録音中の場合は{@code true}
	     */    
		public boolean isRecording()
	    {
			// Both this and isDeleting report false without a controller, so requests are not
			// blocked before a selection completes.
			if (mMcuController != null) {
				return mMcuController.isRecording();
			}
	    	return false;
	    }	    

		/**
	     * コンテントの削除中チェック
	     * 
	     * @return 削除中はtrue
	     */
	    public boolean isDeleting() {
			if (mMcuController != null) {
				return mMcuController.isDeleting();
			}
	    	return false;
	    }

	    /**
	     * コネクトのチェック
	     * 
	     * @return コネクトOKの場合はtrue、NGの場合はfalse
	     */    
	    public boolean isConnected() {
	    	// For DUMMY, connected means a zone exists for the controller's player id, whatever
	    	// mIsConnected says. For other sources the flag is returned, and a false flag starts
	    	// the reconnect poll, so this getter has a side effect.
	    	boolean result = mIsConnected;
	    	
	    	if (mMcuController != null) {
		    	if (mMcuController.getSelector() == McuSelector.DUMMY) {
			    	String zoneId = mMcuController.getPlayerId();
			    	Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(zoneId);
			    	if (zone != null) {
			    		result = true;
			    	} else {
			    		result = false;
			    	}
		    	} else
		    	if (mIsConnected == false) {
		    		startCheckMcuConnected();
		    	}
	    	} 

	    	return result;
	    }

	    /**
	     * 使用しないpublicメソッド群 START
	     */
	    
	    /**
	     * Playbackで使用されている再生エンジンで再生する
	     * 
	     * @param content コンテント
	     */
	    @Override
		public void playDataSource(Content content) {
	    	
	    }
	    
	    /**
	     * バックグランドデータを再生する
	     */
	    @Override
		public void playBgDataSource() {

	    }

	    /**
	     * ギャップレスのデータソースをセットする
	     * 
	     * @param content コンテント
	     */
	    @Override
		public void setNextDataSource(Content content) {

	    }

        /**
         * 再生時間を取得する
         */
	    @Override
	    public long getPositionPlaybackTime() {
	    	
	        // The stubs in this group return fixed values: 0 for times and durations and false for
	        // checks.
	        return 0;
	    }
	    
        /**
         * 停止ステータスをセットする
         */
	    @Override
        public void setStopStatus() {

	    }
	    
        /**
         * ジャックが挿さっているかチェックする
         * 
         * @return 挿さっている場合はtrue、挿さっていない場合はfalse
         */
	    @Override
		public boolean isJacked() {
	    	return false;
	    }

        /**
         * Stopしたときのポジションを取得する
         */
	    @Override
        public long getPositionAndStop() {
	    	
	        return 0;
	    }

	    /**
	     * コンテントの再生時間を取得する
	     */
	    @Override
		public long getContentDuration() {
	    	
	    	return 0;
	    }
	    
	    /**
	     * Spotifyのジャックをチェックする
	     */
	    @Override
		public void checkSpotifyJack() {

	    }
	    
	    /**
	     * プリギャップ再生中かチェックする
	     */
	    @Override
	    public boolean isPregapPlay() {
	    	return false;
	    }

	    /**
	     * 次のコンテントの変更を通知する
	     */
	    @Override
	    public void onNextContentChanged() {

	    }
	    
	    /**
	     * 前方サーチする
	     * 
	     * @param repeat リピートタイプがすべてリピートの場合はtrue、それ以外はfalse
         * @return 成功は{@code true}、失敗は{@code false}
	     */
	    @Override
	    public boolean searchF(boolean repeat) {
	    	return false;
	    }

	    /**
	     * 後方サーチする
	     * 
	     * @param repeat リピートタイプがすべてリピートの場合はtrue、それ以外はfalse
         * @return 成功は{@code true}、失敗は{@code false}
	     */
	    @Override
	    public boolean searchB(boolean repeat) {
	    	return false;
	    }

	    /**
	     * ボリュームを増やすボタンが押されたことを通知する
	     */
	    @Override
	    public void volumeUp() {

	    }

	    /**
	     * ボリュームを減らすボタンが押されたことを通知する
	     */
	    @Override
	    public void volumeDown() {

	    }

	    /**
	     * コンテントの持つdurationをクリアする
	     */
        @Override
        public void clearContentDuration() {

        }
		
	    /**
	     * リセットする
	     */                
        @Override
        public void reset() {

	    }

	    /**
	     * 使用しないpublicメソッド群 END
	     */
        
        private void setAllPlayListener() {

    		// Removes the previous zone listener before registering a new one, so repeated
    		// initialize calls keep a single registration.
    		if (mAllPlayPlayerListener != null) {
    			AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
    		}
    		mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {

				@Override
				public void onPlayerPartyModeEnabledChanged(Player paramPlayer, boolean paramBoolean) {}

				@Override
				public void onPlayerVolumeEnabledChanged(Player paramPlayer, boolean paramBoolean) {}

				@Override
				public void onPlayerVolumeStateChanged(Player player, int paramLong) {
					MyLog.i(false, TAG, "onPlayerVolumeStateChanged start[" + paramLong + "]");
					// Only the selected player reacts. When the changed player is the device
					// itself, the zone's combined volume is reported; separately, a change to any
					// member of this device's zone is forwarded to mAllPlayVolumeListener.
					if (!isSelectCurrentPlayer()) {
						MyLog.i(false, TAG, "!isSelectCurrentPlayer()");
						return;
					}
					if (mDevice != null && player != null) {
						String deviceId = mDevice.getId();
						String playerId = player.getID();
						MyLog.i(false, TAG, "[" + deviceId + "][" + playerId + "]");
						Zone zone = AllPlayMcuDeviceManager.getInstance().getZoneFromPlayerId(deviceId);
						if (zone != null) {

							if (deviceId.equals(playerId)) {
				                int volume = zone.getVolume();
				                int maxVolume = zone.getMaxVolume();
								MyLog.i(false, TAG, "zone ================");
								mNotifyPlayback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, volume, maxVolume, 1);
							}
							
							List<Player> players = zone.getPlayers();
							for (Player p : players) {
								String pid = p.getID();
								if (playerId.equals(pid)) {
									MyLog.i(false, TAG, "zone ++++++++++++++++++++++");
									sendOnPlayerVolumeStateChanged(player, paramLong);
									break;
								}
							}
						}
						MyLog.i(false, TAG, "onPlayerVolumeStateChanged end");
						return;
					}
					MyLog.i(false, TAG, "onPlayerVolumeStateChanged end [null]");
				}

				@Override
				public void onZoneLoopStateChanged(Zone zone, LoopMode loopMode) {
					MyLog.i(false, TAG, "onZoneLoopStateChanged start[" + loopMode + "]");
					// Events for other zones are ignored; mRt here, and mRs in the shuffle
					// handler, are updated only for the selected player.
					if (notificationOthers(zone)) {
						return;
					}
					
					if (isSelectCurrentPlayer()) {
					    mRt = Queue.RepeatType.NONE;
				        if (loopMode == LoopMode.ALL) {
				            mRt = Queue.RepeatType.ALL;
				        } else
				        if (loopMode == LoopMode.ONE) {
				            mRt = Queue.RepeatType.ONE;
				        }
						mNotifyPlayback.sendPlayModeChanged();
					}
				}

				@Override
				public void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode) {
					MyLog.i(false, TAG, "onZoneShuffleStateChanged start[" + shuffleMode + "]");
					if (notificationOthers(zone)) {
						return;
					}
					
					if (isSelectCurrentPlayer()) {
				        mRs = Queue.RandomSwitch.OFF;
				        if (shuffleMode == ShuffleMode.SHUFFLE) {
				            mRs = Queue.RandomSwitch.ON;
				        }
						mNotifyPlayback.sendPlayModeChanged();
					}
				}
				@Override
				public void onZonePlayerStateChanged(Zone zone, com.qualcomm.qce.allplay.controllersdk.PlayerState state) {
					MyLog.i(false, TAG, "onZonePlayerStateChanged start[" + state + "]");
					if (notificationOthers(zone)) {
						return;
					}
					

					if (mDevice != null) {
						String mcuId = mDevice.getId();							        		
						AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(mcuId);						    		
						// A NETWORK source on preset 0 that starts playing in the zone is taken as
						// playing outside the presets: the listed models recheck after 1.5 s, and
						// other models move to DUMMY and build its controller at once.
						if (model == AllPlayMcuDeviceManager.Model.ALL2 || 
								model == AllPlayMcuDeviceManager.Model.ALL7CD || 
									model == AllPlayMcuDeviceManager.Model.RS75) {

							if (state == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
								if (mNotifyPresetNo == 0 && mSelector == McuSelector.NETWORK) {
									checkDummySelector(mcuId);
								}
							}
						} else {
							if (state == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
								if (mNotifyPresetNo == 0 && mSelector == McuSelector.NETWORK) {
									mSelector = McuSelector.DUMMY;
									mIsChangingController = true;
									resultChangingController(mSelector);

									makeMcuController(mcuId, mSelector.getValue(), 0x00, -1, -1, -1, null);
								}
							}
		    			}
					}
					MyLog.i(false, TAG, "onZonePlayerStateChanged end");
				}

				@Override
				public void onZonePlaybackError(Zone zone, int index, com.qualcomm.qce.allplay.controllersdk.Error error, String errorMessage) {
					MyLog.i(false, TAG, "onZonePlaybackError start[" + zone.getDisplayName() + "][" + index + "][" + error + "][" + errorMessage + "]");
					// Zone playback errors only close a pending wait dialog; no error is shown.
					if (mShowWaitDialog) {
						mShowWaitDialog = false;
						if (isSelectCurrentPlayer()) {
							mNotifyPlayback.sendDismissWaitDialog();
						}
					}
					MyLog.i(false, TAG, "onZonePlaybackError end");
				}

				@Override
				public void onZoneAdded(Zone zone) {}

				@Override
				public void onZoneIDChanged(Zone zone, String oldZoneID) {}

				@Override
				public void onZonePlayersListChanged(Zone zone) {}

				@Override
				public void onZonePlaylistChanged(Zone zone, Playlist playlist) {	
					MyLog.i(false, TAG, "onZonePlaylistChanged start");					
					MyLog.i(false, TAG, "onZonePlaylistChanged end");
				}

				@Override
				public void onZoneRemoved(Zone zone) {}

				@Override
				public void onDeviceRemoved(com.qualcomm.qce.allplay.controllersdk.Device paramDeviviceId) {
					// The removed device is not compared with this player; any removal marks it
					// disconnected and starts the poll, which reconnects through GetFunction when
					// the player still answers.
					setIsConnected(false);
	                startCheckMcuConnected();
	    			if (isSelectCurrentPlayer()) {
	    				mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
	    			}
				}
				
    		};
    		AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);
        }
        
        /*
         * McuPlayerManagerListenerのセットアップ用
         */
        private void setMcuPlayerManagerListener(){
            
            // Replaces any earlier manager listener so only one is registered.
            if(mMcuPlayerManagerListener != null){
                AllPlayMcuDeviceManager.getInstance().removeListener(mMcuPlayerManagerListener);
                mMcuPlayerManagerListener = null;
            }
            
            mMcuPlayerManagerListener = new AllPlayMcuDeviceManager.McuPlayerManagerListener() {
                @Override
                public void onFunctionListChanged() {
                    
                }
                
                @Override
                public void onAllPlayListChanged() {
                    
                }
                
                
                @Override
                public void onPlayerLost(String playerId, boolean paramBoolean) {
                	if (mPlayerId.equals(playerId)) {
	                    // Only a loss of this player with the flag false marks it disconnected and
	                    // starts polling; the selected player also gets a disconnected error.
	                    if (paramBoolean == false) {
	        				setIsConnected(false);
			                startCheckMcuConnected();
	        				if (isSelectCurrentPlayer()) {
	                            mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
	        				}
	        			}
                	}
	            }
                
                @Override
                public void onGetFunctionFinished(String ipAddress, GetFunctionStatus status) {
                    
                }
                
                @Override
                public void onMcuDeviceListChanged() {
                    
                }
                
            };
            
            AllPlayMcuDeviceManager.getInstance().addListener(mMcuPlayerManagerListener);
        }

        /**
         * ネットワークラジオ再生中にプリセット外の再生が続く場合、DUMMYセレクタに切り替える
         */
        private void checkDummySelector(final String mcuId) {
    		MyLog.i(false, TAG, "checkDummySelector start");
        	// Each call restarts a one-shot 1.5 s check, so repeated playing events push it back.
        	// When it fires on the timer thread, NETWORK on preset 0 with the zone still playing
        	// moves to DUMMY; otherwise only the timer reference is cleared.
        	if (mTimerCheckDummySelector != null) {
        		mTimerCheckDummySelector.cancel();
        		mTimerCheckDummySelector.purge();
        		mTimerCheckDummySelector = null;
        	}
        	if (mTimerCheckDummySelector == null) {
        		mTimerCheckDummySelector = new Timer();
        		mTimerCheckDummySelector.schedule(new TimerTask() {

    				@Override
    				public void run() {
    					MyLog.i(false, TAG, "checkDummySelector timer go - 1");
    	                if (mNotifyPresetNo == 0 && mSelector == McuSelector.NETWORK) {
        					MyLog.i(false, TAG, "checkDummySelector timer go - 2");
	    	    			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mcuId);
	    	        		if (zone != null && zone.getPlayerState() == com.qualcomm.qce.allplay.controllersdk.PlayerState.PLAYING) {
	        					MyLog.i(false, TAG, "checkDummySelector timer go - 3");
	        					mSelector = McuSelector.DUMMY;
	        					mIsChangingController = true;
	        					resultChangingController(mSelector);
	
	        					makeMcuController(mcuId, mSelector.getValue(), 0x00, -1, -1, -1, null);
	    	    			} else {
	    	    				mTimerCheckDummySelector = null;
	    	    			}
    	                } else {
    	                	mTimerCheckDummySelector = null;
    	                }
    				}
    			}, 1500);
        	}
    		MyLog.i(false, TAG, "checkDummySelector end");
        }
        
        
}
